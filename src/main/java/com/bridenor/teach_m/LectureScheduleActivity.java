/*
 * Screen where a department head schedules one lecture for a batch. onCreate reads the batch,
 * session, month, date, day and time slot from the launching intent and shows them. It then calls
 * getLoad, which fetches faculty, lecture modes, students and classrooms from the API and fills
 * three spinners and a student count. On submit, callScheduleNow validates the form and maps each
 * spinner position back to the id held in the matching parsed list. It then posts the schedule,
 * and on success closes the screen with result code 301. The progress field is one dialog shared
 * by both requests and dismissed by either response path or by giveMessage and giveError.
 */
package com.bridenor.teach_m;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
 * Both network calls go through the shared RequestParameter, ApiUrls.api endpoint and
 * AppController request queue, with session values read from SessionPref.
 */
public class LectureScheduleActivity extends AppCompatActivity {
    private static final String TAG = "LectureScheduleActivity";
    AppCompatActivity activity;
    Intent previousIntent;
    /**
     * All of these come from intent extras in onCreate, except month, which is only sent to the
     * load request. Each is null when the launcher omitted the extra.
     */
    String departmentSchID, batchYear, sessionYear, month, lectureDay, lectureStartTime, lectureEndTime, lectureDate;
    /**
     * One dialog reference is shared by getLoad and callScheduleNow. Each call replaces it with a
     * new dialog before showing it, so a response only dismisses the most recently created one.
     */
    ProgressDialog progress;

    //View
    TextView tvDepartmentName, tvBatchYear, tvSessionYear, tvSemesterNo, tvLectureDate, tvLectureDay, tvLectureStartAndEndTime;
    Spinner spinnerFaculty, spinnerLectureMode, spinnerClassRoom;
    RadioButton rbtnStudentGroupingYes, rbtnStudentGroupingNo;
    TextInputLayout inputNoOfGroups, inputSubjectName, inputTopic, inputSubTopic, inputCompentencyCode;
    TextInputEditText edtNoOfGroups, edtSubjectName, edtTopic, edtSubTopic, edtCompentencyCode;
    TextView tvStudentCount;
    MaterialButton btnSubmit;

    //Data
    List<PojoFacultyData> facultyDataList;
    /**
     * Each name array holds the placeholder at index 0 followed by names in server order. Spinner
     * position p therefore maps to index p - 1 in the matching Pojo list, and callScheduleNow
     * relies on that offset.
     */
    List<String> facultyNameArray;
    List<PojoLectureMode> lectureModeList;
    List<String> lectureModeArray;
    /**
     * Raw student ids from the load response. Submit sends them joined with commas and uses the
     * list size as no_of_students and as the upper bound for the group count.
     */
    List<String> studentIDArray;
    /**
     * Assigned only inside the getLoad response when the server returns at least one classroom.
     * Until then the classroom spinner holds just the placeholder, so submit stops at the
     * position-0 check before this list is read.
     */
    List<PojoClassRoomData> classRoomList;
    List<String> classRoomArray;

