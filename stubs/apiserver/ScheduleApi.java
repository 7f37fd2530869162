// Part of the stand-in for the TeachM API server used by the tests and the launcher: the department schedule,
// lecture scheduling and postpone (reschedule / reject / swap) request codes (api.md 3.14-3.25, loadLectureSchedulePage).
package apiserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import apiserver.Db.Lecture;
import apiserver.Db.Postpone;
import apiserver.Db.Slot;
import apiserver.Db.User;

final class ScheduleApi {
    private ScheduleApi() {}

    private static final List<String> DAYS =
            Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");

    /** The answer to a schedule/postpone request code, or null when the code is not one of these. */
    static JSONObject handle(String code, Map<String, String> p, User user) throws Exception {
        switch (code) {
            case "loadDepartmentScheduleFindOptionPage": return findOptions(p, user);
            case "loadDepartmentSchedulePage": return departmentSchedule(p, user);
            case "loadLectureSchedulePage": return lectureDates(p);
            case "loadLectureScheduleNowPage": return scheduleNowPage(p);
            case "insertFacultyStudentSchedule": return insertLecture(p, user);
            case "loadLectureScheduleNowEditPage": return editPage(p, user);
            case "loadLectureScheduleNowEditPageSubmit": return editSubmit(p, user);
            case "getRescheduleRequests": return rescheduleRequests(p, user);
            case "rejectPostponeRequest": return reject(p, user);
            case "loadRescheduleLecturePage": return reschedulePage(p);
            case "rescheduleFacultySchedule": return reschedule(p, user);
            case "loadSwapableRescheduleRequest": return swapPage(p);
            case "swapRescheduleRequest": return swap(p, user);
            default: return null;
        }
    }

    // ---- helpers ----

    /** The HOD of the department, or the DME, may schedule, edit and settle requests. */
    private static boolean mayManage(User u, String departmentId) {
        return u.type == 4 || (u.type == 3 && u.departmentId.equals(departmentId));
    }

    /** The caller's department; a DME has none and sees every department (or the one asked for). */
    private static String department(Map<String, String> p, User u) {
        return u.departmentId.isEmpty() ? p.get("department_id") : u.departmentId;
    }

    /** The slots of the department (all when null), batch and session (when given), sorted by day and time. */
    private static List<Slot> slots(String departmentId, String batchYear, String sessionYear, String courseId) {
        List<Slot> r = new ArrayList<>();
        for (Slot s : Db.slots.values())
            if ((departmentId == null || s.departmentId.equals(departmentId)) && (batchYear == null || s.batchYear.equals(batchYear))
                    && (sessionYear == null || s.sessionYear.equals(sessionYear)) && (courseId == null || s.courseId.equals(courseId)))
                r.add(s);
        r.sort(Comparator.comparing((Slot s) -> DAYS.indexOf(s.day)).thenComparing(s -> s.start));
        return r;
    }

    private static boolean sameClass(Slot a, Slot b) {
        return a.departmentId.equals(b.departmentId) && a.courseId.equals(b.courseId) && a.batchYear.equals(b.batchYear)
                && a.sessionYear.equals(b.sessionYear) && a.semesterNo.equals(b.semesterNo);
    }

    /** The slot's dates (its weekday) inside its semester, and inside the month when one is named. */
    private static List<LocalDate> dates(Slot s, Month month) {
        List<LocalDate> r = new ArrayList<>();
        Db.Semester m = Db.semesterOf(s);
        if (m == null) return r;
        for (LocalDate d = m.from; !d.isAfter(m.to); d = d.plusDays(1))
            if (Db.dayName(d).equals(s.day) && (month == null || d.getMonth() == month)) r.add(d);
        return r;
    }

    private static Lecture lectureAt(String slotId, LocalDate d) {
        for (Lecture l : Db.lectures.values()) if (l.slotId.equals(slotId) && l.date.equals(d)) return l;
        return null;
    }

    private static String flag(boolean b) { return b ? "1" : "0"; }

    private static JSONArray facultyList(String departmentId) throws Exception {
        JSONArray a = new JSONArray();
        for (User u : Db.users.values())
            if ((u.type == 2 || u.type == 3) && u.departmentId.equals(departmentId))
                a.put(new JSONObject().put("faculty_id", u.id).put("faculty_name", u.name));
        return a;
    }

