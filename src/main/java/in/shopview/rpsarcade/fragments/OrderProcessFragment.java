/*
 * Provides the action buttons for a single order: cancel, view status history, add a complaint and
 * list complaints. onCreateView first looks up the stored customer id, then reads order_id from
 * the arguments, which the cancel and complaint handlers rely on. Cancelling asks for confirmation
 * and then calls changeStatus, which posts a status change to the order-status-change endpoint
 * through Volley and reports the result in a snackbar. The history button passes its data through
 * the static GlobalData.orderHistoryArray rather than through the intent.
 */
package in.shopview.rpsarcade.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.AddComplaintActivity;
import in.shopview.rpsarcade.ComplaintListingActivity;
import in.shopview.rpsarcade.OrderHistoryActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.Customer;
import in.shopview.rpsarcade.utilities.Flags;
import in.shopview.rpsarcade.utilities.GlobalData;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProcessFragment extends Fragment {

    private AppCompatButton cancel, history, add_complaint, view_complaints;

    public OrderProcessFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * customer_id is filled by getIsLoggedIn and stays null when no Customer row exists; order_id
     * and order_type come from the arguments.
     */
    private String customer_id, order_id, order_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.order_process_fragment_view, container, false);

        // Runs before any click can occur, so changeStatus has customer_id available to send as
        // added_by.
        getIsLoggedIn();

        cancel = view.findViewById(R.id.cancel_order);
        history = view.findViewById(R.id.history);
        add_complaint = view.findViewById(R.id.add_complaint);
        view_complaints = view.findViewById(R.id.view_complaints);

        final Bundle bundle = getArguments();
        order_id = bundle.getString("order_id");
        order_type = bundle.getString("order_type");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing Yes runs changeStatus; No just closes the dialog.
                new MaterialDialog.Builder(getContext())
                        .title("Confirm")
                        .content("Are you sure to cancel this Order?")
                        .positiveText("Yes")
                        .negativeText("No")
                        .show()

                        .getBuilder()
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                changeStatus();
                            }
                        });
            }
        });

        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The history JSON is parsed and placed in shared static state before the
                    // activity starts; if parsing fails, the activity is not opened.
                    GlobalData.orderHistoryArray = new JSONArray(bundle.getString("history_info"));
                    Intent intent = new Intent(getContext(), OrderHistoryActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        add_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both complaint screens receive only the order id as an extra.
                Intent intent = new Intent(getContext(), AddComplaintActivity.class);
                intent.putExtra("order_id", order_id);
                startActivity(intent);
            }
        });

        view_complaints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ComplaintListingActivity.class);
                intent.putExtra("order_id", order_id);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Builds a body of the form {"data_arr": {order_id, added_by, added_type, order_status}} with
     * order_status "4" and added_type Customer. It shows a progress dialog and queues the request
     * on a new queue; a JsonObjectRequest with a body is sent as POST.
     */
    private void changeStatus() {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("order_id", order_id);
            data_arr.put("added_by", customer_id);
            data_arr.put("added_type", "Customer");
            data_arr.put("order_status", "4");
            inputObject.put("data_arr", data_arr);

            final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());

            RequestQueue queue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.storefront.example/sapi/v3" +
                    "/order-status-change", inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    materialDialog.dismiss();
                    // Only a status_message equal to Success, ignoring case, counts as cancelled;
                    // any other message is shown to the user as returned.
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        Snackbar.make(cancel, "THIS ORDER HAS BEEN CANCELLED", Snackbar.LENGTH_LONG).show();
                        // Marks shared state so that code reading Flags.LIST_NEED_REFRESH can
                        // reload its order list.
                        Flags.LIST_NEED_REFRESH = true;
                    } else {
                        Snackbar.make(cancel, response.optString("status_message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                    // the screen may have been left while the request was under way
                    if (!isAdded()) return;
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            });
            queue.add(jsonObjectRequest);
        } catch (Exception ignored) {

        }
    }

    /**
     * Reads the first Customer row from the local ActiveAndroid table. With an empty table get(0)
     * throws, and the catch leaves customer_id unchanged and returns false.
     */
    private boolean getIsLoggedIn() {
        boolean isLoggedIn = false;
        try {
            Customer customer = new Select().from(Customer.class).execute().get(0);
            if(customer != null) {
                isLoggedIn = true;
                customer_id = customer.getCustomer_id();
            }
        } catch (Exception e) {
        }
        return isLoggedIn;
    }

}
