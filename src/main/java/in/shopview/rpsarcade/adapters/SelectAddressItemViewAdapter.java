/*
 * Shows a customer's saved addresses as a list where one row can be picked as the delivery address
 * and any row can be deleted. The picked row is tracked by lastSelectedPosition. A tap updates it
 * and asks the list to redraw the old and new rows, and the rebind of the picked row paints it and
 * writes its details to default SharedPreferences and GlobalMethods. Rows whose country is
 * NOT_INDIA can't be picked: they show red text, and a selection that lands on one is pushed to
 * the next row. Deleting a row sends a remove request to the server and drops the row from the
 * list at once, without waiting for the reply.
 */
package in.shopview.rpsarcade.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.Address;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectAddressItemViewAdapter extends RecyclerView.Adapter<SelectAddressItemViewAdapter.AddressItemViewHolder> {

    private Context context;
    /**
     * Index of the picked row, or -1 for none. It starts at -1, so nothing is highlighted or saved
     * until a row is tapped, and remove keeps it in step as rows go.
     */
    private int lastSelectedPosition = -1;
    private ArrayList<Address> addressItems;

    public SelectAddressItemViewAdapter(ArrayList<Address> addressItems, Context context) {
        this.addressItems = addressItems;
        this.context = context;
    }

    @NonNull
    public SelectAddressItemViewAdapter.AddressItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_address_item_view, parent, false);
        return new SelectAddressItemViewAdapter.AddressItemViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(@NonNull SelectAddressItemViewAdapter.AddressItemViewHolder holder, int position) {
        holder.address_name.setText(addressItems.get(position).getFull_address());
        holder.address_title.setText(addressItems.get(position).getAddress_name());
        try {
            if (lastSelectedPosition == position) {
                if (addressItems.get(position).getCountry().equalsIgnoreCase("NOT_INDIA")) {
                    // addresses outside India can't be selected, so the selection moves on to the next item, or to
                    // none after the last one
                    ++lastSelectedPosition;
                    // Example: with three rows and row 2 picked, 2 + 1 equals the size 3, so the
                    // selection falls back to -1.
                    if (lastSelectedPosition == addressItems.size()) lastSelectedPosition = -1;
                    // Redraw the next row so it takes the highlight, and this row so it loses it, once this layout
                    // pass is over (a change notified during it throws).
                    holder.itemView.post(new Runnable() {
                        public void run() {
                            notifyItemChanged(lastSelectedPosition);
                            notifyItemChanged(position);
                        }
                    });
                } else {
                    if (addressItems.get(position).getCountry().equalsIgnoreCase("INDIA")) {
                        holder.view_address_a_content.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimaryDarker));
                        holder.address_name.setTextColor(Color.WHITE);
                        holder.address_title.setTextColor(Color.WHITE);
                        // These writes run on every bind of the picked row. A tap that calls
                        // notifyItemChanged therefore also stores state, city, area and
                        // coordinates, which the click handler itself doesn't write.
                        this.saveValueInSharedPreferences("delivery_address_id", addressItems.get(lastSelectedPosition).getAddress_id());
                        this.saveValueInSharedPreferences("delivery_address_name", addressItems.get(lastSelectedPosition).getAddress_name());

                        this.saveValueInSharedPreferences("selected_state_id", addressItems.get(lastSelectedPosition).getState());
                        this.saveValueInSharedPreferences("selected_city_id", addressItems.get(lastSelectedPosition).getCity());
                        this.saveValueInSharedPreferences("selected_area_id", addressItems.get(lastSelectedPosition).getArea());

                        GlobalMethods.saveResponse("selected_address_id", addressItems.get(lastSelectedPosition).getAddress_id());
                        GlobalMethods.saveResponse("selected_address_name", addressItems.get(lastSelectedPosition).getAddress_name());
                        GlobalMethods.saveResponse("selected_address_latitude", addressItems.get(lastSelectedPosition).getLatitude());
                        GlobalMethods.saveResponse("selected_address_longitude", addressItems.get(lastSelectedPosition).getLongitude());
                    }

                }
            } else {
                holder.view_address_a_content.setBackgroundColor(Color.WHITE);
                if (addressItems.get(position).getCountry().equalsIgnoreCase("NOT_INDIA")) {
                    holder.address_name.setTextColor(Color.RED);
                } else {
                    holder.address_name.setTextColor(Color.parseColor("#808080"));
                    holder.address_title.setTextColor(Color.parseColor("#808080"));
                }
            }
        } catch (Exception e) {
        }

        // The position is read when the button is pressed, since rows above may have been removed
        // after this row was bound.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remove(holder.getAdapterPosition());
            }
        });
        holder.view_address_a_content.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Tapping the row that is already selected, or one outside India, does nothing.
                if (lastSelectedPosition != position && !addressItems.get(position).getCountry().equalsIgnoreCase("NOT_INDIA")) {
                    // The old row is redrawn to lose its highlight and the new one to gain it, and
                    // that rebind saves the remaining address fields.
                    int previousPosition = lastSelectedPosition;
                    lastSelectedPosition = position;
                    notifyItemChanged(previousPosition);
                    notifyItemChanged(position);

                    GlobalMethods.saveResponse("selected_address", addressItems.get(position).getFull_address());
                    saveValueInSharedPreferences("delivery_address_id", addressItems.get(position).getAddress_id());
                    saveValueInSharedPreferences("delivery_address_name", addressItems.get(lastSelectedPosition).getAddress_name());
                    // remove sets this flag back to false when the picked row is deleted.
                    GlobalMethods.saveBooleanValueInSharedPreferences(context, "address_selected", true);
                }
            }
        });
    }

    public int getItemCount() {
        return addressItems.size();
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The server request is sent first, and the list changes only if it still holds that address.
     * Example: with row 3 picked, removing row 1 moves the pick to row 2, while removing row 3
     * clears it.
     */
    public void remove(int position) {
        Address address = addressItems.get(position);
        removeAddress(address.getAddress_id());
        if (this.addressItems.contains(address)) {
            addressItems.remove(position);
            // The picked address stays picked when a row above it goes; removing it leaves none picked.
            if (position < lastSelectedPosition) {
                lastSelectedPosition--;
            } else if (position == lastSelectedPosition) {
                lastSelectedPosition = -1;
                GlobalMethods.saveBooleanValueInSharedPreferences(context, "address_selected", false);
            }
            // Every row is rebound because indices after the removed one shift, and click handlers
            // hold the position they were bound with.
            notifyDataSetChanged();
        }
    }

    /**
     * Takes the customer id from the first stored User row and sends {mod: REMOVE_ADDRESS,
     * data_arr: {customer_id, address_id}}. If no User is stored or building the JSON fails, the
     * exception is swallowed and no request goes out, while remove still drops the row locally.
     */
    private void removeAddress(String address_id) {
        try {
            User user = new Select().from(User.class).execute().get(0);
            String customerID = user.getCustomer_id();
            JSONObject requiredJson = new JSONObject();
            requiredJson.put("mod", "REMOVE_ADDRESS");
            JSONObject baseJsonObject = new JSONObject();
            baseJsonObject.put("customer_id", customerID);
            baseJsonObject.put("address_id", address_id);
            requiredJson.put("data_arr", baseJsonObject);
            this.callRemoveApi("https://console.example/sapi/v3/customer-address", requiredJson);

        } catch (Exception e) {

        }
    }

    /**
     * A new Volley queue is made for each call, and because the request carries a JSON body Volley
     * sends it as a POST. A successful reply is ignored; a failure is logged and its message shown
     * as a toast.
     */
    private void callRemoveApi(String URL, JSONObject jsonObject) {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                URL, jsonObject, new Response.Listener<JSONObject>() {

            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                GlobalMethods.showToast(context, error.getMessage());

            }
        });
        requestQueue.add(jsObjRequest);
    }

    /**
     * viewContent and view_address_a_content are looked up by the same id, so both point to the
     * row's content view; the adapter uses view_address_a_content.
     */
    public class AddressItemViewHolder extends RecyclerView.ViewHolder {

        private TextView address_name;
        private TextView address_title;
        private View viewContent;
        private View btnDelete;
        private View view_address_a_content;

        AddressItemViewHolder(View view) {
            super(view);
            this.address_name = view.findViewById(R.id.address_name);
            this.address_title = view.findViewById(R.id.address_title);

            this.viewContent = this.itemView.findViewById(R.id.view_address_a_content);
            this.btnDelete = this.itemView.findViewById(R.id.img_cart_a_delete);
            this.view_address_a_content = this.itemView.findViewById(R.id.view_address_a_content);

        }
    }
}
