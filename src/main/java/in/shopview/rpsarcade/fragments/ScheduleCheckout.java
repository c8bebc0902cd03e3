/*
 * Lets the shopper choose when a checkout order is delivered or picked up, and records the choice
 * in shared-preference flags and in GlobalMethods' saved responses. onCreateView picks one of
 * three modes from the store's delivery commitment. "fixed" preselects a slot from one to two
 * hours from now, "none" preselects the same slot as a pickup order, and any other value leaves
 * the date and slot lists for the shopper. In every mode it then requests the active delivery
 * dates. loadDeliveryDates fills the date list, selects one date and calls the public
 * loadTimeSlots, which fetches that date's slots and hands them to handleOutput. The Next button
 * passes control back to the host activity.
 */
package in.shopview.rpsarcade.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.CheckOutScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.adapters.CheckoutDatesAdapter;
import in.shopview.rpsarcade.adapters.CheckoutTimesAdapter;
import in.shopview.rpsarcade.models.TimeSlot;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.utilities.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleCheckout extends Fragment {
    private CheckoutDatesAdapter mAdapterDates;
    private CheckoutTimesAdapter mAdapterTimes;
    private ArrayList<String> arrayListDates = new ArrayList<>();
    private ArrayList<TimeSlot> arrayListTimes = new ArrayList<>();
    private Button next;
    private RecyclerView recyclerViewDates, recyclerViewTimes;
    private RelativeLayout commitment_layout, not_available_layout, pickup_layout;
    /**
     * Each key is a raw date from the server with " 15:15:54" appended, exactly as shown in
     * arrayListDates, and maps back to the raw date that the slot URL needs.
     */
    private Map<String, String> dates_map = new HashMap<>();
    private TextView scheduleForLater,scheduleForLater2;

    private boolean data_delivered = false;
    /**
     * slots_date is the date entry whose slots were last requested, and responses for any other
     * entry are dropped. picked_date is the raw date restored from a selection made before this
     * view was built, or null.
     */
    private String slots_date, picked_date;
    public ScheduleCheckout() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule_checkout, container, false);
        // A date picked before checkout rebuilt its pages (after an address is added) is picked again
        // once the dates load. All three flags are then cleared; only the branches below set them back.
        picked_date = GlobalMethods.getBooleanFromSharedPreferences(getContext(), "date_selected") ? GlobalMethods.getResponse("selected_date") : null;
        GlobalMethods.saveBooleanValueInSharedPreferences(getContext(),"date_selected",false);
        GlobalMethods.saveBooleanValueInSharedPreferences(getContext(),"time_selected",false);
        GlobalMethods.saveBooleanValueInSharedPreferences(getContext(),"pickUpOrder",false);
        next = rootView.findViewById(R.id.next);
        recyclerViewDates = rootView.findViewById(R.id.recyclerview_checkout_dates);
        recyclerViewTimes = rootView.findViewById(R.id.recyclerview_checkout_times);
        commitment_layout = rootView.findViewById(R.id.commitment_layout);
        not_available_layout = rootView.findViewById(R.id.not_available_layout);

        // for store timings
        scheduleForLater = rootView.findViewById(R.id.scheduleForLater);
        scheduleForLater2 = rootView.findViewById(R.id.scheduleForLater2);
        //setup layout managers
        pickup_layout = rootView.findViewById(R.id.pickup_layout);
        recyclerViewDates.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewTimes.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (GlobalMethods.getResponse("store_delivery_commitment").equalsIgnoreCase("fixed")){
            recyclerViewDates.setVisibility(View.GONE);
            recyclerViewTimes.setVisibility(View.GONE);
            commitment_layout.setVisibility(View.VISIBLE);
            pickup_layout.setVisibility(View.GONE);
            // The slot starts one hour and ends two hours from now. The saved date is read after
            // the second add, so it is the date of the slot's end: at 22:30 the slot runs 23:30 to
            // 00:30 and the date is tomorrow's.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY,1);
            SimpleDateFormat delivery_date_sdf = new SimpleDateFormat(Helper.dateFormat);
            SimpleDateFormat delivery_time_sdf = new SimpleDateFormat(Helper.timeFormat);
            String time1 = delivery_time_sdf.format(calendar.getTime());
            calendar.add(Calendar.HOUR_OF_DAY,1);
            String time2 = delivery_time_sdf.format(calendar.getTime());
            GlobalMethods.saveResponse("selected_date", delivery_date_sdf.format(calendar.getTime()));
            GlobalMethods.saveResponse("selected_time_slot", time1+" - "+time2);
            // Both flags stay true unless the shopper switches to scheduling, whose click
            // listeners clear them again.
            GlobalMethods.saveBooleanValueInSharedPreferences(getContext(),"date_selected",true);
            GlobalMethods.saveBooleanValueInSharedPreferences(getContext(),"time_selected",true);

            // TO CHECK IF STORE TIMINGS ARE AVAILABLE OR NOT
            try {
                // Only the hour before the first ":" is compared, so minutes are ignored. With
                // open "09:00" and close "21:30", 21:10 counts as closed because 21 >= 21, 08:59
                // is closed and 09:00 is open. If either time is missing or does not parse, the
                // exception is caught below, the check is skipped and the fixed slot stays shown.
                String store_close_time = GlobalMethods.getResponse("selected_store_close_time");
                StringTokenizer stringTokenizer1 = new StringTokenizer(store_close_time,":");
                int close_hour = Integer.parseInt(stringTokenizer1.nextToken());
                String store_open_time = GlobalMethods.getResponse("selected_store_open_time");
                StringTokenizer stringTokenizer2 = new StringTokenizer(store_open_time,":");
                int open_hour = Integer.parseInt(stringTokenizer2.nextToken());
                Calendar curent_calendar = Calendar.getInstance();
                int cur_hour = curent_calendar.get(Calendar.HOUR_OF_DAY);
                // Outside opening hours the fixed slot and Next are hidden until the shopper
                // chooses to schedule for later.
                if (cur_hour>=close_hour || cur_hour<open_hour){
                    not_available_layout.setVisibility(View.VISIBLE);
                    commitment_layout.setVisibility(View.GONE);
                    next.setVisibility(View.GONE);
                    scheduleForLater2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            not_available_layout.setVisibility(View.GONE);
                            commitment_layout.setVisibility(View.GONE);
                            next.setVisibility(View.VISIBLE);
                            recyclerViewDates.setVisibility(View.VISIBLE);
                            recyclerViewTimes.setVisibility(View.VISIBLE);
                            pickup_layout.setVisibility(View.GONE);
                            // With both flags cleared, the preselected fixed slot no longer counts
                            // as chosen, so a date and slot must be picked from the lists.
                            GlobalMethods.saveBooleanValueInSharedPreferences(getContext(),"date_selected",false);
                            GlobalMethods.saveBooleanValueInSharedPreferences(getContext(),"time_selected",false);
                        }
                    });
                }
            }catch (Exception e){

            }
        // schedule a order -----------

            scheduleForLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commitment_layout.setVisibility(View.GONE);
                    recyclerViewDates.setVisibility(View.VISIBLE);
                    recyclerViewTimes.setVisibility(View.VISIBLE);
                    pickup_layout.setVisibility(View.GONE);
                    // This is the same reset as the closed-hours path, so the selection in the
                    // lists decides the date and slot.
                    GlobalMethods.saveBooleanValueInSharedPreferences(getContext(),"date_selected",false);
                    GlobalMethods.saveBooleanValueInSharedPreferences(getContext(),"time_selected",false);
                }
            });
        }else if (GlobalMethods.getResponse("store_delivery_commitment").equalsIgnoreCase("none")) {
            // Pickup mode preselects the same one-to-two-hour slot without a store-hours check and
            // also sets pickUpOrder, which every rebuild of this view clears first.
            recyclerViewDates.setVisibility(View.GONE);
            recyclerViewTimes.setVisibility(View.GONE);
            commitment_layout.setVisibility(View.GONE);
            pickup_layout.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            SimpleDateFormat delivery_date_sdf = new SimpleDateFormat(Helper.dateFormat);
            SimpleDateFormat delivery_time_sdf = new SimpleDateFormat(Helper.timeFormat);
            String time1 = delivery_time_sdf.format(calendar.getTime());
            calendar.add(Calendar.HOUR_OF_DAY,1);
            String time2 = delivery_time_sdf.format(calendar.getTime());
            GlobalMethods.saveResponse("selected_date", delivery_date_sdf.format(calendar.getTime()));
            GlobalMethods.saveResponse("selected_time_slot", time1+" - "+time2);
            GlobalMethods.saveBooleanValueInSharedPreferences(getContext(), "date_selected", true);
            GlobalMethods.saveBooleanValueInSharedPreferences(getContext(), "time_selected", true);
            GlobalMethods.saveBooleanValueInSharedPreferences(getContext(), "pickUpOrder", true);
        }
        // Both adapters must exist before any request is sent, because the network callbacks
        // notify them.
        mAdapterDates = new CheckoutDatesAdapter(getActivity(), arrayListDates,dates_map,ScheduleCheckout.this);
        mAdapterTimes = new CheckoutTimesAdapter(getActivity(), arrayListTimes);
        recyclerViewDates.setAdapter(mAdapterDates);
        recyclerViewTimes.setAdapter(mAdapterTimes);
        // The dates are requested in every mode, so the lists are filled if the shopper later
        // switches from a preselected slot to scheduling.
        loadDeliveryDates("https://console.storefront.example/sapi/v3/fetch-time-slot/"+GlobalMethods.getResponse("selected_store_id")+"/");
        // The cast assumes the host is a CheckOutScreen; any other host makes it throw a
        // ClassCastException.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckOutScreen)getActivity()).onScheduleContinueClick();
            }
        });
        return rootView;
    }

    /**
     * date must be an entry of arrayListDates, and so a key of dates_map. The raw date it maps to
     * ends the URL: the entry D + " 15:15:54" requests .../fetch-time-slot/<store id>/D. Each call
     * builds a new request queue.
     */
    public void loadTimeSlots(String date){
        // The slots are cleared at once, so the new date shows no slots until its response
        // arrives.
        arrayListTimes.clear();
        mAdapterTimes.notifyDataSetChanged();
        // Another date starts with no slot selected, so a slot picked for the old date is not kept;
        // the first date's slots keep the fixed or pickup slot preselected above.
        if (slots_date != null && !date.equals(slots_date)) {
            mAdapterTimes = new CheckoutTimesAdapter(getActivity(), arrayListTimes);
            recyclerViewTimes.setAdapter(mAdapterTimes);
            GlobalMethods.saveBooleanValueInSharedPreferences(getContext(), "time_selected", false);
        }
        slots_date = date;
        String url = "https://console.storefront.example/sapi/v3/fetch-time-slot/"+GlobalMethods.getResponse("selected_store_id")+"/"+dates_map.get(date);
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(ScheduleCheckout.class.getSimpleName(), response);
                // the slots of a date picked before this one are not shown for it
                if (date.equals(slots_date)) handleOutput(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the slot list stays empty, and a screen left meanwhile shows nothing.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(),"Network Error.");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Expects data.success.delivery_slot to be an array of one-key objects, each mapping a slot
     * label to its status. For example, {"10:00 - 11:00":"Active"} at index 0 becomes a TimeSlot
     * with id "0", that label and status "Active". Slots are appended, and one equal under
     * TimeSlot.equals to a slot already listed is skipped.
     */
    private void handleOutput(String response) {
        try {
            JSONObject jsonObjectData = new JSONObject(response);
            JSONArray jsonArraySlots = jsonObjectData.optJSONObject("data").optJSONObject("success").optJSONArray("delivery_slot");
            // If any object on the path is absent, the null access throws into the catch below,
            // and the list keeps only the slots added before that point.
            for (int i = 0; i < jsonArraySlots.length(); i++) {
                JSONObject jsonObjectTimeSlot = jsonArraySlots.optJSONObject(i);
                String currentTimeSlot = jsonObjectTimeSlot.names().optString(0);
                final String timeSlotStatus = jsonObjectTimeSlot.optString(currentTimeSlot);
                TimeSlot timeSlot = new TimeSlot();
                // The id is the slot's position in this response, not a value sent by the server.
                timeSlot.setTime_slot_id(String.valueOf(i));
                timeSlot.setTime_slot(currentTimeSlot);
                timeSlot.setStatus(timeSlotStatus);
                if (!arrayListTimes.contains(timeSlot)) {
                    arrayListTimes.add(timeSlot);
                }
                mAdapterTimes.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called once per view from onCreateView with the store's base slot URL. Its response selects
     * a date and triggers the first loadTimeSlots call.
     */
    private void loadDeliveryDates(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObjectResponse = new JSONObject(response);
                    JSONObject jsonObjectData = jsonObjectResponse.optJSONObject("data");
                    JSONObject jsonObjectSuccess = jsonObjectData.optJSONObject("success");
                    JSONArray jsonArrayDeliveryDates = jsonObjectSuccess.optJSONArray("delivery_date");
                    // the list outlives the view, so a view made again lists the dates once
                    arrayListDates.clear();
                    for(int i=0;i<jsonArrayDeliveryDates.length();i++){
                        JSONObject jsonObjectDeliveryDate = jsonArrayDeliveryDates.optJSONObject(i);
                        String deliveryDateString = jsonObjectDeliveryDate.names().optString(0);
                        String deliveryDateStatusString = jsonObjectDeliveryDate.optString(deliveryDateString);
                        // Only dates whose status is "Active", in any letter case, are listed; the
                        // rest are dropped entirely.
                        if(deliveryDateStatusString.equalsIgnoreCase("Active")){
                            // The same fixed suffix is appended to every entry, and dates_map
                            // keeps the raw date so the slot URL omits it.
                            arrayListDates.add(deliveryDateString+" 15:15:54");
                            dates_map.put(deliveryDateString+" 15:15:54",deliveryDateString);
                        }
                    }
                    // The last date whose raw value equals picked_date is selected, otherwise the
                    // first. With active dates A, B and C and B picked earlier, selected is 1. A
                    // null picked_date matches nothing, so index 0 is used.
                    int selected = 0;
                    for (int i = 0; i < arrayListDates.size(); i++) {
                        if (dates_map.get(arrayListDates.get(i)).equals(picked_date)) selected = i;
                    }
                    mAdapterDates.setSelection(selected);
                    mAdapterDates.notifyDataSetChanged();
                    // load the slots of the selected date
                    loadTimeSlots(arrayListDates.get(selected));
                }catch (Exception e){
                    // A parse failure ends here. So does an empty date list, when get(0) throws:
                    // the selection and notify have then run, but no slots are requested.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed date request is ignored and leaves both lists empty.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };
        requestQueue.add(stringRequest);
    }
}
