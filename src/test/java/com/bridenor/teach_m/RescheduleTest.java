/*
 * Robolectric tests of the reschedule request list and the actions in its Action popup: rejecting
 * with a remark, moving a lecture to a free slot with another faculty, and swapping two pending
 * lectures. openList signs in, handles the dashboard's course chooser, opens the list from the
 * navigation drawer and waits for the load; each tab click reloads the list. The helpers lay rows
 * out on screen, find popup menus among the windows Robolectric records and find dialogs among
 * those shown. After a screen finishes with the list's result code, finishInto passes that code
 * back so the list reloads, and the tests compare rows across tabs and fetch
 * loadRescheduleLecturePage again to check the stored date and faculty.
 */
package com.bridenor.teach_m;

import static com.bridenor.teach_m.TestSupport.click;
import static com.bridenor.teach_m.TestSupport.nextStarted;
import static com.bridenor.teach_m.TestSupport.nextToast;
import static com.bridenor.teach_m.TestSupport.apiGet;
import static com.bridenor.teach_m.TestSupport.signIn;
import static com.bridenor.teach_m.TestSupport.snackbar;
import static com.bridenor.teach_m.TestSupport.start;
import static com.bridenor.teach_m.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RescheduleTest {

    /**
     * The account whose pending rows carry Action in these tests.
     */
    private static final String HOD = "9876500004";
    /**
     * FILTERS and TABS go by the same index: tab t loads requests with filter FILTERS[t].
     */
    private static final String[] FILTERS = {"pending", "rejected", "approved", "swapped"};
    private static final int[] TABS = {R.id.tvTabPending, R.id.tvTabRejected, R.id.tvTabApproved, R.id.tvTabSwapped};
    /**
     * Indexed by postponeStatus: 0 not approved, 1 approved, 2 rejected. This order differs from
     * the tab order, where rejected comes second.
     */
    private static final String[] LABELS = {"Status : Not Approved", "Status : Approved", "Status : Rejected"};

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    private static String pref(String key) {
        return SessionPref.getString(key, RuntimeEnvironment.getApplication());
    }

    /** Signs in, lets the dashboard store course 1 (in its dialog when it asks), opens the drawer's list. */
    private static RescheduleListActivity openList(String mobile) throws Exception {
        Intent intent = signIn(mobile, false);
        // start brings the dashboard up; if it stored no course by itself it shows a chooser
        // dialog.
        Activity dashboard = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // A showing AlertDialog is taken as the chooser, and the item for course 1 is clicked.
        // When no chooser is showing, the course is expected to be stored already.
        if (chooser instanceof AlertDialog && chooser.isShowing()) {
            JSONArray courses = new JSONArray(pref("courses"));
            for (int i = 0; i < courses.length(); i++)
                if (courses.getJSONObject(i).getString("courseID").equals("1"))
                    ((AlertDialog) chooser).getListView().performItemClick(null, i, i);
            assertEquals("1", pref("courseID"));
        }
        MenuItem item = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.navRescheduleRequestList);
        ((NavigationView.OnNavigationItemSelectedListener) dashboard).onNavigationItemSelected(item);
        RescheduleListActivity list = start(RescheduleListActivity.class, nextStarted());
        waitLoaded(list);
        return list;
    }

    private static void waitLoaded(RescheduleListActivity list) {
        // Either the list or the no-request text becoming visible ends a load, whether or not any
        // requests were found.
        waitUntil(() -> list.findViewById(R.id.recyclerRescheduleRequest).getVisibility() == View.VISIBLE
                || list.findViewById(R.id.tvNoRequestAvailable).getVisibility() == View.VISIBLE);
    }

    private static void tab(RescheduleListActivity list, int tab) {
        click(list, tab);
        waitLoaded(list);
    }

    /** The item at the position, scrolled into view and laid out. */
    private static View item(RecyclerView recycler, int position) {
        // The layout is only one screen tall, so the item is scrolled into view first or its
        // holder would not be bound and the lookup would return null.
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The number of rows on screen (0 when the list shows no request). */
    private static int count(RescheduleListActivity list) {
        RecyclerView recycler = list.findViewById(R.id.recyclerRescheduleRequest);
        // A hidden list counts as empty even if its adapter still holds items from an earlier
        // load.
        return recycler.getVisibility() == View.VISIBLE ? recycler.getAdapter().getItemCount() : 0;
    }

    private static View row(RescheduleListActivity list, int position) {
        return item(list.findViewById(R.id.recyclerRescheduleRequest), position);
    }

    /** The row of the lecture topic, or null. */
    private static View rowOf(RescheduleListActivity list, String topic) {
        // The row is fetched again on a match because row() scrolls and lays the list out anew on
        // each call.
        for (int i = 0; i < count(list); i++) if (text(row(list, i), R.id.tvTopicName).equals(topic)) return row(list, i);
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the item with that title in the popup menu shown last (the Action button's). */
    private static void popup(Activity activity, String title) {
        // The popup menu sits in the window added last, and listIn searches it depth-first for the
        // ListView. Every item with a matching title is clicked.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(title))
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The last dialog of that type shown (a progress dialog may have come after it). */
    private static <T extends Dialog> T shown(Class<T> type) {
        // Searches the shown dialogs from newest to oldest, so a progress dialog shown later does
        // not hide the one wanted.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) if (type.isInstance(dialogs.get(i))) return type.cast(dialogs.get(i));
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Submits the remark dialog: empty (refused), then with the remark. */
    private static void remark(String heading, String remark) {
        Dialog dialog = shown(PostponeRequestDialog.class);
        // Checks the heading, so the same dialog class can be told apart for reject and swap.
        assertEquals(heading, ((TextView) dialog.findViewById(R.id.tvHeading)).getText().toString());
        // An empty remark must be refused with "Required" while the dialog stays open; only then
        // is the remark typed and sent.
        dialog.findViewById(R.id.btnRequestToPostpone).performClick();
        assertEquals("Required", ((TextInputLayout) dialog.findViewById(R.id.inputRemark)).getError().toString());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edtRemark)).setText(remark);
        dialog.findViewById(R.id.btnRequestToPostpone).performClick();
    }

    /** Action, then Reschedule on the first pending row: the screen the list starts for a result. */
    private static Intent rescheduleFirst(RescheduleListActivity list) {
        // Always acts on the first row of the current tab, which the tests call on the pending
        // tab.
        row(list, 0).findViewById(R.id.btnAction).performClick();
        popup(list, "Reschedule");
        Intent intent = nextStarted();
        assertEquals(RescheduleLectureActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RescheduleLectureActivity startReschedule(Intent intent) {
        RescheduleLectureActivity screen = start(RescheduleLectureActivity.class, intent);
        // Position 0 of the faculty spinner is a prompt (choosing it gives "Select Faculty"), so
        // more than one entry means the faculty list has loaded.
        waitUntil(() -> ((Spinner) screen.findViewById(R.id.spinnerFaculty)).getCount() > 1);
        return screen;
    }

    /** Waits for the screen to finish with 301 and hands its result back to the list. */
    private static void finishInto(RescheduleLectureActivity screen, RescheduleListActivity list, Intent intent) {
        waitUntil(screen::isFinishing);
        // The screen must finish with the list's result code before that code is handed back,
        // which makes the list reload.
        assertEquals(RescheduleListActivity.INTENT_ACTIVITY_RESULT_CODE, shadowOf(screen).getResultCode());
        shadowOf(list).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        waitLoaded(list);
    }

    private static JSONObject page(String lectPostponeID) throws Exception {
        // Always asks for course 1, the course openList stores.
        return apiGet("request_code", "loadRescheduleLecturePage", "lectPostponeID", lectPostponeID,
                "courseID", "1").getJSONObject("data");
    }

    /** Each tab shows the stand-in's requests for the viewer; only the HOD's pending rows carry Action. */
    private static void assertTabs(RescheduleListActivity list, boolean hod) throws Exception {
        // For each tab the rows are compared with the requests the API returns for this user's id,
        // type and course under that tab's filter.
        for (int t = 0; t < TABS.length; t++) {
            tab(list, TABS[t]);
            JSONArray expected = apiGet("request_code", "getRescheduleRequests", "postponeFilter", FILTERS[t],
                    "courseID", pref("courseID"), "user_id", pref("faculty_id"), "user_type", pref("user_type"))
                    .getJSONArray("data");
            assertEquals(FILTERS[t], expected.length(), count(list));
            assertEquals(expected.length() == 0,
                    list.findViewById(R.id.tvNoRequestAvailable).getVisibility() == View.VISIBLE);
            for (int i = 0; i < expected.length(); i++) {
                int status = expected.getJSONObject(i).getInt("postponeStatus");
                View row = row(list, i);
                assertEquals(expected.getJSONObject(i).getString("topic_name"), text(row, R.id.tvTopicName));
                assertEquals(LABELS[status], text(row, R.id.tvPostponeStatus));
                // Action shows only for the HOD, only on requests with status 0, and never on the
                // swapped tab (index 3).
                assertEquals(FILTERS[t], hod && status == 0 && t < 3,
                        row.findViewById(R.id.btnAction).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void eachTabShowsItsRequestsAndOnlyTheHodsPendingRowsCarryAction() throws Exception {
        // Covers two non-HOD accounts around the HOD, and each sign-in opens a new list.
        assertTabs(openList("9876500006"), false);
        assertTabs(openList(HOD), true);
        assertTabs(openList("9876500002"), false);
    }

    @Test
    public void rejectNeedsARemarkAndMovesTheRequestToRejected() throws Exception {
        RescheduleListActivity list = openList(HOD);
        String topic = text(row(list, 0), R.id.tvTopicName);
        row(list, 0).findViewById(R.id.btnAction).performClick();
        popup(list, "Reject");
        Toast before = ShadowToast.getLatestToast();
        remark("Reject Request", "Exams that week");
        // The toast is compared with the one shown before the remark, so that only a new toast is
        // read.
        assertEquals("Rejected Successfully", nextToast(before));
        waitLoaded(list);
        // A rejected request leaves the pending tab and shows up under Rejected with the remark
        // given.
        assertEquals(null, rowOf(list, topic));

        tab(list, R.id.tvTabRejected);
        assertEquals("Status : Rejected", text(rowOf(list, topic), R.id.tvPostponeStatus));
        assertEquals("Exams that week", text(rowOf(list, topic), R.id.tvPostponeRemark));
    }

    /** Another lecture on the slot's first free date to come, so the slot list holds a taken date. */
    private static void occupyFirstFreeSlot(JSONArray slots) throws Exception {
        JSONObject next = null;
        // Scans from the end, so next ends as the lowest-index slot that is neither scheduled nor
        // past. A NullPointerException follows if there is none.
        for (int i = slots.length() - 1; i >= 0; i--)
            if (slots.getJSONObject(i).getString("isScheduled").equals("0")
                    && slots.getJSONObject(i).getString("isPreviousDate").equals("0")) next = slots.getJSONObject(i);
        String slot = next.getString("dept_sch_id");
        JSONObject lists = apiGet("request_code", "loadLectureScheduleNowPage", "dept_sch_id", slot).getJSONObject("data");
        // Books the first faculty, lecture mode and classroom from the slot's lists; a success
        // value of 200 means the lecture was created and the slot is now taken by another lecture.
        assertEquals(200, apiGet("request_code", "insertFacultyStudentSchedule", "dept_sch_id", slot,
                "lecture_date_time", dateTime(next), "subject_name", "Anatomy", "topic_name", "Elbow joint",
                "faculty_id", first(lists, "faculty_list", "faculty_id"),
                "lecture_mode_id", first(lists, "lecture_mode_list", "lecture_mode_id"),
                "classRoomID", first(lists, "classRoomList", "classRoomID")).getInt("success"));
    }

    private static String first(JSONObject lists, String list, String key) throws Exception {
        return lists.getJSONArray(list).getJSONObject(0).getString(key);
    }

    /** The slot as the app sends it in lecture_date_time. */
    private static String dateTime(JSONObject slot) throws Exception {
        // Built with the app's own AppUtils conversions, so it can be compared with the timing
        // text on the reschedule screen.
        return AppUtils.convertDateWithoutTime(slot.getString("lectureScheduleDate")) + " "
                + AppUtils.convertTimeWithoutDate(slot.getString("lectureScheduleTime"));
    }

    @Test
    public void rescheduleMovesTheLectureToAFreeSlotWithAnotherFaculty() throws Exception {
        RescheduleListActivity list = openList(HOD);
        String topic = text(row(list, 0), R.id.tvTopicName);
        Intent intent = rescheduleFirst(list);
        String id = intent.getStringExtra(RescheduleListActivity.INTENT_PARAM_LECTURE_POSTPONE_ID);
        // The page is fetched again after booking, so its slot list shows the newly taken slot.
        occupyFirstFreeSlot(page(id).getJSONArray("allSlotsArray"));
        JSONObject before = page(id);
        JSONArray slots = before.getJSONArray("allSlotsArray");

        RescheduleLectureActivity screen = startReschedule(intent);
        TextView timing = screen.findViewById(R.id.tvTiming);
        String current = timing.getText().toString();
        // Submitting while the lecture's current timing is still set is refused with a snackbar.
        click(screen, R.id.btnSubmit);
        assertEquals("Selected time slot not valid", snackbar(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(screen, R.id.btnChangeTiming);
        Dialog chooser = shown(ChooseTimeSlotDialog.class);
        RecyclerView tiles = chooser.findViewById(R.id.recyclerTimeSlots);
        int past = -1, taken = -1, free = -1, mine = -1;
        // Own-lecture tiles are the only ones showing tvTimingPrevious. A past slot is recorded as
        // past even if it is scheduled; free is the first slot that is not own, not scheduled and
        // not past.
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.getJSONObject(i);
            boolean own = slot.getString("isOwnLecture").equals("1");
            assertEquals(own, item(tiles, i).findViewById(R.id.tvTimingPrevious).getVisibility() == View.VISIBLE);
            if (own) mine = i;
            if (slot.getString("isPreviousDate").equals("1")) past = i;
            else if (slot.getString("isScheduled").equals("1") && !own) taken = i;
            else if (!own && free < 0) free = i;
        }
        // The holder is first bound to the own slot, so its visible marker has to be cleared when
        // it is bound again to a refused slot.
        RecyclerView.ViewHolder recycled = tiles.getAdapter().createViewHolder(tiles, 0);
        tiles.getAdapter().bindViewHolder(recycled, mine);
        // Clicking a past or taken slot, whether on the laid-out tile or on the rebound holder,
        // leaves the chooser open and the timing unchanged.
        for (int refused : new int[] {past, taken}) {
            item(tiles, refused).performClick();
            tiles.getAdapter().bindViewHolder(recycled, refused);
            assertEquals(View.GONE, recycled.itemView.findViewById(R.id.tvTimingPrevious).getVisibility());
            recycled.itemView.performClick();
            assertTrue(chooser.isShowing());
            assertEquals(current, timing.getText().toString());
        }
        JSONObject slot = slots.getJSONObject(free);
        // A free slot closes the chooser and sets the timing text to that slot's date and time.
        item(tiles, free).performClick();
        assertFalse(chooser.isShowing());
        assertEquals(dateTime(slot), timing.getText().toString());

        Spinner faculty = screen.findViewById(R.id.spinnerFaculty);
        JSONArray staff = before.getJSONArray("faculty_list");
        // Spinner positions are offset by one from faculty_list because of the prompt at 0.
        // Position 1 is chosen unless the first faculty already teaches the lecture, then position
        // 2: if faculty_list[0] is the current faculty, other is 2, which is faculty_list[1].
        int other = staff.getJSONObject(0).getString("faculty_id").equals(before.getString("faculty_id")) ? 2 : 1;
        // The faculty is checked before the remark, and each check is answered in a different way:
        // a snackbar for the faculty, a field error for the remark.
        faculty.setSelection(0);
        click(screen, R.id.btnSubmit);
        assertEquals("Select Faculty", snackbar(screen));
        faculty.setSelection(other);
        click(screen, R.id.btnSubmit);
        assertEquals("Remark Required", ((TextInputLayout) screen.findViewById(R.id.inputRemark)).getError().toString());
        ((EditText) screen.findViewById(R.id.edtRemark)).setText("Moved to a free slot");
        click(screen, R.id.btnSubmit);
        finishInto(screen, list, intent);

        // Once approved, the request leaves the pending tab; under Approved its new date shows as
        // the slot's date and time on two lines.
        assertEquals(null, rowOf(list, topic));
        tab(list, R.id.tvTabApproved);
        assertEquals("Status : Approved", text(rowOf(list, topic), R.id.tvPostponeStatus));
        assertEquals(slot.getString("lectureScheduleDate") + "\n" + slot.getString("lectureScheduleTime"),
                text(rowOf(list, topic), R.id.tvNewLectureDate));
        JSONObject after = page(id);
        assertEquals(slot.getString("lectureScheduleDate"), after.getString("lectureDate"));
        // The stored lecture now has the chosen slot's date and the faculty at faculty_list[other
        // - 1].
        assertEquals(staff.getJSONObject(other - 1).getString("faculty_id"), after.getString("faculty_id"));
    }

    @Test
    public void swapNeedsAChosenRowAndARemarkAndExchangesTheTwoLecturesDates() throws Exception {
        RescheduleListActivity list = openList(HOD);
        String topic = text(row(list, 0), R.id.tvTopicName);
        Intent intent = rescheduleFirst(list);
        RescheduleLectureActivity screen = startReschedule(intent);
        click(screen, R.id.btnSwap);
        Dialog swap = shown(SwapExistingPostponeRequestDialog.class);
        RecyclerView candidates = swap.findViewById(R.id.recyclerPostponeRequests);
        // The candidate list loads after the dialog opens, so the test waits for its adapter.
        waitUntil(() -> candidates.getAdapter() != null);
        // The dialog's header repeats the topic of the request being rescheduled.
        assertEquals(topic, text(swap.findViewById(R.id.baseLayout), R.id.tvTopicName));
        Toast before = ShadowToast.getLatestToast();
        // Submitting with no candidate chosen is refused with a toast.
        swap.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Select any lecture you want to swap with!", nextToast(before));

        item(candidates, 0).performClick();
        assertTrue(((RadioButton) item(candidates, 0).findViewById(R.id.rbtnSelected)).isChecked());
        String other = text(item(candidates, 0), R.id.tvTopicName);
        // Both old dates are read from the pending rows before the swap, since those rows leave
        // the pending tab afterwards.
        String[] oldDates = {text(rowOf(list, topic), R.id.tvOldLectureDate), text(rowOf(list, other), R.id.tvOldLectureDate)};
        swap.findViewById(R.id.btnSubmit).performClick();
        remark("Swap Remark", "Both faculty agreed");
        finishInto(screen, list, intent);
        // The swap dialog closes along with the screen.
        assertFalse(swap.isShowing());

        assertEquals(null, rowOf(list, topic));
        assertEquals(null, rowOf(list, other));
        tab(list, R.id.tvTabSwapped);
        // In the swapped tab each lecture's new date is the other's old date.
        assertEquals(oldDates[1], text(rowOf(list, topic), R.id.tvNewLectureDate));
        assertEquals(oldDates[0], text(rowOf(list, other), R.id.tvNewLectureDate));
    }
}
