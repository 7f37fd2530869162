/*
 * Shows a student's dashboard: the lecture counts for today, the week, 30 days and completed
 * lectures, a pie chart of attendance, and a navigation drawer with profile details. onCreate
 * reads the saved session values, wires the drawer, the cards, the notification icon and logout,
 * then calls getLoad. getLoad sends one Volley GET for the dashboard. Its callback stores the four
 * counts in fields that the card click handlers read later, and it fills the labels and the chart.
 * The progress dialog is a shared field: getLoad creates it, and every outcome path (the response
 * handlers, the error listener, giveMessage and giveError) dismisses it.
 */
package com.bridenor.teach_m;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONObject;

/**
 * Activity that also acts as its own drawer item listener, so onNavigationItemSelected handles
 * every menu tap.
 */
public class StudentDashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "StudentDashboardActivity";
    /**
     * Points at this activity and is set in onCreate, so the anonymous listeners can pass it as
     * the Context for intents, toasts, dialogs and SessionPref calls.
     */
    AppCompatActivity activity;
    DrawerLayout drawer;
    MaterialCardView cardTodaysLectures,
            card1WeekLectures,
            card1MonthLectures,
            cardCompletedLectures;
    TextView tvTodaysLectureCount,
            tvWeekLectureCount,
            tvMonthLectureCount,
            tvNotificationCount,
            tvCompletedLectureCount,
            tvDesignation,
            attendancePending,
            attendanceAttended,
            attendanceAbsent,
            attendanceTotal;
    MaterialButton btnAllLectures;
    ImageView imgNotification;
    RelativeLayout layoutExit;
    PieChartView piechart;
    /**
     * Lecture counts from the last successful dashboard response. They start at 0, so a card tap
     * before the response arrives, or after a failed load, shows the no-lectures toast instead of
     * opening the list.
     */
    int cardTodaysLecturesValue = 0,
        card1WeekLecturesValue  = 0,
        card1MonthLecturesValue = 0,
        cardCompletedLecturesValue = 0;
    /**
     * Blocking spinner created in getLoad. It stays null until getLoad gets past the offline
     * check, which is why the dismiss paths check it for null first.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_dashboard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        activity = this;

        tvTodaysLectureCount = findViewById(R.id.tvTodaysLectureCount);
        tvWeekLectureCount = findViewById(R.id.tvWeekLectureCount);
        tvMonthLectureCount = findViewById(R.id.tvMonthLectureCount);
        tvCompletedLectureCount = findViewById(R.id.tvCompletedLectureCount);
        btnAllLectures = findViewById(R.id.btnAllLectures);

        cardTodaysLectures =  findViewById(R.id.cardTodaysLectures);
        card1WeekLectures =  findViewById(R.id.card1WeekLectures);
        card1MonthLectures =  findViewById(R.id.card1MonthLectures);
        cardCompletedLectures =  findViewById(R.id.cardCompletedLectures);

        layoutExit = findViewById(R.id.layoutExit);
        tvDesignation = findViewById(R.id.tvDesignation);
        tvNotificationCount = findViewById(R.id.tvNotificationCount);
        imgNotification = findViewById(R.id.imgNotification);

        piechart = findViewById(R.id.piechart);
        attendancePending = findViewById(R.id.attendancePending);
        attendanceAttended = findViewById(R.id.attendanceAttended);
        attendanceAbsent = findViewById(R.id.attendanceAbsent);
        attendanceTotal = findViewById(R.id.attendanceTotal);

        piechart = findViewById(R.id.piechart);

        // The header label shows the student's name from the session, not a designation.
        tvDesignation.setText(SessionPref.getString("studentName", activity));

        drawer = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);
        View hView =  navigationView.getHeaderView(0);
        TextView tvStaffName = hView.findViewById(R.id.tvStaffName);
        TextView tvStaffDepartment = hView.findViewById(R.id.tvStaffDepartment);
        TextView tvStaffDesignation = hView.findViewById(R.id.tvStaffDesignation);

        tvStaffName.setText( SessionPref.getString("studentName", activity) );
        // The drawer header views are shared with the staff layout, so they are reused here for
        // batch year and mobile number with text prefixes.
        tvStaffDepartment.setText("Batch : "+SessionPref.getString("batchYear", activity) );
        tvStaffDesignation.setText("Mob.: "+SessionPref.getString("mobile_no", activity) );

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close);
        drawer.addDrawerListener(toggle);
        // ActionBarDrawerToggle only calls this listener when its drawer indicator is turned off.
        // It then closes the drawer instead of toggling it.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        toggle.syncState();
        // Drawer taps go to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);



        btnAllLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "all" filter opens the full list without checking any count, unlike the four
                // cards below.
                startActivity(new Intent(activity, LectureListActivity.class).putExtra("lecture_filter_type", "all"));
            }
        });

        imgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, NotificationActivity.class));
            }
        });

        cardTodaysLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each card opens LectureListActivity only when its stored count is non-zero. The
                // filter string passed in the extra ("today", "1stWeek", "30Days", "completed")
                // picks which list that activity shows.
                if(cardTodaysLecturesValue != 0){
                    startActivity(new Intent(activity, LectureListActivity.class).putExtra("lecture_filter_type", "today"));
                } else{
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        card1WeekLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(card1WeekLecturesValue != 0){
                    startActivity(new Intent(activity, LectureListActivity.class).putExtra("lecture_filter_type", "1stWeek"));
                } else{
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        card1MonthLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(card1MonthLecturesValue != 0){
                    startActivity(new Intent(activity, LectureListActivity.class).putExtra("lecture_filter_type", "30Days"));
                } else{
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cardCompletedLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cardCompletedLecturesValue != 0){
                    startActivity(new Intent(activity, LectureListActivity.class).putExtra("lecture_filter_type", "completed"));
                } else{
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialAlertDialogBuilder(activity)
                        .setMessage("Are you sure, you want to logout?")
                        .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout marks the session as logged out and clears every session
                                // key the dashboard and request read, including the authorization
                                // value sent with getLoad.
                                SessionPref.setLogin(activity, false);
                                SessionPref.setClearData("authorization", activity);
                                SessionPref.setClearData("studentID", activity);
                                SessionPref.setClearData("studentName", activity);
                                SessionPref.setClearData("batchYear", activity);
                                SessionPref.setClearData("emailID", activity);
                                SessionPref.setClearData("fatherName", activity);
                                SessionPref.setClearData("user_type", activity);
                                SessionPref.setClearData("site_id", activity);
                                SessionPref.setClearData("mobile_no", activity);

                                // CLEAR_TASK together with NEW_TASK empties the task before the
                                // login chooser starts, so Back cannot return to this dashboard.
                                startActivity(new Intent(activity, ChooseLoginTypeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });

        // Runs once per onCreate. Nothing else in this activity reloads the counts, so they
        // refresh only when the activity is recreated.
        getLoad();

    }

    /**
     * Fetches the dashboard and fills the cards and chart asynchronously. The method returns as
     * soon as the request is queued, and all UI updates happen in the Volley callbacks.
     */
    private void getLoad() {
        try
        {
            // When offline it shows the connection dialog and returns before creating the progress
            // dialog or sending anything, so the counts stay 0.
            if (!(ConnectionManager.isOnline(activity))) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }

            // Not cancelable, so the user cannot dismiss it. It closes only when a response, error
            // or exception path calls dismiss.
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            RequestParameter requestParameter = new RequestParameter();
            requestParameter.setUri(ApiUrls.api);
            // The request_code selects the dashboard operation on the single API endpoint. The
            // student, site and authorization values all come from the login session.
            requestParameter.setParam("request_code", "getStudentDashboard");
            requestParameter.setParam("studentID", SessionPref.getString("studentID", activity));
            requestParameter.setParam("site_id", SessionPref.getString("site_id", activity));
            requestParameter.setParam("authorization", SessionPref.getString("authorization", activity));

            try
            {
                Log.d(TAG, requestParameter.getUri());
                requestParameter.getParams();

                // All parameters, already encoded, are appended to the URL as a query string,
                // because a GET request carries no body.
                StringRequest request = new StringRequest(Request.Method.GET, requestParameter.getUri() + "?" + requestParameter.getEncodedParams(),
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try
                                {
                                    if (progress != null || progress.isShowing())
                                    {
                                        progress.dismiss();
                                    }
                                    Log.d(TAG, "server response => " + response);

                                    // A null response is reported as a generic error and handled
                                    // no further.
                                    if (response == null)
                                    {
                                        giveError();
                                        return;
                                    }

                                    // A body that is not JSON, or that lacks an integer "success",
                                    // throws here and reaches the outer catch, which calls
                                    // giveError.
                                    JSONObject jsonObject = new JSONObject(response);

                                    // The "success" field holds an application status code,
                                    // compared against the ApiParams constants. A code matching
                                    // none of the three branches shows nothing, although the
                                    // spinner has already been dismissed above.
                                    if (jsonObject.getInt("success") == ApiParams.RESPONSE_SUCCESS)
                                    {
                                        try
                                        {
                                            JSONObject dataObject = null;
                                            // A missing or JSON-null "data" leaves dataObject
                                            // null, so the server's "message" is shown as a
                                            // snackbar instead of the counts.
                                            if (!jsonObject.isNull("data"))
                                            {
                                                dataObject = jsonObject.getJSONObject("data");
                                            }

                                            if (dataObject != null)
                                            {
                                                // A JSON-null count becomes 0. The value is read as
                                                // a string and parsed, so a non-numeric value throws
                                                // NumberFormatException and reaches the catch that
                                                // toasts the exception text.
                                                cardTodaysLecturesValue     = Integer.parseInt(dataObject.isNull("scheduleSameDay") ? "0" : dataObject.getString("scheduleSameDay"));
                                                card1WeekLecturesValue      = Integer.parseInt(dataObject.isNull("schedule1Week") ? "0" : dataObject.getString("schedule1Week"));
                                                card1MonthLecturesValue     = Integer.parseInt(dataObject.isNull("scheduleIn30Days") ? "0" : dataObject.getString("scheduleIn30Days"));
                                                cardCompletedLecturesValue  = Integer.parseInt(dataObject.isNull("scheduleCompleted") ? "0" : dataObject.getString("scheduleCompleted"));
                                                // Unlike the counts above, the attendance fields
                                                // have no null fallback. getString throws if any of
                                                // them is missing, and by then the four count fields
                                                // have been assigned but their labels have not been
                                                // updated.
                                                String attendedLectures = dataObject.getString("attendedLectures");
                                                String absentLectures = dataObject.getString("absentLectures");
                                                String notApprovedAttendance = dataObject.getString("notApprovedAttendance");
                                                String allLectureCount = dataObject.getString("allLectureCount");

                                                // Prefixing with "" turns each int into its string
                                                // form for setText.
                                                tvTodaysLectureCount.setText(""+cardTodaysLecturesValue);
                                                tvWeekLectureCount.setText(""+card1WeekLecturesValue);
                                                tvMonthLectureCount.setText(""+card1MonthLecturesValue);
                                                tvCompletedLectureCount.setText(""+cardCompletedLecturesValue);
                                                try
                                                {
                                                    List<SliceValue> pieData = new ArrayList<>();
                                                    // Each slice is sized by its raw count, and its
                                                    // label is an integer percentage of allLectureCount
                                                    // that truncates. Example: 18 attended of 40 gives
                                                    // 18*100/40 = 1800/40 = 45, labelled "45%". 7 of 30
                                                    // gives 700/30 = 23, labelled "23%", so the three
                                                    // labels may not add up to 100.
                                                    pieData.add(new SliceValue(Float.parseFloat(attendedLectures), getResources().getColor(R.color.attendedLectures)).setLabel((Integer.parseInt(attendedLectures)*100)/Integer.parseInt(allLectureCount)+"%"));
                                                    pieData.add(new SliceValue(Float.parseFloat(absentLectures), getResources().getColor(R.color.absentLectures)).setLabel((Integer.parseInt(absentLectures)*100)/Integer.parseInt(allLectureCount)+"%"));
                                                    // The third slice holds attendance that is not yet
                                                    // approved, shown in the pending colour. Together
                                                    // with attended and absent it makes up the chart.
                                                    pieData.add(new SliceValue(Float.parseFloat(notApprovedAttendance), getResources().getColor(R.color.attendancePendingLectures)).setLabel((Integer.parseInt(notApprovedAttendance)*100)/Integer.parseInt(allLectureCount)+"%"));

                                                    PieChartData pieChartData = new PieChartData(pieData);
                                                    // Turns on the percentage labels set above and shows
                                                    // them at size 14.
                                                    pieChartData.setHasLabels(true).setValueLabelTextSize(14);

                                                    piechart.setPieChartData(pieChartData);

                                                } catch (Exception e){
                                                    // If allLectureCount is "0", the integer division
                                                    // throws ArithmeticException, which is caught here.
                                                    // The chart is then left unset, while the four count
                                                    // labels above are already filled.
                                                    e.printStackTrace();
                                                }
                                            }
                                            else {
                                                giveMessage(jsonObject.getString("message"));
                                            }

                                        }
                                        catch (Exception e)
                                        {
                                            // Shows the exception text itself as a toast. If
                                            // showing the toast also fails, the generic error
                                            // snackbar is used.
                                            try
                                            {
                                                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                                e.printStackTrace();
                                            }
                                            catch (Exception e1)
                                            {
                                                giveError();
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                    else if (jsonObject.getInt("success") == ApiParams.NOT_FOUND)
                                    {
                                        // For NOT_FOUND and BAD_REQUEST the server message appears
                                        // twice, once as a toast and once as a snackbar through
                                        // giveMessage.
                                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(jsonObject.getString("message"));
                                    }
                                    else if (jsonObject.getInt("success") == ApiParams.BAD_REQUEST)
                                    {
                                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        giveMessage(jsonObject.getString("message"));
                                    }

                                }
                                catch (Exception e)
                                {
                                    // Catches JSON parsing failures and anything thrown in the
                                    // status checks, and shows the generic error.
                                    giveError();
                                    e.printStackTrace();
                                }
                            }
                        },

                        new com.android.volley.Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                // Network failures and timeouts end up here. The VolleyError text
                                // is toasted and the counts keep their previous values.
                                if (progress != null)
                                    progress.dismiss();
                                Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                                error.printStackTrace();
                            }
                        }
                );

                // A 150000 ms (150 s) timeout with 0 retries, so a slow server gets one long
                // attempt and no repeated request.
                request.setRetryPolicy(new DefaultRetryPolicy(150000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Clears the whole shared Volley cache before queueing, so the dashboard is
                // fetched fresh. This also drops cached entries for any other requests that use
                // the same queue.
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(request);
            }
            catch (Exception e1)
            {
                // Reached if building or queueing the request throws. The spinner is dismissed,
                // but no message is shown to the user.
                if(progress!=null)
                    progress.dismiss();
                e1.printStackTrace();
            }
        }
        catch (Exception e)
        {
            // Catches failures in the outer setup, such as building the progress dialog or reading
            // the session values, and again only logs them.
            if(progress!=null)
                progress.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Closes the spinner and shows a server-supplied message in a short snackbar anchored to
     * baseLayout. Any failure here is caught and only logged.
     */
    public void giveMessage(String message) {
        try {
            if(progress!=null) {
                progress.dismiss();
            }
    Snackbar.make(findViewById(R.id.baseLayout), message, Snackbar.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as giveMessage, but with the fixed "Something went wrong" text. It is used for null
     * responses and JSON parsing failures.
     */
    public void giveError() {
        try {
            if(progress!=null) {
                progress.dismiss();
            }
            Snackbar.make(findViewById(R.id.baseLayout), "Something went wrong", Snackbar.LENGTH_SHORT).show();
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Rate shows the app's rate dialog, and Share opens a plain-text chooser with this
        // package's store URL. The last three items all open PrivacyPolicy, and its "type" extra
        // chooses which page it shows.
        switch (item.getItemId()) {
            case R.id.navRate:
                AppUtils.showRateDialog(activity);
                break;

            case R.id.navShare:
                ShareCompat.IntentBuilder.from(this)
                        .setType("text/plain")
                        .setChooserTitle("Share via")
                        .setText("http://play.google.com/store/apps/details?id=" + getPackageName())
                        .startChooser();
                break;

            case R.id.navPrivacy:
                Intent privacy = new Intent(getApplicationContext(), PrivacyPolicy.class);
                privacy.putExtra("type", "privacy");
                startActivity(privacy);
                break;

            case R.id.navTerms:
                Intent terms = new Intent(getApplicationContext(), PrivacyPolicy.class);
                terms.putExtra("type", "terms");
                startActivity(terms);
                break;

            case R.id.navAbout:
                Intent about = new Intent(getApplicationContext(), PrivacyPolicy.class);
                about.putExtra("type", "about");
                startActivity(about);
                break;
        }
        // The drawer closes after every item, including ids that match no case.
        drawer.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to mark the tapped item as selected, so no item
        // stays highlighted.
        return false;
    }
}
