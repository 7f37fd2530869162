// Stand-in for the OtpTextView library view (not served by the registry here): a plain text-entry view
// whose getOTP() returns the digits typed.
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpTextView extends AppCompatEditText {

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The six-digit limit is fixed here and ignores the attributes, unlike the library view,
        // whose length comes from its layout attribute.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    public String getOTP() {
        return getText() == null ? "" : getText().toString();
    }
}
