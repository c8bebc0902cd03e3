/*
 * Shows a store's detail screen with three tabs: overview, reviews and orders. Each tab is a
 * fragment that gets the same store arguments from the launching intent. On creation it fetches
 * per-store order counts: a cached response is parsed first so the Orders tab label has a number
 * at once, then a network reply replaces the cache and relabels the tab. The heart icon toggles a
 * boolean preference keyed by the store id, and sharing sends a text link carrying that id. The
 * shop-now card sets static flags before finishing so the previous screen can react.
 */
package in.shopview.rpsarcade.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.aboutStoreFragments.OrdersFragment;
import in.shopview.rpsarcade.aboutStoreFragments.OverViewFragment;
import in.shopview.rpsarcade.aboutStoreFragments.ReviewsFragment;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.Flags;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutBusinessScreen extends BaseActivity {

    private TabLayout tabLayout;

    private OverViewFragment overViewFragment;
    private ReviewsFragment reviewsFragment;
    private OrdersFragment ordersFragment;

    /**
     * Maps store id to its order count as a string. handleResponseOrderCount fills it from the
     * cached response and then from the live one, and a later entry for the same store overwrites
     * the earlier one.
     */
    private HashMap<String, String> orderCountMap = new HashMap<>();

    private ImageView favStore;
    private CardView shopNow;
    /**
     * Read from the intent extras in onCreate. It keys the favourite preference, the share link
     * and the order-count lookup.
     */
    private String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_business_screen);

        tabLayout = findViewById(R.id.tabs);

        favStore = findViewById(R.id.favStore);
        shopNow = findViewById(R.id.shopNow);
        // Hidden from the start, and nothing in this class makes it visible again.
        shopNow.setVisibility(View.GONE);
        shopNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position of 0 leaves the flags untouched, and getInt also reads a missing
                // extra as 0. Finishing then just returns. Any other position is passed through
                // the static Flags so the caller knows which item to open.
                if(getIntent().getExtras().getInt("position") != 0) {
                    Flags.SHOP_NOW_CLICKED = true;
                    Flags.POSITION = getIntent().getExtras().getInt("position");
                }

                finish();
            }
        });

        // Runs before the Orders tab is labelled below. A cached response, parsed synchronously
        // inside, already supplies the count, and the network reply arrives later and relabels the
        // tab.
        saveOrderCountForStores();

        overViewFragment = new OverViewFragment();
        reviewsFragment = new ReviewsFragment();
        ordersFragment = new OrdersFragment();

        // One bundle is shared by all three fragments, so each sees the same store id, opening and
        // closing times and image resource.
        Bundle bundle = new Bundle();
        storeId = getIntent().getExtras().getString("store_id");
        bundle.putString("store_id", getIntent().getExtras().getString("store_id"));
        bundle.putString("store_open_time", getIntent().getExtras().getString("store_open_time"));
        bundle.putString("store_close_time", getIntent().getExtras().getString("store_close_time"));
        bundle.putInt("businessImage", getIntent().getExtras().getInt("businessImage"));
        overViewFragment.setArguments(bundle);
        reviewsFragment.setArguments(bundle);
        ordersFragment.setArguments(bundle);

        // Tab index 2 must be the Orders tab in the layout. For example, a cached count of "5"
        // gives "Orders (5)", and a store with no entry gives "Orders (0)".
        tabLayout.getTabAt(2).setText("Orders ("+getOrderCountForStore(getIntent().getExtras().getString("store_id"))+")");
        // The overview fragment is shown here directly, because the selection listener is attached
        // only afterwards and fires no event for the initial tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, overViewFragment, "OverView").commit();

        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection replaces the container's fragment with one of the three reused
                // instances, so their arguments persist across switches. Any position above 1
                // shows orders.
                if(tab.getPosition() == 0) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, overViewFragment, "OverView").commit();
                } else if (tab.getPosition() == 1) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, reviewsFragment, "Reviews").commit();
                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, ordersFragment, "Orders").commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The preference key is "isFav_" plus the store id, and the heart icon mirrors its stored
        // value.
        if(GlobalMethods.getBooleanFromSharedPreferences(AboutBusinessScreen.this, "isFav_"+storeId)) {
            favStore.setImageResource(R.drawable.ic_heart_red);
        } else {
            favStore.setImageResource(R.drawable.ic_heart);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Builds a STORE_ORDER_COUNT request for the current customer and applies counts twice. First
     * it uses the response cached under the endpoint string, then the live reply, which is also
     * saved back as the new cache. An exception while building the request is printed, and the
     * screen keeps whatever counts it already has.
     */
    private void saveOrderCountForStores() {
        try {

            JSONObject requestBody = new JSONObject();
            requestBody.putOpt("mod","STORE_ORDER_COUNT");

            JSONObject jo = new JSONObject();
            // An empty id is sent when no local user row exists, because getCustomerId falls back
            // to "".
            jo.putOpt("customer_id", getCustomerId());

            requestBody.putOpt("data_arr", jo);

            // show the cached counts first, then refresh them from the server
            String response = GlobalMethods.getResponse("https://console.storefront.example/sapi/v3/customer-update-detail");
            if(response != null) {
                handleResponseOrderCount(response);
            }

            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest("https://console.storefront.example/sapi/v3/customer-update-detail", requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        GlobalMethods.saveResponse("https://console.storefront.example/sapi/v3/customer-update-detail", response.toString());
                        handleResponseOrderCount(response.toString());
                        // Relabels the Orders tab with the fresh count. Exceptions here are
                        // swallowed, so a bad reply leaves the earlier label.
                        tabLayout.getTabAt(2).setText("Orders ("+getOrderCountForStore(storeId)+")");
                    } catch (Exception e) {

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            // Sets a 30-second timeout with a retry count of -1. Volley therefore makes a single
            // attempt and reports a timeout through the error listener, which only prints it.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(30000, -1, 1.0f));
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses data.success as an array of objects holding store_id and order_count, and stores them
     * in orderCountMap. If data or success is absent, the resulting NullPointerException is caught
     * and printed. Entries parsed before such a failure stay in the map.
     */
    private void handleResponseOrderCount(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray successArray = responseObject.optJSONObject("data").optJSONArray("success");
            for(int i=0;i<successArray.length();i++) {
                JSONObject object = successArray.optJSONObject(i);
                String storeId = object.optString("store_id");
                String orderCount = object.optString("order_count");
                orderCountMap.put(storeId, orderCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first User row from the local ActiveAndroid table. An empty table makes get(0)
     * throw, and the exception is swallowed, so the result is "" in that case.
     */
    private String getCustomerId() {
        String customerId = "";
        try {
            User user = new Select().from(User.class).execute().get(0);
            if(user != null) {
                customerId = user.getCustomer_id();
            }
        } catch (Exception e) {
        }
        return customerId;
    }

    /**
     * Normalises the stored count for display. A missing key, an empty string or the literal text
     * "null" all become "0", while a value such as "12" is returned unchanged.
     */
    private String getOrderCountForStore(String storeId) {
        try {
            String count = orderCountMap.get(storeId);
            if(count != null) {
                if(count.equalsIgnoreCase("null")) {
                    return "0";
                } else if(count.isEmpty()) {
                    return "0";
                } else {
                    return count;
                }
            } else {
                return "0";
            }
        } catch(Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Returns the activity itself, which serves as the Volley queue's context.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Flips the stored flag, then reads it back to choose the icon, so the heart follows the saved
     * value.
     */
    public void onFavClick(View view) {
        GlobalMethods.saveBooleanValueInSharedPreferences(AboutBusinessScreen.this, "isFav_"+ storeId, !GlobalMethods.getBooleanFromSharedPreferences(AboutBusinessScreen.this, "isFav_"+ storeId));
        if(GlobalMethods.getBooleanFromSharedPreferences(AboutBusinessScreen.this, "isFav_"+ storeId)) {
            favStore.setImageResource(R.drawable.ic_heart_red);
        } else {
            favStore.setImageResource(R.drawable.ic_heart);
        }
    }

    /**
     * Sends a plain-text share intent whose text is a store link carrying the store id. The
     * chooser lets the user pick an app, and a failure to start it is only logged.
     */
    public void onShareClick(View view) {
        try {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://storefront.example/link/resolve?type=store&id="+ storeId);
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "Share "));

        } catch (Exception e) {
            Log.d(AboutBusinessScreen.class.getSimpleName(), "Error Occurred: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
