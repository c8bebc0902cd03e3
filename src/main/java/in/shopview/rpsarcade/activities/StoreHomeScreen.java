/*
 * Loads one store's details from the server, keeps its name, address, hours and open or closed
 * state where other screens read them, and then hosts four pages in one container, switched from
 * the bottom bar. The intent's store_id drives the request, the cart count and each page's
 * arguments. The parsed details object gates every page switch. Pages are kept in a map keyed by
 * card view id and are hidden and shown rather than replaced, except the cart. The public methods
 * let other code refresh the cart badge and hide or show the toolbar and bottom bar.
 */
package in.shopview.rpsarcade.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.store.fragments.AboutStoreFragment;
import in.shopview.rpsarcade.store.fragments.StoreCartFragment;
import in.shopview.rpsarcade.store.fragments.StoreProductSearchFragment;
import in.shopview.rpsarcade.store.fragments.StoreShopFragment;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import java.util.HashMap;
import java.util.Map;

/**
 * A store's home: its shop (categories and products), product search, cart and about page, switched from the
 * bottom bar. Extras: store_id; showAboutUs "yes" opens the about page first.
 */
public class StoreHomeScreen extends BaseActivity {

    private Toolbar toolbar;
    private View bottomView;
    private TextView cartBadge;

    /**
     * Id of the store on show, from the intent; it filters the cart count and goes into each
     * page's arguments.
     */
    private String store_id;
    /**
     * The store_info object from the last successful details answer. It is null until one arrives,
     * and showCard does nothing while it is null.
     */
    private JSONObject storeInfo;
    /**
     * The card to show once the details arrive, and after that the card last shown. It starts as
     * card4 when the intent asks for the about page, otherwise card1.
     */
    private int selectedCard;
    /**
     * The page now on screen; it is hidden on the next switch and is the one told to show or hide
     * its spacer.
     */
    private Fragment currentFragment;
    /**
     * Pages already made, keyed by the card's view id, so that each is built only once (the cart
     * aside).
     */
    private final Map<Integer, Fragment> pages = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_home_screen);

        toolbar = findViewById(R.id.toolbar);
        bottomView = findViewById(R.id.bottomView);
        cartBadge = findViewById(R.id.cart_badge);
        setSupportActionBar(toolbar);

        store_id = getIntent().getExtras().getString("store_id");
        selectedCard = "yes".equalsIgnoreCase(getIntent().getExtras().getString("showAboutUs")) ? R.id.card4 : R.id.card1;
        GlobalMethods.saveResponse("selected_store_id", store_id);

        updateCartBadge();
        // Uri.encode keeps the id inside one path segment even if it holds slashes or spaces.
        getStoreDetails("https://console.storefront-api.example/sapi/v3/store-detail/customer_store_info/" + Uri.encode(store_id));
    }

    /**
     * Shows details from the response cache at once when it holds this URL, and always fetches a
     * fresh copy. On a cache hit the fresh answer only replaces the cache for the next visit. On a
     * miss the fresh answer is handled as it arrives, behind a progress dialog.
     */
    private void getStoreDetails(final String url) {
        final CustomDialog customDialog = new CustomDialog(this);

        // the cached details show first; the network answer is then only stored
        final String cached = GlobalMethods.getResponse(url);
        if (cached != null) {
            handleResponse(cached);
        }

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customDialog.dismiss();
                GlobalMethods.saveResponse(url, response);
                if (cached == null) {
                    handleResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customDialog.dismiss();
                // On failure any cached details stay on screen; with no cache, the toast is all
                // that is shown.
                GlobalMethods.showToast(StoreHomeScreen.this, getString(R.string.network_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };
        requestQueue.add(request);

        // The dialog only covers the wait when nothing is on screen yet.
        if (cached == null) {
            customDialog.show();
        }
    }

    private void handleResponse(String response) {
        try {
            JSONObject mainObject = new JSONObject(response);
            // Anything but "Success", in any letter case, shows the server's message and leaves
            // the screen as it was.
            if (mainObject.optString("status_message").equalsIgnoreCase("Success")) {
                // The details sit at data.success.store_info. If any level is missing, opt returns
                // null, the next call throws, and the catch below logs it, so no page is shown.
                storeInfo = mainObject.optJSONObject("data").optJSONObject("success").optJSONObject("store_info");
                setTitle(storeInfo.optString("store_name"));
                GlobalMethods.saveResponse("selected_store_open_time", storeInfo.optString("store_open_time"));
                GlobalMethods.saveResponse("selected_store_close_time", storeInfo.optString("store_close_time"));
                // the store the customer shops in now: the labels, the checkout and the slots read these
                GlobalMethods.saveResponse("selected_store_name", storeInfo.optString("store_name"));
                GlobalMethods.saveResponse("selected_store_address", storeInfo.optString("full_address"));
                GlobalMethods.saveResponse("store_delivery_commitment", storeInfo.optString("delivery_commitment"));
                GlobalMethods.saveValueInSharedPreferences(this, "temp_store_id", store_id);
                String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
                // Compares the times as text, which orders them correctly only while both sides
                // are zero-padded HH:mm. With open "09:00" and close "21:00", a time of "08:30" or
                // "21:00" counts as closed and "20:59" counts as open.
                boolean closed = now.compareTo(storeInfo.optString("store_open_time")) < 0 || now.compareTo(storeInfo.optString("store_close_time")) >= 0;
                GlobalMethods.saveValueInSharedPreferences(this, "selected_store_status", closed ? "Yes" : "No");
                // The chosen page can be built only now that storeInfo is set.
                showCard(selectedCard);
            } else {
                GlobalMethods.showToast(this, mainObject.optString("status_message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCard(int cardId) {
        // Taps before the details arrive do nothing, and selectedCard keeps the card asked for at
        // start.
        if (storeInfo == null) return;
        selectedCard = cardId;

        // each page is made once and kept, so that its loads land in a live page; the cart is made anew each
        // time, so that it shows what the shop has put in it since
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) transaction.hide(currentFragment);
        Fragment fragment = pages.get(cardId);
        // A kept page is simply shown again. card3, the cart, falls through to be rebuilt even
        // when one already exists.
        if (fragment != null && cardId != R.id.card3) {
            transaction.show(fragment);
        } else {
            // The old cart is removed in the same transaction, so only one cart ever sits in the
            // container.
            if (fragment != null) transaction.remove(fragment);
            fragment = newPage(cardId);
            pages.put(cardId, fragment);
            transaction.add(R.id.store_container, fragment);
        }
        currentFragment = fragment;
        toolbar.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        // commitNow runs the transaction before returning, so currentFragment is already attached
        // when its spacer is set below.
        transaction.commitNow();
        changeFakeViewVisibility();
    }

    /**
     * Every card gets the same arguments: the store id, the whole details as JSON text, and three
     * flags read from them. The card picks the class; any id other than card2, card3 or card4
     * gives the shop.
     */
    private Fragment newPage(int cardId) {
        Bundle bundle = new Bundle();
        bundle.putString("store_id", store_id);
        bundle.putString("storeInfo", storeInfo.toString());
        bundle.putString("business_type", storeInfo.optString("business_type"));
        bundle.putString("inventory_management", storeInfo.optString("inventory_management"));
        bundle.putString("express_order_enable", storeInfo.optString("express_order_enable"));

        Fragment fragment;
        if (cardId == R.id.card2) {
            fragment = StoreProductSearchFragment.getInstance();
        } else if (cardId == R.id.card3) {
            fragment = StoreCartFragment.getInstance();
        } else if (cardId == R.id.card4) {
            fragment = AboutStoreFragment.getInstance();
        } else {
            fragment = StoreShopFragment.getInstance();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    // card1 shop, card2 search, card3 cart, card4 about
    public void onCardClick(View view) {
        // The clicked view's own id is both the page key and the page choice.
        showCard(view.getId());
    }

    public void updateCartBadge() {
        // Counts the saved CartProduct rows for this store; the badge hides at zero.
        int count = new Select().from(CartProduct.class).where("store_id=?", store_id).execute().size();
        cartBadge.setText(String.valueOf(count));
        cartBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void changeToolbarVisibility(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding the bar also collapses the page's spacer, so the content can use the freed room.
     */
    public void changeBottomViewVisibility(boolean visible) {
        bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
        changeFakeViewVisibility();
    }

    // the page's spacer under its content keeps room for the bottom bar while the bar shows
    public void changeFakeViewVisibility() {
        // The spacer follows the bar: it shows when the bar is visible and is gone otherwise,
        // never merely invisible.
        int visibility = bottomView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
        try {
            // Only these three page classes have a spacer; the search page gets nothing.
            if (currentFragment instanceof AboutStoreFragment) {
                ((AboutStoreFragment) currentFragment).changeFakeViewVisibility(visibility);
            } else if (currentFragment instanceof StoreShopFragment) {
                ((StoreShopFragment) currentFragment).changeFakeViewVisibility(visibility);
            } else if (currentFragment instanceof StoreCartFragment) {
                ((StoreCartFragment) currentFragment).changeFakeViewVisibility(visibility);
            }
        } catch (Exception e) {
            // the page's view is not made yet
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts when the screen comes back, since the cart rows may have changed while it was
        // away.
        updateCartBadge();
    }
}
