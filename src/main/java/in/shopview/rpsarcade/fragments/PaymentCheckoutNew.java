/*
 * Reads order values from the response cache (GlobalMethods.getResponse) and from shared
 * preferences rather than from arguments, so the summary can be redrawn whenever the page is
 * shown. onCreateView binds the views and calls showSummary, and setUserVisibleHint repeats that
 * call once the views exist. The Continue button only hands control to
 * CheckOutScreen.onPaymentContinueClick. confirmOrder is a separate step: it posts the
 * cash-on-delivery choice and, on success, replaces the task with OrderPlacedActivity.
 */
package in.shopview.rpsarcade.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.CheckOutScreen;
import in.shopview.rpsarcade.OrderPlacedActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.Map;

import org.json.JSONObject;

/**
 * Checkout's third step: shows the amount of the order (by order_from: the amount the store
 * confirmed for typed and image orders, cart_amount for an order resumed from the store's orders,
 * else the total the address step returned in tempLoyaltyData), the coupon the address step
 * returned, and confirms cash on delivery (ORDER_PAYMENT_MODE) on to OrderPlacedActivity.
 */
public class PaymentCheckoutNew extends Fragment {

    /**
     * Set in onCreateView and null until then, which setUserVisibleHint checks.
     */
    private TextView order_amount, coupon_text, payable_amount;
    private Button next;
    /**
     * Created fresh on each confirmOrder call and dismissed by whichever of the two response
     * callbacks runs.
     */
    private CustomDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_checkout_new, container, false);
        order_amount = view.findViewById(R.id.order_amount);
        coupon_text = view.findViewById(R.id.coupon_text);
        payable_amount = view.findViewById(R.id.payable_amount);
        next = view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckOutScreen) getActivity()).onPaymentContinueClick();
            }
        });
        // Drawn here as well, because a visibility hint that arrives before the views exist is
        // skipped.
        showSummary();
        return view;
    }

    /**
     * The pager creates this page before the address step has saved its values, so they are read
     * again each time the page is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView the text views are null, so a hint that arrives early is ignored and
        // onCreateView draws the summary instead.
        if (isVisibleToUser && order_amount != null) {
            showSummary();
        }
    }

    /**
     * Chooses the order amount by order_from and falls back to tempLoyaltyData's total_amount when
     * that source is null or empty, then subtracts the coupon's redeem_amount. Example: an amount
     * of 500 with redeem_amount 50 gives To Pay: Rs. 450.00; with redeem_amount 600 the result is
     * clamped to 0.00.
     */
    private void showSummary() {
        JSONObject loyaltyData = getLoyaltyData();
        String order_from = GlobalMethods.getResponse("order_from");
        String amount;
        if ("2".equals(order_from) || "3".equals(order_from)) {
            amount = GlobalMethods.getFromSharedPreferences(getContext(), "amount_confirmed");
        } else if ("4".equals(order_from)) {
            amount = GlobalMethods.getResponse("cart_amount");
        } else {
            // Any other order_from, including none at all, goes straight to the loyalty total
            // below.
            amount = "";
        }
        if (amount == null || amount.isEmpty()) {
            // If tempLoyaltyData is missing or unparseable, getLoyaltyData returns an empty
            // object, so this yields an empty string, which parseAmount then counts as 0.
            amount = loyaltyData.optString("total_amount");
        }
        order_amount.setText("Order Amount: Rs. " + amount);

        String coupon_code = GlobalMethods.getFromSharedPreferences(getContext(), "coupon_code");
        String redeem_amount = GlobalMethods.getFromSharedPreferences(getContext(), "redeem_amount");
        double payable = parseAmount(amount);
        if (!coupon_code.isEmpty()) {
            coupon_text.setText("Coupon " + coupon_code + " (" + GlobalMethods.getFromSharedPreferences(getContext(), "channel_type") + "): - Rs. " + redeem_amount);
            coupon_text.setVisibility(View.VISIBLE);
            // The coupon is subtracted only when a code is stored; an unparseable redeem_amount
            // subtracts 0.
            payable = payable - parseAmount(redeem_amount);
        } else {
            coupon_text.setVisibility(View.GONE);
        }
        // A negative result is shown as zero, and the value is rounded to two decimals.
        payable_amount.setText("To Pay: Rs. " + String.format("%.2f", Math.max(payable, 0)));
    }

    /**
     * Returns 0 for null, empty or non-numeric text instead of throwing, so a bad value never
     * stops the summary from drawing.
     */
    private double parseAmount(String amount) {
        try {
            return Double.parseDouble(amount);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns an empty object when the stored text is missing or is not valid JSON, so callers can
     * use opt lookups without checks.
     */
    private JSONObject getLoyaltyData() {
        try {
            return new JSONObject(GlobalMethods.getFromSharedPreferences(getContext(), "tempLoyaltyData"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Cash on delivery for the checkout's order, as PaymentGatewayActivity confirms it.
     */
    public void confirmOrder() {
        try {
            // Read before the request and kept final, so the success callback passes this same id
            // to OrderPlacedActivity.
            final String order_id = GlobalMethods.getResponse("temp_order_id");
            JSONObject request = new JSONObject();
            JSONObject dataArr = new JSONObject();
            dataArr.put("store_id", GlobalMethods.getResponse("selected_store_id"));
            dataArr.put("customer_id", GlobalMethods.getCustomerId());
            dataArr.put("order_id", order_id);
            // The payment mode is fixed to cod, so the gateway and card names are sent as empty
            // strings.
            dataArr.put("payment_mode", "cod");
            dataArr.put("gateway_name", "");
            dataArr.put("card_name", "");
            request.put("mod", "ORDER_PAYMENT_MODE");
            request.put("data_arr", dataArr);

            progressDialog = new CustomDialog(getContext());
            progressDialog.show();
            // A new request queue is created for this single call.
            RequestQueue queue = Volley.newRequestQueue(getContext());
            JsonObjectRequest req = new JsonObjectRequest("https://console.storefront.example/sapi/v3/order-place-payment-mode", request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    // Success is matched on status_message without regard to case; any other
                    // message is shown to the user as it is.
                    if (response.optString("status_message").equalsIgnoreCase("success")) {
                        Intent intent = new Intent(getContext(), OrderPlacedActivity.class);
                        intent.putExtra("order_id", order_id);
                        // Defaults to 0 when the loyalty data has no loyalty_generate.
                        intent.putExtra("loyalty_generate", getLoyaltyData().optString("loyalty_generate", "0"));
                        // Clears the task so that Back from OrderPlacedActivity cannot return to
                        // checkout; the host activity is also finished.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        Snackbar.make(next, response.optString("status_message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every call carries the common API headers from GlobalMethods.
                    return GlobalMethods.getApiHeaders();
                }
            };
            // Sent once: a payment is never re-posted after a timeout.
            req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0f));
            queue.add(req);
        } catch (Exception e) {
        }
    }
}
