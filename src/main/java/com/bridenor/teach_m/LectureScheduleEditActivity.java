/*
 * Edits one scheduled lecture slot: onCreate shows the slot details passed in the Intent, then
 * getLoad fetches the lecture's current values and the faculty, lecture-mode, classroom and
 * student lists, filling the form and spinners. callScheduleNow validates the form and POSTs it.
 * Both requests share the `progress` dialog field, which the response handlers, giveMessage and
 * giveError dismiss. Spinner position 0 is always a placeholder entry, so position p maps to index
 * p - 1 of the matching list. A successful submit sets scheduleUploaded, and onBackPressed then
 * returns result 301 to the caller.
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
 * Screen for editing one lecture slot. All spinner data comes from getLoad's response; until that
 * response arrives, each spinner holds only its placeholder, so submit stops at the first spinner
 * check.
 */
public class LectureScheduleEditActivity extends AppCompatActivity {
    private static final String TAG = "LectureScheduleEditActivity";
    /**
     * Slot values read once from the launching Intent in onCreate. They are shown in the header
     * and sent back unchanged as identifiers (factSchID, deptSchID) or used to build the lecture
     * date-time and duration.
     */
    String batchYear, sessionYear, lectureDay, lectureStartTime, lectureEndTime, factSchID, lectureDate, departmentSchID;
    TextView tvDepartmentName, tvBatchYear, tvSessionYear, tvSemesterNo, tvLectureDate, tvLectureDay, tvLectureStartAndEndTime;
    TextInputLayout inputSubjectName, inputTopic, inputSubTopic, inputNoOfGroups, inputCompentencyCode;
    Spinner spinnerFaculty, spinnerLectureMode, spinnerClassRoom;
    RadioButton rbtnStudentGroupingYes, rbtnStudentGroupingNo;
    TextInputEditText edtNoOfGroups, edtSubjectName, edtTopic, edtSubTopic, edtCompentencyCode;
    LinearLayout layoutGrouping;
    MaterialButton btnSubmit;
    TextView tvStudentCount;
    /**
     * Holds this Activity, used as the Context inside anonymous listeners and callbacks.
     */
    AppCompatActivity activity;
    /**
     * One dialog field shared by getLoad and callScheduleNow; each request replaces it, and
     * whichever handler finishes the request dismisses it.
     */
    ProgressDialog progress;
    Intent previousIntent;
    /**
     * Faculty records parallel to facultyNameArray without its placeholder, so
     * facultyNameArray.get(p) names facultyDataList.get(p - 1).
     */
    List<PojoFacultyData> facultyDataList;
    List<String> facultyNameArray;
    /**
     * Lecture modes kept in the same offset-by-one pairing with lectureModeArray as the faculty
     * lists.
     */
    List<PojoLectureMode> lectureModeList;
    List<String> lectureModeArray;
    /**
     * Student ids from the load response. Its size limits the group count and is sent as
     * no_of_students, and its items are joined into student_list.
     */
    List<String> studentIDArray;
    /**
     * Starts out null, unlike the other lists, and is only created when the load response has a
     * non-empty classRoomList. It is only read once a non-placeholder classroom is selected, which
     * needs that response.
     */
    List<PojoClassRoomData> classRoomList;
    List<String> classRoomArray;
    /**
     * Set only after the server confirms a submit, and read by onBackPressed to choose the result
     * code.
     */
    boolean scheduleUploaded = false;

