/*
 * Confirms a cash-on-delivery payment for the order whose ids are held in default shared
 * preferences. Pressing confirm posts an ORDER_PAYMENT_MODE request built from temp_store_id,
 * customer_id and order_id, with a progress dialog shown until a reply or error arrives. On a
 * "success" status, handleResponse opens OrderPlacedActivity in a fresh task with the same order
 * id and closes this screen; any other status is shown in a snackbar. showSuccessDialog builds a
 * dialog whose dismissal opens the home screen.
 */
package in.shopview.rpsarcade;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.utilities.GlobalMethods;

import org.json.JSONObject;

public class PaymentGatewayActivity extends AppCompatActivity {

    private AppCompatButton cancel, confirm;
    private RelativeLayout content_payment_gateway;
    /**
     * Created in confirmOrder and dismissed by whichever callback fires. Each confirm press
     * replaces the reference with a new dialog.
     */
    private MaterialDialog materialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        cancel = findViewById(R.id.cancel);
        confirm = findViewById(R.id.confirm);
        content_payment_gateway = findViewById(R.id.content_payment_gateway);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmOrder("https://console.storefront.example/sapi/v3/order-place-payment-mode");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the value is readable as soon as this returns.
        editor.commit();
    }

    private String getValueFromSharedPreferences(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }

    private void confirmOrder(String url) {
        try {
            JSONObject request = new JSONObject();
            JSONObject dataArr = new JSONObject();
            // A missing key becomes "" in the request, since the reader falls back to "".
            dataArr.put("store_id", getValueFromSharedPreferences("temp_store_id"));
            dataArr.put("customer_id", getValueFromSharedPreferences("customer_id"));
            dataArr.put("order_id", getValueFromSharedPreferences("order_id"));
            // The payment mode is fixed to cash on delivery, which is why the gateway and card
            // names are left empty.
            dataArr.put("payment_mode", "cod");
            dataArr.put("gateway_name", "");
            dataArr.put("card_name", "");

            request.put("mod", "ORDER_PAYMENT_MODE");
            request.put("data_arr", dataArr);

            materialDialog = GlobalMethods.getAndShowProgressDialog(this);
            RequestQueue queue = Volley.newRequestQueue(this);
            final JsonObjectRequest req = new JsonObjectRequest(url, request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    materialDialog.dismiss();
                    handleResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    GlobalMethods.showToast(PaymentGatewayActivity.this, getString(R.string.network_error));
                }
            });
            // A 5000 ms timeout with zero retries and no backoff means a single attempt; a timeout
            // reaches the error listener, which dismisses the dialog.
            req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
            queue.add(req);
            // Warn the user if no response has arrived after 10 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check runs 10 s after sending, whether or not this screen is still
                    // visible, and shows the toast only when no reply has been delivered by then.
                    if (!req.hasHadResponseDelivered()) {
                        GlobalMethods.showToast(PaymentGatewayActivity.this, "Slow Network Connection.");
                    }
                }
            }, 10000);
        } catch (Exception e) {}
    }

    private void handleResponse(JSONObject response) {
        try {
            // getString throws when status_message is absent; the catch then shows "Error
            // occurred.".
            if (response.getString("status_message").equalsIgnoreCase("success")) {
                // Empties the form before leaving, so the confirm button cannot be used again
                // during the transition.
                content_payment_gateway.removeAllViews();
                Intent intent = new Intent(PaymentGatewayActivity.this, OrderPlacedActivity.class);
                intent.putExtra("order_id", getValueFromSharedPreferences("order_id"));
                // NEW_TASK together with CLEAR_TASK drops every screen behind, so back from the
                // confirmation cannot return to checkout.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                Snackbar.make(confirm, response.getString("status_message"), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            GlobalMethods.showToast(this, "Error occurred.");
        }
    }

    /**
     * QUIT only dismisses the dialog. The dismiss listener then opens MultiViewHomeScreen, so any
     * way of closing the dialog leads home.
     */
    private void showSuccessDialog() {
        final MaterialDialog successMaterialDialog = new MaterialDialog.Builder(this)
                .title("Success")
                .content("Your Order has been placed successfully.\nWe will keep you updated.\nThanks for Shopping with CornerMart and supporting local business.")
                .positiveText("QUIT")
                .show();
        // The positive-button callback is attached through getBuilder() after show() has already
        // built the dialog.
        successMaterialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                successMaterialDialog.dismiss();
            }
        });

        successMaterialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Intent intent = new Intent(PaymentGatewayActivity.this, MultiViewHomeScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
