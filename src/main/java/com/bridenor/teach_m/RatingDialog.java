/*
 * Shows a dialog whose text field starts with a previous integer rating. On submit it parses the
 * text, passes the number to the caller's listener and closes. Empty or unparsable text instead
 * marks the field with an error and leaves the dialog open.
 */
package com.bridenor.teach_m;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class RatingDialog extends Dialog {

    private Activity activity;
    OnRatingDoneListener mListener;
    int previousRating;
    MaterialButton btnSubmit;
    TextInputLayout inputRating;
    TextInputEditText edtRating;

    public interface OnRatingDoneListener
    {
        public void OnComplete(int rating);
    }

    /**
     * The listener is called in onClick without a null check, so callers must pass one.
     */
    public RatingDialog(AppCompatActivity activity, int previousRating, OnRatingDoneListener listener) {
        super(activity);
        this.mListener = listener;
        this.previousRating = previousRating;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_rating_input);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        inputRating = findViewById(R.id.inputRating);
        edtRating = findViewById(R.id.edtRating);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Appending an empty string converts the int to text, so 5 is shown as "5".
        edtRating.setText(previousRating + "");

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String edtRatingValue = edtRating.getText().toString().trim();

                // Clearing first removes an earlier error once valid text is submitted.
                inputRating.setError(null);

                if(edtRatingValue.isEmpty())
                {
                    inputRating.setError("Invalid");
                }
                else
                {
                    try {
                        // No range check is made, so "-3" gives -3, while a failed parse leaves
                        // the stored value unchanged.
                        previousRating = Integer.parseInt(edtRatingValue);
                    } catch (NumberFormatException e) {
                        // Not a number or out of int range
                        inputRating.setError("Invalid");
                        return;
                    }
                    // The listener runs before dismiss, while the dialog is still showing.
                    mListener.OnComplete(previousRating);
                    dismiss();
                }
            }
        });
    }
}