    /** faculty_list, lecture_mode_list, classRoomList and student_list (scalar ids) of the schedule screens. */
    private static JSONObject scheduleLists(String departmentId, List<String> studentIds) throws Exception {
        JSONArray modes = new JSONArray(), rooms = new JSONArray();
        for (Db.Named n : Db.lectureModes.values()) modes.put(new JSONObject().put("lecture_mode_id", n.id).put("lecture_mode_name", n.name));
        for (Db.Named n : Db.classRooms.values()) rooms.put(new JSONObject().put("classRoomID", n.id).put("classRoomName", n.name));
        return new JSONObject().put("faculty_list", facultyList(departmentId)).put("lecture_mode_list", modes)
                .put("classRoomList", rooms).put("student_list", new JSONArray(studentIds));
    }

    private static boolean isStaffOf(String userId, String departmentId) {
        User f = Db.user(userId);
        return f != null && (f.type == 2 || f.type == 3) && f.departmentId.equals(departmentId);
    }

    /** Why the request's subject, topic, faculty, mode or classroom can not be saved; null when they can. */
    private static String fieldError(Map<String, String> p, String departmentId) {
        if (p.get("subject_name") == null || p.get("topic_name") == null) return "Subject and topic are required";
        if (!isStaffOf(p.get("faculty_id"), departmentId)) return "Select a faculty of the department";
        if (!Db.lectureModes.containsKey(p.getOrDefault("lecture_mode_id", ""))) return "Select a lecture mode";
        if (!Db.classRooms.containsKey(p.getOrDefault("classRoomID", ""))) return "Select a classroom";
        return null;
    }

    private static void applyFields(Lecture l, Map<String, String> p) {
        l.subject = p.get("subject_name"); l.topic = p.get("topic_name");
        l.subTopic = p.getOrDefault("sub_topic_name", ""); l.competencyCode = p.getOrDefault("compentencyCode", "");
        l.facultyId = p.get("faculty_id"); l.lectureModeId = p.get("lecture_mode_id"); l.classRoomId = p.get("classRoomID");
    }

    private static Postpone postpone(Map<String, String> p) {
        String id = p.get("lectPostponeID");
        return id == null ? null : Db.postpones.get(id);
    }

    /** One postpone request as the list and swap screens read it; postponeRemark is the HOD's answer. */
    private static JSONObject postponeJson(Postpone r) throws Exception {
        Lecture l = Db.lectures.get(r.lectureId);
        String answer = r.swapped ? r.swapRemark : r.status == 2 ? r.rejectRemark : r.postponeRemark;
        return new JSONObject().put("lectPostponeID", r.id)
                .put("oldLectureDate", Db.date(r.oldDate)).put("oldLectureTime", Db.time(r.oldTime))
                .put("newLectureDate", Db.date(r.newDate)).put("newLectureTime", Db.time(r.newTime))
                .put("topic_name", l.topic).put("sub_topic_name", l.subTopic).put("subject_name", l.subject)
                .put("postponeStatus", String.valueOf(r.status))
                .put("requestRemark", r.requestRemark).put("postponeRemark", answer)
                .put("postponeRequestDate", Db.date(r.requested.toLocalDate()))
                .put("postponeRequestTime", Db.time(r.requested.toLocalTime()))
                .put("requestedBy", Db.userName(r.facultyId))
                .put("postponeResponseDate", r.responded == null ? "" : Db.date(r.responded.toLocalDate()))
                .put("postponeResponseTime", r.responded == null ? "" : Db.time(r.responded.toLocalTime()));
    }

    private static void settle(Postpone r, User hod, int status) {
        r.status = status; r.hodId = hod.id; r.responded = LocalDateTime.now().withNano(0);
    }

    private static String slotText(Lecture l) { return Db.date(l.date) + " " + Db.time(l.start); }

    // ---- department schedule (3.18, 3.19) and a slot's dates (loadLectureSchedulePage) ----

