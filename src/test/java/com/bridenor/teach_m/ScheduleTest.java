/*
 * Robolectric tests that drive the head of department's schedule screens: the options page, the
 * weekly slot list, a slot's dates, and the forms that create and edit a lecture. Expected values
 * come from calling the same API directly with apiGet and the request codes the screens use, and
 * the tests compare them with what the views show. A request-queue listener keeps a shared count
 * of queued and finished Volley requests, and settle idles the main looper until that count is
 * zero, so assertions run only after the screens have loaded. openOptions must run first in each
 * test, because it resets the count and registers the listener.
 */
package com.bridenor.teach_m;

import static com.bridenor.teach_m.TestSupport.click;
import static com.bridenor.teach_m.TestSupport.apiGet;
import static com.bridenor.teach_m.TestSupport.nextStarted;
import static com.bridenor.teach_m.TestSupport.nextToast;
import static com.bridenor.teach_m.TestSupport.signIn;
import static com.bridenor.teach_m.TestSupport.start;
import static com.bridenor.teach_m.TestSupport.type;
import static com.bridenor.teach_m.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Before
    public void setUp() {
        // Runs before every test; the tests below create and update lectures, so each one relies
        // on the state this sets up rather than on what an earlier test left.
        TestSupport.freshServer();
    }

    /** Volley requests queued and not yet answered (a batch choice may load the sessions twice). */
    private static final AtomicInteger pending = new AtomicInteger();

    /** Runs the main looper (and its frames) until every request the screens sent has been answered. */
    private static void settle() {
        // Each poll advances the main looper by 50 ms so that posted Volley responses and layout
        // frames are delivered; polling stops once every queued request has finished.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return pending.get() == 0;
        });
    }

    private static String pref(String key) {
        // Reads a value stored in the app's session preferences, such as courseID, courses or
        // department_id.
        return SessionPref.getString(key, RuntimeEnvironment.getApplication());
    }

    /** Signs in as the HOD, picks course 1 in the dashboard's chooser, and opens Department Schedule from the drawer. */
    private static DepartmentScheduleOptionActivity openOptions() throws Exception {
        // pending is static and shared by all tests, so a count left over from an earlier test
        // would keep settle waiting; it is cleared before the listener starts counting again.
        pending.set(0);
        // A request counts as pending from the moment it is queued until Volley reports it
        // finished.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
        HodDashboardActivity dashboard = start(HodDashboardActivity.class, signIn("9876500004", false));
        // The chooser dialog is only clicked when no course is stored yet; the row index is the
        // position of courseID "1" in the stored courses list, so for courses [{courseID "3"},
        // {courseID "1"}] row 1 is clicked.
        if (pref("courseID").isEmpty()) {
            int course = strings(new JSONArray(pref("courses")), "courseID").indexOf("1");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, course, course);
        }
        assertEquals("1", pref("courseID"));
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navDepartmentSchedule, 0);
        // The drawer action starts the options screen, and nextStarted hands back the intent it
        // used so the test can build that activity itself.
        return start(DepartmentScheduleOptionActivity.class, nextStarted());
    }

    /** The stand-in's batch years (batch null) or the batch's session years. */
    private static List<String> years(String batch) throws Exception {
        // One request code serves both spinners: request_type_batches returns data.batch_years,
        // and request_type_sessions with a batchYear returns data.session_years; for batches the
        // batchYear argument is null.
        JSONObject data = apiGet("request_code", "loadDepartmentScheduleFindOptionPage", "department_id", pref("department_id"),
                "request_type", batch == null ? "request_type_batches" : "request_type_sessions", "batchYear", batch).getJSONObject("data");
        return strings(data.getJSONArray(batch == null ? "batch_years" : "session_years"), null);
    }

    private static JSONArray week(String[] cls) throws Exception {
        // cls holds {batch, session}; the data is an array of days, each with a dept_sch_day name
        // and a department_schedule array of slots.
        return apiGet("request_code", "loadDepartmentSchedulePage", "department_id", pref("department_id"),
                "batchYear", cls[0], "session_year", cls[1], "courseID", pref("courseID")).getJSONArray("data");
    }

    private static JSONArray dates(String slotId) throws Exception {
        // With month "NA", the result lists every date for the slot, each with lectureDate,
        // isScheduled, isPreviousDate and, once scheduled, factSchID.
        return apiGet("request_code", "loadLectureSchedulePage", "dept_sch_id", slotId, "month", "NA")
                .getJSONObject("data").getJSONArray("lectureAvailableDatesList");
    }

    /** The first batch and session (from the stand-in's options) with weekly slots for the chosen course. */
    private static String[] classWithSlots() throws Exception {
        // Tries batches in order and, within each, sessions in order, and returns the first pair
        // whose weekly schedule has at least one day; if none has any, the test fails with an
        // AssertionError.
        for (String batch : years(null))
            for (String session : years(batch))
                if (week(new String[]{batch, session}).length() > 0) return new String[]{batch, session};
        throw new AssertionError("no batch and session with slots");
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // Position 0 is the spinner's prompt, so it is skipped: a spinner showing "Select Batch",
        // "2019", "2020" gives ["2019", "2020"].
        for (int i = 1; i < spinner.getCount(); i++) items.add(String.valueOf(spinner.getItemAtPosition(i)));
        return items;
    }

    private static List<String> strings(JSONArray array, String key) throws Exception {
        List<String> list = new ArrayList<>();
        // A null key reads the array as plain strings; otherwise it reads that field from each
        // object.
        for (int i = 0; i < array.length(); i++) list.add(key == null ? array.getString(i) : array.getJSONObject(i).getString(key));
        return list;
    }

    /** The key of the data's list entry that the spinner shows (its first item is the prompt). */
    private static String selected(Activity activity, int spinner, JSONObject data, String list, String key) throws Exception {
        int position = ((Spinner) activity.findViewById(spinner)).getSelectedItemPosition();
        // Subtracts one to step past the prompt, so spinner position 3 maps to list entry 2.
        return data.getJSONArray(list).getJSONObject(position - 1).getString(key);
    }

    private static void choose(Spinner spinner, String item) {
        // Settling first makes sure the spinner's items have arrived; settling after lets any
        // request the choice sends, such as loading sessions for a batch, finish.
        settle();
        // The plus one skips the prompt; an item that is missing gives indexOf -1 and so selects
        // the prompt at position 0.
        spinner.setSelection(items(spinner).indexOf(item) + 1);
        settle();
    }

    /** Lets earlier snackbars go, runs the action, and returns the text of the snackbar it shows. */
    private static String message(Activity activity, Runnable action) {
        // Idling three seconds first lets an earlier snackbar time out, so the text returned
        // belongs to the action run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        action.run();
        return TestSupport.snackbar(activity);
    }

    /** The view of the list's row at the position, scrolled into place. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView only has holders for rows that are laid out, so the list settles, scrolls
        // and settles again before the holder is looked up.
        settle();
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so any view in the activity can be read by id.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Options with the batch and session (no month), then Proceed: the weekly schedule. */
    private static DepartmentScheduleActivity openWeek(DepartmentScheduleOptionActivity options, String[] cls) {
        // The batch is chosen before the session because the session list is only loaded after a
        // batch is chosen.
        choose(options.findViewById(R.id.spinnerBatches), cls[0]);
        choose(options.findViewById(R.id.spinnerSessions), cls[1]);
        click(options, R.id.btnProceed);
        return start(DepartmentScheduleActivity.class, nextStarted());
    }

    /** Clicks the weekly schedule's slot (day row, slot) and starts the date list it opens. */
    private static FacultyLectureScheduleActivity openDates(DepartmentScheduleActivity week, int day, int slot) {
        // Each day row holds its own nested list of time slots, so the slot is found inside that
        // row's list.
        View dayRow = row(week.findViewById(R.id.recyclerDepartmentSchedule), day);
        row(dayRow.findViewById(R.id.recyclerDepartmentScheduleTimeWise), slot).performClick();
        return start(FacultyLectureScheduleActivity.class, nextStarted());
    }

    /** The first date with these isScheduled and isPreviousDate flags, other than the one given; -1 if none. */
    private static int first(JSONArray dates, String scheduled, String previous, String except) throws Exception {
        // Returns the index in the dates array; an except of null matches no lectureDate, so
        // nothing is excluded.
        for (int i = 0; i < dates.length(); i++) {
            JSONObject date = dates.getJSONObject(i);
            if (date.getString("isScheduled").equals(scheduled) && date.getString("isPreviousDate").equals(previous)
                    && !date.getString("lectureDate").equals(except)) return i;
        }
        return -1;
    }

    @Test
    public void optionsLoadBatchesThenSessionsAndProceedNeedsBoth() throws Exception {
        DepartmentScheduleOptionActivity options = openOptions();
        Spinner batches = options.findViewById(R.id.spinnerBatches), sessions = options.findViewById(R.id.spinnerSessions),
                months = options.findViewById(R.id.spinnerMonths);
        settle();
        // The batch spinner, past its prompt, must list exactly the batch years the API returns.
        assertEquals(years(null), items(batches));
        // Proceeding with no batch chosen shows a snackbar instead of opening the schedule.
        assertEquals("Select Batch", message(options, () -> click(options, R.id.btnProceed)));

        String[] cls = classWithSlots();
        choose(batches, cls[0]);
        assertEquals(years(cls[0]), items(sessions));
        assertEquals("Select Session", message(options, () -> click(options, R.id.btnProceed)));

        choose(sessions, cls[1]);
        // Sets the month spinner to the position equal to the current month number, for example 3
        // in March; the expected extra is read back from the spinner, so the test does not depend
        // on what that position shows.
        months.setSelection(LocalDate.now().getMonthValue());
        click(options, R.id.btnProceed);
        Intent week = nextStarted();
        assertEquals(DepartmentScheduleActivity.class.getName(), week.getComponent().getClassName());
        assertEquals(cls[0], week.getStringExtra("batchYear"));
        assertEquals(cls[1], week.getStringExtra("sessionYear"));
        assertEquals(months.getSelectedItem().toString(), week.getStringExtra("month"));
    }

    @Test
    public void weeklyScheduleShowsEachDaysSlotsAndASlotOpensItsDates() throws Exception {
        DepartmentScheduleOptionActivity options = openOptions();
        String[] cls = classWithSlots();
        DepartmentScheduleActivity week = openWeek(options, cls);
        JSONArray days = week(cls);
        RecyclerView dayList = week.findViewById(R.id.recyclerDepartmentSchedule);
        for (int d = 0; d < days.length(); d++) {
            View dayRow = row(dayList, d);
            // Each day row's heading is the day name from the API, and its nested list has one row
            // per slot.
            assertEquals(days.getJSONObject(d).getString("dept_sch_day"), text(dayRow, R.id.tvHeading));
            JSONArray slots = days.getJSONObject(d).getJSONArray("department_schedule");
            RecyclerView slotList = dayRow.findViewById(R.id.recyclerDepartmentScheduleTimeWise);
            assertEquals(slots.length(), slotList.getAdapter().getItemCount());
            for (int s = 0; s < slots.length(); s++)
                assertEquals(slots.getJSONObject(s).getString("dept_sch_start_time") + "\n-\n"
                        + slots.getJSONObject(s).getString("dept_sch_end_time"), text(row(slotList, s), R.id.tvHeading));
        }
        assertEquals(days.length(), dayList.getAdapter().getItemCount());

        JSONObject slot = days.getJSONObject(0).getJSONArray("department_schedule").getJSONObject(0);
        FacultyLectureScheduleActivity screen = openDates(week, 0, 0);
        assertEquals(slot.getString("dept_sch_id"), screen.getIntent().getStringExtra("deptSchID"));
        assertEquals(slot.getString("dept_sch_start_time"), screen.getIntent().getStringExtra("lectureStartTime"));

        JSONArray dates = dates(slot.getString("dept_sch_id"));
        RecyclerView dateList = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < dates.length(); i++) {
            JSONObject date = dates.getJSONObject(i);
            View dateRow = row(dateList, i);
            assertEquals(date.getString("lectureDate"), text(dateRow, R.id.tvLectureDate));
            // isScheduled "1" wins over isPreviousDate: a scheduled past date still shows
            // "Scheduled", and only unscheduled past dates show "Date Passed".
            assertEquals(date.getString("isScheduled").equals("1") ? "Scheduled"
                    : date.getString("isPreviousDate").equals("1") ? "Date Passed" : "Available", text(dateRow, R.id.tvStatus));
        }
        assertEquals(dates.length(), dateList.getAdapter().getItemCount());

        // Looks for an unscheduled past date in this slot; clicking it should only show a
        // snackbar.
        int passed = first(dates, "0", "1", null);
        assertEquals("Lecture can not be scheduled on a passed date", message(screen, () -> row(dateList, passed).performClick()));
        // No activity may start from a passed date.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void schedulingAFreeDateChecksTheFormAndCreatesTheLecture() throws Exception {
        DepartmentScheduleOptionActivity options = openOptions();
        FacultyLectureScheduleActivity screen = openDates(openWeek(options, classWithSlots()), 0, 0);
        String slotId = screen.getIntent().getStringExtra("deptSchID");
        JSONArray before = dates(slotId);
        // A free date is one that is neither scheduled nor in the past; clicking it opens the
        // new-lecture form for that date.
        int free = first(before, "0", "0", null);
        RecyclerView dateList = screen.findViewById(R.id.recyclerView);
        row(dateList, free).performClick();
        Intent formIntent = nextStarted();
        assertEquals(LectureScheduleActivity.class.getName(), formIntent.getComponent().getClassName());
        assertEquals(before.getJSONObject(free).getString("lectureDate"), formIntent.getStringExtra("lectureDate"));

        LectureScheduleActivity form = start(LectureScheduleActivity.class, formIntent);
        JSONObject lists = apiGet("request_code", "loadLectureScheduleNowPage", "dept_sch_id", slotId).getJSONObject("data");
        Spinner faculty = form.findViewById(R.id.spinnerFaculty), mode = form.findViewById(R.id.spinnerLectureMode),
                room = form.findViewById(R.id.spinnerClassRoom);
        settle();
        assertEquals(strings(lists.getJSONArray("faculty_list"), "faculty_name"), items(faculty));
        assertEquals(strings(lists.getJSONArray("lecture_mode_list"), "lecture_mode_name"), items(mode));
        assertEquals(strings(lists.getJSONArray("classRoomList"), "classRoomName"), items(room));
        // The count label shows the number of students returned for the slot, followed by " /".
        int students = lists.getJSONArray("student_list").length();
        assertEquals(students + " /", text(form, R.id.tvStudentCount));

        // Validation runs in a fixed order: subject, topic, faculty, lecture mode, classroom, then
        // grouping, and each step fills in only the field just reported.
        type(form, R.id.edtSubjectName, "");
        assertEquals("Subject Name Required", message(form, () -> click(form, R.id.btnSubmit)));
        type(form, R.id.edtSubjectName, "Anatomy");
        assertEquals("Topic Required", message(form, () -> click(form, R.id.btnSubmit)));
        type(form, R.id.edtTopic, "Scheduled topic");
        assertEquals("Select Faculty", message(form, () -> click(form, R.id.btnSubmit)));
        // Position 2 skips the prompt and picks faculty_list entry 1, which is the faculty id
        // checked after saving.
        faculty.setSelection(2);
        assertEquals("Select Lecture Mode", message(form, () -> click(form, R.id.btnSubmit)));
        mode.setSelection(1);
        assertEquals("Select Classroom", message(form, () -> click(form, R.id.btnSubmit)));
        room.setSelection(1);
        ((RadioButton) form.findViewById(R.id.rbtnStudentGroupingYes)).setChecked(true);
        // One group more than there are students is rejected, for example 31 groups for 30
        // students, while 2 is accepted below.
        type(form, R.id.edtNoOfGroups, String.valueOf(students + 1));
        assertEquals("Invalid Grouping", message(form, () -> click(form, R.id.btnSubmit)));

        type(form, R.id.edtNoOfGroups, "2");
        // The latest toast is captured so nextToast waits for a newer one from the submit.
        Toast toast = ShadowToast.getLatestToast();
        click(form, R.id.btnSubmit);
        assertTrue(nextToast(toast).startsWith("Lecture scheduled"));
        assertEquals(301, shadowOf(form).getResultCode());

        // The same date index, fetched again, must now be scheduled and carry the factSchID of the
        // new lecture.
        JSONObject created = dates(slotId).getJSONObject(free);
        assertEquals("1", created.getString("isScheduled"));
        JSONObject details = apiGet("request_code", "loadLectureScheduleNowEditPage", "factSchID",
                created.getString("factSchID")).getJSONObject("data").getJSONObject("lectureDetails");
        assertEquals("Scheduled topic", details.getString("topic_name"));
        assertEquals(lists.getJSONArray("faculty_list").getJSONObject(1).getString("faculty_id"), details.getString("faculty_id"));
        assertEquals("2", details.getString("groupCount"));

        // Handing the form's result back to the dates screen makes it reload, so the row's status
        // changes to Scheduled.
        shadowOf(screen).receiveResult(formIntent, 301, null);
        settle();
        assertEquals("Scheduled", text(row(dateList, free), R.id.tvStatus));
    }

    @Test
    public void editingAScheduledDateIsPrefilledAndSaved() throws Exception {
        DepartmentScheduleOptionActivity options = openOptions();
        String[] cls = classWithSlots();
        JSONArray days = week(cls);
        // Today in the dd-MM-yyyy form the tests compare with lectureDate, so today's date is
        // excluded from the search.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        int day = 0, slot = 0, date = -1;
        // The labelled break leaves both loops as soon as a scheduled, not-passed date is found,
        // leaving day, slot and date pointing at it.
        search:
        for (day = 0; day < days.length(); day++) {
            JSONArray slots = days.getJSONObject(day).getJSONArray("department_schedule");
            for (slot = 0; slot < slots.length(); slot++)
                if ((date = first(dates(slots.getJSONObject(slot).getString("dept_sch_id")), "1", "0", today)) >= 0) break search;
        }
        assertTrue("no lecture ahead", date >= 0);
        FacultyLectureScheduleActivity screen = openDates(openWeek(options, cls), day, slot);
        // Clicking a scheduled date opens the edit form with that lecture's factSchID.
        row(screen.findViewById(R.id.recyclerView), date).performClick();
        Intent editIntent = nextStarted();
        assertEquals(LectureScheduleEditActivity.class.getName(), editIntent.getComponent().getClassName());
        JSONObject data = apiGet("request_code", "loadLectureScheduleNowEditPage", "factSchID",
                editIntent.getStringExtra("factSchID")).getJSONObject("data");
        JSONObject details = data.getJSONObject("lectureDetails");

        LectureScheduleEditActivity edit = start(LectureScheduleEditActivity.class, editIntent);
        Spinner room = edit.findViewById(R.id.spinnerClassRoom);
        settle();
        // Field ids and detail keys are paired by index.
        int[] fields = {R.id.edtSubjectName, R.id.edtTopic, R.id.edtSubTopic, R.id.edtCompentencyCode};
        String[] keys = {"subject_name", "topic_name", "sub_topic_name", "compentencyCode"};
        for (int i = 0; i < fields.length; i++) assertEquals(details.getString(keys[i]), text(edit, fields[i]));
        // Each spinner must be preselected on the entry whose id matches the stored lecture.
        assertEquals(details.getString("faculty_id"), selected(edit, R.id.spinnerFaculty, data, "faculty_list", "faculty_id"));
        assertEquals(details.getString("lecture_mode_id"), selected(edit, R.id.spinnerLectureMode, data, "lecture_mode_list", "lecture_mode_id"));
        assertEquals(details.getString("classRoomID"), selected(edit, R.id.spinnerClassRoom, data, "classRoomList", "classRoomID"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnSubmit).getVisibility());

        // For n rooms this maps position p (1 to n) to p % n + 1, so with 3 rooms 1 goes to 2, 2
        // to 3 and 3 to 1; with more than one room the choice differs from the current one.
        int otherRoom = room.getSelectedItemPosition() % data.getJSONArray("classRoomList").length() + 1;
        type(edit, R.id.edtTopic, "Revised topic");
        room.setSelection(otherRoom);
        // The lecture starts with no grouping, so the checks on the reopened form show that the
        // change was saved.
        assertEquals("0", details.getString("groupCount"));
        ((RadioButton) edit.findViewById(R.id.rbtnStudentGroupingYes)).setChecked(true);
        type(edit, R.id.edtNoOfGroups, "1");
        Toast toast = ShadowToast.getLatestToast();
        click(edit, R.id.btnSubmit);
        assertEquals("Lecture updated", nextToast(toast));
        assertEquals(301, shadowOf(edit).getResultCode());

        // Reopening with the same intent loads the lecture again from the API, so the checks below
        // read what the submit stored.
        LectureScheduleEditActivity again = start(LectureScheduleEditActivity.class, editIntent);
        Spinner roomAgain = again.findViewById(R.id.spinnerClassRoom);
        settle();
        assertEquals("Revised topic", text(again, R.id.edtTopic));
        assertEquals(otherRoom, roomAgain.getSelectedItemPosition());
        assertTrue(((RadioButton) again.findViewById(R.id.rbtnStudentGroupingYes)).isChecked());
        assertEquals("1", text(again, R.id.edtNoOfGroups));
    }
}
