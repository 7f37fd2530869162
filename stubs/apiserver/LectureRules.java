// Stand-in for the TeachM API server used by the tests and the launcher: the lecture rules, in one place
// (GUIDE.md "Lecture rules"): date ranges, which lectures a viewer sees, and the per-viewer flags.
package apiserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import apiserver.Db.Attendance;
import apiserver.Db.Lecture;
import apiserver.Db.User;

final class LectureRules {
    private LectureRules() {}

    static final String[] RANGES = {"today", "1stWeek", "30Days", "completed"};

    /** today; 1stWeek = tomorrow..today+7; 30Days = tomorrow..today+30; completed = before today. */
    static boolean inRange(String range, LocalDate d) {
        LocalDate today = Db.today();
        switch (range) {
            case "today": return d.equals(today);
            case "1stWeek": return d.isAfter(today) && !d.isAfter(today.plusDays(7));
            case "30Days": return d.isAfter(today) && !d.isAfter(today.plusDays(30));
            case "completed": return d.isBefore(today);
            default: return false;
        }
    }

    /**
     * The lectures a viewer sees (dashboards and list alike), sorted by date and time: a faculty his own, an HOD his
     * department's, a DME all; each of the course when courseId is given; a student those he is a student of.
     */
    static List<Lecture> visible(User u, String courseId) {
        List<Lecture> r = new ArrayList<>();
        for (Lecture l : Db.lectures.values()) {
            boolean sees;
            switch (u.type) {
                case 2: sees = l.facultyId.equals(u.id); break;
                case 3: sees = l.departmentId.equals(u.departmentId); break;
                case 4: sees = true; break;
                default: sees = l.recordOf(u.id) != null;
            }
            if (sees && (u.isStudent() || courseId == null || l.courseId.equals(courseId))) r.add(l);
        }
        r.sort(Comparator.comparing((Lecture l) -> l.date).thenComparing(l -> l.start));
        return r;
    }

    static boolean isFuture(Lecture l) { return l.date.isAfter(Db.today()); }

    /** List attendanceOption. Staff: future 2, not saved 1, saved 0. Student: future 2, saved 0, self-marked 3, else 1. */
    static String listAttendanceOption(Lecture l, User viewer) {
        if (isFuture(l)) return "2";
        if (l.attendanceSaved) return "0";
        if (viewer.isStudent()) return l.recordOf(viewer.id).selfMarked ? "3" : "1";
        return "1";
    }

    static String isAttendanceCommitted(Lecture l) { return l.attendanceSaved ? "1" : "0"; }

    /** A student may mark himself on or after the lecture's day until the faculty saves attendance. */
    static boolean studentMayMark(Lecture l, User student) {
        return student.isStudent() && l.recordOf(student.id) != null && !isFuture(l) && !l.attendanceSaved;
    }

    /** Details attendanceOption 1: only the lecture's faculty, on or after its day, before saving. */
    static boolean facultyMayMark(Lecture l, User viewer) {
        return l.facultyId.equals(viewer.id) && !isFuture(l) && !l.attendanceSaved;
    }

    /** Details postponeOption 1: only the lecture's faculty, before its day, with no pending request. */
    static boolean mayPostpone(Lecture l, User viewer) {
        return l.facultyId.equals(viewer.id) && isFuture(l) && Db.pendingPostpone(l.id) == null;
    }

    /** Review attendanceOption 1: the lecture's faculty or its department's HOD, once attendance is saved. */
    static boolean mayEditReview(Lecture l, User viewer) {
        boolean hod = viewer.type == 3 && viewer.departmentId.equals(l.departmentId);
        return (l.facultyId.equals(viewer.id) || hod) && l.attendanceSaved;
    }

    /** lectureStatus text of the details and review screens. */
    static String lectureStatus(Lecture l) {
        if (l.attendanceSaved) return "Attendance saved";
        if (Db.pendingPostpone(l.id) != null) return "Postpone requested";
        if (isFuture(l)) return "Scheduled";
        return "Attendance pending";
    }

    /** The student's attendanceStatus label in the list. */
    static String studentAttendanceStatus(Lecture l, Attendance a) {
        if (l.attendanceSaved) return a.byFaculty.equals("1") ? "Present" : "Absent";
        if (isFuture(l)) return "Upcoming";
        if (a.selfMarked) return a.bySelf.equals("1") ? "Marked present, awaiting approval" : "Marked absent, awaiting approval";
        return "Not marked";
    }

    /** The faculty's check box before saving starts from the student's own answer. */
    static String shownByFaculty(Lecture l, Attendance a) { return l.attendanceSaved ? a.byFaculty : a.bySelf; }

    /** formerAttendanceType of the review: the saved type, else the type matching the check box. */
    static String formerAttendanceType(Lecture l, Attendance a) {
        if (!a.attendanceType.isEmpty()) return a.attendanceType;
        return Db.attendanceTypeFor(shownByFaculty(l, a).equals("1")).id;
    }
}
