/*
 * Shows a full-screen splash layout, then after two seconds opens a start screen chosen from the
 * stored session and closes itself. The timer task asks SessionPref whether a user is logged in.
 * If so, the stored "user_type" string picks one of four dashboards; otherwise the login-type
 * chooser opens. Each launch clears the task, so Back does not return to the splash.
 */
package com.bridenor.teach_m;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    AppCompatActivity activity;
    /**
     * Kept as a field so onDestroy can cancel the pending task.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Inside the TimerTask, this is the task, so the Context for SessionPref and the Intents
        // comes from this field.
        activity = this;
        doSplash();
    }

    void doSplash() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the UI thread.
                if (SessionPref.isLogin(activity)) {
                    // The user type is matched as a string, ignoring case. A value outside "2" to
                    // "5" starts no activity, yet finish below still closes the splash.
                    if (SessionPref.getString("user_type", activity).equalsIgnoreCase("2"))
                        startActivity(new Intent(activity, FacultyDashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("3"))
                        startActivity(new Intent(activity, HodDashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("4"))
                        startActivity(new Intent(activity, DmeDashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5"))
                        startActivity(new Intent(activity, StudentDashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else
                    startActivity(new Intent(activity, ChooseLoginTypeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                // Runs after every branch, including when no activity was started.
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // A splash left before its 2 s delay starts nothing.
        timer.cancel();
        super.onDestroy();
    }
}
