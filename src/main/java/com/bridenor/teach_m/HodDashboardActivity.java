/*
 * Shows a head-of-department dashboard with lecture, faculty and student counts fetched from the
 * server for the chosen course, plus a navigation drawer of related screens. onCreate binds the
 * views and fills the staff header from SessionPref, then makes sure a course is chosen before
 * calling getLoad. getLoad sends one GET request whose response writes the six count fields and
 * their text views. The card click handlers read those same fields to decide whether to open
 * LectureListActivity or show a toast. Picking a different course from the drawer stores it in
 * SessionPref and calls getLoad again.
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
import androidx.appcompat.app.AlertDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the navigation listener lets the drawer menu (registered later in onCreate) route
 * every item tap to onNavigationItemSelected in this class.
 */
public class HodDashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "HodDashboardActivity";
    /**
     * Holds this activity so the anonymous listeners below can pass it as a Context without
     * qualifying the outer class.
     */
    AppCompatActivity activity;
    DrawerLayout drawer;
    TextView tvTodaysLectureCount, tvWeekLectureCount, tvMonthLectureCount, tvCompletedLectureCount,tvfacultyCount,tvstudentCount;
    MaterialButton btnAllLectures;
    /**
     * Shared by getLoad, both response listeners, giveMessage and giveError; each getLoad call
     * builds a new dialog and replaces this reference, so callers dismiss whichever dialog was
     * shown last.
     */
    ProgressDialog progress;
    RelativeLayout layoutExit;
    TextView tvDesignation, tvNotificationCount;
    ImageView imgNotification;
    /**
     * All counts start at 0 and change only when a successful response with a data object arrives,
     * so until then every card tap shows "No Lectures Available". The faculty and student values
     * are only displayed; no click handler reads them.
     */
    int cardTodaysLecturesValue = 0, card1WeekLecturesValue = 0, card1MonthLecturesValue = 0, cardCompletedLecturesValue = 0,cardFacultyCountValue = 0,cardStudentCountValue = 0;
    MaterialCardView cardTodaysLectures, card1WeekLectures, card1MonthLectures, cardCompletedLectures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before any findViewById call below, or each lookup returns
        // null.
        setContentView(R.layout.activity_hod_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity = this;
        tvTodaysLectureCount = findViewById(R.id.tvTodaysLectureCount);
        tvWeekLectureCount = findViewById(R.id.tvWeekLectureCount);
        tvMonthLectureCount = findViewById(R.id.tvMonthLectureCount);
        tvCompletedLectureCount = findViewById(R.id.tvCompletedLectureCount);
        tvfacultyCount = findViewById(R.id.tvfacultyCount);
        tvstudentCount = findViewById(R.id.tvstudentCount);
        btnAllLectures = findViewById(R.id.btnAllLectures);
        layoutExit = findViewById(R.id.layoutExit);
        tvDesignation = findViewById(R.id.tvDesignation);
        tvNotificationCount = findViewById(R.id.tvNotificationCount);
        imgNotification = findViewById(R.id.imgNotification);
        // The designation comes from the session saved at login; an unset key shows whatever
        // SessionPref returns for it.
        tvDesignation.setText(SessionPref.getString("designation_name", activity));
        cardTodaysLectures = findViewById(R.id.cardTodaysLectures);
        card1WeekLectures = findViewById(R.id.card1WeekLectures);
        card1MonthLectures = findViewById(R.id.card1MonthLectures);
        cardCompletedLectures = findViewById(R.id.cardCompletedLectures);
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Header views sit in the NavigationView's first header (index 0), not in the activity
        // layout, so they are looked up through that header view.
        View hView = navigationView.getHeaderView(0);
        TextView tvStaffName = hView.findViewById(R.id.tvStaffName);
        TextView tvStaffDepartment = hView.findViewById(R.id.tvStaffDepartment);
        TextView tvStaffDesignation = hView.findViewById(R.id.tvStaffDesignation);
        tvStaffName.setText(SessionPref.getString("faculty_name", activity));
        tvStaffDepartment.setText(SessionPref.getString("department_name", activity));
        tvStaffDesignation.setText(SessionPref.getString("designation_name", activity));
        // Links the drawer to the toolbar's hamburger icon; the two string resources are the
        // accessibility descriptions for the open and close actions.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close);
        drawer.addDrawerListener(toggle);
        // This listener runs only when the toggle's drawer indicator is disabled; in the normal
        // case the toggle opens and closes the drawer itself.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        // Aligns the toolbar icon with the drawer's current open or closed state once the toggle
        // is attached.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Unlike the four cards, this button opens the full list with filter "all" without
        // checking any count.
        btnAllLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(
                        new Intent(activity, LectureListActivity.class)
                                .putExtra("lecture_filter_type", "all")
                );
            }
        });

        imgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(
                        new Intent(activity, NotificationActivity.class)
                );
            }
        });

        layoutExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first, so a stray tap on the exit row cannot end the
                // session.
                new MaterialAlertDialogBuilder(activity)
                        .setMessage("Are you sure, you want to logout?")
                        .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks the session logged out and clears each listed key one by
                                // one; keys not named here stay in SessionPref.
                                SessionPref.setLogin(activity, false);
                                SessionPref.setClearData("authorization", activity);
                                SessionPref.setClearData("faculty_id", activity);
                                SessionPref.setClearData("faculty_name", activity);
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
                                // CLEAR_TASK with NEW_TASK empties the back stack, so pressing
                                // back on the login chooser cannot return to this dashboard.
                                startActivity(
                                        new Intent(activity, ChooseLoginTypeActivity.class)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                );
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            // Left empty on purpose: a dialog button dismisses the dialog by
                            // itself, so "No" just closes it.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
        // Each card opens LectureListActivity with its own filter string ("today", "1stWeek",
        // "30Days", "completed") only when its count from the last load is non-zero; otherwise it
        // shows a toast.
        cardTodaysLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardTodaysLecturesValue != 0) {
                    startActivity(
                            new Intent(activity, LectureListActivity.class)
                                    .putExtra("lecture_filter_type", "today")
                    );
                } else{
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        card1WeekLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (card1WeekLecturesValue != 0) {
                    startActivity(
                            new Intent(activity, LectureListActivity.class)
                                    .putExtra("lecture_filter_type", "1stWeek")
                    );
                } else{
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        card1MonthLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (card1MonthLecturesValue != 0) {
                    startActivity(
                            new Intent(activity, LectureListActivity.class)
                                    .putExtra("lecture_filter_type", "30Days")
                    );
                } else{
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cardCompletedLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardCompletedLecturesValue != 0) {
                    startActivity(
                            new Intent(activity, LectureListActivity.class)
                                    .putExtra("lecture_filter_type", "completed")
                    );
                } else{
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // No course chosen yet: ask the user to pick one, or take the only one available
        if (SessionPref.getString("courseID", activity).isEmpty()) {
            // A missing or malformed "courses" JSON, or a course object missing a key, lands in
            // the catch below and shows the generic error snackbar.
            try {
                Log.d(TAG, SessionPref.getString("courses", activity));
                // "courses" is expected to be a JSON array of objects, each with "courseID" and
                // "courseName"; the names fill the choice list in array order.
                final JSONArray courseArray = new JSONArray(SessionPref.getString("courses", activity));
                CharSequence[] choices = new CharSequence[courseArray.length()];
                for (int i = 0; i < courseArray.length(); i++) {
                    JSONObject courseObject = courseArray.getJSONObject(i);
                    choices[i] = courseObject.getString("courseName");
                }
                // With several courses the drawer offers "change course" and the user must pick
                // one before any data loads, because getLoad runs only from the choice callback.
                if (courseArray.length() > 1) {
                    navigationView.getMenu().findItem(R.id.navChangeCourse).setVisible(true);
                    // Not cancelable and preselected at -1, so no item is checked and the dialog
                    // stays until a course is tapped.
                    AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(activity)
                            .setTitle("Select Your Course").setCancelable(false)
                            .setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Index i matches the position in courseArray because choices
                                    // was filled in the same order; the pick is saved before
                                    // getLoad so the request sends the new courseID.
                                    try {
                                        JSONObject courseObject = courseArray.getJSONObject(i);
                                        SessionPref.setString("courseID", courseObject.getString("courseID"), activity);
                                        SessionPref.setString("courseName", courseObject.getString("courseName"), activity);
                                        dialogInterface.dismiss();
                                        getLoad();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    alertDialogBuilder.show();
                } else {
                    // Covers one course (and zero): with exactly one it is chosen silently; with
                    // an empty array getJSONObject(0) throws JSONException and the catch shows
                    // giveError.
                    JSONObject courseObject = courseArray.getJSONObject(0);
                    SessionPref.setString("courseID", courseObject.getString("courseID"), activity);
                    SessionPref.setString("courseName", courseObject.getString("courseName"), activity);
                    navigationView.getMenu().findItem(R.id.navChangeCourse).setVisible(false);
                    getLoad();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                giveError();
            }
        } else {
            // A course is already stored, so data loads at once; the remaining block only decides
            // whether the drawer shows "change course".
            getLoad();
            try {
                final JSONArray courseArray = new JSONArray(SessionPref.getString("courses", activity));
                if (courseArray.length() > 1)
                    navigationView.getMenu().findItem(R.id.navChangeCourse).setVisible(true);
                else
                    navigationView.getMenu().findItem(R.id.navChangeCourse).setVisible(false);
            } catch (JSONException e) {
                // If the stored courses cannot be parsed, the option is hidden since there is no
                // list to choose from.
                navigationView.getMenu().findItem(R.id.navChangeCourse).setVisible(false);
                e.printStackTrace();
            }
        }
    }

    private void getLoad() {
        try {
            // Offline: show the connection dialog and return before any progress dialog or request
            // is created, leaving the counts as they were.
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }
            // Non-cancelable spinner that blocks the screen until a listener or catch block
            // dismisses it.
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            // The server picks the operation from "request_code"; department, course, site and
            // token all come from values stored in SessionPref.
            RequestParameter parameter = new RequestParameter();
            parameter.setUri(ApiUrls.api);
            parameter.setParam("request_code", "getHODDashboard");
            parameter.setParam("department_id", SessionPref.getString("department_id", activity));
            parameter.setParam("courseID", SessionPref.getString("courseID", activity));
            parameter.setParam("site_id", SessionPref.getString("site_id", activity));
            parameter.setParam("authorization", SessionPref.getString("authorization", activity));
            try {
                Log.d(TAG, parameter.getUri());
                parameter.getParams();
                // Parameters travel in the query string of a GET, built as the base URI, "?" and
                // the encoded parameters.
                StringRequest stringRequest = new StringRequest(
                        Request.Method.GET,
                        parameter.getUri() + "?" + parameter.getEncodedParams(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (progress != null || progress.isShowing())
                                        progress.dismiss();
                                    Log.d(TAG, "server response => " + response);
                                    if (response == null) {
                                        giveError();
                                        return;
                                    }
                                    // A body that is not valid JSON, or lacks an integer
                                    // "success", throws here and is handled by the outer catch
                                    // with giveError plus a toast.
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Only success, not-found and bad-request codes are handled;
                                    // any other code produces no message, though the progress
                                    // dialog has already been dismissed above.
                                    if (jsonObject.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                        try {
                                            JSONObject dataObject = null;
                                            if (!jsonObject.isNull("data"))
                                                dataObject = jsonObject.getJSONObject("data");

                                            if (dataObject != null) {
                                                // Each count arrives as a string and a JSON null
                                                // becomes 0; for example
                                                // {"scheduleSameDay":"3","schedule1Week":null} gives
                                                // today 3 and week 0. A non-numeric string throws
                                                // NumberFormatException, caught just below.
                                                cardTodaysLecturesValue = Integer.parseInt(dataObject.isNull("scheduleSameDay") ? "0" : dataObject.getString("scheduleSameDay"));
                                                card1WeekLecturesValue = Integer.parseInt(dataObject.isNull("schedule1Week") ? "0" : dataObject.getString("schedule1Week"));
                                                card1MonthLecturesValue = Integer.parseInt(dataObject.isNull("scheduleIn30Days") ? "0" : dataObject.getString("scheduleIn30Days"));
                                                cardCompletedLecturesValue = Integer.parseInt(dataObject.isNull("scheduleCompleted") ? "0" : dataObject.getString("scheduleCompleted"));
                                                cardStudentCountValue = Integer.parseInt(dataObject.isNull("studentCount") ? "0" : dataObject.getString("studentCount"));
                                                cardFacultyCountValue = Integer.parseInt(dataObject.isNull("facultyCount") ? "0" : dataObject.getString("facultyCount"));

                                                // Writing the fields and the text views together
                                                // keeps the card click checks consistent with what
                                                // is on screen.
                                                tvTodaysLectureCount.setText("" + cardTodaysLecturesValue);
                                                tvWeekLectureCount.setText("" + card1WeekLecturesValue);
                                                tvMonthLectureCount.setText("" + card1MonthLecturesValue);
                                                tvCompletedLectureCount.setText("" + cardCompletedLecturesValue);
                                                tvfacultyCount.setText("" + cardFacultyCountValue);
                                                tvstudentCount.setText("" + cardStudentCountValue);
                                            } else {
                                                // Success with a null or absent "data" is treated
                                                // like a server message: shown as a toast and again
                                                // as a snackbar.
                                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(jsonObject.getString("message"));
                                            }
                                        } catch (Exception e) {
                                            // A parse failure here may leave the earlier counts
                                            // already updated, since the fields are assigned one
                                            // by one.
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
                                // Network or HTTP failure: dismiss the spinner and show Volley's
                                // error text; the counts keep their previous values.
                                if (progress != null)
                                    progress.dismiss();
                                Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                                error.printStackTrace();
                            }
                        });
                // 150000 ms timeout, 0 retries and backoff multiplier 1, so a slow server gets one
                // long attempt and is never retried.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        150000,
                        0,
                        1
                ));
                // Clearing the shared request queue's cache before adding the request keeps a
                // cached copy from being served for this URL.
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
     * Dismisses any showing progress dialog and shows the server text on baseLayout; any exception
     * is printed and swallowed so this helper never crashes its caller.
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
     * Same as giveMessage but with a fixed generic text; used for unparseable responses and
     * unusable course data.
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
     * Every branch falls through to closing the drawer, so the drawer always shuts after a tap,
     * including when a dialog opens.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navDepartmentSchedule: {
                startActivity(new Intent(activity, DepartmentScheduleOptionActivity.class));
                break;
            }
            case R.id.navRescheduleRequestList: {
                startActivity(new Intent(activity, RescheduleListActivity.class));
                break;
            }
            // Shares a Play Store link built from this app's package name through the system
            // chooser.
            case R.id.navShare: {
                ShareCompat.IntentBuilder.from(this)
                        .setType("text/plain")
                        .setChooserTitle("Share via")
                        .setText("http://play.google.com/store/apps/details?id=" + getPackageName())
                        .startChooser();
                break;
            }
            case R.id.navRate: {
                AppUtils.showRateDialog(activity);
                break;
            }
            case R.id.navAbout: {
                // About, privacy and terms all open PrivacyPolicy, told apart only by the "type"
                // extra value.
                Intent about = new Intent(getApplicationContext(), PrivacyPolicy.class);
                about.putExtra("type", "about");
                startActivity(about);
                break;
            }
            case R.id.navPrivacy: {
                Intent priv = new Intent(getApplicationContext(), PrivacyPolicy.class);
                priv.putExtra("type", "privacy");
                startActivity(priv);
                break;
            }
            case R.id.navTerms: {
                Intent term = new Intent(getApplicationContext(), PrivacyPolicy.class);
                term.putExtra("type", "terms");
                startActivity(term);
                break;
            }
            case R.id.navChangeCourse:
                try {
                    Log.d(TAG, SessionPref.getString("courses", activity));
                    final JSONArray courseArray = new JSONArray(SessionPref.getString("courses", activity));
                    CharSequence[] choices = new CharSequence[courseArray.length()];
                    // Finds the current course by case-insensitive id match so the dialog opens
                    // with it checked; if no id matches it stays -1 and nothing is checked.
                    int selectedCoursePosition = -1;
                    for (int i = 0; i < courseArray.length(); i++) {
                        JSONObject courseObject = courseArray.getJSONObject(i);
                        choices[i] = courseObject.getString("courseName");
                        if (courseObject.getString("courseID").equalsIgnoreCase(SessionPref.getString("courseID", activity))) {
                            selectedCoursePosition = i;
                        }
                    }
                    // The same pick-and-reload flow as the first-launch dialog: the choice is
                    // saved to SessionPref, then getLoad reloads the counts for the new course.
                    AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(activity)
                            .setTitle("Select Your Course").setCancelable(false)
                            .setSingleChoiceItems(choices, selectedCoursePosition, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        JSONObject courseObject = courseArray.getJSONObject(i);
                                        SessionPref.setString("courseID", courseObject.getString("courseID"), activity);
                                        SessionPref.setString("courseName", courseObject.getString("courseName"), activity);
                                        dialogInterface.dismiss();
                                        getLoad();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    alertDialogBuilder.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        drawer.closeDrawer(GravityCompat.START);
        // Returning false means the tapped item is not shown as selected in the drawer menu.
        return false;
    }
}
