/*
 * Lists the dates within a semester window on which a lecture can be scheduled, marking each as
 * scheduled, passed or available. onCreate copies the schedule context from the launching intent's
 * extras. getLoad then sends that context with the session's ids as one GET request and turns the
 * reply's date array into PojoSlotData rows for LectureDateAdapter. Tapping a row opens the edit
 * screen for a scheduled date or the create screen for an open one, forwarding the same extras,
 * and a result code of 301 reloads the list. The progress field is shared by the request callbacks
 * and giveMessage, each of which dismisses it.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FacultyLectureScheduleActivity extends AppCompatActivity {

    private static final String TAG = "FacultyLectureScheduleActivity";
    /**
     * Kept so the anonymous listeners and the inner adapter can use the activity as their context.
     */
    AppCompatActivity activity;
    ProgressDialog progress;
    /**
     * Held so that every row click can forward all of the original extras to the next screen.
     */
    Intent previousIntent;
    RecyclerView recyclerView;
    TextView tvNoData;
    /**
     * Filled once in onCreate from the intent and sent unchanged with each reload.
     */
    String batchYear, sessionYear, month, semesterStartDate, semesterEndDate, departmentSchID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_lecture_schedule);
        activity = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tvNoData = findViewById(R.id.tvNoData);

        previousIntent = getIntent();
        batchYear = previousIntent.getStringExtra(DepartmentScheduleActivity.INTENT_PARAM_BATCH_YEAR);
        sessionYear = previousIntent.getStringExtra(DepartmentScheduleActivity.INTENT_PARAM_SESSION_YEAR);
        month = previousIntent.getStringExtra(DepartmentScheduleActivity.INTENT_PARAM_MONTH);
        semesterStartDate = previousIntent.getStringExtra(DepartmentScheduleActivity.INTENT_PARAM_SEMESTER_START_DATE);
        semesterEndDate = previousIntent.getStringExtra(DepartmentScheduleActivity.INTENT_PARAM_SEMESTER_END_DATE);
        departmentSchID = previousIntent.getStringExtra(DepartmentScheduleActivity.INTENT_PARAM_DEPARTMENT_SCH_ID);
        // The lecture day passed in by the caller becomes the screen title.
        getSupportActionBar().setTitle(previousIntent.getStringExtra(DepartmentScheduleActivity.INTENT_PARAM_LECTURE_DAY));

        getLoad();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item, including the home arrow enabled in onCreate, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 301 triggers a refetch. The request code is not checked, and any
        // other result leaves the list as shown.
        if (resultCode == 301) {
            getLoad();
        }
    }

    private void getLoad() {
        try {
            // When offline, the request is skipped and the list keeps whatever adapter it already
            // had.
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }
            // Each call creates a new non-cancelable spinner. The field points at the latest one,
            // which the callbacks dismiss.
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            RequestParameter rp = new RequestParameter();
            rp.setUri(ApiUrls.api);
            rp.setParam("request_code", ApiUrls.loadLectureSchedulePage);
            // SessionPref returns "" for any key that is not stored, so a missing session value is
            // sent as an empty parameter.
            rp.setParam("department_id", SessionPref.getString("department_id", activity));
            rp.setParam("site_id", SessionPref.getString("site_id", activity));
            rp.setParam("authorization", SessionPref.getString("authorization", activity));
            rp.setParam("courseID", SessionPref.getString("courseID", activity));
            rp.setParam("dept_sch_id", departmentSchID);
            rp.setParam("batchYear", batchYear);
            rp.setParam("session_year", sessionYear);
            rp.setParam("month", month);
            rp.setParam("semesterFromDate", semesterStartDate);
            rp.setParam("semesterToDate", semesterEndDate);

            Log.d(TAG, rp.getUri());
            // The parameters travel in the query string as encoded by RequestParameter. Volley
            // delivers both listeners on the main thread, so they may touch views directly.
            StringRequest strReq = new StringRequest(Request.Method.GET, rp.getUri() + "?" + rp.getEncodedParams(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        Log.d(TAG, "server response => " + response);
                        if (response == null) {
                            giveError();
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(response);
                        // Any code other than ApiParams.RESPONSE_SUCCESS stops here with the
                        // server's message shown, and the list is left unchanged.
                        if (jsonObject.getInt("success") != ApiParams.RESPONSE_SUCCESS) {
                            Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            giveMessage(jsonObject.getString("message"));
                            return;
                        }
                        // A missing data object, array or required key throws JSONException, which
                        // the catch below turns into the generic error plus a toast.
                        JSONArray datesArray = jsonObject.getJSONObject("data").getJSONArray(ApiParams.LECTURE_AVAILABLE_DATES_LIST);
                        List<PojoSlotData> dateList = new ArrayList<>();
                        for (int i = 0; i < datesArray.length(); i++) {
                            JSONObject object = datesArray.getJSONObject(i);
                            PojoSlotData slotData = new PojoSlotData();
                            slotData.setLectureScheduleDate(object.getString(ApiParams.LECTURE_DATE));
                            slotData.setIsScheduled(object.getString(ApiParams.LECTURE_IS_SCHEDULE));
                            // optString returns "" when the key is absent, so only this field may
                            // be missing. The other three use getString and throw if absent.
                            slotData.setFactSchID(object.optString(ApiParams.FACULTY_SCHEDULE_ID));
                            slotData.setIsPreviousDate(object.getString(ApiParams.IS_PREVIOUS_LECTURE));
                            dateList.add(slotData);
                        }
                        // An empty array still installs an empty adapter but reveals the no-data
                        // text.
                        tvNoData.setVisibility(dateList.isEmpty() ? View.VISIBLE : View.GONE);
                        recyclerView.setAdapter(new LectureDateAdapter(dateList));
                    } catch (Exception e) {
                        giveError();
                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }
            });
            // The policy is a 150 s timeout, zero retries and a backoff multiplier of 1. A slow
            // server therefore gets a single attempt before the error listener runs.
            strReq.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
            // Empties the shared queue's cache, which every screen uses, before this request is
            // added.
            AppController.getInstance().getRequestQueue().getCache().clear();
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            // The spinner is dismissed only if it was created; the offline return happens before
            // it exists.
            if (progress != null) {
                progress.dismiss();
            }
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void giveMessage(String message) {
        try {
            if (progress != null) {
                progress.dismiss();
            }
            // This needs a view with id baseLayout in this layout; any failure here is only
            // logged.
            Snackbar.make(findViewById(R.id.baseLayout), message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void giveError() {
        giveMessage("Something went wrong");
    }

    /**
     * Binds the list it is given. Each load installs a new adapter rather than updating the old
     * one.
     */
    class LectureDateAdapter extends RecyclerView.Adapter<LectureDateAdapter.ViewHolder> {

        List<PojoSlotData> dateList;

        public LectureDateAdapter(List<PojoSlotData> dateList) {
            this.dateList = dateList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_lecture_date_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final PojoSlotData slotData = dateList.get(position);
            // A flag counts as set only when the server string equals "1", ignoring case. Any
            // other value, including "", means false.
            final boolean isScheduled = slotData.getIsScheduled().equalsIgnoreCase("1");
            final boolean isPrevious = slotData.getIsPreviousDate().equalsIgnoreCase("1");
            holder.tvLectureDate.setText(slotData.getLectureScheduleDate());
            // Scheduled wins over passed: a scheduled past date shows "Scheduled" and stays
            // tappable for editing.
            holder.tvStatus.setText(isScheduled ? "Scheduled" : (isPrevious ? "Date Passed" : "Available"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an unscheduled past date is blocked: isScheduled=false with
                    // isPrevious=true gives the message and no navigation.
                    if (!isScheduled && isPrevious) {
                        giveMessage("Lecture can not be scheduled on a passed date");
                        return;
                    }
                    Intent intent = new Intent(activity, isScheduled ? LectureScheduleEditActivity.class : LectureScheduleActivity.class);
                    // Copies every extra of the intent that opened this screen, so the next screen
                    // receives the same batch, session, month, semester and department values.
                    intent.putExtras(previousIntent);
                    intent.putExtra(ApiParams.LECTURE_DATE, slotData.getLectureScheduleDate());
                    if (isScheduled) {
                        // Only the edit screen gets the schedule id. The create screen gets just
                        // the date on top of the copied extras.
                        intent.putExtra(ApiParams.FACULTY_SCHEDULE_ID, slotData.getFactSchID());
                    }
                    // The request code 301 is never compared on return, because onActivityResult
                    // keys off the result code.
                    startActivityForResult(intent, 301);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dateList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvLectureDate, tvStatus;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvLectureDate = itemView.findViewById(R.id.tvLectureDate);
                tvStatus = itemView.findViewById(R.id.tvStatus);
            }
        }
    }
}