    /** Only the array asked for: batches, a batch's sessions, or a session's semesters (of the department's slots). */
    private static JSONObject findOptions(Map<String, String> p, User u) throws Exception {
        String type = p.getOrDefault("request_type", "");
        String key, dept = department(p, u);
        TreeSet<String> values = new TreeSet<>();
        switch (type) {
            case "request_type_batches": key = "batch_years";
                for (Slot s : slots(dept, null, null, null)) values.add(s.batchYear);
                break;
            case "request_type_sessions": key = "session_years";
                if (p.get("batchYear") == null) return fail("Select a batch");
                for (Slot s : slots(dept, p.get("batchYear"), null, null)) values.add(s.sessionYear);
                break;
            case "request_type_semesters": key = "semester_nos";
                if (p.get("batchYear") == null || p.get("session_year") == null) return fail("Select a batch and a session");
                for (Slot s : slots(dept, p.get("batchYear"), p.get("session_year"), null)) values.add(s.semesterNo);
                break;
            default: return fail("Unknown request_type: " + type);
        }
        return ApiServer.ok(values.isEmpty() ? "Nothing found" : values.size() + " found",
                new JSONObject().put(key, new JSONArray(values)));
    }

    private static JSONObject fail(String message) { return ApiServer.fail(message); }

    /** data: one entry per weekday that has slots, each with its slots by start time. */
    private static JSONObject departmentSchedule(Map<String, String> p, User u) throws Exception {
        JSONArray days = new JSONArray();
        JSONObject day = null;
        for (Slot s : slots(department(p, u), p.get("batchYear"), p.get("session_year"), p.get("courseID"))) {
            if (day == null || !day.getString("dept_sch_day").equals(s.day)) {
                day = new JSONObject().put("dept_sch_day", s.day).put("department_schedule", new JSONArray());
                days.put(day);
            }
            Db.Semester m = Db.semesterOf(s);
            day.getJSONArray("department_schedule").put(new JSONObject().put("dept_sch_id", s.id)
                    .put("dept_sch_start_time", Db.time(s.start)).put("dept_sch_end_time", Db.time(s.end))
                    .put("semesterFromDate", m == null ? "" : Db.date(m.from)).put("semesterToDate", m == null ? "" : Db.date(m.to)));
        }
        return ApiServer.ok(days.length() == 0 ? "No schedule found for this batch and session" : "Department schedule", days);
    }

