/*
 * Specializes LoginActivity by supplying the student login type constant.
 */
package com.bridenor.teach_m;

public class StudentLoginActivity extends LoginActivity {

    @Override
    protected String getLoginType() {
        return AppConstants.LOGIN_TYPE_STUDENT;
    }
}
