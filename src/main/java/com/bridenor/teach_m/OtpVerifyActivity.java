/*
 * Verifies a six-digit one-time code for a user whose id, type, site, mobile number and reference
 * id arrive as intent extras, then opens the dashboard for that user type. onCreate reads the
 * extras and shows a masked number. The Proceed button calls doVerify, which checks connectivity
 * and the code, shows a blocking spinner and posts the request through AppController's Volley
 * queue. The response listener closes the spinner, copies the returned profile fields into
 * SessionPref and starts the dashboard in a fresh task, while giveMessage and giveError report
 * failures in a Snackbar. The shared progress field lets every path close the same dialog.
 */
package com.bridenor.teach_m;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import in.aabhasjindal.otptextview.OtpTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtpVerifyActivity extends AppCompatActivity {
    private static final String TAG = "OtpVerifyActivity";
    OtpTextView edtOtpCode;
    TextView tvSentMobileNo;
    MaterialButton btnProceed;
    ProgressDialog progress;
    AppCompatActivity activity;
    /**
     * Each is overwritten in onCreate by getStringExtra, which yields null for an absent key, so
     * these empty defaults do not survive once an extra is missing.
     */
    String  userID = "", userType = "",siteID = "", mobileNo = "", userReferenceID = "";
    Intent dataIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        edtOtpCode = findViewById(R.id.edtOtpCode);
        tvSentMobileNo = findViewById(R.id.tvSentMobileNo);
        btnProceed = findViewById(R.id.btnProceed);
        activity = this;
        dataIntent = getIntent();
        userID = dataIntent.getStringExtra("user_id");
        userType = dataIntent.getStringExtra("user_type");
        siteID = dataIntent.getStringExtra("site_id");
        mobileNo = dataIntent.getStringExtra("mobile_no");
        userReferenceID = dataIntent.getStringExtra("userReferenceID");
        // Needs mobileNo to have at least ten characters, or substring throws; only characters 6
        // to 9 stay visible, so 0123456789 shows as XXXXXX6789.
        String hiddenMobile = "XXXXXX" + mobileNo.substring(6, 10);
        tvSentMobileNo.setText("Sent to #" + hiddenMobile);
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doVerify();
            }
        });
    }
    /**
     * Runs on each Proceed tap. Checks that fail return before a dialog or request exists, so at
     * that point progress is either null or the already dismissed dialog from an earlier tap.
     */
    private void doVerify() {
        RequestParameter rp;
        try {
            // When offline, ConnectionManager shows its dialog and nothing is sent.
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }
            String otpCode = edtOtpCode.getOTP().trim();
            // The code comes trimmed from the OTP view, so blank input stops here with the Please
            // Enter OTP message.
            if (TextUtils.isEmpty(otpCode)) {
                giveMessage("Please Enter OTP");
                return;
            }
            // Any length other than six is rejected before the network is touched, e.g. a
            // five-digit entry shows Invalid OTP.
            if (otpCode.length() != 6) {
                giveMessage("Invalid OTP");
                return;
            }
 
            // Non-cancelable, so it stays up until a listener, giveMessage, giveError or a catch
            // block dismisses it.
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            rp = new RequestParameter();
            // The request code passcodeVerification is sent with the entered code, the intent
            // values and the FCM token held in AppConstants.
            rp.setUri(ApiUrls.api);
            rp.setParam("request_code", "passcodeVerification");
            rp.setParam("passcode", otpCode);
            rp.setParam("mobile_no", mobileNo);
            rp.setParam("user_id", userID);
            rp.setParam("fcmToken", AppConstants.FCM_TOKEN);
            rp.setParam("user_type", userType);
            rp.setParam("site_id", siteID);
            try {
                Log.d(TAG, rp.getUri());
                rp.getParams();

                // The parameters travel in the URL query string built by getEncodedParams, not in
                // a POST body. Volley delivers both callbacks on the main thread, so they may
                // touch views directly.
                StringRequest request = new StringRequest(Request.Method.POST, rp.getUri() + "?" + rp.getEncodedParams(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (progress != null || progress.isShowing())
                                        progress.dismiss();
                                    Log.d(TAG, "server response received");
                                    // A null body is treated as a generic failure.
                                    if (response == null) {
                                        giveError();
                                        return;
                                    }
                                    try {
                                        // Unparseable text, or a body without an integer success
                                        // key, throws into the catch below, which shows the
                                        // generic Snackbar plus the exception text.
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Only RESPONSE_SUCCESS leads to login. NOT_FOUND and
                                        // BAD_REQUEST show the server message, and any other code
                                        // leaves the screen unchanged apart from the closed
                                        // spinner.
                                        if (jsonObject.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                            try {
                                                JSONObject jsonObjectData = null ;
                                                // isNull is true both for an absent key and for JSON
                                                // null, so either case falls through to showing the
                                                // server message instead of logging in.
                                                if (!jsonObject.isNull("data"))
                                                    jsonObjectData = jsonObject.getJSONObject("data");

                                                if (jsonObjectData != null) {
                                                    // Types 2 and 3 both need at least one course. With
                                                    // a missing or empty courses array nothing is stored
                                                    // and only the No course allotted toast appears, so
                                                    // no login is recorded.
                                                    if (userType.equalsIgnoreCase("2") || userType.equalsIgnoreCase("3")) {
                                                        JSONArray jsonArrayCourse = null ;
                                                        if (!jsonObjectData.isNull("courses"))
                                                            jsonArrayCourse = jsonObjectData.getJSONArray("courses");
                                                        if (jsonArrayCourse != null && jsonArrayCourse.length() > 0) {
                                                            // Each profile field falls back to an empty string
                                                            // when absent or null, so a missing field is saved
                                                            // as empty text rather than throwing. The four
                                                            // intent values are stored exactly as received.
                                                            SessionPref.setLogin(activity, true);
                                                            SessionPref.setString("authorization", !jsonObjectData.isNull("authorization") ? jsonObjectData.getString("authorization") : "", activity);
                                                            SessionPref.setString("faculty_id", !jsonObjectData.isNull("faculty_id") ? jsonObjectData.getString("faculty_id") : "", activity);
                                                            SessionPref.setString("faculty_name", !jsonObjectData.isNull("faculty_name") ? jsonObjectData.getString("faculty_name") : "", activity);
                                                            SessionPref.setString("dob", !jsonObjectData.isNull("dob") ? jsonObjectData.getString("dob") : "", activity);
                                                            SessionPref.setString("emailID", !jsonObjectData.isNull("emailID") ? jsonObjectData.getString("emailID") : "", activity);
                                                            SessionPref.setString("designation_name", !jsonObjectData.isNull("designation_name") ? jsonObjectData.getString("designation_name") : "", activity);
                                                            SessionPref.setString("department_name", !jsonObjectData.isNull("department_name") ? jsonObjectData.getString("department_name") : "", activity);
                                                            SessionPref.setString("dep_cat_code", !jsonObjectData.isNull("dep_cat_code") ? jsonObjectData.getString("dep_cat_code") : "", activity);
                                                            SessionPref.setString("dep_cat_name", !jsonObjectData.isNull("dep_cat_name") ? jsonObjectData.getString("dep_cat_name") : "", activity);
                                                            SessionPref.setString("department_id", !jsonObjectData.isNull("department_id") ? jsonObjectData.getString("department_id") : "", activity);
                                                            SessionPref.setString("userReferenceID", userReferenceID, activity);
                                                            SessionPref.setString("user_type", userType, activity);
                                                            SessionPref.setString("site_id", siteID, activity);
                                                            SessionPref.setString("mobile_no", mobileNo, activity);
                                                            // The whole course array is kept as its JSON text.
                                                            // The dashboard started next combines CLEAR_TASK
                                                            // with NEW_TASK, which removes this screen and the
                                                            // rest of the task, so back does not return here.
                                                            SessionPref.setString("courses", jsonArrayCourse.toString(), activity);

                                                            // HOD
                                                            if (userType.equalsIgnoreCase("3"))
                                                                startActivity(new Intent(activity, HodDashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


                                                            // FACULTY
                                                            else if (userType.equalsIgnoreCase("2"))
                                                                startActivity(new Intent(activity, FacultyDashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                                                        } else
                                                            Toast.makeText(activity, "No course allotted", Toast.LENGTH_SHORT).show();
                                                    } else if (userType.equalsIgnoreCase("4")) {
                                                        // Type 4 needs no course list. It stores staff
                                                        // fields in place of the faculty ones, then opens
                                                        // the DME dashboard.
                                                        SessionPref.setLogin(activity, true);
                                                        SessionPref.setString("authorization", !jsonObjectData.isNull("authorization") ? jsonObjectData.getString("authorization") : "", activity);
                                                        SessionPref.setString("staffID", !jsonObjectData.isNull("staffID") ? jsonObjectData.getString("staffID") : "", activity);
                                                        SessionPref.setString("staffName", !jsonObjectData.isNull("staffName") ? jsonObjectData.getString("staffName") : "", activity);
                                                        SessionPref.setString("dob", !jsonObjectData.isNull("dob") ? jsonObjectData.getString("dob") : "", activity);
                                                        SessionPref.setString("emailID", !jsonObjectData.isNull("emailID") ? jsonObjectData.getString("emailID") : "", activity);
                                                        SessionPref.setString("designation_name", !jsonObjectData.isNull("designation_name") ? jsonObjectData.getString("designation_name") : "", activity);
                                                        SessionPref.setString("department_name", !jsonObjectData.isNull("department_name") ? jsonObjectData.getString("department_name") : "", activity);
                                                        SessionPref.setString("dep_cat_code", !jsonObjectData.isNull("dep_cat_code") ? jsonObjectData.getString("dep_cat_code") : "", activity);
                                                        SessionPref.setString("dep_cat_name", !jsonObjectData.isNull("dep_cat_name") ? jsonObjectData.getString("dep_cat_name") : "", activity);
                                                        SessionPref.setString("department_id", !jsonObjectData.isNull("department_id") ? jsonObjectData.getString("department_id") : "", activity);
                                                        SessionPref.setString("userReferenceID", userReferenceID, activity);
                                                        SessionPref.setString("user_type", userType, activity);
                                                        SessionPref.setString("site_id", siteID, activity);
                                                        SessionPref.setString("mobile_no", mobileNo, activity);

                                                        // DME
                                                        startActivity(new Intent(activity, DmeDashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                                                    } else if (userType.equalsIgnoreCase("5")) {
                                                        // Type 5 stores student fields such as batchYear and
                                                        // fatherName and no department data, then opens the
                                                        // student dashboard. Any other type gets the UnRoled
                                                        // USER toast and stores nothing.
                                                        SessionPref.setLogin(activity, true);
                                                        SessionPref.setString("authorization", !jsonObjectData.isNull("authorization") ? jsonObjectData.getString("authorization") : "", activity);
                                                        SessionPref.setString("studentID", !jsonObjectData.isNull("studentID") ? jsonObjectData.getString("studentID") : "", activity);
                                                        SessionPref.setString("studentName", !jsonObjectData.isNull("studentName") ? jsonObjectData.getString("studentName") : "", activity);
                                                        SessionPref.setString("batchYear", !jsonObjectData.isNull("batchYear") ? jsonObjectData.getString("batchYear") : "", activity);
                                                        SessionPref.setString("emailID", !jsonObjectData.isNull("emailID") ? jsonObjectData.getString("emailID") : "", activity);
                                                        SessionPref.setString("fatherName", !jsonObjectData.isNull("fatherName") ? jsonObjectData.getString("fatherName") : "", activity);
                                                        SessionPref.setString("userReferenceID", userReferenceID, activity);
                                                        SessionPref.setString("user_type", userType, activity);
                                                        SessionPref.setString("site_id", siteID, activity);
                                                        SessionPref.setString("mobile_no", mobileNo, activity);

                                                        // STUDENT
                                                        startActivity(new Intent(activity, StudentDashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                    } else
                                                        Toast.makeText(activity, "UnRoled USER", Toast.LENGTH_SHORT).show();
                                                } else
                                                    giveMessage(jsonObject.getString("message"));
                                            } catch (Exception ex) {
                                                // Failures while reading data or saving, such as a
                                                // courses value that is not an array, surface only
                                                // as a toast of the exception text.
                                                Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
                                                ex.printStackTrace();
                                            }
                                        } else if (jsonObject.getInt("success") == ApiParams.NOT_FOUND) {
                                            giveMessage(jsonObject.getString("message"));
                                        } else if (jsonObject.getInt("success") == ApiParams.BAD_REQUEST) {
                                            giveMessage(jsonObject.getString("message"));
                                        }
                                    } catch (Exception e) {
                                        giveError();
                                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    // Catches anything that escapes the inner handlers and reports
                                    // it the same way: generic Snackbar, then the exception text.
                                    giveError();
                                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures and timeouts land here. Only the spinner is
                                // closed and the Volley error text is toasted; no Snackbar
                                // appears.
                                if (progress != null)
                                    progress.dismiss();

                                Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                                error.printStackTrace();
                            }
                        });
                // A 150000 ms timeout, 0 retries and a backoff multiplier of 1, so the request is
                // tried once and may wait up to 150 seconds.
                request.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                // Empties the cache of the shared queue before enqueueing, which affects every
                // request that uses AppController's queue.
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(request);
            } catch (Exception e) {
                // Covers failures while building or queuing the request. The spinner is already
                // showing at this point, so it is closed here.
                if (progress != null)
                    progress.dismiss();
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Outer guard for anything thrown from the connectivity check onward.
            if (progress != null)
                progress.dismiss();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Closes the spinner if one exists and shows msg in a short Snackbar anchored to baseLayout.
     * Any exception, such as baseLayout not being found, is only logged.
     */
    public void giveMessage(String msg) {
        try {
            if (progress != null)
                progress.dismiss();
            Snackbar.make(findViewById(R.id.baseLayout), msg, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as giveMessage but with the fixed text Something went wrong. Used for null bodies and
     * for parse or handling errors.
     */
    public void giveError() {
        try {
            if (progress != null)
                progress.dismiss();
            Snackbar.make(findViewById(R.id.baseLayout), "Something went wrong", Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
