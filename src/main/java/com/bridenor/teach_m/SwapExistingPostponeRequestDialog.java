/*
 * Shows a full-screen dialog that loads one postpone request's details plus a list of other
 * requests it can be swapped with, lets the user pick one, and posts the swap with a remark.
 * onCreate wires the buttons and at once calls getSwapableRequests, whose GET response fills the
 * header views and requestList; setDataForActivity then attaches RescheduleListAdapter or shows
 * the empty view. Row taps in the adapter flip isSelected flags in the shared requestList, which
 * the submit handler scans for the chosen ID. Submitting opens a remark dialog whose callback runs
 * swapRequest, and a successful POST notifies the caller through OnSwapSelectedListener and closes
 * this dialog.
 */
package com.bridenor.teach_m;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the AppCompat AlertDialog but supplies its own layout in onCreate, so none of the
 * AlertDialog title, message or button setup is used.
 */
public class SwapExistingPostponeRequestDialog extends AlertDialog {

    /**
     * Log tag for the request URLs and raw server responses printed by both network methods.
     */
    private static final String TAG = "SwapExistingPostponeRequestDialog";

    /**
     * Called only after the server reports a successful swap, just before this dialog dismisses
     * itself.
     */
    OnSwapSelectedListener listener;

    /**
     * Kept for building Toasts, the progress dialog, inflating rows and reading SessionPref, since
     * all of these need the hosting activity's context.
     */
    AppCompatActivity activity;
    /**
     * ID of the request being swapped; it is sent to the server both when loading candidates and
     * as the first side of the swap.
     */
    String lectPostponeID = "";

    TextView tvNoRequestAvailable;
    NestedScrollView baseLayout;
    RecyclerView recyclerPostponeRequests;

    TextView tvTopicName;
    TextView tvSubTopicName, tvSubjectName, tvOldLectureDate, tvNewLectureDate, tvRequestRemark, tvPostponeRemark, tvRequestedBy, tvRequestDate;
    LinearLayout layoutRequestRemark, layoutPostponeRemark;
    TextView tvPostponeStatus;

    MaterialButton btnCancel, btnSubmit;
    ProgressDialog progress;

    /**
     * Stays null until getSwapableRequests runs, then is replaced by a new list on every load; the
     * adapter, the submit handler and setDataForActivity all read this same list, so the selection
     * flags on its items are the only record of the user's choice.
     */
    List<PojoRescheduleRequest> requestList;

    /**
     * Only stores the arguments; views are looked up and the first load starts later, in onCreate.
     */
    public SwapExistingPostponeRequestDialog(AppCompatActivity activity, String lectPostponeID, OnSwapSelectedListener listener) {
        super(activity);
        this.activity = activity;
        this.lectPostponeID = lectPostponeID;
        this.listener = listener;
    }

