/*
 * Shows the first screen, where the user picks how to sign in, and at the same time asks Firebase
 * Messaging for the device registration token. The token request is asynchronous, so a button can
 * be pressed and another activity opened before the token arrives. The result is written to
 * AppConstants.FCM_TOKEN and to SessionPref only when the request succeeds.
 */
package com.bridenor.teach_m;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;

public class ChooseLoginTypeActivity extends AppCompatActivity {

    MaterialButton btnLoginAsStudent, btnLoginAsOther, btnLoginAsDME;
    AppCompatActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_login_type);

        // Kept so the anonymous click listeners can pass this activity as the Intent context,
        // since inside them this refers to the listener.
        activity = ChooseLoginTypeActivity.this;

        btnLoginAsStudent = findViewById(R.id.btnLoginAsStudent);
        btnLoginAsOther = findViewById(R.id.btnLoginAsOther);
        btnLoginAsDME = findViewById(R.id.btnLoginAsDME);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the method logs and returns, leaving FCM_TOKEN at its
                        // previous value, which is empty unless an earlier fetch succeeded.
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        AppConstants.FCM_TOKEN = token;
                        // The token is saved under the key token, using the application context
                        // rather than the activity.
                        SessionPref.setString("token", token, ChooseLoginTypeActivity.this.getApplicationContext());

                        Log.d("TAG", "FCM registration token received");
                    }
                });

        btnLoginAsStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, StudentLoginActivity.class));
            }
        });

        btnLoginAsOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, LoginActivity.class));
            }
        });

        // Builds the same Intent as the other button, with LoginActivity and no extras. No
        // listener calls finish(), so this screen stays on the back stack.
        btnLoginAsDME.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, LoginActivity.class));
            }
        });
    }
}
