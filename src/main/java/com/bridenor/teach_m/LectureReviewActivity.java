/*
 * Loads one scheduled lecture's details, its student roster and the list of attendance types from
 * the server, shows them, and lets the user change each student's attendance type and send the
 * whole roster back. getLoad runs once from onCreate. It sends a GET carrying the schedule id from
 * the launching intent plus session values, fills the header views and the two shared lists, and
 * installs the row adapter. Each row's spinner writes the chosen type id back into the shared
 * student list, which markAttendance turns into a JSON array after a confirmation dialog. A
 * successful save sets a flag and goes back, so onBackPressed hands a result code to the caller.
 */
package com.bridenor.teach_m;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LectureReviewActivity extends AppCompatActivity {

    /**
     * Log tag shared by both requests for the request URI and the raw server response.
     */
    private static final String TAG = "LectureReviewActivity";
    /**
     * Kept so the anonymous listeners and the inner adapter can use the activity as a Context
     * without qualifying this.
     */
    AppCompatActivity activity;
    /**
     * One progress dialog shared by getLoad and markAttendance; each request replaces it, and the
     * response, error, giveMessage and giveError paths dismiss it.
     */
    ProgressDialog progress;
    /**
     * Header views for the lecture, plus the two empty-state labels: tvNoData when the lecture has
     * no usable data, tvNoStudents when it has attendance types but no students.
     */
    TextView tvTopicName, tvSubTopicName, tvSubjectName, tvPlace, tvDuration, tvTime, tvStatus, tvLectureDate, tvNoData, tvNoStudents;
    RelativeLayout layoutData;
    ImageView imgHeadingAttendanceStatus;
    Intent previousIntent;
    /**
     * Schedule id taken from the launching intent and sent as a parameter by both getLoad and
     * markAttendance.
     */
    String factSchID = "";
    RecyclerView recyclerStudents;
    /**
     * Rows of the roster. getLoad fills it, the row spinners change each entry's attendance type
     * id, and markAttendance reads it to build the request.
     */
    List<PojoStudentData> studentDataList;
    /**
     * Attendance types in server order; this order must match the spinner labels, because a
     * spinner position is used directly as an index into this list.
     */
    List<PojoAttendanceType> attendanceTypeList;
    MaterialButton btnSaveAttendance;
    /**
     * isAttendanceEnabled follows the server's attendanceOption and controls the save button and
     * whether spinners are disabled; isAttendanceMarked is set only after a successful save and is
     * read by onBackPressed.
     */
    boolean isAttendanceEnabled = false, isAttendanceMarked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_review);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity=this;

        previousIntent = getIntent();
        // The caller must supply the schedule id under this exact extra key; otherwise the
        // requests are sent with whatever getStringExtra returns.
        factSchID = previousIntent.getStringExtra("factSchID");

        // Both lists start empty so the help dialog and markAttendance have a list to iterate
        // before the load response arrives.
        studentDataList = new ArrayList<>();
        attendanceTypeList = new ArrayList<>();

        layoutData = findViewById(R.id.layoutData);
        tvTopicName = findViewById(R.id.tvTopicName);
        tvSubTopicName = findViewById(R.id.tvSubTopicName);
        tvSubjectName = findViewById(R.id.tvSubjectName);
        tvPlace = findViewById(R.id.tvPlace);
        tvDuration = findViewById(R.id.tvDuration);
        tvTime = findViewById(R.id.tvTime);
        tvStatus = findViewById(R.id.tvStatus);
        tvLectureDate = findViewById(R.id.tvLectureDate);
        tvNoData = findViewById(R.id.tvNoData);
        tvNoStudents = findViewById(R.id.tvNoStudents);
        recyclerStudents = findViewById(R.id.recyclerStudents);
        btnSaveAttendance = findViewById(R.id.btnSaveAttendance);
        imgHeadingAttendanceStatus = findViewById(R.id.imgHeadingAttendanceStatus);
        // The help icon lists every attendance type as "status - desc". Before the load finishes,
        // the list is empty and the dialog message is empty.
        imgHeadingAttendanceStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "";
                // Lines are joined with a newline except after the last one, e.g. two types give
                // "S1 - D1\nS2 - D2" with no trailing break.
                for (int i = 0; i < attendanceTypeList.size(); i++) {
                    msg += (i == attendanceTypeList.size() - 1 ? attendanceTypeList.get(i).getAttendanceStatus() + " - " + attendanceTypeList.get(i).getAttendanceDesc() : attendanceTypeList.get(i).getAttendanceStatus() + " - " + attendanceTypeList.get(i).getAttendanceDesc() + "\n");
                }
                new MaterialAlertDialogBuilder(activity)
                        .setMessage(msg)
                        .setTitle("Help")
                        .show();
            }
        });
        // A vertical linear layout shows one student row per entry of studentDataList.
        recyclerStudents.setLayoutManager(new LinearLayoutManager(activity));
        recyclerStudents.setHasFixedSize(true);
        // Saving asks for confirmation first. The dialog cannot be dismissed by tapping outside,
        // and only "Yes" starts markAttendance; "No" just closes it.
        btnSaveAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialAlertDialogBuilder(activity)
                        .setMessage("Are you sure you want to save attendance?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                markAttendance();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
            }
        });
        // The load starts last, after every view field is bound, because its response handler
        // writes straight into those views.
        getLoad();
    }

    /**
     * Any options item, including the action bar's up arrow, goes through onBackPressed so the
     * result code is set the same way as for the hardware back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Tell the caller that attendance was saved
        if(isAttendanceMarked)
            setResult(LectureListActivity.INTENT_ACTIVITY_RESULT_CODE);
        super.onBackPressed();
    }

    /**
     * Fetches the lecture review for factSchID and fills the screen. Without a connection it shows
     * ConnectionManager's dialog and sends nothing. Otherwise it shows a non-cancelable spinner
     * and queues a GET whose parameters are URL-encoded into the query string. The response
     * handler branches on the numeric "success" field of the returned JSON.
     */
    private void getLoad() {
        try {
            if(ConnectionManager.isOnline(activity)){
                progress = new ProgressDialog(activity);
                progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();
                RequestParameter requestParameter = new RequestParameter();
                requestParameter.setUri(ApiUrls.api);
                requestParameter.setParam("request_code","getLectureReview");
                requestParameter.setParam("factSchID", factSchID);
                // Site id and authorization come from SessionPref, so a login must have stored
                // them before this screen opens.
                requestParameter.setParam("site_id", SessionPref.getString("site_id",activity));
                requestParameter.setParam("authorization", SessionPref.getString("authorization",activity));
                try{
                    Log.d(TAG, requestParameter.getUri());
                    requestParameter.getParams();
                    // GET request: every parameter, including authorization, travels in the query
                    // string after "?".
                    StringRequest request = new StringRequest(Request.Method.GET, requestParameter.getUri() + "?" + requestParameter.getEncodedParams(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        Log.d(TAG, "server response => "+ response);
                                        // A null body skips parsing and shows the generic error
                                        // snackbar through giveError, which also closes the
                                        // progress dialog.
                                        if (response != null) {
                                            JSONObject jsonObj=new JSONObject(response);
                                            // Any code other than success is checked against
                                            // NOT_FOUND and BAD_REQUEST. An unknown code shows
                                            // nothing and only falls through to the progress
                                            // dismissal below.
                                            if(jsonObj.getInt("success")!=ApiParams.RESPONSE_SUCCESS){
                                                // NOT_FOUND hides the whole data block and shows the
                                                // no-data label. The server message appears both as
                                                // a toast and as a snackbar.
                                                if(jsonObj.getInt("success")==ApiParams.NOT_FOUND){
                                                    findViewById(R.id.layoutData).setVisibility(View.GONE);
                                                    tvNoData.setVisibility(View.VISIBLE);
                                                    tvNoStudents.setVisibility(View.GONE);
                                                    Toast.makeText(activity, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                                    giveMessage(jsonObj.getString("message"));
                                                }else if(jsonObj.getInt("success")==ApiParams.BAD_REQUEST){
                                                    Toast.makeText(activity, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                                    giveMessage(jsonObj.getString("message"));
                                                }
                                            }
                                            else{       // response when data is found
                                                try {
                                                    JSONObject data = null;
                                                    // isNull is true both for a missing key and for an
                                                    // explicit JSON null, so either case leaves data
                                                    // null and takes the no-data branch below.
                                                    if(!jsonObj.isNull("data"))
                                                        data = jsonObj.getJSONObject("data");
                                                    if(data != null){
                                                        JSONArray student_list = null, attendanceTypeListJSONArray = null;
                                                        // Each array stays null when its key is missing or
                                                        // null; a null array is treated the same as an empty
                                                        // one in the checks below.
                                                        if(!data.isNull("student_list"))
                                                            student_list = data.getJSONArray("student_list");
                                                        if(!data.isNull("attendanceTypeList"))
                                                            attendanceTypeListJSONArray = data.getJSONArray("attendanceTypeList");
                                                        // Every header value falls back to "" when its key
                                                        // is missing or null, so the setText calls never
                                                        // receive null.
                                                        String factSchID = !data.isNull("factSchID") ? data.getString("factSchID") : "",
                                                                subjectName = !data.isNull("subject_name")? data.getString("subject_name") : "",
                                                                topicName = !data.isNull("topic_name")? data.getString("topic_name") : "",
                                                                subTopicName = !data.isNull("sub_topic_name")? data.getString("sub_topic_name") : "",
                                                                classRoomName = !data.isNull("classRoomName")? data.getString("classRoomName") : "",
                                                                lectureDurationInMinutes = !data.isNull("lecture_duration_in_minutes")? data.getString("lecture_duration_in_minutes") : "",
                                                                lectureScheduleDate = data.isNull("lectureScheduleDate") ? "" : data.getString("lectureScheduleDate"),
                                                                lectureScheduleTime = !data.isNull("lectureScheduleTime") ? data.getString("lectureScheduleTime") : "",
                                                                attendanceOption = data.isNull("attendanceOption") ? "" : data.getString("attendanceOption"),
                                                                lectureStatus = data.isNull("lectureStatus") ? "" : data.getString("lectureStatus"),
                                                                isGroupingEnabled = data.isNull("isGroupingEnabled") ? "" : data.getString("isGroupingEnabled");
                                                        tvTopicName.setText(topicName);
                                                        // The sub-topic line is hidden when the server sends
                                                        // none, rather than showing a blank row.
                                                        tvSubTopicName.setVisibility(subTopicName.isEmpty() ? View.GONE : View.VISIBLE);
                                                        tvSubTopicName.setText(subTopicName);
                                                        tvSubjectName.setText("Subject | " + subjectName);
                                                        tvPlace.setText("Place | " + classRoomName);
                                                        // Durations over 60 minutes are split into hours and
                                                        // minutes, e.g. "90" gives "1 Hour 30 Min." and
                                                        // "125" gives "2 Hour 5 Min.". Exactly "60" stays
                                                        // "60 Min.", and "" gives "Duration |  Min.". A
                                                        // non-numeric value throws NumberFormatException,
                                                        // which the catch below turns into a toast.
                                                        if (!lectureDurationInMinutes.isEmpty() && Integer.parseInt(lectureDurationInMinutes) > 60) {
                                                            tvDuration.setText("Duration | " + (Integer.parseInt(lectureDurationInMinutes) / 60) + " Hour " + (Integer.parseInt(lectureDurationInMinutes) % 60) + " Min.");
                                                        } else
                                                            tvDuration.setText("Duration | " + lectureDurationInMinutes + " Min.");
                                                        tvTime.setText(lectureScheduleTime);
                                                        tvStatus.setText(lectureStatus);
                                                        tvLectureDate.setText(lectureScheduleDate);
                                                        // Only the exact value "1" (case is ignored) turns
                                                        // on editing. The flag is read later by each row
                                                        // binding to disable its spinner.
                                                        if (attendanceOption.equalsIgnoreCase("1")) {
                                                            btnSaveAttendance.setVisibility(View.VISIBLE);
                                                            isAttendanceEnabled = true;
                                                        } else {
                                                            btnSaveAttendance.setVisibility(View.GONE);
                                                            isAttendanceEnabled = false;
                                                        }
                                                        // The roster is only parsed when at least one
                                                        // attendance type exists. With no types the else
                                                        // branch below hides the data block even if students
                                                        // were returned.
                                                        if (attendanceTypeListJSONArray != null && attendanceTypeListJSONArray.length() > 0) {
                                                            // A new list replaces the old one, so types from an
                                                            // earlier response never stay mixed in with the new
                                                            // ones.
                                                            attendanceTypeList = new ArrayList<>();
                                                            for (int i = 0; i < attendanceTypeListJSONArray.length(); i++) {
                                                                JSONObject inObj = attendanceTypeListJSONArray.getJSONObject(i);
                                                                // getString throws when any of these keys is
                                                                // missing. The catch below then shows the exception
                                                                // as a toast, and the list keeps the entries added
                                                                // so far.
                                                                String id = inObj.getString("attendanceID"),
                                                                        status = inObj.getString("attendanceStatus"),
                                                                        remarks = inObj.getString("attendanceDesc");
                                                                PojoAttendanceType data_obj = new PojoAttendanceType();
                                                                data_obj.setAttendanceID(id);
                                                                data_obj.setAttendanceStatus(status);
                                                                data_obj.setAttendanceDesc(remarks);
                                                                attendanceTypeList.add(data_obj);
                                                            }
                                                            if (student_list != null && student_list.length() > 0) {
                                                                // A fresh list for each response. If one entry fails
                                                                // to parse, the entries before it remain but no
                                                                // adapter is set for them.
                                                                studentDataList = new ArrayList<>();
                                                                for (int i = 0; i < student_list.length(); i++) {
                                                                    JSONObject inObj = student_list.getJSONObject(i);
                                                                    String factStudentID = inObj.getString("factStudentID"),
                                                                            studentName = inObj.getString("studentName"),
                                                                            studentAttendanceBySelf = inObj.getString("studentAttendanceBySelf"),
                                                                            studentAttendanceByFaculty = inObj.getString("studentAttendanceByFaculty"),
                                                                            groupName = inObj.getString("student_group"),
                                                                            ratingByFaculty = inObj.getString("ratingByFaculty"),
                                                                            formerAttendanceType = inObj.getString("formerAttendanceType");
                                                                    PojoStudentData data_obj = new PojoStudentData();
                                                                    data_obj.setFactStudentID(factStudentID);
                                                                    // The display name is numbered from 1 in server
                                                                    // order, e.g. the first entry becomes "1. " followed
                                                                    // by the name. Only this prefixed form is stored.
                                                                    data_obj.setStudentName((i+1) + ". " + studentName);
                                                                    // Both attendance flags are true only for the string
                                                                    // "1" (case ignored); any other value, including "0"
                                                                    // or "", is false.
                                                                    data_obj.setStudentAttendanceBySelf(studentAttendanceBySelf.equalsIgnoreCase("1"));
                                                                    data_obj.setStudentAttendanceByFaculty(studentAttendanceByFaculty.equalsIgnoreCase("1"));
                                                                    data_obj.setGroupName(groupName);
                                                                    // The rating arrives as a string and must parse as
                                                                    // an int; otherwise NumberFormatException aborts the
                                                                    // loop and reaches the catch below.
                                                                    data_obj.setRatingByFaculty(Integer.parseInt(ratingByFaculty));
                                                                    // The server's current attendance type id is kept
                                                                    // here. The row spinner pre-selects it and later
                                                                    // overwrites it with the user's choice.
                                                                    data_obj.setFormerAttendanceType(formerAttendanceType);
                                                                    studentDataList.add(data_obj);
                                                                }
                                                                // The adapter is built only after attendanceTypeList
                                                                // is filled, because its constructor copies the
                                                                // status labels at that moment.
                                                                StudentListAdapter studentListAdapter = new StudentListAdapter();
                                                                recyclerStudents.setAdapter(studentListAdapter);
                                                            }else{
                                                                // Attendance types exist but there are no students:
                                                                // any old adapter is removed and the no-students
                                                                // label replaces the no-data label.
                                                                recyclerStudents.setAdapter(null);
                                                                tvNoStudents.setVisibility(View.VISIBLE);
                                                                tvNoData.setVisibility(View.GONE);
                                                            }
                                                            // The data block is shown whenever attendance types
                                                            // exist, even if the student list is empty.
                                                            findViewById(R.id.layoutData).setVisibility(View.VISIBLE);
                                                        }else{
                                                            // No attendance types: the screen is treated as
                                                            // having no data, and the server's message is shown
                                                            // as a toast and as a snackbar.
                                                            recyclerStudents.setAdapter(null);
                                                            findViewById(R.id.layoutData).setVisibility(View.GONE);
                                                            tvNoData.setVisibility(View.VISIBLE);
                                                            tvNoStudents.setVisibility(View.GONE);
                                                            Toast.makeText(activity, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                                            giveMessage(jsonObj.getString("message"));
                                                        }
                                                    }else{
                                                        // Success code but a missing or null data object:
                                                        // the screen shows the same no-data state as a
                                                        // NOT_FOUND answer.
                                                        recyclerStudents.setAdapter(null);
                                                        findViewById(R.id.layoutData).setVisibility(View.GONE);
                                                        tvNoData.setVisibility(View.VISIBLE);
                                                        tvNoStudents.setVisibility(View.GONE);
                                                        Toast.makeText(activity, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                                        giveMessage(jsonObj.getString("message"));
                                                    }
                                                } catch (Exception e) {
                                                    try {
                                                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                                        e.printStackTrace();
                                                    } catch (Exception ex) {
                                                        // Reached only if showing the toast itself fails;
                                                        // giveError closes the progress dialog before the
                                                        // early return.
                                                        giveError();
                                                        Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
                                                        ex.printStackTrace();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                        else
                                            giveError();
                                    }catch (Exception e) {
                                        // Covers an unparsable body or a missing "success" key.
                                        // giveError dismisses the dialog, so returning here
                                        // without the step below still leaves no spinner.
                                        giveError();
                                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                        return;
                                    }
                                    try {
                                        if ((progress != null) || progress.isShowing()) {
                                            progress.dismiss();
                                        }
                                    } catch (Exception e) {
                                        giveError();
                                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {

                        // Network failures and the timeout set below end here. The dialog is
                        // closed and the Volley error text is shown, and the screen keeps whatever
                        // it showed before.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                        }
                    });
                    // A 150000 ms (150 s) timeout with 0 retries and a backoff multiplier of 1, so
                    // a slow server gets one long attempt and is never called twice.
                    request.setRetryPolicy(new DefaultRetryPolicy(
                            150000,
                            0,
                            1));
                    // Access the RequestQueue through your singleton class.
                    AppController.getInstance().getRequestQueue().getCache().clear();
                    AppController.getInstance().addToRequestQueue(request);
                }catch (Exception e) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                // Offline: no dialog is opened, and ConnectionManager shows its own notice.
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
     * Sends the attendance chosen in the rows. Each student becomes {factStudentID, attendanceID},
     * taking the id from the field the row spinner last wrote. The array is sent as one JSON
     * string parameter with the schedule, site, faculty and authorization values. On success it
     * marks the screen as saved and leaves, so the caller receives the result code.
     */
    private void markAttendance() {
        try {
            if(ConnectionManager.isOnline(activity)){
                progress = new ProgressDialog(activity);
                progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();
                JSONArray studentList = new JSONArray();
                // Every student in studentDataList is sent, whether or not its spinner was
                // touched; untouched rows send the type id the server first returned.
                for(int i = 0; i < studentDataList.size(); i++){
                    JSONObject student_item = new JSONObject();
                    PojoStudentData obj = studentDataList.get(i);
                    student_item.put("factStudentID",obj.getFactStudentID());
                    student_item.put("attendanceID",obj.getFormerAttendanceType());
                    studentList.put(student_item);
                }
                RequestParameter requestParameter = new RequestParameter();
                requestParameter.setUri(ApiUrls.api);
                requestParameter.setParam("request_code","markLectureReview");
                requestParameter.setParam("factSchID", factSchID);
                requestParameter.setParam("site_id", SessionPref.getString("site_id",activity));
                requestParameter.setParam("faculty_id", SessionPref.getString("faculty_id",activity));
                requestParameter.setParam("authorization", SessionPref.getString("authorization",activity));
                // The array is passed as its JSON text, e.g.
                // [{"factStudentID":"7","attendanceID":"2"}].
                requestParameter.setParam("student_list", studentList.toString());
                try{
                    Log.d(TAG, requestParameter.getUri());
                    requestParameter.getParams();
                    // Declared as POST, but every parameter, including the student list, is still
                    // placed in the URL query string as in the load request.
                    StringRequest request = new StringRequest(Request.Method.POST, requestParameter.getUri() + "?" + requestParameter.getEncodedParams(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        if ((progress != null) || progress.isShowing()) {
                                            progress.dismiss();
                                        }
                                        // Progress is closed before the body is examined, so every
                                        // outcome below starts with the spinner gone.
                                        Log.d(TAG, "server response => "+ response);
                                        if (response != null) {
                                            JSONObject jsonObj=new JSONObject(response);
                                            if(jsonObj.getInt("success")==ApiParams.RESPONSE_SUCCESS){
                                                // The flag must be set before onBackPressed, which
                                                // reads it to decide whether to set
                                                // LectureListActivity's result code before
                                                // finishing.
                                                isAttendanceMarked = true;
                                                onBackPressed();
                                                Toast.makeText(activity, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                            }
                                            else if(jsonObj.getInt("success")==ApiParams.NOT_FOUND){
                                                Toast.makeText(activity, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(jsonObj.getString("message"));
                                            }else if(jsonObj.getInt("success")==ApiParams.BAD_REQUEST){
                                                Toast.makeText(activity, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(jsonObj.getString("message"));
                                            }
                                        }
                                        else
                                            giveError();
                                    }catch (Exception e) {
                                        // An unparsable body or a missing "success" key shows the
                                        // generic snackbar plus the exception text.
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
                    // Same single 150 s attempt as the load, so a save is never sent a second time
                    // by Volley.
                    request.setRetryPolicy(new DefaultRetryPolicy(
                            150000,
                            0,
                            1));
                    // Access the RequestQueue through your singleton class.
                    AppController.getInstance().getRequestQueue().getCache().clear();
                    AppController.getInstance().addToRequestQueue(request);
                }catch (Exception e) {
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
     * Closes any open progress dialog, then shows msg in a short snackbar anchored to the
     * baseLayout view. Failures, such as that view being absent, are only printed.
     */
    public void giveMessage(String msg) {
        try {
            if (progress != null) {
                progress.dismiss();
            }
            Snackbar.make(findViewById(R.id.baseLayout), msg, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as giveMessage but with the fixed text "Something went wrong"; used for null bodies and
     * parse failures.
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
     * Binds one row per entry of the activity's studentDataList. Each row shows the numbered name,
     * the two attendance check boxes and a spinner of attendance statuses. A spinner selection
     * writes the chosen type id back into that student's entry, which markAttendance later sends.
     */
    private class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.ViewHolder> {

        /**
         * Status labels in the same order as attendanceTypeList, so spinner position i always
         * means attendanceTypeList.get(i). This only holds while that list is not replaced after
         * the adapter is built.
         */
        List<String> attendanceTypesArray = new ArrayList<>();

        public StudentListAdapter() {
            for (int i = 0; i < attendanceTypeList.size(); i++) {
                attendanceTypesArray.add(attendanceTypeList.get(i).getAttendanceStatus());
            }
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches rows itself.
            return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_review_student_attendance,parent,false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.tvStudentName.setText(studentDataList.get(position).getStudentName());
            // Both check boxes only show the flags the server returned. Nothing here writes their
            // changes back into the student entry.
            holder.chkStudentAttendance.setChecked(studentDataList.get(position).isStudentAttendanceBySelf());
            holder.chkFacultyAttendance.setChecked(studentDataList.get(position).isStudentAttendanceByFaculty());
            // Spinners are disabled when the server's attendanceOption was not "1"; this branch
            // never re-enables one.
            if (!isAttendanceEnabled)
                holder.spinnerAttendanceType.setEnabled(false);
            // A new adapter per binding, all sharing the same label list built in the constructor.
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, attendanceTypesArray);
            holder.spinnerAttendanceType.setAdapter(spinnerArrayAdapter);
            // Pre-selects the type whose id equals the student's stored id, compared
            // case-insensitively. If several match, the last one wins; if none match, setSelection
            // is not called.
            for (int i = 0; i < attendanceTypeList.size(); i++) {
                if (studentDataList.get(position).getFormerAttendanceType().equalsIgnoreCase(attendanceTypeList.get(i).getAttendanceID())) {
                    holder.spinnerAttendanceType.setSelection(i);
                }
            }

            // The listener is set after the pre-selection, and each change stores the selected
            // type's id back into this row's student.
            holder.spinnerAttendanceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                    Log.d("index", "" + index);
                    // The spinner position is used as an index into attendanceTypeList, relying on
                    // the label order kept by attendanceTypesArray.
                    String attandanceTypeID = attendanceTypeList.get(holder.spinnerAttendanceType.getSelectedItemPosition()).getAttendanceID();
                    studentDataList.get(position).setFormerAttendanceType(attandanceTypeID);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the activity's list each time, so the count follows whichever list getLoad
            // last assigned.
            return studentDataList.size();
        }

        /**
         * Caches the row's views once per inflated layout so binding does not repeat findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            TextView tvStudentName;
            MaterialCheckBox chkStudentAttendance, chkFacultyAttendance;
            ImageButton imgBtnRating;
            Spinner spinnerAttendanceType;

            public ViewHolder(View itemView) {
                super(itemView);
                tvStudentName = itemView.findViewById(R.id.tvStudentName);
                imgBtnRating = itemView.findViewById(R.id.imgBtnRating);
                chkStudentAttendance = itemView.findViewById(R.id.chkStudentAttendance);
                chkFacultyAttendance = itemView.findViewById(R.id.chkFacultyAttendance);
                spinnerAttendanceType = itemView.findViewById(R.id.spinnerAttendanceType);
            }
        }
    }

    /**
     * One roster row. studentName already carries its "n. " number, and the two attendance flags
     * are parsed from "1"/other. formerAttendanceType holds a type id: first the server's value,
     * then whatever the row spinner last selected, and it is what markAttendance sends.
     */
    class PojoStudentData {
        String factStudentID, studentName, groupName;
        boolean studentAttendanceBySelf, studentAttendanceByFaculty;
        int ratingByFaculty;
        String formerAttendanceType;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        /**
         * Parsed from the server's string with Integer.parseInt during loading.
         */
        public int getRatingByFaculty() {
            return ratingByFaculty;
        }

        public void setRatingByFaculty(int ratingByFaculty) {
            this.ratingByFaculty = ratingByFaculty;
        }

        public String getFactStudentID() {
            return factStudentID;
        }

        public void setFactStudentID(String factStudentID) {
            this.factStudentID = factStudentID;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public boolean isStudentAttendanceBySelf() {
            return studentAttendanceBySelf;
        }

        public void setStudentAttendanceBySelf(boolean studentAttendanceBySelf) {
            this.studentAttendanceBySelf = studentAttendanceBySelf;
        }

        public boolean isStudentAttendanceByFaculty() {
            return studentAttendanceByFaculty;
        }

        public void setStudentAttendanceByFaculty(boolean studentAttendanceByFaculty) {
            this.studentAttendanceByFaculty = studentAttendanceByFaculty;
        }

        /**
         * Compared with PojoAttendanceType ids when a row is bound and sent as attendanceID when
         * saving.
         */
        public String getFormerAttendanceType() {
            return formerAttendanceType;
        }

        public void setFormerAttendanceType(String formerAttendanceType) {
            this.formerAttendanceType = formerAttendanceType;
        }
    }

    /**
     * One attendance type. The id is what gets stored and sent to the server, the status is the
     * label shown in spinners and in the help dialog, and the description appears only in the help
     * dialog.
     */
    class PojoAttendanceType {
        String attendanceID, attendanceStatus, attendanceDesc;

        /**
         * Compared case-insensitively with each student's stored type id when choosing the initial
         * spinner item.
         */
        public String getAttendanceID() {
            return attendanceID;
        }

        public void setAttendanceID(String attendanceID) {
            this.attendanceID = attendanceID;
        }

        /**
         * Copied into the adapter's spinner labels and the help dialog text.
         */
        public String getAttendanceStatus() {
            return attendanceStatus;
        }

        public void setAttendanceStatus(String attendanceStatus) {
            this.attendanceStatus = attendanceStatus;
        }

        /**
         * Shown only in the help dialog, after the status and " - ".
         */
        public String getAttendanceDesc() {
            return attendanceDesc;
        }

        public void setAttendanceDesc(String attendanceDesc) {
            this.attendanceDesc = attendanceDesc;
        }
    }
}
