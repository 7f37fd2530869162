/*
 * Shows a list of lectures from the app's API, either for one browsed day or for a fixed filter,
 * and gives each row a button whose label and action depend on the session's user_type and the
 * lecture's attendanceOption. The intent's lecture_filter_type selects the mode. The four values
 * today, 1stWeek, 30Days and completed hide the date bar and are sent to the server. Any other
 * value keeps prev, next and picker navigation, and each of these moves the shared calendar and
 * ends in getClasses. getClasses sends a GET, rebuilds lectureList and feedbackArray from the JSON
 * reply and calls setDataForActivity, which attaches a fresh LectureListAdapter. Student marking
 * goes through markByStudentAttendance, which reloads the list on success, and one shared progress
 * field holds whichever wait dialog was shown last.
 */
package com.bridenor.teach_m;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all screen state in package-private fields, so the anonymous listeners, the inner adapter
 * and the network callbacks can read and replace them directly.
 */
public class LectureListActivity extends AppCompatActivity {

    /**
     * Log tag for the request URLs and raw server responses printed by getClasses and
     * markByStudentAttendance.
     */
    private static final String TAG = "LectureListActivity";
    /**
     * Extra key under which a row's factSchID is passed to LectureReviewActivity and
     * LectureDetailsActivity.
     */
    public static final String INTENT_PARAM_FACULTY_SCHEDULE_ID = "factSchID";
    /**
     * Used both as the request code when starting LectureDetailsActivity and as the result code
     * that onActivityResult checks; only a result carrying this exact value triggers a reload.
     */
    public static final int INTENT_ACTIVITY_RESULT_CODE = 301;
    TextView tvNoClasses, tvTitle;
    Intent previousIntent;
    /**
     * Backing data for LectureListAdapter. getClasses replaces it with an empty list before each
     * request and with a parsed list on success, and the adapter and its click handlers read the
     * field at the moment they run.
     */
    List<PojoLecture> lectureList;
    /**
     * Alias of this, used as the Context inside anonymous classes, where this would mean the
     * listener.
     */
    AppCompatActivity activity;
    RecyclerView recyclerView;
    ImageButton btnPrev, btnNext;
    RelativeLayout layoutDate;
    /**
     * calendar is the browsed date and moves with prev, next and the picker. calendarCurrent is
     * captured once at creation and only serves as the reference that picks the action-bar title.
     */
    Calendar calendar, calendarCurrent;
    /**
     * Shared by getClasses and markByStudentAttendance; each call replaces it with a new dialog,
     * so a callback dismisses whichever dialog was created last.
     */
    ProgressDialog progress;
    /**
     * lectureFilterType comes from the intent and selects the server filter. lectureDate is the
     * yyyy-MM-dd text sent as lectureScheduleDate, and every date change refreshes it before
     * getClasses runs.
     */
    String lectureFilterType = "", lectureDate = "";
    /**
     * Choices handed to StudentAttendanceMarkDialog: index 0 is the default spinner text, followed
     * by the server's feedbackOption strings.
     */
    List<String> feedbackArray;
    /**
     * Stays true in date-browsing mode, where each row hides its own date label. It is cleared for
     * the four fixed filters.
     */
    boolean isDateViewEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_list);

        activity = this;

        // getSupportActionBar() is dereferenced here and in every title update, so the theme must
        // supply an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvNoClasses = findViewById(R.id.tvNoClasses);
        btnPrev = findViewById(R.id.btnPrev);
        btnNext = findViewById(R.id.btnNext);
        recyclerView = findViewById(R.id.recyclerView);
        layoutDate = findViewById(R.id.layoutDate);
        tvTitle = findViewById(R.id.tvTitle);
        calendar = Calendar.getInstance();
        calendarCurrent = Calendar.getInstance();

        // setDataForActivity replaces this manager each time data arrives; setting one here gives
        // the RecyclerView a layout manager before the first response.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        previousIntent = getIntent();

        // equalsIgnoreCase is called on this value below without a null check, so the extra must
        // be present. An unknown value, including an empty string, leaves date navigation on.
        lectureFilterType = previousIntent.getStringExtra("lecture_filter_type");

        // Seeded with only the default spinner entry, so the marking dialog gets a non-empty list
        // even if no feedbackList ever arrives.
        feedbackArray = new ArrayList<>();
        feedbackArray.add(getString(R.string.default_spinner_value));
        lectureList = new ArrayList<>();

        // Prev and next each step calendar by one day and reload; both buttons are hidden in the
        // four fixed filter modes.
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevDate();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextDate();
            }
        });

        // Opens a picker preset to the browsed day. Choosing a date runs the same title, reset and
        // reload steps as prevDate and nextDate.
        layoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is
                        // stored without adjustment; the time of day already held in calendar is
                        // kept.
                        calendar.set(calendar.DAY_OF_MONTH, dayOfMonth);
                        calendar.set(calendar.MONTH, monthOfYear);
                        calendar.set(calendar.YEAR, year);
                        Date date = calendar.getTime();
                        // Display pattern: two-digit day, full month name in the default locale,
                        // four-digit year.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

                        String strDate = formatter.format(date);

                        tvTitle.setText(strDate);

                        // Calendar.compareTo compares full instants, including time of day, so
                        // only an exact match with calendarCurrent gives Today's Classes. An
                        // earlier instant gives Completed and a later one gives Upcoming.
                        if (calendar.compareTo(calendarCurrent) == 0) {
                            getSupportActionBar().setTitle("Today's Classes");
                        } else if (calendar.compareTo(calendarCurrent) < 0) {
                            getSupportActionBar().setTitle("Completed Classes");
                        } else if (calendar.compareTo(calendarCurrent) > 0) {
                            getSupportActionBar().setTitle("Upcoming Classes");
                        }

                        // Detaching the adapter first removes the old day's rows while the new
                        // request runs.
                        recyclerView.setAdapter(null);

                        // Server pattern for lectureScheduleDate: four-digit year, then
                        // zero-padded month and day joined by hyphens.
                        formatter = new SimpleDateFormat("yyyy-MM-dd");

                        lectureDate = formatter.format(date);

                        getClasses();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Each of the four fixed filters hides the date bar and both arrows and clears
        // isDateViewEnabled; calendar then stays at the moment the screen opened.
        if (lectureFilterType.equalsIgnoreCase("today")) {
            layoutDate.setVisibility(View.GONE);
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            isDateViewEnabled = false;
        } else if (lectureFilterType.equalsIgnoreCase("1stWeek")) {
            layoutDate.setVisibility(View.GONE);
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            isDateViewEnabled = false;
        } else if (lectureFilterType.equalsIgnoreCase("30Days")) {
            layoutDate.setVisibility(View.GONE);
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            isDateViewEnabled = false;
        } else if (lectureFilterType.equalsIgnoreCase("completed")) {
            layoutDate.setVisibility(View.GONE);
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            isDateViewEnabled = false;
        }

        // Performs the first load. It must run after the filter checks, because it reads
        // lectureFilterType to choose the title.
        currentDate();
    }

    //this method is to handle the navigation event
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item, not only the home arrow, runs onBackPressed before the super
        // call.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs once at start-up. It shows calendar's day and takes the title from the filter first:
     * today gives Today's, 1stWeek and 30Days give Upcoming, and completed gives Completed. Only
     * when the filter is none of these does it compare dates, and then it loads.
     */
    void currentDate() {
        Date date = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

        String strDate = formatter.format(date);

        tvTitle.setText(strDate);

        if (lectureFilterType.equalsIgnoreCase("today")) {
            getSupportActionBar().setTitle("Today's Classes");
        } else if (lectureFilterType.equalsIgnoreCase("1stWeek")) {
            getSupportActionBar().setTitle("Upcoming Classes");
        } else if (lectureFilterType.equalsIgnoreCase("30Days")) {
            getSupportActionBar().setTitle("Upcoming Classes");
        } else if (lectureFilterType.equalsIgnoreCase("completed")) {
            getSupportActionBar().setTitle("Completed Classes");
        } else if (calendar.compareTo(calendarCurrent) == 0) {
            getSupportActionBar().setTitle("Today's Classes");
        } else if (calendar.compareTo(calendarCurrent) < 0) {
            getSupportActionBar().setTitle("Completed Classes");
        } else if (calendar.compareTo(calendarCurrent) > 0) {
            getSupportActionBar().setTitle("Upcoming Classes");
        }

        // Shares its closing steps with prevDate, nextDate and the picker: clear the adapter,
        // store the yyyy-MM-dd text in lectureDate, then call getClasses.
        recyclerView.setAdapter(null);

        formatter = new SimpleDateFormat("yyyy-MM-dd");

        lectureDate = formatter.format(date);

        getClasses();
    }

    void prevDate() {
        // Calendar.add carries into month and year, so stepping back from day 1 of a month lands
        // on the last day of the previous month.
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

        String strDate = formatter.format(date);

        tvTitle.setText(strDate);

        if (calendar.compareTo(calendarCurrent) == 0) {
            getSupportActionBar().setTitle("Today's Classes");
        } else if (calendar.compareTo(calendarCurrent) < 0) {
            getSupportActionBar().setTitle("Completed Classes");
        } else if (calendar.compareTo(calendarCurrent) > 0) {
            getSupportActionBar().setTitle("Upcoming Classes");
        }

        recyclerView.setAdapter(null);

        formatter = new SimpleDateFormat("yyyy-MM-dd");

        lectureDate = formatter.format(date);

        getClasses();
    }

    void nextDate() {
        // Stepping forward from a month's last day reaches day 1 of the next month; the title is
        // then recomputed against calendarCurrent, as in prevDate.
        calendar.add(Calendar.DATE, 1);
        Date date = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

        String strDate = formatter.format(date);

        tvTitle.setText(strDate);

        if (calendar.compareTo(calendarCurrent) == 0) {
            getSupportActionBar().setTitle("Today's Classes");
        } else if (calendar.compareTo(calendarCurrent) < 0) {
            getSupportActionBar().setTitle("Completed Classes");
        } else if (calendar.compareTo(calendarCurrent) > 0) {
            getSupportActionBar().setTitle("Upcoming Classes");
        }

        recyclerView.setAdapter(null);

        formatter = new SimpleDateFormat("yyyy-MM-dd");

        lectureDate = formatter.format(date);

        getClasses();
    }

    //this method shows the lecture list, or the empty message when there are no lectures
    void setDataForActivity() {
        // Hides the empty message first, so exactly one of the list and the message ends up
        // visible.
        tvNoClasses.setVisibility(View.GONE);
        // Each load attaches a fresh adapter and layout manager rather than notifying the old
        // adapter; getItemCount reads the lectureList field directly.
        if (lectureList.size() > 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new LectureListAdapter());
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // With no lectures the list is hidden and tvNoClasses is shown. This is also the
            // outcome when a reply parsed but left lectureList empty.
            recyclerView.setVisibility(View.GONE);
            recyclerView.setAdapter(null);
            tvNoClasses.setVisibility(View.VISIBLE);
        }
    }


    //this method is to get the classes for the selected date or filter
    public void getClasses() {
        try {
            // When offline, it shows the connection dialog and returns before any dialog, list
            // reset or request, so lectureList keeps its previous contents.
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }
            // Hides both the list and the empty message while the request runs; setDataForActivity
            // decides which one comes back.
            tvNoClasses.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // Non-cancellable wait dialog. It is dismissed by the response or error callback, by
            // giveMessage or giveError, or by the catch blocks below.
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
            // The parameters travel in the query string of a GET; the final URL is getUri, then a
            // question mark, then getEncodedParams.
            final RequestParameter requestParameter = new RequestParameter();

            requestParameter.setUri(ApiUrls.api);
            requestParameter.setParam("request_code", "getLectureList");
            requestParameter.setParam("site_id", SessionPref.getString("site_id", activity));
            requestParameter.setParam("authorization", SessionPref.getString("authorization", activity));
            // user_id depends on the stored user_type: 2 and 3 send faculty_id plus courseID, 5
            // sends studentID, and 4 or any other value sends no user_id.
            if (SessionPref.getString("user_type", activity).equalsIgnoreCase("2")) {
                requestParameter.setParam("user_id", SessionPref.getString("faculty_id", activity));
                requestParameter.setParam("courseID", SessionPref.getString("courseID", activity));
            } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("3")) {
                requestParameter.setParam("user_id", SessionPref.getString("faculty_id", activity));
                requestParameter.setParam("courseID", SessionPref.getString("courseID", activity));
            } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("4")) {
                // no user id is sent for this user type
            } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5")) {
                requestParameter.setParam("user_id", SessionPref.getString("studentID", activity));
            }

            // Only the four known filter values are forwarded; for any other value
            // lectureFilterType is omitted from the request.
            if (lectureFilterType.equalsIgnoreCase("today")) {
                requestParameter.setParam("lectureFilterType", "today");
            } else if (lectureFilterType.equalsIgnoreCase("1stWeek")) {
                requestParameter.setParam("lectureFilterType", "1stWeek");
            } else if (lectureFilterType.equalsIgnoreCase("30Days")) {
                requestParameter.setParam("lectureFilterType", "30Days");
            } else if (lectureFilterType.equalsIgnoreCase("completed")) {
                requestParameter.setParam("lectureFilterType", "completed");
            }

            requestParameter.setParam("user_type", SessionPref.getString("user_type", activity));
            // Always sent, even in filter modes, where it holds the yyyy-MM-dd of the moment the
            // screen opened.
            requestParameter.setParam("lectureScheduleDate", lectureDate);

            // Drops the previous list before the reply arrives; if the reply carries no lectures,
            // setDataForActivity sees this empty list.
            lectureList = new ArrayList<>();

            try {
                Log.d(TAG, requestParameter.getUri() + "?" + requestParameter.getEncodedParams());
                requestParameter.getParams();
                // Volley delivers the listener and error-listener calls on the main thread, so
                // they can touch views and fields directly.
                StringRequest request = new StringRequest(Request.Method.GET,
                        requestParameter.getUri() + "?" + requestParameter.getEncodedParams(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (progress != null || progress.isShowing()) {
                                progress.dismiss();
                            }
                            Log.d(TAG, "server response => " + response);
                            if (response != null) {
                                JSONObject jsonResponse = new JSONObject(response);
                                // The success code picks the branch. RESPONSE_SUCCESS parses data,
                                // NOT_FOUND and BAD_REQUEST show the server message as a toast and
                                // a snackbar, and any other code shows nothing before the list
                                // refresh.
                                if (jsonResponse.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                    JSONObject jsonData = null;
                                    try {
                                        // A null or missing data object leads to the message
                                        // branch below, which still falls through to
                                        // setDataForActivity and shows the empty state.
                                        if (!jsonResponse.isNull("data")) {
                                            jsonData = jsonResponse.getJSONObject("data");
                                        } else {
                                            jsonData = null;
                                        }
                                        if (jsonData != null) {
                                            JSONArray lectureListJsonArray = null;
                                            JSONArray feedbackListJsonArray = null;
                                            // JSONObject.isNull is true for both a missing key and
                                            // an explicit null, so each array is parsed only when
                                            // it is actually present.
                                            if (!jsonData.isNull("lectureList")) {
                                                lectureListJsonArray = jsonData.getJSONArray("lectureList");
                                            }
                                            if (!jsonData.isNull("feedbackList")) {
                                                feedbackListJsonArray = jsonData.getJSONArray("feedbackList");
                                            }
                                            // The list is rebuilt only for a non-empty array; an
                                            // empty or absent array leaves the empty list set
                                            // before the request.
                                            if (lectureListJsonArray != null && lectureListJsonArray.length() > 0) {
                                                lectureList = new ArrayList<>();
                                                for (int i = 0; i < lectureListJsonArray.length(); i++) {

                                                    JSONObject lectureObject = lectureListJsonArray.getJSONObject(i);

                                                    // Each field falls back to an empty string when null
                                                    // or absent, which the adapter's isEmpty and
                                                    // equalsIgnoreCase calls depend on. getString also
                                                    // turns a numeric value such as 90 into the text 90.
                                                    String factSchID = lectureObject.isNull("factSchID") ? "" : lectureObject.getString("factSchID");
                                                    String faculty_name = lectureObject.isNull("faculty_name") ? "" : lectureObject.getString("faculty_name");
                                                    String subject_name = lectureObject.isNull("subject_name") ? "" : lectureObject.getString("subject_name");
                                                    String topic_name = lectureObject.isNull("topic_name") ? "" : lectureObject.getString("topic_name");
                                                    String sub_topic_name = lectureObject.isNull("sub_topic_name") ? "" : lectureObject.getString("sub_topic_name");
                                                    String classRoomName = lectureObject.isNull("classRoomName") ? "" : lectureObject.getString("classRoomName");
                                                    // Kept as text; the adapter parses it with
                                                    // Integer.parseInt when it is non-empty.
                                                    String lecture_duration_in_minutes = lectureObject.isNull("lecture_duration_in_minutes") ? "" : lectureObject.getString("lecture_duration_in_minutes");
                                                    String lectureScheduleDate = lectureObject.isNull("lectureScheduleDate") ? "" : lectureObject.getString("lectureScheduleDate");
                                                    String lectureScheduleTime = lectureObject.isNull("lectureScheduleTime") ? "" : lectureObject.getString("lectureScheduleTime");
                                                    String attendanceOption = lectureObject.isNull("attendanceOption") ? "" : lectureObject.getString("attendanceOption");
                                                    String isAttendanceCommitted = lectureObject.isNull("isAttendanceCommitted") ? "" : lectureObject.getString("isAttendanceCommitted");
                                                    String courseName = lectureObject.isNull("courseName") ? "" : lectureObject.getString("courseName");

                                                    PojoLecture pojoLecture = new PojoLecture();
                                                    pojoLecture.setFactSchID(factSchID);
                                                    pojoLecture.setFacultyName(faculty_name);
                                                    pojoLecture.setSubjectName(subject_name);
                                                    pojoLecture.setTopicName(topic_name);
                                                    pojoLecture.setSubTopicName(sub_topic_name);
                                                    pojoLecture.setClassRoomName(classRoomName);
                                                    pojoLecture.setLectureDurationInMinutes(lecture_duration_in_minutes);
                                                    pojoLecture.setLectureScheduleDate(lectureScheduleDate);
                                                    pojoLecture.setLectureScheduleTime(lectureScheduleTime);
                                                    pojoLecture.setAttendanceOption(attendanceOption);
                                                    pojoLecture.setIsAttendanceCommitted(isAttendanceCommitted);
                                                    pojoLecture.setCourseName(courseName);

                                                    // attendanceStatus is read only for user type 5; for
                                                    // other types it stays null, and the adapter
                                                    // displays it only for type 5.
                                                    if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5")) {
                                                        String attendanceStatus = lectureObject.isNull("attendanceStatus") ? "" : lectureObject.getString("attendanceStatus");
                                                        pojoLecture.setAttendanceStatus(attendanceStatus);
                                                    }

                                                    lectureList.add(pojoLecture);
                                                }
                                            }

                                            // Replaced only when the server sends a non-empty
                                            // feedbackList; otherwise the previous load's options,
                                            // or the single default entry, remain.
                                            if (feedbackListJsonArray != null && feedbackListJsonArray.length() > 0) {
                                                feedbackArray = new ArrayList<>();
                                                feedbackArray.add(getString(R.string.default_spinner_value));
                                                for (int i = 0; i < feedbackListJsonArray.length(); i++) {
                                                    JSONObject feedbackOptionObj = feedbackListJsonArray.getJSONObject(i);

                                                    // Unlike the lecture fields, this has no null
                                                    // fallback. getString throws if the key is missing,
                                                    // and the inner catch shows the exception as a toast
                                                    // before setDataForActivity still runs.
                                                    String feedbackOption = feedbackOptionObj.getString("feedbackOption");

                                                    feedbackArray.add(feedbackOption);
                                                }
                                            }
                                        } else {
                                            Toast.makeText(activity, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(jsonResponse.getString("message"));
                                        }
                                    } catch (final Exception e) {
                                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                } else if (jsonResponse.getInt("success") == ApiParams.NOT_FOUND) {
                                    Toast.makeText(activity, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                    giveMessage(jsonResponse.getString("message"));
                                } else if (jsonResponse.getInt("success") == ApiParams.BAD_REQUEST) {
                                    Toast.makeText(activity, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                    giveMessage(jsonResponse.getString("message"));
                                }
                                // Runs after any branch above completes, so a parsed reply ends
                                // with either the list or the empty message visible. An exception
                                // in the outer try skips it and leaves both hidden.
                                setDataForActivity();
                            } else {
                                giveError();
                            }
                        } catch (final Exception e) {
                            // Reached for a reply that is not valid JSON or lacks an integer
                            // success key; shows the generic snackbar and the exception text.
                            giveError();
                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure or timeout, only the dialog is dismissed and the
                        // error shown. setDataForActivity is not called, so the list and the empty
                        // message stay hidden.
                        if (progress != null) {
                            progress.dismiss();
                        }
                        Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                });
                // Sets a 150000 ms timeout (15000 times 10), zero retries and a backoff multiplier
                // of 1, so one attempt waits up to 150 seconds before the error listener runs.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        15000 * 10,
                        0,
                        1));
                // Clears the whole cache of the queue before each request, so no previously stored
                // response can be reused for this GET.
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(request);

            } catch (final Exception e) {
                if (progress != null) {
                    progress.dismiss();
                }
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (final Exception e) {
            // Catches failures while building the request, such as an exception thrown from a
            // session lookup; the dialog is dismissed if it was already created.
            if (progress != null) {
                progress.dismiss();
            }
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the started activity returns result code 301. requestCode is not
        // checked, so any child returning that code triggers getClasses.
        if (resultCode == INTENT_ACTIVITY_RESULT_CODE) {
            getClasses();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends one student's self-marked attendance, rating and feedback for one lecture. The
     * adapter's marking dialog calls it with the row's factSchID, and a successful reply reloads
     * the list.
     */
    private void markByStudentAttendance(final boolean isPresent, final int ratingByStudent, final String factSchID, final String feedback) {
        try {
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }
            // Replaces the shared progress field; a getClasses callback still pending would now
            // dismiss this dialog rather than its own.
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
            final RequestParameter requestParameter = new RequestParameter();

            requestParameter.setUri(ApiUrls.api);
            requestParameter.setParam("request_code", "markAttendanceByStudent");
            requestParameter.setParam("site_id", SessionPref.getString("site_id", activity));
            requestParameter.setParam("authorization", SessionPref.getString("authorization", activity));
            // The student is taken from the session regardless of user_type; in the adapter, only
            // type 5 rows open the dialog that leads here.
            requestParameter.setParam("studentID", SessionPref.getString("studentID", activity));
            requestParameter.setParam("factSchID", factSchID);
            // Both values are sent as text: the int rating becomes its decimal string, and
            // isPresent becomes 1 or 0.
            requestParameter.setParam("ratingByStudent", "" + ratingByStudent);
            requestParameter.setParam("feedback", feedback);
            requestParameter.setParam("studentAttendanceBySelf", isPresent ? "1" : "0");
            try {
                Log.d(TAG, requestParameter.getUri() + "?" + requestParameter.getEncodedParams());
                requestParameter.getParams();
                // POST whose parameters also ride in the query string; no body parameters are
                // supplied to the request here.
                StringRequest request = new StringRequest(Request.Method.POST,
                        requestParameter.getUri() + "?" + requestParameter.getEncodedParams(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (progress != null || progress.isShowing()) {
                                progress.dismiss();
                            }
                            Log.d(TAG, "server response => " + response);
                            if (response != null) {
                                JSONObject jsonResponse = new JSONObject(response);
                                // Success shows a fixed toast, then calls getClasses, which opens
                                // its own wait dialog and refetches the list for the same
                                // lectureDate and filter.
                                if (jsonResponse.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                    Toast.makeText(activity, "Attendance Marked Successfully", Toast.LENGTH_SHORT).show();
                                    getClasses();
                                } else if (jsonResponse.getInt("success") == ApiParams.NOT_FOUND) {
                                    Toast.makeText(activity, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                    giveMessage(jsonResponse.getString("message"));
                                } else if (jsonResponse.getInt("success") == ApiParams.BAD_REQUEST) {
                                    Toast.makeText(activity, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                    giveMessage(jsonResponse.getString("message"));
                                }
                            } else {
                                giveError();
                            }
                        } catch (final Exception e) {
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
                // Same single-attempt, 150-second policy as getClasses; with zero retries, a
                // timed-out POST is not resent.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        15000 * 10,
                        0,
                        1));
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(request);

            } catch (final Exception e) {
                if (progress != null) {
                    progress.dismiss();
                }
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (final Exception e) {
            if (progress != null) {
                progress.dismiss();
            }
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the current wait dialog and shows message in a short snackbar anchored to
     * baseLayout. Any exception, such as Snackbar finding no suitable parent, is printed and
     * swallowed.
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
     * Same steps as giveMessage, but with the fixed text Something went wrong; used when a reply
     * is null or cannot be parsed.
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
     * Holds one lecture row. getClasses sets every String field from the JSON, empty when absent,
     * except attendanceStatus, which it sets only for user type 5.
     */
    class PojoLecture {
        String factSchID;
        String subjectName;
        String topicName;
        String subTopicName;
        String classRoomName;
        /**
         * Minutes as received text, for example 90; onBindViewHolder parses it to build the
         * duration label.
         */
        String lectureDurationInMinutes;
        String facultyName;
        String lectureScheduleDate;
        String lectureScheduleTime;
        /**
         * Code that picks the row button: the adapter handles 0, 1, 2 and 3 for user types 2 and
         * 5, and types 3 and 4 get their own label afterwards whatever the code.
         */
        String attendanceOption;
        /**
         * Compared with 0 for type 5 users: 0 with option 1 opens the marking dialog, and 0 with
         * option 3 shows MARKED; any other value shows CLOSED.
         */
        String isAttendanceCommitted;
        String attendanceStatus, courseName;

        public String getFactSchID() {
            return factSchID;
        }

        public void setFactSchID(String factSchID) {
            this.factSchID = factSchID;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getTopicName() {
            return topicName;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        public String getSubTopicName() {
            return subTopicName;
        }

        public void setSubTopicName(String subTopicName) {
            this.subTopicName = subTopicName;
        }

        public String getClassRoomName() {
            return classRoomName;
        }

        public void setClassRoomName(String classRoomName) {
            this.classRoomName = classRoomName;
        }

        public String getLectureScheduleDate() {
            return lectureScheduleDate;
        }

        public String getAttendanceOption() {
            return attendanceOption;
        }

        public void setAttendanceOption(String attendanceOption) {
            this.attendanceOption = attendanceOption;
        }

        public void setLectureScheduleDate(String lectureScheduleDate) {
            this.lectureScheduleDate = lectureScheduleDate;
        }

        public String getLectureScheduleTime() {
            return lectureScheduleTime;
        }

        public void setLectureScheduleTime(String lectureScheduleTime) {
            this.lectureScheduleTime = lectureScheduleTime;
        }

        public String getLectureDurationInMinutes() {
            return lectureDurationInMinutes;
        }

        public void setLectureDurationInMinutes(String lectureDurationInMinutes) {
            this.lectureDurationInMinutes = lectureDurationInMinutes;
        }

        public String getFacultyName() {
            return facultyName;
        }

        public void setFacultyName(String facultyName) {
            this.facultyName = facultyName;
        }

        public String getIsAttendanceCommitted() {
            return isAttendanceCommitted;
        }

        public void setIsAttendanceCommitted(String isAttendanceCommitted) {
            this.isAttendanceCommitted = isAttendanceCommitted;
        }

        public String getAttendanceStatus() {
            return attendanceStatus;
        }

        public void setAttendanceStatus(String attendanceStatus) {
            this.attendanceStatus = attendanceStatus;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }
    }

    /**
     * Binds rows straight from the outer lectureList and the session user_type without keeping a
     * copy, so click handlers call lectureList.get(position) only when they fire.
     */
    class LectureListAdapter extends RecyclerView.Adapter<LectureListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against parent without attaching it, as RecyclerView requires, so the row
            // gets the parent's layout params.
            return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_lecture_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.tvTopicName.setText(lectureList.get(position).getTopicName());
            // The sub-topic line collapses when empty, so rows without a sub-topic leave no blank
            // gap.
            holder.tvSubTopicName.setVisibility(lectureList.get(position).getSubTopicName().isEmpty() ? View.GONE : View.VISIBLE);
            holder.tvSubTopicName.setText(lectureList.get(position).getSubTopicName());
            holder.tvSubjectName.setText("Subject | " + lectureList.get(position).getSubjectName());
            holder.tvPlace.setText("Place | " + lectureList.get(position).getClassRoomName());
            holder.tvFacultyName.setText("Faculty | " + lectureList.get(position).getFacultyName());
            holder.tvCourseName.setText("Course | " + lectureList.get(position).getCourseName());
            // The faculty line is hidden for type 2 and shown for types 3, 4 and 5.
            if (SessionPref.getString("user_type", activity).equalsIgnoreCase("2")) {
                holder.tvFacultyName.setVisibility(View.GONE);
            } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("3")) {
                holder.tvFacultyName.setVisibility(View.VISIBLE);
            } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("4")) {
                holder.tvFacultyName.setVisibility(View.VISIBLE);
            } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5")) {
                holder.tvFacultyName.setVisibility(View.VISIBLE);
            }
            // Durations above 60 split into hours and minutes: 135 gives 135/60 = 2 and 135%60 =
            // 15, so "2 Hour 15 Min.". A value of 60 or less, or an empty one, prints as is, for
            // example "60 Min.". A non-numeric value makes parseInt throw.
            if (!lectureList.get(position).getLectureDurationInMinutes().isEmpty() && Integer.parseInt(lectureList.get(position).getLectureDurationInMinutes()) > 60) {
                holder.tvDuration.setText("Duration | " + (Integer.parseInt(lectureList.get(position).getLectureDurationInMinutes()) / 60) + " Hour " + (Integer.parseInt(lectureList.get(position).getLectureDurationInMinutes()) % 60) + " Min.");
            } else {
                holder.tvDuration.setText("Duration | " + lectureList.get(position).getLectureDurationInMinutes() + " Min.");
            }
            holder.tvTime.setText(lectureList.get(position).getLectureScheduleTime());
            // clear what a recycled row kept from its previous lecture
            holder.btnAction.setVisibility(View.VISIBLE);
            holder.btnAction.setOnClickListener(null);
            // The four option checks are separate ifs, but one value matches at most one of them;
            // the user-type block after them then overrides types 3 and 4.
            if (lectureList.get(position).getAttendanceOption().equalsIgnoreCase("0")) {
                if (SessionPref.getString("user_type", activity).equalsIgnoreCase("2")) {
                    holder.btnAction.setText("Review");
                    holder.btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(activity, LectureReviewActivity.class).putExtra(INTENT_PARAM_FACULTY_SCHEDULE_ID, lectureList.get(position).getFactSchID()));
                        }
                    });
                } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5")) {
                    holder.btnAction.setText("CLOSED");
                }
            }
            // For option 1, type 2 opens LectureDetailsActivity for a result so a reload can
            // follow. Type 5 can mark only while isAttendanceCommitted is 0; otherwise the button
            // reads CLOSED and has no handler.
            if (lectureList.get(position).getAttendanceOption().equalsIgnoreCase("1")) {
                if (SessionPref.getString("user_type", activity).equalsIgnoreCase("2")) {
                    holder.btnAction.setText("Mark");
                    holder.btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(activity, LectureDetailsActivity.class).putExtra(INTENT_PARAM_FACULTY_SCHEDULE_ID, lectureList.get(position).getFactSchID()), INTENT_ACTIVITY_RESULT_CODE);
                        }
                    });
                } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5")) {
                    holder.btnAction.setText("Mark");
                    if (lectureList.get(position).getIsAttendanceCommitted().equalsIgnoreCase("0")) {
                        holder.btnAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog gets feedbackArray as it stands at click time, so it
                                // shows the options from the latest load.
                                new StudentAttendanceMarkDialog(activity, feedbackArray, new StudentAttendanceMarkDialog.OnStudentAttendanceMarkDialogListener() {
                                    @Override
                                    public void onAttendance(boolean isAttended, int rating, String feedback) {
                                        // The position is looked up again when the dialog reports
                                        // back, so factSchID comes from lectureList at that
                                        // moment.
                                        markByStudentAttendance(isAttended, rating, lectureList.get(position).getFactSchID(), feedback);
                                    }
                                }).show();
                            }
                        });
                    } else {
                        holder.btnAction.setText("CLOSED");
                    }
                }
            }
            // For option 2, type 2 gets a View button that opens details for a result. Type 5 rows
            // hide the button, and the visibility reset above undoes this when the row is rebound.
            if (lectureList.get(position).getAttendanceOption().equalsIgnoreCase("2")) {
                if (SessionPref.getString("user_type", activity).equalsIgnoreCase("2")) {
                    holder.btnAction.setText("View");
                    holder.btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(activity, LectureDetailsActivity.class).putExtra(INTENT_PARAM_FACULTY_SCHEDULE_ID, lectureList.get(position).getFactSchID()), INTENT_ACTIVITY_RESULT_CODE);
                        }
                    });
                } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5")) {
                    holder.btnAction.setVisibility(View.GONE);
                }
            }
            // For option 3, type 2 opens the review screen. Type 5 sees MARKED while uncommitted
            // and CLOSED afterwards, with no click handler in either case.
            if (lectureList.get(position).getAttendanceOption().equalsIgnoreCase("3")) {
                if (SessionPref.getString("user_type", activity).equalsIgnoreCase("2")) {
                    holder.btnAction.setText("Review");
                    holder.btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(activity, LectureReviewActivity.class).putExtra(INTENT_PARAM_FACULTY_SCHEDULE_ID, lectureList.get(position).getFactSchID()));
                        }
                    });
                } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5")) {
                    if (lectureList.get(position).getIsAttendanceCommitted().equalsIgnoreCase("0")) {
                        holder.btnAction.setText("MARKED");
                    } else {
                        holder.btnAction.setText("CLOSED");
                    }
                }
            }
            // Applied after the option rules, so type 3 and type 4 rows always read View whatever
            // the attendanceOption; type 3 also opens the review screen and forces the course line
            // visible.
            if (SessionPref.getString("user_type", activity).equalsIgnoreCase("3")) {
                holder.tvCourseName.setVisibility(View.VISIBLE);
                holder.btnAction.setText("View");
                holder.btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(activity, LectureReviewActivity.class).putExtra(INTENT_PARAM_FACULTY_SCHEDULE_ID, lectureList.get(position).getFactSchID()));
                    }
                });
            } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("4")) {
                holder.btnAction.setText("View");
                holder.btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            // The attendance status line appears only for type 5 rows whose option is not 3; every
            // other row hides it.
            if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5") && !(lectureList.get(position).getAttendanceOption().equalsIgnoreCase("3"))) {
                holder.tvAttendanceStatus.setVisibility(View.VISIBLE);
                holder.tvAttendanceStatus.setText(lectureList.get(position).getAttendanceStatus());
            } else {
                holder.tvAttendanceStatus.setVisibility(View.GONE);
            }

            // In date-browsing mode the row date is hidden. The text below is set either way.
            if (isDateViewEnabled) {
                holder.tvDate.setVisibility(View.GONE);
            }

            holder.tvDate.setText(lectureList.get(position).getLectureScheduleDate());
        }

        @Override
        public int getItemCount() {
            return lectureList.size();
        }

        /**
         * Caches the row's views once per inflated item, so binding does not repeat findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTopicName, tvSubTopicName, tvSubjectName, tvFacultyName, tvPlace, tvDuration, tvTime;
            MaterialButton btnAction;
            TextView tvAttendanceStatus, tvCourseName;
            TextView tvDate;

            public ViewHolder(View itemView) {
                super(itemView);

                tvTopicName = itemView.findViewById(R.id.tvTopicName);
                tvSubTopicName = itemView.findViewById(R.id.tvSubTopicName);
                tvSubjectName = itemView.findViewById(R.id.tvSubjectName);
                tvFacultyName = itemView.findViewById(R.id.tvFacultyName);
                tvPlace = itemView.findViewById(R.id.tvPlace);
                tvDuration = itemView.findViewById(R.id.tvDuration);
                tvTime = itemView.findViewById(R.id.tvTime);
                btnAction = itemView.findViewById(R.id.btnAction);
                tvAttendanceStatus = itemView.findViewById(R.id.tvAttendanceStatus);
                tvCourseName = itemView.findViewById(R.id.tvCourseName);
                tvDate = itemView.findViewById(R.id.tvDate);
            }
        }
    }
}
