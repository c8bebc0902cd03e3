/*
 * Shows delivery dates as day-name and day-number cells and keeps one of them selected. The
 * selection starts at the first date. It is stored in default shared preferences and through
 * GlobalMethods, and each change asks the ScheduleCheckout fragment to load the time slots for
 * that date. dates_map turns each listed date string into the value stored as delivery_date and
 * selected_date.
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

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.fragments.ScheduleCheckout;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.utilities.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckoutDatesAdapter extends RecyclerView.Adapter<CheckoutDatesAdapter.ViewHolder> {

    /**
     * Index of the selected date; 0 preselects the first one, and -1 means none and skips the
     * stores in onBindViewHolder.
     */
    int lastSelectedPosition = 0;
    List<String> itemsList = new ArrayList<>();
    Context context;
    private final LayoutInflater inflater;
    private Map<String, String> dates_map;
    private ScheduleCheckout scheduleCheckout;

    public CheckoutDatesAdapter(Context context, List<String> data, Map<String, String> dates_map, ScheduleCheckout scheduleCheckout) {
        this.context = context;
        this.itemsList = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dates_map = dates_map;
        this.scheduleCheckout = scheduleCheckout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_checkoutdates, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.txtDay.setText(Helper.changeDateFormate(itemsList.get(position), "EEE"));
        holder.txtDate.setText(Helper.changeDateFormate(itemsList.get(position), "dd"));

        // While a date is selected, each bind of any row rewrites the stored choice from the
        // selected date and calls loadTimeSlots again, so the stores match the selection even
        // before any tap. A date missing from dates_map stores null.
        if (lastSelectedPosition != -1) {
            saveValueInSharedPreferences("delivery_date", dates_map.get(itemsList.get(lastSelectedPosition)));
            // name of the selected date, not of the row being bound
            saveValueInSharedPreferences("delivery_date_name", Helper.changeDateFormate(itemsList.get(lastSelectedPosition), "EEE") + " " + Helper.changeDateFormate(itemsList.get(lastSelectedPosition), "dd"));
            GlobalMethods.saveBooleanValueInSharedPreferences(context, "date_selected", true);
            GlobalMethods.saveResponse("selected_date", dates_map.get(itemsList.get(lastSelectedPosition)));
            scheduleCheckout.loadTimeSlots(itemsList.get(lastSelectedPosition));
        }

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the selected date does nothing; tapping another rebinds both rows,
                // stores the new date and loads its slots.
                if (lastSelectedPosition != position) {
                    int tmp = lastSelectedPosition;
                    lastSelectedPosition = position;

                    notifyItemChanged(tmp);
                    notifyItemChanged(position);

                    saveValueInSharedPreferences("delivery_date", dates_map.get(itemsList.get(position)));
                    // Built from this holder's shown texts, the day name and day number joined by
                    // one space.
                    saveValueInSharedPreferences("delivery_date_name", holder.txtDay.getText().toString() + " " + holder.txtDate.getText().toString());
                    GlobalMethods.saveBooleanValueInSharedPreferences(context, "date_selected", true);
                    GlobalMethods.saveResponse("selected_date", dates_map.get(itemsList.get(position)));
                    scheduleCheckout.loadTimeSlots(itemsList.get(position));
                }
            }
        });


        // The selected row gets the accent colour with white text; other rows are reset to white
        // with dark text, since holders are reused.
        if (lastSelectedPosition == position) {
            holder.mainView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            holder.txtDate.setTextColor(Color.WHITE);
            holder.txtDay.setTextColor(Color.WHITE);
        } else {
            holder.mainView.setBackgroundColor(Color.WHITE);
            holder.txtDate.setTextColor(Color.parseColor("#000000"));
            holder.txtDay.setTextColor(Color.parseColor("#3f6373"));
        }

    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View mainView;
        TextView txtDay, txtDate;

        public ViewHolder(final View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_checkoutdates_a_main);
            txtDate = itemView.findViewById(R.id.txt_checkoutdates_date);
            txtDay = itemView.findViewById(R.id.txt_checkoutdates_day);
        }
    }

    /**
     * commit writes synchronously on the calling thread, here the UI thread.
     */
    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Sets the selected index without notifying, so rows change only on their next bind. pos must
     * be -1 or a valid index, since each bind reads itemsList at it.
     */
    public void setSelection(int pos) {
        lastSelectedPosition = pos;
    }

}
