/*
 * Shows the confirmation screen after an order is placed. onCreate clears the date and time
 * selection flags and deletes the cart rows for the selected store. It fills the labels from
 * values cached through GlobalMethods.getResponse, then fetches the order detail so handleResponse
 * can overwrite the type, amount and slot with server data. The order id arrives as an intent
 * extra and is reused by every button that opens a follow-up screen. A Facebook share button is
 * wired to a CallbackManager, and onActivityResult forwards results to that manager so the share
 * callbacks fire. Leaving by the home button or by back starts the main screen and then the store
 * home screen, so the store screen ends up on top.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import in.shopview.rpsarcade.activities.FullImageViewActivity;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.views.BoldTextView;
import in.shopview.rpsarcade.views.RegularTextView;

import org.json.JSONObject;

public class OrderPlacedActivity extends BaseActivity {

    private BoldTextView store_name, order_time_slot, order_detail, order_amount, order_type;
    private RegularTextView store_address;
    private Button back_to_home, order_detail_old, quit;
    /**
     * Read from the launching intent's "order_id" extra, then reused in the title, the detail URL
     * and the extras of each follow-up screen.
     */
    private String order_id;
    private ShareButton shareButton;
    private TextView order_set_recurring;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_placed);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // Resetting both flags means the next checkout starts with no date or time chosen.
        GlobalMethods.saveBooleanValueInSharedPreferences(this, "date_selected", false);
        GlobalMethods.saveBooleanValueInSharedPreferences(this, "time_selected", false);

        // Runs before anything else reads the store id, and relies on "selected_store_id" still
        // naming the store the order was placed with.
        clearCart();

        store_name = findViewById(R.id.store_name);
        order_detail = findViewById(R.id.order_detail);
        order_amount = findViewById(R.id.order_amount);
        order_time_slot = findViewById(R.id.order_time_slot);
        order_type = findViewById(R.id.order_type);
        store_address = findViewById(R.id.store_address);
        shareButton = findViewById(R.id.shareButton);
        order_detail_old = findViewById(R.id.order_detail_old);
        order_set_recurring = findViewById(R.id.order_set_recurring);
        // Requires the launching intent to carry extras, because getExtras() is dereferenced
        // directly.
        order_id = getIntent().getExtras().getString("order_id");
        quit = findViewById(R.id.quit);
        back_to_home = findViewById(R.id.back_to_home);

        store_name.setText(GlobalMethods.getResponse("selected_store_name"));
        store_address.setText(GlobalMethods.getResponse("selected_store_address"));
        order_detail.setText("Order No. " + order_id);
        // The request is asynchronous, so until it answers the labels show the cached values set
        // in this method.
        getOrderDetails("https://console.storefront.example/sapi/v3/order-detail/CUSTOMER/" + order_id);
        // The pickUpOrder flag picks the message. The delivery text built here is provisional and
        // is replaced in handleResponse when the server returns delivery_info.
        if (GlobalMethods.getBooleanFromSharedPreferences(this, "pickUpOrder")) {
            order_time_slot.setText("You will be notified once the Order is ready for pickup!");
        } else {
            order_time_slot.setText("Scheduled for " + GlobalMethods.getResponse("selected_date") + " " + GlobalMethods.getResponse("selected_time_slot") + "\n\n\n" + GlobalMethods.getResponse("selected_address"));
        }

        back_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderPlacedActivity.this, StoreHomeScreen.class);
                intent.putExtra("store_id", GlobalMethods.getResponse("selected_store_id"));
                // Both activities are started in this order so StoreHomeScreen lands above
                // MultiViewMainScreen. Only the store screen receives the store_id extra.
                startActivity(new Intent(OrderPlacedActivity.this, MultiViewMainScreen.class));
                startActivity(intent);
                finish();
            }
        });

        order_detail_old.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderPlacedActivity.this, OrderDetails.class);
                intent.putExtra("order_id", order_id);
                // Only the order id carries content; the invoice, date, total and status extras
                // are sent as empty strings.
                intent.putExtra("invoice", "");
                intent.putExtra("date", "");
                intent.putExtra("total", "");
                intent.putExtra("status", "");
                startActivity(intent);
            }
        });

        order_set_recurring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderPlacedActivity.this, SetRecurringOrderActivity.class);
                intent.putExtra("order_id", order_id);
                intent.putExtra("invoice", "");
                intent.putExtra("date", "");
                intent.putExtra("total", "");
                intent.putExtra("status", "");
                // Request code 505 is matched in onActivityResult, which relabels this button once
                // the recurring setup returns RESULT_OK.
                startActivityForResult(intent, 505);
            }
        });

        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote("Posted an Order.")
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=in.shopview.aak"))
                .build();

        shareButton.setShareContent(content);

        // The manager must exist before registerCallback and before any result arrives, since
        // onActivityResult dereferences it.
        callbackManager = CallbackManager.Factory.create();
        shareButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                GlobalMethods.showToast(OrderPlacedActivity.this, "You shared this on Facebook.");
                shareButton.setText("Shared");
                shareButton.setShareContent(null);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        // "loyalty_generate" is optional. If it is absent, getString returns null and
        // equalsIgnoreCase throws, the catch swallows it, and no alert is shown. A value of "0"
        // also shows nothing; any other value, e.g. "25", is placed into the message.
        try {
            if (!getIntent().getExtras().getString("loyalty_generate").equalsIgnoreCase("0")){
                GlobalMethods.showLoyaltyAlert(this, "Congratulations!\n\n"+getIntent().getExtras().getString("loyalty_generate") +" loyalty points earned with this order will be credited into yor account within 24 hours.");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the reverse of the opening animation as the screen leaves.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    private void getOrderDetails(String url) {
        // A new request queue is created on each call rather than being shared.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest orderDetailsRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalMethods.showToast(OrderPlacedActivity.this, getString(R.string.network_error));
            }
        });

        requestQueue.add(orderDetailsRequest);
    }

    /**
     * Only a status_message equal to "OK" in any case counts as success. The nested objects are
     * read with opt calls, so a missing "data", "success" or "detail_info" yields null, and the
     * resulting NullPointerException ends in the catch with "Error occurred.".
     */
    private void handleResponse(String response) {
        try {
            final JSONObject outputObject = new JSONObject(response);
            if (outputObject.optString("status_message").equalsIgnoreCase("OK")) {
                // optString gives "" when order_type is missing; neither listener branch below
                // then matches, and the label stays unclickable.
                String orderType = outputObject.optJSONObject("data").optJSONObject("success").optJSONObject("detail_info").optString("order_type");
                order_type.setText(orderType);
                JSONObject success = outputObject.optJSONObject("data").optJSONObject("success");
                order_amount.setText("Amount: Rs. " + success.optJSONObject("detail_info").optString("total_amount"));
                // The slot the order was booked for: the photo and typed orders keep theirs under other keys than checkout.
                JSONObject delivery_info = success.optJSONObject("delivery_info");
                // For pickup orders the pickup notice from onCreate is kept, even when
                // delivery_info is present.
                if (delivery_info != null && !GlobalMethods.getBooleanFromSharedPreferences(this, "pickUpOrder")) {
                    order_time_slot.setText("Scheduled for " + delivery_info.optString("request_date") + " " + delivery_info.optString("request_time_slot") + "\n\n\n" + GlobalMethods.getResponse("selected_address"));
                }
                if (orderType.equalsIgnoreCase("IMAGE ORDER")) {
                    order_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Read at click time from the captured response: the first entry of
                            // image_info, or "" when that entry is absent.
                            String imageUrl = outputObject.optJSONObject("data").optJSONObject("success").optJSONArray("image_info").optString(0);
                            Intent intent = new Intent(OrderPlacedActivity.this, FullImageViewActivity.class);
                            intent.putExtra("imageUrl", imageUrl);
                            startActivity(intent);
                        }
                    });
                } else if (orderType.equalsIgnoreCase("ITEM LIST ORDER")) {
                    order_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(OrderPlacedActivity.this, ListOrderDetailsActivity.class);
                            intent.putExtra("order_id", order_id);
                            intent.putExtra("order_invoice", "");
                            // The status is passed as the fixed value "2" and the remaining extras
                            // are blank; only order_id carries real data.
                            intent.putExtra("order_status", "2");
                            intent.putExtra("order_status_name", "");
                            intent.putExtra("store_id", "");
                            intent.putExtra("customer_id", "");
                            startActivity(intent);
                        }
                    });
                }
            } else {
                // Any status other than OK is shown to the user exactly as the server sent it.
                GlobalMethods.showToast(this, outputObject.optString("status_message"));
            }
        } catch (Exception e) {
            GlobalMethods.showToast(this, "Error occurred.");
        }
    }

    /**
     * Returns "" when the key is absent from the default shared preferences.
     */
    private String getValueFromSharedPreferences(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, not only code 505, because the Facebook share dialog reports
        // back through this same path.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 505 && resultCode == RESULT_OK) {
            order_set_recurring.setText("ORDER SET AS RECURRING");
            // An empty listener replaces the old one, so the recurring screen cannot be opened
            // again for this order.
            order_set_recurring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    private void clearCart() {
        try {
            // Deletes only cart rows whose store_id matches the selected store. Errors are printed
            // and ignored, so a failed delete leaves the cart unchanged.
            new Delete().from(CartProduct.class).where("store_id=?", GlobalMethods.getResponse("selected_store_id")).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Navigates the same way as the back-to-home button, so both exits leave the store screen
        // on top.
        super.onBackPressed();
        Intent intent = new Intent(OrderPlacedActivity.this, StoreHomeScreen.class);
        intent.putExtra("store_id", GlobalMethods.getResponse("selected_store_id"));
        startActivity(new Intent(OrderPlacedActivity.this, MultiViewMainScreen.class));
        startActivity(intent);
        finish();
    }
}
