/*
 * Lets a customer pick a delivery date and time slot for a store, then moves on to address
 * selection. onCreate wires the views and fires a GET built from the store id in default shared
 * preferences plus selected_date, and handleResponse fills datesList and timeSlots from the reply.
 * The arrow handlers move date_counter through datesList, read date_key and date_value from the
 * stored JSON text and fetch again, while the floating button saves selected_date as booking_date
 * and opens AddressListActivity. When a date has no slots, the current half-hour window is saved
 * as booking_time_slot instead. checkOut and its JSONObject handler post the saved booking fields
 * and open the payment screen on success.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.adapters.TimeSlotAdapter;
import in.shopview.rpsarcade.models.TimeSlot;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.views.BoldTextView;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeSlotSelectionActivity extends AppCompatActivity {

    private ImageView next, prev;
    /**
     * Key of the shown date, sent as the last URL path segment; it stays empty until the first
     * reply supplies a date, so the first request ends in a slash.
     */
    private String selected_date = "";
    private FloatingActionButton nextFab;
    private ProgressBar progressBar;
    private RegularTextView date;
    private String api_url;
    private CardView cardView1, cardView2;
    private BoldTextView commitment_time;

    private RecyclerView recyclerView;
    /**
     * Each entry is one delivery_date object kept as its JSON text, parsed again whenever an arrow
     * selects it.
     */
    private ArrayList<String> datesList = new ArrayList<>();
    /**
     * Backs the adapter directly, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<TimeSlot> timeSlots = new ArrayList<>();
    private TimeSlotAdapter timeSlotAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Index into datesList. The arrow handlers keep it within the list, wrapping at both ends.
     */
    private int date_counter = 0;
    private String display_date;
    private MaterialDialog materialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_slot_selection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        nextFab = findViewById(R.id.nextFab);
        // Kept hidden until a reply shows a date with no slots; each date change hides it again.
        nextFab.hide();
        recyclerView = findViewById(R.id.timeSlotsRecyclerView);
        next = findViewById(R.id.next);
        prev = findViewById(R.id.previous);
        progressBar = findViewById(R.id.progressBar);
        date = findViewById(R.id.date);
        cardView1 = findViewById(R.id.cardView);
        cardView2 = findViewById(R.id.cardView2);
        commitment_time = findViewById(R.id.commitment_time);
        timeSlotAdapter = new TimeSlotAdapter(timeSlots, this, this);
        // Three slot cells per row.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setAdapter(timeSlotAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The first fetch runs with selected_date empty; its reply then supplies the first date
        // and key.
        callGetTimeSlots();

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from the first date to the last one.
                if (date_counter == 0) {
                    // With five dates, pressing back at index 0 lands on index 4.
                    date_counter = datesList.size() - 1;
                } else {
                    date_counter--;
                }
                nextFab.hide();
                // Clearing before the new request keeps the previous date's slots from showing
                // while the fetch is pending.
                timeSlots.clear();
                timeSlotAdapter.notifyDataSetChanged();
                // A parse failure here is swallowed: the counter has already moved, but the label
                // stays on the old date and no fetch is made.
                try {
                    JSONObject jsonObject = new JSONObject(datesList.get(date_counter));
                    selected_date = jsonObject.optString("date_key");
                    display_date = jsonObject.optString("date_value");
                    date.setText(display_date);
                    callGetTimeSlots();
                } catch (Exception e) {

                }
            }
        });

        // Mirror of the previous-date handler: the last date wraps to 0.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With five dates, index 4 goes to 0; with an empty list, size minus one is -1, so
                // the counter resets to 0 and the get below throws inside the try.
                if (date_counter >= datesList.size() - 1) {
                    date_counter = 0;
                } else {
                    date_counter++;
                }
                nextFab.hide();
                timeSlots.clear();
                timeSlotAdapter.notifyDataSetChanged();
                try {
                    JSONObject jsonObject = new JSONObject(datesList.get(date_counter));
                    selected_date = jsonObject.optString("date_key");
                    display_date = jsonObject.optString("date_value");
                    date.setText(display_date);
                    callGetTimeSlots();
                } catch (Exception e) {

                }
            }
        });

        nextFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the key of the date now shown; booking_time_slot is written by
                // handleResponse only for dates that return no slots.
                saveValueInSharedPreferences("booking_date", selected_date);
                Intent intent = new Intent(TimeSlotSelectionActivity.this, AddressListActivity.class);
                intent.putExtra("selection_mode", "on");
                startActivity(intent);
            }
        });
    }

    private void callGetTimeSlots() {
        // Builds fetch-store-time-slot/<store id>/<date key>; a missing store id reads as empty
        // and leaves an empty path segment.
        api_url = "https://console.storefront.example/sapi/v3/fetch-store-time-slot/"
                + getValueFromSharedPreferences("temp_store_id")
                + "/"
                + selected_date;
        getTimeSlots(api_url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving uses the reverse animation pair of the one set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getTimeSlots(String API_URL) {

        // Volley delivers both callbacks on the main thread; on failure only the spinner is
        // hidden, leaving the previous lists and labels on screen.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // A new queue is created for every call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
        // Shown after enqueueing; both listeners hide it again.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void handleResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any status other than success leaves the lists and views untouched; a missing data
            // or success object causes a null dereference that the catch absorbs the same way.
            if (jsonObject.optString("status_message").equalsIgnoreCase("success")) {
                JSONArray deliveryDateJsonArray = jsonObject.optJSONObject("data").optJSONObject("success").optJSONArray("delivery_date");
                // Dates are rebuilt from every reply, so the list follows the server on each
                // fetch.
                datesList.clear();
                for (int i = 0; i < deliveryDateJsonArray.length(); i++) {
                    datesList.add(deliveryDateJsonArray.optJSONObject(i).toString());
                }
                // Index 0 holds on the first load and after wrapping to the start; the label and
                // key are then refreshed from the reply's first date, which replaces the empty key
                // of the first request.
                if (date_counter == 0) {
                    JSONObject dateObject = new JSONObject(datesList.get(date_counter));
                    selected_date = dateObject.optString("date_key");
                    display_date = dateObject.optString("date_value");
                    this.date.setText(display_date);
                }
                JSONArray deliverySlotJsonArray = jsonObject.optJSONObject("data").optJSONObject("success").optJSONArray("delivery_slot");
                timeSlots.clear();
                // Each slot object is read by its first key: the key becomes the label, its value
                // the status, and the loop index the id, so {"A":"B"} at position 2 gives id "2",
                // label "A", status "B".
                for (int i = 0; i < deliverySlotJsonArray.length(); i++) {
                    JSONObject slotObject = deliverySlotJsonArray.optJSONObject(i);
                    TimeSlot timeSlot = new TimeSlot();
                    timeSlot.setTime_slot_id(String.valueOf(i));
                    timeSlot.setTime_slot(slotObject.names().optString(0));
                    timeSlot.setStatus(slotObject.optString(slotObject.names().optString(0)));
                    timeSlots.add(timeSlot);
                    timeSlotAdapter.notifyItemInserted(i);
                }
                // With no slots, the grid and spinner are hidden, the floating button is offered,
                // the commitment minutes from the reply are shown, and the current half-hour
                // window is saved as the booking slot.
                if (timeSlots.isEmpty()) {
                    cardView1.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    nextFab.show();
                    cardView2.setVisibility(View.VISIBLE);
                    String minutes = jsonObject.optJSONObject("data").optJSONObject("success").optString("delivery_commitment_time");
                    commitment_time.setText("Delivery commitment in next " + minutes + " minutes.");
                    saveValueInSharedPreferences("booking_time_slot", getCurrentTimeSlot());
                    // When the stored store status equals "Yes" ignoring case, the closed-store
                    // message replaces the commitment text and the button is hidden again, so the
                    // user cannot continue.
                    if (getValueFromSharedPreferences("selected_store_status").equalsIgnoreCase("Yes")) {
                        commitment_time.setText("Store is closed. Your order cannot be processed this time.\nPlease try during business hours.");
                        nextFab.hide();
                    }
                } else {
                    // A date with slots shows the grid again after a date without them hid it.
                    cardView1.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    cardView2.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * commit writes synchronously, so a value saved just before startActivity is already stored
     * when that call runs.
     */
    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as an empty string, never null.
        return preferences.getString(key, "");
    }

    /**
     * Sends the stored store, customer, order, address, date and slot as an ORDER_ADDRESS request;
     * every field comes from default shared preferences and is empty when absent.
     */
    private void checkOut(String API_URL) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", getValueFromSharedPreferences("temp_store_id"));
            data_arr.put("customer_id", getValueFromSharedPreferences("customer_id"));
            data_arr.put("order_id", getValueFromSharedPreferences("order_id"));
            data_arr.put("address_id", getValueFromSharedPreferences("address_id"));
            data_arr.put("booking_date", getValueFromSharedPreferences("booking_date"));
            data_arr.put("booking_time_slot", getValueFromSharedPreferences("booking_time_slot"));
            jsonObject.put("mod", "ORDER_ADDRESS");
            jsonObject.put("data_arr", data_arr);

            materialDialog = GlobalMethods.getAndShowProgressDialog(TimeSlotSelectionActivity.this);

            RequestQueue requestQueue = Volley.newRequestQueue(TimeSlotSelectionActivity.this);
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(API_URL, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    materialDialog.dismiss();
                    handleResponse(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    GlobalMethods.showToast(TimeSlotSelectionActivity.this, getString(R.string.network_error));
                }
            });
            // Five-second timeout with no retries, so one failure goes straight to the error
            // listener.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
            requestQueue.add(jsonObjectRequest);

            // Ten seconds later a toast warns if no response has been delivered yet; it does not
            // cancel the request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!jsonObjectRequest.hasHadResponseDelivered()) {
                        GlobalMethods.showToast(TimeSlotSelectionActivity.this, "Slow Network Connection.");
                    }
                }
            }, 10000);

        } catch (Exception e) {

        }

    }

    private void handleResponse(JSONObject response) {
        try {
            // getString throws when status_message is absent, which leads to the toast; any status
            // other than success is shown verbatim in a snackbar.
            if (response.getString("status_message").equalsIgnoreCase("success")) {
                Intent intent = new Intent(this, PaymentGatewayActivity.class);
                startActivity(intent);
            } else {
                Snackbar.make(next, response.getString("status_message"), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            GlobalMethods.showToast(this, "Error occurred.");
        }
    }

    // Slot from now until thirty minutes ahead, in 12-hour form.
    private String getCurrentTimeSlot() {

        Calendar calendar = Calendar.getInstance();
        int current_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // At 14:45, end minutes of 75 roll over to 15 and the end hour to 15; both labels become
        // PM, giving "02:45 PM - 03:15 PM".
        int end_minutes = minutes + 30;
        int end_hour;

        if (end_minutes >= 60) {
            end_minutes = end_minutes - 60;
            end_hour = current_hour + 1;
        } else {
            end_hour = current_hour;
        }

        String am_pm1 = current_hour >= 12 ? "PM" : "AM";
        // The end label is taken from the 24-hour end hour before it is reduced, so 11:40 gives
        // "11:40 AM - 12:10 PM", with 12 left unchanged.
        String am_pm2 = end_hour < 12 ? "AM" : "PM";
        if (end_hour > 12) {
            end_hour = end_hour - 12;
        }

        String currentHourString = String.valueOf(current_hour > 12 ? current_hour - 12 : current_hour);
        String currentMinutesString = String.valueOf(minutes);
        String endHourString = String.valueOf(end_hour);
        String endMinutesString = String.valueOf(end_minutes);

        // Single digits are zero-padded to keep the hh:mm form.
        if (currentHourString.length() < 2) {
            currentHourString = "0" + currentHourString;
        }
        if (currentMinutesString.length() < 2) {
            currentMinutesString = "0" + currentMinutesString;
        }
        if (endHourString.length() < 2) {
            endHourString = "0" + endHourString;
        }
        if (endMinutesString.length() < 2) {
            endMinutesString = "0" + endMinutesString;
        }

        return currentHourString + ":" + currentMinutesString + " " + am_pm1 + " - " + endHourString + ":" + endMinutesString + " " + am_pm2;
    }
}
