/*
 * Shows one scheduled lecture, chosen by the factSchID intent extra, and lets the faculty mark
 * attendance and a rating for each student, then sends either that list or a postpone remark to
 * the server. onCreate wires the buttons and the mark-all checkbox, then getLoad fetches the
 * lecture through Volley and fills the header views and studentDataList. Students appear either as
 * one whole list through StudentListAdapter or filtered by selectedGroup through
 * GroupedStudentListAdapter, whose list holds the same PojoStudentData objects, so edits made in
 * either view reach markAttendance. The checkbox's tag tells a user tap apart from a sync done in
 * code. A successful save or postpone sets isAttendanceMarked, so onBackPressed hands a result
 * code back to the screen that opened this one.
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
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the Context for every dialog, adapter and request below. Volley delivers its
 * responses on the main thread, so the fields are read and written from one thread only.
 */
public class LectureDetailsActivity extends AppCompatActivity {

    private static final String TAG = "LectureDetailsActivity";

    /**
     * Simply this, kept in a field so the anonymous listeners and inner adapters can pass the
     * activity as a Context.
     */
    AppCompatActivity activity;
    /**
     * One spinner field shared by all three requests; each request replaces it with a new dialog,
     * and giveMessage, giveError and the Volley callbacks dismiss whichever one is current.
     */
    ProgressDialog progress;
    Intent previousIntent;
    /**
     * Set once from the intent in onCreate and sent as the factSchID parameter by getLoad,
     * markAttendance and postponeRequest.
     */
    String factSchID = "";

    RelativeLayout layoutData;
    TextView tvTopicName, tvSubTopicName, tvSubjectName, tvPlace, tvDuration, tvTime, tvStatus, tvLectureDate;
    TextView tvNoData, tvNoStudents;
    RecyclerView recyclerStudents, recyclerGrouping;
    MaterialButton btnSaveAttendance, btnPostpone;
    LinearLayout layoutBulkOperations;
    MaterialCheckBox chkMarkAll;
    MaterialButton btnBulkRating;

    /**
     * Master list of students in server order. It is replaced wholesale on each successful load
     * and is the only list that markAttendance serialises.
     */
    List<PojoStudentData> studentDataList;
    /**
     * Subset of studentDataList whose group name matches selectedGroup, ignoring case. It holds
     * the same object references, not copies, so toggles and ratings made through the grouped
     * adapter change the master list too.
     */
    List<PojoStudentData> studentDataGroupedList;
    /**
     * Group tabs in server order; a load marks only the first as selected, and a tab tap keeps
     * exactly one selected.
     */
    List<PojoStudentGroup> studentGroupList;

