/*
 * Lets a store decline an order. It loads decline reasons from the master-list endpoint, lets the
 * user pick a status and a reason through FakeSpinnerActivity, and posts the decline to the
 * order-status-change endpoint. Before opening the picker, a click stores which field asked under
 * "spinnerDemandedBy" in the default SharedPreferences and publishes the options in
 * GlobalData.dataList. onResume then reads "dataListItemSelected" and "selectedDataListItem" to
 * fill that field. changeStatus maps the shown reason name back to its id through reasons_map.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.Flags;
import in.shopview.rpsarcade.utilities.GlobalData;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.views.RegularEditText;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeOrderStatusActivity extends AppCompatActivity {

    private String order_id, store_id;
    /**
     * Starts with the single option "Decline Order", set in onCreate.
     */
    private ArrayList<String> status_list = new ArrayList<>();
    /**
     * Maps a reason name to its reason_id. Duplicate names keep the last id, and text that is not
     * a key yields null, which JSONObject.put drops from the request body.
     */
    private Map<String, String> reasons_map = new HashMap<>();
    private Map<String, String> status_map = new HashMap<>();
    private AppCompatButton change_status;
    private RegularTextView reason_text, status_text;
    private RegularEditText comment;
    private SwitchCompat notify;
    private LinearLayout status_view, reason_view;
    private ArrayList<String> reasons_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_order_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // This sets the entry animation; onPause sets the matching exit animation.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        change_status = findViewById(R.id.change_status);
        status_text = findViewById(R.id.status);
        reason_text = findViewById(R.id.reason);
        comment = findViewById(R.id.comment);
        notify = findViewById(R.id.notify);
        status_view = findViewById(R.id.status_view);
        reason_view = findViewById(R.id.reason_view);
        // Both values come from the launch extras, and the call throws if the intent carries no
        // extras bundle.
        order_id = getIntent().getExtras().getString("order_id");
        store_id = getIntent().getExtras().getString("store_id");

        status_list.add("Decline Order");
        status_map.put("Decline Order", "5");
        // The status is preset to the first (and only) option, so the field shows "Decline Order"
        // before the picker is ever used.
        status_text.setText(status_list.get(0));

        String url = "https://api.example/sapi/v3/master-list";
        // Reasons load asynchronously; until they arrive reasons_list is empty and tapping the
        // reason field does nothing.
        callGetApi(url);

        status_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status_list.size() > 0) {
                    // Records which field opened the picker so onResume knows where to put the
                    // choice. GlobalData.dataList is a shared static that is replaced on every
                    // click.
                    saveValueInSharedPreferences("spinnerDemandedBy", "status");
                    Intent intent = new Intent(ChangeOrderStatusActivity.this, FakeSpinnerActivity.class);
                    GlobalData.dataList = status_list;
                    intent.putExtra("spinnerFor", "Choose Status");
                    startActivity(intent);
                }
            }
        });

        reason_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reasons_list.size() > 0) {
                    saveValueInSharedPreferences("spinnerDemandedBy", "reason");
                    Intent intent = new Intent(ChangeOrderStatusActivity.this, FakeSpinnerActivity.class);
                    GlobalData.dataList = reasons_list;
                    intent.putExtra("spinnerFor", "Choose Reason");
                    startActivity(intent);
                }
            }
        });
        change_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reason is checked only when the status text contains "Cancel", and "Click to
                // choose" is the placeholder it rejects. Any other status goes straight to
                // changeStatus.
                if (status_text.getText().toString().contains("Cancel")) {
                    if (reason_text.getText().toString().equalsIgnoreCase("Click to choose")) {
                        //show error
                        GlobalMethods.showToast(ChangeOrderStatusActivity.this, "Please choose a reason.");
                    } else {
                        changeStatus();
                    }
                } else {
                    changeStatus();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the picker activity opens over this screen.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void callGetApi(String url) {
        try {
            JSONObject jsonBody = new JSONObject();
            JSONObject data_arr = new JSONObject();
            // The body is {"mod":"ORDER_DECLINED","data_arr":{"searchKey":""}}.
            data_arr.put("searchKey", "");
            jsonBody.put("mod", "ORDER_DECLINED");
            jsonBody.put("data_arr", data_arr);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleOutput(response.toString());
                }
            }
                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GlobalMethods.showToast(ChangeOrderStatusActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // Sets an initial timeout of 0 ms with Volley's default retry count and backoff
            // multiplier.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(getRequest);
        } catch (Exception e) {
            //
        }
    }

    private void handleOutput(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status_msz = jsonObject.optString("status_message");
            // Only a "success" status_message (any case) is processed; any other reply is ignored
            // without a message.
            if (status_msz.equalsIgnoreCase("success")) {
                JSONObject optObject = jsonObject.optJSONObject("data");
                JSONArray success = optObject.optJSONArray("success");
                for (int i = 0; i < success.length(); i++) {
                    JSONObject valueObject = success.optJSONObject(i);
                    String reason_id = valueObject.optString("reason_id");
                    String reason_name = valueObject.optString("reason_name");
                    reasons_list.add(reason_name);
                    reasons_map.put(reason_name, reason_id);
                }
                // The first reason is preselected. An empty array makes get(0) throw into the
                // catch, which leaves the reason text unchanged.
                reason_text.setText(reasons_list.get(0));
            }
        } catch (Exception e) {
            //
        }
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before the picker activity starts
        // and reads it.
        editor.commit();
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getString(key, "");
    }

    private void saveBooleanValueInSharedPreferences(String key, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private boolean getBooleanValueFromSharedPreferences(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getBoolean(key, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before the value is read, so a later resume with no new selection does
        // not apply the old value again. An unrecognised spinnerDemandedBy value is ignored.
        if (getBooleanValueFromSharedPreferences("dataListItemSelected")) {
            saveBooleanValueInSharedPreferences("dataListItemSelected", false);//Resetting value
            String spinnerFor = getValueFromSharedPreferences("spinnerDemandedBy");
            switch (spinnerFor) {
                case "status":
                    String selected_value_status = getValueFromSharedPreferences("selectedDataListItem");
                    status_text.setText(selected_value_status);
                    break;
                case "reason":
                    String selected_value_reason = getValueFromSharedPreferences("selectedDataListItem");
                    reason_text.setText(selected_value_reason);
                    break;
            }
        }
    }

    private void changeStatus() {
        try {
            JSONObject jsonBody = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("order_id", order_id);
            // The store id is sent as added_by with added_type "Store", and the reason id is
            // looked up from the displayed reason text.
            data_arr.put("added_by", store_id);
            data_arr.put("added_type", "Store");
            data_arr.put("reason_id", reasons_map.get(reason_text.getText().toString()));
            data_arr.put("reason_comment", comment.getText().toString());
            jsonBody.put("mod", "DECLINED");
            jsonBody.put("data_arr", data_arr);
            // The dialog is shown after the request is queued and dismissed in both the success
            // and error callbacks.
            final CustomDialog materialDialog = new CustomDialog(ChangeOrderStatusActivity.this);
            RequestQueue queue = Volley.newRequestQueue(this);
            String url = "https://api.example/sapi/v3/order-status-change";
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    materialDialog.dismiss();
                    String status_msz = response.optString("status_message");
                    // On "Success" (any case), a snackbar appears, Flags.LIST_NEED_REFRESH is set
                    // at once for other screens to read, and the activity finishes 1500 ms later.
                    if (status_msz.equalsIgnoreCase("Success")) {
                        Snackbar.make(change_status, "Order Cancelled!", Snackbar.LENGTH_LONG).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                        Flags.LIST_NEED_REFRESH = true;
                    } else {
                        // Otherwise the server's message is shown and the screen stays open so the
                        // user can try again.
                        Snackbar.make(change_status, response.optString("status_message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    GlobalMethods.showToast(ChangeOrderStatusActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            queue.add(getRequest);
            materialDialog.show();
        } catch (Exception e) {
            //
        }
    }
}
