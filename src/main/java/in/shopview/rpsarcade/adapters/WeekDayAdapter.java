/*
 * Shows week days as cards with two selection modes fixed at construction. In mode 1 one picked
 * day is kept in lastPosition, and in any other mode days are toggled in and out of selected_days.
 * Picked cards are orange with white text and the rest white with orange text. Each tap updates
 * the selection and redraws the whole list, and callers read the result through getSelectedIndex
 * or getSelectedDays.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.R;

import java.util.ArrayList;

public class WeekDayAdapter extends RecyclerView.Adapter<WeekDayAdapter.WeekDayViewHolder> {
    private ArrayList<String> weekDays;
    private Context context;
    /**
     * Index of the day picked in mode 1, or -1 before any tap.
     */
    private int lastPosition = -1;
    private int selection_mode;
    /**
     * Days picked in multi mode, stored as 1-based numbers in text and kept in tap order. For
     * example, tapping the first and then the third row gives "1", "3".
     */
    private ArrayList<String> selected_days = new ArrayList<>();

    public WeekDayAdapter(Context context, ArrayList<String> weekDays, int _selection_mode) {
        this.context = context;
        this.weekDays = weekDays;
        this.selection_mode = _selection_mode;
    }

    @NonNull
    public WeekDayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View weekDayView = LayoutInflater.from(parent.getContext()).inflate(R.layout.week_day_view, parent, false);
        return new WeekDayViewHolder(weekDayView);
    }

    public void onBindViewHolder(@NonNull final WeekDayViewHolder holder, final int position) {
        final String day = weekDays.get(position);
        holder.dayName.setText(day);
        if (selection_mode == 1) {
            if (position == lastPosition) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#ff9800"));
                holder.dayName.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
                holder.dayName.setTextColor(Color.parseColor("#ff9800"));
            }
        } else {
            if (selected_days.contains(String.valueOf(position + 1))) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#ff9800"));
                holder.dayName.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
                holder.dayName.setTextColor(Color.parseColor("#ff9800"));
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (selection_mode == 1) {
                    // Tapping the picked day again keeps it picked, so single mode gives no way to
                    // clear the choice.
                    lastPosition = position;
                } else {
                    if (selected_days.contains(String.valueOf(position + 1))) {
                        // This calls remove(Object), because the argument is a String and not an
                        // int index.
                        selected_days.remove(String.valueOf(position + 1));
                    } else {
                        selected_days.add(String.valueOf(position + 1));
                    }
                }
                // Every row is rebound because in mode 1 picking a day also changes the previously
                // picked row.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return weekDays.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull WeekDayViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    public int getSelectedIndex() {
        return lastPosition;
    }

    public ArrayList<String> getSelectedDays() {
        // The live list is returned, so later taps change what the caller holds.
        return selected_days;
    }


    public class WeekDayViewHolder extends RecyclerView.ViewHolder {
        private TextView dayName;
        private CardView cardView;

        public WeekDayViewHolder(View _itemView) {
            super(_itemView);
            dayName = itemView.findViewById(R.id.dayName);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
