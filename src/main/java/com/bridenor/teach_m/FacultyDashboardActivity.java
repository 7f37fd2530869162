/*
 * Shows a faculty member's dashboard: four lecture counts fetched from the server for the selected
 * course, a navigation drawer, and entry points to lecture lists, notifications and logout. On
 * creation it fills the header and designation text from SessionPref, wires the click handlers,
 * and then makes sure a course is chosen. The course comes from the stored courseID, is taken
 * automatically from the first entry when the stored list has no more than one, or is picked in a
 * required dialog. Once a course ID is stored, getLoad sends a GET request through the shared
 * Volley queue and writes the returned counts into both the text views and the int fields that the
 * card click handlers check. The drawer's change-course entry reopens the same pick dialog and
 * reloads the counts afterwards.
 */
package com.bridenor.teach_m;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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

public class FacultyDashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag for the request, response and course-list messages.
     */
    private static final String TAG = "FacultyDashboardActivity";

    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * Spinner shown while the dashboard request runs; each getLoad call replaces it, and the
     * response, error and message paths dismiss it.
     */
    ProgressDialog progress;
    /**
     * Holds this activity so anonymous listeners can pass it as a Context without qualifying this.
     */
    AppCompatActivity activity;
    TextView tvTodaysLectureCount, tvWeekLectureCount, tvMonthLectureCount, tvCompletedLectureCount, tvNotificationCount, tvDesignation;
    MaterialButton btnAllLectures;
    RelativeLayout layoutExit;
    ImageView imgNotification;
    MaterialCardView cardTodaysLectures, card1WeekLectures, card1MonthLectures, cardCompletedLectures;
    /**
     * Last counts taken from the server. They start at 0, so until a successful response arrives,
     * tapping any card shows the toast instead of opening a list. Each card's click handler reads
     * its own field.
     */
    int cardTodaysLecturesValue = 0, card1WeekLecturesValue = 0, card1MonthLecturesValue = 0, cardCompletedLecturesValue = 0;

    /**
     * Builds the UI, then settles the current course. Every branch that ends with a stored
     * courseID calls getLoad, while the multi-course branch defers it until the user picks an
     * entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity = this;

        tvTodaysLectureCount = findViewById(R.id.tvTodaysLectureCount);
        tvWeekLectureCount = findViewById(R.id.tvWeekLectureCount);
        tvMonthLectureCount = findViewById(R.id.tvMonthLectureCount);
        tvCompletedLectureCount = findViewById(R.id.tvCompletedLectureCount);
        btnAllLectures = findViewById(R.id.btnAllLectures);
        layoutExit = findViewById(R.id.layoutExit);
        tvDesignation = findViewById(R.id.tvDesignation);
        tvNotificationCount = findViewById(R.id.tvNotificationCount);
        imgNotification = findViewById(R.id.imgNotification);

        // Read from the same SessionPref key as the drawer header's designation line below.
        tvDesignation.setText(SessionPref.getString("designation_name", activity));

        cardTodaysLectures = findViewById(R.id.cardTodaysLectures);
        card1WeekLectures = findViewById(R.id.card1WeekLectures);
        card1MonthLectures = findViewById(R.id.card1MonthLectures);
        cardCompletedLectures = findViewById(R.id.cardCompletedLectures);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // Index 0 is the only header view the code reads; the three staff text views live inside
        // it, not in the activity's content view.
        View hView =  navigationView.getHeaderView(0);

        TextView tvStaffName = hView.findViewById(R.id.tvStaffName);
        TextView tvStaffDepartment = hView.findViewById(R.id.tvStaffDepartment);
        TextView tvStaffDesignation = hView.findViewById(R.id.tvStaffDesignation);

        tvStaffName.setText(SessionPref.getString("faculty_name", activity));
        tvStaffDepartment.setText(SessionPref.getString("department_name", activity));
        tvStaffDesignation.setText(SessionPref.getString("designation_name", activity));

        // The toggle ties the toolbar's navigation icon to the drawer, opening and closing it from
        // the toolbar.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close);
        drawer.addDrawerListener(toggle);
        // ActionBarDrawerToggle invokes this listener only when its drawer indicator is disabled;
        // here it closes the start-side drawer.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.START);
            }
        });

        // Without syncState the toolbar icon would not reflect the drawer's current open or closed
        // state after creation.
        toggle.syncState();

        // Drawer item taps go to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);

        // Opens the full lecture list with filter "all"; unlike the cards, this button does not
        // check any count first.
        btnAllLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, LectureListActivity.class).putExtra("lecture_filter_type", "all"));
            }
        });

        // Logout asks for confirmation first; only the positive button changes any state.
        layoutExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialAlertDialogBuilder(activity).setMessage("Are you sure, you want to logout?")
                        .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks the session logged out and clears each stored key one by
                                // one, including the token and the chosen course. The next time
                                // this screen opens with a fresh course list, it therefore takes
                                // the empty-courseID branch in onCreate.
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
                                // CLEAR_TASK together with NEW_TASK removes the existing task's
                                // activities, so Back from the login chooser cannot return to this
                                // dashboard.
                                startActivity(new Intent(activity, ChooseLoginTypeActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                );
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            // Empty handler: the dialog closes on the button tap and nothing else
                            // happens.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        imgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, NotificationActivity.class));
            }
        });

        // Each card opens the lecture list with its own filter string ("today", "1stWeek",
        // "30Days", "completed"), but only when its count field is non-zero. For example, a
        // scheduleSameDay of "0" or null leaves cardTodaysLecturesValue at 0, and the tap shows
        // "No Lectures Available".
        cardTodaysLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardTodaysLecturesValue != 0) {
                    startActivity(new Intent(activity, LectureListActivity.class).putExtra("lecture_filter_type", "today"));
                } else {
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        card1WeekLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (card1WeekLecturesValue != 0) {
                    startActivity(new Intent(activity, LectureListActivity.class).putExtra("lecture_filter_type", "1stWeek"));
                } else {
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        card1MonthLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (card1MonthLecturesValue != 0) {
                    startActivity(new Intent(activity, LectureListActivity.class).putExtra("lecture_filter_type", "30Days"));
                } else {
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cardCompletedLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardCompletedLecturesValue != 0) {
                    startActivity(new Intent(activity, LectureListActivity.class).putExtra("lecture_filter_type", "completed"));
                } else {
                    Toast.makeText(activity, "No Lectures Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // An empty stored course ID means no course is chosen yet, so the stored "courses" JSON
        // array is parsed to pick one.
        if (SessionPref.getString("courseID", activity).isEmpty()) {
            try {
                Log.d(TAG, SessionPref.getString("courses", activity));
                // Any parse failure here, including a missing or malformed "courses" value, falls
                // to the catch at the end and shows the generic error snackbar.
                final JSONArray courseArray = new JSONArray(SessionPref.getString("courses", activity));
                // choices holds only course names, index-aligned with courseArray, so the dialog
                // position i maps straight back to courseArray.getJSONObject(i).
                final CharSequence[] choices = new CharSequence[courseArray.length()];

                for (int i = 0; i < courseArray.length(); i++) {
                    JSONObject courseObject = courseArray.getJSONObject(i);
                    choices[i] = courseObject.getString("courseName");
                }

                // With two or more courses the user must choose: the dialog cannot be cancelled
                // and starts with no item selected (-1). The change-course drawer entry is made
                // visible for later switches.
                if (courseArray.length() > 1) {
                    navigationView.getMenu().findItem(R.id.navChangeCourse).setVisible(true);
                    final AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(activity)
                            .setTitle("Select Your Course")
                            .setCancelable(false)
                            .setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        JSONObject courseObject = courseArray.getJSONObject(i);
                                        // Selecting an item stores the course and dismisses at
                                        // once, with no confirm button. courseID must be saved
                                        // before getLoad, since getLoad reads it from SessionPref
                                        // for the request.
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
                    // Zero or one course: index 0 is taken without a dialog. For an empty array
                    // getJSONObject(0) throws JSONException, which the catch below turns into the
                    // error snackbar without loading.
                    JSONObject courseObject = courseArray.getJSONObject(0);
                    SessionPref.setString("courseID", courseObject.getString("courseID"), activity);
                    SessionPref.setString("courseName", courseObject.getString("courseName"), activity);
                    // With at most one course there is nothing to switch to, so the drawer entry
                    // is hidden.
                    navigationView.getMenu().findItem(R.id.navChangeCourse).setVisible(false);
                    getLoad();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                giveError();
            }
        } else {
            // A course is already stored, so counts load immediately; the course list is parsed
            // afterwards only to decide whether the change-course entry is shown.
            getLoad();
            try {
                final JSONArray courseArray = new JSONArray(SessionPref.getString("courses", activity));
                if (courseArray.length() > 1) {
                    navigationView.getMenu().findItem(R.id.navChangeCourse).setVisible(true);
                } else {
                    navigationView.getMenu().findItem(R.id.navChangeCourse).setVisible(false);
                }
            } catch (JSONException e) {
                // An unreadable course list hides the entry, since the change-course handler
                // parses the same stored value.
                navigationView.getMenu().findItem(R.id.navChangeCourse).setVisible(false);
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches the four lecture counts for the stored faculty, course and site. When offline,
     * nothing happens except ConnectionManager's dialog. Otherwise a non-cancellable spinner is
     * shown, a GET request is queued, and the UI is updated later from the Volley callbacks.
     */
    private void getLoad() {
        try {

            // Returns before the spinner is created, so progress still refers to the dialog from
            // any earlier call, or null.
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", ConnectionManager.isOnline(activity) + "");
                return;
            }

            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            // Not cancellable, so the spinner stays until one of the response, error or exception
            // paths dismisses it.
            progress.setCancelable(false);
            progress.show();

            // The parameters are read from SessionPref at call time, so a course switch that saved
            // a new courseID is picked up by the next call.
            RequestParameter requestParameter = new RequestParameter();

            requestParameter.setUri(ApiUrls.api);
            requestParameter.setParam("request_code", "getFacultyDashboard");
            requestParameter.setParam("faculty_id", SessionPref.getString("faculty_id", activity));
            requestParameter.setParam("courseID", SessionPref.getString("courseID", activity));
            requestParameter.setParam("site_id", SessionPref.getString("site_id", activity));
            requestParameter.setParam("authorization", SessionPref.getString("authorization", activity));

            try {
                // The query string carries the authorization token, so only the endpoint is logged
                Log.d(TAG, requestParameter.getUri());
                requestParameter.getParams();

                // The parameters from getEncodedParams are appended after '?', so they travel in
                // the query string of a GET to ApiUrls.api rather than in a body.
                StringRequest strReq = new StringRequest(Request.Method.GET,
                        requestParameter.getUri() + "?" + requestParameter.getEncodedParams(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {
                                    if (progress != null || progress.isShowing()) {
                                        progress.dismiss();
                                    }

                                    Log.d(TAG, "server response => " + response);

                                    // A null body is treated as a failure and only shows the
                                    // generic error.
                                    if (response == null) {
                                        giveError();
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The "success" field is an int code compared with ApiParams
                                    // constants, and a code matching none of the three branches
                                    // shows nothing more. getInt throws when "success" is missing,
                                    // which the outer catch reports through giveError.
                                    if (jsonObject.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                                        try {
                                            JSONObject data = null;
                                            // isNull is true for both an absent key and a JSON
                                            // null. Either way data stays null, and the server's
                                            // "message" is shown instead of updating the counts.
                                            if (!jsonObject.isNull("data")) {
                                                data = jsonObject.getJSONObject("data");
                                            }

                                            if (data != null) {
                                                // Each count is read with getString and parsed with
                                                // Integer.parseInt, and JSON null becomes "0". For
                                                // example,
                                                // {"scheduleSameDay":"5","schedule1Week":null} gives
                                                // 5 and 0. A non-numeric value throws
                                                // NumberFormatException, caught below with a toast,
                                                // leaving the fields assigned before it already
                                                // updated.
                                                cardTodaysLecturesValue = Integer.parseInt(data.isNull("scheduleSameDay") ? "0" : data.getString("scheduleSameDay"));
                                                card1WeekLecturesValue = Integer.parseInt(data.isNull("schedule1Week") ? "0" : data.getString("schedule1Week"));
                                                card1MonthLecturesValue = Integer.parseInt(data.isNull("scheduleIn30Days") ? "0" : data.getString("scheduleIn30Days"));
                                                cardCompletedLecturesValue = Integer.parseInt(data.isNull("scheduleCompleted") ? "0" : data.getString("scheduleCompleted"));

                                                // The fields are set before the text views, so the
                                                // card handlers and the labels agree once this block
                                                // finishes.
                                                tvTodaysLectureCount.setText("" + cardTodaysLecturesValue);
                                                tvWeekLectureCount.setText("" + card1WeekLecturesValue);
                                                tvMonthLectureCount.setText("" + card1MonthLecturesValue);
                                                tvCompletedLectureCount.setText("" + cardCompletedLecturesValue);
                                            } else {
                                                // The same message appears twice: as a toast and
                                                // through giveMessage's snackbar, which also
                                                // dismisses the spinner.
                                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(jsonObject.getString("message"));
                                            }
                                        } catch (Exception ex) {
                                            Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
                                            ex.printStackTrace();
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
                        }, new Response.ErrorListener() {
                    // Network and HTTP failures, including timeouts, end here. The spinner is
                    // dismissed and the Volley error text is toasted, with the counts left as they
                    // were.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                });
                // 150000 ms timeout with 0 retries and a backoff multiplier of 1, so a slow server
                // is waited on for up to 150 seconds and the request is never resent.
                strReq.setRetryPolicy(new DefaultRetryPolicy(1000 * 150,
                        0, 1));
                // Clearing the whole Volley cache before queuing means no cached response can
                // answer this GET; it also drops every other cached entry in the shared queue.
                AppController.getInstance().getRequestQueue().getCache().clear();
                // Queued on the application-wide queue; this method returns at once, and results
                // arrive through the listeners above.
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

    /**
     * Dismisses the spinner and shows the message in a short snackbar on baseLayout; any failure
     * here, such as a missing view, is only logged.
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
     * Same as giveMessage but with a fixed "Something went wrong" text. It is used for parse
     * errors, null responses and an unusable course list.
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
     * Handles drawer items; whatever the item, the drawer is closed afterwards. Returning false
     * leaves the tapped item unselected in the NavigationView.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navChangeCourse:
                try {
                    Log.d(TAG, SessionPref.getString("courses", activity));
                    final JSONArray courseArray = new JSONArray(SessionPref.getString("courses", activity));
                    final CharSequence[] choices = new CharSequence[courseArray.length()];

                    // Preselects the course whose courseID equals the stored one, ignoring case.
                    // It stays -1 when none matches, and if several match, the last one wins.
                    int selectedCoursePosition = -1;
                    for (int i = 0; i < courseArray.length(); i++) {
                        JSONObject courseObject = courseArray.getJSONObject(i);
                        choices[i] = courseObject.getString("courseName");
                        if (courseObject.getString("courseID").equalsIgnoreCase(SessionPref.getString("courseID", activity))) {
                            selectedCoursePosition = i;
                        }
                    }
                    // Same non-cancellable picker as in onCreate, but starting on the current
                    // course. Tapping any item, even the current one, stores it and reloads the
                    // counts.
                    final AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(activity)
                            .setTitle("Select Your Course")
                            .setCancelable(false)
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
                    // A course list that cannot be parsed is only logged; the drawer closes
                    // without showing the picker.
                    e.printStackTrace();
                }
                break;
            case R.id.navDepartmentSchedule:
                // Same destination and filter as the all-lectures button.
                startActivity(new Intent(activity, LectureListActivity.class).putExtra("lecture_filter_type", "all"));
                break;
            case R.id.navRescheduleRequestList:
                startActivity(new Intent(activity, RescheduleListActivity.class));
                break;
            case R.id.navRate:
                AppUtils.showRateDialog(activity);
                break;
            // Shares a plain-text store link built from this app's package name through the system
            // chooser.
            case R.id.navShare:
                ShareCompat.IntentBuilder.from(this)
                        .setType("text/plain")
                        .setChooserTitle("Share via")
                        .setText("http://play.google.com/store/apps/details?id=" + getPackageName())
                        .startChooser();
                break;
            // About, Terms and Privacy all open PrivacyPolicy and differ only in the "type" extra
            // ("about", "terms", "privacy").
            case R.id.navAbout:
                Intent about = new Intent(getApplicationContext(), PrivacyPolicy.class);
                about.putExtra("type", "about");
                startActivity(about);
                break;
            case R.id.navTerms:
                Intent terms = new Intent(getApplicationContext(), PrivacyPolicy.class);
                terms.putExtra("type", "terms");
                startActivity(terms);
                break;
            case R.id.navPrivacy:
                Intent privacy = new Intent(getApplicationContext(), PrivacyPolicy.class);
                privacy.putExtra("type", "privacy");
                startActivity(privacy);
                break;
        }

        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

}
