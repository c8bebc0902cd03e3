/*
 * Loads the addresses of the customer whose id GlobalMethods.getCustomerId returns, and lists them
 * in a RecyclerView, showing the empty-state text when none come back. onCreate builds the adapter
 * around the addresses list and loadAddresses posts an ADDRESS_LIST request. handleAddresses then
 * refills that same list and notifies the adapter. The selection mode from the intent goes to the
 * adapter as it is. onResume reloads only when the static Flags.NEW_ADDRESS_ADDED is set, and
 * clears it so that one addition causes one reload.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.adapters.AddressAdapter;
import in.shopview.rpsarcade.models.Address;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.Flags;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer's saved addresses. With extra selection_mode "on" (TimeSlotSelectionActivity), a tap
 * on an address posts it for the order through AddressAdapter and goes on to payment. "Add new
 * address" opens AddAddressActivity; the list reloads when an address was added there.
 */
public class AddressListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView no_content;
    private AddressAdapter addressAdapter;
    /**
     * handleAddresses clears and refills this instance rather than assigning a new one, then calls
     * notifyDataSetChanged on the adapter built around it.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * A new dialog is made on each load, and whichever listener answers dismisses the one this
     * field holds.
     */
    private CustomDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String selection_mode = getIntent().getStringExtra("selection_mode");
        // A missing extra counts as "off", so the adapter never receives a null mode.
        if (selection_mode == null) selection_mode = "off";

        recyclerView = findViewById(R.id.recyclerView);
        no_content = findViewById(R.id.no_content);
        addressAdapter = new AddressAdapter(this, this, addresses, selection_mode);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(addressAdapter);

        findViewById(R.id.add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AddressListActivity.this, AddAddressActivity.class));
            }
        });

        // onResume also runs after this, but it only reloads if the flag is set.
        loadAddresses();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before loading means that coming back again without a new address does
        // not fetch the list again.
        if (Flags.NEW_ADDRESS_ADDED) {
            Flags.NEW_ADDRESS_ADDED = false;
            loadAddresses();
        }
    }

    private void loadAddresses() {
        try {
            // The body is {"mod":"ADDRESS_LIST","data_arr":{"customer_id":...}}; JSONObject.put
            // can throw JSONException, which the catch below swallows, and then no request is
            // sent.
            JSONObject requestObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("customer_id", GlobalMethods.getCustomerId());
            requestObject.put("mod", "ADDRESS_LIST");
            requestObject.put("data_arr", data_arr);

            progressDialog = new CustomDialog(this);
            progressDialog.show();
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // Passing a JSON body makes Volley send a POST; the getHeaders override adds
            // GlobalMethods.getApiHeaders to it.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.storefront.example/sapi/v3/customer-address", requestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    handleAddresses(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the current list stays as it was and only a
                    // toast is shown.
                    progressDialog.dismiss();
                    GlobalMethods.showToast(AddressListActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    private void handleAddresses(JSONObject response) {
        // The list is cleared before the status check, so a reply that is not Success empties the
        // list and shows the no-content text.
        addresses.clear();
        // status_message is compared without regard to case; a missing key gives "" from optString
        // and counts as a failure.
        if (response.optString("status_message").equalsIgnoreCase("Success")) {
            JSONArray addressArray = response.optJSONObject("data").optJSONArray("success");
            // The null check covers a missing "success" array, which leaves the list empty.
            for (int i = 0; addressArray != null && i < addressArray.length(); i++) {
                JSONObject addressObject = addressArray.optJSONObject(i);
                Address address = new Address();
                // Every field is read with optString, so a missing key becomes "" instead of an
                // error; address_title becomes the address name.
                address.setAddress_id(addressObject.optString("address_id"));
                address.setAddress_name(addressObject.optString("address_title"));
                address.setFull_address(addressObject.optString("address"));
                address.setLandmark(addressObject.optString("landmark"));
                address.setState(addressObject.optString("state_name"));
                address.setCity(addressObject.optString("city_name"));
                address.setArea(addressObject.optString("area_name"));
                address.setLatitude(addressObject.optString("latitude"));
                address.setLongitude(addressObject.optString("longitude"));
                addresses.add(address);
            }
        }
        addressAdapter.notifyDataSetChanged();
        // The empty-state text is toggled after every successful response, including replies whose
        // status is not Success.
        no_content.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
