/*
 * Shows an address form prefilled from intent extras, checks the required fields, and posts the
 * address to a remote address endpoint. onCreate loads the customer id from the first locally
 * stored User row, binds the fields, fills state, city, area and pin code from the extras and
 * focuses the first blank field. onNextClick validates the form and then calls saveAddress.
 * saveAddress sends a JSON request through Volley and, on a status of "200", returns RESULT_OK to
 * the launching screen before closing.
 */
package in.shopview.rpsarcade.address;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressDetailsActivity extends AppCompatActivity {

    private EditText edt_address_state, edt_address_city, edt_address_area, edt_address_address, edt_address_landmark, edt_address_pin_code, edt_address_title;
    private CustomDialog customDialog;
    /**
     * Stays empty when no User row is stored, and is then sent to the server as an empty string.
     */
    private String customer_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_details);
        // initView must run before the extras are written into the fields below. getExtras is
        // dereferenced directly, so this screen expects to be started with extras.
        setUser();
        initView();
        Bundle extras = getIntent().getExtras();
        edt_address_state.setText(extras.getString("state"));
        edt_address_city.setText(extras.getString("city"));
        edt_address_area.setText(extras.getString("area"));
        edt_address_pin_code.setText(extras.getString("pin_code"));

        // Focus goes to the first empty field in form order. For example, with state and city
        // prefilled but area blank, area gets focus. Landmark is focused only when the first four
        // fields all have text, and pin code and title are never chosen here.
        if(edt_address_state.getText().toString().isEmpty()){
            edt_address_state.requestFocus();
        }else if(edt_address_city.getText().toString().isEmpty()){
            edt_address_city.requestFocus();
        }else if(edt_address_area.getText().toString().isEmpty()){
            edt_address_area.requestFocus();
        }else if(edt_address_address.getText().toString().isEmpty()){
            edt_address_address.requestFocus();
        }else
            edt_address_landmark.requestFocus();
    }

    private void initView() {
        edt_address_state = findViewById(R.id.edt_address_state);
        edt_address_city = findViewById(R.id.edt_address_city);
        edt_address_area = findViewById(R.id.edt_address_area);
        edt_address_address = findViewById(R.id.edt_address_address);
        edt_address_landmark = findViewById(R.id.edt_address_landmark);
        edt_address_pin_code = findViewById(R.id.edt_address_pin_code);
        edt_address_title = findViewById(R.id.edt_address_title);
    }

    /**
     * Every background is reset first, so only the field flagged by this click shows the error
     * look. At most one field is flagged per click: the first empty one in the order state, city,
     * area, address, title. Landmark and pin code are not checked and may be sent empty.
     */
    public void onNextClick(View view) {
        edt_address_state.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
        edt_address_city.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
        edt_address_area.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
        edt_address_address.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
        edt_address_landmark.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
        edt_address_pin_code.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
        edt_address_title.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
        if(isEmpty(edt_address_state)){
            edt_address_state.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_error));
        }else if(isEmpty(edt_address_city)){
            edt_address_city.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_error));
        }else if(isEmpty(edt_address_area)){
            edt_address_area.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_error));
        }else if(isEmpty(edt_address_address)){
            edt_address_address.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_error));
        }else if(isEmpty(edt_address_title)){
            edt_address_title.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_error));
        }
        else {
            saveAddress();
        }
    }

    /**
     * Text is not trimmed, so a field holding only spaces counts as filled.
     */
    private boolean isEmpty(EditText editText){
        return editText.getText().toString().isEmpty();
    }

    /**
     * Builds a body of the form {"mod": "ADD_ADDRESS", "data_arr": {...}} with the country fixed
     * to India. The progress dialog is created on the first save and reused on later clicks.
     */
    private void saveAddress(){
        try {
            if (customDialog == null)
                customDialog = new CustomDialog(AddressDetailsActivity.this);
            Bundle bundle = getIntent().getExtras();
            JSONObject json = new JSONObject(), data_arr = new JSONObject();
            json.put("mod", "ADD_ADDRESS");
            data_arr.put("customer_id", customer_id);
            data_arr.put("address_title", edt_address_title.getText().toString());
            data_arr.put("address", edt_address_address.getText().toString());
            data_arr.put("landmark", edt_address_landmark.getText().toString());
            data_arr.put("area_name", edt_address_area.getText().toString());
            data_arr.put("city_name", edt_address_city.getText().toString());
            data_arr.put("state_name", edt_address_state.getText().toString());
            data_arr.put("country_name", "India");
            data_arr.put("pincode", edt_address_pin_code.getText().toString());
            // The coordinates are the ones the map screen stored through
            // GlobalMethods.saveResponse before opening this form.
            data_arr.put("latitude", GlobalMethods.getResponse("temp_address_latitude"));
            data_arr.put("longitude", GlobalMethods.getResponse("temp_address_longitude"));
            json.put("data_arr", data_arr);
            // Volley calls these listeners on the main thread, so they can hide the dialog and
            // finish the activity directly.
            Volley.newRequestQueue(this).add(new JsonObjectRequest("https://api.example/sapi/v3/customer-address", json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    customDialog.hide();
                    // The status is compared as a string, ignoring case. A response without a
                    // status yields an empty string and fails the check. The screen still closes
                    // below without a result, so the caller sees RESULT_CANCELED.
                    if (response.optString("status").equalsIgnoreCase("200")) {
                        Toast.makeText(AddressDetailsActivity.this, "Address Saved", Toast.LENGTH_LONG).show();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error only the dialog closes, and the form stays open
                    // for another try.
                    customDialog.hide();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The request headers come from GlobalMethods and are fetched for each
                    // request.
                    return GlobalMethods.getApiHeaders();
                }
            });
            customDialog.show();
        } catch (Exception e) {
        }
    }

    private void setUser() {
        try {
            // Reads every stored User row through ActiveAndroid and takes the first as the current
            // customer.
            List<User> userList = new Select().from(User.class).execute();
            if (userList != null && userList.size() > 0) {
                this.customer_id = userList.get(0).getCustomer_id();
            }
        } catch (Exception e) {
        }
    }
}
