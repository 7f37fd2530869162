/*
 * Robolectric tests that drive the lecture list, lecture details and lecture review screens as
 * faculty, student and HOD users, and check what they show against answers fetched from the API
 * with apiGet. Each test signs a user in and reads session values such as courseID, studentID and
 * authorization back from SessionPref. It then opens a list for one range, finds a row by its
 * button label, presses it and follows the started intent into the next screen. Saves go through a
 * confirmation dialog, after which the tests query the API again to check what was stored and pass
 * the result code back to the list to see it reload.
 */
package com.bridenor.teach_m;

import static com.bridenor.teach_m.TestSupport.click;
import static com.bridenor.teach_m.TestSupport.apiGet;
import static com.bridenor.teach_m.TestSupport.nextStarted;
import static com.bridenor.teach_m.TestSupport.signIn;
import static com.bridenor.teach_m.TestSupport.snackbar;
import static com.bridenor.teach_m.TestSupport.start;
import static com.bridenor.teach_m.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Predicate;

/**
 * Runs on Robolectric, so activities, dialogs and the main looper all run inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureTest {

    /**
     * Rows show dates as two-digit day, two-digit month and four-digit year joined by dashes, and
     * the range checks parse them with this pattern.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Fixed when the test instance is built, so every range predicate and day title in one test
     * compares against the same date.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        // Runs before every test, so each test reaches the server through the same setup instead
        // of through what an earlier test saved.
        TestSupport.freshServer();
    }

    /**
     * Reads a value that sign-in or the dashboard stored, such as courseID, studentID or
     * authorization.
     */
    private String pref(String key) {
        return SessionPref.getString(key, context);
    }

    /** Signs staff in, starts the dashboard and picks the course in its dialog when it asks. */
    private void signInStaff(String mobile, String courseId) throws Exception {
        // signIn returns the intent for the dashboard; the class is loaded from its component
        // name, and setup() takes it through create, start and resume.
        Intent dashboard = signIn(mobile, false);
        Robolectric.buildActivity(Class.forName(dashboard.getComponent().getClassName()).asSubclass(Activity.class),
                dashboard).setup();
        // An empty courseID means the dashboard did not store a course by itself and has shown its
        // chooser. The index of the wanted course is found by a linear scan, which throws a
        // JSONException if the id is missing, and that item is clicked.
        if (pref("courseID").isEmpty()) {
            JSONArray courses = new JSONArray(pref("courses"));
            int i = 0;
            while (!courses.getJSONObject(i).getString("courseID").equals(courseId)) i++;
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        }
        // Holds on both paths until the chosen course is stored, because every later api call
        // sends this courseID.
        waitUntil(() -> courseId.equals(pref("courseID")));
    }

    /** The stand-in's answer to the signed-in user. */
    private JSONObject api(String code, String key, String value) throws Exception {
        // Each request carries the signed-in course plus one extra key and value; the shape of the
        // data in the reply depends on the request code.
        return apiGet("request_code", code, "courseID", pref("courseID"), key, value);
    }

    private JSONArray lectures(String key, String value) throws Exception {
        // The lectures the server lists for the filter or date, in the order the screen is
        // expected to show them.
        return api("getLectureList", key, value).getJSONObject("data").getJSONArray("lectureList");
    }

    private JSONArray students(String code, String factSchID) throws Exception {
        // Used with getLectureDetails or getLectureReview; both replies hold the students under
        // data.student_list.
        return api(code, "factSchID", factSchID).getJSONObject("data").getJSONArray("student_list");
    }

    /**
     * The loop has no bound: if the signed-in student is not in the list, getJSONObject throws
     * once past the end and the test fails. In these tests the value returned is "1" for present
     * and "0" for absent.
     */
    private String bySelf(String factSchID) throws Exception {
        JSONArray all = students("getLectureDetails", factSchID);
        for (int i = 0; ; i++)
            if (all.getJSONObject(i).getString("studentID").equals(pref("studentID")))
                return all.getJSONObject(i).getString("studentAttendanceBySelf");
    }

    /**
     * The filter goes in the lecture_filter_type extra; the tests use today, 1stWeek, 30Days,
     * completed and all.
     */
    private LectureListActivity list(String filter) {
        LectureListActivity a = start(LectureListActivity.class,
                new Intent(context, LectureListActivity.class).putExtra("lecture_filter_type", filter));
        loaded(a);
        return a;
    }

    private static void loaded(LectureListActivity a) {
        // Either the list or the no-classes text becoming visible marks the end of a load, whether
        // or not any lectures were found.
        waitUntil(() -> a.recyclerView.getVisibility() == View.VISIBLE || a.tvNoClasses.getVisibility() == View.VISIBLE);
    }

    /** The bound rows, laid out tall enough to hold all of them. */
    private static List<View> rows(RecyclerView view) {
        // An exact 1080 by 20000 layout gives every item room to be bound.
        // findViewHolderForAdapterPosition returns null for an item that was not laid out, and the
        // loop would then throw. Before an adapter is set the loop stops at once and returns an
        // empty list.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getItemCount(); i++)
            rows.add(view.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of a view, or "" when it is gone. */
    private static String shown(View row, int id) {
        // A GONE view reads as "", so a hidden button or status compares equal to "".
        return row.findViewById(id).getVisibility() == View.GONE ? "" : text(row, id);
    }

    /** The row's button, or "" while the list is (re)loading. */
    private static String button(LectureListActivity a, int row) {
        // Returns "" instead of failing when the row is past the current rows, so a waitUntil poll
        // can keep going while the adapter is being replaced.
        List<View> rows = rows(a.recyclerView);
        return row < rows.size() ? shown(rows.get(row), R.id.btnAction) : "";
    }

    private static int rowWith(LectureListActivity a, String button) {
        // Returns the first row whose visible button text equals the label.
        for (int i = 0; ; i++) if (button(a, i).equals(button)) return i;
    }

    /** Presses the row's button; returns the intent started, if any. */
    private static Intent press(LectureListActivity a, int row, boolean starts) {
        // Rows are laid out again before the click because a reload may have replaced the views.
        // Pass starts as false where the button opens a dialog instead of an activity, such as a
        // student's Mark.
        rows(a.recyclerView).get(row).findViewById(R.id.btnAction).performClick();
        return starts ? nextStarted() : null;
    }

    /** Starts a details or review screen and waits for its data. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = start(type, intent);
        // Both the details screen and the review screen make layoutData visible only after their
        // data has loaded.
        waitUntil(() -> a.findViewById(R.id.layoutData).getVisibility() == View.VISIBLE);
        return a;
    }

    private static boolean checked(View row) {
        return ((CompoundButton) row.findViewById(R.id.chkAttendance)).isChecked();
    }

    private static void rate(String value) {
        // Works on the most recently shown dialog, so it must be called right after the rating
        // dialog opens.
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        dialog.edtRating.setText(value);
        dialog.btnSubmit.performClick();
    }

    /** Saves through the confirmation; the screen closes with the result the list reloads on. */
    private static void save(Activity screen) {
        // The save button only asks for confirmation; the positive button of that dialog does the
        // save.
        click(screen, R.id.btnSaveAttendance);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
        // This is the code that the tests later hand to the list's receiveResult to make it
        // reload.
        assertEquals(LectureListActivity.INTENT_ACTIVITY_RESULT_CODE, shadowOf(screen).getResultCode());
    }

    private static StudentAttendanceMarkDialog markDialog(LectureListActivity a, int row) {
        // A student's Mark button opens this dialog and starts no activity.
        press(a, row, false);
        return (StudentAttendanceMarkDialog) ShadowDialog.getLatestDialog();
    }

    /** The last markAttendanceByStudent request the list logged (rating and feedback are never read back). */
    private static String sentMark() {
        // Keeps the last matching log line; it stays "" when nothing was logged, so any contains
        // check on it then fails.
        String sent = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LectureListActivity"))
            if (item.msg.contains("markAttendanceByStudent")) sent = item.msg;
        return sent;
    }

    @Test
    public void facultyListsEachRangeWithItsButtonsAndBrowsesDays() throws Exception {
        // Staff sign-in with course 1, which every following list and api call uses.
        signInStaff("9876500001", "1");
        // How each range bounds a lecture's date relative to today: 1stWeek and 30Days exclude
        // today and include their last day. A lecture seven days ahead passes both of them, while
        // one eight days ahead passes only 30Days.
        Map<String, Predicate<LocalDate>> ranges = Map.of("today", d -> d.equals(today),
                "1stWeek", d -> d.isAfter(today) && !d.isAfter(today.plusDays(7)),
                "30Days", d -> d.isAfter(today) && !d.isAfter(today.plusDays(30)), "completed", d -> d.isBefore(today));
        // Faculty button for each attendanceOption value sent by the server.
        Map<String, String> buttonFor = Map.of("0", "Review", "1", "Mark", "2", "View");
        Set<String> buttons = new HashSet<>();
        for (Map.Entry<String, Predicate<LocalDate>> range : ranges.entrySet()) {
            List<View> rows = rows(list(range.getKey()).recyclerView);
            JSONArray expected = lectures("lectureFilterType", range.getKey());
            // Each range must list at least one lecture, or its checks below would pass without
            // checking anything.
            assertFalse(range.getKey(), rows.isEmpty());
            // Row i must match lecture i of the API list, so both the count and the order must
            // agree.
            assertEquals(range.getKey(), expected.length(), rows.size());
            for (int i = 0; i < rows.size(); i++) {
                assertEquals(expected.getJSONObject(i).getString("topic_name"), text(rows.get(i), R.id.tvTopicName));
                assertTrue(range.getKey(), range.getValue().test(LocalDate.parse(shown(rows.get(i), R.id.tvDate), DAY)));
                buttons.add(shown(rows.get(i), R.id.btnAction));
                assertEquals(buttonFor.get(expected.getJSONObject(i).getString("attendanceOption")),
                        shown(rows.get(i), R.id.btnAction));
            }
        }
        // Across the four ranges, each of the three faculty labels has to appear at least once.
        assertEquals(Set.of("Mark", "Review", "View"), buttons);

        // The all filter starts on today; Prev and Next move one day at a time and check the title
        // and rows again after each step.
        LectureListActivity all = list("all");
        int lectures = day(all, today);
        click(all, R.id.btnPrev);
        lectures += day(all, today.minusDays(1));
        click(all, R.id.btnNext);
        day(all, today);
        click(all, R.id.btnNext);
        // Tomorrow's count is checked but not added to the total.
        day(all, today.plusDays(1));
        click(all, R.id.layoutDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate picked = today.minusDays(3);
        // The picker takes months starting at zero, so the month value is reduced by one.
        picker.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // At least one of today, yesterday or three days ago must have lectures, so the day view
        // is seen with rows at least once.
        assertTrue(lectures + day(all, picked) > 0);
    }

    /** The date view titles the day and lists the stand-in's lectures of that day, or the empty text. */
    private int day(LectureListActivity a, LocalDate date) throws Exception {
        loaded(a);
        // The title uses the full month name, unlike the rows' numeric date.
        assertEquals(date.format(DateTimeFormatter.ofPattern("dd MMMM yyyy")), a.tvTitle.getText().toString());
        List<View> rows = rows(a.recyclerView);
        // The API date parameter takes the ISO form that LocalDate.toString gives, year then month
        // then day.
        assertEquals(lectures("lectureScheduleDate", date.toString()).length(), rows.size());
        // The no-classes text shows exactly when the day has no rows.
        assertEquals(rows.isEmpty(), a.tvNoClasses.getVisibility() == View.VISIBLE);
        for (View row : rows) assertEquals(date.format(DAY), text(row, R.id.tvDate));
        return rows.size();
    }

    @Test
    public void studentRowsShowTheirAttendanceState() throws Exception {
        signIn("9876500101", true);
        Set<String> buttons = new HashSet<>();
        Map<String, RecyclerView> listWith = new HashMap<>();
        Map<String, Integer> rowWith = new HashMap<>();
        for (String filter : new String[]{"completed", "today", "30Days"}) {
            RecyclerView list = list(filter).recyclerView;
            List<View> rows = rows(list);
            JSONArray expected = lectures("lectureFilterType", filter);
            assertEquals(expected.length(), rows.size());
            for (int i = 0; i < rows.size(); i++) {
                String option = expected.getJSONObject(i).getString("attendanceOption");
                // Student button for each attendanceOption: 0 CLOSED, 1 Mark, 3 MARKED. Any other
                // value, such as a lecture still ahead, shows no button.
                String button = option.equals("0") ? "CLOSED" : option.equals("1") ? "Mark" : option.equals("3") ? "MARKED" : "";
                assertEquals(button, shown(rows.get(i), R.id.btnAction));
                // Once marked (option 3), the attendance status text is hidden; in every other
                // case it shows the server's attendanceStatus.
                assertEquals(option.equals("3") ? "" : expected.getJSONObject(i).getString("attendanceStatus"),
                        shown(rows.get(i), R.id.tvAttendanceStatus));
                buttons.add(button);
                // Keeps the last list and row seen for each label, so the rebinding check below
                // can reach one row of each state.
                listWith.put(button, list);
                rowWith.put(button, i);
            }
        }
        // All four student states must appear across the three ranges.
        assertEquals(Set.of("CLOSED", "Mark", "MARKED", ""), buttons);

        // a row recycled from a lecture ahead (no button) to a Mark one, then to a closed one
        RecyclerView.ViewHolder recycled = listWith.get("").getAdapter().createViewHolder(listWith.get(""), 0);
        for (String button : new String[]{"", "Mark", "CLOSED"})
            listWith.get(button).getAdapter().bindViewHolder(recycled, rowWith.get(button));
        assertEquals("CLOSED", shown(recycled.itemView, R.id.btnAction));
        Dialog before = ShadowDialog.getLatestDialog();
        recycled.itemView.findViewById(R.id.btnAction).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void studentMarksPresentWithARatingAndFeedback() throws Exception {
        signIn("9876500101", true);
        LectureListActivity a = list("today");
        int row = rowWith(a, "Mark");
        String id = lectures("lectureFilterType", "today").getJSONObject(row).getString("factSchID");
        StudentAttendanceMarkDialog dialog = markDialog(a, row);
        // The rating count starts at 1 and then follows the seek bar's progress, as the 4 after
        // setProgress(4) shows.
        assertEquals("1", dialog.tvCount.getText().toString());
        dialog.seekRating.setProgress(4);
        assertEquals("4", dialog.tvCount.getText().toString());
        dialog.spinnerFeedback.setSelection(2);
        String feedback = dialog.spinnerFeedback.getSelectedItem().toString();
        dialog.btnDone.performClick();
        // The row turns MARKED only after the list has reloaded from the server.
        waitUntil(() -> button(a, row).equals("MARKED"));
        assertFalse(dialog.isShowing());
        // studentAttendanceBySelf is "1" for a student who marked present.
        assertEquals("1", bySelf(id));
        String sent = sentMark();
        // The feedback appears in the request in URL-encoded form, so it is compared after
        // URLEncoder.encode.
        assertTrue(sent, sent.contains("ratingByStudent=4") && sent.contains("feedback=" + URLEncoder.encode(feedback, "UTF-8")));
    }

    @Test
    public void studentAbsenceHidesTheRatingAndAClosedLectureIsRefused() throws Exception {
        // Signs in as faculty first to keep that user's faculty_id and token, so the test can
        // later act as that faculty without another sign-in.
        signIn("9876500001", false);
        String faculty = pref("faculty_id"), facultyToken = pref("authorization");
        signIn("9876500101", true);
        String studentToken = pref("authorization");
        LectureListActivity a = list("today");
        JSONArray today = lectures("lectureFilterType", "today");
        // own ends as the last lecture of today taught by that faculty and other as the last one
        // taught by someone else; the test relies on both kinds being present.
        int own = -1, other = -1;
        for (int i = 0; i < today.length(); i++)
            if (today.getJSONObject(i).getString("faculty_id").equals(faculty)) own = i;
            else other = i;

        StudentAttendanceMarkDialog dialog = markDialog(a, other);
        // No hides the rating section and Yes shows it again; ending on No submits an absence.
        dialog.rbtnNo.performClick();
        assertEquals(View.GONE, dialog.layoutRating.getVisibility());
        dialog.rbtnYes.performClick();
        assertEquals(View.VISIBLE, dialog.layoutRating.getVisibility());
        dialog.rbtnNo.performClick();
        dialog.btnDone.performClick();
        int absent = other;
        waitUntil(() -> button(a, absent).equals("MARKED"));
        assertEquals("0", bySelf(today.getJSONObject(other).getString("factSchID")));
        // For an absence the request sends feedback=NA, since no feedback is chosen.
        assertTrue(sentMark(), sentMark().contains("feedback=NA"));

        // the faculty saves attendance while the student's dialog is open
        String id = today.getJSONObject(own).getString("factSchID");
        // The dialog is opened before the faculty saves, so the student's Done is pressed on a
        // lecture that closed while the dialog was showing.
        dialog = markDialog(a, own);
        // The stored token decides which user apiGet acts as; it is switched to the faculty's for
        // one call and then restored.
        SessionPref.setString("authorization", facultyToken, context);
        apiGet("request_code", "markAttendanceByFaculty", "factSchID", id, "student_list", "[]");
        SessionPref.setString("authorization", studentToken, context);
        dialog.btnDone.performClick();
        // The refusal shown in the snackbar must match the message the server gives for the same
        // request, and bySelf staying at "0" shows nothing was stored.
        assertEquals(api("markAttendanceByStudent", "factSchID", id).getString("message"), snackbar(a));
        assertEquals("0", bySelf(id));
    }

    @Test
    public void facultyMarksAttendanceAndTheListThenOffersReview() throws Exception {
        signInStaff("9876500001", "1");
        LectureListActivity list = list("today");
        int row = rowWith(list, "Mark");
        Intent intent = press(list, row, true);
        // The list passes the lecture's factSchID in this extra, and it must be the id of the
        // pressed row.
        String id = intent.getStringExtra(LectureListActivity.INTENT_PARAM_FACULTY_SCHEDULE_ID);
        assertEquals(lectures("lectureFilterType", "today").getJSONObject(row).getString("factSchID"), id);
        JSONArray before = students("getLectureDetails", id);
        LectureDetailsActivity d = open(LectureDetailsActivity.class, intent);
        List<View> rows = rows(d.recyclerStudents);
        assertEquals(before.length(), rows.size());
        // Rows 0, 1 and 2 are changed below, so at least three students are needed.
        assertTrue(rows.size() >= 3);
        // Each checkbox starts from studentAttendanceByFaculty, checked when it is "1".
        for (int s = 0; s < rows.size(); s++)
            assertEquals(before.getJSONObject(s).getString("studentAttendanceByFaculty").equals("1"), checked(rows.get(s)));

        boolean first = checked(rows.get(0));
        // Tapping a row toggles its checkbox, and after that single change Mark all must be
        // unchecked.
        rows.get(0).performClick();
        assertNotEquals(first, checked(rows(d.recyclerStudents).get(0)));
        assertFalse(d.chkMarkAll.isChecked());
        // Mark all checks every student, and unchecking one student afterwards clears Mark all
        // again.
        d.chkMarkAll.performClick();
        for (View student : rows(d.recyclerStudents)) assertTrue(checked(student));
        rows(d.recyclerStudents).get(1).performClick();
        assertFalse(d.chkMarkAll.isChecked());
        click(d, R.id.btnBulkRating);
        // The bulk rating sets every student's rating to 3.
        rate("3");
        for (View student : rows(d.recyclerStudents)) assertEquals("3", text(student, R.id.tvRating));
        rows(d.recyclerStudents).get(2).findViewById(R.id.imgBtnRating).performClick();
        // A student's own rating dialog opens filled with that student's current rating.
        assertEquals("3", ((RatingDialog) ShadowDialog.getLatestDialog()).edtRating.getText().toString());
        rate("5");
        assertEquals("5", text(rows(d.recyclerStudents).get(2), R.id.tvRating));

        save(d);
        JSONArray saved = students("getLectureDetails", id);
        for (int s = 0; s < saved.length(); s++) {
            // After saving, only student 1 is absent, and all ratings are 3 except student 2's 5.
            assertEquals(s == 1 ? "0" : "1", saved.getJSONObject(s).getString("studentAttendanceByFaculty"));
            assertEquals(s == 2 ? 5 : 3, saved.getJSONObject(s).getInt("ratingByFaculty"));
        }
        // Hands the details screen's result back to the list, which reloads; the row then offers
        // Review, the faculty label for option 0.
        shadowOf(list).receiveResult(intent, shadowOf(d).getResultCode(), null);
        waitUntil(() -> button(list, row).equals("Review"));
    }

    @Test
    public void groupedLectureIsMarkedOneGroupAtATimeAndRatingsMustBeNumbers() throws Exception {
        signInStaff("9876500002", "1");
        LectureListActivity list = list("today");
        Intent intent = press(list, rowWith(list, "Mark"), true);
        JSONObject answer = api("getLectureDetails", "factSchID", intent.getStringExtra("factSchID")).getJSONObject("data");
        JSONArray groups = answer.getJSONArray("student_group"), before = answer.getJSONArray("student_list");
        LectureDetailsActivity d = open(LectureDetailsActivity.class, intent);
        // One tab for each group the server lists.
        List<View> tabs = rows(d.recyclerGrouping);
        assertEquals(groups.length(), tabs.size());
        // Only the first two groups are visited, and tab 1 is clicked to switch to the second
        // group.
        for (int g = 0; g < 2; g++) {
            if (g == 1) tabs.get(1).performClick();
            assertEquals("Group" + groups.getString(g), text(tabs.get(g), R.id.tvGroupName));
            List<String> names = new ArrayList<>(), shown = new ArrayList<>();
            // A student's number comes from its position in the whole student list, not within the
            // group: the student at index 4 shows as "5. " plus the name even if listed under the
            // second group.
            for (int s = 0; s < before.length(); s++)
                if (before.getJSONObject(s).getString("student_group").equals(groups.getString(g)))
                    names.add((s + 1) + ". " + before.getJSONObject(s).getString("studentName"));
            for (View row : rows(d.recyclerStudents)) shown.add(text(row, R.id.tvStudentName));
            assertEquals(names, shown);
            // Mark all is unchecked on arriving at each group, including the second after the
            // first was marked, so it is kept per group.
            assertFalse(d.chkMarkAll.isChecked());
            if (g == 0) d.chkMarkAll.performClick();
        }
        click(d, R.id.btnBulkRating);
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        // Both an empty rating and a non-number are refused with "Invalid" while the dialog stays
        // open.
        for (String wrong : new String[]{"", "x"}) {
            dialog.edtRating.setText(wrong);
            dialog.btnSubmit.performClick();
            assertEquals("Invalid", dialog.inputRating.getError().toString());
            assertTrue(dialog.isShowing());
        }
        // The same dialog is still the latest one, so rate fills it with a valid value.
        rate("4");

        save(d);
        JSONArray saved = students("getLectureDetails", answer.getString("factSchID"));
        for (int s = 0; s < saved.length(); s++) {
            String group = saved.getJSONObject(s).getString("student_group");
            // Only students of the group marked all are saved present; all others are saved
            // absent.
            assertEquals(group.equals(groups.getString(0)) ? "1" : "0", saved.getJSONObject(s).getString("studentAttendanceByFaculty"));
            // The bulk rating reached only the group on screen when it was given, the second one;
            // every other student keeps the rating it had before.
            assertEquals(group.equals(groups.getString(1)) ? 4 : before.getJSONObject(s).getInt("ratingByFaculty"),
                    saved.getJSONObject(s).getInt("ratingByFaculty"));
        }
    }

    @Test
    public void facultyAsksToPostponeAFutureLectureWithARemark() throws Exception {
        signInStaff("9876500001", "1");
        LectureListActivity list = list("30Days");
        LectureDetailsActivity d = null;
        Intent intent = null;
        boolean refused = false;
        // Opens the lectures of the next 30 days in order until one offers Postpone. If none does,
        // press throws once past the last row.
        for (int i = 0; d == null; i++) {
            intent = press(list, i, true);
            LectureDetailsActivity shown = open(LectureDetailsActivity.class, intent);
            boolean offered = shown.btnPostpone.getVisibility() == View.VISIBLE;
            // Postpone shows exactly when the server's postponeOption is "1", and saving
            // attendance is never offered for these lectures.
            assertEquals(api("getLectureDetails", "factSchID", intent.getStringExtra("factSchID"))
                    .getJSONObject("data").getString("postponeOption").equals("1"), offered);
            assertEquals(View.GONE, shown.btnSaveAttendance.getVisibility());
            refused |= !offered;
            if (offered) d = shown;
        }
        // At least one lecture opened before the chosen one must have refused the postpone.
        assertTrue(refused);

        click(d, R.id.btnPostpone);
        PostponeRequestDialog dialog = (PostponeRequestDialog) ShadowDialog.getLatestDialog();
        dialog.btnRequest.performClick();
        // An empty remark is refused with "Required" before any request is sent.
        assertEquals("Required", dialog.inputRemark.getError().toString());
        dialog.edtRemark.setText("External examination duty");
        dialog.btnRequest.performClick();
        waitUntil(d::isFinishing);

        JSONObject lecture = api("getLectureDetails", "factSchID", intent.getStringExtra("factSchID")).getJSONObject("data");
        JSONArray pending = api("getRescheduleRequests", "postponeFilter", "pending").getJSONArray("data");
        JSONObject request = null;
        for (int i = 0; i < pending.length(); i++)
            if (pending.getJSONObject(i).getString("requestRemark").equals("External examination duty")) request = pending.getJSONObject(i);
        // The new request is found among the pending ones by its remark; postponeStatus "0" is the
        // not-approved state.
        assertEquals("0", request.getString("postponeStatus"));
        assertEquals(lecture.getString("topic_name"), request.getString("topic_name"));
        assertEquals(lecture.getString("lectureScheduleDate"), request.getString("oldLectureDate"));
        // Opened again, the lecture no longer offers Postpone, and its status text follows the
        // server's lectureStatus.
        LectureDetailsActivity again = open(LectureDetailsActivity.class, intent);
        assertEquals(View.GONE, again.btnPostpone.getVisibility());
        assertEquals(lecture.getString("lectureStatus"), again.tvStatus.getText().toString());
    }

    /** Moves the first student to the next attendance type, saves, and returns that type's id. */
    private static String reviseFirst(LectureReviewActivity r, JSONArray types) throws Exception {
        Spinner first = rows(r.recyclerStudents).get(0).findViewById(R.id.spinnerAttendanceType);
        // Moves to the next type, going back to the first after the last: with 3 types, position 2
        // becomes 0.
        int changed = (first.getSelectedItemPosition() + 1) % types.length();
        first.setSelection(changed);
        // Lays the list out again after the change, before saving.
        rows(r.recyclerStudents);
        save(r);
        return types.getJSONObject(changed).getString("attendanceID");
    }

    @Test
    public void facultyReviewsASavedLectureAndTheHelpListsTheTypes() throws Exception {
        signInStaff("9876500001", "1");
        LectureListActivity list = list("completed");
        Intent intent = press(list, rowWith(list, "Review"), true);
        // A Review row opens the review screen, not the details screen.
        assertEquals(LectureReviewActivity.class.getName(), intent.getComponent().getClassName());
        String id = intent.getStringExtra(LectureListActivity.INTENT_PARAM_FACULTY_SCHEDULE_ID);
        JSONObject answer = api("getLectureReview", "factSchID", id).getJSONObject("data");
        JSONArray types = answer.getJSONArray("attendanceTypeList"), before = answer.getJSONArray("student_list");
        LectureReviewActivity r = open(LectureReviewActivity.class, intent);

        click(r, R.id.imgHeadingAttendanceStatus);
        StringJoiner help = new StringJoiner("\n");
        // The help dialog's message is one "status - description" line per attendance type, in the
        // server's order, joined by newlines.
        for (int t = 0; t < types.length(); t++)
            help.add(types.getJSONObject(t).getString("attendanceStatus") + " - " + types.getJSONObject(t).getString("attendanceDesc"));
        AlertDialog helpDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(help.toString(), ((TextView) helpDialog.findViewById(android.R.id.message)).getText().toString());
        helpDialog.dismiss();

        List<View> rows = rows(r.recyclerStudents);
        assertEquals(before.length(), rows.size());
        for (int s = 0; s < rows.size(); s++) {
            Spinner type = rows.get(s).findViewById(R.id.spinnerAttendanceType);
            assertTrue(type.isEnabled());
            assertEquals(types.length(), type.getCount());
            // Each spinner starts on the position of the type in the student's
            // formerAttendanceType.
            assertEquals(before.getJSONObject(s).getString("formerAttendanceType"),
                    types.getJSONObject(type.getSelectedItemPosition()).getString("attendanceID"));
        }
        String changed = reviseFirst(r, types);
        JSONArray after = students("getLectureReview", id);
        assertEquals(changed, after.getJSONObject(0).getString("formerAttendanceType"));
        // Only the first student's type changes; every other student keeps its earlier type.
        for (int s = 1; s < after.length(); s++)
            assertEquals(before.getJSONObject(s).getString("formerAttendanceType"), after.getJSONObject(s).getString("formerAttendanceType"));
    }

    @Test
    public void hodViewsEveryLectureAndRevisesSavedOnesOnly() throws Exception {
        signInStaff("9876500004", "1");
        LectureListActivity list = list("completed");
        JSONArray lectures = lectures("lectureFilterType", "completed");
        Set<Boolean> seen = new HashSet<>();
        LectureReviewActivity editable = null;
        String id = null;
        for (int i = 0; i < lectures.length(); i++) {
            View row = rows(list.recyclerView).get(i);
            // An HOD gets View on every completed lecture, along with the faculty and course names
            // that the other users' checks do not look at.
            assertEquals("View", shown(row, R.id.btnAction));
            assertNotEquals("", shown(row, R.id.tvFacultyName));
            assertNotEquals("", shown(row, R.id.tvCourseName));
            LectureReviewActivity r = open(LectureReviewActivity.class, press(list, i, true));
            boolean mayEdit = r.btnSaveAttendance.getVisibility() == View.VISIBLE;
            // Saving and editing are offered only when the lecture's isAttendanceCommitted is "1",
            // and each spinner's enabled state matches that.
            assertEquals(lectures.getJSONObject(i).getString("isAttendanceCommitted").equals("1"), mayEdit);
            for (View student : rows(r.recyclerStudents))
                assertEquals(mayEdit, student.findViewById(R.id.spinnerAttendanceType).isEnabled());
            seen.add(mayEdit);
            if (mayEdit) {
                // Keeps the last editable screen and its lecture id for the revision at the end.
                editable = r;
                id = lectures.getJSONObject(i).getString("factSchID");
            }
        }
        // Both an editable lecture and a read-only lecture must appear among the completed ones.
        assertEquals(2, seen.size());
        JSONArray types = api("getLectureReview", "factSchID", id).getJSONObject("data").getJSONArray("attendanceTypeList");
        assertEquals(reviseFirst(editable, types), students("getLectureReview", id).getJSONObject(0).getString("formerAttendanceType"));
    }
}
