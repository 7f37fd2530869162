/*
 * Shows a server-side list of lecture reschedule requests split into pending, rejected, approved
 * and swapped tabs, and lets some users reject or reschedule pending ones. A tab click stores its
 * filter in searchingMode and calls getRescheduleRequests, which sends a GET request, parses the
 * reply into requestList and hands it to setDataForActivity to build a new RescheduleListAdapter.
 * The adapter reads requestList and searchingMode from the activity, so the layout and fields it
 * binds follow whatever tab was active when it was built. Rejecting goes through
 * rejectPostponeRequest and then reloads the list. Rescheduling opens RescheduleLectureActivity,
 * and a return with result code 301 also reloads it; the progress field is shared by every request
 * and dismissed by whichever callback ends it.
 */
package com.bridenor.teach_m;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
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

public class RescheduleListActivity extends AppCompatActivity {
    /**
     * Extra key under which the selected request's lectPostponeID is passed to
     * RescheduleLectureActivity.
     */
    public static final String INTENT_PARAM_LECTURE_POSTPONE_ID = "lectPostponeID";
    /**
     * Used both as the request code when starting RescheduleLectureActivity and as the result code
     * that onActivityResult treats as a signal to reload.
     */
    public static final int INTENT_ACTIVITY_RESULT_CODE = 301;
    private static final String TAG = "RescheduleListActivity";
    /**
     * Set to this in onCreate before the first fetch; every request, dialog, toast and session
     * lookup below goes through it, so it must be assigned before getRescheduleRequests runs.
     */
    AppCompatActivity activity;
    RecyclerView recyclerRescheduleRequest;
    TextView tvNoRequestAvailable;
    ProgressDialog progress;
    /**
     * Replaced with a new list on every fetch and filled only from a successful reply; the adapter
     * indexes into whatever list this field holds when a row is bound or clicked.
     */
    List<PojoRescheduleRequest> requestList;
    /**
     * One of "pending", "rejected", "approved" or "swapped"; it picks the postponeFilter sent to
     * the server and the row layout and fields the adapter uses, and starts on the pending tab.
     */
    String searchingMode = "pending";
    TextView tvTabPending, tvTabRejected, tvTabApproved, tvTabSwapped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reschedule_list);
        recyclerRescheduleRequest = findViewById(R.id.recyclerRescheduleRequest);
        tvNoRequestAvailable = findViewById(R.id.tvNoRequestAvailable);

        tvTabPending = findViewById(R.id.tvTabPending);
        tvTabRejected = findViewById(R.id.tvTabRejected);
        tvTabApproved = findViewById(R.id.tvTabApproved);
        tvTabSwapped = findViewById(R.id.tvTabSwapped);

        // Must come before getRescheduleRequests below, which reads session values and builds its
        // dialog through this field.
        activity = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerRescheduleRequest.setLayoutManager(new LinearLayoutManager(RescheduleListActivity.this));
        requestList = new ArrayList<>();

        // Loads the default pending tab as soon as the views are found.
        getRescheduleRequests();

        // Each of the four tab listeners paints its own tab colorPrimaryDark with white text,
        // resets the other three to white with black text, stores its filter word in searchingMode
        // and reloads, so exactly one tab looks selected after any click.
        tvTabPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tvTabPending.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                tvTabRejected.setBackgroundColor(getResources().getColor(R.color.textColorWhite));
                tvTabApproved.setBackgroundColor(getResources().getColor(R.color.textColorWhite));
                tvTabSwapped.setBackgroundColor(getResources().getColor(R.color.textColorWhite));

                tvTabPending.setTextColor(getResources().getColor(R.color.textColorWhite));
                tvTabRejected.setTextColor(getResources().getColor(R.color.textColorBlack));
                tvTabApproved.setTextColor(getResources().getColor(R.color.textColorBlack));
                tvTabSwapped.setTextColor(getResources().getColor(R.color.textColorBlack));

                searchingMode = "pending";
                getRescheduleRequests();
            }
        });
        // Same pattern as the pending tab, selecting the rejected filter.
        tvTabRejected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTabPending.setBackgroundColor(getResources().getColor(R.color.textColorWhite));
                tvTabRejected.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                tvTabApproved.setBackgroundColor(getResources().getColor(R.color.textColorWhite));
                tvTabSwapped.setBackgroundColor(getResources().getColor(R.color.textColorWhite));


                tvTabPending.setTextColor(getResources().getColor(R.color.textColorBlack));
                tvTabRejected.setTextColor(getResources().getColor(R.color.textColorWhite));
                tvTabApproved.setTextColor(getResources().getColor(R.color.textColorBlack));
                tvTabSwapped.setTextColor(getResources().getColor(R.color.textColorBlack));
                searchingMode = "rejected";
                getRescheduleRequests();
            }
        });

        // Same pattern, selecting the approved filter.
        tvTabApproved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTabPending.setBackgroundColor(getResources().getColor(R.color.textColorWhite));
                tvTabRejected.setBackgroundColor(getResources().getColor(R.color.textColorWhite));
                tvTabSwapped.setBackgroundColor(getResources().getColor(R.color.textColorWhite));
                tvTabApproved.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));


                tvTabPending.setTextColor(getResources().getColor(R.color.textColorBlack));
                tvTabRejected.setTextColor(getResources().getColor(R.color.textColorBlack));
                tvTabSwapped.setTextColor(getResources().getColor(R.color.textColorBlack));
                tvTabApproved.setTextColor(getResources().getColor(R.color.textColorWhite));

                searchingMode = "approved";
                getRescheduleRequests();
            }
        });

        // Same pattern, selecting the swapped filter, which also switches the adapter to the swap
        // row layout on the next rebuild.
        tvTabSwapped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTabPending.setBackgroundColor(getResources().getColor(R.color.textColorWhite));
                tvTabRejected.setBackgroundColor(getResources().getColor(R.color.textColorWhite));
                tvTabApproved.setBackgroundColor(getResources().getColor(R.color.textColorWhite));
                tvTabSwapped.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));


                tvTabPending.setTextColor(getResources().getColor(R.color.textColorBlack));
                tvTabRejected.setTextColor(getResources().getColor(R.color.textColorBlack));
                tvTabSwapped.setTextColor(getResources().getColor(R.color.textColorWhite));
                tvTabApproved.setTextColor(getResources().getColor(R.color.textColorBlack));
                searchingMode = "swapped";
                getRescheduleRequests();
            }
        });
    }

    /**
     * Only the result code is checked, so any activity returning 301 triggers a reload of the
     * current tab; other results just fall through to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == INTENT_ACTIVITY_RESULT_CODE) {
            getRescheduleRequests();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When offline it only shows the connection dialog and leaves the screen as it is. Otherwise
     * it hides the list and the empty text, shows a blocking spinner, sends the filtered query,
     * and lets the response callback rebuild the list or show a message.
     */
    public void getRescheduleRequests() {
        try {

            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
            } else {
                // Both views stay hidden until a reply arrives; on a NOT_FOUND, BAD_REQUEST or
                // network error they remain hidden and only a message is shown.
                tvNoRequestAvailable.setVisibility(View.GONE);
                recyclerRescheduleRequest.setVisibility(View.GONE);
                // A new dialog is made on each call and stored in the shared field, so the
                // callbacks dismiss the latest one.
                progress = new ProgressDialog(activity);
                progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                // The user cannot dismiss the spinner; only the listeners, catch blocks,
                // giveMessage, giveError or onDestroy close it.
                progress.setCancelable(false);
                progress.show();
                RequestParameter requestParameter = new RequestParameter();
                requestParameter.setUri(ApiUrls.api);
                requestParameter.setParam("request_code", "getRescheduleRequests");
                requestParameter.setParam("site_id", SessionPref.getString("site_id", activity));
                requestParameter.setParam("authorization", SessionPref.getString("authorization", activity));
                // User types "2" and "3" both send faculty_id as user_id; types "4", "5" and any
                // other value send no user_id at all.
                if (SessionPref.getString("user_type", activity).equalsIgnoreCase("2")) {
                    requestParameter.setParam("user_id", SessionPref.getString("faculty_id", activity));
                } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("3")) {
                    requestParameter.setParam("user_id", SessionPref.getString("faculty_id", activity));
                } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("4")) {
                } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5")) {
                }
                // The filter sent always equals searchingMode for the four known words; any other
                // value would send no postponeFilter.
                if (searchingMode.equalsIgnoreCase("pending")) {
                    requestParameter.setParam("postponeFilter", "pending");
                } else if (searchingMode.equalsIgnoreCase("rejected")) {
                    requestParameter.setParam("postponeFilter", "rejected");
                } else if (searchingMode.equalsIgnoreCase("approved")) {
                    requestParameter.setParam("postponeFilter", "approved");
                } else if (searchingMode.equalsIgnoreCase("swapped")) {
                    requestParameter.setParam("postponeFilter", "swapped");
                }
                requestParameter.setParam("courseID", SessionPref.getString("courseID", activity));
                requestParameter.setParam("user_type", SessionPref.getString("user_type", activity));
                // Clears the previous tab's rows before the request, so a failed reply leaves an
                // empty list rather than stale data.
                requestList = new ArrayList<>();


                try {
                    // the query string carries the authorization token, so only the URI is logged
                    Log.d(TAG, requestParameter.getUri());
                    requestParameter.getParams();
                    // Every parameter goes into the query string of a GET request; nothing is sent
                    // in the body.
                    StringRequest strReq = new StringRequest(Request.Method.GET,
                            requestParameter.getUri() + "?" + requestParameter.getEncodedParams(), new Response.Listener<String>() {

                        @Override
                        public void onResponse(String s) {
                            try {
                                if (progress != null || progress.isShowing()) {
                                    progress.dismiss();
                                }

                                Log.d(TAG, "server response => " + s);


                                // A null reply falls to giveError, which dismisses the dialog and
                                // shows a generic snackbar.
                                if (s != null) {
                                    JSONObject json = new JSONObject(s);
                                    // The integer "success" field decides the outcome; a value
                                    // matching none of the three ApiParams codes shows nothing
                                    // beyond the already dismissed dialog.
                                    if (json.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                        try {
                                            JSONArray jsonArrayData = null;
                                            // JSONObject.isNull is true both for a missing key and
                                            // for a JSON null, so either leaves the array null and
                                            // takes the empty-list path.
                                            if (!json.isNull("data")) {
                                                jsonArrayData = json.getJSONArray("data");
                                            }

                                            // For example, a data array of three objects yields
                                            // three rows, while an empty array or a missing data
                                            // key reaches setDataForActivity with an empty list
                                            // and shows the no-request text.
                                            if (jsonArrayData != null && jsonArrayData.length() > 0) {
                                                requestList = new ArrayList<PojoRescheduleRequest>();
                                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                                    JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);

                                                    String lectPostponeID, oldLectureDate, oldLectureTime, newLectureDate, newLectureTime, topicName, subTopicName, subjectName, postponeStatus, requestRemark, postponeRemark, postponeRequestDate, postponeRequestTime, requestedBy, postponeResponseDate, postponeResponseTime;
                                                    // Each field becomes "" when missing or null, so
                                                    // later calls such as isEmpty on the subtopic or
                                                    // equalsIgnoreCase on the status never see a null.
                                                    lectPostponeID = jsonObjectData.isNull("lectPostponeID") ? "" : jsonObjectData.getString("lectPostponeID");
                                                    oldLectureDate = jsonObjectData.isNull("oldLectureDate") ? "" : jsonObjectData.getString("oldLectureDate");
                                                    oldLectureTime = jsonObjectData.isNull("oldLectureTime") ? "" : jsonObjectData.getString("oldLectureTime");
                                                    newLectureDate = jsonObjectData.isNull("newLectureDate") ? "" : jsonObjectData.getString("newLectureDate");
                                                    newLectureTime = jsonObjectData.isNull("newLectureTime") ? "" : jsonObjectData.getString("newLectureTime");
                                                    topicName = jsonObjectData.isNull("topic_name") ? "" : jsonObjectData.getString("topic_name");
                                                    subTopicName = jsonObjectData.isNull("sub_topic_name") ? "" : jsonObjectData.getString("sub_topic_name");
                                                    subjectName = jsonObjectData.isNull("subject_name") ? "" : jsonObjectData.getString("subject_name");
                                                    postponeStatus = jsonObjectData.isNull("postponeStatus") ? "" : jsonObjectData.getString("postponeStatus");
                                                    requestRemark = jsonObjectData.isNull("requestRemark") ? "" : jsonObjectData.getString("requestRemark");
                                                    postponeRemark = jsonObjectData.isNull("postponeRemark") ? "" : jsonObjectData.getString("postponeRemark");
                                                    postponeRequestDate = jsonObjectData.isNull("postponeRequestDate") ? "" : jsonObjectData.getString("postponeRequestDate");
                                                    postponeRequestTime = jsonObjectData.isNull("postponeRequestTime") ? "" : jsonObjectData.getString("postponeRequestTime");
                                                    requestedBy = jsonObjectData.isNull("requestedBy") ? "" : jsonObjectData.getString("requestedBy");
                                                    postponeResponseDate = jsonObjectData.isNull("postponeResponseDate") ? "" : jsonObjectData.getString("postponeResponseDate");
                                                    postponeResponseTime = jsonObjectData.isNull("postponeResponseTime") ? "" : jsonObjectData.getString("postponeResponseTime");

                                                    PojoRescheduleRequest pojoRescheduleRequest = new PojoRescheduleRequest();
                                                    pojoRescheduleRequest.setLectPostponeID(lectPostponeID);
                                                    pojoRescheduleRequest.setOldLectureDate(oldLectureDate);
                                                    pojoRescheduleRequest.setNewLectureDate(newLectureDate);
                                                    pojoRescheduleRequest.setNewLectureTime(newLectureTime);
                                                    pojoRescheduleRequest.setTopicName(topicName);
                                                    pojoRescheduleRequest.setSubTopicName(subTopicName);
                                                    pojoRescheduleRequest.setSubjectName(subjectName);
                                                    pojoRescheduleRequest.setOldLectureTime(oldLectureTime);
                                                    pojoRescheduleRequest.setPostponeStatus(postponeStatus);
                                                    pojoRescheduleRequest.setRequestRemark(requestRemark);
                                                    pojoRescheduleRequest.setPostponeRemark(postponeRemark);
                                                    pojoRescheduleRequest.setPostponeRequestDate(postponeRequestDate);
                                                    pojoRescheduleRequest.setPostponeRequestTime(postponeRequestTime);
                                                    pojoRescheduleRequest.setRequestedBy(requestedBy);
                                                    pojoRescheduleRequest.setPostponeResponseDate(postponeResponseDate);
                                                    pojoRescheduleRequest.setPostponeResponseTime(postponeResponseTime);


                                                    requestList.add(pojoRescheduleRequest);
                                                }
                                                // Called only after every element is parsed; a
                                                // failure midway goes to the catch below instead,
                                                // leaving the views hidden.
                                                setDataForActivity();

                                            } else {
                                                setDataForActivity();

                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    } else if (json.getInt("success") == ApiParams.NOT_FOUND) {
                                        Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(json.getString("message"));
                                    } else if (json.getInt("success") == ApiParams.BAD_REQUEST) {
                                        Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(json.getString("message"));
                                    }
                                } else {
                                    giveError();
                                }
                            } catch (Exception e) {
                                giveError();
                                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {

                            // A network or HTTP failure dismisses the spinner and toasts the
                            // error; the list and empty text stay hidden.
                            if (progress != null) {
                                progress.dismiss();
                            }
                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    });
                    // Tagging with the activity lets onDestroy cancel every request this screen
                    // queued through cancelAll(activity).
                    strReq.setTag(activity);
                    // 150000 ms timeout, zero retries and a backoff multiplier of 1, so a slow
                    // reply waits up to 150 seconds and is never resent.
                    strReq.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                    // Empties the shared queue's whole response cache before queuing, so this GET
                    // is answered by the server rather than a stored earlier reply.
                    AppController.getInstance().getRequestQueue().getCache().clear();
                    AppController.getInstance().addToRequestQueue(strReq);

                } catch (Exception e) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            if (progress != null) {
                progress.dismiss();
            }
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // a screen left while loading drops its dialog and the answers it would have shown
        if (progress != null) progress.dismiss();
        AppController.getInstance().getRequestQueue().cancelAll(activity);
        super.onDestroy();
    }

    /**
     * Any menu item, including the home-as-up arrow enabled in onCreate, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new adapter is created on each call because the adapter and its holders read searchingMode
     * when rows are created; reusing an old adapter would keep the previous tab's layout.
     */
    void setDataForActivity() {
        tvNoRequestAvailable.setVisibility(View.GONE);
        if (requestList.size() > 0) {
            recyclerRescheduleRequest.setLayoutManager(new LinearLayoutManager(RescheduleListActivity.this));
            recyclerRescheduleRequest.setAdapter(new RescheduleListAdapter());
            recyclerRescheduleRequest.setVisibility(View.VISIBLE);
        } else {
            recyclerRescheduleRequest.setVisibility(View.GONE);
            // Detaching the adapter ensures no old rows stay bound behind the no-request text.
            recyclerRescheduleRequest.setAdapter(null);
            tvNoRequestAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a POST whose parameters, including the remark and the faculty_id sent as hod_id, are
     * all in the query string; on success it toasts and reloads the current tab. Unlike the fetch,
     * it keeps the list visible while waiting.
     */
    private void rejectPostponeRequest(String lectPostponeID, final String rejectRemark) {
        try {

            // Offline, only the connection dialog is shown and nothing is sent.
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
            } else {
                progress = new ProgressDialog(activity);
                progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();
                RequestParameter requestParameter = new RequestParameter();
                requestParameter.setUri(ApiUrls.api);
                requestParameter.setParam("request_code", "rejectPostponeRequest");
                requestParameter.setParam("site_id", SessionPref.getString("site_id", activity));
                requestParameter.setParam("authorization", SessionPref.getString("authorization", activity));
                requestParameter.setParam("hod_id", SessionPref.getString("faculty_id", activity));
                requestParameter.setParam("lectPostponeID", lectPostponeID);
                requestParameter.setParam("rejectRemark", rejectRemark);

                try {
                    // the query string carries the authorization token, so only the URI is logged
                    Log.d(TAG, requestParameter.getUri());
                    requestParameter.getParams();
                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            requestParameter.getUri() + "?" + requestParameter.getEncodedParams(), new Response.Listener<String>() {

                        @Override
                        public void onResponse(String s) {
                            try {
                                if (progress != null || progress.isShowing()) {
                                    progress.dismiss();
                                }

                                Log.d(TAG, "server response => " + s);


                                if (s != null) {
                                    JSONObject json = new JSONObject(s);
                                    // The reload replaces requestList and the adapter, so the
                                    // rejected row leaves the pending tab once the server reflects
                                    // the change.
                                    if (json.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                        Toast.makeText(activity, "Rejected Successfully", Toast.LENGTH_SHORT).show();
                                        getRescheduleRequests();
                                    } else if (json.getInt("success") == ApiParams.NOT_FOUND) {
                                        Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(json.getString("message"));
                                    } else if (json.getInt("success") == ApiParams.BAD_REQUEST) {
                                        Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(json.getString("message"));
                                    }
                                } else {
                                    giveError();
                                }
                            } catch (Exception e) {
                                giveError();
                                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {

                            // Network failures only toast; the list is not reloaded, so the row
                            // keeps its old status on screen.
                            if (progress != null) {
                                progress.dismiss();
                            }
                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    });
                    // Shares the activity tag with the fetch, so leaving the screen cancels a
                    // pending rejection as well.
                    strReq.setTag(activity);
                    strReq.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                    AppController.getInstance().getRequestQueue().getCache().clear();
                    AppController.getInstance().addToRequestQueue(strReq);

                } catch (Exception e) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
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
     * Closes the spinner and shows the message in a short snackbar anchored on baseLayout; any
     * exception is printed and not rethrown.
     */
    public void giveMessage(String message) {
        try {
            if (progress != null) {
                progress.dismiss();
            }
            Snackbar.make(findViewById(R.id.baseLayout), message, Snackbar.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as giveMessage with a fixed generic text, used when the reply is null or cannot be
     * parsed.
     */
    public void giveError() {
        try {
            if (progress != null) {
                progress.dismiss();
            }
            Snackbar.make(findViewById(R.id.baseLayout), "Something went wrong", Snackbar.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One request record from the server, all as strings; the parser fills every field, using ""
     * for missing or null values, so no getter returns null for a parsed record.
     */
    class PojoRescheduleRequest {
        /**
         * Identifies the request to the server when rejecting and to RescheduleLectureActivity
         * when rescheduling.
         */
        public String lectPostponeID;
        public String oldLectureDate;
        public String oldLectureTime;
        public String newLectureDate;
        public String newLectureTime;
        public String topicName;
        public String subTopicName;
        public String subjectName;
        /**
         * Compared with "0", "1" and "2", which the adapter shows as Not Approved, Approved and
         * Rejected and uses to decide whether the Action button appears.
         */
        public String postponeStatus;
        public String requestRemark;
        public String postponeRemark;
        public String requestedBy;
        public String postponeResponseDate;
        public String postponeResponseTime;
        public String postponeRequestDate;
        public String postponeRequestTime;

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

        public String getPostponeResponseDate() {
            return postponeResponseDate;
        }

        public void setPostponeResponseDate(String postponeResponseDate) {
            this.postponeResponseDate = postponeResponseDate;
        }

        public String getPostponeResponseTime() {
            return postponeResponseTime;
        }

        public void setPostponeResponseTime(String postponeResponseTime) {
            this.postponeResponseTime = postponeResponseTime;
        }
    }

    /**
     * Binds requestList rows and reads searchingMode and the session user type live from the
     * activity, so it relies on being rebuilt by setDataForActivity after each fetch.
     */
    class RescheduleListAdapter extends RecyclerView.Adapter<RescheduleListAdapter.ViewHolder> {
        /**
         * The int parameter is the view type, which is 0 for every row here because no view types
         * are defined; the layout is chosen by searchingMode instead.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
            if (searchingMode.equalsIgnoreCase("swapped")) {
                return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_swap_lecture_list_item, viewGroup, false));
            } else {
                return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_reschedule_request_list_item, viewGroup, false));
            }
        }

        /**
         * Sets the topic and subject texts for every row, then branches on searchingMode in the
         * same way the ViewHolder did, so it only touches fields the holder actually found in its
         * layout.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.tvTopicName.setText(requestList.get(position).getTopicName());
            holder.tvSubTopicName.setText(requestList.get(position).getSubTopicName());
            // Hides the subtopic line for the "" that the parser stores for a missing subtopic,
            // and shows it again otherwise, because holders are reused across rows.
            if (requestList.get(position).getSubTopicName().isEmpty()) {
                holder.tvSubTopicName.setVisibility(View.GONE);
            } else {
                holder.tvSubTopicName.setVisibility(View.VISIBLE);
            }
            // Requested-by, old date and the Action button exist only in the reschedule layout;
            // the swap layout instead gets the response date below.
            if (!searchingMode.equalsIgnoreCase("swapped")) {
                holder.tvOldLectureDate.setText(requestList.get(position).getOldLectureDate() + "\n" + requestList.get(position).getOldLectureTime());
                holder.tvRequestedBy.setText(requestList.get(position).getRequestedBy());

                // User type "2" never sees the button; type "3" sees it only for status "0". Other
                // user types leave the button's visibility and listener as the layout sets them.
                if (SessionPref.getString("user_type", activity).equalsIgnoreCase("2")) {
                    holder.btnAction.setVisibility(View.GONE);
                } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("3")) {
                    if (requestList.get(position).getPostponeStatus().equalsIgnoreCase("0")) {
                        holder.btnAction.setVisibility(View.VISIBLE);

                    } else if (requestList.get(position).getPostponeStatus().equalsIgnoreCase("1")) {
                        holder.btnAction.setVisibility(View.GONE);

                    } else if (requestList.get(position).getPostponeStatus().equalsIgnoreCase("2")) {
                        holder.btnAction.setVisibility(View.GONE);

                    }
                    // The listener is set again on every bind, and it looks up requestList by the
                    // bound position when clicked.
                    holder.btnAction.setText("Action");
                    holder.btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(activity, holder.btnAction);
                            popup.inflate(R.menu.hod_reschedule_options);
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.actionReject:
                                            // Opens a remark dialog; its callback passes the
                                            // remark and the row's lectPostponeID to
                                            // rejectPostponeRequest.
                                            new PostponeRequestDialog(activity, "Reject Request", new PostponeRequestDialog.OnPostponeRequestListener() {
                                                @Override
                                                public void onRequest(String remark) {
                                                    rejectPostponeRequest(requestList.get(position).getLectPostponeID(), remark);
                                                }
                                            }).show();
                                            break;

                                        // Opens the reschedule screen with the row's id; when it
                                        // finishes with result code 301, onActivityResult reloads
                                        // this list.
                                        case R.id.actionReschedule:
                                            startActivityForResult(new Intent(activity, RescheduleLectureActivity.class)
                                                    .putExtra(INTENT_PARAM_LECTURE_POSTPONE_ID, requestList.get(position).getLectPostponeID()), INTENT_ACTIVITY_RESULT_CODE);
                                            break;
                                    }
                                    return false;
                                }
                            });
                            popup.show();
                        }
                    });

                }
            } else {
                // Swap rows show the response date and time in the field that only the swap layout
                // holder finds.
                holder.tvPostponeDate.setText(requestList.get(position).getPostponeResponseDate() + "\n" + requestList.get(position).getPostponeResponseTime());
            }
            // Fields shared by both layouts; each date pair is shown on two lines, for example
            // date then time.
            holder.tvSubjectName.setText("Subject | " + requestList.get(position).getSubjectName());
            holder.tvNewLectureDate.setText(requestList.get(position).getNewLectureDate() + "\n" + requestList.get(position).getNewLectureTime());
            holder.tvRequestDate.setText(requestList.get(position).getPostponeRequestDate() + "\n" + requestList.get(position).getPostponeRequestTime());
            holder.tvRequestRemark.setText(requestList.get(position).getRequestRemark());
            holder.tvPostponeRemark.setText(requestList.get(position).getPostponeRemark());

            // Any status other than "0", "1" or "2", including the "" stored for a missing one,
            // leaves the status text unchanged.
            if (requestList.get(position).getPostponeStatus().equalsIgnoreCase("0")) {
                holder.tvPostponeStatus.setText("Status : Not Approved");

            } else if (requestList.get(position).getPostponeStatus().equalsIgnoreCase("1")) {
                holder.tvPostponeStatus.setText("Status : Approved");

            } else if (requestList.get(position).getPostponeStatus().equalsIgnoreCase("2")) {
                holder.tvPostponeStatus.setText("Status : Rejected");

            }

        }

        @Override
        public int getItemCount() {
            return requestList.size();
        }

        /**
         * Looks up views when a row is created; which ones it finds depends on searchingMode at
         * that moment, so the fields of the other layout stay null.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTopicName, tvSubTopicName, tvSubjectName, tvOldLectureDate, tvRequestedBy, tvNewLectureDate;
            MaterialButton btnAction;
            LinearLayout layoutOldLectureDate;
            TextView tvPostponeDate, tvRequestRemark, tvPostponeRemark, tvRequestDate;
            LinearLayout layoutRequestRemark, layoutPostponeRemark;
            TextView tvPostponeStatus;

            public ViewHolder(View itemView) {
                super(itemView);

                tvTopicName = itemView.findViewById(R.id.tvTopicName);
                tvSubTopicName = itemView.findViewById(R.id.tvSubTopicName);
                tvSubjectName = itemView.findViewById(R.id.tvSubjectName);
                // Must branch the same way as onCreateViewHolder, since the reschedule-only ids do
                // not exist in the swap layout and the reverse.
                if (!searchingMode.equalsIgnoreCase("swapped")) {
                    tvOldLectureDate = itemView.findViewById(R.id.tvOldLectureDate);
                    tvRequestedBy = itemView.findViewById(R.id.tvRequestedBy);
                    btnAction = itemView.findViewById(R.id.btnAction);
                    layoutOldLectureDate = itemView.findViewById(R.id.layoutOldLectureDate);
                } else {
                    tvPostponeDate = itemView.findViewById(R.id.tvPostponeDate);
                }
                tvRequestRemark = itemView.findViewById(R.id.tvRequestRemark);
                tvPostponeRemark = itemView.findViewById(R.id.tvPostponeRemark);
                tvRequestDate = itemView.findViewById(R.id.tvRequestDate);
                layoutRequestRemark = itemView.findViewById(R.id.layoutRequestRemark);
                layoutPostponeRemark = itemView.findViewById(R.id.layoutPostponeRemark);
                tvPostponeStatus = itemView.findViewById(R.id.tvPostponeStatus);
                tvNewLectureDate = itemView.findViewById(R.id.tvNewLectureDate);


            }
        }
    }
}
