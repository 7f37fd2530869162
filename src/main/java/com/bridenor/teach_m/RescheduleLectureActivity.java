/*
 * Shows one postponed lecture, picked by the "lectPostponeID" intent extra, and lets the user move
 * it to another time slot or faculty member, or swap it with another postponed lecture. onCreate
 * binds the views and calls getLoad, which fetches the lecture details, the list of time slots and
 * the faculty list from the API. getLoad fills the shared fields that the slot dialog, the faculty
 * spinner and approveTimeSlot later read. approveTimeSlot sends the chosen slot, faculty and
 * remark back to the server. After a successful submit or swap, onBackPressed reports a result
 * code to the calling screen.
 */
package com.bridenor.teach_m;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are written by the getLoad response listener and read later by click handlers.
 * Because of this, submitting only makes sense after the load has finished.
 */
public class RescheduleLectureActivity extends AppCompatActivity {

    private static final String TAG = "RescheduleLectureActivity";
    /**
     * The text views show the loaded lecture details, and tvTiming shows the slot that is
     * currently chosen.
     */
    TextView tvDepartmentName, tvBatchYear, tvSessionYear, tvSemesterNo, tvLectureDate, tvLectureDay,
            tvLectureStartAndEndTime, tvTiming ;
    Spinner spinnerFaculty;
    MaterialButton  btnChangeTiming, btnSwap, btnSubmit;
    TextInputLayout inputRemark;
    TextInputEditText edtRemark;
    Intent previousIntent;
    AppCompatActivity activity;
    ProgressDialog progress;
    /**
     * facultyDataList holds the parsed faculty records. facultyNameArray holds the spinner labels,
     * with a placeholder at index 0, so spinner position p maps to facultyDataList index p - 1.
     */
    List<PojoFacultyData> facultyDataList ;
    List<String> facultyNameArray ;
    /**
     * selectedSlotString is the slot that will be submitted, and oldSlotString is the slot the
     * lecture had when it was loaded. Both start empty, and approveTimeSlot treats an empty
     * oldSlotString as "details never loaded".
     */
    String lectPostponeID, departmentName, batchYear, sessionYear,
            semesterNo, lectureDay, lectureDate,  semesterEnd,
            semesterStart,  semesterStartDate, semesterEndDate, lectureStartTime,
            lectureEndTime, departmentSchID, facultyID, selectedSlotString = "",
    oldSlotString = "";
    /**
     * Time slots parsed from "allSlotsArray". The list object is handed to ChooseTimeSlotDialog,
     * so the dialog sees the entries that were loaded before it opened.
     */
    List<PojoSlotData> slotDataList ;
    /**
     * Set to true after a successful submit or swap, so onBackPressed reports a result to the
     * previous screen.
     */
    boolean scheduleUploaded = false;
    /**
     * Spinner position of the lecture's current faculty, found while parsing "faculty_list". It
     * stays 0, the placeholder, when no faculty id matches.
     */
    int selectedFacultyPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reschedule_lecture);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        // The postpone id from the launching intent goes into both the load request and the submit
        // request, and it is also passed to the swap dialog.
        previousIntent = getIntent();
        lectPostponeID = previousIntent.getStringExtra("lectPostponeID");
        tvDepartmentName = findViewById(R.id.tvDepartmentName);
        tvBatchYear = findViewById(R.id.tvBatchYear);
        tvSessionYear = findViewById(R.id.tvSessionYear);
        tvSemesterNo = findViewById(R.id.tvSemesterNo);
        tvLectureDate = findViewById(R.id.tvLectureDate);
        tvLectureDay = findViewById(R.id.tvLectureDay);
        tvLectureStartAndEndTime = findViewById(R.id.tvLectureStartAndEndTime);
        tvTiming = findViewById(R.id.tvTiming);
        spinnerFaculty = findViewById(R.id.spinnerFaculty);
        btnChangeTiming = findViewById(R.id.btnChangeTiming);
        btnSwap = findViewById(R.id.btnSwap);
        inputRemark  = findViewById(R.id.inputRemark);
        edtRemark = findViewById(R.id.edtRemark);
        btnSubmit = findViewById(R.id.btnSubmit);

        facultyDataList         = new ArrayList<>();
        facultyNameArray        = new ArrayList<>();
        slotDataList            = new ArrayList<>();

        // A placeholder entry is set up before the network call, so the spinner has a valid index
        // 0 right away. The same placeholder is re-added when the real list arrives.
        facultyNameArray.add(getString(R.string.default_spinner_value));
        spinnerFaculty.setAdapter(new ArrayAdapter(activity,android.R.layout.simple_spinner_dropdown_item,facultyNameArray));
        // The load runs asynchronously, so the fields it fills stay at their defaults until the
        // response arrives.
        getLoad();

        /* Click Listeners */
        btnChangeTiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback rebuilds selectedSlotString from the chosen slot's date and time
                // through the same AppUtils conversions used for oldSlotString. This keeps the two
                // strings comparable in approveTimeSlot.
                ChooseTimeSlotDialog chooseTimeSlotDialog = new ChooseTimeSlotDialog(activity, slotDataList, slotData -> {
                    // This string is later sent as "lecture_date_time" in the submit request.
                    selectedSlotString = AppUtils.convertDateWithoutTime(slotData.getLectureScheduleDate())
                            + " " + AppUtils.convertTimeWithoutDate(slotData.getLectureScheduleTime());
                    tvTiming.setText(selectedSlotString);
                });
                chooseTimeSlotDialog.show();
            }
        });

        btnSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swap dialog does its own work for this postpone id. On success, the callback
                // marks the schedule as changed and leaves the screen, so the list screen gets the
                // result code.
                SwapExistingPostponeRequestDialog swapDialog = new SwapExistingPostponeRequestDialog(activity, lectPostponeID, () -> {
                    scheduleUploaded = true;
                    Toast.makeText(activity, "Lecture Swapped", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                });
                swapDialog.show();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All validation happens inside approveTimeSlot, so the button has no enabled or
                // disabled state of its own.
                approveTimeSlot();
            }
        });
    }
    /**
     * The result must be set before super.onBackPressed finishes the activity; otherwise the
     * caller never receives it. When nothing was changed, no result is set here.
     */
    @Override
    public void onBackPressed() {
        if(scheduleUploaded)
            setResult(RescheduleListActivity.INTENT_ACTIVITY_RESULT_CODE);
        super.onBackPressed();
    }
    /**
     * Every menu item, including the home/up arrow enabled in onCreate, is handled as a back
     * press. That means it also carries the result code.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    //Network call starts from here..
    private void getLoad() {
        try {
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }
            // This progress dialog cannot be cancelled, so the screen is blocked until a listener
            // or a catch block dismisses it, either directly or through giveMessage or giveError.
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            RequestParameter request = new RequestParameter();
            request.setUri(ApiUrls.api);
            // The "request_code" value selects the server action. All parameters travel
            // URL-encoded in the query string of a GET request.
            request.setParam("request_code", "loadRescheduleLecturePage");
            request.setParam("site_id", SessionPref.getString("site_id", activity));
            request.setParam("authorization", SessionPref.getString("authorization", activity));
            request.setParam("courseID", SessionPref.getString("courseID", activity));
            request.setParam("lectPostponeID", lectPostponeID);

            try {

                // Parameters carry the authorization token, so only the URI is logged
                Log.d(TAG, request.getUri());
                request.getParams();
                StringRequest stringRequest = new StringRequest(Request.Method.GET,
                        request.getUri() + "?" + request.getEncodedParams(),
                        new Response.Listener<String>() {
                            JSONObject jobj;

                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (progress != null || progress.isShowing())
                                        progress.dismiss();
                                    Log.d(TAG, "server response => " + response);
                                    if (response != null) {
                                        jobj = new JSONObject(response);
                                        // The "success" field is compared against ApiParams codes.
                                        // For any other value, the progress dialog is already
                                        // dismissed and no message is shown.
                                        if (jobj.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                            try {
                                                // A missing or null "data" object is treated as a
                                                // server message, shown both as a toast and as a
                                                // snackbar.
                                                JSONObject data = jobj.isNull("data") ? null : jobj.getJSONObject("data");
                                                if (data != null) {
                                                    // Each field falls back to an empty string when it
                                                    // is JSON null. A key that is missing altogether
                                                    // makes getString throw, and the inner catch then
                                                    // shows the exception text.
                                                    batchYear = data.isNull("batchYear") ? "" : data.getString("batchYear");
                                                    sessionYear = data.isNull("session_year") ? "" : data.getString("session_year");
                                                    semesterNo = data.isNull("semester_no") ? "" : data.getString("semester_no");
                                                    lectureDay = data.isNull("lectureDay") ? "" : data.getString("lectureDay");
                                                    departmentName = data.isNull("department_name") ? "" : data.getString("department_name");
                                                    lectureStartTime = data.isNull("lectureStartTime") ? "" : data.getString("lectureStartTime");
                                                    lectureEndTime = data.isNull("lectureEndTime") ? "" : data.getString("lectureEndTime");
                                                    lectureDate = data.isNull("lectureDate") ? "" : data.getString("lectureDate");
                                                    facultyID = data.isNull("faculty_id") ? "" : data.getString("faculty_id");
                                                    // The department label comes from the stored session
                                                    // value, not from the response, so the
                                                    // department_name parsed just above is not shown.
                                                    tvDepartmentName.setText("Department | " + SessionPref.getString("department_name", activity));
                                                    tvBatchYear.setText("Batch | " + batchYear);
                                                    tvSessionYear.setText("Session | " + sessionYear);
                                                    tvSemesterNo.setText("Semester | " + semesterNo);
                                                    tvLectureDate.setText("Date | " + lectureDate);
                                                    tvLectureDay.setText("Day | " + lectureDay);
                                                    tvLectureStartAndEndTime.setText(lectureStartTime + " - " + lectureEndTime);
                                                    // tvTiming shows the raw start time and date on two
                                                    // lines. selectedSlotString holds the converted
                                                    // form, which is what gets compared and submitted.
                                                    tvTiming.setText(lectureStartTime+"\n"+ lectureDate);
                                                    selectedSlotString = AppUtils.convertDateWithoutTime(lectureDate) + " " + AppUtils.convertTimeWithoutDate(lectureStartTime);
                                                    // Recording the loaded slot as the baseline lets
                                                    // approveTimeSlot reject a submit where neither the
                                                    // slot nor the faculty changed.
                                                    oldSlotString = selectedSlotString;

                                                    // An absent or empty slot array leaves slotDataList
                                                    // unchanged, and the slot dialog then has nothing
                                                    // new to offer.
                                                    JSONArray allSlotsArray = data.isNull("allSlotsArray") ? null : data.getJSONArray("allSlotsArray");
                                                    if(allSlotsArray!=null && allSlotsArray.length()> 0){

                                                        for(int i = 0; i < allSlotsArray.length(); i++)
                                                        {
                                                            JSONObject singleslotObject = allSlotsArray.getJSONObject(i);
                                                            // Every key in a slot object is required. One
                                                            // missing key throws, which stops the whole parse,
                                                            // so the faculty list below is not loaded either.
                                                            String lectureScheduleDate = singleslotObject.getString("lectureScheduleDate");
                                                            String lectureScheduleTime = singleslotObject.getString("lectureScheduleTime");
                                                            String isScheduled = singleslotObject.getString("isScheduled");
                                                            String factSchID = singleslotObject.getString("factSchID");
                                                            String isOwnLecture = singleslotObject.getString("isOwnLecture");
                                                            String isPreviousDate = singleslotObject.getString("isPreviousDate");
                                                            String deptSchID = singleslotObject.getString("dept_sch_id");

                                                            PojoSlotData slotData = new PojoSlotData();
                                                            slotData.setLectureScheduleDate(lectureScheduleDate);
                                                            slotData.setLectureScheduleTime(lectureScheduleTime);
                                                            slotData.setIsScheduled(isScheduled);
                                                            slotData.setFactSchID(factSchID);
                                                            slotData.setIsOwnLecture(isOwnLecture);
                                                            slotData.setIsPreviousDate(isPreviousDate);
                                                            slotData.setDeptSchID(deptSchID);
                                                            // A slot starts selected only when "isOwnLecture"
                                                            // equals "1", ignoring case. This marks the
                                                            // lecture's own current slot in the dialog.
                                                            slotData.setSelected(isOwnLecture.equalsIgnoreCase("1"));

                                                            slotDataList.add(slotData);
                                                        }
                                                    }

                                                    JSONArray facultyList = data.isNull("faculty_list") ? null : data.getJSONArray("faculty_list");
                                                    if (facultyList != null && facultyList.length() > 0) {
                                                        // Both lists are replaced with new objects rather
                                                        // than cleared, so a fresh adapter is built at the
                                                        // end. The placeholder is added first to keep the
                                                        // one-position offset between labels and records.
                                                        facultyNameArray = new ArrayList<>();
                                                        facultyDataList = new ArrayList<>();
                                                        facultyNameArray.add(getString(R.string.default_spinner_value));
                                                        for (int i = 0; i < facultyList.length(); i++) {
                                                            JSONObject singleFaculty = facultyList.getJSONObject(i);
                                                            String facultyid = singleFaculty.getString("faculty_id");
                                                            String facultyName = singleFaculty.getString("faculty_name");
                                                            PojoFacultyData facultyData = new PojoFacultyData();
                                                            facultyData.setFaculty_id(facultyid);
                                                            facultyData.setFaculty_name(facultyName);
                                                            facultyDataList.add(facultyData);
                                                            facultyNameArray.add(facultyName);

                                                            // The spinner index is i + 1 because of the
                                                            // placeholder. For example, if the matching faculty
                                                            // is the second entry (i = 1), the spinner selects
                                                            // position 2. When several entries match, the last
                                                            // one wins.
                                                            if(facultyID.equalsIgnoreCase(facultyid))
                                                                selectedFacultyPosition = i+1;
                                                        }
                                                        spinnerFaculty.setAdapter(new ArrayAdapter(activity,android.R.layout.simple_spinner_dropdown_item,facultyNameArray));
                                                        // Selecting the current faculty makes an unchanged
                                                        // form match selectedFacultyPosition, which
                                                        // approveTimeSlot treats as "no change".
                                                        spinnerFaculty.setSelection(selectedFacultyPosition);
                                                    }
                                                } else {
                                                    Toast.makeText(activity, jobj.getString("message"), Toast.LENGTH_SHORT).show();
                                                    giveMessage(jobj.getString("message"));
                                                }

                                            } catch (Exception e) {
                                                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                                e.printStackTrace();
                                            }
                                        } else if (jobj.getInt("success") == ApiParams.NOT_FOUND) {
                                            Toast.makeText(activity, jobj.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(jobj.getString("message"));
                                        } else if (jobj.getInt("success") == ApiParams.BAD_REQUEST) {
                                            Toast.makeText(activity, jobj.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(jobj.getString("message"));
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
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network or timeout failure only dismisses the progress dialog
                                // and shows the error text. The views keep their placeholder
                                // values and oldSlotString stays empty.
                                if (progress != null) progress.dismiss();
                                Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                                error.printStackTrace();
                            }
                        });

                // The timeout is 150000 ms, with 0 retries and a backoff multiplier of 1, so a
                // slow request is attempted only once.
                stringRequest.setRetryPolicy(
                        new DefaultRetryPolicy(150000,
                                0,
                                1));

                // Clearing the queue's cache before adding the request stops Volley from answering
                // with a stored earlier response.
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(stringRequest);

            } catch (Exception e) {
                if (progress != null) progress.dismiss();
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (progress != null) progress.dismiss();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * A simple pair of faculty id and name. Because it is an inner class, each instance is tied to
     * this activity. Index i in facultyDataList matches index i + 1 in the spinner.
     */
    class PojoFacultyData{
        String faculty_id,faculty_name;

        public String getFaculty_id() {
            return faculty_id;
        }

        public void setFaculty_id(String faculty_id) {
            this.faculty_id = faculty_id;
        }

        public String getFaculty_name() {
            return faculty_name;
        }

        public void setFaculty_name(String faculty_name) {
            this.faculty_name = faculty_name;
        }
    }
    /**
     * Checks the form in order: connectivity, then that something changed, then that a faculty is
     * chosen, then that a remark is present. The first check that fails shows a snackbar and
     * stops. Only after all pass does it post the reschedule request.
     */
    private void approveTimeSlot() {
        try {
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }
            // The submit is rejected when both the slot and the faculty are unchanged, or when the
            // details never loaded. For example, if the user changes only the remark, the strings
            // are equal and the position is still selectedFacultyPosition, so "Selected time slot
            // not valid" is shown. Changing only the faculty passes this check.
            if ((selectedSlotString.equalsIgnoreCase(oldSlotString)
                    && spinnerFaculty.getSelectedItemPosition() == selectedFacultyPosition) || oldSlotString.isEmpty()) {
                giveMessage("Selected time slot not valid");
                return;
            }if(spinnerFaculty.getSelectedItemPosition() == 0){
                spinnerFaculty.requestFocus();
                giveMessage("Select Faculty");
                return;
            }
            // This subtracts one to undo the placeholder offset. For example, spinner position 2
            // reads facultyDataList.get(1).
            String selectedFacultyId = facultyDataList.get(spinnerFaculty.getSelectedItemPosition()-1).getFaculty_id();
            // The previous remark error is cleared before the check, so a corrected remark no
            // longer shows the old message.
            inputRemark.setError(null);
            String remark = edtRemark.getText().toString();
            if(remark.isEmpty()){
                edtRemark.requestFocus();
                giveMessage("Remark Required");
                inputRemark.setError("Remark Required");
                return;
            }
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            RequestParameter request = new RequestParameter();
            request.setUri(ApiUrls.api);
            // The parameters, including the remark, go into the URL query string even though the
            // method is POST.
            request.setParam("request_code", "rescheduleFacultySchedule");
            request.setParam("site_id", SessionPref.getString("site_id", activity));
            request.setParam("authorization", SessionPref.getString("authorization", activity));
            request.setParam("lectPostponeID", lectPostponeID);
            request.setParam("postponeRemark", remark);
            request.setParam("faculty_id", selectedFacultyId);
            request.setParam("lecture_date_time", selectedSlotString);
            // The stored session "faculty_id" is the id of the logged-in user, sent as "hod_id".
            // It is separate from the faculty chosen for the lecture.
            request.setParam("hod_id", SessionPref.getString("faculty_id", activity));

            try {
                // Parameters carry the authorization token, so only the URI is logged
                Log.d(TAG, request.getUri());
                request.getParams();
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        request.getUri() + "?" + request.getEncodedParams(),
                        new Response.Listener<String>() {
                            JSONObject jobj;

                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (progress != null || progress.isShowing())
                                        progress.dismiss();
                                    Log.d(TAG, "server response => " + response);
                                    if (response != null) {
                                        jobj = new JSONObject(response);
                                        if(jobj.getInt("success") == ApiParams.RESPONSE_SUCCESS){

                                            // The flag is set before onBackPressed so the result
                                            // code reaches the list screen. The toast uses the
                                            // activity context, so it may still appear after the
                                            // screen closes.
                                            scheduleUploaded = true;
                                            onBackPressed();
                                            Toast.makeText(activity, jobj.getString("message"), Toast.LENGTH_SHORT).show();

                                        }else if (jobj.getInt("success") == ApiParams.NOT_FOUND) {
                                            Toast.makeText(activity, jobj.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(jobj.getString("message"));
                                        }else if (jobj.getInt("success") == ApiParams.BAD_REQUEST) {
                                            Toast.makeText(activity, jobj.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(jobj.getString("message"));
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
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed submit keeps the user on the screen with the form
                                // unchanged, so they can try again.
                                if (progress != null) progress.dismiss();
                                Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                                error.printStackTrace();
                            }
                        });

                stringRequest.setRetryPolicy(
                        new DefaultRetryPolicy(150000,
                                0,
                                1));

                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(stringRequest);

            } catch (Exception e) {
                if (progress != null) progress.dismiss();
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (progress != null) progress.dismiss();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any progress dialog and then shows the message in a snackbar anchored to
     * baseLayout. Any failure here is only logged, so callers can use it safely at any step.
     */
    public void giveMessage(String message) {
        try {
            if (progress != null) progress.dismiss();
            Snackbar.make(findViewById(R.id.baseLayout), message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like giveMessage but always shows the fixed "Something went wrong" text. It is used
     * when the response is null or cannot be parsed.
     */
    public void giveError() {
        try {
            if (progress != null) progress.dismiss();
            Snackbar.make(findViewById(R.id.baseLayout), "Something went wrong", Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
