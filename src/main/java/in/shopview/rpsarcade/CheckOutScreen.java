/*
 * Runs a three-step checkout (schedule, address, payment) as fragments in a pager that can't be
 * swiped and whose tabs can't be tapped, so only the public continue and close methods move
 * between steps. The schedule step checks saved date and time flags and the login state. The
 * address step posts the stored selections to the server, saves any coupon data from a success
 * reply and then opens the payment step. The payment step hands off to the kept payment fragment,
 * and customer_id is loaded once in onCreate before any request reads it.
 */
package in.shopview.rpsarcade;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import in.shopview.rpsarcade.adapters.ViewPagerAdapter;
import in.shopview.rpsarcade.address.AddressLocationSetActivity;
import in.shopview.rpsarcade.fragments.AddressCheckout;
import in.shopview.rpsarcade.fragments.PaymentCheckoutNew;
import in.shopview.rpsarcade.fragments.ScheduleCheckout;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.views.CustomViewPager;

import java.util.Map;

import org.json.JSONObject;

public class CheckOutScreen extends AppCompatActivity {

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private CustomDialog materialDialog;
    /**
     * Stays empty until setUser finds a stored User, and is sent as-is in the ORDER_ADDRESS
     * request, so an empty id goes out when no user row exists.
     */
    private String customer_id = "";
    /**
     * Step indicator views: onPageSelected shows or hides view2 and view3 to mark progress, while
     * view1 is never toggled here.
     */
    private View view1, view2, view3;
    /**
     * Kept so onPaymentContinueClick reaches the instance that is in the pager; each
     * setUpViewpager call replaces it with a new fragment.
     */
    private PaymentCheckoutNew paymentCheckout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_screen);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Must run before checkOutContinue, which reads customer_id; it does not run again, so a
        // login made later in this screen leaves the id empty.
        setUser();

        initV();
        // Paging is turned off so a swipe can't skip the schedule or address checks; ViewPager
        // raises an offscreen limit below 1 to 1, so neighbouring pages are still kept.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(0);
        setUpViewpager();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, going back from page 2 to 1 hides view3, and going from 1 to 0
                // hides view2; reaching page 2 only shows view3, relying on view2 already being
                // visible from page 1.
                if (position == 1) {
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.GONE);
                } else if (position == 2) {
                    view3.setVisibility(View.VISIBLE);
                } else {
                    view2.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void initV() {
        view1 = findViewById(R.id.view_checkout_1);
        view2 = findViewById(R.id.view_checkout_2);
        view3 = findViewById(R.id.view_checkout_3);
        tabLayout = findViewById(R.id.tablayout_checkout);
        viewPager = findViewById(R.id.viewpager_checkout);
    }

    /**
     * Pages are added in a fixed order, and the indices 0, 1 and 2 used by onCloseClick,
     * onPageSelected and handleResponse depend on it.
     */
    public void setUpViewpager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ScheduleCheckout(), "Schedule");
        adapter.addFragment(new AddressCheckout(), "Address");
        paymentCheckout = new PaymentCheckoutNew();
        adapter.addFragment(paymentCheckout, "Payment");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Tabs are not clickable; navigation happens only through the continue buttons
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        // Assumes the TabLayout's first child is the strip holding one view per tab; disabling the
        // strip and each tab view blocks taps.
        tabStrip.setEnabled(false);

        for (int j = 0; j < tabStrip.getChildCount(); j++) {
            View tabViewChild = tabStrip.getChildAt(j);
            tabViewChild.setClickable(false);
        }
    }

    /**
     * Steps backward: payment goes to address, and address goes to schedule unless the saved
     * store_delivery_commitment is "none", in which case the screen closes. Schedule closes the
     * screen.
     */
    public void onCloseClick(View v) {
        if (viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(1);
        } else if (viewPager.getCurrentItem() == 1) {
            if (GlobalMethods.getResponse("store_delivery_commitment").equalsIgnoreCase("none")) {
                finish();
            } else {
                viewPager.setCurrentItem(0);
            }
        } else {
            finish();
        }
    }

    public void onScheduleContinueClick() {
        // Date is checked before time, so when both are missing only "Please Select Date" shows;
        // without a login the login screen opens and the pager stays on page 0.
        if (GlobalMethods.getBooleanFromSharedPreferences(CheckOutScreen.this, "date_selected")) {
            if (GlobalMethods.getBooleanFromSharedPreferences(CheckOutScreen.this, "time_selected")) {
                if (isLoggedIn()) {
                    viewPager.setCurrentItem(1);
                } else {
                    showLoginPopup();
                }
            } else {
                GlobalMethods.showToast(CheckOutScreen.this, "Please Select Time");
            }
        } else {
            GlobalMethods.showToast(CheckOutScreen.this, "Please Select Date");
        }
    }


    public void onAddressContinueClick() {
        checkOutContinue();
    }

    public void onAddressAddClick() {
        // Request code 2 is handled in onActivityResult, which rebuilds the pager when an address
        // was added.
        startActivityForResult(new Intent(CheckOutScreen.this, AddressLocationSetActivity.class), 2);
    }

    public void onPaymentContinueClick() {
        paymentCheckout.confirmOrder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 are handled the same way: on RESULT_OK the pager is rebuilt with new
        // fragment instances and set to 0 and then 1. Setting 0 first makes the move to 1 a page
        // change, so onPageSelected shows view2. Other result codes leave the pager as it is.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                viewPager.removeAllViews();
                setUpViewpager();
                viewPager.setCurrentItem(0);
                viewPager.setCurrentItem(1);
            }
        }

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                viewPager.removeAllViews();
                setUpViewpager();
                viewPager.setCurrentItem(0);
                viewPager.setCurrentItem(1);
            }
        }
    }


    /**
     * Logged in means the local User table has a row; an empty table makes get(0) throw, which is
     * caught, so the method returns false.
     */
    private boolean isLoggedIn() {
        boolean loggedIn = false;
        try {
            User user = new Select().from(User.class).execute().get(0);
            if (user != null) {
                loggedIn = true;
            }
        } catch (Exception e) {

        }
        return loggedIn;
    }

    /**
     * Sends {"mod":"ORDER_ADDRESS","data_arr":{...}} built from the selections saved by the
     * earlier steps; any exception while building or queueing is swallowed, and then no dialog or
     * message appears.
     */
    private void checkOutContinue() {
        try {
            JSONObject paramObject = new JSONObject();
            JSONObject dataObject = new JSONObject();

            dataObject.put("store_id", GlobalMethods.getResponse("selected_store_id"));
            dataObject.put("order_id", GlobalMethods.getResponse("temp_order_id"));
            dataObject.put("customer_id", customer_id);
            dataObject.put("order_source", "APP");
            dataObject.put("whiteLabel", "Gold");
            dataObject.put("request_date", GlobalMethods.getResponse("selected_date"));
            dataObject.put("request_time_slot", GlobalMethods.getResponse("selected_time_slot"));
            dataObject.put("address_id", GlobalMethods.getResponse("selected_address_id"));

            paramObject.put("mod", "ORDER_ADDRESS");
            paramObject.put("data_arr", dataObject);

            Log.d(CheckOutScreen.class.getSimpleName(), paramObject.toString());

            // A new dialog is made for each call, shown after the request is queued, and dismissed
            // in both the success and the error callback.
            materialDialog = new CustomDialog(this);

            RequestQueue queue = Volley.newRequestQueue(this);

            final JsonObjectRequest req = new JsonObjectRequest("https://console.storefront.example/sapi/v3/order-place-checkout", paramObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            materialDialog.dismiss();
                            handleResponse(response);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    GlobalMethods.showToast(CheckOutScreen.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // The 10-second timeout with zero retries means a single attempt.
            req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0f));
            queue.add(req);
            materialDialog.show();

            // The 15-second check only warns the user; it does not cancel the request or dismiss
            // the dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!req.hasHadResponseDelivered()) {
                        GlobalMethods.showToast(CheckOutScreen.this, "Slow Network Connection.");
                    }
                }
            }, 15000);

        } catch (Exception e) {

        }
    }


    private void handleResponse(final JSONObject response) {
        try {
            // Any status_message other than "success" counts as failure. Status "406" gets a fixed
            // undeliverable-address message, and any other status shows the server's message; in
            // both cases the pager stays on the address page.
            if (!response.getString("status_message").equalsIgnoreCase("success")) {
                if (response.getString("status").equalsIgnoreCase("406")) {
                    new AlertDialog.Builder(this)
                            .setMessage("This Store doesn't deliver to this Address\nPlease select other address.")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();
                } else {
                    GlobalMethods.showAlert(this, response.getString("status_message"));
                }
            } else {
                try {

                    // If "data" or "success" is absent, optJSONObject returns null and the next
                    // line throws; the inner catch then leaves the coupon preferences unchanged,
                    // but the flow still moves to payment.
                    JSONObject jsonObject = response.optJSONObject("data").optJSONObject("success");

                    String store_coupon_id = jsonObject.optString("store_coupon_id");

                    // An empty coupon id clears all four coupon keys, so a coupon saved by an
                    // earlier checkout isn't carried into this one.
                    if(store_coupon_id.isEmpty())
                    {

                        GlobalMethods.saveValueInSharedPreferences(getApplicationContext(),"store_coupon_id","");
                        GlobalMethods.saveValueInSharedPreferences(getApplicationContext(),"coupon_code","");
                        GlobalMethods.saveValueInSharedPreferences(getApplicationContext(),"channel_type","");
                        GlobalMethods.saveValueInSharedPreferences(getApplicationContext(),"redeem_amount","");
                    }
                    else
                    {
                        String coupon_code = jsonObject.optString("coupon_code");
                        String channel_type = jsonObject.optString("channel_type");
                        String redeem_amount = jsonObject.optString("redeem_amount");
                        
                        GlobalMethods.saveValueInSharedPreferences(getApplicationContext(),"store_coupon_id",store_coupon_id);
                        GlobalMethods.saveValueInSharedPreferences(getApplicationContext(),"coupon_code",coupon_code);
                        GlobalMethods.saveValueInSharedPreferences(getApplicationContext(),"channel_type",channel_type);
                        GlobalMethods.saveValueInSharedPreferences(getApplicationContext(),"redeem_amount",redeem_amount);

                    }
                    // The whole success object is saved under tempLoyaltyData, whether or not a
                    // coupon was present.
                    GlobalMethods.saveValueInSharedPreferences(getApplicationContext(),"tempLoyaltyData",jsonObject.toString());

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


                // Reached even when the inner parse failed, because that failure is caught above.
                viewPager.setCurrentItem(2);
            }
        } catch (Exception e) {
            // Reached when status_message or status is missing from the reply, since getString
            // throws on an absent key.
            GlobalMethods.showToast(this, "Error occurred.");
        }
    }

    private void setUser() {
        try {

            // Same first-row lookup as isLoggedIn; an empty table leaves customer_id as an empty
            // string.
            User user = new Select().from(User.class).execute().get(0);
            if (user != null) {
                customer_id = user.getCustomer_id();
            }

        } catch (Exception e) {

        }
    }

    public void showLoginPopup() {
        startActivity(new Intent(CheckOutScreen.this, LoginActivity.class));
    }


    /**
     * Copies the selected address coordinates into the shopping location keys, then closes the
     * screen.
     */
    private void changeShoppingLocation() {
        String address_latitude = GlobalMethods.getResponse("selected_address_latitude");
        String address_longitude = GlobalMethods.getResponse("selected_address_longitude");
        GlobalMethods.saveResponse("shopping_latitude", address_latitude);
        GlobalMethods.saveResponse("shopping_longitude", address_longitude);
        finish();
    }

}
