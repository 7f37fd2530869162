/*
 * Collects a target URI and named string parameters, then renders the parameters as a UTF-8
 * form-encoded query string that callers append after "?".
 */
package com.bridenor.teach_m;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestParameter {

    private String uri;
    /**
     * HashMap keeps no order, so parameters appear in the query in unspecified order. Setting the
     * same key again replaces its value.
     */
    private Map<String, String> params = new HashMap<>();

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getEncodedParams() {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            try {
                // Null becomes "", and form encoding turns a space into "+", e.g. the value "a b"
                // gives key=a+b.
                value = URLEncoder.encode(value == null ? "" : value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The separator goes before every pair except the first, so an empty map gives "".
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value);
        }
        return sb.toString();
    }
}
