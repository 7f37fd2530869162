// Stand-in for the TeachM API server used by the tests and the launcher (the vendor's server cannot be had):
// a plain JDK HttpServer on 127.0.0.1 at the path of the JVM property teachm.api, dispatching on request_code.
package apiserver;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import apiserver.Db.Attendance;
import apiserver.Db.Lecture;
import apiserver.Db.User;

public final class ApiServer {
    private ApiServer() {}

    private static HttpServer server;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** authorization token -> user id; passcode per user id. Kept across reset() (the seed's ids are stable). */
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> passcodes = new HashMap<>();

    /** Starts the server once per JVM (later calls do nothing) at the address of teachm.api. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            URI api = URI.create(System.getProperty("teachm.api", "http://127.0.0.1:18089/TeachM/api"));
            reset();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", api.getPort() < 0 ? 80 : api.getPort()), 0);
            s.createContext(api.getPath(), ApiServer::serve);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "teachm-api");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread, so its dispatcher thread is a daemon too and does not keep the JVM alive
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("TeachM API stand-in did not start at " + System.getProperty("teachm.api")
                    + " (port taken? it runs once per JVM, from one class loader)", e);
        }
    }

    /** Reloads the seed: every record back to its seeded state (dates counted from today). */
    public static synchronized void reset() {
        try {
            Db.load();
        } catch (Exception e) {
            throw new IllegalStateException("TeachM API stand-in: bad seed", e);
        }
    }

    private static void serve(HttpExchange ex) {
        try (ex) {
            JSONObject body;
            try {
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                synchronized (ApiServer.class) {
                    body = dispatch(p);
                }
            } catch (Exception e) {
                e.printStackTrace();
                body = reply(400, "Server error: " + e, null);
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Query-string parameters, URL-decoded as UTF-8; empty values are left out. */
    static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new HashMap<>();
        if (rawQuery == null) return p;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!v.isEmpty()) p.put(k, v);
        }
        return p;
    }

    /** The envelope {"success", "message", "data"}; data null is sent as JSON null. */
    static JSONObject reply(int success, String message, Object data) {
        try {
            return new JSONObject().put("success", success).put("message", message)
                    .put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject ok(String message, Object data) { return reply(200, message, data); }

    static JSONObject fail(String message) { return reply(400, message, null); }

    static JSONObject notFound(String message) { return reply(404, message, null); }

    private static JSONObject dispatch(Map<String, String> p) throws Exception {
        String code = p.getOrDefault("request_code", "");
        if (code.equals("userLogin")) return userLogin(p);
        if (code.equals("passcodeVerification")) return passcodeVerification(p);
        User u = Db.user(tokens.get(p.get("authorization")));
        if (u == null) return fail("Unauthorized");
        JSONObject r = ScheduleApi.handle(code, p, u);
        if (r != null) return r;
        switch (code) {
            case "getFacultyDashboard": return facultyDashboard(p, u);
            case "getHODDashboard": return hodDashboard(p, u);
            case "getDMEDashboard": return dmeDashboard(p, u);
            case "getStudentDashboard": return studentDashboard(u);
            case "getNotifications": return notifications(u);
            case "getLectureList": return lectureList(p, u);
            case "markAttendanceByStudent": return markAttendanceByStudent(p, u);
            case "getLectureDetails": return lectureDetails(p, u);
            case "markAttendanceByFaculty": return markAttendanceByFaculty(p, u);
            case "postponeRequest": return postponeRequest(p, u);
            case "getLectureReview": return lectureReview(p, u);
            case "markLectureReview": return markLectureReview(p, u);
            default: return notFound("Unknown request_code: " + code);
        }
    }

    // ---- sign-in (api.md 3.1, 3.2) ----

    private static JSONObject userLogin(Map<String, String> p) throws Exception {
        String mobile = p.getOrDefault("mobile_no", "");
        User u = Db.userByMobile(mobile, "student".equalsIgnoreCase(p.get("loginType")));
        if (u == null) return notFound("Mobile number " + mobile + " is not registered");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        passcodes.put(u.id, code);
        JSONObject data = new JSONObject().put("user_id", u.id).put("user_type", String.valueOf(u.type))
                .put("site_id", Db.siteId).put("userReferenceID", u.referenceId());
        return ok("OTP is " + code, data).put("isOTPVisible", "1");
    }

    private static JSONObject passcodeVerification(Map<String, String> p) throws Exception {
        User u = Db.user(p.get("user_id"));
        String code = u == null ? null : passcodes.get(u.id);
        if (u == null || !u.mobile.equals(p.get("mobile_no")) || code == null || !code.equals(p.get("passcode")))
            return fail("Invalid OTP");
        passcodes.remove(u.id);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        JSONObject d = new JSONObject().put("authorization", token).put("emailID", u.email);
        if (u.isStudent()) {
            d.put("studentID", u.id).put("studentName", u.name).put("batchYear", u.batchYear)
                    .put("fatherName", u.fatherName).put("rollNo", u.rollNo)
                    .put("courseID", u.courseId).put("courseName", Db.courseName(u.courseId));
        } else {
            Db.Department dep = Db.departments.get(u.departmentId);
            d.put("dob", u.dob).put("designation_name", u.designation).put("department_id", u.departmentId)
                    .put("department_name", u.departmentName)
                    .put("dep_cat_code", dep == null ? "" : dep.catCode).put("dep_cat_name", dep == null ? "" : dep.catName);
            if (u.type == 4) {
                d.put("staffID", u.id).put("staffName", u.name);
            } else {
                JSONArray courses = new JSONArray();
                for (String c : u.courses) courses.put(new JSONObject().put("courseID", c).put("courseName", Db.courseName(c)));
                d.put("faculty_id", u.id).put("faculty_name", u.name).put("courses", courses);
            }
        }
        return ok("Welcome " + u.name, d);
    }

    // ---- dashboards (api.md 3.3-3.6): counts of the same ranges the lecture list returns ----

    private static JSONObject rangeCounts(List<Lecture> ls) throws Exception {
        String[] keys = {"scheduleSameDay", "schedule1Week", "scheduleIn30Days", "scheduleCompleted"};
        JSONObject d = new JSONObject();
        for (int i = 0; i < keys.length; i++) {
            int n = 0;
            for (Lecture l : ls) if (LectureRules.inRange(LectureRules.RANGES[i], l.date)) n++;
            d.put(keys[i], n);
        }
        return d;
    }

    /** Faculty and HODs (of the department when given) teaching the course (when given). */
    private static int facultyCount(String departmentId, String courseId) {
        int n = 0;
        for (User s : Db.users.values())
            if ((s.type == 2 || s.type == 3) && (departmentId == null || s.departmentId.equals(departmentId))
                    && (courseId == null || s.courses.contains(courseId))) n++;
        return n;
    }

    private static int studentCount(String courseId) {
        int n = 0;
        for (User s : Db.users.values()) if (s.isStudent() && (courseId == null || s.courseId.equals(courseId))) n++;
        return n;
    }

    private static JSONObject facultyDashboard(Map<String, String> p, User u) throws Exception {
        if (u.type != 2) return fail("This dashboard is for faculty");
        return ok("Dashboard loaded", rangeCounts(LectureRules.visible(u, p.get("courseID"))));
    }

    private static JSONObject hodDashboard(Map<String, String> p, User u) throws Exception {
        if (u.type != 3) return fail("This dashboard is for heads of department");
        String course = p.get("courseID");
        return ok("Dashboard loaded", rangeCounts(LectureRules.visible(u, course))
                .put("facultyCount", facultyCount(u.departmentId, course)).put("studentCount", studentCount(course)));
    }

    private static JSONObject dmeDashboard(Map<String, String> p, User u) throws Exception {
        if (u.type != 4) return fail("This dashboard is for the DME");
        String course = p.get("courseID");
        int[] byStatus = new int[3];
        int swapped = 0;
        for (Db.Postpone r : Db.postpones.values()) {
            Lecture l = Db.lectures.get(r.lectureId);
            if (course != null && (l == null || !l.courseId.equals(course))) continue;
            if (r.swapped) swapped++;
            else byStatus[r.status]++;
        }
        return ok("Dashboard loaded", rangeCounts(LectureRules.visible(u, course))
                .put("facultyCount", facultyCount(null, course)).put("studentCount", studentCount(course))
                .put("pendingRescheduleRequests", byStatus[0]).put("approvedRescheduleRequests", byStatus[1])
                .put("rejectedRescheduleRequests", byStatus[2]).put("swappedRescheduleRequests", swapped));
    }

    /** Attendance of the student's lectures up to today: attended / absent as saved by the faculty, else not approved. */
    private static JSONObject studentDashboard(User u) throws Exception {
        if (!u.isStudent()) return fail("This dashboard is for students");
        List<Lecture> ls = LectureRules.visible(u, null);
        int attended = 0, absent = 0, pending = 0;
        for (Lecture l : ls) {
            if (LectureRules.isFuture(l)) continue;
            if (!l.attendanceSaved) pending++;
            else if (l.recordOf(u.id).byFaculty.equals("1")) attended++;
            else absent++;
        }
        return ok("Dashboard loaded", rangeCounts(ls).put("attendedLectures", attended).put("absentLectures", absent)
                .put("notApprovedAttendance", pending).put("allLectureCount", attended + absent + pending));
    }

    private static JSONObject notifications(User u) throws Exception {
        List<Db.Notification> mine = new ArrayList<>();
        for (Db.Notification n : Db.notifications) if (n.userId.equals(u.id)) mine.add(n);
        mine.sort(Comparator.comparing((Db.Notification n) -> n.at).reversed());
        JSONArray a = new JSONArray();
        for (Db.Notification n : mine)
            a.put(new JSONObject().put("notificationID", n.id).put("notificationTitle", n.title)
                    .put("notificationBody", n.body)
                    .put("notificationDate", Db.date(n.at.toLocalDate()) + " " + Db.time(n.at.toLocalTime())));
        return ok(mine.isEmpty() ? "No notifications" : mine.size() + " notifications", a);
    }

    // ---- lectures (api.md 3.7-3.13); the flags come from LectureRules ----

    private static Lecture lecture(Map<String, String> p) {
        String id = p.get("factSchID");
        return id == null ? null : Db.lectures.get(id);
    }

    /** A range filter returns that range; without one, the lectures on lectureScheduleDate (yyyy-MM-dd). */
    private static JSONObject lectureList(Map<String, String> p, User u) throws Exception {
        String range = p.get("lectureFilterType");
        if (!Arrays.asList(LectureRules.RANGES).contains(range)) range = null;
        String day = p.get("lectureScheduleDate");
        LocalDate date = day == null ? Db.today() : Db.parseDate(day);
        JSONArray list = new JSONArray();
        for (Lecture l : LectureRules.visible(u, p.get("courseID"))) {
            if (range != null ? !LectureRules.inRange(range, l.date) : !l.date.equals(date)) continue;
            JSONObject o = Db.lectureJson(l)
                    .put("attendanceOption", LectureRules.listAttendanceOption(l, u))
                    .put("isAttendanceCommitted", LectureRules.isAttendanceCommitted(l));
            if (u.isStudent()) o.put("attendanceStatus", LectureRules.studentAttendanceStatus(l, l.recordOf(u.id)));
            list.put(o);
        }
        JSONArray feedback = new JSONArray();
        for (String f : Db.feedbackOptions) feedback.put(new JSONObject().put("feedbackOption", f));
        return ok(list.length() == 0 ? "No lectures found" : list.length() + " lectures",
                new JSONObject().put("lectureList", list).put("feedbackList", feedback));
    }

    private static JSONObject markAttendanceByStudent(Map<String, String> p, User u) throws Exception {
        Lecture l = lecture(p);
        if (l == null) return notFound("Lecture not found");
        if (!LectureRules.studentMayMark(l, u))
            return fail(l.attendanceSaved ? "Attendance is already closed" : "Attendance cannot be marked for this lecture");
        Attendance a = l.recordOf(u.id);
        a.selfMarked = true;
        a.bySelf = "0".equals(p.get("studentAttendanceBySelf")) ? "0" : "1";
        a.studentRating = Integer.parseInt(p.getOrDefault("ratingByStudent", "0"));
        a.feedback = p.getOrDefault("feedback", "NA");
        return ok("Attendance marked", null);
    }

    private static JSONObject studentJson(Lecture l, Attendance a) throws Exception {
        return new JSONObject().put("factStudentID", a.id).put("studentID", a.studentId)
                .put("studentName", Db.userName(a.studentId))
                .put("studentAttendanceBySelf", a.bySelf)
                .put("studentAttendanceByFaculty", LectureRules.shownByFaculty(l, a))
                .put("student_group", a.group)
                .put("ratingByFaculty", a.rating)
                .put("formerAttendanceType", LectureRules.formerAttendanceType(l, a));
    }

    private static JSONArray studentList(Lecture l) throws Exception {
        JSONArray a = new JSONArray();
        for (Attendance s : l.students) a.put(studentJson(l, s));
        return a;
    }

    private static JSONObject lectureDetails(Map<String, String> p, User u) throws Exception {
        Lecture l = lecture(p);
        if (l == null) return notFound("Lecture not found");
        JSONObject d = Db.lectureJson(l)
                .put("attendanceOption", LectureRules.facultyMayMark(l, u) ? "1" : "0")
                .put("postponeOption", LectureRules.mayPostpone(l, u) ? "1" : "0")
                .put("lectureStatus", LectureRules.lectureStatus(l))
                .put("student_list", studentList(l));
        if (l.groupCount > 0) {
            JSONArray groups = new JSONArray();
            for (int i = 1; i <= l.groupCount; i++) groups.put(String.valueOf(i));
            d.put("student_group", groups);
        }
        return ok("Lecture details", d);
    }

    private static JSONObject markAttendanceByFaculty(Map<String, String> p, User u) throws Exception {
        Lecture l = lecture(p);
        if (l == null) return notFound("Lecture not found");
        if (!LectureRules.facultyMayMark(l, u))
            return fail(l.attendanceSaved ? "Attendance is already saved"
                    : "Only the lecture's faculty can mark attendance, on or after its day");
        JSONArray list = new JSONArray(p.getOrDefault("student_list", "[]"));
        Map<Attendance, JSONObject> given = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Attendance a = l.record(o.getString("factStudentID"));
            if (a == null) return fail("Unknown factStudentID " + o.getString("factStudentID"));
            given.put(a, o);
        }
        int present = 0;
        for (Attendance a : l.students) {
            JSONObject o = given.get(a);
            boolean here = o != null && "1".equals(o.optString("studentAttendanceByFaculty"));
            a.byFaculty = here ? "1" : "0";
            a.rating = o == null ? 0 : Integer.parseInt(o.optString("ratingByFaculty", "0"));
            a.attendanceType = Db.attendanceTypeFor(here).id;
            if (here) present++;
            Db.notify(a.studentId, "Attendance saved", l.topic + " on " + Db.date(l.date) + ": " + (here ? "present" : "absent"));
        }
        l.attendanceSaved = true;
        return ok("Attendance saved: " + present + " present, " + (l.students.size() - present) + " absent", null);
    }

    private static JSONObject postponeRequest(Map<String, String> p, User u) throws Exception {
        Lecture l = lecture(p);
        if (l == null) return notFound("Lecture not found");
        String remark = p.get("postponeRemark");
        if (remark == null) return fail("Please give a reason");
        if (!LectureRules.mayPostpone(l, u))
            return fail(!l.facultyId.equals(u.id) ? "Only the lecture's faculty can ask to postpone it"
                    : !LectureRules.isFuture(l) ? "Only a future lecture can be postponed"
                    : "A postpone request for this lecture is already pending");
        Db.Postpone r = new Db.Postpone();
        r.id = Db.nextId();
        r.lectureId = l.id; r.facultyId = u.id; r.status = 0; r.requestRemark = remark;
        r.oldDate = l.date; r.oldTime = l.start;
        r.requested = LocalDateTime.now().withNano(0);
        Db.postpones.put(r.id, r);
        for (User h : Db.hodsOf(l.departmentId))
            Db.notify(h.id, "Postpone request", u.name + " asked to postpone " + l.topic + " of " + Db.date(l.date)
                    + " " + Db.time(l.start) + ": " + remark);
        return ok("Postpone request sent", null);
    }

    private static JSONObject lectureReview(Map<String, String> p, User u) throws Exception {
        Lecture l = lecture(p);
        if (l == null) return notFound("Lecture not found");
        JSONArray types = new JSONArray();
        for (Db.AttendanceType t : Db.attendanceTypes.values())
            types.put(new JSONObject().put("attendanceID", t.id).put("attendanceStatus", t.status).put("attendanceDesc", t.desc));
        return ok("Lecture review", Db.lectureJson(l)
                .put("attendanceOption", LectureRules.mayEditReview(l, u) ? "1" : "0")
                .put("lectureStatus", LectureRules.lectureStatus(l))
                .put("attendanceTypeList", types)
                .put("student_list", studentList(l)));
    }

    private static JSONObject markLectureReview(Map<String, String> p, User u) throws Exception {
        Lecture l = lecture(p);
        if (l == null) return notFound("Lecture not found");
        if (!LectureRules.mayEditReview(l, u))
            return fail(l.attendanceSaved ? "Only the lecture's faculty or the head of department can review it"
                    : "Attendance is not saved yet");
        JSONArray list = new JSONArray(p.getOrDefault("student_list", "[]"));
        Map<Attendance, Db.AttendanceType> changes = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Attendance a = l.record(o.getString("factStudentID"));
            Db.AttendanceType t = Db.attendanceTypes.get(o.optString("attendanceID"));
            if (a == null || t == null) return fail("Unknown student or attendance type: " + o);
            changes.put(a, t);
        }
        for (Map.Entry<Attendance, Db.AttendanceType> c : changes.entrySet()) {
            c.getKey().attendanceType = c.getValue().id;
            c.getKey().byFaculty = c.getValue().present ? "1" : "0";
        }
        return ok("Review saved for " + changes.size() + " students", null);
    }
}