    LinearLayout layoutGrouping;
    /**
     * Set true only by a successful submit response. onBackPressed reads it to decide whether to
     * report result code 301 to the caller.
     */
    boolean scheduleUploaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_schedule);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;

        // Extra keys must match what the launching screen puts in. Note that the department
        // schedule id arrives under "deptSchID".
        previousIntent = getIntent();
        batchYear = previousIntent.getStringExtra("batchYear");
        sessionYear = previousIntent.getStringExtra("sessionYear");
        month = previousIntent.getStringExtra("month");
        lectureDay = previousIntent.getStringExtra("lectureDay");
        lectureStartTime = previousIntent.getStringExtra("lectureStartTime");
        lectureEndTime = previousIntent.getStringExtra("lectureEndTime");
        lectureDate = previousIntent.getStringExtra("lectureDate");
        departmentSchID = previousIntent.getStringExtra("deptSchID");

        /*initialization*/
        tvDepartmentName = findViewById(R.id.tvDepartmentName);
        tvBatchYear = findViewById(R.id.tvBatchYear);
        tvSessionYear = findViewById(R.id.tvSessionYear);
        tvSemesterNo = findViewById(R.id.tvSemesterNo);
        tvLectureDate = findViewById(R.id.tvLectureDate);
        tvLectureDay = findViewById(R.id.tvLectureDay);
        tvLectureStartAndEndTime = findViewById(R.id.tvLectureStartAndEndTime);
        spinnerFaculty = findViewById(R.id.spinnerFaculty);
        spinnerLectureMode = findViewById(R.id.spinnerLectureMode);
        rbtnStudentGroupingYes = findViewById(R.id.rbtnStudentGroupingYes);
        rbtnStudentGroupingNo = findViewById(R.id.rbtnStudentGroupingNo);
        inputNoOfGroups = findViewById(R.id.inputNoOfGroups);
        edtNoOfGroups = findViewById(R.id.edtNoOfGroups);
        tvStudentCount = findViewById(R.id.tvStudentCount);
        spinnerClassRoom = findViewById(R.id.spinnerClassRoom);
        inputSubjectName = findViewById(R.id.inputSubjectName);
        inputTopic = findViewById(R.id.inputTopic);
        inputSubTopic = findViewById(R.id.inputSubTopic);
        edtSubjectName = findViewById(R.id.edtSubjectName);
        edtTopic = findViewById(R.id.edtTopic);
        edtSubTopic = findViewById(R.id.edtSubTopic);
        btnSubmit = findViewById(R.id.btnSubmit);
        layoutGrouping = findViewById(R.id.layoutGrouping);
        inputCompentencyCode = findViewById(R.id.inputCompentencyCode);
        edtCompentencyCode = findViewById(R.id.edtCompentencyCode);

        /*setting values*/
        tvDepartmentName.setText("Department | " + SessionPref.getString("department_name", activity));
        tvBatchYear.setText("Batch | " + batchYear);
        tvSessionYear.setText("Session | " + sessionYear);
        tvLectureDate.setText("Date | " + lectureDate);
        tvLectureDay.setText("Day | " + lectureDay);
        tvLectureStartAndEndTime.setText(lectureStartTime + " - " + lectureEndTime);

        /*initialization*/
        facultyDataList = new ArrayList<>();
        facultyNameArray = new ArrayList<>();
        lectureModeList = new ArrayList<>();
        lectureModeArray = new ArrayList<>();
        studentIDArray = new ArrayList<>();
        classRoomArray = new ArrayList<>();

        // Each spinner starts with a single default entry at position 0. It stays the only entry
        // whenever the server sends an empty or absent list for that spinner.
        facultyNameArray.add(getString(R.string.default_spinner_value));
        lectureModeArray.add(getString(R.string.default_spinner_value));
        classRoomArray.add(getString(R.string.default_spinner_value));

        // These adapters wrap the initial lists. getLoad later builds new lists and new adapters
        // rather than mutating these, so no notifyDataSetChanged is needed.
        spinnerFaculty.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, facultyNameArray));
        spinnerLectureMode.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, lectureModeArray));
        spinnerClassRoom.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, classRoomArray));

        // The subject field is prefilled with the department name. Submit only requires it to be
        // non-blank, so the user can keep or replace it.
        edtSubjectName.setText(SessionPref.getString("department_name", activity));

        // The two radio buttons only show or hide the group-count row when checked. Submit decides
        // grouping from rbtnStudentGroupingYes.isChecked(), not from this row's visibility.
        rbtnStudentGroupingYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    layoutGrouping.setVisibility(View.VISIBLE);
                }
            }
        });

        rbtnStudentGroupingNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    layoutGrouping.setVisibility(View.GONE);
                }
            }
        });
        // Starts the load before the submit listener is attached. Submitting before the response
        // arrives finds only placeholders and stops at the faculty check.
        getLoad();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callScheduleNow();
            }
        });
    }

    /**
     * Validates the form top to bottom and stops at the first failure, focusing the field and
     * showing a snackbar. Only after every check passes does it check connectivity and post
     * insertFacultyStudentSchedule. Any exception thrown along the way, such as parsing a
     * non-numeric group count, reaches the outer catch and is shown as a toast.
     */
    private void callScheduleNow() {
        try {
            //reset error
            inputSubjectName.setError(null);
            inputTopic.setError(null);
            inputSubTopic.setError(null);
            inputNoOfGroups.setError(null);
            inputCompentencyCode.setError(null);

            //getting values
            String strSubjectName = edtSubjectName.getText().toString().trim();
            // Values are trimmed, so a field containing only spaces counts as empty in the checks
            // below.
            String strTopic = edtTopic.getText().toString().trim();
            String strSubTopic = edtSubTopic.getText().toString().trim();
            String strNoOfGroups = edtNoOfGroups.getText().toString().trim();
            String strCompentencyCode = edtCompentencyCode.getText().toString().trim();

            //validation
            if (strSubjectName.equalsIgnoreCase("")) {
                //populating error
                edtSubjectName.requestFocus();
                inputSubjectName.setError("Subject Name Required");
                //calling give message method
                giveMessage("Subject Name Required");
                return;
            }
            // Sub-topic and competency code are not validated and are sent as entered, including
            // empty.
            if (strTopic.equalsIgnoreCase("")) {
                //populating error
                edtTopic.requestFocus();
                inputTopic.setError("Topic Required");
                //calling give message method
                giveMessage("Topic Required");
                return;
            }
            //spinner validation
            if (spinnerFaculty.getSelectedItemPosition() == 0) {
                // Position 0 is the placeholder, so a real choice is any position of 1 or more.
                spinnerFaculty.requestFocus();
                giveMessage("Select Faculty");
                return;
            }
            //getting faculty ID from selected position
            String strFacultyID = facultyDataList.get(spinnerFaculty.getSelectedItemPosition() - 1).getFaculty_id();

            //spinner validation
            if (spinnerLectureMode.getSelectedItemPosition() == 0) {
                spinnerLectureMode.requestFocus();
                giveMessage("Select Lecture Mode");
                return;
            }
            //getting Lecture Mode ID from selected position
            String strLectureModeID = lectureModeList.get(spinnerLectureMode.getSelectedItemPosition() - 1).getLecture_mode_id();

            //spinner validation
            if (spinnerClassRoom.getSelectedItemPosition() == 0) {
                spinnerClassRoom.requestFocus();
                giveMessage("Select Classroom");
                return;
            }
            //getting class room ID from selected position
            String strClassRoomID = classRoomList.get(spinnerClassRoom.getSelectedItemPosition() - 1).getClassRoomID();

            //grouping
            String strIsGrouped;
            // The API expects the grouping flag as the string "1" or "0".
            if (rbtnStudentGroupingYes.isChecked()) {
                strIsGrouped = "1";
                // The count must be present and no larger than the number of loaded students. With
                // 40 students, "5" passes and "41" fails. An empty field short-circuits before
                // Integer.parseInt runs.
                if (strNoOfGroups.equalsIgnoreCase("") || Integer.parseInt(strNoOfGroups) > studentIDArray.size()) {
                    edtNoOfGroups.requestFocus();
                    inputNoOfGroups.setError("Invalid Grouping");
                    giveMessage("Invalid Grouping");
                    return;
                }
            } else {
                strIsGrouped = "0";
            }

            //lecture date and time
            String strLectureDateTime = AppUtils.convertDateWithoutTime(lectureDate) + " " + AppUtils.convertTimeWithoutDate(lectureStartTime);

            //lecture duration
            String strLectureDuration = AppUtils.durationInMinutesOfTime(lectureStartTime, lectureEndTime);

            //student id preparing
            String strStudentArray = "";
            // Joins ids with commas and no trailing separator, for example ["12","15","20"]
            // becomes "12,15,20". An empty list yields "".
            for (int i = 0; i < studentIDArray.size(); i++) {
                if (i == (studentIDArray.size() - 1)) {
                    strStudentArray = strStudentArray + studentIDArray.get(i);
                } else {
                    strStudentArray = strStudentArray + studentIDArray.get(i) + ",";
                }
            }

            //check network
            if (!ConnectionManager.isOnline(activity)) {
                // When offline, a dialog is shown and no progress dialog or request is created.
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }

            // Non-cancelable, so the user cannot interact until a response, error or exception
            // handler dismisses it.
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            // hod_id is the logged-in faculty id from the session, while faculty_id is the faculty
            // chosen in the spinner.
            final RequestParameter rp = new RequestParameter();
            rp.setUri(ApiUrls.api);
            rp.setParam("request_code", "insertFacultyStudentSchedule");
            rp.setParam("dept_sch_id", departmentSchID);
            rp.setParam("site_id", SessionPref.getString("site_id", activity));
            rp.setParam("authorization", SessionPref.getString("authorization", activity));
            rp.setParam("subject_name", strSubjectName);
            rp.setParam("topic_name", strTopic);
            rp.setParam("sub_topic_name", strSubTopic);
            rp.setParam("compentencyCode", strCompentencyCode);
            rp.setParam("hod_id", SessionPref.getString("faculty_id", activity));
            rp.setParam("faculty_id", strFacultyID);
            rp.setParam("lecture_date_time", strLectureDateTime);
            rp.setParam("lecture_mode_id", strLectureModeID);
            rp.setParam("classRoomID", strClassRoomID);
            rp.setParam("student_group", strIsGrouped);
            // The group count is sent even when grouping is "0", carrying whatever text is in the
            // field.
            rp.setParam("no_of_groups", strNoOfGroups);
            // Student count and lecture duration are sent alongside the student list so the server
            // gets them directly.
            rp.setParam("no_of_students", "" + studentIDArray.size());
            rp.setParam("lecture_duration_in_minutes", strLectureDuration);
            rp.setParam("student_list", strStudentArray);

            try {
                // parameters carry the authorization token, so only the endpoint is logged
                Log.d(TAG, rp.getUri());
                rp.getParams();

                // Although the method is POST, every parameter, including authorization, travels
                // in the URL query string built by getEncodedParams, and no request body is
                // supplied.
                StringRequest strReq = new StringRequest(Request.Method.POST, rp.getUri() + "?" + rp.getEncodedParams(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissing here, before parsing, keeps the dialog from staying up if
                            // the JSON below throws.
                            if (progress != null || progress.isShowing()) {
                                progress.dismiss();
                            }

                            Log.d(TAG, "server response => " + response);

                            if (response != null) {
                                JSONObject root = new JSONObject(response);

                                // The response is expected to be a JSON object whose integer
                                // "success" is compared with the ApiParams codes, with a "message"
                                // string for display.
                                if (root.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                    //success
                                    scheduleUploaded = true;
                                    // scheduleUploaded must be set before this call so
                                    // onBackPressed sets result 301 while finishing. The toast
                                    // uses the application window, so it still shows after the
                                    // activity closes.
                                    onBackPressed();
                                    Toast.makeText(activity, root.getString("message"), Toast.LENGTH_SHORT).show();
                                    return;

                                } else if (root.getInt("success") == ApiParams.NOT_FOUND) {
                                    //error
                                    Toast.makeText(activity, root.getString("message"), Toast.LENGTH_SHORT).show();
                                    // Not-found and bad-request responses keep the user on the
                                    // form with their input intact, so they can correct it and
                                    // resubmit. Any other success code falls through without
                                    // feedback.
                                    giveMessage(root.getString("message"));
                                    return;

                                } else if (root.getInt("success") == ApiParams.BAD_REQUEST) {
                                    Toast.makeText(activity, root.getString("message"), Toast.LENGTH_SHORT).show();
                                    giveMessage(root.getString("message"));
                                    return;
                                }

                            } else //if response is null
                            {
                                // A null body is reported as a generic error snackbar, which also
                                // dismisses the progress dialog.
                                giveError();
                            }

                        } catch (Exception e) {
                            // Covers malformed JSON or a missing "success" or "message" key. The
                            // activity stays open and nothing is marked uploaded.
                            giveError();
                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and HTTP error statuses land here. The form
                        // is left unchanged for a retry.
                        if (progress != null) {
                            progress.dismiss();
                        }

                        Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                });

                // Adding request to request queue
                strReq.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                // The timeout is 150000 ms with zero retries and a backoff multiplier of 1, so a
                // slow submit is attempted once. The whole shared Volley cache is cleared before
                // queuing.
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(strReq);
            } catch (Exception e) {
                // Catches failures while building or queuing the request. No response callback
                // will run, so the dialog is dismissed here.
                if (progress != null) {
                    progress.dismiss();
                }

                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Outermost catch for validation and setup errors, such as a NumberFormatException
            // from the group count.
            if (progress != null) {
                progress.dismiss();
            }

            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Result 301 is set only after a successful submit. Otherwise the caller receives the
        // default result when the activity finishes.
        if (scheduleUploaded) {
            setResult(301);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not just Up, is handled as a back press, so any selection closes the
        // screen and reports 301 if the schedule was saved.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the dropdown data for this page once, when the screen is created. Each of the four
     * lists is rebuilt only when the server returns a non-empty array for it; otherwise the
     * placeholder state from onCreate remains.
     */
    private void getLoad() {
        try {
            //check network
            if (!ConnectionManager.isOnline(activity)) {
                // Offline, the screen stays with placeholder-only spinners and no way to reload
                // short of reopening it.
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }

            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            final RequestParameter rp = new RequestParameter();
            rp.setUri(ApiUrls.api);
            // The month and dept_sch_id scope the returned student list and options to this
            // schedule, alongside the department and course saved in the session.
            rp.setParam("request_code", "loadLectureScheduleNowPage");
            rp.setParam("department_id", SessionPref.getString("department_id", activity));
            rp.setParam("site_id", SessionPref.getString("site_id", activity));
            rp.setParam("authorization", SessionPref.getString("authorization", activity));
            rp.setParam("dept_sch_id", departmentSchID);
            rp.setParam("courseID", SessionPref.getString("courseID", activity));
            rp.setParam("month", month);

            try {
                // parameters carry the authorization token, so only the endpoint is logged
                Log.d(TAG, rp.getUri());
                rp.getParams();

                // Sent as GET with the same query-string encoding as the submit call.
                StringRequest strReq = new StringRequest(Request.Method.GET, rp.getUri() + "?" + rp.getEncodedParams(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (progress != null || progress.isShowing()) {
                                progress.dismiss();
                            }

                            Log.d(TAG, "server response => " + response);

                            JSONObject root;
                            if (response != null) {
                                root = new JSONObject(response);

                                // Only a success code continues to the parsing block below. Every
                                // other branch returns first.
                                if (root.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                    //success
                                } else if (root.getInt("success") == ApiParams.NOT_FOUND) {
                                    //error
                                    Toast.makeText(activity, root.getString("message"), Toast.LENGTH_SHORT).show();
                                    giveMessage(root.getString("message"));
                                    return;

                                } else if (root.getInt("success") == ApiParams.BAD_REQUEST) {
                                    Toast.makeText(activity, root.getString("message"), Toast.LENGTH_SHORT).show();
                                    giveMessage(root.getString("message"));
                                    return;
                                } else {
                                    // Unknown codes return without any message, but the dialog was
                                    // already dismissed above.
                                    return;
                                }

                            } else //if response is null
                            {
                                // After a null body, root would be unassigned, so returning here
                                // is what makes the parsing below reachable only with a parsed
                                // root.
                                giveError();
                                return;
                            }

                            try {
                                // Each section starts as null and stays null when its key is
                                // absent or JSON null, which the non-empty checks below then skip.
                                JSONObject dataObject = null;
                                JSONArray facultyArray = null, lectureModeJsonArray = null, studentArray = null, classRoomJsonArray = null;

                                //tag : data
                                if (!root.isNull("data")) {
                                    // "data" must be a JSON object. Any other type throws into the
                                    // catch that shows a toast.
                                    dataObject = root.getJSONObject("data");
                                }

                                // A success response without data falls to the else branch, which
                                // shows the server's message.
                                if (dataObject != null) {
                                    //tag : faculty_list
                                    if (!dataObject.isNull("faculty_list")) {
                                        // Present keys must hold arrays, or getJSONArray throws
                                        // and stops all later sections from loading.
                                        facultyArray = dataObject.getJSONArray("faculty_list");
                                    }

                                    //tag : lecture_mode_list
                                    if (!dataObject.isNull("lecture_mode_list")) {
                                        lectureModeJsonArray = dataObject.getJSONArray("lecture_mode_list");
                                    }

                                    //tag : student_list
                                    if (!dataObject.isNull("student_list")) {
                                        studentArray = dataObject.getJSONArray("student_list");
                                    }

                                    //tag : classRoomList
                                    if (!dataObject.isNull("classRoomList")) {
                                        classRoomJsonArray = dataObject.getJSONArray("classRoomList");
                                    }

                                    //tag : faculty_list
                                    if (facultyArray != null && facultyArray.length() > 0) {
                                        //initialization
                                        facultyNameArray = new ArrayList<>();
                                        // Fresh lists are created before the loop so a repeated
                                        // load does not append to earlier entries.
                                        facultyDataList = new ArrayList<>();
                                        facultyNameArray.add(getString(R.string.default_spinner_value));

                                        // Each faculty object must contain both faculty_id and
                                        // faculty_name, since getString throws on a missing key.
                                        // The if-checks only avoid copying empty strings over the
                                        // "" defaults.
                                        for (int i = 0; i < facultyArray.length(); i++) {
                                            JSONObject facultyObject = facultyArray.getJSONObject(i);

                                            //data declaration
                                            String strFacultyID = "", strFacultyName = "";

                                            //tag : faculty_id
                                            if (!facultyObject.getString("faculty_id").equalsIgnoreCase("")) {
                                                // An empty id stays "" and is still added, keeping
                                                // name and data lists aligned one to one.
                                                strFacultyID = facultyObject.getString("faculty_id");
                                            }

                                            //tag : faculty_name
                                            if (!facultyObject.getString("faculty_name").equalsIgnoreCase("")) {
                                                strFacultyName = facultyObject.getString("faculty_name");
                                            }

                                            //set data
                                            PojoFacultyData data = new PojoFacultyData();
                                            data.setFaculty_id(strFacultyID);
                                            data.setFaculty_name(strFacultyName);

                                            facultyDataList.add(data);
                                            facultyNameArray.add(strFacultyName);
                                        }
                                        // The new adapter resets the spinner selection, so a
                                        // choice made before loading is not kept.
                                        spinnerFaculty.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, facultyNameArray));
                                    }

                                    //tag : lecture_mode_list
                                    if (lectureModeJsonArray != null && lectureModeJsonArray.length() > 0) {
                                        //initialization
                                        lectureModeList = new ArrayList<>();
                                        // Same placeholder-plus-parallel-list layout as faculty:
                                        // name at position i + 1, object at index i.
                                        lectureModeArray = new ArrayList<>();
                                        lectureModeArray.add(getString(R.string.default_spinner_value));

                                        for (int i = 0; i < lectureModeJsonArray.length(); i++) {
                                            JSONObject lectureModeObject = lectureModeJsonArray.getJSONObject(i);

                                            //data declaration
                                            String strLectureModeID = "", strLectureModeName = "";

                                            //tag : lecture_mode_id
                                            if (!lectureModeObject.getString("lecture_mode_id").equalsIgnoreCase("")) {
                                                strLectureModeID = lectureModeObject.getString("lecture_mode_id");
                                            }

                                            //tag : lecture_mode_name
                                            if (!lectureModeObject.getString("lecture_mode_name").equalsIgnoreCase("")) {
                                                strLectureModeName = lectureModeObject.getString("lecture_mode_name");
                                            }

                                            //set data
                                            PojoLectureMode data = new PojoLectureMode();
                                            data.setLecture_mode_id(strLectureModeID);
                                            data.setLecture_mode_name(strLectureModeName);

                                            lectureModeList.add(data);
                                            lectureModeArray.add(strLectureModeName);
                                        }
                                        spinnerLectureMode.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, lectureModeArray));
                                    }

                                    //tag : student_list
                                    if (studentArray != null && studentArray.length() > 0) {
                                        //initialization
                                        studentIDArray = new ArrayList<>();

                                        // Student entries are read as plain strings, so numeric
                                        // ids are converted to their text form.
                                        for (int i = 0; i < studentArray.length(); i++) {
                                            studentIDArray.add(studentArray.getString(i));
                                        }
                                        // Shows the total followed by a slash, next to the
                                        // group-count field, for example "40 /".
                                        tvStudentCount.setText(studentIDArray.size() + " /");
                                    }

                                    //tag : classRoomList
                                    if (classRoomJsonArray != null && classRoomJsonArray.length() > 0) {
                                        //initialization
                                        classRoomList = new ArrayList<>();
                                        // Classrooms use the keys classRoomID and classRoomName,
                                        // and map to spinner positions the same way as faculty and
                                        // modes.
                                        classRoomArray = new ArrayList<>();
                                        classRoomArray.add(getString(R.string.default_spinner_value));

                                        for (int i = 0; i < classRoomJsonArray.length(); i++) {

                                            JSONObject classRoomObject = classRoomJsonArray.getJSONObject(i);

                                            //data declaration
                                            String strClassRoomID = "", strClassRoomName = "";

                                            //tag : classRoomID
                                            if (!classRoomObject.getString("classRoomID").equalsIgnoreCase("")) {
                                                strClassRoomID = classRoomObject.getString("classRoomID");
                                            }

                                            //tag : classRoomName
                                            if (!classRoomObject.getString("classRoomName").equalsIgnoreCase("")) {
                                                strClassRoomName = classRoomObject.getString("classRoomName");
                                            }

                                            //set data
                                            PojoClassRoomData data = new PojoClassRoomData();
                                            data.setClassRoomID(strClassRoomID);
                                            data.setClassRoomName(strClassRoomName);

                                            classRoomList.add(data);
                                            classRoomArray.add(strClassRoomName);
                                        }
                                        // Only once this adapter has a non-placeholder item can
                                        // submit get past the classroom check and read
                                        // classRoomList.
                                        spinnerClassRoom.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, classRoomArray));
                                    }
                                } else {
                                    // Reached when data is absent or null. A missing "message" key
                                    // would throw into the catch below.
                                    Toast.makeText(activity, root.getString("message"), Toast.LENGTH_SHORT).show();
                                    giveMessage(root.getString("message"));
                                }
                            } catch (Exception e) {
                                // Parsing errors after the dialog has been dismissed only show a
                                // toast. Sections parsed before the error keep their new adapters.
                                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // Reached when the top-level JSON or the success code cannot be read.
                            giveError();
                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures leave the screen with placeholder spinners and do not retry.
                        if (progress != null) {
                            progress.dismiss();
                        }

                        Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                });

                // Adding request to request queue
                strReq.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                // Same single-attempt, 150000 ms timeout policy and cache clearing as the submit
                // request.
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(strReq);
            } catch (Exception e) {
                if (progress != null) {
                    progress.dismiss();
                }

                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (progress != null) {
                progress.dismiss();
            }

            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //common methods
    public void giveMessage(String message) {
        // Dismisses whichever progress dialog is current, then shows the text on the view with id
        // baseLayout. Exceptions are only printed, so a missing layout never crashes the caller.
        try {
            if (progress != null) {
                progress.dismiss();
            }

            Snackbar.make(findViewById(R.id.baseLayout), message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void giveError() {
        // Same as giveMessage but with a fixed generic text, used when the server body is null or
        // cannot be parsed.
        try {
            if (progress != null) {
                progress.dismiss();
            }

            Snackbar.make(findViewById(R.id.baseLayout), "Something went wrong", Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //common methods

    //variable holding
    public class PojoFacultyData {
        /**
         * Inner (non-static) holder for one faculty entry parsed by getLoad. Submit reads only its
         * id.
         */
        String faculty_id;
        String faculty_name;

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

    public class PojoLectureMode {
        /**
         * Holder for one lecture mode. The id is what submit sends as lecture_mode_id.
         */
        String lecture_mode_id;
        String lecture_mode_name;

        public String getLecture_mode_id() {
            return lecture_mode_id;
        }

        public void setLecture_mode_id(String lecture_mode_id) {
            this.lecture_mode_id = lecture_mode_id;
        }

        public String getLecture_mode_name() {
            return lecture_mode_name;
        }

        public void setLecture_mode_name(String lecture_mode_name) {
            this.lecture_mode_name = lecture_mode_name;
        }
    }

    public class PojoClassRoomData {
        /**
         * Holder for one classroom. The id is what submit sends as classRoomID.
         */
        String classRoomID;
        String classRoomName;

        public String getClassRoomID() {
            return classRoomID;
        }

        public void setClassRoomID(String classRoomID) {
            this.classRoomID = classRoomID;
        }

        public String getClassRoomName() {
            return classRoomName;
        }

        public void setClassRoomName(String classRoomName) {
            this.classRoomName = classRoomName;
        }
    }
}