    /**
     * Binds the views, shows the Intent's slot details, seeds each spinner with a lone
     * placeholder, wires the grouping radios and the submit button, and starts the load request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_schedule_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        previousIntent = getIntent();
        // Each extra may be null if the caller omitted it; the header then shows the text "null",
        // and the value is sent as-is.
        batchYear = previousIntent.getStringExtra("batchYear");
        sessionYear = previousIntent.getStringExtra("sessionYear");
        factSchID = previousIntent.getStringExtra("factSchID");
        lectureDay = previousIntent.getStringExtra("lectureDay");
        lectureStartTime = previousIntent.getStringExtra("lectureStartTime");
        lectureEndTime = previousIntent.getStringExtra("lectureEndTime");
        lectureDate = previousIntent.getStringExtra("lectureDate");
        departmentSchID = previousIntent.getStringExtra("deptSchID");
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
        inputCompentencyCode = findViewById(R.id.inputCompentencyCode);
        edtCompentencyCode = findViewById(R.id.edtCompentencyCode);
        inputSubjectName = findViewById(R.id.inputSubjectName);
        inputTopic = findViewById(R.id.inputTopic);
        inputSubTopic = findViewById(R.id.inputSubTopic);
        edtSubjectName = findViewById(R.id.edtSubjectName);
        edtTopic = findViewById(R.id.edtTopic);
        edtSubTopic = findViewById(R.id.edtSubTopic);
        btnSubmit = findViewById(R.id.btnSubmit);
        layoutGrouping = findViewById(R.id.layoutGrouping);

        // The department name comes from the session preferences, not from the Intent.
        tvDepartmentName.setText("Department | " + SessionPref.getString("department_name", activity));
        tvBatchYear.setText("Batch | " + batchYear);
        tvSessionYear.setText("Session | " + sessionYear);
        tvLectureDate.setText("Date | " + lectureDate);
        tvLectureDay.setText("Day | " + lectureDay);
        tvLectureStartAndEndTime.setText(lectureStartTime + " - " + lectureEndTime);

        // Start empty so callScheduleNow can run before the load returns; with only placeholders
        // in the spinners, validation stops it at the first spinner check.
        facultyDataList = new ArrayList<>();
        facultyNameArray = new ArrayList<>();

        lectureModeList = new ArrayList<>();
        lectureModeArray = new ArrayList<>();

        studentIDArray = new ArrayList<>();

        classRoomArray = new ArrayList<>();

        // Index 0 of every spinner is this placeholder, and the submit checks treat position 0 as
        // "nothing selected".
        facultyNameArray.add(getString(R.string.default_spinner_value));
        lectureModeArray.add(getString(R.string.default_spinner_value));
        classRoomArray.add(getString(R.string.default_spinner_value));


        // These adapters are replaced wholesale when getLoad receives non-empty lists. The lists
        // passed here are not changed later; getLoad builds new ones.
        spinnerFaculty.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, facultyNameArray));
        spinnerLectureMode.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, lectureModeArray));
        spinnerClassRoom.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, classRoomArray));

        // Prefills the subject with the department name; getLoad overwrites it with the server's
        // subject_name, even when that is empty, whenever lectureDetails is present.
        edtSubjectName.setText(SessionPref.getString("department_name", activity));

        // Reacts only to becoming checked: it shows the group-count section. It also fires when
        // getLoad calls setChecked(true) for a lecture that already has grouping.
        rbtnStudentGroupingYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutGrouping.setVisibility(View.VISIBLE);
                }
            }
        });

        // Reacts only to becoming checked: it hides the group-count section. The typed group count
        // stays in the field, but it is only validated when Yes is checked.
        rbtnStudentGroupingNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutGrouping.setVisibility(View.GONE);
                }
            }
        });

        // Runs the load request before the submit button is wired; the response arrives
        // asynchronously later.
        getLoad();

        // Every tap starts a full validate-and-submit pass; the non-cancelable progress dialog
        // blocks further taps while a request runs.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callScheduleNow();
            }
        });
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a field error and
     * snackbar. It then builds the POST parameters from the form, the spinner selections, the
     * Intent values and the session, and sends them. A success response marks the schedule saved
     * and leaves the screen. Any exception, including a non-numeric group count, is caught by the
     * outer try and shown as a toast.
     */
    private void callScheduleNow() {
        try {
            // Clears errors left from an earlier attempt so only the current first failure is
            // shown.
            inputSubjectName.setError(null);
            inputTopic.setError(null);
            inputSubTopic.setError(null);
            inputNoOfGroups.setError(null);
            inputCompentencyCode.setError(null);

            // Sub topic and competency code are read but never checked, so they may be sent empty.
            String subjectName = edtSubjectName.getText().toString().trim();
            String topicName = edtTopic.getText().toString().trim();
            String subTopicName = edtSubTopic.getText().toString().trim();
            String noOfGroups = edtNoOfGroups.getText().toString().trim();
            String compentencyCode = edtCompentencyCode.getText().toString().trim();

            // The checks run in form order, subject, topic, faculty, mode, classroom, then
            // grouping, and each returns early so only one error shows at a time.
            if (subjectName.equalsIgnoreCase("")) {
                edtSubjectName.requestFocus();
                inputSubjectName.setError("Subject Name Required");
                giveMessage("Subject Name Required");
                return;
            }

            if (topicName.equalsIgnoreCase("")) {
                edtTopic.requestFocus();
                inputTopic.setError("Topic Required");
                giveMessage("Topic Required");
                return;
            }

            // Position 0 is the placeholder, so an unselected spinner is rejected here before any
            // p - 1 lookup.
            if (spinnerFaculty.getSelectedItemPosition() == 0) {
                spinnerFaculty.requestFocus();
                giveMessage("Select Faculty");
                return;
            }
            // The p - 1 offset skips the placeholder: choosing the third spinner row (p = 3) reads
            // facultyDataList.get(2).
            String selectedFacultyID = facultyDataList.get(spinnerFaculty.getSelectedItemPosition() - 1).getFaculty_id();

            if (spinnerLectureMode.getSelectedItemPosition() == 0) {
                spinnerLectureMode.requestFocus();
                giveMessage("Select Lecture Mode");
                return;
            }
            String selectedLectureModeID = lectureModeList.get(spinnerLectureMode.getSelectedItemPosition() - 1).getLecture_mode_id();

            if (spinnerClassRoom.getSelectedItemPosition() == 0) {
                spinnerClassRoom.requestFocus();
                giveMessage("Select Classroom");
                return;
            }
            String selectedClassRoomID = classRoomList.get(spinnerClassRoom.getSelectedItemPosition() - 1).getClassRoomID();

            // The group count is checked only when grouping is Yes; with No, whatever text is in
            // the field is still sent as no_of_groups.
            if (rbtnStudentGroupingYes.isChecked()) {
                // Rejects an empty count or one above the student total. With 40 students, "41"
                // fails and "5" passes; "0" also passes because 0 > 40 is false. Short-circuit
                // evaluation keeps parseInt from seeing an empty string, but text that is not a
                // number throws to the outer catch.
                if (noOfGroups.equalsIgnoreCase("") ||
                        Integer.parseInt(noOfGroups) > studentIDArray.size()) {
                    edtNoOfGroups.requestFocus();
                    inputNoOfGroups.setError("Invalid Grouping");
                    giveMessage("Invalid Grouping");
                    return;
                }
            }

            // The date part of lectureDate and the time part of lectureStartTime, joined by a
            // single space. The exact formats come from AppUtils.
            String fullLectureStartDateAndTime = AppUtils.convertDateWithoutTime(lectureDate) + " " +
                    AppUtils.convertTimeWithoutDate(lectureStartTime);
            // The duration is computed from the Intent's start and end times, not from any field
            // the user can edit.
            String lectureDuration = AppUtils.durationInMinutesOfTime(lectureStartTime, lectureEndTime);

            // Builds a comma-separated list with no trailing comma: ids 11, 12, 13 give
            // "11,12,13". An empty student list gives "".
            String studentBatchArrayString = "";
            for (int i = 0; i < studentIDArray.size(); i++) {
                if (i == studentIDArray.size() - 1) {
                    studentBatchArrayString += studentIDArray.get(i);
                } else {
                    studentBatchArrayString += studentIDArray.get(i) + ",";
                }
            }

            // The connectivity check comes after validation, so an offline device still reports
            // field errors first.
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }

            // A fresh dialog replaces whatever the shared field held. Because it is not
            // cancelable, it stays until a response, error or exception handler dismisses it.
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            // The request_code tells the shared API endpoint which operation to run; the load uses
            // a different code on the same URI.
            RequestParameter param = new RequestParameter();
            param.setUri(ApiUrls.api);
            param.setParam("authorization", SessionPref.getString("authorization", activity));
            param.setParam("request_code", "loadLectureScheduleNowEditPageSubmit");
            param.setParam("factSchID", factSchID);
            param.setParam("site_id", SessionPref.getString("site_id", activity));
            param.setParam("subject_name", subjectName);
            param.setParam("topic_name", topicName);
            param.setParam("sub_topic_name", subTopicName);
            param.setParam("compentencyCode", compentencyCode);
            param.setParam("lecture_date_time", fullLectureStartDateAndTime);
            // The signed-in user's own faculty id is sent as hod_id, separate from the faculty
            // chosen in the spinner, which goes as faculty_id.
            param.setParam("hod_id", SessionPref.getString("faculty_id", activity));
            param.setParam("faculty_id", selectedFacultyID);
            param.setParam("lecture_mode_id", selectedLectureModeID);
            param.setParam("classRoomID", selectedClassRoomID);
            // Grouping travels as "1" or "0" from the Yes radio's state alone.
            param.setParam("student_group", rbtnStudentGroupingYes.isChecked() ? "1" : "0");
            param.setParam("no_of_groups", noOfGroups);
            // Sent as text; it is "0" when the load returned no students.
            param.setParam("no_of_students", "" + studentIDArray.size());
            param.setParam("lecture_duration_in_minutes", lectureDuration);
            param.setParam("student_list", studentBatchArrayString);

            try {
                // Every parameter is put in the query string even though the request is a POST; no
                // body parameters are attached to the StringRequest.
                String finalUrl = param.getUri() + "?" + param.getEncodedParams();
                // Only the base URI is logged; the query carries the authorization token
                Log.d(TAG, param.getUri());

                param.getParams();
                // Volley delivers both callbacks on the main thread, so they can touch views and
                // the dialog directly.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, finalUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The dialog is dismissed before the body is parsed, so it
                                    // closes even when parsing throws or the code is unrecognised.
                                    if (progress != null || progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Log.d(TAG, "server response => " + response);
                                    if (response != null) {
                                        JSONObject mainObj = new JSONObject(response);
                                        // Only three success codes are handled. Any other value
                                        // falls through with no message, and the dialog is already
                                        // closed above.
                                        if (mainObj.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                            scheduleUploaded = true;
                                            // Going back here sets result 301 because
                                            // scheduleUploaded was set just above; the toast is
                                            // then shown with the message from the server.
                                            onBackPressed();
                                            Toast.makeText(activity, mainObj.getString("message"), Toast.LENGTH_SHORT).show();
                                        } else if (mainObj.getInt("success") == ApiParams.NOT_FOUND) {
                                            Toast.makeText(activity, mainObj.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(mainObj.getString("message"));
                                        } else if (mainObj.getInt("success") == ApiParams.BAD_REQUEST) {
                                            Toast.makeText(activity, mainObj.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(mainObj.getString("message"));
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
                    // Network failures, timeouts and HTTP error statuses arrive here; only the
                    // dialog is closed, and the form keeps its values so the user can retry.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progress != null)
                            progress.dismiss();
                        Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                });
                // Volley's DefaultRetryPolicy(timeoutMs, maxRetries, backoff): a 150-second
                // timeout and zero retries, so a submit is sent at most once.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                // Clears the shared queue's whole response cache before sending, not just the
                // entry for this URL.
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(stringRequest);
            } catch (Exception e) {
                if (progress != null)
                    progress.dismiss();
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (progress != null)
                progress.dismiss();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Called by the hardware back key, the up arrow (through onOptionsItemSelected), and a
     * successful submit.
     */
    @Override
    public void onBackPressed() {
        // Result 301 tells the caller that the schedule was saved
        if (scheduleUploaded)
            setResult(301);
        super.onBackPressed();
    }

    /**
     * Every menu item, not only home, is handled as back, and the super call still runs after the
     * Activity has started finishing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the lecture's saved values and the option lists with a GET, then fills the fields,
     * rebuilds each spinner whose list is non-empty, and selects the saved choices. Lists that are
     * missing or empty leave the previous spinner and list untouched. Edit rights come from the
     * server's isEditable flag.
     */
    private void getLoad() {
        try {
            // When offline it returns without a dialog or request, leaving placeholder-only
            // spinners that block submission.
            if (!ConnectionManager.isOnline(activity)) {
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

            RequestParameter param = new RequestParameter();
            param.setUri(ApiUrls.api);
            // Identifies the slot by dept_sch_id from the Intent and factSchID, scoped by the
            // department, site and course stored in the session.
            param.setParam("request_code", "loadLectureScheduleNowEditPage");
            param.setParam("department_id", SessionPref.getString("department_id", activity));
            param.setParam("site_id", SessionPref.getString("site_id", activity));
            param.setParam("authorization", SessionPref.getString("authorization", activity));
            param.setParam("dept_sch_id", departmentSchID);
            param.setParam("courseID", SessionPref.getString("courseID", activity));
            param.setParam("factSchID", factSchID);

            try {
                String finalUrl = param.getUri() + "?" + param.getEncodedParams();
                // Only the base URI is logged; the query carries the authorization token
                Log.d(TAG, param.getUri());

                param.getParams();
                // Same request setup as the submit (query-string parameters, single attempt,
                // cleared cache) but with GET.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, finalUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (progress != null || progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Log.d(TAG, "server response => " + response);
                                    if (response != null) {
                                        JSONObject mainObj = new JSONObject(response);
                                        if (mainObj.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                            try {
                                                // Every key is read null-safely: a missing or
                                                // JSON-null "data" falls to the else branch that
                                                // shows the server message, and missing sections are
                                                // simply skipped.
                                                JSONObject dataObj = mainObj.isNull("data") ? null : mainObj.getJSONObject("data");
                                                if (dataObj != null) {
                                                    JSONObject lecturDetailsObj = dataObj.isNull("lectureDetails") ? null : dataObj.getJSONObject("lectureDetails");
                                                    JSONArray facultyJsonArray = dataObj.isNull("faculty_list") ? null : dataObj.getJSONArray("faculty_list");
                                                    JSONArray lectureModeJsonArray = dataObj.isNull("lecture_mode_list") ? null : dataObj.getJSONArray("lecture_mode_list");
                                                    JSONArray studentJsonArray = dataObj.isNull("student_list") ? null : dataObj.getJSONArray("student_list");
                                                    JSONArray classRoomJsonArray = dataObj.isNull("classRoomList") ? null : dataObj.getJSONArray("classRoomList");

                                                    // All form filling happens only when lectureDetails
                                                    // is present; without it the lists in the response
                                                    // are ignored as well.
                                                    if (lecturDetailsObj != null) {
                                                        String subjectName = lecturDetailsObj.isNull("subject_name") ? "" : lecturDetailsObj.getString("subject_name");
                                                        String topicName = lecturDetailsObj.isNull("topic_name") ? "" : lecturDetailsObj.getString("topic_name");
                                                        String selectedFacultyID = lecturDetailsObj.isNull("faculty_id") ? "" : lecturDetailsObj.getString("faculty_id");
                                                        String subTopicName = lecturDetailsObj.isNull("sub_topic_name") ? "" : lecturDetailsObj.getString("sub_topic_name");
                                                        String compentencyCode = lecturDetailsObj.isNull("compentencyCode") ? "" : lecturDetailsObj.getString("compentencyCode");
                                                        String selectedClassRoomID = lecturDetailsObj.isNull("classRoomID") ? "" : lecturDetailsObj.getString("classRoomID");
                                                        String selectedLectureModeID = lecturDetailsObj.isNull("lecture_mode_id") ? "" : lecturDetailsObj.getString("lecture_mode_id");
                                                        String isGroupingEnabled = lecturDetailsObj.isNull("isGroupingEnabled") ? "" : lecturDetailsObj.getString("isGroupingEnabled");
                                                        String groupCount = lecturDetailsObj.isNull("groupCount") ? "" : lecturDetailsObj.getString("groupCount");
                                                        String isEditable = lecturDetailsObj.isNull("isEditable") ? "" : lecturDetailsObj.getString("isEditable");


                                                        // These setText calls run before the edit check, so
                                                        // a read-only lecture still shows its saved values.
                                                        edtSubjectName.setText(subjectName);
                                                        edtTopic.setText(topicName);
                                                        edtSubTopic.setText(subTopicName);
                                                        edtCompentencyCode.setText(compentencyCode);

                                                        // Only the exact string "1" (case-insensitive) turns
                                                        // on editing and the submit button. Any other value,
                                                        // including a missing key read as "", only hides the
                                                        // button and leaves the fields' enabled state as the
                                                        // layout set it.
                                                        if (isEditable.equalsIgnoreCase("1")) {
                                                            edtSubjectName.setEnabled(true);
                                                            edtSubjectName.setClickable(true);
                                                            edtTopic.setEnabled(true);
                                                            edtTopic.setClickable(true);
                                                            edtSubTopic.setEnabled(true);
                                                            edtSubTopic.setClickable(true);
                                                            edtCompentencyCode.setEnabled(true);
                                                            edtCompentencyCode.setClickable(true);

                                                            spinnerFaculty.setEnabled(true);
                                                            spinnerFaculty.setClickable(true);
                                                            spinnerClassRoom.setEnabled(true);
                                                            spinnerClassRoom.setClickable(true);
                                                            spinnerLectureMode.setEnabled(true);
                                                            spinnerLectureMode.setClickable(true);
                                                            btnSubmit.setVisibility(View.VISIBLE);
                                                        } else {
                                                            btnSubmit.setVisibility(View.GONE);
                                                        }

                                                        // Stays 0 (the placeholder) unless the saved
                                                        // faculty_id matches an entry, so a faculty missing
                                                        // from the list shows as unselected.
                                                        int selectedFacultyPosition = 0;
                                                        if (facultyJsonArray != null && facultyJsonArray.length() > 0) {
                                                            facultyNameArray = new ArrayList<>();
                                                            facultyDataList = new ArrayList<>();
                                                            facultyNameArray.add(getString(R.string.default_spinner_value));

                                                            // New lists are built in step, placeholder first,
                                                            // keeping the p to p - 1 pairing that
                                                            // callScheduleNow relies on.
                                                            for (int i = 0; i < facultyJsonArray.length(); i++) {
                                                                JSONObject jsonObject = facultyJsonArray.getJSONObject(i);
                                                                String facultyID = jsonObject.getString("faculty_id");
                                                                // A match at index i becomes spinner position i + 1
                                                                // because of the placeholder: for ids [7, 9] and a
                                                                // saved id of 9, i = 1 gives position 2. If an id
                                                                // repeats, the last match wins.
                                                                if (selectedFacultyID.equalsIgnoreCase(facultyID)) {
                                                                    selectedFacultyPosition = i + 1;
                                                                }
                                                                String facultyName = jsonObject.getString("faculty_name");
                                                                PojoFacultyData pojoFacultyData = new PojoFacultyData();
                                                                pojoFacultyData.setFaculty_id(facultyID);
                                                                pojoFacultyData.setFaculty_name(facultyName);
                                                                facultyDataList.add(pojoFacultyData);
                                                                facultyNameArray.add(facultyName);
                                                            }

                                                            // Setting a new adapter resets the selection, so the
                                                            // saved choices are applied afterwards, at the end
                                                            // of this block.
                                                            spinnerFaculty.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, facultyNameArray));
                                                        }

                                                        int selectedLectureModePosition = 0;
                                                        if (lectureModeJsonArray != null && lectureModeJsonArray.length() > 0) {
                                                            lectureModeList = new ArrayList<>();
                                                            lectureModeArray = new ArrayList<>();
                                                            lectureModeArray.add(getString(R.string.default_spinner_value));

                                                            for (int i = 0; i < lectureModeJsonArray.length(); i++) {
                                                                JSONObject jsonObject = lectureModeJsonArray.getJSONObject(i);
                                                                String lectureModeID = jsonObject.getString("lecture_mode_id");
                                                                if (selectedLectureModeID.equalsIgnoreCase(lectureModeID)) {
                                                                    selectedLectureModePosition = i + 1;
                                                                }
                                                                String lectureModeName = jsonObject.getString("lecture_mode_name");
                                                                PojoLectureMode pojoLectureMode = new PojoLectureMode();
                                                                pojoLectureMode.setLecture_mode_id(lectureModeID);
                                                                pojoLectureMode.setLecture_mode_name(lectureModeName);
                                                                lectureModeList.add(pojoLectureMode);
                                                                lectureModeArray.add(lectureModeName);
                                                            }

                                                            spinnerLectureMode.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, lectureModeArray));
                                                        }

                                                        // A missing or empty student list leaves the
                                                        // earlier, initially empty, list in place, so the
                                                        // group-count limit becomes zero.
                                                        if (studentJsonArray != null && studentJsonArray.length() > 0) {
                                                            studentIDArray = new ArrayList<>();
                                                            for (int i = 0; i < studentJsonArray.length(); i++) {
                                                                studentIDArray.add(studentJsonArray.getString(i));
                                                            }
                                                            // Shows the total followed by " /"; the group-count
                                                            // field appears next to it in the layout.
                                                            tvStudentCount.setText(studentIDArray.size() + " /");
                                                        }

                                                        // Only "1" checks Yes, which also reveals the group
                                                        // section through its listener. Other values leave
                                                        // the radios as the layout set them and do not fill
                                                        // the count.
                                                        if (isGroupingEnabled.equalsIgnoreCase("1")) {
                                                            rbtnStudentGroupingYes.setChecked(true);
                                                            edtNoOfGroups.setText(groupCount);
                                                        }

                                                        // Same placeholder-offset matching as the faculty
                                                        // list, comparing the classroom id to the saved id
                                                        // in the other direction with equalsIgnoreCase.
                                                        int selectedClassRoomPosition = 0;
                                                        if (classRoomJsonArray != null && classRoomJsonArray.length() > 0) {
                                                            classRoomList = new ArrayList<>();
                                                            classRoomArray = new ArrayList<>();
                                                            classRoomArray.add(getString(R.string.default_spinner_value));

                                                            for (int i = 0; i < classRoomJsonArray.length(); i++) {
                                                                JSONObject jsonObject = classRoomJsonArray.getJSONObject(i);
                                                                String classRoomID = jsonObject.getString("classRoomID");
                                                                if (classRoomID.equalsIgnoreCase(selectedClassRoomID)) {
                                                                    selectedClassRoomPosition = i + 1;
                                                                }
                                                                String classRoomName = jsonObject.getString("classRoomName");
                                                                PojoClassRoomData pojoClassRoomData = new PojoClassRoomData();
                                                                pojoClassRoomData.setClassRoomID(classRoomID);
                                                                pojoClassRoomData.setClassRoomName(classRoomName);
                                                                classRoomList.add(pojoClassRoomData);
                                                                classRoomArray.add(classRoomName);
                                                            }

                                                            spinnerClassRoom.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, classRoomArray));
                                                        }

                                                        // Applied after all adapters are replaced. When a
                                                        // list was empty, its position is still 0, which
                                                        // selects the existing placeholder.
                                                        spinnerFaculty.setSelection(selectedFacultyPosition);
                                                        spinnerLectureMode.setSelection(selectedLectureModePosition);
                                                        spinnerClassRoom.setSelection(selectedClassRoomPosition);
                                                    }
                                                } else {
                                                    // Reached when success is reported but "data" is
                                                    // null or missing.
                                                    Toast.makeText(activity, mainObj.getString("message"), Toast.LENGTH_SHORT).show();
                                                    giveMessage(mainObj.getString("message"));
                                                }
                                            } catch (Exception ee) {
                                                Toast.makeText(activity, ee.toString(), Toast.LENGTH_SHORT).show();
                                                ee.printStackTrace();
                                            }
                                        } else if (mainObj.getInt("success") == ApiParams.NOT_FOUND) {
                                            Toast.makeText(activity, mainObj.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(mainObj.getString("message"));
                                        } else if (mainObj.getInt("success") == ApiParams.BAD_REQUEST) {
                                            Toast.makeText(activity, mainObj.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(mainObj.getString("message"));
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
                    public void onErrorResponse(VolleyError error) {
                        if (progress != null)
                            progress.dismiss();
                        Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                });
                // A single 150-second attempt, as with the submit request.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(stringRequest);
            } catch (Exception e) {
                if (progress != null)
                    progress.dismiss();
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (progress != null)
                progress.dismiss();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any running dialog before showing the message, so validation failures and server
     * messages also close a dialog opened earlier. Needs a view with id baseLayout; any exception
     * here is only printed.
     */
    public void giveMessage(String message) {
        try {
            if (progress != null)
                progress.dismiss();
            Snackbar.make(findViewById(R.id.baseLayout), message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as giveMessage but always with a fixed generic text, used when the body is null or
     * cannot be parsed.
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

    /**
     * Holds a faculty's id and display name from the load response; only the id is read back, to
     * send as faculty_id.
     */
    class PojoFacultyData {
        String faculty_id, faculty_name;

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
     * Holds a lecture mode's id and name; the id is read back to send as lecture_mode_id.
     */
    class PojoLectureMode {
        String lecture_mode_id, lecture_mode_name;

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

    /**
     * Holds a classroom's id and name; the id is read back to send as classRoomID.
     */
    class PojoClassRoomData {
        String classRoomID, classRoomName;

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
