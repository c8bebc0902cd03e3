/*
 * Lets a user submit a store lead made of a business name, mobile number, business type and
 * optional remark, sent with a saved latitude and longitude. On creation it requests the business
 * types, filling a name list in server order and a name-to-id map. Tapping the selector builds
 * dropdown items from both and shows them in a pop-up anchored below the select view. Saving
 * validates the form, maps the chosen name back to its id and posts the lead behind a dialog.
 * Success shows a thank-you message and closes the screen after 1.5 seconds.
 */
package in.shopview.rpsarcade.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.DropDownItem;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeadInsertScreen extends BaseActivity {

    private CardView selectCard;
    private TextView selectBusinessType, select;
    private EditText mobile, name, remark;

    /**
     * Business type names in the order the server returned them, which sets the dropdown order.
     */
    private ArrayList<String> businessTypes = new ArrayList<>();
    /**
     * Name-to-id lookup. It builds the dropdown items and turns the selected name back into the id
     * sent on save. A duplicate name keeps its last id but appears twice in the list.
     */
    private Map<String,String> businessTypeMaps = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_inset_screen);

        selectCard = findViewById(R.id.selectCardView);
        select = findViewById(R.id.select);
        selectBusinessType = findViewById(R.id.selectBusinessType);
        mobile = findViewById(R.id.mobile);
        name = findViewById(R.id.name);
        remark = findViewById(R.id.remark);

        loadBusinessTypes();

        selectBusinessType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the types arrive both collections are empty, so the dropdown is built
                // with no items.
                try {
                    List<DropDownItem> dropDownItems = new ArrayList<>();
                    for (int i = 0; i < businessTypes.size(); i++) {
                        // Each item pairs a type's id, looked up by name, with the name itself.
                        dropDownItems.add(new DropDownItem(businessTypeMaps.get(businessTypes.get(i)), businessTypes.get(i)));
                    }

                    GlobalMethods.setPopUpWindow(LeadInsertScreen.this, selectCard, dropDownItems, selectBusinessType).showAsDropDown(select);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadBusinessTypes() {
        try {
            // Cleared first so that a repeated load does not append duplicates to the list.
            businessTypes.clear();
            businessTypeMaps.clear();

            JSONObject requestBody = new JSONObject();

            JSONObject jo = new JSONObject();
            jo.put("show_status", "");
            jo.put("searchKey", "");

            requestBody.put("mod", "BUSINESS_TYPE");
            requestBody.put("data_arr", jo);

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest request = new JsonObjectRequest("https://console.storefront.example/sapi/v3/master-list", requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleData(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleData(JSONObject response) {
        try {
            // Expects data.success to be an array of objects with business_type and id. A missing
            // data or success object throws, and the exception is caught, leaving the collections
            // empty or partly filled.
            JSONArray successArray = response.optJSONObject("data").optJSONArray("success");
            for(int i=0;i<successArray.length();i++) {
                String businessType = successArray.optJSONObject(i).optString("business_type");
                businessTypeMaps.put(businessType, successArray.optJSONObject(i).optString("id"));
                businessTypes.add(businessType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validation stops at the first failing check, in this order: the selector still shows its
     * placeholder text, the trimmed mobile is shorter than 10 characters, then the name is empty.
     * Only length is checked, so "12345 67890" passes with 11 characters.
     */
    public void onSavedClick(final View view) {
        if(selectBusinessType.getText().toString().equalsIgnoreCase("Select Business Type")) {
            Snackbar.make(selectBusinessType, "Please select Business Type!", Snackbar.LENGTH_SHORT).show();
            return;
        } else if(mobile.getText().toString().trim().length() < 10) {
            Snackbar.make(mobile, "Please enter valid 10 digits Mobile Number!", Snackbar.LENGTH_SHORT).show();
            mobile.requestFocus();
            return;
        } else if(name.getText().toString().isEmpty()) {
            Snackbar.make(name, "Please select Name!", Snackbar.LENGTH_SHORT).show();
            name.requestFocus();
            return;
        } else {
            try {
                final CustomDialog customDialog = new CustomDialog(this);
                JSONObject requestBody = new JSONObject();
                JSONObject jo = new JSONObject();
                jo.put("store_name", name.getText().toString());
                jo.put("mobile", mobile.getText().toString());
                // Maps the displayed name back to its id. The text must match a key exactly as
                // loaded.
                jo.put("business_type", businessTypeMaps.get(selectBusinessType.getText().toString()));
                jo.put("remark", remark.getText().toString());
                // Latitude and longitude are read from GlobalMethods' saved responses under these
                // keys, so they are whatever was last stored there.
                jo.put("latitude", GlobalMethods.getResponse("shopping_latitude"));
                jo.put("longitude", GlobalMethods.getResponse("shopping_longitude"));

                requestBody.put("mod", "CUSTOMER_STORE_LEAD");
                requestBody.put("data_arr", jo);

                RequestQueue requestQueue = Volley.newRequestQueue(this);
                JsonObjectRequest request = new JsonObjectRequest("https://console.storefront.example/sapi/v3/seller-register", requestBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        customDialog.dismiss();
                        // The status is compared as text, so optString matches both a numeric 200
                        // and the string "200".
                        if(response.optString("status").equalsIgnoreCase("200")) {
                            Snackbar.make(view, "Thanks for contributing", Snackbar.LENGTH_SHORT).show();
                            // The 1.5-second delay lets the snackbar be seen before the screen
                            // closes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1500);
                        } else {
                            GlobalMethods.showAlert(LeadInsertScreen.this, response.optString("status_message"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the dialog closes with no message, and the form keeps
                        // what was entered.
                        customDialog.dismiss();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return GlobalMethods.getApiHeaders();
                    }
                };
                requestQueue.add(request);
                // Shown after the request is queued; both the success and the error listener
                // dismiss it.
                customDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
