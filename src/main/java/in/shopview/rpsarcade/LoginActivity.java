/*
 * Lets the user verify a mobile number and then log in against the customer-registration API,
 * returning RESULT_OK to the caller once a customer record exists. onRequestOtpClick sends the
 * number to VerifyNumberScreen (request 123), and a successful result there loads registerKey,
 * sets verified and calls login(). login() posts CUSTOMER_LOGIN: status 200 saves a local User,
 * while 410 opens ProfileDetailActivity (request 159). After a 200 response, or after the profile
 * screen returns OK, updateCustomerDetailsOnFirebase writes a Firestore record and the activity
 * finishes. The verified and registerKey fields carry state from the verification result into
 * every later login() call.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import in.shopview.rpsarcade.activities.VerifyNumberScreen;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    public static int APP_REQUEST_CODE = 99;

    private EditText edt_mobile_number;
    private String phoneNumberString, registerKey;

    private CustomDialog customDialog;
    /**
     * Becomes true only after VerifyNumberScreen returns RESULT_OK; from then on the request
     * button calls login() directly and skips verification.
     */
    private boolean verified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edt_mobile_number = findViewById(R.id.edt_mobile_number);
        edt_mobile_number.requestFocus();

        edt_mobile_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key or the keyboard's Done action takes the same path as the
                // button; returning false leaves the event unconsumed.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    onRequestOtpClick(edt_mobile_number);
                }
                return false;
            }
        });


        edt_mobile_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit swaps the error background set by onRequestOtpClick back to the normal
                // one, so the error mark clears as soon as the user types.
                edt_mobile_number.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onPpClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.storefront-app.example/grocery/privacy-policy"));
        startActivity(intent);
    }

    public void onRequestOtpClick(View view) {
        if (verified) {
            login();
        } else {
            // Only the length is checked, with nothing on the characters. For example, "12345" (5
            // characters) gets the error background, while a 10-digit number goes on to
            // verification.
            if (edt_mobile_number.getText().toString().length() >= 9) {
                phoneLogin("+91", edt_mobile_number.getText().toString(), "IN");
            } else {
                edt_mobile_number.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_error));
            }
        }
    }

    /**
     * Only the phone number is handed to the verification screen, and request code 123 routes its
     * result back to onActivityResult.
     */
    public void phoneLogin(String countryCallingCode, String phoneNumber, String countryIso) {

        Intent in = new Intent(LoginActivity.this, VerifyNumberScreen.class);
        in.putExtra("mobileNumber", phoneNumber);
        startActivityForResult(in, 123);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 123 is the verification screen started by phoneLogin, and code 159 is the profile
        // screen started from login() on a 410 status.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                // The key read here is sent as register_key by login(). The field is disabled
                // because login() reads the number from it again, so the verified number cannot
                // change afterwards.
                registerKey = GlobalMethods.getFromSharedPreferences(this, "firebaseAuthId");
                edt_mobile_number.setEnabled(false);
                verified = true;
                login();
            }
        } else if (requestCode == 159) {
            if (resultCode == RESULT_OK) {
                // Once the new customer's profile is completed, this path finishes the same way as
                // a 200 login.
                updateCustomerDetailsOnFirebase();
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void login() {
        try {
            // Created once and reused, since login() can run more than once (for example by
            // pressing the button again after verification).
            if (customDialog == null) {
                customDialog = new CustomDialog(this);
            }
            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            jsonObject.put("mod", "CUSTOMER_LOGIN");
            data_arr.put("username", edt_mobile_number.getText().toString());
            data_arr.put("register_key", registerKey);
            data_arr.put("google_device_id", GlobalMethods.getFromSharedPreferences(LoginActivity.this, "FCMDeviceToken"));
            data_arr.put("whiteLabel", "Gold");
            data_arr.put("latitude", GlobalMethods.getFromSharedPreferences(this, "user_latitude"));
            data_arr.put("longitude", GlobalMethods.getFromSharedPreferences(this, "user_longitude"));
            jsonObject.put("data_arr", data_arr);

            RequestQueue requestQueue = Volley.newRequestQueue(LoginActivity.this);

            // The body is {"mod":"CUSTOMER_LOGIN","data_arr":{...}}, where data_arr holds the
            // number, register key, FCM token, a fixed whiteLabel and the stored coordinates.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.storefront-app.example/sapi/v3/customer-reg", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    customDialog.hide();
                    // 410: customer not registered yet, collect profile details first
                    if (response.optString("status").equalsIgnoreCase("410")) {
                        Intent in = new Intent(LoginActivity.this, ProfileDetailActivity.class);
                        in.putExtra("username", edt_mobile_number.getText().toString());
                        in.putExtra("register_key", registerKey);
                        in.putExtra("google_device_id", GlobalMethods.getFromSharedPreferences(LoginActivity.this, "FCMDeviceToken"));
                        startActivityForResult(in, 159);
                    } else if (response.optString("status").equalsIgnoreCase("200")) {
                        Log.i(LoginActivity.class.getSimpleName(), response.toString());
                        JSONObject jsonObject = response.optJSONObject("data").optJSONObject("success");
                        User user = new User();
                        user.setCustomer_id(jsonObject.optString("customer_id"));
                        user.setName(jsonObject.optString("name"));
                        user.setMobile(jsonObject.optString("mobile"));
                        user.setEmail(jsonObject.optString("email"));
                        user.setProfile_image(jsonObject.optString("profile_image"));
                        user.save();

                        updateCustomerDetailsOnFirebase();

                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.hide();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    // Every request from this screen carries the shared API headers from
                    // GlobalMethods.
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(jsonObjectRequest);
            // Volley delivers callbacks on the main thread after this method returns, so the
            // dialog is shown before either listener can hide it.
            customDialog.show();
        } catch (Exception e) {
            // A failure while building the JSON or the request is only logged, and because show()
            // comes last, no dialog is left open.
            Log.d(LoginActivity.class.getSimpleName(), "Error Occurred: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes a document named by customer_id under CustomerInfo/2020/LIVE holding the id, the FCM
     * token and the name; set() without merge options replaces that document's fields. Only
     * success is logged, and exceptions thrown while building the call are printed.
     */
    private void updateCustomerDetailsOnFirebase() {
        try {
            CollectionReference customerInfoLiveRef = FirebaseFirestore.getInstance()
                    .collection("CustomerInfo")
                    .document("2020")
                    .collection("LIVE");

            final Map<String, Object> customerInfoCollectionMap = new HashMap<>();
            customerInfoCollectionMap.put("customerId", GlobalMethods.getCustomerField(this, "customer_id"));
            customerInfoCollectionMap.put("FCMDeviceToken", GlobalMethods.getFromSharedPreferences(this, "FCMDeviceToken"));
            customerInfoCollectionMap.put("customerName", GlobalMethods.getCustomerField(this, "full_name"));

            customerInfoLiveRef.document(GlobalMethods.getCustomerField(this, "customer_id"))
                    .set(customerInfoCollectionMap)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(LoginActivity.class.getSimpleName(), "Saved Customer Info On Firebase!");
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
