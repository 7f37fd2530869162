/*
 * Holds one slot's schedule date, time, IDs and flag values as plain strings, plus a boolean
 * selection mark, through getters and setters that do no checks or conversion.
 */
package com.bridenor.teach_m;

public class PojoSlotData {
    /**
     * Flag-like values such as isScheduled and isPreviousDate are kept as text exactly as set.
     * Nothing here parses them, and any field never set stays null.
     */
    String lectureScheduleDate, lectureScheduleTime, factSchID, isScheduled, deptSchID, isOwnLecture, isPreviousDate;
    /**
     * The only field not held as text. It starts false and changes only through setSelected.
     */
    boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getLectureScheduleDate() {
        return lectureScheduleDate;
    }

    public void setLectureScheduleDate(String lectureScheduleDate) {
        this.lectureScheduleDate = lectureScheduleDate;
    }

    public String getLectureScheduleTime() {
        return lectureScheduleTime;
    }

    public void setLectureScheduleTime(String lectureScheduleTime) {
        this.lectureScheduleTime = lectureScheduleTime;
    }

    public String getFactSchID() {
        return factSchID;
    }

    public void setFactSchID(String factSchID) {
        this.factSchID = factSchID;
    }

    public String getIsScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(String isScheduled) {
        this.isScheduled = isScheduled;
    }

    public String getIsOwnLecture() {
        return isOwnLecture;
    }

    public void setIsOwnLecture(String isOwnLecture) {
        this.isOwnLecture = isOwnLecture;
    }

    public String getIsPreviousDate() {
        return isPreviousDate;
    }

    public void setIsPreviousDate(String isPreviousDate) {
        this.isPreviousDate = isPreviousDate;
    }

    public String getDeptSchID() {
        return deptSchID;
    }

    public void setDeptSchID(String deptSchID) {
        this.deptSchID = deptSchID;
    }
}
