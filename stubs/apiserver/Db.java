// Stand-in for the TeachM API server used by the tests and the launcher (the vendor's server cannot be had):
// its in-memory state, loaded from seed.json, and the helpers every request handler shares.
package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Db {
    private Db() {}

    // ---- formats (the app's AppUtils converts between them) ----
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter TIME = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("hh:mm a").toFormatter(Locale.ENGLISH);
    static final DateTimeFormatter ISO_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    static String date(LocalDate d) { return d == null ? "" : DATE.format(d); }
    static String time(LocalTime t) { return t == null ? "" : TIME.format(t); }
    static String dayName(LocalDate d) { return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH); }

    /** dd-MM-yyyy or yyyy-MM-dd. */
    static LocalDate parseDate(String s) {
        s = s.trim();
        return s.length() > 4 && s.charAt(4) == '-' ? LocalDate.parse(s, ISO_DATE) : LocalDate.parse(s, DATE);
    }

    /** hh:mm a ("10:00 AM"), HH:mm:ss or HH:mm. */
    static LocalTime parseTime(String s) {
        s = s.trim();
        return s.toUpperCase(Locale.ENGLISH).endsWith("M") ? LocalTime.parse(s, TIME) : LocalTime.parse(s);
    }

    /** yyyy-MM-dd HH:mm:ss (lecture_date_time); the seconds may be left out. */
    static LocalDateTime parseDateTime(String s) {
        String[] p = s.trim().split(" +", 2);
        return LocalDateTime.of(parseDate(p[0]), parseTime(p[1]));
    }

    static LocalDate today() { return LocalDate.now(); }

    // ---- the state model ----
    static final class User {
        String id, name, mobile, email = "", dob = "";
        int type;                                   // 2 faculty, 3 HOD, 4 DME, 5 student
        String departmentId = "", departmentName = "", designation = "";
        List<String> courses = new ArrayList<>();   // staff: course ids taught
        String courseId = "", batchYear = "", rollNo = "", fatherName = "";  // students
        boolean isStudent() { return type == 5; }
        boolean isStaff() { return type != 5; }
        String referenceId() { return isStudent() ? rollNo : "EMP" + id; }
    }

    static final class Department { String id, name, catCode, catName; }

    static final class Course { String id, name; }

    static final class Semester { String batchYear, sessionYear, semesterNo; LocalDate from, to; }

    /** One weekly slot of a department's schedule (dept_sch_id). */
    static final class Slot {
        String id, departmentId, courseId, batchYear, sessionYear, semesterNo, day;
        LocalTime start, end;
    }

    static final class Named { String id, name; }   // classrooms, lecture modes

    static final class AttendanceType { String id, status, desc; boolean present; }

    /** A scheduled lecture (factSchID). */
    static final class Lecture {
        String id, slotId, departmentId, courseId, facultyId, hodId = "";
        String subject = "", topic = "", subTopic = "", competencyCode = "", classRoomId = "", lectureModeId = "";
        LocalDate date;
        LocalTime start, end;
        int groupCount;                              // 0: no student grouping
        boolean attendanceSaved;                     // the faculty saved attendance
        List<Attendance> students = new ArrayList<>();
        int durationMinutes() { return (int) java.time.Duration.between(start, end).toMinutes(); }
        Attendance record(String factStudentID) {
            for (Attendance a : students) if (a.id.equals(factStudentID)) return a;
            return null;
        }
        Attendance recordOf(String studentId) {
            for (Attendance a : students) if (a.studentId.equals(studentId)) return a;
            return null;
        }
    }

    /** One student of one lecture (factStudentID). */
    static final class Attendance {
        String id, studentId, group = "";
        boolean selfMarked;                          // the student marked himself
        String bySelf = "0", byFaculty = "0";        // "1"/"0"
        int rating;                                  // ratingByFaculty
        String attendanceType = "";                  // attendanceID, set when saved or reviewed
        int studentRating;
        String feedback = "";
    }

    /** A postpone request (lectPostponeID). status 0 pending, 1 approved, 2 rejected; swapped: settled by a swap (status 1). */
    static final class Postpone {
        String id, lectureId, facultyId, hodId = "";
        int status;
        boolean swapped;
        String swapWithId = "", requestRemark = "", postponeRemark = "", rejectRemark = "", swapRemark = "";
        LocalDate oldDate, newDate;                  // newDate/newTime null until settled
        LocalTime oldTime, newTime;
        LocalDateTime requested, responded;
    }

    static final class Notification { String id, userId, title, body; LocalDateTime at; }

    static String siteId, siteName;
    static Map<String, Department> departments;
    static Map<String, Course> courses;
    static Map<String, User> users;                 // staff and students; ids are unique across both
    static List<Semester> semesters;
    static Map<String, Slot> slots;
    static Map<String, Named> classRooms, lectureModes;
    static List<String> feedbackOptions;
    static Map<String, AttendanceType> attendanceTypes;
    static Map<String, Lecture> lectures;
    static Map<String, Postpone> postpones;
    static List<Notification> notifications;
    private static int seq;

    /** A fresh id for any new record. */
    static String nextId() { return String.valueOf(++seq); }

    // ---- lookups ----
    static User user(String id) { return id == null ? null : users.get(id); }
    static String userName(String id) { User u = user(id); return u == null ? "" : u.name; }
    static String courseName(String id) { Course c = id == null ? null : courses.get(id); return c == null ? "" : c.name; }
    static String classRoomName(String id) { Named n = id == null ? null : classRooms.get(id); return n == null ? "" : n.name; }

    static User userByMobile(String mobile, boolean student) {
        for (User u : users.values()) if (u.isStudent() == student && u.mobile.equals(mobile)) return u;
        return null;
    }

    static List<User> hodsOf(String departmentId) {
        List<User> r = new ArrayList<>();
        for (User u : users.values()) if (u.type == 3 && u.departmentId.equals(departmentId)) r.add(u);
        return r;
    }

    /** Students of a course and batch (the class a slot's lectures are given to). */
    static List<User> studentsOf(String courseId, String batchYear) {
        List<User> r = new ArrayList<>();
        for (User u : users.values())
            if (u.isStudent() && u.courseId.equals(courseId) && u.batchYear.equals(batchYear)) r.add(u);
        return r;
    }

    static Semester semesterOf(Slot s) {
        for (Semester m : semesters)
            if (m.batchYear.equals(s.batchYear) && m.sessionYear.equals(s.sessionYear) && m.semesterNo.equals(s.semesterNo)) return m;
        return null;
    }

    static Postpone pendingPostpone(String lectureId) {
        for (Postpone p : postpones.values()) if (p.status == 0 && p.lectureId.equals(lectureId)) return p;
        return null;
    }

    static AttendanceType attendanceTypeFor(boolean present) {
        for (AttendanceType t : attendanceTypes.values()) if (t.present == present) return t;
        return null;
    }

    static void notify(String userId, String title, String body) {
        Notification n = new Notification();
        n.id = nextId(); n.userId = userId; n.title = title; n.body = body; n.at = LocalDateTime.now().withNano(0);
        notifications.add(n);
    }

    /** Adds a lecture with the given students, spread over its groups. */
    static Lecture addLecture(Lecture l, List<String> studentIds) {
        if (l.id == null) l.id = nextId();
        for (int i = 0; i < studentIds.size(); i++) {
            Attendance a = new Attendance();
            a.id = nextId();
            a.studentId = studentIds.get(i);
            l.students.add(a);
        }
        spreadGroups(l);
        lectures.put(l.id, l);
        return l;
    }

    /** Spreads the lecture's students round-robin over groups "1".."n" when groupCount > 0, else no group. */
    static void spreadGroups(Lecture l) {
        for (int i = 0; i < l.students.size(); i++)
            l.students.get(i).group = l.groupCount > 0 ? String.valueOf(i % l.groupCount + 1) : "";
    }

    /** The lecture fields every lecture answer shares (list, details, review). */
    static JSONObject lectureJson(Lecture l) throws Exception {
        return new JSONObject()
                .put("factSchID", l.id)
                .put("faculty_id", l.facultyId)
                .put("faculty_name", userName(l.facultyId))
                .put("courseID", l.courseId)
                .put("courseName", courseName(l.courseId))
                .put("subject_name", l.subject)
                .put("topic_name", l.topic)
                .put("sub_topic_name", l.subTopic)
                .put("compentencyCode", l.competencyCode)
                .put("classRoomName", classRoomName(l.classRoomId))
                .put("lecture_duration_in_minutes", l.durationMinutes())
                .put("lectureScheduleDate", date(l.date))
                .put("lectureScheduleTime", time(l.start))
                .put("isGroupingEnabled", l.groupCount > 0 ? "1" : "0");
    }

    // ---- seed ----
    static void load() throws Exception {
        JSONObject s;
        try (InputStream in = Db.class.getResourceAsStream("/apiserver/seed.json")) {
            if (in == null) throw new IllegalStateException("classpath resource /apiserver/seed.json not found");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            s = new JSONObject(out.toString(StandardCharsets.UTF_8));
        }
        LocalDate today = today();
        seq = 1000;
        siteId = s.getJSONObject("site").getString("site_id");
        siteName = s.getJSONObject("site").getString("site_name");

        departments = new LinkedHashMap<>();
        for (JSONObject o : each(s, "departments")) {
            Department d = new Department();
            d.id = o.getString("department_id"); d.name = o.getString("department_name");
            d.catCode = o.getString("dep_cat_code"); d.catName = o.getString("dep_cat_name");
            departments.put(d.id, d);
        }
        courses = new LinkedHashMap<>();
        for (JSONObject o : each(s, "courses")) {
            Course c = new Course();
            c.id = o.getString("courseID"); c.name = o.getString("courseName");
            courses.put(c.id, c);
        }
        users = new LinkedHashMap<>();
        for (JSONObject o : each(s, "staff")) {
            User u = person(o);
            u.type = o.getInt("user_type");
            u.departmentId = o.getString("department_id");
            Department d = departments.get(u.departmentId);
            u.departmentName = d != null ? d.name : o.optString("department_name", "");
            u.designation = o.getString("designation_name");
            JSONArray cs = o.getJSONArray("courses");
            for (int i = 0; i < cs.length(); i++) u.courses.add(cs.getString(i));
            users.put(u.id, u);
        }
        for (JSONObject o : each(s, "students")) {
            User u = person(o);
            u.type = 5;
            u.courseId = o.getString("courseID"); u.batchYear = o.getString("batchYear");
            u.rollNo = o.getString("rollNo"); u.fatherName = o.getString("fatherName");
            users.put(u.id, u);
        }
        semesters = new ArrayList<>();
        for (JSONObject o : each(s, "semesters")) {
            Semester m = new Semester();
            m.batchYear = o.getString("batchYear"); m.sessionYear = o.getString("session_year");
            m.semesterNo = o.getString("semester_no");
            m.from = today.plusDays(o.getInt("fromDay")); m.to = today.plusDays(o.getInt("toDay"));
            semesters.add(m);
        }
        // slots: one per day and time of each group; slotIndex[group][day][time] -> slot id
        slots = new LinkedHashMap<>();
        List<Map<String, List<String>>> slotIndex = new ArrayList<>();
        int slotId = 0;
        for (JSONObject g : each(s, "slotGroups")) {
            Map<String, List<String>> byDay = new LinkedHashMap<>();
            JSONArray days = g.getJSONArray("days"), times = g.getJSONArray("times");
            for (int d = 0; d < days.length(); d++) {
                List<String> ids = new ArrayList<>();
                for (int t = 0; t < times.length(); t++) {
                    Slot sl = new Slot();
                    sl.id = String.valueOf(++slotId);
                    sl.departmentId = g.getString("department_id"); sl.courseId = g.getString("courseID");
                    sl.batchYear = g.getString("batchYear"); sl.sessionYear = g.getString("session_year");
                    sl.semesterNo = g.getString("semester_no"); sl.day = days.getString(d);
                    sl.start = parseTime(times.getJSONArray(t).getString(0));
                    sl.end = parseTime(times.getJSONArray(t).getString(1));
                    slots.put(sl.id, sl);
                    ids.add(sl.id);
                }
                byDay.put(sl(days.getString(d)), ids);
            }
            slotIndex.add(byDay);
        }
        classRooms = named(s, "classRooms", "classRoomID", "classRoomName");
        lectureModes = named(s, "lectureModes", "lecture_mode_id", "lecture_mode_name");
        feedbackOptions = new ArrayList<>();
        JSONArray fb = s.getJSONArray("feedbackOptions");
        for (int i = 0; i < fb.length(); i++) feedbackOptions.add(fb.getString(i));
        attendanceTypes = new LinkedHashMap<>();
        for (JSONObject o : each(s, "attendanceTypes")) {
            AttendanceType t = new AttendanceType();
            t.id = o.getString("attendanceID"); t.status = o.getString("attendanceStatus");
            t.desc = o.getString("attendanceDesc"); t.present = o.getBoolean("present");
            attendanceTypes.put(t.id, t);
        }

        lectures = new LinkedHashMap<>();
        for (JSONObject o : each(s, "lectures")) {
            Lecture l = new Lecture();
            l.id = o.getString("factSchID");
            l.date = today.plusDays(o.getInt("day"));
            List<String> daySlots = slotIndex.get(o.getInt("slotGroup")).get(sl(dayName(l.date)));
            if (daySlots == null) throw new IllegalStateException("seed lecture " + l.id + ": no slot on " + dayName(l.date));
            Slot slot = slots.get(daySlots.get(o.getInt("time")));
            l.slotId = slot.id; l.departmentId = slot.departmentId; l.courseId = slot.courseId;
            l.start = slot.start; l.end = slot.end;
            l.facultyId = o.getString("faculty_id");
            List<User> hods = hodsOf(l.departmentId);
            l.hodId = hods.isEmpty() ? "" : hods.get(0).id;
            l.subject = o.getString("subject_name"); l.topic = o.getString("topic_name");
            l.subTopic = o.getString("sub_topic_name"); l.competencyCode = o.getString("compentencyCode");
            l.classRoomId = o.getString("classRoomID"); l.lectureModeId = o.getString("lecture_mode_id");
            l.groupCount = o.optInt("groups", 0);
            List<String> ids = new ArrayList<>();
            for (User u : studentsOf(slot.courseId, slot.batchYear)) ids.add(u.id);
            addLecture(l, ids);
            JSONObject att = o.optJSONObject("attendance");
            if (att != null) {
                List<String> selfPresent = strings(att, "selfPresent"), selfAbsent = strings(att, "selfAbsent");
                List<String> absent = strings(att, "absent");
                l.attendanceSaved = att.getBoolean("saved");
                for (Attendance a : l.students) {
                    if (selfPresent.contains(a.studentId) || selfAbsent.contains(a.studentId)) {
                        a.selfMarked = true;
                        a.bySelf = selfPresent.contains(a.studentId) ? "1" : "0";
                        a.studentRating = 4;
                        a.feedback = feedbackOptions.get(0);
                    }
                    if (l.attendanceSaved) {
                        boolean present = !absent.contains(a.studentId);
                        a.byFaculty = present ? "1" : "0";
                        a.rating = present ? 4 : 0;
                        a.attendanceType = attendanceTypeFor(present).id;
                    }
                }
            }
        }

        postpones = new LinkedHashMap<>();
        for (JSONObject o : each(s, "postponeRequests")) {
            Postpone p = new Postpone();
            p.id = o.getString("lectPostponeID");
            Lecture l = lectures.get(o.getString("factSchID"));
            p.lectureId = l.id; p.facultyId = l.facultyId; p.status = o.getInt("status");
            p.requestRemark = o.getString("requestRemark");
            p.postponeRemark = o.optString("postponeRemark", "");
            p.rejectRemark = o.optString("rejectRemark", "");
            p.requested = LocalDateTime.of(today.plusDays(o.getInt("requestedDay")), parseTime(o.getString("requestedTime")));
            if (o.has("oldDay")) {   // approved: the lecture sits at its new place already
                p.oldDate = today.plusDays(o.getInt("oldDay")); p.oldTime = parseTime(o.getString("oldTime"));
                p.newDate = l.date; p.newTime = l.start;
            } else {
                p.oldDate = l.date; p.oldTime = l.start;
            }
            if (p.status != 0) {
                p.hodId = l.hodId;
                p.responded = LocalDateTime.of(today.plusDays(o.getInt("respondedDay")), parseTime(o.getString("respondedTime")));
            }
            postpones.put(p.id, p);
        }

        notifications = new ArrayList<>();
        for (JSONObject o : each(s, "notifications")) {
            Notification n = new Notification();
            n.id = nextId(); n.userId = o.getString("user_id");
            n.title = o.getString("title"); n.body = o.getString("body");
            n.at = LocalDateTime.of(today.plusDays(o.getInt("day")), parseTime(o.getString("time")));
            notifications.add(n);
        }
    }

    private static User person(JSONObject o) throws Exception {
        User u = new User();
        u.id = o.getString("id"); u.name = o.getString("name"); u.mobile = o.getString("mobile_no");
        u.email = o.optString("emailID", ""); u.dob = o.optString("dob", "");
        return u;
    }

    private static String sl(String dayName) { return dayName.toLowerCase(Locale.ENGLISH); }

    private static Map<String, Named> named(JSONObject s, String key, String idKey, String nameKey) throws Exception {
        Map<String, Named> r = new LinkedHashMap<>();
        for (JSONObject o : each(s, key)) {
            Named n = new Named();
            n.id = o.getString(idKey); n.name = o.getString(nameKey);
            r.put(n.id, n);
        }
        return r;
    }

    private static List<JSONObject> each(JSONObject s, String key) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        JSONArray a = s.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
        return r;
    }

    private static List<String> strings(JSONObject o, String key) throws Exception {
        List<String> r = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        if (a != null) for (int i = 0; i < a.length(); i++) r.add(a.getString(i));
        return r;
    }

}
