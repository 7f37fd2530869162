package com.bridenor.teach_m;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import apiserver.ApiServer;
import in.aabhasjindal.otptextview.OtpTextView;

/** Test helpers: the API stand-in, waiting for Volley, and signing in through the real screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the API stand-in once per JVM and gives it its seed data again. */
    public static void freshServer() {
        // start() does nothing after its first call in the JVM, while reset() reseeds the records
        // for every test.
        ApiServer.start();
        ApiServer.reset();
    }

    /** Idles the main looper until the condition holds (Volley answers on its own thread), at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time. Volley answers on its own thread and posts to
        // the main looper, so the looper has to be idled repeatedly.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // On timeout the test fails here instead of hanging.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // This short sleep lets the network threads run between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs work posted along with the answer before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts. */
    public static Intent nextStarted() {
        // The result is held in an array because the lambda can only capture effectively final
        // variables. getNextStartedActivity() removes the intent it returns, so it must be kept.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a toast other than the one shown before. */
    public static String nextToast(android.widget.Toast before) {
        // Toasts are compared by identity, not text, so a new toast with the same text still
        // counts. With null, any toast counts.
        waitUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a Snackbar on the activity's screen and returns its text. */
    public static String snackbar(Activity activity) {
        TextView[] text = new TextView[1];
        waitUntil(() -> (text[0] = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text)) != null);
        return text[0].getText().toString();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view id fails as an assertion rather than as a NullPointerException.
        assertNotNull(view);
        view.performClick();
    }

    /** The 6-digit passcode in the stand-in's sign-in message. */
    public static String passcode(String message) {
        // This takes the first run of six digits, e.g. "OTP is 042917" gives "042917".
        Matcher passcode = Pattern.compile("\\d{6}").matcher(message);
        assertTrue(message, passcode.find());
        return passcode.group();
    }

    /**
     * Signs in through LoginActivity (or StudentLoginActivity) and OtpVerifyActivity with the passcode the stand-in
     * toasts, and returns the intent of the dashboard the app opens.
     */
    public static Intent signIn(String mobileNo, boolean student) {
        Activity login = student ? start(StudentLoginActivity.class, null) : start(LoginActivity.class, null);
        type(login, R.id.edtMobileNo, mobileNo);
        // The toast from before the click is remembered, so nextToast() skips toasts from earlier
        // sign-ins.
        android.widget.Toast before = ShadowToast.getLatestToast();
        click(login, R.id.btnLogin);
        Intent otpIntent = nextStarted();
        String passcode = passcode(nextToast(before));
        OtpVerifyActivity otp = start(OtpVerifyActivity.class, otpIntent);
        ((OtpTextView) otp.findViewById(R.id.edtOtpCode)).setText(passcode);
        click(otp, R.id.btnProceed);
        // The screen started after a correct passcode is the dashboard.
        return nextStarted();
    }

    /**
     * A GET straight to the stand-in at ApiUrls.api with the session's site_id and authorization plus the given
     * key, value pairs (empty values are left out); returns its JSON answer.
     */
    public static org.json.JSONObject apiGet(String... keyValues) throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // The session values are sent as stored, even when empty.
        StringBuilder q = new StringBuilder("site_id=" + SessionPref.getString("site_id", c)
                + "&authorization=" + SessionPref.getString("authorization", c));
        // keyValues must come in pairs; an odd count throws ArrayIndexOutOfBoundsException. Keys
        // are not encoded.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null || keyValues[i + 1].isEmpty()) continue;
            q.append('&').append(keyValues[i]).append('=')
                    .append(java.net.URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        java.net.URLConnection http = new java.net.URL(ApiUrls.api + "?" + q).openConnection();
        try (java.io.InputStream in = http.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
