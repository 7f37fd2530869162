/*
 * Robolectric tests of the faculty, HOD, DME and student dashboards. Each test signs in through
 * TestSupport, opens the dashboard from the returned intent, and checks each shown figure against
 * the answer apiGet gets for the same query. It also checks the navigation produced by cards,
 * drawer items, the bell and logout. loaded() must be called while the screen's ProgressDialog is
 * still the latest dialog. TestSupport.freshServer() runs before each test.
 */
package com.bridenor.teach_m;

import static com.bridenor.teach_m.TestSupport.click;
import static com.bridenor.teach_m.TestSupport.apiGet;
import static com.bridenor.teach_m.TestSupport.nextStarted;
import static com.bridenor.teach_m.TestSupport.nextToast;
import static com.bridenor.teach_m.TestSupport.signIn;
import static com.bridenor.teach_m.TestSupport.start;
import static com.bridenor.teach_m.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Sign-in identifiers of the server's accounts. The second argument of signIn is true only for
     * the student ones.
     */
    private static final String FACULTY_TWO_COURSES = "9876500001", FACULTY = "9876500002", HOD = "9876500004",
            FACULTY_NO_NOTICES = "9876500005", DME = "9876500006", STUDENT = "9876500101",
            STUDENT_MIXED = "9876500104";
    /**
     * FILTERS, COUNTS and CARDS are parallel arrays: index i holds the filter, count view and card
     * of one lecture range. For example, index 1 pairs "1stWeek" with tvWeekLectureCount and
     * card1WeekLectures.
     */
    private static final String[] FILTERS = {"today", "1stWeek", "30Days", "completed"};
    private static final int[] COUNTS = {R.id.tvTodaysLectureCount, R.id.tvWeekLectureCount,
            R.id.tvMonthLectureCount, R.id.tvCompletedLectureCount};
    private static final int[] CARDS = {R.id.cardTodaysLectures, R.id.card1WeekLectures,
            R.id.card1MonthLectures, R.id.cardCompletedLectures};

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Waits until the screen's request is answered (its progress dialog goes away). */
    private static void loaded() {
        // Captured before waiting, so a dialog opened later does not change what is waited on. The
        // assertion fails if no ProgressDialog was the latest dialog.
        var progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitUntil(() -> !progress.isShowing());
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String pref(String key) {
        return SessionPref.getString(key, context);
    }

    /** Each card shows the size of the stand-in's lecture list for its filter; returns the cards' texts. */
    private String[] assertLectureCounts(Activity dash, String courseId) throws Exception {
        String[] shown = new String[FILTERS.length];
        for (int i = 0; i < FILTERS.length; i++) {
            // Asks the server for the same list the card counts, using the user_type stored at
            // sign-in.
            JSONObject list = apiGet("request_code", "getLectureList", "lectureFilterType", FILTERS[i],
                    "courseID", courseId, "user_type", pref("user_type"));
            shown[i] = text(dash, COUNTS[i]);
            // The card text must equal the list's length as a string, e.g. 3 lectures show "3".
            // The filter name labels a failure.
            assertEquals(FILTERS[i], list.getJSONObject("data").getJSONArray("lectureList").length() + "", shown[i]);
        }
        return shown;
    }

    /** Picks an entry of the shown course chooser and waits for the dashboard to reload. */
    private void chooseCourse(int index) throws Exception {
        AlertDialog chooser = dialog();
        assertTrue(chooser.isShowing());
        // The chooser must list exactly the courses stored at sign-in as JSON, in the same order
        // and with the same names.
        JSONArray courses = new JSONArray(pref("courses"));
        ListView list = chooser.getListView();
        assertEquals(courses.length(), list.getCount());
        assertEquals(courses.getJSONObject(index).getString("courseName"), list.getAdapter().getItem(index).toString());
        // Picking an entry must store its courseID in the session before the dashboard's reload is
        // awaited.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        assertEquals(courses.getJSONObject(index).getString("courseID"), pref("courseID"));
        loaded();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * JUnit builds a new instance per test, so these start false in each test and accumulate
     * across clickCards calls within it.
     */
    private boolean zeroCardClicked, fullCardClicked;

    /** A card above 0 opens the lecture list with its filter, a card at 0 toasts. */
    private void clickCards(Activity dash) {
        for (int i = 0; i < CARDS.length; i++) {
            Toast before = ShadowToast.getLatestToast();
            click(dash, CARDS[i]);
            // The branch follows the count shown, so the test needs no prior knowledge of which
            // ranges are empty.
            if (text(dash, COUNTS[i]).equals("0")) {
                assertEquals("No Lectures Available", nextToast(before));
                // A card at 0 must start no activity.
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
                zeroCardClicked = true;
            } else {
                // A card above 0 must open LectureListActivity with its own filter in
                // lecture_filter_type.
                Intent list = nextStarted();
                assertEquals(LectureListActivity.class.getName(), target(list));
                assertEquals(FILTERS[i], list.getStringExtra("lecture_filter_type"));
                fullCardClicked = true;
            }
        }
    }

    @Test
    public void facultyChoosesACourseAndItsCardsCountAndOpenTheListRanges() throws Exception {
        FacultyDashboardActivity dash = start(FacultyDashboardActivity.class, signIn(FACULTY_TWO_COURSES, false));
        NavigationView nav = dash.findViewById(R.id.nav_view);
        // The change-course item is visible for this account, which has two courses.
        assertTrue(nav.getMenu().findItem(R.id.navChangeCourse).isVisible());
        // The second course is checked first, then the first, so the figures of both can be
        // compared.
        chooseCourse(1);
        String[] second = assertLectureCounts(dash, pref("courseID"));
        clickCards(dash);

        dash.onNavigationItemSelected(nav.getMenu().findItem(R.id.navChangeCourse));
        chooseCourse(0);
        String[] first = assertLectureCounts(dash, pref("courseID"));
        clickCards(dash);
        // Different figures for the two courses show that the reload used the chosen course.
        assertFalse("the other course's figures", Arrays.equals(first, second));
        // Across both courses, at least one empty and one non-empty card must have been met, so
        // both branches of clickCards ran.
        assertTrue("a card at 0 and one above 0 were clicked", zeroCardClicked && fullCardClicked);

        click(dash, R.id.btnAllLectures);
        // The all-lectures button passes the filter "all", which none of the cards use.
        assertEquals("all", nextStarted().getStringExtra("lecture_filter_type"));
    }

    @Test
    public void hodDashboardShowsTheDepartmentsCountsForTheCourse() throws Exception {
        Activity dash = open(signIn(HOD, false));
        chooseCourse(0);
        assertLectureCounts(dash, pref("courseID"));
        // Faculty and student counts come from the HOD dashboard answer for the session's
        // department and chosen course.
        JSONObject d = apiGet("request_code", "getHODDashboard", "department_id", pref("department_id"),
                "courseID", pref("courseID")).getJSONObject("data");
        assertEquals(d.getString("facultyCount"), text(dash, R.id.tvfacultyCount));
        assertEquals(d.getString("studentCount"), text(dash, R.id.tvstudentCount));
    }

    /**
     * DME_KEYS and DME_VIEWS are parallel arrays, like FILTERS and COUNTS.
     */
    private static final String[] DME_KEYS = {"facultyCount", "studentCount", "pendingRescheduleRequests",
            "approvedRescheduleRequests", "swappedRescheduleRequests", "rejectedRescheduleRequests"};
    private static final int[] DME_VIEWS = {R.id.tvfacultyCount, R.id.tvstudentCount, R.id.tvRescheduleRequestsPending,
            R.id.tvRescheduleRequestsApproved, R.id.tvRescheduleRequestsSwapped, R.id.tvRescheduleRequestsRejected};

    private String[] assertDmeFigures(Activity dash, String courseId) throws Exception {
        // Layout of the result: positions 0-3 hold the lecture counts and 4-9 the DME figures in
        // DME_KEYS order. copyOf pads the four counts with nulls, which the loop then fills.
        String[] shown = Arrays.copyOf(assertLectureCounts(dash, courseId), FILTERS.length + DME_KEYS.length);
        JSONObject d = apiGet("request_code", "getDMEDashboard", "courseID", courseId).getJSONObject("data");
        for (int i = 0; i < DME_KEYS.length; i++) {
            shown[FILTERS.length + i] = text(dash, DME_VIEWS[i]);
            assertEquals(DME_KEYS[i], d.getString(DME_KEYS[i]), shown[FILTERS.length + i]);
        }
        return shown;
    }

    @Test
    public void dmeDashboardShowsRequestsByStatusAndATabReloadsForItsCourse() throws Exception {
        // make the four request counts differ: two more pending (course 2), one pending rejected
        signIn(FACULTY_TWO_COURSES, false);
        for (String lecture : new String[] {"7", "15"}) {
            // Both postponements must be accepted with success 200, made under the faculty session
            // signed in just above.
            assertEquals(200, apiGet("request_code", "postponeRequest", "factSchID", lecture,
                    "postponeRemark", "Exam duty").getInt("success"));
        }
        // The DME signs in before the rejection, so the rejection is made with the DME's session.
        // The intent is kept to open the dashboard afterwards.
        Intent dmeIntent = signIn(DME, false);
        assertEquals(200, apiGet("request_code", "rejectPostponeRequest", "lectPostponeID", "1",
                "rejectRemark", "No free slot").getInt("success"));

        Activity dash = open(dmeIntent);
        loaded();
        // Before any tab is chosen, the figures are compared with the server's answer for a null
        // course id.
        String[] all = assertDmeFigures(dash, null);
        // subList(6, 10) holds positions 4+2 to 4+5, the pending, approved, swapped and rejected
        // counts. A set of size 4 means all four differ.
        assertEquals("request counts differ", 4, new HashSet<>(Arrays.asList(all).subList(6, 10)).size());

        ((TabLayout) dash.findViewById(R.id.tabLayout)).getTabAt(2).select();
        loaded();
        // The tab's figures must differ from the overall ones in at least one place.
        assertFalse("the tab's course figures", Arrays.equals(all, assertDmeFigures(dash, "2")));
    }

    @Test
    public void studentDashboardShowsCountsAndAttendancePie() throws Exception {
        Activity dash = open(signIn(STUDENT_MIXED, true));
        loaded();
        assertLectureCounts(dash, null);
        JSONObject d = apiGet("request_code", "getStudentDashboard").getJSONObject("data");
        int all = d.getInt("allLectureCount");
        String[] keys = {"attendedLectures", "absentLectures", "notApprovedAttendance"};
        int[] colors = {R.color.attendedLectures, R.color.absentLectures, R.color.attendancePendingLectures};
        List<SliceValue> slices = ((PieChartView) dash.findViewById(R.id.piechart)).getPieChartData().getValues();
        // There must be exactly three slices, in the order attended, absent, pending approval,
        // each with its own color.
        assertEquals(3, slices.size());
        for (int i = 0; i < 3; i++) {
            int n = d.getInt(keys[i]);
            assertEquals(keys[i], n, slices.get(i).getValue(), 0);
            // The label is the integer percentage of all lectures, e.g. 7 of 20 gives "35%".
            // allLectureCount must be above 0 for this division.
            assertEquals(keys[i], n * 100 / all + "%", new String(slices.get(i).getLabelAsChars()));
            assertEquals(keys[i], context.getColor(colors[i]), slices.get(i).getColor());
        }
    }

    /** Opens the notifications from the dashboard's bell and waits for their answer. */
    private NotificationActivity bell(Intent dashboard) throws Exception {
        // Each call opens a new dashboard, whose bell must start the next activity; that activity
        // is then launched with the same intent.
        click(open(dashboard), R.id.imgNotification);
        NotificationActivity screen = start(NotificationActivity.class, nextStarted());
        loaded();
        return screen;
    }

    @Test
    public void bellListsTheUsersNotificationsOrShowsNoData() throws Exception {
        NotificationActivity list = bell(signIn(HOD, false));
        JSONArray expected = apiGet("request_code", "getNotifications").getJSONArray("data");
        RecyclerView recycler = list.findViewById(R.id.recyclerNotification);
        assertEquals(View.VISIBLE, recycler.getVisibility());
        // The item count must equal the server's list length; only the first row's title is
        // compared.
        assertEquals(expected.length(), recycler.getAdapter().getItemCount());
        View row = recycler.getChildAt(0);
        assertEquals(expected.getJSONObject(0).getString("notificationTitle"),
                ((TextView) row.findViewById(R.id.tvNotificationTitle)).getText().toString());

        // Taken before opening, so the empty case's toast is the next one after it.
        Toast before = ShadowToast.getLatestToast();
        NotificationActivity empty = bell(signIn(FACULTY_NO_NOTICES, false));
        JSONObject answer = apiGet("request_code", "getNotifications");
        assertEquals(0, answer.getJSONArray("data").length());
        // With an empty list, the screen toasts the server's message, shows the no-data text and
        // hides the list.
        assertEquals(answer.getString("message"), nextToast(before));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoDataFound).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerNotification).getVisibility());
    }

    @Test
    public void logoutAsksThenClearsTheSessionOnEveryDashboard() throws Exception {
        // Each pair is an account and the session key holding its id, which logout must clear.
        // "studentID" marks the student sign-in.
        String[][] roles = {{FACULTY, "faculty_id"}, {HOD, "faculty_id"}, {DME, "staffID"}, {STUDENT, "studentID"}};
        for (String[] role : roles) {
            Activity dash = open(signIn(role[0], role[1].equals("studentID")));
            click(dash, R.id.layoutExit);
            // Declining keeps the login and starts nothing.
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(SessionPref.isLogin(context));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            click(dash, R.id.layoutExit);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent next = nextStarted();
            assertEquals(role[0], ChooseLoginTypeActivity.class.getName(), target(next));
            // FLAG_ACTIVITY_CLEAR_TASK must be set so the dashboard does not remain in the back
            // stack.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertFalse(SessionPref.isLogin(context));
            // The concatenation is "" only when all three keys are empty, since missing keys read
            // as "".
            assertEquals("", pref("authorization") + pref(role[1]) + pref("user_type"));
        }
    }

    /** PrivacyPolicy opened with its type shows its title and loads its page. */
    private void assertPage(String type, int title, String link) {
        Intent intent = nextStarted();
        // The drawer passes the page kind in the type extra. The page must then show the matching
        // title and load the matching link in its WebView.
        assertEquals(type, intent.getStringExtra("type"));
        PrivacyPolicy page = start(PrivacyPolicy.class, intent);
        assertEquals(context.getString(title), page.getSupportActionBar().getTitle().toString());
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    private void assertDrawerItem(Activity dash, MenuItem item) {
        ((NavigationView.OnNavigationItemSelectedListener) dash).onNavigationItemSelected(item);
        // Both rate and share must point at the store page for this package.
        String link = "http://play.google.com/store/apps/details?id=com.bridenor.teach_m";
        int id = item.getItemId();
        if (id == R.id.navRate) {
            // Rate goes through the confirm dialog before the view intent starts.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent store = nextStarted();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(link, store.getDataString());
        } else if (id == R.id.navShare) {
            // Share opens a chooser wrapping an ACTION_SEND whose text is the link.
            Intent chooser = nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
        } else if (id == R.id.navAbout) {
            assertPage("about", R.string.about_us, AppConstants.LINK_ABOUT_US);
        } else if (id == R.id.navTerms) {
            assertPage("terms", R.string.terms, AppConstants.LINK_TERMS);
        } else if (id == R.id.navPrivacy) {
            assertPage("privacy", R.string.privacy_policy, AppConstants.LINK_PRIVACY);
        } else if (id == R.id.navDepartmentSchedule) {
            Intent intent = nextStarted();
            // Faculty get their own lecture list with filter "all"; other roles get the department
            // schedule options screen.
            if (dash instanceof FacultyDashboardActivity) {
                assertEquals("all", intent.getStringExtra("lecture_filter_type"));
                start(LectureListActivity.class, intent);
            } else {
                assertEquals(DepartmentScheduleOptionActivity.class.getName(), target(intent));
            }
        } else if (id == R.id.navRescheduleRequestList) {
            assertEquals(RescheduleListActivity.class.getName(), target(nextStarted()));
        }
    }

    @Test
    public void drawerItemsOfEveryDashboardOpenTheirScreens() throws Exception {
        for (String role : new String[] {FACULTY, HOD, DME, STUDENT}) {
            Activity dash = open(signIn(role, role.equals(STUDENT)));
            NavigationView nav = dash.findViewById(R.id.nav_view);
            for (int i = 0; i < nav.getMenu().size(); i++) {
                MenuItem item = nav.getMenu().getItem(i);
                // Hidden items are skipped. Change course is left out because it opens the course
                // chooser, which the first test covers.
                if (item.isVisible() && item.getItemId() != R.id.navChangeCourse) assertDrawerItem(dash, item);
            }
        }
    }
}
