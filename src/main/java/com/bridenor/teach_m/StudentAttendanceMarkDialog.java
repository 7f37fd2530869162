/*
 * A dialog for marking one student's attendance, with a yes/no radio group, a rating seek bar and
 * a feedback spinner. The radio listener sets isAttended and shows the rating section only for
 * yes. The seek bar listener keeps rating and its counter text in step. Done passes the attendance
 * flag, the rating and the chosen feedback to the listener, then dismisses the dialog.
 */
package com.bridenor.teach_m;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;

import java.util.List;

public class StudentAttendanceMarkDialog extends AlertDialog {
    public LinearLayout layoutRating;
    public MaterialRadioButton rbtnYes, rbtnNo;
    public AppCompatSeekBar seekRating;
    public RadioGroup rbtnGroup;
    public TextView tvCount;
    public int rating;
    /**
     * Starts true, so the dialog reports attended unless the radio group changes.
     */
    boolean isAttended = true;
    MaterialButton btnDone;
    Spinner spinnerFeedback;
    OnStudentAttendanceMarkDialogListener listener;
    AppCompatActivity activity;
    List<String> feedbackArray;

    public StudentAttendanceMarkDialog(AppCompatActivity activity, List<String> feedbackArray, OnStudentAttendanceMarkDialogListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_student_attendence, null, false);

        rbtnYes = view.findViewById(R.id.rbtnYes);
        rbtnNo = view.findViewById(R.id.rbtnNo);
        seekRating = view.findViewById(R.id.seekRating);
        tvCount = view.findViewById(R.id.tvCount);
        rbtnGroup = view.findViewById(R.id.rbtnGroup);
        layoutRating = view.findViewById(R.id.layoutRating);
        btnDone = view.findViewById(R.id.btnDone);
        spinnerFeedback = view.findViewById(R.id.spinnerFeedback);
        this.feedbackArray = feedbackArray;

        rbtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any other checked id counts as absent, including -1 when the group is cleared.
                if (checkedId == rbtnYes.getId()) {
                    isAttended = true;
                    layoutRating.setVisibility(View.VISIBLE);
                } else {
                    // The hidden rating keeps its last value, and Done still passes it on.
                    layoutRating.setVisibility(View.GONE);
                    isAttended = false;
                }
            }
        });

        // Both the text and the progress are set by hand. The seek bar listener is attached only
        // afterwards, so setProgress here does not fire it.
        rating = 1;
        tvCount.setText(rating + "");
        seekRating.setProgress(rating);

        // Spinner positions match indexes in feedbackArray, which the Done handler relies on.
        spinnerFeedback.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, feedbackArray));

        seekRating.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Dragging to 4 sets rating to 4 and shows "4".
                rating = seekRating.getProgress();
                tvCount.setText(rating + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Picking position 2 sends feedbackArray.get(2), while position 0 sends "NA".
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first spinner entry means no feedback was chosen
                listener.onAttendance(isAttended, rating, spinnerFeedback.getSelectedItemPosition() == 0 ? "NA" :
                        feedbackArray.get(spinnerFeedback.getSelectedItemPosition()));
                StudentAttendanceMarkDialog.this.dismiss();
            }
        });

        // The inflated layout becomes the dialog's content, with all its listeners already
        // attached.
        setView(view);
    }

    /**
     * The callback through which the dialog returns its result when Done is pressed.
     */
    interface OnStudentAttendanceMarkDialogListener {
        void onAttendance(boolean isAttended, int rating, String feedback);
    }
}
