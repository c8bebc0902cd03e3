/*
 * Lists saved addresses in a RecyclerView and, when selection mode is "on", turns a tap on a row
 * into an order checkout. The tapped address id is written to default shared preferences. checkOut
 * reads it back along with other stored booking values and posts them as JSON through Volley.
 * handleResponse then either opens PaymentGatewayActivity or shows the server's message in a
 * Snackbar. animateTo reconciles the displayed list with a new one in three passes (removals,
 * additions, moves), changing the same list object the constructor received.
 */
package in.shopview.rpsarcade.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.PaymentGatewayActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.Address;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.views.BoldTextView;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    private Activity activity;
    private Context context;
    private ArrayList<Address> addresses;
    /**
     * Compared case-insensitively with "on" on each tap; any other value leaves rows without an
     * action.
     */
    private String selection_mode;
    /**
     * Set anew by each checkOut call and read by its Volley callbacks only when they run, so they
     * dismiss whichever dialog was shown last.
     */
    private MaterialDialog materialDialog;


    public AddressAdapter(Activity activity, Context context, ArrayList<Address> addresses, String selection_mode) {
        this.activity = activity;
        this.context = context;
        this.addresses = addresses;
        this.selection_mode = selection_mode;
    }

    @Override
    public AddressAdapter.AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_view, parent, false);
        return new AddressAdapter.AddressViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AddressAdapter.AddressViewHolder holder, int position) {
        final Address address = addresses.get(position);
        holder.address_name.setText(address.getAddress_name());
        holder.full_address.setText(address.getFull_address());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selection_mode.equalsIgnoreCase("on")) {
                    // The id is committed before checkOut runs because checkOut reads it back from
                    // preferences for the "address_id" field rather than taking it as an argument.
                    saveValueInSharedPreferences("address_id", address.getAddress_id());
                    GlobalMethods.saveResponse("selected_address", address.getFull_address());
                    checkOut("https://console.vendor-api.example/sapi/v3/order-place-address");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {

        private BoldTextView address_name;
        private RegularTextView full_address;

        public AddressViewHolder(View itemView) {
            super(itemView);
            address_name = itemView.findViewById(R.id.address_name);
            full_address = itemView.findViewById(R.id.full_address);
        }
    }


    /**
     * The range notification rebinds rows from position onward so their shifted positions are
     * redrawn; it passes the new list size as the item count.
     */
    public void removeItem(int position) {
        addresses.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addresses.size());
    }

    public void addItem(int position, Address item) {
        addresses.add(position, item);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, addresses.size());
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    /**
     * Builds {"mod":"ORDER_ADDRESS","data_arr":{...}} from stored preferences, where any missing
     * key is sent as an empty string.
     */
    private void checkOut(String URL) {
        try {
            JSONObject params, data;
            params = new JSONObject();
            data = new JSONObject();
            data.put("store_id", getValueFromSharedPreferences("temp_store_id"));
            data.put("customer_id", getValueFromSharedPreferences("customer_id"));
            data.put("order_id", getValueFromSharedPreferences("order_id"));
            data.put("address_id", getValueFromSharedPreferences("address_id"));
            data.put("request_date", getValueFromSharedPreferences("booking_date"));
            data.put("request_time_slot", getValueFromSharedPreferences("booking_time_slot"));
            params.put("mod", "ORDER_ADDRESS");
            params.put("data_arr", data);
            materialDialog = GlobalMethods.getAndShowProgressDialog(context);
            RequestQueue queue = Volley.newRequestQueue(context);
            // With a non-null body and no method argument, Volley sends this as a POST.
            final JsonObjectRequest req = new JsonObjectRequest(URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            materialDialog.dismiss();
                            handleResponse(response);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            materialDialog.dismiss();
                            GlobalMethods.showToast(context, activity.getString(R.string.network_error));
                        }
                    }
            );
            // 5000 ms timeout with zero retries and zero backoff multiplier, so the request is
            // attempted exactly once.
            req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
            queue.add(req);
            // Handler is created on the calling thread (the UI thread for a click); after 10 s it
            // warns only if Volley has not yet marked a response delivered for this request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!req.hasHadResponseDelivered()) {
                        GlobalMethods.showToast(context, "Slow Network Connection.");
                    }
                }
            }, 10000);
        } catch (Exception ex) {
        }
    }

    /**
     * Order matters: removals first, so additions insert at indices of the target list, then moves
     * fix the remaining order. Example: current [A,B,C], new [C,A,D]; removing B gives [A,C],
     * inserting D at 2 gives [A,C,D], and moving A from 0 to 1 gives [C,A,D].
     */
    public void animateTo(List<Address> addresses) {
        applyAndAnimateRemovals(addresses);
        applyAndAnimateAdditions(addresses);
        applyAndAnimateMovedItems(addresses);
    }

    private void applyAndAnimateRemovals(List<Address> newAddresses) {
        // Walks backward so removing an item does not shift the indices still to be visited.
        for (int i = addresses.size() - 1; i >= 0; i--) {
            final Address address = addresses.get(i);
            // Membership uses Address.equals, so two equal addresses count as the same row.
            if (!newAddresses.contains(address)) {
                removeItemFrom(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Address> newAddresses) {
        // Ascending order means each earlier index already matches the new list when an item is
        // inserted at index i.
        for (int i = 0, count = newAddresses.size(); i < count; i++) {
            final Address address = newAddresses.get(i);
            if (!addresses.contains(address)) {
                addItemTo(i, address);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Address> newAddresses) {
        // Only items found in the current list are moved; indexOf returns the first equal item.
        for (int toPosition = newAddresses.size() - 1; toPosition >= 0; toPosition--) {
            final Address address = newAddresses.get(toPosition);
            final int fromPosition = addresses.indexOf(address);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Unlike removeItem, this sends no range-changed notification, leaving rebinding to the
     * batched animation calls.
     */
    public Address removeItemFrom(int position) {
        final Address address = addresses.remove(position);
        notifyItemRemoved(position);
        return address;
    }

    public void addItemTo(int position, Address address) {
        addresses.add(position, address);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Address address = addresses.remove(fromPosition);
        addresses.add(toPosition, address);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void handleResponse(JSONObject response) {
        try {
            // A missing "status_message" key throws JSONException, which falls through to the
            // generic error toast below.
            if ((response.getString("status_message")).equalsIgnoreCase("success")) {
                Intent intent = new Intent(context, PaymentGatewayActivity.class);
                context.startActivity(intent);
            } else {
                // The Snackbar is anchored on the activity's recyclerView and shows the server's
                // status text as its message.
                Snackbar.make(activity.findViewById(R.id.recyclerView), response.getString("status_message"), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            GlobalMethods.showToast(context, "Error occurred.");
        }
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" for absent keys, so callers never receive null from this method.
        return sharedPreferences.getString(key, "");
    }
}
