/*
 * Loads a department's weekly lecture schedule from the server and shows it as nested lists: one
 * vertical row per day, each holding a horizontal list of time slots. onCreate reads the batch
 * year, session year and month from the launching intent, fills the header from those and from the
 * stored department name, then calls getLoad. getLoad sends one GET request built from session
 * values, turns the JSON into day and slot objects and attaches ScheduleAdapter, whose rows each
 * build their own ScheduleTimeWiseAdapter. Tapping a slot opens FacultyLectureScheduleActivity
 * with that slot's times, semester dates and id, plus the values this screen received.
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentScheduleActivity extends AppCompatActivity {

    /**
     * Intent extra keys. Batch year, session year and month are read from the incoming intent and
     * also forwarded; the other keys are only written when a slot is tapped.
     */
    public static final String INTENT_PARAM_SEMESTER_NO = "semesterNo";
    public static final String INTENT_PARAM_LECTURE_DAY = "lectureDay";
    public static final String INTENT_PARAM_MONTH = "month";
    public static final String INTENT_PARAM_LECTURE_START_TIME = "lectureStartTime";
    public static final String INTENT_PARAM_LECTURE_END_TIME = "lectureEndTime";
    public static final String INTENT_PARAM_SEMESTER_START_DATE = "semesterStartDate";
    public static final String INTENT_PARAM_SEMESTER_END_DATE = "semesterEndDate";
    public static final String INTENT_PARAM_DEPARTMENT_SCH_ID = "deptSchID";
    public static final String INTENT_PARAM_BATCH_YEAR = "batchYear";
    public static final String INTENT_PARAM_SESSION_YEAR = "sessionYear";
    private static final String TAG = "DepartmentScheduleActivity";
    RecyclerView recyclerDepartmentSchedule;

    TextView tvDepartmentName;
    TextView tvBatchYear;
    TextView tvSessionYear;
    TextView tvSemesterNo;
    TextView tvSemesterDuration;
    /**
     * Read once in onCreate, then used both as request parameters and as extras forwarded on a
     * slot tap.
     */
    String batchYear, sessionYear;


    AppCompatActivity activity;
    /**
     * Shared by getLoad, its callbacks, giveMessage and giveError. It stays null when the device
     * was offline, which is why those paths check for null before dismissing.
     */
    ProgressDialog progress;
    Intent previousIntent;
    /**
     * Not shown on this screen; it is only passed on to the next activity.
     */
    String month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_schedule);

        // Enables the Up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerDepartmentSchedule = findViewById(R.id.recyclerDepartmentSchedule);
        recyclerDepartmentSchedule.setLayoutManager(new LinearLayoutManager(this));

        activity = this;
        previousIntent = getIntent();
        batchYear = previousIntent.getStringExtra(INTENT_PARAM_BATCH_YEAR);
        sessionYear = previousIntent.getStringExtra(INTENT_PARAM_SESSION_YEAR);
        // The literal "month" is the same key as INTENT_PARAM_MONTH.
        month = previousIntent.getStringExtra("month");

        tvDepartmentName = findViewById(R.id.tvDepartmentName);
        tvBatchYear = findViewById(R.id.tvBatchYear);
        tvSessionYear = findViewById(R.id.tvSessionYear);
        tvSemesterNo = findViewById(R.id.tvSemesterNo);
        tvSemesterDuration = findViewById(R.id.tvSemesterDuration);

        // The department name comes from stored session values, not from the intent.
        String departmentName = SessionPref.getString("department_name", activity);
        tvDepartmentName.setText("Department | " + departmentName);
        tvBatchYear.setText("Batch | " + batchYear);
        tvSessionYear.setText("Session | " + sessionYear);

        // Called last, so every view it fills later has already been found.
        getLoad();

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Any menu item, the Up arrow included, goes back.
        onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the schedule and fills the list. When offline it only shows the connection dialog
     * and sends nothing. Otherwise it shows a spinner, builds a GET request from the encoded
     * parameters and queues it. The response and error callbacks run later and dismiss the
     * spinner. An exception while building the request also dismisses it and shows the exception
     * text in a toast.
     */
    private void getLoad() {
        try {
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
            } else {
                progress = new ProgressDialog(activity);
                progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                // Not cancelable, so the user waits until a callback or exception handler
                // dismisses it.
                progress.setCancelable(false);
                progress.show();

                final RequestParameter requestParameter = new RequestParameter();
                requestParameter.setUri(ApiUrls.api);
                requestParameter.setParam("request_code", "loadDepartmentSchedulePage");
                // Department, site, authorization and course come from session storage; batch year
                // and session year come from the intent.
                requestParameter.setParam("department_id", SessionPref.getString("department_id", activity));
                requestParameter.setParam("site_id", SessionPref.getString("site_id", activity));
                requestParameter.setParam("authorization", SessionPref.getString("authorization", activity));
                requestParameter.setParam("batchYear", batchYear);
                requestParameter.setParam("session_year", sessionYear);
                requestParameter.setParam("courseID", SessionPref.getString("courseID", activity));

                try {

                    Log.d(TAG, requestParameter.getUri());
                    requestParameter.getParams();
                    // The parameters travel in the URL as an encoded query string after "?",
                    // because this is a GET request.
                    StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                            requestParameter.getUri() + "?" + requestParameter.getEncodedParams(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                if (progress != null || progress.isShowing()) {
                                    progress.dismiss();
                                }
                                JSONArray dataArray = null;
                                JSONArray scheduleTimeWiseArray = null;
                                JSONObject jsonObject = null;
                                PojoDepartmentSchedule pojoDepartmentSchedule = null;
                                PojoDepartmentScheduleTimeWise pojoDepartmentScheduleTimeWise = null;
                                List<PojoDepartmentSchedule> departmentScheduleList;
                                List<PojoDepartmentScheduleTimeWise> departmentScheduleTimeWiseList;

                                Log.d(TAG, "server response => " + response);
                                if (response != null) {
                                    jsonObject = new JSONObject(response);
                                    // "success" holds a status code compared with ApiParams
                                    // constants. A code that matches none of the three branches
                                    // shows nothing.
                                    if (jsonObject.getInt("success") == ApiParams.RESPONSE_SUCCESS) {

                                        dataArray = null;
                                        scheduleTimeWiseArray = null;
                                        try {
                                            // A missing or null "data" field leaves dataArray
                                            // null, so control falls to the message branch.
                                            if (!jsonObject.isNull("data")) {
                                                dataArray = jsonObject.getJSONArray("data");
                                            }

                                            if (dataArray != null && dataArray.length() > 0) {

                                                departmentScheduleList = new ArrayList<>();
                                                // Each element is one day, with a day name and a
                                                // "department_schedule" array of slots. Days and
                                                // slots keep the order of the server's arrays.
                                                for (int i = 0; i < dataArray.length(); i++) {
                                                    // jsonObject is reused for each day and then for
                                                    // each slot, so after this loop it no longer holds
                                                    // the top-level response.
                                                    jsonObject = dataArray.getJSONObject(i);

                                                    pojoDepartmentSchedule = new PojoDepartmentSchedule();
                                                    pojoDepartmentSchedule.setDayName(jsonObject.getString("dept_sch_day"));

                                                    scheduleTimeWiseArray = jsonObject.getJSONArray("department_schedule");
                                                    departmentScheduleTimeWiseList = new ArrayList<>();
                                                    for (int j = 0; j < scheduleTimeWiseArray.length(); j++) {

                                                        // A missing slot field throws here, which ends the
                                                        // whole parse and shows the exception in a toast;
                                                        // setAdapter is never reached, so no list appears.
                                                        jsonObject = scheduleTimeWiseArray.getJSONObject(j);

                                                        pojoDepartmentScheduleTimeWise = new PojoDepartmentScheduleTimeWise();
                                                        pojoDepartmentScheduleTimeWise.setDept_sch_id(jsonObject.getString("dept_sch_id"));
                                                        pojoDepartmentScheduleTimeWise.setDept_sch_start_time(jsonObject.getString("dept_sch_start_time"));
                                                        pojoDepartmentScheduleTimeWise.setDept_sch_end_time(jsonObject.getString("dept_sch_end_time"));

                                                        pojoDepartmentScheduleTimeWise.setSemesterFromDate(jsonObject.getString("semesterFromDate"));
                                                        pojoDepartmentScheduleTimeWise.setSemesterToDate(jsonObject.getString("semesterToDate"));

                                                        departmentScheduleTimeWiseList.add(pojoDepartmentScheduleTimeWise);
                                                    }

                                                    pojoDepartmentSchedule.setScheduleList(departmentScheduleTimeWiseList);

                                                    departmentScheduleList.add(pojoDepartmentSchedule);
                                                }

                                                // The adapter gets the full list once. Each row
                                                // builds its slot adapter when it is bound.
                                                ScheduleAdapter adapter = new ScheduleAdapter(departmentScheduleList);
                                                recyclerDepartmentSchedule.setAdapter(adapter);
                                            } else {
                                                // Reached only when the loop never ran, so
                                                // jsonObject is still the top-level response and
                                                // "message" is the server's text. It is shown both
                                                // as a toast and as a snackbar.
                                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(jsonObject.getString("message"));
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }

                                    } else if (jsonObject.getInt("success") == ApiParams.NOT_FOUND) {
                                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(jsonObject.getString("message"));
                                    } else if (jsonObject.getInt("success") == ApiParams.BAD_REQUEST) {
                                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(jsonObject.getString("message"));
                                    }
                                } else {
                                    // A null body shows the generic snackbar.
                                    giveError();
                                }
                            } catch (Exception e) {
                                // Covers a body that is not valid JSON and a missing "success" or
                                // "message" field.
                                giveError();
                                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failure or timeout: dismisses the spinner and shows the
                            // error's text.
                            if (progress != null) {
                                progress.dismiss();
                            }
                            Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                        }
                    });
                    // Waits up to 150000 ms and makes no retries; a backoff multiplier of 1 leaves
                    // the timeout unchanged.
                    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                    // Clears the whole shared Volley cache before queuing. This GET is then
                    // fetched from the network instead of served from an earlier cached response,
                    // and every other cached entry is dropped as well.
                    AppController.getInstance().getRequestQueue().getCache().clear();
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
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
     * Dismisses the spinner if there is one and shows the message in a short snackbar on the
     * baseLayout view. Any failure is only printed.
     */
    public void giveMessage(String message) {
        try {
            if (progress != null) {
                progress.dismiss();
            }
            Snackbar.make(findViewById(R.id.baseLayout), message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like giveMessage but always shows a fixed generic text.
     */
    public void giveError() {
        try {
            if (progress != null) {
                progress.dismiss();
            }
            Snackbar.make(findViewById(R.id.baseLayout), "Something went wrong", Snackbar.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One day of the schedule: the day name, used as the row heading, and that day's slots.
     * getLoad sets both.
     */
    class PojoDepartmentSchedule {
        String dayName;

        List<PojoDepartmentScheduleTimeWise> scheduleList;

        public String getDayName() {
            return dayName;
        }

        public void setDayName(String dayName) {
            this.dayName = dayName;
        }

        public List<PojoDepartmentScheduleTimeWise> getScheduleList() {
            return scheduleList;
        }

        public void setScheduleList(List<PojoDepartmentScheduleTimeWise> scheduleList) {
            this.scheduleList = scheduleList;
        }
    }

    /**
     * One time slot: its id, start and end times and the semester date range. All are copied as
     * strings from the response and later forwarded as intent extras.
     */
    class PojoDepartmentScheduleTimeWise {
        String dept_sch_id;
        String dept_sch_day;
        String dept_sch_start_time;
        String dept_sch_end_time;

        String semesterFromDate;
        String semesterToDate;

        boolean isApplication = true;

        public boolean isApplication() {
            return isApplication;
        }

        public String getSemesterFromDate() {
            return semesterFromDate;
        }

        public void setSemesterFromDate(String semesterFromDate) {
            this.semesterFromDate = semesterFromDate;
        }

        public String getSemesterToDate() {
            return semesterToDate;
        }

        public void setSemesterToDate(String semesterToDate) {
            this.semesterToDate = semesterToDate;
        }

        public void setApplication(boolean application) {
            isApplication = application;
        }

        public String getDept_sch_id() {
            return dept_sch_id;
        }

        public void setDept_sch_id(String dept_sch_id) {
            this.dept_sch_id = dept_sch_id;
        }

        public String getDept_sch_day() {
            return dept_sch_day;
        }

        public void setDept_sch_day(String dept_sch_day) {
            this.dept_sch_day = dept_sch_day;
        }

        public String getDept_sch_start_time() {
            return dept_sch_start_time;
        }

        public void setDept_sch_start_time(String dept_sch_start_time) {
            this.dept_sch_start_time = dept_sch_start_time;
        }

        public String getDept_sch_end_time() {
            return dept_sch_end_time;
        }

        public void setDept_sch_end_time(String dept_sch_end_time) {
            this.dept_sch_end_time = dept_sch_end_time;
        }
    }

    /**
     * Outer vertical adapter, one row per day.
     */
    class ScheduleAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<DepartmentScheduleActivity.ScheduleAdapter.ViewHolder> {

        List<PojoDepartmentSchedule> scheduleVerticals;

        public ScheduleAdapter(List<PojoDepartmentSchedule> scheduleVerticals) {
            this.scheduleVerticals = scheduleVerticals;
        }

        @Override
        public ScheduleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ScheduleAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_department_schedule, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ScheduleAdapter.ViewHolder holder, int position) {
            // The layout manager and slot adapter are replaced on every bind, so a recycled row
            // never keeps the previous day's slots.
            holder.tvHeading.setText(scheduleVerticals.get(position).getDayName());
            holder.recyclerDepartmentScheduleTimeWise.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // The day name goes to the inner adapter so that a slot tap can send it as the lecture
            // day.
            holder.recyclerDepartmentScheduleTimeWise.setAdapter(new ScheduleTimeWiseAdapter(scheduleVerticals.get(position).getScheduleList(), scheduleVerticals.get(position).getDayName()));
        }

        @Override
        public int getItemCount() {
            return scheduleVerticals.size();
        }

        class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

            TextView tvHeading;
            RecyclerView recyclerDepartmentScheduleTimeWise;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvHeading = itemView.findViewById(R.id.tvHeading);
                recyclerDepartmentScheduleTimeWise = itemView.findViewById(R.id.recyclerDepartmentScheduleTimeWise);
            }
        }
    }

    /**
     * Horizontal adapter for one day's slots. It reads batch year, session year and month from the
     * enclosing activity.
     */
    class ScheduleTimeWiseAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ScheduleTimeWiseAdapter.ViewHolder> {

        List<PojoDepartmentScheduleTimeWise> scheduleHorizontals;
        String lectureDay;

        public ScheduleTimeWiseAdapter(List<PojoDepartmentScheduleTimeWise> scheduleHorizontals, String lectureDay) {
            this.scheduleHorizontals = scheduleHorizontals;
            this.lectureDay = lectureDay;
        }

        @Override
        public ScheduleTimeWiseAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ScheduleTimeWiseAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_department_schedule_time, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ScheduleTimeWiseAdapter.ViewHolder holder, int position) {
            // Start and end show on three lines: a start of 09:00 and an end of 10:00 appear as
            // 09:00, -, 10:00.
            holder.tvHeading.setText(scheduleHorizontals.get(position).getDept_sch_start_time() + "\n-\n" + scheduleHorizontals.get(position).getDept_sch_end_time());

            // A new listener is set on every bind and replaces the one a recycled row carried.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Uses the position from this bind. The extras carry the slot's times,
                    // semester dates and id, plus the day name and the values this screen got from
                    // its own intent.
                    Intent intent = new Intent(activity, FacultyLectureScheduleActivity.class);
                    intent.putExtra(INTENT_PARAM_BATCH_YEAR, batchYear);
                    intent.putExtra(INTENT_PARAM_SESSION_YEAR, sessionYear);
                    intent.putExtra(INTENT_PARAM_LECTURE_DAY, lectureDay);
                    intent.putExtra(INTENT_PARAM_MONTH, month);
                    intent.putExtra(INTENT_PARAM_LECTURE_START_TIME, scheduleHorizontals.get(position).getDept_sch_start_time());
                    intent.putExtra(INTENT_PARAM_LECTURE_END_TIME, scheduleHorizontals.get(position).getDept_sch_end_time());
                    intent.putExtra(INTENT_PARAM_SEMESTER_START_DATE, scheduleHorizontals.get(position).getSemesterFromDate());
                    intent.putExtra(INTENT_PARAM_SEMESTER_END_DATE, scheduleHorizontals.get(position).getSemesterToDate());
                    intent.putExtra(INTENT_PARAM_DEPARTMENT_SCH_ID, scheduleHorizontals.get(position).getDept_sch_id());
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return scheduleHorizontals.size();
        }

        class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

            TextView tvHeading;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvHeading = itemView.findViewById(R.id.tvHeading);
            }
        }
    }


}
