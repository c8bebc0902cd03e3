/*
 * Shows the cart for one store and sends it as an order. Cart rows are CartProduct records read
 * through ActiveAndroid and filtered by store_id; they fill the RecyclerView, and their quantity
 * times price gives the subtotal. When the view is built, the store info argument stores the order
 * limits. Continue re-reads the customer, sends a guest to login, checks the subtotal against
 * those limits and posts a CART_ORDER request. On success it saves the returned order id and opens
 * checkout. makeTotal must run before the limit check because it is what refreshes cart_amount.
 */
package in.shopview.rpsarcade.store.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.CheckOutScreen;
import in.shopview.rpsarcade.LoginActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.adapters.CartItemAdapter;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCartFragment extends Fragment {

    private RecyclerView recyclerView;
    private Button continue_button;
    private TextView txtTotal, startShoppingNow, nothingInCart;
    private CartItemAdapter mAdapter;
    private CustomDialog progressDialog;
    /**
     * Only changeFakeViewVisibility changes this view, so its visibility is set from outside the
     * fragment.
     */
    private View fakeView;

    public static StoreCartFragment getInstance() {
        return new StoreCartFragment();
    }

    /**
     * Filled by loadData before the adapter is built, then passed to the adapter; its emptiness
     * drives the empty-cart views and the Continue button.
     */
    private List<CartProduct> arrayList = new ArrayList<>();
    /**
     * An empty string means no signed-in customer; onContinueClick tests exactly that.
     */
    private String customer_id = "";
    private String store_id;
    /**
     * The last subtotal worked out by makeTotal, in rupees, compared with the stored min and max
     * order amounts.
     */
    private float cart_amount;

    public StoreCartFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_cart, container, false);

        setUser();

        // The fragment needs arguments holding "store_id" and "storeInfo"; a null arguments bundle
        // throws here, outside any catch.
        store_id = getArguments().getString("store_id");
        try {
            // If the JSON is malformed, the catch skips storing the limits, so values saved
            // earlier or the defaults in onContinueClick apply.
            JSONObject stroreInfo = new JSONObject(getArguments().getString("storeInfo"));
            checkMinMaxOrderValue(stroreInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        nothingInCart = rootView.findViewById(R.id.nothingInCart);
        startShoppingNow = rootView.findViewById(R.id.startShoppingNow);
        fakeView = rootView.findViewById(R.id.fakeView);
        continue_button = rootView.findViewById(R.id.continue_button);
        txtTotal = rootView.findViewById(R.id.txt_cart_total);
        recyclerView = rootView.findViewById(R.id.recyclerview_cart);
        // Must follow the findViewById calls because it toggles nothingInCart and
        // startShoppingNow, and must precede the adapter so the adapter gets the loaded rows.
        loadData();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new CartItemAdapter(getContext(), arrayList);
        recyclerView.setAdapter(mAdapter);
        makeTotal();

        // The adapter calls back after an item changes, so the subtotal and button follow the
        // stored rows.
        mAdapter.SetOnItemClick(new CartItemAdapter.SetOnItemClickListner() {
            @Override
            public void onTotalUpdate() {
                makeTotal();
                if (arrayList.size() == 0) {
                }
            }
        });

        continue_button.setOnClickListener(v -> onContinueClick(v));

        startShoppingNow.setOnClickListener(v -> {
            // A throwaway view carrying the card1 id is handed to the host's onCardClick, which
            // acts as if that card had been tapped; the cast needs a StoreHomeScreen host.
            View view = new View(getContext());
            view.setId(R.id.card1);
            ((StoreHomeScreen) getContext()).onCardClick(view);
        });

        return rootView;
    }

    /**
     * If the query throws, arrayList keeps its previous contents, empty at first, so the
     * empty-cart message shows.
     */
    public void loadData() {
        try {
            arrayList = new Select().from(CartProduct.class).where("store_id=?", store_id).execute();
        } catch (Exception ex) {

        }
        if (arrayList.isEmpty()) {
            nothingInCart.setVisibility(View.VISIBLE);
            startShoppingNow.setVisibility(View.VISIBLE);
        } else {
            nothingInCart.setVisibility(View.GONE);
            startShoppingNow.setVisibility(View.GONE);
        }
    }

    /**
     * Re-queries the database rather than summing arrayList, so changes the adapter wrote are
     * counted. Example: rows (qty "2", price "49.50") and (qty "1", price "10") give 99.0 + 10.0 =
     * 109.0, shown as "Subtotal Rs. 109.00". A value that is not a number throws, and the catch
     * leaves the old text and cart_amount as they were.
     */
    public void makeTotal() {
        try {
            mAdapter.notifyDataSetChanged();

            // The button follows arrayList, while the total below follows a fresh query.
            if (arrayList.isEmpty()) {
                continue_button.setVisibility(View.GONE);
            } else {
                continue_button.setVisibility(View.VISIBLE);
                continue_button.setText("Continue");
            }
            float sum = 0;
            List<CartProduct> item =
                    new Select().from(CartProduct.class).where("store_id=?", store_id).execute();
            for (int i = 0; i < item.size(); i++) {
                sum = (float)
                        (sum + (Double.parseDouble(item.get(i).getProduct_qty())) * (Double.parseDouble(item.get(i).getProduct_price())));
            }
            cart_amount = sum;
            // The leading space in the pattern puts a space after "Rs."; "0.00" forces exactly two
            // decimals.
            DecimalFormat df = new DecimalFormat(" 0.00");
            txtTotal.setText(Html.fromHtml("Subtotal <b> Rs." + df.format(sum) + "</b>"));
        } catch (Exception ex) {

        }
    }

    public void onContinueClick(View v) {
        try {
            // the customer may have signed in since the cart opened
            setUser();
            if (customer_id.isEmpty()) {
                // The customer returns here and taps again; setUser above then picks up the new
                // sign-in.
                startActivityForResult(new Intent(getContext(), LoginActivity.class), 159);
                return;
            }

            if (arrayList.isEmpty()) {
                return;
            } else {
                // Refreshes cart_amount so the limits are compared with the current rows.
                makeTotal();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Absent keys fall back to 0.0 and 20000.00. A stored value that is not a number
                // makes parseFloat throw; the outer catch swallows that, so checkout does not
                // start.
                float min_amount = Float.parseFloat(sharedPref.getString("minimum_order_amount", "0.0"));
                float max_amount = Float.parseFloat(sharedPref.getString("maximum_order_amount", "20000.00"));
                // Both comparisons are strict, so a subtotal equal to a limit passes. Example: min
                // 100 and subtotal 80 shows the minimum toast and stops.
                if (min_amount > cart_amount) {
                    GlobalMethods.showToast(getContext(), "Oops!\n\nThe minimum order is Rs. " + min_amount + " please add more items to continue");
                    return;
                }
                if (max_amount < cart_amount) {
                    GlobalMethods.showToast(getContext(), "Oops!\n\nThe maximum order is Rs. " + max_amount + " please remove some items to continue");
                    return;
                }
                checkOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"mod":"CART_ORDER","data_arr":{store_id, customer_id, order_source, whiteLabel,
     * cartItemArr:[{product_id, qty}, ...]}} from a fresh read of this store's cart rows.
     */
    private void checkOut() {
        try {
            JSONObject mainPara = new JSONObject();
            JSONObject paramObject = new JSONObject();
            paramObject.put("store_id", store_id);
            paramObject.put("customer_id", customer_id);
            paramObject.put("order_source", "APP");
            paramObject.put("whiteLabel", "Gold");
            JSONArray jsonArray = new JSONArray();

            List<CartProduct> item =
                    new Select().from(CartProduct.class).where("store_id=?", store_id).execute();
            for (int i = 0; i < item.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("product_id", item.get(i).getProduct_id());
                jsonObject.put("qty", item.get(i).getProduct_qty());
                jsonArray.put(jsonObject);
            }
            paramObject.put("cartItemArr", jsonArray);
            mainPara.put("mod", "CART_ORDER");
            mainPara.put("data_arr", paramObject);
            // The dialog is created before the request, shown after it is queued and dismissed by
            // both listeners.
            progressDialog = new CustomDialog(getContext());
            RequestQueue queue = Volley.newRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest("https://console.storefront.example/sapi/v3/order-place", mainPara, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    handleResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    try {
                        GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // 15 s timeout with zero retries, so a timed-out order is not sent a second time.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0.0F));
            queue.add(request);
            progressDialog.show();
            // The same 15 s as the timeout; if Volley has not marked a response delivered by then,
            // a slow-network toast appears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!request.hasHadResponseDelivered()) {
                            GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 15000);
        } catch (Exception e) {
        }
    }

    /**
     * A status_message of "success" in any case saves the order id, sets order_from to "1" and
     * opens CheckOutScreen. Any other message shows in a Snackbar on the Continue button. A
     * missing status_message throws and is only logged.
     */
    private void handleResponse(JSONObject response) {
        try {
            if (response.getString("status_message").equalsIgnoreCase("success")) {
                // optJSONObject gives null if "data" or "success" is missing; the
                // NullPointerException is caught, so no checkout screen opens.
                GlobalMethods.saveResponse("temp_order_id", response.optJSONObject("data").optJSONObject("success").optString("order_id"));
                GlobalMethods.saveResponse("order_from", "1"); //FROM CART
                startActivity(new Intent(getContext(), CheckOutScreen.class));
            } else {
                Snackbar.make(continue_button, response.getString("status_message"), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first stored User; an empty table makes get(0) throw, which leaves customer_id at
     * its previous value, "" at first.
     */
    private void setUser() {
        try {
            User user = new Select().from(User.class).execute().get(0);
            if (user != null) {
                customer_id = user.getCustomer_id();
            }
        } catch (Exception e) {
        }
    }

    /**
     * optString yields "" for absent keys, and that empty text is what gets stored.
     */
    private void checkMinMaxOrderValue(JSONObject stroreInfo) {
        try {
            GlobalMethods.saveResponse("store_delivery_commitment", stroreInfo.optString("delivery_commitment"));
            GlobalMethods.saveValueInSharedPreferences(getContext(), "minimum_order_amount", stroreInfo.optString("minimum_order_amount"));
            GlobalMethods.saveValueInSharedPreferences(getContext(), "maximum_order_amount", stroreInfo.optString("maximum_order_amount"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A call before onCreateView hits a null fakeView; the exception is caught and printed.
     */
    public void changeFakeViewVisibility(int visibility) {
        try {
            fakeView.setVisibility(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
