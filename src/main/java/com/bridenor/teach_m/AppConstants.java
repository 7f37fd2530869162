/*
 * Holds shared string constants: the login type labels, several outside links, and the filter
 * values for lecture lists and postponed lecture requests.
 */
package com.bridenor.teach_m;

public class AppConstants {
    /**
     * This is the only non-final field. It starts empty and is overwritten when
     * ChooseLoginTypeActivity receives a messaging token, and it stays empty if that fetch fails.
     */
    public static String FCM_TOKEN = "";
    public static final String LOGIN_TYPE_STUDENT = "student";
    public static final String LOGIN_TYPE_OTHER = "other";
    public final static String LINK_OWNER = "http://vendor.example";
    public final static String LINK_TERMS = "http://partner.example/ap.html";
    public final static String LINK_PRIVACY = "http://vendor.example/welcome/contact";
    public final static String LINK_ABOUT_US = "http://vendor.example/welcome/about";

    public static final String LECTURE_FILTER_TYPE_COMPLETED = "completed";
    public static final String LECTURE_FILTER_TYPE_1WEEK = "1stWeek";
    public static final String LECTURE_FILTER_TYPE_TODAY = "today";
    public static final String LECTURE_FILTER_TYPE_30DAYS = "30Days";
    public static final String LECTURE_FILTER_TYPE_ALL = "all";
    /**
     * Unlike the five values above, this string is not itself one of the filter choices.
     */
    public static final String LECTURE_FILTER_TYPE = "lecture_filter_type";

    public static final String POSTPONE_LECTURE_FILTER_TYPE_PENDING = "pending";
    public static final String POSTPONE_LECTURE_FILTER_TYPE_REJECTED = "rejected";
    public static final String POSTPONE_LECTURE_FILTER_TYPE_APPROVED = "approved";
    public static final String POSTPONE_LECTURE_FILTER_TYPE_SWAPPED = "swapped";

}
