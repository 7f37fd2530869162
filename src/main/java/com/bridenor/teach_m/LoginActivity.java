/*
 * Collects a mobile number, checks connectivity and a 10-character length, then posts a userLogin
 * request through the app-wide Volley queue while a non-cancelable spinner covers the screen. The
 * response listener dismisses the spinner and reads the JSON success code. On failure it shows the
 * server message as a toast and/or snackbar. On success it copies user_id, user_type, site_id and
 * userReferenceID from the data object into intent extras and opens OtpVerifyActivity. The
 * progress field is shared by doLogin, both listeners and the giveMessage/giveError helpers, which
 * each dismiss it when it is set.
 */
package com.bridenor.teach_m;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Keys for the extras put on the intent that starts OtpVerifyActivity; each value is a String,
     * empty when the server field is absent or JSON null.
     */
    public static final String INTENT_USER_ID= "user_id";
    public static final String INTENT_USER_TYPE= "user_type";
    public static final String INTENT_USER_REFERENCE_ID= "userReferenceID";
    public static final String INTENT_MOBILE_NO= "mobile_no";
    public static final String INTENT_SITE_ID= "site_id";
    /**
     * Holds this activity for use inside the anonymous listeners, where this would refer to the
     * listener object.
     */
    AppCompatActivity activity;
    TextInputLayout inputMobileNo;
    TextInputEditText edtMobileNo;
    MaterialButton btnLogin;
    /**
     * A new dialog is created for each login attempt; the listeners and helpers dismiss whichever
     * dialog this field holds when they run.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity= this;
        inputMobileNo= findViewById(R.id.inputMobileNo);
        edtMobileNo= findViewById(R.id.edtMobileNo);
        btnLogin= findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    /**
     * Sent as the loginType parameter; a subclass can override this to send another value, while
     * this class always sends AppConstants.LOGIN_TYPE_OTHER.
     */
    protected String getLoginType() {
        return AppConstants.LOGIN_TYPE_OTHER;
    }

    /**
     * Checks run in a fixed order (connectivity, empty input, length) and return at the first
     * failure, before any dialog or request exists, so those exits need no cleanup. The request
     * completes asynchronously; this method returns right after queueing it.
     */
    private void doLogin() {
        try {
            //if user has no internet connection
            if (!ConnectionManager.isOnline(activity)) {
                // Only shows the connection dialog; nothing here retries after the user
                // reconnects, so they must tap the button again.
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }
            // Clears the error left by a previous attempt, so a now-valid number does not keep the
            // old message.
            inputMobileNo.setError(null);
            final String mobileNo= edtMobileNo.getText().toString().trim();

            if (TextUtils.isEmpty(mobileNo)) {
                inputMobileNo.setError("Please enter mobile number");
                return;
            }

            // Length is counted after trimming, with no digit check: " 12345 67890 " trims to 11
            // characters and is rejected, while any 10 characters, letters included, go on to the
            // server.
            if (mobileNo.length() != 10) {
                inputMobileNo.setError("Please enter valid mobile number");
                return;
            }

            //show progress dialog
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            // Back and outside touches cannot close it, so the spinner stays until a listener or
            // helper dismisses it.
            progress.setCancelable(false);
            progress.show();

            // initialize request parameter object
            RequestParameter rp = new RequestParameter();
            rp.setUri(ApiUrls.api);
            rp.setParam("request_code", "userLogin");
            rp.setParam("loginType", getLoginType());
            rp.setParam("mobile_no", mobileNo);


            try {
                Log.d("LoginActivity", rp.getUri() + "?" + rp.getEncodedParams());
                rp.getParams();

                // The URL is the URI plus getEncodedParams() after a question mark, so the
                // parameters travel in the query string even though the method is POST.
                StringRequest jsonReq = new StringRequest(Request.Method.POST, rp.getUri() + "?" + rp.getEncodedParams(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String serverResponse) {
                                try {
                                    if (progress != null || progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Log.d("LoginActivity", "server response => " + serverResponse);

                                    // giveError dismisses the spinner and shows a generic
                                    // snackbar.
                                    if (serverResponse == null) {
                                        giveError();
                                        return ;
                                    }
                                    JSONObject data = new JSONObject(serverResponse);

                                    // Any code other than RESPONSE_SUCCESS stops here. NOT_FOUND
                                    // and BAD_REQUEST show the message twice, as a toast and a
                                    // snackbar, while other codes get only the snackbar.
                                    if (!(data.getInt("success") == ApiParams.RESPONSE_SUCCESS)) {
                                        if (data.getInt("success") == ApiParams.NOT_FOUND) {
                                            Toast.makeText(activity, data.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(data.getString("message"));
                                            return;
                                        } else if (data.getInt("success") == ApiParams.BAD_REQUEST) {
                                            Toast.makeText(activity, data.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(data.getString("message"));
                                            return;
                                        } else {
                                            giveMessage(data.getString("message"));
                                            return;
                                        }
                                    }
                                    // Payload parsing has its own catch, which shows the exception
                                    // text as a toast but, unlike the outer catch, no generic
                                    // snackbar.
                                    try {
                                        JSONObject obj= null;
                                        if (!data.isNull("data")) {
                                            obj= data.getJSONObject("data");
                                        }
                                        if (obj != null) {
                                            // Each field defaults to an empty string when missing
                                            // or JSON null, so no extra is ever null.
                                            String userID= "" ; if (!obj.isNull("user_id")) userID= obj.getString("user_id");
                                            String userType= "" ; if (!obj.isNull("user_type")) userType= obj.getString("user_type");
                                            String siteID= "" ; if (!obj.isNull("site_id")) siteID= obj.getString("site_id");
                                            String userReferenceID= "" ; if (!obj.isNull("userReferenceID")) userReferenceID= obj.getString("userReferenceID");

                                            // start OtpVerify Activity
                                            Intent intent = new Intent(activity, OtpVerifyActivity.class);
                                            intent.putExtra(INTENT_USER_ID, userID);
                                            intent.putExtra(INTENT_USER_TYPE, userType);
                                            intent.putExtra(INTENT_SITE_ID, siteID);
                                            intent.putExtra(INTENT_USER_REFERENCE_ID, userReferenceID);
                                            intent.putExtra(INTENT_MOBILE_NO, mobileNo);
                                            // This screen is not finished, so going back from the
                                            // OTP screen returns here.
                                            startActivity(intent);

                                            // Read from the top-level object, not from data. A
                                            // missing value counts as "1", and only "0" (any case)
                                            // suppresses the toast, so a value such as "false"
                                            // still shows it.
                                            String isOTPVisible= "1"; if (!data.isNull("isOTPVisible")) isOTPVisible= data.getString("isOTPVisible");
                                            if (!isOTPVisible.equalsIgnoreCase("0")) {
                                                Toast.makeText(activity, data.getString("message"), Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            // A success code without a data object is treated like
                                            // a failure and only shows the message.
                                            Toast.makeText(activity, data.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(data.getString("message"));
                                            return ;
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                        return ;
                                    }
                                } catch (Exception e) {
                                    // Reached for a body that is not JSON or lacks the success or
                                    // message key; giveError also dismisses the spinner.
                                    giveError();
                                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                    return ;
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and non-2xx HTTP statuses end here; the raw
                        // error text is shown as a toast.
                        if (progress != null) {
                            progress.dismiss();
                        }
                        Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                        return ;
                    }
                });

                // Timeout 150000 ms, zero retries, backoff multiplier 1: a single attempt that may
                // wait up to 150 seconds before onErrorResponse receives a timeout.
                jsonReq.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                // Empties the response cache of the app-wide queue, which affects every request
                // sharing that queue, not just this one.
                AppController.getInstance().getRequestQueue().getCache().clear();
                // No tag is set, so nothing in this class cancels the request once it is queued.
                AppController.getInstance().addToRequestQueue(jsonReq);

            } catch (Exception e) {
                if (progress != null) {
                    progress.dismiss();
                }
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return ;
            }

        } catch (Exception e) {
            // Catches failures while building the dialog or parameters; the spinner is dismissed
            // only if one was created.
            if (progress!=null) progress.dismiss();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any spinner and shows the message in a short snackbar on baseLayout. An exception
     * here, for example from a layout without baseLayout, is only printed.
     */
    public void giveMessage(String message) {
        try {
            if (progress!=null) progress.dismiss();
            Snackbar.make(findViewById(R.id.baseLayout), message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as giveMessage but with a fixed generic text, used when the response cannot be read.
     */
    public void giveError() {
        try {
            if (progress!=null) progress.dismiss();
            Snackbar.make(findViewById(R.id.baseLayout), "Something went wrong", Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
