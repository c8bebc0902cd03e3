/*
 * Lists a date's time slots as cards and lets the user pick one for a booking. Slots with status
 * Active or Selected are enabled with grey text; any other status gets red text and a disabled
 * card, and each card shows its status text. A tap turns the tapped card green and turns the card
 * held in the static lastSlotSelected back to white. It also saves the slot's text under
 * booking_time_slot in default SharedPreferences and shows the activity's next button.
 */
package in.shopview.rpsarcade.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.TimeSlot;
import in.shopview.rpsarcade.views.BoldTextView;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotsViewHolder> {

    private Context context;
    private Activity activity;
    private FloatingActionButton nextFab;
    private ArrayList<TimeSlot> timeSlots;
    /**
     * Static, so every instance of this adapter shares it, and it keeps its card until another
     * card is tapped. It holds the card view itself, not a position.
     */
    public static CardView lastSlotSelected;

    public TimeSlotAdapter(ArrayList<TimeSlot> timeSlots, Context context, Activity _activity) {
        this.context = context;
        this.timeSlots = timeSlots;
        activity = _activity;
        // The activity's layout must contain nextFab, since the click handler calls show on it.
        nextFab = _activity.findViewById(R.id.nextFab);
    }

    @NonNull
    public TimeSlotsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View timeSlotsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_slots_view, parent, false);
        return new TimeSlotsViewHolder(timeSlotsView, this.context);
    }

    public void onBindViewHolder(@NonNull TimeSlotsViewHolder holder, final int position) {
        TimeSlot tItem = timeSlots.get(position);
        holder.time.setText(tItem.getTime_slot());
        holder.time.setTag(tItem.getTime_slot_id());
        if (tItem.getStatus().equals("Active") || tItem.getStatus().equals("Selected")) {
            // A disabled card delivers no clicks, so only Active and Selected slots can be picked.
            holder.cardView.setEnabled(true);
            holder.time.setTextColor(Color.parseColor("#606060"));
        } else {
            holder.time.setTextColor(Color.parseColor("#ff0000"));
            holder.cardView.setEnabled(false);
        }

        holder.blocked.setText(tItem.getStatus());
        // Rows are bound when a date's slots load, so no slot shows as picked for a new date.
        holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (lastSlotSelected == null) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#81c784"));
                    lastSlotSelected = holder.cardView;
                } else {
                    lastSlotSelected.setCardBackgroundColor(Color.parseColor("#ffffff"));
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#81c784"));
                    lastSlotSelected = holder.cardView;
                }
                // The slot's display text is stored, not its id; the id only sits in the text
                // view's tag.
                saveValueInSharedPreferences("booking_time_slot", tItem.getTime_slot());
                nextFab.show();
            }
        });
    }

    public int getItemCount() {
        return timeSlots.size();
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    public static class TimeSlotsViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private BoldTextView blocked;
        private CardView cardView;
        private RegularTextView time;

        public TimeSlotsViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            time = itemView.findViewById(R.id.time);
            blocked = itemView.findViewById(R.id.blocked);
            cardView = itemView.findViewById(R.id.time_slot_card_view2);
        }
    }
}
