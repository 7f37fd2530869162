/*
 * Shows a dashboard of lecture counts, student and faculty counts and reschedule-request counts
 * for the signed-in staff member, with drawer navigation and a logout action. onCreate binds
 * views, fills labels from session values, wires the listeners and starts the first load with
 * getLoad(0). Later tab changes call getLoad again with the tab position as the course filter.
 * getLoad sends a Volley GET whose callback parses the JSON reply into the int fields and then
 * into the text views, falling back to giveMessage or giveError. The shared progress field holds
 * the spinner for the latest request, and the callbacks and catch blocks dismiss it.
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

import androidx.annotation.NonNull;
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
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

/**
 * Also acts as the drawer's item listener, so menu taps arrive in onNavigationItemSelected at the
 * bottom of this class.
 */
public class DmeDashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds this activity so anonymous listeners, where "this" would mean the listener, can use it
     * as the Context for intents, dialogs, toasts and session reads.
     */
    AppCompatActivity activity;
    private static final String TAG = "DmeDashboardActivity";

    /**
     * Each of these views shows one of the int fields below, and only getLoad's success branch
     * writes to it.
     */
    TextView tvTodaysLectureCount, tvWeekLectureCount, tvMonthLectureCount, tvCompletedLectureCount, tvfacultyCount, tvstudentCount,
            tvRescheduleRequestsPending, tvRescheduleRequestsApproved, tvRescheduleRequestsSwapped, tvRescheduleRequestsRejected;

    MaterialButton btnAllLectures;

    RelativeLayout layoutExit;

    /**
     * Last counts parsed from the server. They start at 0 and change only when a reply has success
     * set and a non-null data object; a key that is missing or JSON null becomes 0.
     */
    int cardTodaysLecturesValue = 0;
    int card1WeekLecturesValue = 0;
    int card1MonthLecturesValue = 0;
    int cardCompletedLecturesValue = 0;
    int cardFacultyCountValue = 0;
    int cardStudentCountValue = 0;
    int cardPendingRescheduleRequests = 0;
    int cardRejectedRescheduleRequests = 0;
    int cardSwappedRescheduleRequests = 0;
    int approvedRescheduleRequests = 0;

    /**
     * A new dialog is built on every getLoad call, so this field always refers to the spinner of
     * the most recent request.
     */
    ProgressDialog progress;
    TabLayout tabLayout;

    TextView tvDesignation, tvNotificationCount;
    ImageView imgNotification;

    DrawerLayout drawer;

    MaterialCardView cardTodaysLectures, card1WeekLectures, card1MonthLectures, cardCompletedLectures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dme_dashboard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        activity = this;

        tvTodaysLectureCount = findViewById(R.id.tvTodaysLectureCount);
        tvWeekLectureCount = findViewById(R.id.tvWeekLectureCount);
        tvMonthLectureCount = findViewById(R.id.tvMonthLectureCount);
        tvCompletedLectureCount = findViewById(R.id.tvCompletedLectureCount);
        tvfacultyCount = findViewById(R.id.tvfacultyCount);
        tvstudentCount = findViewById(R.id.tvstudentCount);
        tvRescheduleRequestsPending = findViewById(R.id.tvRescheduleRequestsPending);
        tvRescheduleRequestsApproved = findViewById(R.id.tvRescheduleRequestsApproved);
        tvRescheduleRequestsSwapped = findViewById(R.id.tvRescheduleRequestsSwapped);
        tvRescheduleRequestsRejected = findViewById(R.id.tvRescheduleRequestsRejected);
        btnAllLectures = findViewById(R.id.btnAllLectures);
        layoutExit = findViewById(R.id.layoutExit);
        tvDesignation = findViewById(R.id.tvDesignation);
        tvNotificationCount = findViewById(R.id.tvNotificationCount);
        imgNotification = findViewById(R.id.imgNotification);

        // The designation appears both here and in the drawer header below, read from the same
        // session key.
        tvDesignation.setText(SessionPref.getString("designation_name", activity));

        cardTodaysLectures = findViewById(R.id.cardTodaysLectures);
        card1WeekLectures = findViewById(R.id.card1WeekLectures);
        card1MonthLectures = findViewById(R.id.card1MonthLectures);
        cardCompletedLectures = findViewById(R.id.cardCompletedLectures);

        tabLayout = findViewById(R.id.tabLayout);
        drawer = findViewById(R.id.drawer_layout);

        //navigation view
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Header index 0 is the drawer's first header view, which holds the staff name, department
        // and designation labels.
        View hView = navigationView.getHeaderView(0);

        TextView tvStaffName = hView.findViewById(R.id.tvStaffName);
        TextView tvStaffDepartment = hView.findViewById(R.id.tvStaffDepartment);
        TextView tvStaffDesignation = hView.findViewById(R.id.tvStaffDesignation);

        tvStaffName.setText(SessionPref.getString("staffName", activity));
        tvStaffDepartment.setText(SessionPref.getString("department_name", activity));
        tvStaffDesignation.setText(SessionPref.getString("designation_name", activity));

        // Handle Toolbar
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close);

        drawer.addDrawerListener(toggle);

        // The toggle calls this listener only when its drawer indicator is turned off; with the
        // indicator on, the toolbar button opens and closes the drawer itself.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        // Brings the toolbar icon in line with the drawer's current open or closed state; it must
        // run after the toggle is attached.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        btnAllLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the filter value "all" under the key lecture_filter_type, so the list is
                // not limited to one of the dashboard's time-based cards.
                Intent intent = new Intent(activity, LectureListActivity.class)
                        .putExtra("lecture_filter_type", "all");
                startActivity(intent);

            }
        });

        imgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, NotificationActivity.class);
                startActivity(intent);
            }
        });

        //if user want exit
        layoutExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The negative button has an empty handler, so choosing No only closes the dialog
                // and the session stays intact.
                new MaterialAlertDialogBuilder(activity)
                        .setMessage("Are you sure, you want to logout?")
                        .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //stop logged in token
                                SessionPref.setLogin(activity, false);
                                // Removes each session key this screen and its requests read,
                                // including the authorization token and site_id that getLoad sends
                                // with every request.
                                SessionPref.setClearData("authorization", activity);
                                SessionPref.setClearData("staffID", activity);
                                SessionPref.setClearData("staffName", activity);
                                SessionPref.setClearData("courseID", activity);
                                SessionPref.setClearData("courseName", activity);
                                SessionPref.setClearData("courses", activity);
                                SessionPref.setClearData("dob", activity);
                                SessionPref.setClearData("emailID", activity);
                                SessionPref.setClearData("designation_name", activity);
                                SessionPref.setClearData("department_name", activity);
                                SessionPref.setClearData("dep_cat_code", activity);
                                SessionPref.setClearData("dep_cat_name", activity);
                                SessionPref.setClearData("user_type", activity);
                                SessionPref.setClearData("site_id", activity);
                                SessionPref.setClearData("mobile_no", activity);

                                // NEW_TASK together with CLEAR_TASK finishes every activity in the
                                // task before the login chooser starts, so Back cannot return to
                                // this dashboard after logout.
                                Intent intent = new Intent(activity, ChooseLoginTypeActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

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

        // Tab positions 0, 1 and 2 are passed straight to getLoad; position 0 means no course
        // filter. Any tab beyond position 2 triggers no load, and reselecting the current tab does
        // nothing, so tapping it again does not refresh.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tabLayout.getSelectedTabPosition() == 0) {
                    getLoad(0);
                } else if(tabLayout.getSelectedTabPosition() == 1) {
                    getLoad(1);
                } else if(tabLayout.getSelectedTabPosition() == 2) {
                    getLoad(2);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The first load is started here because the tab listener reacts only to later selection
        // changes.
        getLoad(0);

    }

    /**
     * Loads the dashboard counts. The argument is the tab position sent as courseID: 0 omits the
     * parameter, and tab 2 sends courseID=2. It checks connectivity, shows a blocking spinner,
     * builds the GET URL from the parameters and queues it; the reply is handled asynchronously in
     * the listeners.
     */
    private void getLoad(final int courseID) {
        try {
            // When offline, only the connection dialog appears; no spinner is shown and no request
            // is sent.
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
            } else {

                progress = new ProgressDialog(activity);
                progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                // The spinner cannot be cancelled by the user, so it stays up until a response, an
                // error callback or a catch block dismisses it.
                progress.setCancelable(false);
                progress.show();
                RequestParameter requestParameter = new RequestParameter();
                requestParameter.setUri(ApiUrls.api);
                requestParameter.setParam("request_code", "getDMEDashboard");

                // The course filter is added only for non-zero positions; for example tab 0 sends
                // just request_code, site_id and authorization.
                if(courseID != 0) {
                    requestParameter.setParam("courseID", courseID+"");
                }

                requestParameter.setParam("site_id", SessionPref.getString("site_id", activity));
                requestParameter.setParam("authorization", SessionPref.getString("authorization", activity));

                try {
                    // the encoded params carry the authorization token, so only the URI is logged
                    Log.d(TAG, requestParameter.getUri());
                    requestParameter.getParams();
                    // GET carries no body, so all parameters go in the query string: the URI, then
                    // "?", then the encoded parameters.
                    StringRequest jsonObjReq = new StringRequest(Request.Method.GET, requestParameter.getUri() + "?" + requestParameter.getEncodedParams(),
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject;
                                    try {
                                        //Handle your response

                                        if(!(progress == null) || progress.isShowing()) {
                                            progress.dismiss();
                                        }
                                        Log.d(TAG, "server response => " + response);
                                        if (response == null) {
                                            giveError();
                                        } else {
                                            jsonObject = new JSONObject(response);

                                            //success check
                                            if (jsonObject.getInt("success") == ApiParams.RESPONSE_SUCCESS) {

                                                // errors while reading the data are only reported, not shown as a general error
                                                try {
                                                    //data field
                                                    JSONObject dataObj = null;

                                                    // The data object may be missing or JSON null; in
                                                    // that case the else branch below shows the server's
                                                    // message instead of counts.
                                                    if (!jsonObject.isNull("data")) {
                                                        dataObj = jsonObject.getJSONObject("data");
                                                    }

                                                    if (dataObj != null) {

                                                        // Each count is read as a string and then parsed,
                                                        // and a missing or null key becomes "0". A
                                                        // non-numeric value such as "abc" for schedule1Week
                                                        // throws here, after today's count was already
                                                        // stored; no text view changes, because all ten
                                                        // parses run before any setText.
                                                        cardTodaysLecturesValue = Integer.parseInt(dataObj.isNull("scheduleSameDay") ? "0" : dataObj.getString("scheduleSameDay"));
                                                        card1WeekLecturesValue = Integer.parseInt(dataObj.isNull("schedule1Week") ? "0" : dataObj.getString("schedule1Week"));
                                                        card1MonthLecturesValue = Integer.parseInt(dataObj.isNull("scheduleIn30Days") ? "0" : dataObj.getString("scheduleIn30Days"));
                                                        cardCompletedLecturesValue = Integer.parseInt(dataObj.isNull("scheduleCompleted") ? "0" : dataObj.getString("scheduleCompleted"));
                                                        cardStudentCountValue = Integer.parseInt(dataObj.isNull("studentCount") ? "0" : dataObj.getString("studentCount"));
                                                        cardFacultyCountValue = Integer.parseInt(dataObj.isNull("facultyCount") ? "0" : dataObj.getString("facultyCount"));
                                                        cardPendingRescheduleRequests = Integer.parseInt(dataObj.isNull("pendingRescheduleRequests") ? "0" : dataObj.getString("pendingRescheduleRequests"));
                                                        cardRejectedRescheduleRequests = Integer.parseInt(dataObj.isNull("rejectedRescheduleRequests") ? "0" : dataObj.getString("rejectedRescheduleRequests"));
                                                        cardSwappedRescheduleRequests = Integer.parseInt(dataObj.isNull("swappedRescheduleRequests") ? "0" : dataObj.getString("swappedRescheduleRequests"));
                                                        approvedRescheduleRequests = Integer.parseInt(dataObj.isNull("approvedRescheduleRequests") ? "0" : dataObj.getString("approvedRescheduleRequests"));

                                                        // The views are updated only after all ten values
                                                        // have parsed, so the screen never shows a mix of
                                                        // old and new counts.
                                                        tvTodaysLectureCount.setText(cardTodaysLecturesValue+"");
                                                        tvWeekLectureCount.setText(card1WeekLecturesValue+"");
                                                        tvMonthLectureCount.setText(card1MonthLecturesValue+"");
                                                        tvCompletedLectureCount.setText(cardCompletedLecturesValue+"");
                                                        tvfacultyCount.setText(cardFacultyCountValue+"");
                                                        tvstudentCount.setText(cardStudentCountValue+"");
                                                        tvRescheduleRequestsPending.setText(cardPendingRescheduleRequests+"");
                                                        tvRescheduleRequestsApproved.setText(approvedRescheduleRequests+"");
                                                        tvRescheduleRequestsSwapped.setText(cardSwappedRescheduleRequests+"");
                                                        tvRescheduleRequestsRejected.setText(cardRejectedRescheduleRequests+"");


                                                    } else {

                                                        // The server message appears twice, as a toast and
                                                        // as a snackbar through giveMessage.
                                                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                        giveMessage(jsonObject.getString("message"));
                                                    }
                                                } catch (Exception e1) {
                                                    Toast.makeText(activity, e1.toString(), Toast.LENGTH_SHORT).show();
                                                    e1.printStackTrace();
                                                }


                                            } else if (jsonObject.getInt("success") == ApiParams.NOT_FOUND) {

                                                // Not-found and bad-request replies both show the
                                                // server's message as a toast and as a snackbar.
                                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(jsonObject.getString("message"));

                                            } else if (jsonObject.getInt("success") == ApiParams.BAD_REQUEST) {

                                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(jsonObject.getString("message"));

                                            }

                                        }


                                    } catch (Exception e) {
                                        giveError();
                                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        // Called by Volley for network failures, timeouts and error HTTP statuses;
                        // only a toast of the error is shown, with no snackbar.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            //Handle your error types
                            if (progress != null) {
                                progress.dismiss();
                            }
                            Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                            error.printStackTrace();

                        }
                    });

                    // Arguments are the timeout in milliseconds, the maximum retries and the
                    // backoff multiplier: one attempt that waits up to 150000 ms (150 seconds) and
                    // is never retried.
                    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(150000,
                            0,
                            1));
                    // Adding request to request queue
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
     * Dismisses the current spinner, then shows the given text in a short snackbar anchored to the
     * baseLayout view. Any exception, for example a failed lookup of that view, is only printed.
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
     * Same as giveMessage but always shows the fixed text "Something went wrong"; it is used when
     * the reply is null or cannot be parsed.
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
     * Handles drawer menu taps. Every item, including unknown ones, ends with the drawer closing.
     * Returning false tells NavigationView not to mark the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.navDepartmentSchedule:

                startActivity(new Intent(activity, DepartmentScheduleOptionActivity.class));

                break;

            case R.id.navRate:

                // Opens the rating dialog provided by AppUtils; no new activity starts here.
                AppUtils.showRateDialog(activity);

                break;

            case R.id.navRescheduleRequestList:

                startActivity(new Intent(activity, RescheduleListActivity.class));

                break;

            case R.id.navShare:

                // Opens the system chooser with a plain-text store listing link built from this
                // app's package name.
                ShareCompat.IntentBuilder.from(this)
                        .setType("text/plain")
                        .setChooserTitle("Share via")
                        .setText("http://play.google.com/store/apps/details?id=" + getPackageName())
                        .startChooser();
                break;

            case R.id.navAbout:
                // About, privacy and terms all open PrivacyPolicy and differ only in the "type"
                // extra: "about", "privacy" or "terms".
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                intent.putExtra("type", "about");
                startActivity(intent);
                break;

            case R.id.navPrivacy:
                Intent intent2 = new Intent(getApplicationContext(), PrivacyPolicy.class);
                intent2.putExtra("type", "privacy");
                startActivity(intent2);
                break;

            case R.id.navTerms:
                Intent intent3 = new Intent(getApplicationContext(), PrivacyPolicy.class);
                intent3.putExtra("type", "terms");
                startActivity(intent3);
                break;

            default:
                break;
        }

        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

}