    /**
     * Runs once when the dialog is first shown; all view lookups must come after setContentView or
     * findViewById returns null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_dialog_swap_existing_postpone_request);

        // Overrides the default dialog width and height so the dialog fills the window, which the
        // long list and header need.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        tvNoRequestAvailable = findViewById(R.id.tvNoRequestAvailable);
        baseLayout = findViewById(R.id.baseLayout);
        recyclerPostponeRequests = findViewById(R.id.recyclerPostponeRequests);

        tvTopicName = findViewById(R.id.tvTopicName);
        tvSubTopicName = findViewById(R.id.tvSubTopicName);
        tvSubjectName = findViewById(R.id.tvSubjectName);
        tvOldLectureDate = findViewById(R.id.tvOldLectureDate);
        tvNewLectureDate = findViewById(R.id.tvNewLectureDate);
        tvRequestRemark = findViewById(R.id.tvRequestRemark);
        tvPostponeRemark = findViewById(R.id.tvPostponeRemark);
        tvRequestedBy = findViewById(R.id.tvRequestedBy);
        tvRequestDate = findViewById(R.id.tvRequestDate);

        layoutRequestRemark = findViewById(R.id.layoutRequestRemark);
        layoutPostponeRemark = findViewById(R.id.layoutPostponeRemark);

        tvPostponeStatus = findViewById(R.id.tvPostponeStatus);

        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Validates in two steps before any network call: the list must have items and one of them
        // must be marked selected.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestList != null && requestList.size() > 0) {
                    boolean isAnySelected = false;
                    String swapWithLectPostponeID = "";
                    // Scans the whole list and keeps the last selected ID; the adapter clears
                    // every other flag on each tap, so at most one item is selected in practice.
                    for (int i = 0; i < requestList.size(); i++) {
                        if (requestList.get(i).isSelected()) {
                            isAnySelected = true;
                            swapWithLectPostponeID = requestList.get(i).getLectPostponeID();
                        }
                    }
                    if (isAnySelected) {
                        // A local that is reassigned inside the loop cannot be captured by the
                        // anonymous callback below, so the value is copied into a variable that is
                        // never reassigned.
                        String finalSwapWithLectPostponeID = swapWithLectPostponeID;
                        // The swap is not sent here; it is sent only when the remark dialog calls
                        // onRequest, so cancelling that dialog sends nothing.
                        new PostponeRequestDialog(activity, "Swap Remark", new PostponeRequestDialog.OnPostponeRequestListener() {
                            @Override
                            public void onRequest(String remark) {
                                swapRequest(lectPostponeID, finalSwapWithLectPostponeID, remark);
                            }
                        }).show();
                    } else {
                        Toast.makeText(activity, "Select any lecture you want to swap with!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "No Data Found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Closes without calling the listener, so the caller hears about nothing unless a swap
        // succeeds.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Starts loading as soon as the views exist; until the response arrives, requestList is
        // empty, so pressing Submit shows the "No Data Found" toast.
        getSwapableRequests();
    }

    /**
     * Posts the swap of lectPostponeID with swapWithLectPostponeID, sending the signed-in faculty
     * ID as hod_id. On success it notifies the listener and dismisses; on a not-found or
     * bad-request code it shows the server message and leaves the dialog open so the user can pick
     * again.
     */
    private void swapRequest(String lectPostponeID, String swapWithLectPostponeID, String swapRemark) {
        try {
            // When offline, no progress dialog is created and nothing is sent; the connection
            // dialog is shown instead.
            if (ConnectionManager.isOnline(activity)) {
                // Non-cancelable, so the user cannot interact with the list while the POST is in
                // flight; each response and error path below dismisses it.
                progress = new ProgressDialog(activity);
                progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();

                // Parameters are sent as a query string appended to the URL, not as a POST body,
                // and are also logged in that form.
                RequestParameter parameter = new RequestParameter();
                parameter.setUri(ApiUrls.api);

                // The request_code value selects the server action on the shared ApiUrls.api
                // endpoint.
                parameter.setParam("request_code", "swapRescheduleRequest");

                parameter.setParam("lectPostponeID", lectPostponeID);
                parameter.setParam("swapWithLectPostponeID", swapWithLectPostponeID);

                parameter.setParam("site_id", SessionPref.getString("site_id", activity));
                parameter.setParam("hod_id", SessionPref.getString("faculty_id", activity));
                parameter.setParam("authorization", SessionPref.getString("authorization", activity));
                parameter.setParam("swapRemark", swapRemark);

                try {
                    Log.d(TAG, parameter.getUri() + "?" + parameter.getEncodedParams());
                    parameter.getParams();

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, parameter.getUri() + "?" + parameter.getEncodedParams(), new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                if (progress != null || progress.isShowing()) {
                                    progress.dismiss();
                                }

                                Log.d(TAG, "server response => " + response);

                                // Any success code other than the three handled below leaves the
                                // dialog as it is with no message, apart from the progress dialog
                                // already closed above.
                                if (response != null) {
                                    JSONObject object = new JSONObject(response);
                                    if (object.getInt("success") == ApiParams.RESPONSE_SUCCESS) {

                                        // The listener runs before dismiss, so the caller can
                                        // refresh its own data while this dialog is still
                                        // attached.
                                        listener.onSelected();
                                        dismiss();

                                        Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();

                                    } else if (object.getInt("success") == ApiParams.NOT_FOUND) {
                                        // Shows the same server message twice, as a toast and as a
                                        // snackbar on baseLayout.
                                        Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(object.getString("message"));

                                    } else if (object.getInt("success") == ApiParams.BAD_REQUEST) {
                                        Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(object.getString("message"));
                                    }
                                } else {
                                    //server side error
                                    giveError();
                                }

                            } catch (Exception e) {
                                // Reached when the body is not valid JSON or lacks "success" or
                                // "message", since getInt and getString throw on missing keys.
                                giveError();
                                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Volley network errors and timeouts only close the spinner and show a
                            // toast; the dialog stays open, so the user can press Submit again.
                            if (progress != null) {
                                progress.dismiss();
                            }

                            Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                        }
                    });

                    // 150000 ms socket timeout, zero retries, backoff multiplier 1: the POST is
                    // sent exactly once and waits up to 150 seconds before the error listener
                    // fires.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                    // Clears the entire shared Volley cache, not only entries for this URL, before
                    // every request.
                    AppController.getInstance().getRequestQueue().getCache().clear();
                    AppController.getInstance().addToRequestQueue(stringRequest);

                } catch (Exception e) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                // Shows the connection dialog; the log line then checks connectivity once more
                // only to record it.
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
            }
        } catch (Exception e) {
            // Catches failures while building the request or the progress dialog; if the failure
            // happens before progress is assigned, the check sees the value left by an earlier
            // call or null.
            if (progress != null) {
                progress.dismiss();
            }
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Loads the existing request and its swap candidates with a GET, rebuilds requestList from the
     * response and refreshes the views through setDataForActivity. It is public, so it can be
     * called again to reload; each call resets the list and hides both content views until the
     * response arrives.
     */
    public void getSwapableRequests() {
        try {
            if (ConnectionManager.isOnline(activity)) {
                // Both the list area and the empty message are hidden while loading, so neither
                // stale rows nor a false "no request" notice show up under the spinner.
                tvNoRequestAvailable.setVisibility(View.GONE);
                baseLayout.setVisibility(View.GONE);

                // Assigns the same shared progress field that swapRequest uses; the dismiss calls
                // in the callbacks close whichever dialog this field holds at that time.
                progress = new ProgressDialog(activity);
                progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();

                RequestParameter parameter = new RequestParameter();
                parameter.setUri(ApiUrls.api);

                parameter.setParam("request_code", "loadSwapableRescheduleRequest");

                parameter.setParam("site_id", SessionPref.getString("site_id", activity));
                parameter.setParam("authorization", SessionPref.getString("authorization", activity));

                // Chooses which session ID goes out as user_id by user_type: types "2" and "3"
                // send faculty_id, "5" sends studentID, and "4" or any other value sends no
                // user_id.
                if (SessionPref.getString("user_type", activity).equalsIgnoreCase("2")) {
                    parameter.setParam("user_id", SessionPref.getString("faculty_id", activity));
                } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("3")) {
                    parameter.setParam("user_id", SessionPref.getString("faculty_id", activity));
                } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("4")) {

                } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5")) {
                    parameter.setParam("user_id", SessionPref.getString("studentID", activity));
                }

                // courseID comes from the session and lectPostponeID from the constructor, so the
                // server receives both the current course and the request being swapped.
                parameter.setParam("lectPostponeID", lectPostponeID);
                parameter.setParam("courseID", SessionPref.getString("courseID", activity));

                // Reset before sending so that a failed or unparseable response leaves an empty
                // list rather than rows from an earlier load.
                requestList = new ArrayList<>();

                try {
                    Log.d(TAG, parameter.getUri() + "?" + parameter.getEncodedParams());
                    parameter.getParams();

                    // Same query-string encoding, timeout and cache handling as in swapRequest,
                    // but sent as GET.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, parameter.getUri() + "?" + parameter.getEncodedParams(), new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                if (progress != null || progress.isShowing()) {
                                    progress.dismiss();
                                }

                                Log.d(TAG, "server response => " + response);

                                if (response != null) {
                                    JSONObject object = new JSONObject(response);
                                    if (object.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                        try {
                                            // Every JSON lookup below uses an isNull check first,
                                            // so a missing or JSON-null key becomes null or ""
                                            // instead of throwing.
                                            JSONObject data = !object.isNull("data") ? object.getJSONObject("data") : null;
                                            if (data != null) {
                                                JSONObject existingPostponeRequest = !data.isNull("existingPostponeRequest") ? data.getJSONObject("existingPostponeRequest") : null;
                                                if (existingPostponeRequest != null) {
                                                    // The existing request's own ID is read but never
                                                    // displayed or sent; only the swap candidates' IDs
                                                    // reach the server later.
                                                    String existingLectPostponeID = !existingPostponeRequest.isNull("lectPostponeID") ? existingPostponeRequest.getString("lectPostponeID") : "";
                                                    String oldLectureDate = !existingPostponeRequest.isNull("oldLectureDate") ? existingPostponeRequest.getString("oldLectureDate") : "";
                                                    String oldLectureTime = !existingPostponeRequest.isNull("oldLectureTime") ? existingPostponeRequest.getString("oldLectureTime") : "";
                                                    String newLectureDate = !existingPostponeRequest.isNull("newLectureDate") ? existingPostponeRequest.getString("newLectureDate") : "";
                                                    String newLectureTime = !existingPostponeRequest.isNull("newLectureTime") ? existingPostponeRequest.getString("newLectureTime") : "";
                                                    String topicName = !existingPostponeRequest.isNull("topic_name") ? existingPostponeRequest.getString("topic_name") : "";
                                                    String subTopicName = !existingPostponeRequest.isNull("sub_topic_name") ? existingPostponeRequest.getString("sub_topic_name") : "";
                                                    String subjectName = !existingPostponeRequest.isNull("subject_name") ? existingPostponeRequest.getString("subject_name") : "";
                                                    String postponeStatus = !existingPostponeRequest.isNull("postponeStatus") ? existingPostponeRequest.getString("postponeStatus") : "";
                                                    String requestRemark = !existingPostponeRequest.isNull("requestRemark") ? existingPostponeRequest.getString("requestRemark") : "";
                                                    String postponeRemark = !existingPostponeRequest.isNull("postponeRemark") ? existingPostponeRequest.getString("postponeRemark") : "";
                                                    String postponeRequestDate = !existingPostponeRequest.isNull("postponeRequestDate") ? existingPostponeRequest.getString("postponeRequestDate") : "";
                                                    String postponeRequestTime = !existingPostponeRequest.isNull("postponeRequestTime") ? existingPostponeRequest.getString("postponeRequestTime") : "";
                                                    String requestedBy = !existingPostponeRequest.isNull("requestedBy") ? existingPostponeRequest.getString("requestedBy") : "";

                                                    // Fills the dialog's header card with the request
                                                    // being swapped, using the same text formats as each
                                                    // list row.
                                                    tvTopicName.setText((topicName));
                                                    tvSubTopicName.setText((subTopicName));
                                                    tvSubjectName.setText(("Subject | " + subjectName));
                                                    // Date and time are shown on two lines; with both
                                                    // empty the view holds just a newline.
                                                    tvOldLectureDate.setText(oldLectureDate + "\n" + oldLectureTime);
                                                    tvNewLectureDate.setText(newLectureDate + "\n" + newLectureTime);
                                                    tvRequestDate.setText(postponeRequestDate + "\n" + postponeRequestTime);
                                                    tvRequestRemark.setText((requestRemark));
                                                    tvPostponeRemark.setText((postponeRemark));
                                                    tvRequestedBy.setText((requestedBy));

                                                    // Maps the status code to a label: "0" is Not
                                                    // Approved, "1" is Approved, "2" is Rejected; any
                                                    // other value leaves the view's existing text in
                                                    // place.
                                                    if (postponeStatus.equalsIgnoreCase("0")) {
                                                        tvPostponeStatus.setText("Status : Not Approved");
                                                    } else if (postponeStatus.equalsIgnoreCase("1")) {
                                                        tvPostponeStatus.setText("Status : Approved");
                                                    } else if (postponeStatus.equalsIgnoreCase("2")) {
                                                        tvPostponeStatus.setText("Status : Rejected");
                                                    }

                                                    // Candidates are read only when
                                                    // existingPostponeRequest is present; if that object
                                                    // is missing, requestList stays the empty list from
                                                    // the start of the load and the empty view is shown.
                                                    JSONArray rescheduleRequestList = !data.isNull("rescheduleRequestList") ? data.getJSONArray("rescheduleRequestList") : null;

                                                    // A second reset, so items are added only to a fresh
                                                    // list even if parsing of this response has already
                                                    // begun.
                                                    requestList = new ArrayList<>();
                                                    // The null check sits in the loop condition, so a
                                                    // missing rescheduleRequestList means zero
                                                    // iterations and an empty list.
                                                    for (int i = 0; rescheduleRequestList != null && i < rescheduleRequestList.length(); i++) {
                                                        JSONObject rescheduleRequest = rescheduleRequestList.getJSONObject(i);

                                                        PojoRescheduleRequest pojoRescheduleRequest = new PojoRescheduleRequest();
                                                        pojoRescheduleRequest.setLectPostponeID(!rescheduleRequest.isNull("lectPostponeID") ? rescheduleRequest.getString("lectPostponeID") : "");
                                                        pojoRescheduleRequest.setOldLectureDate(!rescheduleRequest.isNull("oldLectureDate") ? rescheduleRequest.getString("oldLectureDate") : "");
                                                        pojoRescheduleRequest.setOldLectureTime(!rescheduleRequest.isNull("oldLectureTime") ? rescheduleRequest.getString("oldLectureTime") : "");
                                                        pojoRescheduleRequest.setNewLectureDate(!rescheduleRequest.isNull("newLectureDate") ? rescheduleRequest.getString("newLectureDate") : "");
                                                        pojoRescheduleRequest.setNewLectureTime(!rescheduleRequest.isNull("newLectureTime") ? rescheduleRequest.getString("newLectureTime") : "");
                                                        pojoRescheduleRequest.setTopicName(!rescheduleRequest.isNull("topic_name") ? rescheduleRequest.getString("topic_name") : "");
                                                        pojoRescheduleRequest.setSubTopicName(!rescheduleRequest.isNull("sub_topic_name") ? rescheduleRequest.getString("sub_topic_name") : "");
                                                        pojoRescheduleRequest.setSubjectName(!rescheduleRequest.isNull("subject_name") ? rescheduleRequest.getString("subject_name") : "");
                                                        pojoRescheduleRequest.setPostponeStatus(!rescheduleRequest.isNull("postponeStatus") ? rescheduleRequest.getString("postponeStatus") : "");
                                                        pojoRescheduleRequest.setRequestRemark(!rescheduleRequest.isNull("requestRemark") ? rescheduleRequest.getString("requestRemark") : "");
                                                        pojoRescheduleRequest.setPostponeRemark(!rescheduleRequest.isNull("postponeRemark") ? rescheduleRequest.getString("postponeRemark") : "");
                                                        pojoRescheduleRequest.setPostponeRequestDate(!rescheduleRequest.isNull("postponeRequestDate") ? rescheduleRequest.getString("postponeRequestDate") : "");
                                                        pojoRescheduleRequest.setPostponeRequestTime(!rescheduleRequest.isNull("postponeRequestTime") ? rescheduleRequest.getString("postponeRequestTime") : "");
                                                        pojoRescheduleRequest.setRequestedBy(!rescheduleRequest.isNull("requestedBy") ? rescheduleRequest.getString("requestedBy") : "");

                                                        requestList.add(pojoRescheduleRequest);
                                                    }
                                                }
                                                // Called on both data branches so the views are
                                                // always refreshed once parsing finishes, whether
                                                // the list has items or not.
                                                setDataForActivity();
                                            } else {
                                                setDataForActivity();
                                            }
                                        } catch (Exception e) {
                                            // parsing failures are only reported, without the generic error snackbar
                                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }

                                    } else if (object.getInt("success") == ApiParams.NOT_FOUND) {
                                        // As in swapRequest, the server message is shown both as a
                                        // toast and as a snackbar; the list area stays hidden from
                                        // the start of the load.
                                        Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(object.getString("message"));

                                    } else if (object.getInt("success") == ApiParams.BAD_REQUEST) {
                                        Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(object.getString("message"));
                                    }
                                } else {
                                    //server side error
                                    giveError();
                                }

                            } catch (Exception e) {
                                // A malformed body or missing "success" key lands here; the
                                // content views stay hidden as set at the start of the load.
                                giveError();
                                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Load failures leave both content views hidden and show only a toast;
                            // nothing retries automatically.
                            if (progress != null) {
                                progress.dismiss();
                            }

                            Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                        }
                    });

                    // One attempt, 150-second timeout, and a full cache clear, matching
                    // swapRequest.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                    AppController.getInstance().getRequestQueue().getCache().clear();
                    AppController.getInstance().addToRequestQueue(stringRequest);

                } catch (Exception e) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
            }
        } catch (Exception e) {
            if (progress != null) {
                progress.dismiss();
            }
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Switches between the list and the empty message based on requestList's size. It creates a
     * new LinearLayoutManager and adapter on each call, which resets the list's scroll position;
     * when the list is empty, the old adapter is detached.
     */
    void setDataForActivity() {
        tvNoRequestAvailable.setVisibility(View.GONE);
        // Requires requestList to be non-null, which holds whenever getSwapableRequests has run,
        // since it assigns a new list before sending.
        if (requestList.size() > 0) {
            recyclerPostponeRequests.setLayoutManager(new LinearLayoutManager(activity));
            recyclerPostponeRequests.setAdapter(new RescheduleListAdapter());
            baseLayout.setVisibility(View.VISIBLE);
        } else {
            baseLayout.setVisibility(View.GONE);
            recyclerPostponeRequests.setAdapter(null);
            tvNoRequestAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the spinner and shows the message as a snackbar on baseLayout; failures while
     * building or showing the snackbar are only logged, so these calls never throw to the caller.
     */
    public void giveMessage(String message) {
        try {
            if (progress != null) {
                progress.dismiss();
            }
            Snackbar.make(baseLayout, message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as giveMessage but with a fixed generic text; used for null bodies and failures in
     * response parsing.
     */
    public void giveError() {
        try {
            if (progress != null) {
                progress.dismiss();
            }
            Snackbar.make(baseLayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the caller to learn that a swap was saved; it carries no data, so the caller
     * must reload what it shows.
     */
    public interface OnSwapSelectedListener {
        void onSelected();
    }

    /**
     * Binds rows straight from the dialog's requestList and writes selection back into it; it
     * holds no data of its own, so it must be rebuilt or notified whenever that list changes.
     */
    class RescheduleListAdapter extends RecyclerView.Adapter<RescheduleListAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent with attachToRoot false, so the RecyclerView attaches
            // the row and the row's layout params come from the parent.
            return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_swap_postpone_request_list_item, parent, false));
        }

        /**
         * Every field of the row is set on each bind because holders are reused; the status text
         * is the one exception, since an unknown code leaves whatever the holder showed before.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.tvTopicName.setText((requestList.get(position).getTopicName()));
            holder.tvSubTopicName.setText((requestList.get(position).getSubTopicName()));
            holder.tvSubjectName.setText(("Subject | " + requestList.get(position).getSubjectName()));
            holder.tvOldLectureDate.setText(requestList.get(position).getOldLectureDate() + "\n" + requestList.get(position).getOldLectureTime());
            holder.tvNewLectureDate.setText(requestList.get(position).getNewLectureDate() + "\n" + requestList.get(position).getNewLectureTime());
            holder.tvRequestDate.setText(requestList.get(position).getPostponeRequestDate() + "\n" + requestList.get(position).getPostponeRequestTime());
            holder.tvRequestRemark.setText((requestList.get(position).getRequestRemark()));
            holder.tvPostponeRemark.setText((requestList.get(position).getPostponeRemark()));
            holder.tvRequestedBy.setText((requestList.get(position).getRequestedBy()));

            // The radio button only reflects the model's flag; checked state is never read back
            // from the view, so a rebind always restores the stored choice.
            holder.rbtnSelected.setChecked(requestList.get(position).isSelected());

            if (requestList.get(position).getPostponeStatus().equalsIgnoreCase("0")) {
                holder.tvPostponeStatus.setText("Status : Not Approved");
            } else if (requestList.get(position).getPostponeStatus().equalsIgnoreCase("1")) {
                holder.tvPostponeStatus.setText("Status : Approved");
            } else if (requestList.get(position).getPostponeStatus().equalsIgnoreCase("2")) {
                holder.tvPostponeStatus.setText("Status : Rejected");
            }

            // The whole row is the click target, not only the radio button, so tapping anywhere on
            // a row selects it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every flag before setting one, so only one item is ever selected. For
                    // example, with three rows and row 2 selected, tapping row 0 sets all three to
                    // false, sets row 0 to true, and row 2's radio button turns off on the redraw.
                    for (int i = 0; i < requestList.size(); i++) {
                        requestList.get(i).setSelected(false);
                    }

                    requestList.get(position).setSelected(true);
                    // A full redraw is needed because the previously selected row also changed;
                    // notifying only this position would leave the old radio button checked.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Reads the live list size, so it stays correct as long as requestList is not replaced
         * while this adapter is attached.
         */
        @Override
        public int getItemCount() {
            return requestList.size();
        }

        /**
         * Caches the row's views once, at inflation, so binding does not search the view tree
         * again; some looked-up views, such as btnAction and the two remark layouts, are not used
         * during binding.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvTopicName;
            TextView tvSubTopicName, tvSubjectName, tvOldLectureDate, tvNewLectureDate, tvRequestRemark, tvPostponeRemark, tvRequestedBy, tvRequestDate;
            LinearLayout layoutRequestRemark, layoutPostponeRemark;
            MaterialButton btnAction;
            TextView tvPostponeStatus;
            RadioButton rbtnSelected;

            public ViewHolder(View itemView) {
                super(itemView);

                tvTopicName = itemView.findViewById(R.id.tvTopicName);
                tvSubTopicName = itemView.findViewById(R.id.tvSubTopicName);
                tvSubjectName = itemView.findViewById(R.id.tvSubjectName);
                tvOldLectureDate = itemView.findViewById(R.id.tvOldLectureDate);
                tvNewLectureDate = itemView.findViewById(R.id.tvNewLectureDate);
                tvRequestRemark = itemView.findViewById(R.id.tvRequestRemark);
                tvPostponeRemark = itemView.findViewById(R.id.tvPostponeRemark);
                tvRequestedBy = itemView.findViewById(R.id.tvRequestedBy);
                tvRequestDate = itemView.findViewById(R.id.tvRequestDate);

                layoutRequestRemark = itemView.findViewById(R.id.layoutRequestRemark);
                layoutPostponeRemark = itemView.findViewById(R.id.layoutPostponeRemark);
                btnAction = itemView.findViewById(R.id.btnAction);

                tvPostponeStatus = itemView.findViewById(R.id.tvPostponeStatus);
                rbtnSelected = itemView.findViewById(R.id.rbtnSelected);
            }
        }
    }

    /**
     * Holds one swap candidate as the raw strings from the server; parsing turns missing or
     * JSON-null fields into "", so the getters return "" for such fields instead of null. The only
     * state the UI changes is the selection flag.
     */
    class PojoRescheduleRequest {
        private String oldLectureDate;
        private String requestRemark;
        private String postponeRequestTime;
        private String lectPostponeID;
        private String postponeStatus;
        private String oldLectureTime;
        private String topicName;
        private String subjectName;
        private String postponeRequestDate;
        private String postponeRemark;
        private String subTopicName;
        private String requestedBy;
        private String newLectureDate;
        private String newLectureTime;
        /**
         * Set only through the row click handler, which clears all items first; the submit handler
         * reads it to find the chosen lectPostponeID.
         */
        public boolean isSelected;

        public String getOldLectureDate() {
            return oldLectureDate;
        }

        public void setOldLectureDate(String oldLectureDate) {
            this.oldLectureDate = oldLectureDate;
        }

        public String getRequestRemark() {
            return requestRemark;
        }

        public void setRequestRemark(String requestRemark) {
            this.requestRemark = requestRemark;
        }

        public String getPostponeRequestTime() {
            return postponeRequestTime;
        }

        public void setPostponeRequestTime(String postponeRequestTime) {
            this.postponeRequestTime = postponeRequestTime;
        }

        public String getLectPostponeID() {
            return lectPostponeID;
        }

        public void setLectPostponeID(String lectPostponeID) {
            this.lectPostponeID = lectPostponeID;
        }

        public String getPostponeStatus() {
            return postponeStatus;
        }

        public void setPostponeStatus(String postponeStatus) {
            this.postponeStatus = postponeStatus;
        }

        public String getOldLectureTime() {
            return oldLectureTime;
        }

        public void setOldLectureTime(String oldLectureTime) {
            this.oldLectureTime = oldLectureTime;
        }

        public String getTopicName() {
            return topicName;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getPostponeRequestDate() {
            return postponeRequestDate;
        }

        public void setPostponeRequestDate(String postponeRequestDate) {
            this.postponeRequestDate = postponeRequestDate;
        }

        public String getPostponeRemark() {
            return postponeRemark;
        }

        public void setPostponeRemark(String postponeRemark) {
            this.postponeRemark = postponeRemark;
        }

        public String getSubTopicName() {
            return subTopicName;
        }

        public void setSubTopicName(String subTopicName) {
            this.subTopicName = subTopicName;
        }

        public String getRequestedBy() {
            return requestedBy;
        }

        public void setRequestedBy(String requestedBy) {
            this.requestedBy = requestedBy;
        }

        public String getNewLectureDate() {
            return newLectureDate;
        }

        public void setNewLectureDate(String newLectureDate) {
            this.newLectureDate = newLectureDate;
        }

        public String getNewLectureTime() {
            return newLectureTime;
        }

        public void setNewLectureTime(String newLectureTime) {
            this.newLectureTime = newLectureTime;
        }

        /**
         * Named as a boolean accessor for the isSelected field; the submit handler and the row
         * binding both read selection through it.
         */
        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
