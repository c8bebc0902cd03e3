/*
 * Collects a full name and email, checks them, and registers the customer with a JSON POST built
 * from login details passed in the launching intent's extras. onProfileSaveClick is the entry
 * point: only when both fields pass does it call register. register sends the request and shows a
 * progress dialog; on a "200" status it stores a User record and returns RESULT_OK to the caller.
 * The two text watchers restore the normal background on a field as soon as the user edits it,
 * undoing the red error look that a failed check puts there.
 */
package in.shopview.rpsarcade;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.Map;

import org.json.JSONObject;

public class ProfileDetailActivity extends AppCompatActivity {

    private EditText full_name_txt, email_txt;
    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
        full_name_txt = findViewById(R.id.edt_profile_full_name);
        email_txt = findViewById(R.id.edt_profile_email);

        // Any edit to the name restores the normal background set by the layout, so the error look
        // from onProfileSaveClick lasts only until the user starts correcting the field.
        full_name_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                full_name_txt.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        email_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email_txt.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The name is checked first, so a missing surname is reported even when the email is also
     * wrong. The name passes only if a space remains after trimming: "Asha Rao" passes, while
     * "Asha" and " Asha " both fail. Only the failing field gets the error background and focus.
     */
    public void onProfileSaveClick(View view) {
        if (full_name_txt.getText().toString().trim().contains(" ")) {

            if (isValidEmail(email_txt.getText().toString())) {
                register();
            } else {

                email_txt.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_error));
                email_txt.requestFocus();
            }

        } else {
            full_name_txt.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_error));
            full_name_txt.setError("Enter First and Last Name");
            full_name_txt.requestFocus();
        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        Patterns.PHONE.matcher(target).matches();
        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Needs the launching intent to carry the username, register_key and google_device_id extras.
     * If the extras bundle is missing, the exception lands in the empty catch at the end, and
     * nothing is sent or shown.
     */
    private void register() {
        try {
            // The dialog is created on the first tap and reused on later ones.
            if (customDialog == null)
                customDialog = new CustomDialog(this);

            final Bundle bundle = getIntent().getExtras();

            JSONObject mainJSON = new JSONObject();
            JSONObject jsonObject = new JSONObject();

            mainJSON.put("mod", "CUSTOMER_REG");
            jsonObject.put("username", bundle.getString("username"));
            jsonObject.put("register_by", "mobile");
            jsonObject.put("register_key", bundle.getString("register_key"));
            jsonObject.put("google_device_id", bundle.getString("google_device_id"));
            jsonObject.put("whiteLabel", "Gold");
            jsonObject.put("email", email_txt.getText().toString());
            // The username extra doubles as the mobile number, in line with register_by being
            // "mobile".
            jsonObject.put("mobile", bundle.getString("username"));
            jsonObject.put("name", full_name_txt.getText().toString());
            // Coordinates are read through GlobalMethods from shared preferences under
            // user_latitude and user_longitude; no location lookup happens here.
            jsonObject.put("latitude", GlobalMethods.getFromSharedPreferences(this, "user_latitude"));
            jsonObject.put("longitude", GlobalMethods.getFromSharedPreferences(this, "user_longitude"));

            mainJSON.put("data_arr", jsonObject);

            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    "https://console.storefront-api.example/sapi/v3/customer-reg", mainJSON, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    customDialog.hide();

                    // The status is compared as a string. Because optString converts numbers, both
                    // a numeric 200 and the text "200" pass.
                    if (response.optString("status").equalsIgnoreCase("200")) {
                        JSONObject optJSONData = response.optJSONObject("data");

                        JSONObject optJSONSuccess = optJSONData.optJSONObject("success");

                        // The saved User holds the name and email as typed, the server's
                        // customer_id, and an empty profile image. QueryListingActivity later
                        // reads the first stored User to decide whether someone is logged in and
                        // which customer_id to send.
                        User user = new User();
                        user.setCustomer_id(optJSONSuccess.optString("customer_id"));
                        user.setName(full_name_txt.getText().toString());
                        user.setMobile(bundle.getString("username"));
                        user.setEmail(email_txt.getText().toString());
                        user.setProfile_image("");
                        user.save();

                        setResult(Activity.RESULT_OK);
                        finish();

                    }

                    // This runs for every successful network response. A non-200 status therefore
                    // also closes the screen, leaving the caller with the default canceled result.
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the dialog is hidden; the screen stays open so the
                    // user can tap save again.
                    customDialog.hide();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            queue.add(jsonObjectRequest);

            // The dialog is shown after queuing. Volley delivers callbacks later on the main
            // thread, so hide cannot run before this show.
            customDialog.show();

        } catch (Exception e) {

        }
    }
}
