/*
 * Sets up a recurring delivery for an existing order and sends it to the server. On creation it
 * reads the customer id from the first stored User and fixes the start date as today and the end
 * date two months later, both as dd-MM-yyyy. A spinner shows only the daily, weekly or monthly
 * panel that matches the selected type. Confirm reads the visible panel to fill label_name and
 * delivery_day, then confirm() posts them with the store id, the order id extra and both dates
 * while a progress dialog is shown. On success the screen returns RESULT_OK and closes; any other
 * status message is shown as a toast.
 */
package in.shopview.rpsarcade;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.shopview.rpsarcade.adapters.WeekDayAdapter;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.DummyClass;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

public class SetRecurringOrderActivity extends BaseActivity {
    private View dailyView, weeklyView, monthlyView;
    /**
     * customer_id starts empty, so the request carries an empty string when no User row could be
     * read.
     */
    private String customer_id = "", start_date, end_date, delivery_day, label_name;
    private ArrayAdapter<CharSequence> arrayAdapter;
    private AppCompatSpinner recurrence_type;
    private RecyclerView recyclerView1, recyclerView2;
    private LinearLayoutManager linearLayoutManager1, linearLayoutManager2;
    private WeekDayAdapter weekDayAdapter1, weekDayAdapter2;
    private Calendar calendar;
    private EditText label1, label2;
    private Button confirm;
    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_recurring_order);
        setUser();
        calendar = Calendar.getInstance();
        DateFormat sdf_date = new SimpleDateFormat("dd-MM-yyyy");
        start_date = sdf_date.format(calendar.getTime());
        // Calendar.add keeps the day of the month where it exists and clamps it otherwise, so a
        // start on the 31st with a 30-day month two months later ends on the 30th.
        calendar.add(Calendar.MONTH, 2);
        end_date = sdf_date.format(calendar.getTime());

        recurrence_type = findViewById(R.id.recurrence_type);
        dailyView = findViewById(R.id.dailyView);
        monthlyView = findViewById(R.id.monthlyView);
        weeklyView = findViewById(R.id.weeklyView);

        recyclerView1 = findViewById(R.id.recyclerView1);
        recyclerView2 = findViewById(R.id.recyclerView2);

        label1 = findViewById(R.id.label1);
        label2 = findViewById(R.id.label2);

        confirm = findViewById(R.id.confirm);

        // Grid managers with four columns lay the seven week days out four per row;
        // GridLayoutManager is a subclass of LinearLayoutManager, so the fields accept it.
        linearLayoutManager1 = new GridLayoutManager(this, 4);
        linearLayoutManager2 = new GridLayoutManager(this, 4);

        // The daily panel's adapter is read as a set of days through getSelectedDays, and the
        // weekly panel's adapter as one index through getSelectedIndex.
        weekDayAdapter1 = new WeekDayAdapter(this, DummyClass.getWeekDays(), 2);
        weekDayAdapter2 = new WeekDayAdapter(this, DummyClass.getWeekDays(), 1);

        recyclerView1.setAdapter(weekDayAdapter1);
        recyclerView2.setAdapter(weekDayAdapter2);
        recyclerView1.setLayoutManager(linearLayoutManager1);
        recyclerView2.setLayoutManager(linearLayoutManager2);

        arrayAdapter = ArrayAdapter.createFromResource(this, R.array.recurring_type,
                android.R.layout.simple_spinner_dropdown_item);
        recurrence_type.setAdapter(arrayAdapter);

        recurrence_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // All panels are hidden first, so a selection text that matches no case leaves
                // none visible and Confirm then does nothing.
                dailyView.setVisibility(View.GONE);
                weeklyView.setVisibility(View.GONE);
                monthlyView.setVisibility(View.GONE);
                // Matches the displayed text of R.array.recurring_type, so those entries must read
                // exactly Daily, Weekly and Monthly.
                switch (recurrence_type.getSelectedItem().toString()) {
                    case "Daily":
                        dailyView.setVisibility(View.VISIBLE);
                        break;

                    case "Weekly":
                        weeklyView.setVisibility(View.VISIBLE);
                        break;

                    case "Monthly":
                        monthlyView.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Check for the visible view.
                if (dailyView.isShown()) {
                    // Only one panel is visible at a time, so at most one branch runs.
                    if (weekDayAdapter1.getSelectedDays().isEmpty())
                        Toast.makeText(SetRecurringOrderActivity.this, "Please select at least one day!", Toast.LENGTH_SHORT).show();
                    else if (label1.getText().toString().isEmpty()) {
                        label1.setError("Enter label!");
                        label1.requestFocus();
                    } else {
                        label_name = label1.getText().toString();
                        delivery_day = "";
                        // Joins the days with a trailing comma after each one, then cuts the last
                        // comma; selected values a and b give "a,b". The list is known to be
                        // non-empty here, so the cut never goes below zero.
                        ArrayList selectedDays = weekDayAdapter1.getSelectedDays();
                        for (int i = 0; i < selectedDays.size(); i++) {
                            delivery_day = delivery_day + selectedDays.get(i) + ",";
                        }
                        delivery_day = delivery_day.substring(0, delivery_day.length() - 1);
                        confirm();
                    }
                    return;
                }

                if (weeklyView.isShown()) {
                    if (weekDayAdapter2.getSelectedIndex() == -1)
                        Toast.makeText(SetRecurringOrderActivity.this, "Please select weekday!", Toast.LENGTH_SHORT).show();
                    else if (label2.getText().toString().isEmpty()) {
                        label2.setError("Enter label!");
                        label2.requestFocus();
                    } else {
                        label_name = label2.getText().toString();
                        // The adapter index starts at 0, so the first day shown is sent as "1".
                        delivery_day = String.valueOf(weekDayAdapter2.getSelectedIndex() + 1);
                        confirm();
                    }
                    return;
                }

                if (monthlyView.isShown()) {
                    // The monthly panel has no fields: the order recurs on the start date's day
                    // of the month, labelled with the recurrence type.
                    label_name = recurrence_type.getSelectedItem().toString();
                    // start_date begins with a two-digit day, and parsing it drops any leading
                    // zero, so "05-…" is sent as "5".
                    delivery_day = String.valueOf(Integer.parseInt(start_date.substring(0, 2)));
                    confirm();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the Back button; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    private void confirm() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", GlobalMethods.getResponse("selected_store_id"));
            // Needs an "order_id" extra; if the intent has no extras the call throws, the outer
            // catch takes it, and no request is sent.
            data_arr.put("order_id", getIntent().getExtras().getString("order_id"));
            data_arr.put("customer_id", customer_id);
            data_arr.put("calling_source", "Android");
            data_arr.put("calling_app_name", "ShopView");
            data_arr.put("white_label", "Regular");
            data_arr.put("recurring_label", label_name);
            data_arr.put("start_date", start_date);
            data_arr.put("end_date", end_date);
            data_arr.put("delivery_day", delivery_day);
            jsonObject.put("mod", "NEW_RECURRING_REQUEST");
            jsonObject.put("data_arr", data_arr);
            Log.d(CheckOutScreen.class.getSimpleName(), jsonObject.toString());
            customDialog = new CustomDialog(this);
            final RequestQueue requestQueue = App.getRequestQueue(this);
            final JsonObjectRequest req = new JsonObjectRequest("https://console.api-host.example/sapi/v3/recurring-order", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            customDialog.dismiss();
                            try {
                                // optString yields an empty string when the key is absent, so a
                                // reply without status_message goes to the else branch.
                                if (response.optString("status_message").equalsIgnoreCase("success")) {
                                    Toast.makeText(SetRecurringOrderActivity.this, "Recurring Order Set!", Toast.LENGTH_SHORT).show();
                                    // RESULT_OK lets the screen that started this one know that
                                    // the recurring order was created.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    Toast.makeText(SetRecurringOrderActivity.this, response.optString("status_message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.dismiss();
                    GlobalMethods.showToast(SetRecurringOrderActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every attempt carries the shared API headers from
                    // GlobalMethods.getApiHeaders.
                    return GlobalMethods.getApiHeaders();
                }
            };
            // Ten-second timeout, zero retries and no backoff multiplier, so the request is tried
            // exactly once.
            req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0));
            requestQueue.add(req);
            customDialog.show();
            // Fifteen seconds after queuing, later than the ten-second timeout, it warns of a slow
            // network only if no response has been delivered to the request by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!req.hasHadResponseDelivered())
                        GlobalMethods.showToast(SetRecurringOrderActivity.this, "Slow Network Connection.");
                }
            }, 15000);
        } catch (Exception e) {
        }
    }

    private void setUser() {
        try {
            // Takes the first User row; an empty table makes get(0) throw, the catch takes it, and
            // customer_id stays empty.
            User user = new Select().from(User.class).execute().get(0);
            if (user != null)
                customer_id = user.getCustomer_id();
        } catch (Exception e) {
        }
    }
}