    /** Every date of the slot's weekday in its semester (in the month unless "NA"), with its lecture if any. */
    private static JSONObject lectureDates(Map<String, String> p) throws Exception {
        Slot s = Db.slots.get(p.getOrDefault("dept_sch_id", ""));
        if (s == null) return ApiServer.notFound("Schedule slot not found");
        Month month = null;
        try {
            month = Month.valueOf(p.getOrDefault("month", "NA").trim().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException notAMonth) { /* "NA": the whole semester */ }
        JSONArray a = new JSONArray();
        for (LocalDate d : dates(s, month)) {
            Lecture l = lectureAt(s.id, d);
            a.put(new JSONObject().put("lectureDate", Db.date(d)).put("isScheduled", flag(l != null))
                    .put("factSchID", l == null ? "" : l.id).put("isPreviousDate", flag(d.isBefore(Db.today()))));
        }
        return ApiServer.ok(a.length() == 0 ? "No dates in this period" : a.length() + " dates",
                new JSONObject().put("lectureAvailableDatesList", a));
    }

    // ---- scheduling a lecture (3.14-3.17) ----

    private static JSONObject scheduleNowPage(Map<String, String> p) throws Exception {
        Slot s = Db.slots.get(p.getOrDefault("dept_sch_id", ""));
        if (s == null) return ApiServer.notFound("Schedule slot not found");
        List<String> ids = new ArrayList<>();
        for (User st : Db.studentsOf(s.courseId, s.batchYear)) ids.add(st.id);
        return ApiServer.ok("Schedule lecture", scheduleLists(s.departmentId, ids));
    }

    /** A new lecture on the slot at lecture_date_time (its weekday and start time, in the semester, not past). */
    private static JSONObject insertLecture(Map<String, String> p, User u) throws Exception {
        Slot s = Db.slots.get(p.getOrDefault("dept_sch_id", ""));
        if (s == null) return ApiServer.notFound("Schedule slot not found");
        if (!mayManage(u, s.departmentId)) return fail("Only the head of department can schedule lectures");
        if (p.get("lecture_date_time") == null) return fail("Lecture date and time are required");
        LocalDateTime at = Db.parseDateTime(p.get("lecture_date_time"));
        LocalDate d = at.toLocalDate();
        if (!dates(s, null).contains(d) || !at.toLocalTime().equals(s.start))
            return fail("The slot is on " + s.day + " at " + Db.time(s.start) + " inside the semester");
        if (d.isBefore(Db.today())) return fail("Lecture can not be scheduled on a passed date");
        if (lectureAt(s.id, d) != null) return fail("A lecture is already scheduled on " + Db.date(d) + " " + Db.time(s.start));
        Lecture l = new Lecture();
        l.slotId = s.id; l.departmentId = s.departmentId; l.courseId = s.courseId; l.hodId = u.id;
        l.date = d; l.start = s.start; l.end = s.end;
        String error = fieldError(p, s.departmentId);
        if (error != null) return fail(error);
        applyFields(l, p);
        List<String> ids = new ArrayList<>();
        for (String id : p.getOrDefault("student_list", "").split(",")) {
            User st = Db.user(id.trim());
            if (st != null && st.isStudent()) ids.add(st.id);
        }
        l.groupCount = groups(p, ids.size());
        if (l.groupCount < 0) return fail("Invalid Grouping");
        Db.addLecture(l, ids);
        Db.notify(l.facultyId, "Lecture scheduled", l.topic + " on " + slotText(l) + " (" + Db.classRoomName(l.classRoomId) + ")");
        return ApiServer.ok("Lecture scheduled on " + slotText(l), null);
    }

    /** The lecture's fields; isEditable "1" for the HOD (or DME) while the lecture is still ahead (after today). */
    private static JSONObject editPage(Map<String, String> p, User u) throws Exception {
        Lecture l = Db.lectures.get(p.getOrDefault("factSchID", ""));
        if (l == null) return ApiServer.notFound("Lecture not found");
        List<String> ids = new ArrayList<>();
        for (Db.Attendance a : l.students) ids.add(a.studentId);
        JSONObject details = new JSONObject().put("subject_name", l.subject).put("topic_name", l.topic)
                .put("sub_topic_name", l.subTopic).put("compentencyCode", l.competencyCode)
                .put("faculty_id", l.facultyId).put("classRoomID", l.classRoomId).put("lecture_mode_id", l.lectureModeId)
                .put("isGroupingEnabled", flag(l.groupCount > 0)).put("groupCount", String.valueOf(l.groupCount))
                .put("isEditable", flag(mayManage(u, l.departmentId) && LectureRules.isFuture(l)));
        return ApiServer.ok("Lecture details", scheduleLists(l.departmentId, ids).put("lectureDetails", details));
    }

    /** The group count asked for: 0 without student_group "1", -1 unless no_of_groups is 1 to the students' number. */
    private static int groups(Map<String, String> p, int students) {
        if (!"1".equals(p.get("student_group"))) return 0;
        int n;
        try { n = Integer.parseInt(p.getOrDefault("no_of_groups", "").trim()); } catch (NumberFormatException e) { n = 0; }
        return n < 1 || n > students ? -1 : n;
    }

    /** Saves subject, topics, competency, faculty, mode, classroom and grouping (the date and time stay). */
    private static JSONObject editSubmit(Map<String, String> p, User u) throws Exception {
        Lecture l = Db.lectures.get(p.getOrDefault("factSchID", ""));
        if (l == null) return ApiServer.notFound("Lecture not found");
        if (!mayManage(u, l.departmentId)) return fail("Only the head of department can edit lectures");
        if (!LectureRules.isFuture(l)) return fail("Only a lecture not yet held can be edited");
        String error = fieldError(p, l.departmentId);
        if (error != null) return fail(error);
        int groups = groups(p, l.students.size());
        if (groups < 0) return fail("Invalid Grouping");
        String oldFaculty = l.facultyId;
        applyFields(l, p);
        l.groupCount = groups;
        Db.spreadGroups(l);
        if (!l.facultyId.equals(oldFaculty))
            Db.notify(l.facultyId, "Lecture assigned", l.topic + " on " + slotText(l) + " is now yours");
        return ApiServer.ok("Lecture updated", null);
    }

    // ---- postpone requests (3.20-3.25) ----

    /** Faculty: his own; HOD: his department's; DME: all; of the course when given; by postponeFilter. */
    private static JSONObject rescheduleRequests(Map<String, String> p, User u) throws Exception {
        String filter = p.getOrDefault("postponeFilter", "pending"), course = p.get("courseID");
        List<Postpone> list = new ArrayList<>();
        for (Postpone r : Db.postpones.values()) {
            Lecture l = Db.lectures.get(r.lectureId);
            boolean sees = u.type == 4 || (u.type == 3 && l.departmentId.equals(u.departmentId))
                    || (u.type == 2 && r.facultyId.equals(u.id));
            boolean inFilter;
            switch (filter) {
                case "rejected": inFilter = r.status == 2; break;
                case "approved": inFilter = r.status == 1 && !r.swapped; break;
                case "swapped": inFilter = r.swapped; break;
                default: inFilter = r.status == 0;
            }
            if (sees && inFilter && (course == null || l.courseId.equals(course))) list.add(r);
        }
        list.sort(Comparator.comparing((Postpone r) -> r.requested).reversed());
        JSONArray a = new JSONArray();
        for (Postpone r : list) a.put(postponeJson(r));
        return ApiServer.ok(a.length() == 0 ? "No requests" : a.length() + " requests", a);
    }

    private static JSONObject reject(Map<String, String> p, User u) throws Exception {
        Postpone r = postpone(p);
        if (r == null) return ApiServer.notFound("Request not found");
        Lecture l = Db.lectures.get(r.lectureId);
        if (!mayManage(u, l.departmentId)) return fail("Only the head of department can reject requests");
        if (r.status != 0) return fail("This request is already settled");
        if (p.get("rejectRemark") == null) return fail("Remark Required");
        settle(r, u, 2);
        r.rejectRemark = p.get("rejectRemark");
        Db.notify(r.facultyId, "Postpone request rejected", l.topic + " stays on " + slotText(l) + ": " + r.rejectRemark);
        return ApiServer.ok("Rejected Successfully", null);
    }

    /** The lecture's slot, every date of that weekly slot in the semester with its flags, and the department's faculty. */
    private static JSONObject reschedulePage(Map<String, String> p) throws Exception {
        Postpone r = postpone(p);
        if (r == null) return ApiServer.notFound("Request not found");
        Lecture l = Db.lectures.get(r.lectureId);
        Slot s = Db.slots.get(l.slotId);
        JSONArray all = new JSONArray();
        for (LocalDate d : dates(s, null)) {
            Lecture at = lectureAt(s.id, d);
            all.put(new JSONObject().put("lectureScheduleDate", Db.date(d)).put("lectureScheduleTime", Db.time(s.start))
                    .put("isScheduled", flag(at != null)).put("factSchID", at == null ? "" : at.id)
                    .put("isOwnLecture", flag(at == l)).put("isPreviousDate", flag(d.isBefore(Db.today())))
                    .put("dept_sch_id", s.id));
        }
        Db.Department dep = Db.departments.get(l.departmentId);
        return ApiServer.ok("Reschedule lecture", new JSONObject().put("batchYear", s.batchYear)
                .put("session_year", s.sessionYear).put("semester_no", s.semesterNo).put("lectureDay", Db.dayName(l.date))
                .put("department_name", dep == null ? "" : dep.name)
                .put("lectureStartTime", Db.time(l.start)).put("lectureEndTime", Db.time(l.end))
                .put("lectureDate", Db.date(l.date)).put("faculty_id", l.facultyId)
                .put("allSlotsArray", all).put("faculty_list", facultyList(l.departmentId)));
    }

    /** Moves the lecture to the class's slot at lecture_date_time with the chosen faculty; the request is approved. */
    private static JSONObject reschedule(Map<String, String> p, User u) throws Exception {
        Postpone r = postpone(p);
        if (r == null) return ApiServer.notFound("Request not found");
        Lecture l = Db.lectures.get(r.lectureId);
        if (!mayManage(u, l.departmentId)) return fail("Only the head of department can reschedule lectures");
        if (r.status != 0) return fail("This request is already settled");
        if (p.get("postponeRemark") == null) return fail("Remark Required");
        if (!isStaffOf(p.get("faculty_id"), l.departmentId)) return fail("Select a faculty of the department");
        if (p.get("lecture_date_time") == null) return fail("Selected time slot not valid");
        LocalDateTime at = Db.parseDateTime(p.get("lecture_date_time"));
        Slot own = Db.slots.get(l.slotId), target = null;
        for (Slot s : Db.slots.values())
            if (sameClass(s, own) && s.day.equals(Db.dayName(at.toLocalDate())) && s.start.equals(at.toLocalTime())) target = s;
        if (target == null || !dates(target, null).contains(at.toLocalDate())) return fail("Selected time slot not valid");
        if (at.toLocalDate().isBefore(Db.today())) return fail("Lecture can not be moved to a passed date");
        Lecture there = lectureAt(target.id, at.toLocalDate());
        if (there != null && there != l) return fail("Another lecture is scheduled on " + slotText(there));
        l.date = at.toLocalDate(); l.slotId = target.id; l.start = target.start; l.end = target.end;
        l.facultyId = p.get("faculty_id");
        settle(r, u, 1);
        r.newDate = l.date; r.newTime = l.start; r.postponeRemark = p.get("postponeRemark");
        Db.notify(r.facultyId, "Postpone request approved", l.topic + " moved to " + slotText(l) + " with "
                + Db.userName(l.facultyId) + ": " + r.postponeRemark);
        if (!l.facultyId.equals(r.facultyId))
            Db.notify(l.facultyId, "Lecture assigned", l.topic + " on " + slotText(l) + " is now yours");
        return ApiServer.ok("Lecture rescheduled to " + slotText(l), null);
    }

    /** Other pending requests of lectures of the same class (their dates and times can be exchanged). */
    private static List<Postpone> swapCandidates(Postpone r) {
        List<Postpone> list = new ArrayList<>();
        Slot own = Db.slots.get(Db.lectures.get(r.lectureId).slotId);
        for (Postpone o : Db.postpones.values()) {
            Lecture ol = Db.lectures.get(o.lectureId);
            if (o.status == 0 && !o.lectureId.equals(r.lectureId) && sameClass(Db.slots.get(ol.slotId), own)) list.add(o);
        }
        return list;
    }

    private static JSONObject swapPage(Map<String, String> p) throws Exception {
        Postpone r = postpone(p);
        if (r == null) return ApiServer.notFound("Request not found");
        JSONArray a = new JSONArray();
        if (r.status == 0) for (Postpone o : swapCandidates(r)) a.put(postponeJson(o));
        return ApiServer.ok(a.length() == 0 ? "No request to swap with" : a.length() + " requests to swap with",
                new JSONObject().put("existingPostponeRequest", postponeJson(r)).put("rescheduleRequestList", a));
    }

    /** The two lectures exchange date, slot and time; both requests are settled as swapped. */
    private static JSONObject swap(Map<String, String> p, User u) throws Exception {
        Postpone a = postpone(p), b = Db.postpones.get(p.getOrDefault("swapWithLectPostponeID", ""));
        if (a == null || b == null) return ApiServer.notFound("Request not found");
        Lecture la = Db.lectures.get(a.lectureId), lb = Db.lectures.get(b.lectureId);
        if (!mayManage(u, la.departmentId)) return fail("Only the head of department can swap lectures");
        if (a.status != 0 || !swapCandidates(a).contains(b)) return fail("These requests can not be swapped");
        if (p.get("swapRemark") == null) return fail("Remark Required");
        LocalDate date = la.date;
        LocalTime start = la.start, end = la.end;
        String slot = la.slotId;
        la.date = lb.date; la.start = lb.start; la.end = lb.end; la.slotId = lb.slotId;
        lb.date = date; lb.start = start; lb.end = end; lb.slotId = slot;
        for (Postpone r : new Postpone[] {a, b}) {
            Lecture l = Db.lectures.get(r.lectureId);
            settle(r, u, 1);
            r.swapped = true; r.swapWithId = r == a ? b.id : a.id; r.swapRemark = p.get("swapRemark");
            r.newDate = l.date; r.newTime = l.start;
            Db.notify(r.facultyId, "Lecture swapped", l.topic + " moved to " + slotText(l) + ": " + r.swapRemark);
        }
        return ApiServer.ok("Lectures swapped: " + la.topic + " on " + slotText(la) + ", " + lb.topic + " on " + slotText(lb), null);
    }
}