    /**
     * Set when isGroupingEnabled in the load response is "1"; it decides whether bulk actions and
     * refreshes touch only the students of selectedGroup or every student.
     */
    boolean isGroupingEnabled = false;
    /**
     * Name of the active group tab, compared case-insensitively against each student's group name;
     * a load sets it to the first group sent by the server.
     */
    String selectedGroup = "";
    /**
     * Mirrors attendanceOption from the response; the adapters read it while binding and hide the
     * checkbox and rating controls while it is false.
     */
    boolean isAttendanceEnabled = false;
    /**
     * Becomes true only after a successful save or postpone response, which tells onBackPressed to
     * set a result code.
     */
    boolean isAttendanceMarked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_details);

        // Shows the toolbar up arrow; its press reaches onOptionsItemSelected, which routes it
        // through onBackPressed so the result code is still set.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;

        previousIntent = getIntent();
        // getStringExtra returns null when the caller passed no factSchID; the value is sent
        // unchanged in every request.
        factSchID = previousIntent.getStringExtra("factSchID");

        // The lists start empty so the mark-all listener, the adapters and markAttendance can
        // iterate them before the first response arrives.
        studentDataList = new ArrayList<>();
        studentGroupList = new ArrayList<>();
        studentDataGroupedList = new ArrayList<>();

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
        recyclerGrouping = findViewById(R.id.recyclerGrouping);
        btnSaveAttendance = findViewById(R.id.btnSaveAttendance);
        btnPostpone = findViewById(R.id.btnPostpone);
        layoutBulkOperations = findViewById(R.id.layoutBulkOperations);
        chkMarkAll = findViewById(R.id.chkMarkAll);
        btnBulkRating = findViewById(R.id.btnBulkRating);

        // The tag starts as FROM_CHECKED_CHANGE so the first change the user makes to the checkbox
        // counts as a real bulk action; FROM_ADAPTER is set only right before setChecked calls
        // made from code.
        chkMarkAll.setTag("FROM_CHECKED_CHANGE");
        recyclerStudents.setLayoutManager(new LinearLayoutManager(activity));
        // Group tabs scroll sideways while the students scroll vertically in the other list.
        recyclerGrouping.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerStudents.setHasFixedSize(true);

        // Saving asks for confirmation first: only Yes calls markAttendance, and No just closes
        // the dialog. setCancelable(false) keeps the dialog open until one of the two buttons is
        // chosen.
        btnSaveAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialAlertDialogBuilder(activity).setMessage("Are you sure you want to save attendance?").setCancelable(false)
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
                        })
                        .show();
            }
        });

        btnPostpone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog collects a remark and passes it through the listener to
                // postponeRequest, which sends it as postponeRemark.
                PostponeRequestDialog dialog = new PostponeRequestDialog(activity, "Postpone Request", new PostponeRequestDialog.OnPostponeRequestListener() {
                    @Override
                    public void onRequest(String remark) {
                        postponeRequest(remark);
                    }
                });
                dialog.show();
            }
        });

        // The tag separates user taps from programmatic syncs. Example: with every student
        // checked, the user unticks one row; the adapter finds not all are marked, sets
        // FROM_ADAPTER and unchecks this box. The listener then sees FROM_ADAPTER, only resets the
        // tag, and leaves the other students checked instead of clearing them all.
        chkMarkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A null tag or FROM_ADAPTER means setChecked was called from code to mirror the
                // students' state, so no student changes; any other tag means the user toggled the
                // box.
                if (chkMarkAll.getTag() != null && !chkMarkAll.getTag().equals("FROM_ADAPTER")) {
                    for (int i = 0; i < studentDataList.size(); i++) {
                        if (isGroupingEnabled) {
                            // With grouping on, only students in the visible group are changed, so
                            // other groups keep their marks.
                            if (studentDataList.get(i).getGroupName().equalsIgnoreCase(selectedGroup))
                                studentDataList.get(i).setStudentAttendanceByFaculty(b);
                        } else {
                            studentDataList.get(i).setStudentAttendanceByFaculty(b);
                        }
                    }
                    // The tag is reset before the refresh; the refresh then finds the box already
                    // matching the students and leaves the tag as it is, without firing this
                    // listener again.
                    chkMarkAll.setTag("FROM_CHECKED_CHANGE");
                    // Each refresh builds a new adapter, so every visible row rebinds with the new
                    // attendance values.
                    if (isGroupingEnabled)
                        setStudentDataGroupedList();
                    else
                        setStudentDataInStudentList();
                } else {
                    // Programmatic sync: only clear the FROM_ADAPTER mark so the next user tap is
                    // handled as a bulk action again.
                    chkMarkAll.setTag("FROM_CHECKED_CHANGE");
                }
            }
        });

        btnBulkRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with 1 as its starting value, where the per-student buttons
                // pass the student's current rating. The chosen rating overwrites every student in
                // the visible group, or every student when grouping is off, and stays local until
                // markAttendance sends it.
                RatingDialog dialog = new RatingDialog(activity, 1, new RatingDialog.OnRatingDoneListener() {
                    @Override
                    public void OnComplete(int rating) {
                        if (isGroupingEnabled) {
                            for (int i = 0; i < studentDataList.size(); i++) {
                                if (studentDataList.get(i).getGroupName().equalsIgnoreCase(selectedGroup)) {
                                    studentDataList.get(i).setRatingByFaculty(rating);
                                }
                            }
                            // Rebuilding the grouped list rebinds the rows so the new rating shows
                            // at once.
                            setStudentDataGroupedList();
                        } else {
                            for (int i = 0; i < studentDataList.size(); i++) {
                                studentDataList.get(i).setRatingByFaculty(rating);
                            }
                            setStudentDataInStudentList();
                        }
                    }
                });
                dialog.show();
            }
        });

        // Loading starts only after every listener is wired, so the response can refresh the lists
        // and the checkbox.
        getLoad();
    }

    /**
     * Every menu item, the up arrow included, is treated as back, so the result code logic in
     * onBackPressed also covers toolbar navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //on toolbar back arrow pressed
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //set result if attendance marked
        if (isAttendanceMarked) setResult(LectureListActivity.INTENT_ACTIVITY_RESULT_CODE);
        // setResult must run before super.onBackPressed, which finishes the activity and delivers
        // whatever result is set at that moment.
        super.onBackPressed();
    }

    /**
     * Fetches the lecture under request_code getLectureDetails and fills the screen. When offline
     * it shows ConnectionManager's dialog and sends nothing; otherwise a non-cancelable spinner
     * stays up until a callback dismisses it. The parsed students replace studentDataList, then
     * either the group tabs and grouped list or the whole list are shown.
     */
    private void getLoad(){

        try {

            // Offline path: no spinner and no request, and nothing in this method tries again
            // later.
            if(!ConnectionManager.isOnline(activity)){
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
            }else{
                progress = new ProgressDialog(activity);
                progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();

                // site_id and authorization are read from SessionPref each time a request is
                // built.
                RequestParameter request = new RequestParameter();
                request.setUri(ApiUrls.api);
                request.setParam("request_code", "getLectureDetails");
                request.setParam("factSchID", factSchID);
                request.setParam("site_id", SessionPref.getString("site_id",activity));
                request.setParam("authorization", SessionPref.getString("authorization",activity));

                try {

                    Log.d(TAG, request.getUri());
                    request.getParams();

                    // A GET whose parameters are appended after '?' from getEncodedParams, so the
                    // server reads them all from the query string.
                    StringRequest stringRequest = new StringRequest(
                            Request.Method.GET,
                            request.getUri() + "?" + request.getEncodedParams(),
                            new com.android.volley.Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {

                                    // Any exception in this block, such as a body that is not JSON
                                    // or has no success key, reaches the outer catch, which shows
                                    // the generic Snackbar and a Toast with the exception text.
                                    try {

                                        if (progress != null || progress.isShowing())
                                            progress.dismiss();

                                        Log.d(TAG, "server response => " + response);

                                        // A null body goes straight to giveError.
                                        if (response != null) {

                                            JSONObject j = new JSONObject(response);

                                            // success is compared with the ApiParams codes; a
                                            // value that matches none of the three branches shows
                                            // nothing more, though the spinner is already
                                            // dismissed.
                                            if (j.getInt("success") == ApiParams.RESPONSE_SUCCESS) {

                                                // Exceptions in the success branch, such as a
                                                // missing lectureStatus or a non-numeric rating, are
                                                // caught here and shown only as a Toast; views
                                                // filled before the failure keep their new values.
                                                try {

                                                    JSONObject data = null;
                                                    JSONArray studentListJsonArray = null, studentGroupListJsonArray = null;

                                                    // Optional keys fall back to empty strings;
                                                    // org.json's isNull is true both for a missing key
                                                    // and for a JSON null.
                                                    if (!j.isNull("data"))
                                                        data = j.getJSONObject("data");

                                                    if (data != null) {

                                                        // data available

                                                        findViewById(R.id.layoutData).setVisibility(View.VISIBLE);

                                                        if (!data.isNull("student_list"))
                                                            studentListJsonArray = data.getJSONArray("student_list");

                                                        if (!data.isNull("student_group"))
                                                            studentGroupListJsonArray = data.getJSONArray("student_group");

                                                        String factSchID = "";
                                                        String subject_name = "";
                                                        String topic_name = "";
                                                        String sub_topic_name = "";
                                                        String class_room_name = "";
                                                        String lecture_duration_in_minutes = "";
                                                        String lectureScheduleDate = "";
                                                        String lectureScheduleTime = "";
                                                        String attendance_option = "";
                                                        String lectureStatus = "";
                                                        String grouping_enabled = "";
                                                        String postpone_option = "";

                                                        if (!data.isNull("factSchID"))
                                                            factSchID = data.getString("factSchID");

                                                        if (!data.isNull("subject_name"))
                                                            subject_name = data.getString("subject_name");

                                                        if (!data.isNull("topic_name"))
                                                            topic_name = data.getString("topic_name");

                                                        if (!data.isNull("sub_topic_name"))
                                                            sub_topic_name = data.getString("sub_topic_name");

                                                        if (!data.isNull("classRoomName"))
                                                            class_room_name = data.getString("classRoomName");

                                                        if (!data.isNull("lecture_duration_in_minutes"))
                                                            lecture_duration_in_minutes = data.getString("lecture_duration_in_minutes");

                                                        if (!data.isNull("lectureScheduleDate"))
                                                            lectureScheduleDate = data.getString("lectureScheduleDate");

                                                        if (!data.isNull("lectureScheduleTime"))
                                                            lectureScheduleTime = data.getString("lectureScheduleTime");

                                                        if (!data.isNull("attendanceOption"))
                                                            attendance_option = data.getString("attendanceOption");

                                                        // Unlike the fields above, lectureStatus,
                                                        // isGroupingEnabled and postponeOption are read
                                                        // without isNull checks, so a missing key throws
                                                        // JSONException into the inner catch and the rest of
                                                        // the setup is skipped.
                                                        lectureStatus = data.getString("lectureStatus");

                                                        grouping_enabled = data.getString("isGroupingEnabled");

                                                        postpone_option = data.getString("postponeOption");

                                                        tvTopicName.setText(topic_name);

                                                        // An empty sub-topic uses GONE, so no blank line is
                                                        // left in the header.
                                                        tvSubTopicName.setVisibility(sub_topic_name.isEmpty() ? View.GONE : View.VISIBLE);
                                                        tvSubTopicName.setText(sub_topic_name);

                                                        tvSubjectName.setText("Subject | " + subject_name);

                                                        tvPlace.setText("Place | " + class_room_name);

                                                        // Durations over 60 minutes are split by integer
                                                        // division and remainder: 135 gives "2 Hour 15
                                                        // Min.", while exactly 60 stays "60 Min.". An empty
                                                        // value shows "Duration |  Min.", and a non-numeric
                                                        // one throws NumberFormatException into the inner
                                                        // catch.
                                                        if (!lecture_duration_in_minutes.isEmpty() && Integer.parseInt(lecture_duration_in_minutes) > 60) {
                                                            tvDuration.setText("Duration | " + (Integer.parseInt(lecture_duration_in_minutes) / 60) + " Hour " + (Integer.parseInt(lecture_duration_in_minutes) % 60) + " Min.");
                                                        } else {
                                                            tvDuration.setText("Duration | " + lecture_duration_in_minutes + " Min.");
                                                        }

                                                        tvTime.setText(lectureScheduleTime);
                                                        tvStatus.setText(lectureStatus);
                                                        tvLectureDate.setText(lectureScheduleDate);

                                                        // Only the string "1", ignoring case, enables
                                                        // editing; any other value, including the empty
                                                        // default when attendanceOption is missing or null,
                                                        // hides the save button and the bulk controls.
                                                        if (attendance_option.equalsIgnoreCase("1")) {
                                                            btnSaveAttendance.setVisibility(View.VISIBLE);
                                                            layoutBulkOperations.setVisibility(View.VISIBLE);
                                                            isAttendanceEnabled = true;
                                                        } else {
                                                            btnSaveAttendance.setVisibility(View.GONE);
                                                            layoutBulkOperations.setVisibility(View.GONE);
                                                            isAttendanceEnabled = false;
                                                        }

                                                        // The postpone button follows the same rule: visible
                                                        // only when postponeOption is "1".
                                                        if (postpone_option.equalsIgnoreCase("1")) {
                                                            btnPostpone.setVisibility(View.VISIBLE);
                                                        } else {
                                                            btnPostpone.setVisibility(View.GONE);
                                                        }

                                                        // setup student list
                                                        if (studentListJsonArray != null && studentListJsonArray.length() > 0) {

                                                            // A fresh list replaces the old one, so a reload
                                                            // never duplicates students.
                                                            studentDataList = new ArrayList<>();

                                                            for (int i = 0; i < studentListJsonArray.length(); i++) {

                                                                JSONObject item = studentListJsonArray.getJSONObject(i);

                                                                // Every student key is read with getString and no
                                                                // null check; a missing key aborts the whole list in
                                                                // the inner catch.
                                                                String factStudentID = item.getString("factStudentID");
                                                                String studentName = item.getString("studentName");
                                                                String student_attendance_option = item.getString("studentAttendanceBySelf");
                                                                String student_attendance_by_faculty = item.getString("studentAttendanceByFaculty");
                                                                String student_group = item.getString("student_group");
                                                                String rating_by_faculty = item.getString("ratingByFaculty");

                                                                PojoStudentData pojoStudent = new PojoStudentData();
                                                                pojoStudent.setFactStudentID(factStudentID);
                                                                // The 1-based server position is built into the
                                                                // display name, so numbering follows the full list.
                                                                // A group holding the 2nd and 5th students therefore
                                                                // shows "2." and "5.".
                                                                pojoStudent.setStudentName((i + 1) + ". " + studentName);
                                                                // Both attendance flags are true only for "1"; any
                                                                // other string counts as not marked.
                                                                pojoStudent.setStudentAttendanceBySelf(student_attendance_option.equalsIgnoreCase("1"));
                                                                pojoStudent.setStudentAttendanceByFaculty(student_attendance_by_faculty.equalsIgnoreCase("1"));
                                                                pojoStudent.setGroupName(student_group);
                                                                // ratingByFaculty must be an integer string,
                                                                // otherwise parseInt throws and the list setup stops
                                                                // in the inner catch.
                                                                pojoStudent.setRatingByFaculty(Integer.parseInt(rating_by_faculty));

                                                                studentDataList.add(pojoStudent);
                                                            }

                                                            // handle grouping
                                                            // according to the available group, show student in tabs

                                                            if (grouping_enabled.equalsIgnoreCase("1")) {

                                                                // The flag is set even when the group array turns
                                                                // out empty.
                                                                isGroupingEnabled = true;

                                                                // show list according to group

                                                                if (studentGroupListJsonArray != null && studentGroupListJsonArray.length() > 0) {

                                                                    // The tab list is rebuilt, and the first group
                                                                    // becomes selectedGroup and the highlighted tab. If
                                                                    // grouping is on but the group array is null or
                                                                    // empty, this branch sets no student adapter.
                                                                    studentGroupList = new ArrayList<>();

                                                                    for (int i = 0; i < studentGroupListJsonArray.length(); i++) {

                                                                        String item = studentGroupListJsonArray.getString(i);

                                                                        PojoStudentGroup pojoStudentGroup = new PojoStudentGroup();
                                                                        pojoStudentGroup.setGroupName(item);

                                                                        if (i == 0) {
                                                                            selectedGroup = item;
                                                                            pojoStudentGroup.setGroupSelected(true);
                                                                        }

                                                                        studentGroupList.add(pojoStudentGroup);
                                                                    }

                                                                    // The group adapter reads studentGroupList and
                                                                    // selectedGroup directly, so both are filled before
                                                                    // setStudentDataGroupedList builds the students for
                                                                    // the first tab.
                                                                    StudentGroupAdapter adapter = new StudentGroupAdapter();
                                                                    recyclerGrouping.setAdapter(adapter);

                                                                    setStudentDataGroupedList();
                                                                }

                                                            } else {
                                                                // Grouping off: show every student and sync the
                                                                // checkbox with the full list.
                                                                setStudentDataInStudentList();
                                                            }

                                                            layoutData.setVisibility(View.VISIBLE);

                                                        } else {
                                                            // No students: clearing the adapter removes rows
                                                            // from a previous load, and only the empty-students
                                                            // message shows while the header stays filled.
                                                            recyclerStudents.setAdapter(null);
                                                            tvNoStudents.setVisibility(View.VISIBLE);
                                                            tvNoData.setVisibility(View.GONE);
                                                        }

                                                    } else {

                                                        // data not available

                                                        recyclerStudents.setAdapter(null);
                                                        // No data object: the whole detail layout hides and
                                                        // the server message appears twice, as a Toast and
                                                        // as a Snackbar.
                                                        findViewById(R.id.layoutData).setVisibility(View.GONE);
                                                        tvNoData.setVisibility(View.VISIBLE);
                                                        tvNoStudents.setVisibility(View.GONE);
                                                        Toast.makeText(activity, j.getString("message"), Toast.LENGTH_SHORT).show();
                                                        giveMessage(j.getString("message"));
                                                    }

                                                } catch (Exception ex) {
                                                    Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
                                                    ex.printStackTrace();
                                                }


                                            } else if (j.getInt("success") == ApiParams.NOT_FOUND) {

                                                // NOT_FOUND gives the same empty state as a missing
                                                // data object.
                                                findViewById(R.id.layoutData).setVisibility(View.GONE);
                                                tvNoData.setVisibility(View.VISIBLE);
                                                tvNoStudents.setVisibility(View.GONE);
                                                Toast.makeText(activity, j.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(j.getString("message"));

                                            } else if (j.getInt("success") == ApiParams.BAD_REQUEST) {
                                                // BAD_REQUEST only reports the message and leaves
                                                // the layout as it was.
                                                Toast.makeText(activity, j.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(j.getString("message"));
                                            }


                                        } else {
                                            giveError();
                                        }

                                    } catch (Exception ex) {
                                        // giveError also dismisses the spinner, in case the
                                        // exception came before the dismiss at the top.
                                        giveError();
                                        Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
                                        ex.printStackTrace();
                                    }

                                }
                            },
                            new com.android.volley.Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    // Network or timeout failures only dismiss the spinner and
                                    // toast the VolleyError text; the screen keeps what it showed
                                    // before.
                                    if (progress != null)
                                        progress.dismiss();

                                    Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                                    error.printStackTrace();

                                }
                            });


                    // Timeout of 150000 ms (150 s), 0 retries and backoff multiplier 1: a slow
                    // server gets one long attempt and the request is never resent.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            150000,
                            0,
                            1));

                    // Volley can cache GET responses; clearing the shared cache first keeps a
                    // stored copy of an earlier response from being delivered instead of fresh
                    // data.
                    AppController.getInstance().getRequestQueue().getCache().clear();

                    // AppController's shared queue runs the request off the main thread and calls
                    // the listeners back on it.
                    AppController.getInstance().addToRequestQueue(stringRequest);

                }catch (Exception e){
                    // Setup failures before the request is queued dismiss the spinner and toast
                    // the exception.
                    if (progress != null)
                        progress.dismiss();

                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            // Outer catch for failures before the spinner exists, such as in the connectivity
            // check.
            if (progress != null)
                progress.dismiss();

            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Sends every student in studentDataList, not just the visible group, with the faculty's mark
     * and rating, under request_code markAttendanceByFaculty. On success it sets
     * isAttendanceMarked and leaves the screen through onBackPressed.
     */
    private void markAttendance() {
        try {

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

                // Each entry looks like {"factStudentID": id, "studentAttendanceByFaculty": "1",
                // "ratingByFaculty": "3"}; both values are sent as strings.
                JSONArray studentList = new JSONArray();

                for (int i = 0; i < studentDataList.size(); i++) {
                    JSONObject object = new JSONObject();
                    PojoStudentData studentData = studentDataList.get(i);

                    object.put("factStudentID",studentData.getFactStudentID());
                    object.put("studentAttendanceByFaculty",studentData.isStudentAttendanceByFaculty() ? "1" : "0");
                    object.put("ratingByFaculty",studentData.getRatingByFaculty()+"");

                    studentList.put(object);
                }

                RequestParameter request = new RequestParameter();
                request.setUri(ApiUrls.api);
                request.setParam("request_code", "markAttendanceByFaculty");
                request.setParam("factSchID", factSchID);
                request.setParam("site_id", SessionPref.getString("site_id",activity));
                // Unlike getLoad, saving also sends faculty_id from SessionPref.
                request.setParam("faculty_id", SessionPref.getString("faculty_id",activity));
                request.setParam("authorization", SessionPref.getString("authorization",activity));
                // The whole student array goes as one JSON string parameter.
                request.setParam("student_list", studentList.toString());

                try {

                    // Logcat truncates long entries, so strings over 4000 characters are logged in
                    // pieces. For a length of 9500, chunkCount is 2 and the loop logs [0,4000),
                    // [4000,8000) and then the rest from 8000.
                    int maxLogSize = 4000;
                    request.getEncodedParams();
                    String s = request.getUri() + " student_list=" + studentList.toString();
                    if (s.length() > maxLogSize) {

                        Log.v(TAG, "sb.length = " + s.length());

                        int chunkCount = s.length() / maxLogSize;     // integer division
                        for (int i = 0; i <= chunkCount; i++) {
                            int max = maxLogSize * (i + 1);
                            // The last piece takes everything from its start, because an end index
                            // past the string length would throw.
                            if (max >= s.length()) {

                                Log.v(TAG, "chunk " + i + " of " + chunkCount + ":" + s.substring(maxLogSize * i));
                            } else {

                                Log.v(TAG, "chunk " + i + " of " + chunkCount + ":" + s.substring(maxLogSize * i, max));
                            }
                        }
                    } else {
                        Log.v(TAG, s.toString());
                    }

                    request.getParams();

                    // Although the method is POST, all parameters, student_list included, travel
                    // in the URL query string; this StringRequest overrides no body method.
                    StringRequest stringRequest = new StringRequest(
                            Request.Method.POST,
                            request.getUri() + "?" + request.getEncodedParams(),
                            new com.android.volley.Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {

                                    try {

                                        if (progress != null || progress.isShowing())
                                            progress.dismiss();

                                        Log.d(TAG, "server response => " + response);

                                        if (response != null) {

                                            JSONObject j = new JSONObject(response);

                                            // The flag is set before onBackPressed so the result
                                            // code is attached when the activity finishes; the
                                            // Toast is made afterwards with the finishing activity
                                            // as context.
                                            if (j.getInt("success") == ApiParams.RESPONSE_SUCCESS) {

                                                isAttendanceMarked = true;
                                                onBackPressed();
                                                Toast.makeText(activity, j.getString("message"), Toast.LENGTH_SHORT).show();

                                            } else if (j.getInt("success") == ApiParams.NOT_FOUND) {
                                                // On NOT_FOUND or BAD_REQUEST the screen stays open
                                                // so the marks can be changed and saved again.
                                                Toast.makeText(activity, j.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(j.getString("message"));
                                            } else if (j.getInt("success") == ApiParams.BAD_REQUEST) {
                                                Toast.makeText(activity, j.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(j.getString("message"));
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
                            new com.android.volley.Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    // Failures leave every local mark in place, so pressing save
                                    // again resends the same list.
                                    if (progress != null)
                                        progress.dismiss();

                                    Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                                    error.printStackTrace();

                                }
                            });


                    // Same single 150-second attempt as in getLoad.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            150000,
                            0,
                            1));

                    AppController.getInstance().getRequestQueue().getCache().clear();

                    AppController.getInstance().addToRequestQueue(stringRequest);

                } catch (Exception e) {
                    if (progress != null)
                        progress.dismiss();

                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (progress != null)
                progress.dismiss();

            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Sends the remark with department_id and faculty_id under request_code postponeRequest. The
     * flow matches markAttendance: offline dialog or spinner, then a POST whose parameters are all
     * in the query string.
     */
    private void postponeRequest(String remark){

        try {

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

                RequestParameter request = new RequestParameter();
                request.setUri(ApiUrls.api);
                request.setParam("request_code", "postponeRequest");
                request.setParam("factSchID", factSchID);
                request.setParam("site_id", SessionPref.getString("site_id",activity));
                request.setParam("faculty_id", SessionPref.getString("faculty_id",activity));
                request.setParam("authorization", SessionPref.getString("authorization",activity));

                // The remark comes unchanged from PostponeRequestDialog.
                request.setParam("postponeRemark", remark);
                request.setParam("department_id", SessionPref.getString("department_id",activity));

                try {

                    Log.d(TAG, request.getUri());
                    request.getParams();

                    StringRequest stringRequest = new StringRequest(
                            Request.Method.POST,
                            request.getUri() + "?" + request.getEncodedParams(),
                            new com.android.volley.Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {

                                    try {

                                        if (progress != null || progress.isShowing())
                                            progress.dismiss();

                                        Log.d(TAG, "server response => " + response);

                                        if (response != null) {

                                            JSONObject j = new JSONObject(response);

                                            // A successful postpone also sets isAttendanceMarked,
                                            // so the caller receives the same result code as after
                                            // a save.
                                            if (j.getInt("success") == ApiParams.RESPONSE_SUCCESS) {

                                                isAttendanceMarked = true;
                                                onBackPressed();
                                                Toast.makeText(activity, j.getString("message"), Toast.LENGTH_SHORT).show();

                                            } else if (j.getInt("success") == ApiParams.NOT_FOUND) {
                                                Toast.makeText(activity, j.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(j.getString("message"));
                                            } else if (j.getInt("success") == ApiParams.BAD_REQUEST) {
                                                Toast.makeText(activity, j.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(j.getString("message"));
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
                            new com.android.volley.Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    if (progress != null)
                                        progress.dismiss();

                                    Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                                    error.printStackTrace();

                                }
                            });


                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            150000,
                            0,
                            1));

                    AppController.getInstance().getRequestQueue().getCache().clear();

                    AppController.getInstance().addToRequestQueue(stringRequest);

                } catch (Exception e) {
                    if (progress != null)
                        progress.dismiss();

                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (progress != null)
                progress.dismiss();

            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Syncs the mark-all checkbox with the whole list, then rebinds it through a fresh
     * StudentListAdapter. isAllAttendanceMarked stays true for an empty list, so the box becomes
     * checked when there are no students.
     */
    void setStudentDataInStudentList() {

        //set data in student list
        //if check all checkbox is checked or unchecked according to all students' attendance

        boolean isAllAttendanceMarked = true;

        for (int i = 0; i < studentDataList.size(); i++) {
            if(studentDataList.get(i).isStudentAttendanceByFaculty() == false){
                isAllAttendanceMarked = false;
            }
        }

        // When the box already matches, no change event fires, so the tag is just reset. Otherwise
        // FROM_ADAPTER is set first, because setChecked calls the listener synchronously and the
        // listener must see that tag to skip its bulk change.
        if(chkMarkAll.isChecked() == isAllAttendanceMarked){
            chkMarkAll.setTag("FROM_CHECKED_CHANGE");
        }else{
            chkMarkAll.setTag("FROM_ADAPTER");
            chkMarkAll.setChecked(isAllAttendanceMarked);
        }

        LectureDetailsActivity.StudentListAdapter adapter = new LectureDetailsActivity.StudentListAdapter();
        recyclerStudents.setAdapter(adapter);
    }

    /**
     * Rebuilds studentDataGroupedList from selectedGroup, checks the box only if every student in
     * that group is marked, then attaches a new GroupedStudentListAdapter. Called after a load, a
     * tab tap, a bulk mark and a bulk rating.
     */
    void setStudentDataGroupedList() {

        //set data in grouped student list
        //if check all checkbox is checked or unchecked according to all students' attendance

        studentDataGroupedList = new ArrayList<>();

        boolean isAllAttendanceMarked = true;

        // Matching ignores case: a student whose group is "a" appears under tab "A".
        for (int i = 0; i < studentDataList.size(); i++) {
            if (studentDataList.get(i).getGroupName().equalsIgnoreCase(selectedGroup)) {

                if(studentDataList.get(i).isStudentAttendanceByFaculty() == false){
                    isAllAttendanceMarked = false;
                }

                studentDataGroupedList.add(studentDataList.get(i));
            }
        }

        // Same tag rule as the ungrouped version, judged only on the visible group.
        if (chkMarkAll.isChecked() == isAllAttendanceMarked) {
            chkMarkAll.setTag("FROM_CHECKED_CHANGE");
        } else {
            chkMarkAll.setTag("FROM_ADAPTER");
            chkMarkAll.setChecked(isAllAttendanceMarked);
        }

        LectureDetailsActivity.GroupedStudentListAdapter adapter = new LectureDetailsActivity.GroupedStudentListAdapter();
        // The layout manager and fixed size are set again on every call, together with the new
        // adapter.
        recyclerStudents.setLayoutManager(new LinearLayoutManager(activity));
        recyclerStudents.setHasFixedSize(true);
        recyclerStudents.setAdapter(adapter);
    }

    /**
     * Dismisses the current spinner, if any, then shows the text as a short Snackbar on
     * baseLayout; any exception while doing so is only printed, so the message can be lost without
     * stopping the screen.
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
     * Same as giveMessage with a fixed generic text, used for null bodies and parse failures.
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
     * Mutable row for one student, shared by both student lists; the adapters, the bulk actions
     * and markAttendance all read or change the same instances.
     */
    class PojoStudentData {

        String factStudentID;
        String studentName;
        boolean studentAttendanceBySelf;
        /**
         * The faculty's mark, edited on screen and sent back as "1" or "0" by markAttendance.
         */
        boolean studentAttendanceByFaculty;

        /**
         * Compared case-insensitively with selectedGroup to decide which tab the student belongs
         * to.
         */
        String groupName;

        /**
         * Parsed from the response as an integer and sent back as a string.
         */
        int ratingByFaculty;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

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
    }

    /**
     * One tab entry; isGroupSelected only picks the tab colours, while selectedGroup decides which
     * students are listed.
     */
    class PojoStudentGroup {

        String groupName;
        boolean isGroupSelected;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public boolean isGroupSelected() {
            return isGroupSelected;
        }

        public void setGroupSelected(boolean groupSelected) {
            isGroupSelected = groupSelected;
        }
    }

    /**
     * Horizontal tab strip over studentGroupList; the selected tab is drawn in the dark primary
     * colour with white text and the others with the colours swapped.
     */
    private class StudentGroupAdapter extends RecyclerView.Adapter<StudentGroupAdapter.ViewHolder> {

        @NonNull
        @Override
        public StudentGroupAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StudentGroupAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_student_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StudentGroupAdapter.ViewHolder holder, int position) {

            // The label is "Group" followed directly by the server's group name.
            holder.tvGroupName.setText("Group" + studentGroupList.get(position).getGroupName());

            if (studentGroupList.get(position).isGroupSelected()) {
                holder.cardGroup.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                holder.tvGroupName.setTextColor(getResources().getColor(R.color.bg_color_white));
            } else {
                holder.cardGroup.setBackgroundColor(getResources().getColor(R.color.bg_color_white));
                holder.tvGroupName.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }

            // Tapping a tab selects it, clears every other tab, rebuilds the student list for the
            // new group, and calls notifyDataSetChanged so every tab recolours.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    studentGroupList.get(position).setGroupSelected(true);
                    selectedGroup = studentGroupList.get(position).getGroupName();

                    for (int i = 0; i < studentGroupList.size(); i++) {
                        // The tapped tab is skipped here because it was just set to selected
                        // above.
                        if (i != position)
                            studentGroupList.get(i).setGroupSelected(false);
                    }

                    setStudentDataGroupedList();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return studentGroupList.size();
        }

        /**
         * Caches the tab's label and card so binding does not search the view tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvGroupName;
            MaterialCardView cardGroup;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                tvGroupName = itemView.findViewById(R.id.tvGroupName);
                cardGroup = itemView.findViewById(R.id.cardGroup);
            }
        }
    }

    /**
     * Rows for every student in studentDataList, used when grouping is off.
     */
    private class StudentListAdapter extends RecyclerView.Adapter<LectureDetailsActivity.StudentListAdapter.ViewHolder> {

        @NonNull
        @Override
        public LectureDetailsActivity.StudentListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LectureDetailsActivity.StudentListAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_student_attendance, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LectureDetailsActivity.StudentListAdapter.ViewHolder holder, int position) {

            holder.tvStudentName.setText(studentDataList.get(position).getStudentName());
            // Checkbox state comes from the model on each bind, so recycled rows show the right
            // mark.
            holder.chkAttendance.setChecked(studentDataList.get(position).isStudentAttendanceByFaculty());
            holder.tvRating.setText(studentDataList.get(position).getRatingByFaculty() + "");

            // While editing is off, the controls use INVISIBLE rather than GONE so rows keep the
            // same layout, and no click listeners are attached.
            if (isAttendanceEnabled) {
                holder.chkAttendance.setVisibility(View.VISIBLE);
                holder.tvRating.setVisibility(View.VISIBLE);
                holder.imgBtnRating.setVisibility(View.VISIBLE);

                // Tapping anywhere on the row flips the student's mark in the model and updates
                // this row's checkbox directly, without rebinding the list.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        studentDataList.get(position).setStudentAttendanceByFaculty(!studentDataList.get(position).isStudentAttendanceByFaculty());
                        holder.chkAttendance.setChecked(studentDataList.get(position).isStudentAttendanceByFaculty());

                        // Here the all-marked check covers all of studentDataList, matching what
                        // the mark-all box changes when grouping is off.
                        boolean isAllAttendanceMarked = true;

                        for (int i = 0; i < studentDataList.size(); i++) {
                            if(studentDataList.get(i).isStudentAttendanceByFaculty() == false){
                                isAllAttendanceMarked = false;
                            }
                        }

                        // Same tag rule as setStudentDataInStudentList, so an unchecked row
                        // unticks the box without clearing other students.
                        if(chkMarkAll.isChecked() == isAllAttendanceMarked){
                            chkMarkAll.setTag("FROM_CHECKED_CHANGE");
                        }else{
                            chkMarkAll.setTag("FROM_ADAPTER");
                            chkMarkAll.setChecked(isAllAttendanceMarked);
                        }
                    }
                });

                // The per-student dialog opens at the student's current rating and writes the
                // result back only to that student.
                holder.imgBtnRating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RatingDialog dialog = new RatingDialog(activity, studentDataList.get(position).getRatingByFaculty(), new RatingDialog.OnRatingDoneListener() {
                            @Override
                            public void OnComplete(int rating) {
                                // Only the rating text is updated, so the rest of the list is not
                                // rebound.
                                studentDataList.get(position).setRatingByFaculty(rating);
                                holder.tvRating.setText(studentDataList.get(position).getRatingByFaculty() + "");
                            }
                        });
                        dialog.show();
                    }
                });

            } else {
                holder.chkAttendance.setVisibility(View.INVISIBLE);
                holder.tvRating.setVisibility(View.INVISIBLE);
                holder.imgBtnRating.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return studentDataList.size();
        }

        /**
         * Caches the four row views so binding does not search the view tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvStudentName;
            ImageButton imgBtnRating;
            MaterialCheckBox chkAttendance;
            TextView tvRating;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                tvStudentName = itemView.findViewById(R.id.tvStudentName);
                imgBtnRating = itemView.findViewById(R.id.imgBtnRating);
                chkAttendance = itemView.findViewById(R.id.chkAttendance);
                tvRating = itemView.findViewById(R.id.tvRating);
            }
        }
    }

    /**
     * Same row layout and behaviour as StudentListAdapter, but reads studentDataGroupedList; since
     * those entries are the master list's objects, changes here are what markAttendance sends.
     */
    private class GroupedStudentListAdapter extends RecyclerView.Adapter<LectureDetailsActivity.GroupedStudentListAdapter.ViewHolder> {

        @NonNull
        @Override
        public LectureDetailsActivity.GroupedStudentListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LectureDetailsActivity.GroupedStudentListAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_student_attendance, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LectureDetailsActivity.GroupedStudentListAdapter.ViewHolder holder, int position) {

            holder.tvStudentName.setText(studentDataGroupedList.get(position).getStudentName());
            holder.chkAttendance.setChecked(studentDataGroupedList.get(position).isStudentAttendanceByFaculty());
            holder.tvRating.setText(studentDataGroupedList.get(position).getRatingByFaculty() + "");

            if (isAttendanceEnabled) {
                holder.chkAttendance.setVisibility(View.VISIBLE);
                holder.tvRating.setVisibility(View.VISIBLE);
                holder.imgBtnRating.setVisibility(View.VISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggling through the grouped list changes the shared object, so the same
                        // student's mark in studentDataList changes too.
                        studentDataGroupedList.get(position).setStudentAttendanceByFaculty(!studentDataGroupedList.get(position).isStudentAttendanceByFaculty());
                        holder.chkAttendance.setChecked(studentDataGroupedList.get(position).isStudentAttendanceByFaculty());

                        boolean isAllAttendanceMarked = true;

                        // Only the visible group decides the checkbox, matching what a mark-all
                        // tap changes while grouping is on.
                        for (int i = 0; i < studentDataGroupedList.size(); i++) {
                            if(studentDataGroupedList.get(i).isStudentAttendanceByFaculty() == false){
                                isAllAttendanceMarked = false;
                            }
                        }

                        if(chkMarkAll.isChecked() == isAllAttendanceMarked){
                            chkMarkAll.setTag("FROM_CHECKED_CHANGE");
                        }else{
                            chkMarkAll.setTag("FROM_ADAPTER");
                            chkMarkAll.setChecked(isAllAttendanceMarked);
                        }
                    }
                });

                holder.imgBtnRating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RatingDialog dialog = new RatingDialog(activity, studentDataGroupedList.get(position).getRatingByFaculty(), new RatingDialog.OnRatingDoneListener() {
                            @Override
                            public void OnComplete(int rating) {
                                // The rating lands on the shared object, so markAttendance sends
                                // it even though this list is rebuilt on each tab change.
                                studentDataGroupedList.get(position).setRatingByFaculty(rating);
                                holder.tvRating.setText(studentDataGroupedList.get(position).getRatingByFaculty() + "");
                            }
                        });
                        dialog.show();
                    }
                });

            } else {
                // Same hidden state as the ungrouped rows when attendance editing is off.
                holder.chkAttendance.setVisibility(View.INVISIBLE);
                holder.tvRating.setVisibility(View.INVISIBLE);
                holder.imgBtnRating.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            // Size follows the current group's subset, which is replaced on every tab change.
            return studentDataGroupedList.size();
        }

        /**
         * Same four cached row views as the ungrouped holder, since both inflate
         * layout_student_attendance.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvStudentName;
            ImageButton imgBtnRating;
            MaterialCheckBox chkAttendance;
            TextView tvRating;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                tvStudentName = itemView.findViewById(R.id.tvStudentName);
                imgBtnRating = itemView.findViewById(R.id.imgBtnRating);
                chkAttendance = itemView.findViewById(R.id.chkAttendance);
                tvRating = itemView.findViewById(R.id.tvRating);
            }
        }
    }
}
