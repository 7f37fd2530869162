/*
 * Shows a full-screen dialog that lists lecture time slots in a two-column grid, colours each slot
 * by its flags and lets the user pick one. The caller supplies the slot list and a listener. The
 * inner adapter reads and changes that same list, so selection flags set here stay on the caller's
 * objects. A pick clears every slot's selected flag, marks the tapped slot, passes it to the
 * listener and then dismisses the dialog.
 */
package com.bridenor.teach_m;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class ChooseTimeSlotDialog extends AlertDialog {

    RecyclerView recyclerTimeSlots;
    OnTimeSlotSelectedListener listener;
    AppCompatActivity activity;
    /**
     * Stored by reference in the constructor, so the setSelected calls below change the items the
     * caller passed in.
     */
    List<PojoSlotData> pojoSlotDataList;

    public ChooseTimeSlotDialog(@NonNull AppCompatActivity activity, List<PojoSlotData> pojoSlotDataList, OnTimeSlotSelectedListener listener) {
        super(activity);
        this.activity = activity;
        this.pojoSlotDataList = pojoSlotDataList;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_slot_titming);
        // Runs after setContentView so that the window fills the screen in both directions instead
        // of wrapping the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        recyclerTimeSlots = findViewById(R.id.recyclerTimeSlots);
        // Two columns, so slots fill the grid row by row: positions 0 and 1 share the first row, 2
        // and 3 the second.
        recyclerTimeSlots.setLayoutManager(new GridLayoutManager(activity, 2));

        recyclerTimeSlots.setAdapter(new ChooseTimeSlotAdapter());
    }

    class ChooseTimeSlotAdapter extends RecyclerView.Adapter<ChooseTimeSlotAdapter.ViewHolder> {

        @NonNull
        @Override
        public ChooseTimeSlotAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_time_slot, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChooseTimeSlotAdapter.ViewHolder holder, int position) {
            // The time goes on the first line and the date on the second.
            holder.tvTiming.setText(pojoSlotDataList.get(position).getLectureScheduleTime() + "\n" + pojoSlotDataList.get(position).getLectureScheduleDate());
            // The flags arrive as strings and count as set only when they equal "1", ignoring
            // case. The own-lecture marker is shown or hidden here, whichever colour branch
            // follows.
            if (pojoSlotDataList.get(position).getIsOwnLecture().equalsIgnoreCase("1")) {
                holder.tvTimingPrevious.setVisibility(View.VISIBLE);
            } else {
                holder.tvTimingPrevious.setVisibility(View.GONE);
            }
            // a booked or past slot takes no click, though its recycled row had one
            holder.itemView.setOnClickListener(null);

            // Branch order matters. A selected slot wins over every other flag. A slot that is
            // scheduled but is the user's own lecture skips the grey branch and reaches the
            // previous-date test. For example, scheduled "1", own "1" and previous "0" give a
            // white, clickable card that still shows the own-lecture marker.
            if (pojoSlotDataList.get(position).isSelected()) {
                holder.cardTiming.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                holder.tvTiming.setTextColor(activity.getResources().getColor(R.color.textColorWhite));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the slot that is already selected still applies the highlight
                        // and reports the slot, so the caller is told again about the same item.
                        holder.cardTiming.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                        holder.tvTiming.setTextColor(activity.getResources().getColor(R.color.textColorWhite));

                        // Every flag is cleared before one is set, so at most one slot in the list
                        // stays selected.
                        for (int i = 0; i < pojoSlotDataList.size(); i++) {
                            pojoSlotDataList.get(i).setSelected(false);
                        }
                        pojoSlotDataList.get(position).setSelected(true);

                        // The listener runs before dismiss, so it is called while the dialog is
                        // still showing.
                        listener.onTimeSlotSelected(pojoSlotDataList.get(position));
                        dismiss();
                    }
                });
            } else if (pojoSlotDataList.get(position).getIsScheduled().equalsIgnoreCase("1") && !pojoSlotDataList.get(position).getIsOwnLecture().equalsIgnoreCase("1")) {
                holder.cardTiming.setBackgroundColor(activity.getResources().getColor(R.color.grey));
                holder.tvTiming.setTextColor(activity.getResources().getColor(R.color.textColorWhite));
            } else if (pojoSlotDataList.get(position).getIsPreviousDate().equalsIgnoreCase("1")) {
                holder.cardTiming.setBackgroundColor(activity.getResources().getColor(R.color.grey));
                holder.tvTiming.setTextColor(activity.getResources().getColor(R.color.textColorWhite));
            } else {
                holder.cardTiming.setBackgroundColor(activity.getResources().getColor(R.color.textColorWhite));
                holder.tvTiming.setTextColor(activity.getResources().getColor(R.color.textColorBlack));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Highlights the tapped card at once, with the same colours the selected
                        // branch applies on later binds.
                        holder.cardTiming.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                        holder.tvTiming.setTextColor(activity.getResources().getColor(R.color.textColorWhite));

                        for (int i = 0; i < pojoSlotDataList.size(); i++) {
                            pojoSlotDataList.get(i).setSelected(false);
                        }
                        pojoSlotDataList.get(position).setSelected(true);

                        listener.onTimeSlotSelected(pojoSlotDataList.get(position));
                        dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return pojoSlotDataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvTiming, tvTimingPrevious;
            MaterialCardView cardTiming;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                cardTiming = itemView.findViewById(R.id.cardTiming);
                tvTiming = itemView.findViewById(R.id.tvTiming);
                tvTimingPrevious = itemView.findViewById(R.id.tvTimingPrevious);
            }
        }
    }


    /**
     * Receives the single slot the user chose. It is called once per pick, just before the dialog
     * closes.
     */
    public interface OnTimeSlotSelectedListener {
        public void onTimeSlotSelected(PojoSlotData pojoSlotData);
    }
}
