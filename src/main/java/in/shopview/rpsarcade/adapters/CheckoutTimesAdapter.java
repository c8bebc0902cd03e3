/*
 * Lists delivery time slots, lets the user pick one active slot and records the pick. A tap only
 * updates lastSelectedPosition and time_selected, then rebinds rows; the rebind of the selected
 * row is what writes delivery_time, delivery_time_name and selected_time_slot. Slots whose status
 * is not Active show greyed and answer taps with a toast.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.TimeSlot;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.List;

public class CheckoutTimesAdapter extends RecyclerView.Adapter<CheckoutTimesAdapter.ViewHolder> {


    private List<TimeSlot> itemsList;
    private Context context;
    private final LayoutInflater inflater;
    /**
     * -1 until the first tap, so no slot starts selected.
     */
    private int lastSelectedPosition = -1;

    public CheckoutTimesAdapter(Context context, List<TimeSlot> data) {
        this.context = context;
        this.itemsList = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_checkouttimes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.txtDate.setText(itemsList.get(position).getTime_slot());


        // Status is compared ignoring case; any other value, e.g. Inactive, blocks selection.
        // Status must be non-null.
        if (!itemsList.get(position).getStatus().equalsIgnoreCase("Active")) {
            holder.mainView.setBackgroundColor(Color.parseColor("#e9e9e9"));
            holder.txtDate.setTextColor(Color.parseColor("#4a4a4a"));

            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Time Slot Not Available!", Toast.LENGTH_SHORT).show();

                }
            });

        } else {
            // Overwritten below when this row is the selected one.
            holder.mainView.setBackgroundColor(Color.parseColor("#ffffff"));

            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Re-tapping the selected slot does nothing; otherwise the old and new rows
                    // are rebound, and that rebind stores the new slot's details.
                    if (lastSelectedPosition != position) {
                        int tmp = lastSelectedPosition;
                        lastSelectedPosition = position;

                        notifyItemChanged(tmp);
                        notifyItemChanged(position);

                        GlobalMethods.saveBooleanValueInSharedPreferences(context, "time_selected", true);

                    }
                }
            });


            if (lastSelectedPosition == position) {
                holder.mainView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                holder.txtDate.setTextColor(Color.WHITE);

                // Stores the first five characters of the slot text, e.g. 10:00 from 10:00 -
                // 12:00; text shorter than five characters makes charAt throw. This runs on every
                // bind of the selected row.
                saveValueInSharedPreferences("delivery_time", String.valueOf(itemsList.get(position).getTime_slot().charAt(0)) + String.valueOf(itemsList.get(position).getTime_slot().charAt(1)) + String.valueOf(itemsList.get(position).getTime_slot().charAt(2)) + String.valueOf(itemsList.get(position).getTime_slot().charAt(3)) + String.valueOf(itemsList.get(position).getTime_slot().charAt(4)));
                saveValueInSharedPreferences("delivery_time_name", itemsList.get(position).getTime_slot());
                GlobalMethods.saveResponse("selected_time_slot", itemsList.get(position).getTime_slot());

            } else {
                holder.mainView.setBackgroundColor(Color.WHITE);
                holder.txtDate.setTextColor(Color.parseColor("#3f6373"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View mainView;
        TextView txtDate;

        public ViewHolder(final View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_checkouttimes_a_main);
            txtDate = itemView.findViewById(R.id.txt_checkouttimes_a_time);
        }
    }

    /**
     * commit writes synchronously, so the value is on disk before binding goes on.
     */
    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(key, value);
        editor.commit();
    }

}
