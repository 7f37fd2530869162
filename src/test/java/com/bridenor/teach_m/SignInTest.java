/*
 * Robolectric tests that drive the sign-in screens (splash, login-type choice, staff and student
 * login, passcode check) against the local ApiServer, which is reseeded before each test. Most
 * tests go through TestSupport, whose waits idle the main looper until the app's network replies
 * arrive and it starts an activity, toasts or shows a Snackbar. Passcodes are read from the toast
 * of the server's sign-in message, so the OTP step runs as a user would.
 */
package com.bridenor.teach_m;

import static com.bridenor.teach_m.TestSupport.click;
import static com.bridenor.teach_m.TestSupport.nextStarted;
import static com.bridenor.teach_m.TestSupport.nextToast;
import static com.bridenor.teach_m.TestSupport.signIn;
import static com.bridenor.teach_m.TestSupport.snackbar;
import static com.bridenor.teach_m.TestSupport.start;
import static com.bridenor.teach_m.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.aabhasjindal.otptextview.OtpTextView;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The application context through which SessionPref is read, so assertions see what the
     * activities stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reloading the seed before each test keeps records changed by one test out of the next.
        TestSupport.freshServer();
    }

    /**
     * Tests compare the started activity by class name rather than comparing Intent objects.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void splashSignedOutOpensChooseLoginTypeAfterItsTimer() {
        // Nothing is signed in here, so the splash screen's delayed start fires while nextStarted
        // idles the main looper (for up to 10 s).
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(ChooseLoginTypeActivity.class.getName(), target(nextStarted()));
    }

    @Test
    public void splashLeftBeforeItsTimerStartsNothing() throws Exception {
        // The splash screen is destroyed at once. Sleeping and then idling the looper gives any
        // delayed start its chance to run, so a null result means that leaving early starts
        // nothing.
        Robolectric.buildActivity(SplashActivity.class).setup().destroy();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void splashOpensTheSignedInRolesDashboard() {
        // Signing in the faculty number first stores a session, which the splash screen then
        // routes to the faculty dashboard.
        assertEquals(FacultyDashboardActivity.class.getName(), target(signIn("9876500001", false)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(FacultyDashboardActivity.class.getName(), target(nextStarted()));
    }

    @Test
    public void chooseLoginTypeOpensTheRightLoginAndStoresTheToken() {
        ChooseLoginTypeActivity activity = start(ChooseLoginTypeActivity.class, null);
        // Idling lets the screen's token request finish before the stored token is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionPref.getString("token", context).isEmpty());
        // Each nextStarted call takes one queued start, so the three buttons are checked in turn.
        // The Other and DME buttons both lead to LoginActivity.
        click(activity, R.id.btnLoginAsStudent);
        assertEquals(StudentLoginActivity.class.getName(), target(nextStarted()));
        click(activity, R.id.btnLoginAsOther);
        assertEquals(LoginActivity.class.getName(), target(nextStarted()));
        click(activity, R.id.btnLoginAsDME);
        assertEquals(LoginActivity.class.getName(), target(nextStarted()));
    }

    @Test
    public void staffSignInOpensEachRolesDashboardAndStoresTheSession() {
        assertEquals(HodDashboardActivity.class.getName(), target(signIn("9876500004", false)));
        assertTrue(SessionPref.isLogin(context));
        // The HOD number signs in as user_type 3 with faculty_id 104. The server sends faculty_id
        // and a courses array, whose entries carry courseID, to every non-student user except type
        // 4.
        assertEquals("3", SessionPref.getString("user_type", context));
        assertEquals("104", SessionPref.getString("faculty_id", context));
        assertFalse(SessionPref.getString("authorization", context).isEmpty());
        assertTrue(SessionPref.getString("courses", context).contains("courseID"));

        assertEquals(DmeDashboardActivity.class.getName(), target(signIn("9876500006", false)));
        // Type 4 gets staffID instead of faculty_id, here 106.
        assertEquals("4", SessionPref.getString("user_type", context));
        assertEquals("106", SessionPref.getString("staffID", context));
    }

    @Test
    public void loginRejectsMissingWrongLengthAndUnknownNumbers() {
        LoginActivity login = start(LoginActivity.class, null);
        TextInputLayout input = login.findViewById(R.id.inputMobileNo);
        // An empty field and then a 5-digit number each set an error on the input layout.
        click(login, R.id.btnLogin);
        assertEquals("Please enter mobile number", input.getError().toString());
        type(login, R.id.edtMobileNo, "98765");
        click(login, R.id.btnLogin);
        assertEquals("Please enter valid mobile number", input.getError().toString());

        // An unregistered number gets a not-found reply. The app shows its message both as a toast
        // and as a Snackbar, and it starts no activity.
        type(login, R.id.edtMobileNo, "9000000000");
        click(login, R.id.btnLogin);
        assertTrue(nextToast(null).length() > 0);
        assertEquals(ShadowToast.getTextOfLatestToast(), snackbar(login));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void otpRejectsShortAndWrongPasscodes() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edtMobileNo, "9876500002");
        click(login, R.id.btnLogin);
        Intent otpIntent = nextStarted();
        // The OTP screen receives the user type (2 for this number) and the mobile number as
        // extras.
        assertEquals("2", otpIntent.getStringExtra(LoginActivity.INTENT_USER_TYPE));
        assertEquals("9876500002", otpIntent.getStringExtra(LoginActivity.INTENT_MOBILE_NO));

        OtpVerifyActivity otp = start(OtpVerifyActivity.class, otpIntent);
        ((OtpTextView) otp.findViewById(R.id.edtOtpCode)).setText("123");
        click(otp, R.id.btnProceed);
        assertEquals("Invalid OTP", snackbar(otp));

        String passcode = TestSupport.passcode(ShadowToast.getTextOfLatestToast());
        // Any passcode other than the real one fails. If the real passcode is 000000, 111111 is
        // tried; otherwise 000000.
        String wrong = passcode.equals("000000") ? "111111" : "000000";
        // A new OTP screen is built from the same intent, so the second attempt does not carry
        // over the first one's state.
        OtpVerifyActivity again = start(OtpVerifyActivity.class, otpIntent);
        ((OtpTextView) again.findViewById(R.id.edtOtpCode)).setText(wrong);
        click(again, R.id.btnProceed);
        assertEquals("Invalid OTP", snackbar(again));
        assertFalse(SessionPref.isLogin(context));
    }

    @Test
    public void facultyWithoutCourseIsNotSignedIn() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edtMobileNo, "9876500003");
        // The toast shown before the click is kept, so nextToast waits for the one the login reply
        // produces rather than an older one.
        android.widget.Toast before = ShadowToast.getLatestToast();
        click(login, R.id.btnLogin);
        Intent otpIntent = nextStarted();
        String passcode = TestSupport.passcode(nextToast(before));
        OtpVerifyActivity otp = start(OtpVerifyActivity.class, otpIntent);
        ((OtpTextView) otp.findViewById(R.id.edtOtpCode)).setText(passcode);
        // This number's user has no courses. After a correct passcode the app toasts "No course
        // allotted" and does not store a session.
        android.widget.Toast otpToast = ShadowToast.getLatestToast();
        click(otp, R.id.btnProceed);
        assertEquals("No course allotted", nextToast(otpToast));
        assertFalse(SessionPref.isLogin(context));
    }

    @Test
    public void studentSignInOpensTheStudentDashboard() {
        // Student sign-in goes through StudentLoginActivity and stores user_type 5 and studentID
        // 501.
        assertEquals(StudentDashboardActivity.class.getName(), target(signIn("9876500101", true)));
        assertEquals("5", SessionPref.getString("user_type", context));
        assertEquals("501", SessionPref.getString("studentID", context));
    }
}
