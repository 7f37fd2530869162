/*
 * Collects the base address of the web API and a set of named request strings in static constants.
 * The base address comes from the JVM system property teachm.api and falls back to a built-in
 * default when the property is absent. Every other constant is a plain string literal equal to its
 * own field name.
 */
package com.bridenor.teach_m;

public class ApiUrls {
  /**
   * Evaluated once, when the class is first initialized, so the property must be set before any
   * code touches ApiUrls; later changes to the property are not seen.
   */
  public static final String api = System.getProperty("teachm.api", "http://w3.vendor.example:8089/TeachM/api");

    /**
     * Each value spells exactly its field name, so renaming a field alone leaves the string value
     * unchanged, while editing a literal changes it.
     */
    public static final String userLogin = "userLogin";
    public static final String registerStudentMobileNumber = "registerStudentMobileNumber";
    public static final String getHODDashboard = "getHODDashboard";
    public static final String getDMEDashboard = "getDMEDashboard";
    public static final String getFacultyDashboard = "getFacultyDashboard";
    public static final String getStudentDashboard = "getStudentDashboard";
    public static final String loadLectureSchedulePage = "loadLectureSchedulePage";
    public static final String insertFacultyStudentSchedule = "insertFacultyStudentSchedule";
    public static final String loadLectureScheduleNowPage = "loadLectureScheduleNowPage";
    public static final String loadDepartmentSchedulePage = "loadDepartmentSchedulePage";
    public static final String loadDepartmentScheduleFindOptionPage = "loadDepartmentScheduleFindOptionPage";
    public static final String getLectureList = "getLectureList";
    public static final String getLectureDetails = "getLectureDetails";
    public static final String postponeRequest = "postponeRequest";
    public static final String loadRescheduleLecturePage = "loadRescheduleLecturePage";
    public static final String rescheduleFacultySchedule = "rescheduleFacultySchedule";
    public static final String rejectPostponeRequest = "rejectPostponeRequest";
    public static final String markAttendanceByFaculty = "markAttendanceByFaculty";
    public static final String getLectureReview = "getLectureReview";
    public static final String getNotifications = "getNotifications";
    public static final String getRescheduleRequests = "getRescheduleRequests";
    public static final String loadSwapableRescheduleRequest = "loadSwapableRescheduleRequest";
    public static final String swapRescheduleRequest = "swapRescheduleRequest";
    public static final String passcodeVerification = "passcodeVerification";
    public static final String markAttendanceByStudent = "markAttendanceByStudent";
    public static final String markLectureReview = "markLectureReview";
    /**
     * The edit page and its submit step are separate strings that differ only by the Submit
     * suffix.
     */
    public static final String loadLectureScheduleNowEditPage = "loadLectureScheduleNowEditPage";
    public static final String loadLectureScheduleNowEditPageSubmit = "loadLectureScheduleNowEditPageSubmit";
}
