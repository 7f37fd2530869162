/*
 * Asks for a required remark and hands it to a listener supplied by the caller. The constructor
 * keeps the title and listener. onCreate inflates the layout, stretches the window to full width,
 * sets the heading and wires the request button, which either flags the empty field or reports the
 * remark and closes.
 */
package com.bridenor.teach_m;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class PostponeRequestDialog extends Dialog {
    private Activity activity;
    OnPostponeRequestListener mListener;
    MaterialButton btnRequest;
    TextInputEditText edtRemark;
    TextInputLayout inputRemark;
    TextView tvHeading;
    String dialogTitle;

    public interface OnPostponeRequestListener {
        void onRequest(String remark);
    }

    /**
     * mListener must be non-null, since the click handler calls it without a check once a remark
     * is entered.
     */
    public PostponeRequestDialog(AppCompatActivity a, String dialogTitle, OnPostponeRequestListener mListener) {
        super(a);
        this.mListener = mListener;
        this.dialogTitle = dialogTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_postpone_request);
        // Set after setContentView so the window spans the screen width while its height fits the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        inputRemark = findViewById(R.id.inputRemark);
        edtRemark = findViewById(R.id.edtRemark);
        btnRequest = findViewById(R.id.btnRequestToPostpone);

        tvHeading = findViewById(R.id.tvHeading);
        tvHeading.setText(dialogTitle);

        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier error is cleared before checking. Blank or whitespace-only input
                // sets Required and keeps the dialog open; otherwise the listener receives the
                // trimmed remark before the dialog is dismissed.
                String remark = edtRemark.getText().toString().trim();
                inputRemark.setError(null);
                if (remark.isEmpty())
                    inputRemark.setError("Required");
                else {
                    mListener.onRequest(remark);
                    PostponeRequestDialog.this.dismiss();
                }
            }
        });
    }

}
