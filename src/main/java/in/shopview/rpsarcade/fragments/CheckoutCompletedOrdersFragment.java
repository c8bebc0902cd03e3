/*
 * Lists the customer's orders for one store in pages of five, leaving out any whose status name
 * contains Checkout. onCreateView reads customer_id and store_id from the arguments and fires the
 * first ORDER_LIST request from offset 0. After that it asks for the next page whenever the list
 * scrolls and no request is in flight. handleResponse appends new orders to the list shared with
 * OrderAdapter, advances the offset by every order the server returned, and clears the in-flight
 * flag that loadOrders sets.
 */
package in.shopview.rpsarcade.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.adapters.OrderAdapter;
import in.shopview.rpsarcade.models.Order;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckoutCompletedOrdersFragment extends Fragment
{
    private OrderAdapter orderAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private String customer_id, store_id;
    private String order_status = "2";
    /**
     * Page size, sent as a string with every request.
     */
    private String limit = "5";

    private ArrayList<Order> orders = new ArrayList<>();

    private ShimmerFrameLayout shimmerFrameLayout;

    /**
     * Set by loadOrders once a request is queued and cleared at the end of handleResponse; scroll
     * callbacks only load while it is false.
     */
    private boolean currently_loading = false;
    // orders the server has sent so far, kept or left out: the offset of the next page
    private int received = 0;

    private RecyclerView recyclerView;
    private RelativeLayout no_content;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.checkout_pending_orders_fragment_view, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);

        Bundle bundle = getArguments();
        // The arguments must hold both ids; without a bundle, getArguments returns null and this
        // line throws.
        customer_id = bundle.getString("customer_id");
        store_id = bundle.getString("store_id");

        no_content = view.findViewById(R.id.no_content);

        shimmerFrameLayout = view.findViewById(R.id.shimmer_view_container);
        // The shimmer runs until the first reply or error arrives, and both listeners hide it
        // then.
        shimmerFrameLayout.startShimmer();

        layoutManager = new LinearLayoutManager(getContext());
        orderAdapter = new OrderAdapter(getActivity(), getContext(), orders);
        recyclerView.setAdapter(orderAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The first page starts at offset 0, which matches received before anything has arrived.
        loadOrders("0");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // onScrolled fires for every scroll movement. currently_loading keeps it to one
                // request in flight. The next offset is the number of orders received, e.g. "5"
                // after a full first page, whether or not its orders were kept.
                if (!currently_loading)
                {
                    loadOrders(String.valueOf(received));
                }
            }
        });

        return view;
    }

    private void loadOrders(String start)
    {
        try
        {
            JSONObject object = new JSONObject();
            JSONObject data_arr = new JSONObject();

            data_arr.put("customer_id", customer_id);
            data_arr.put("start", start);
            data_arr.put("limit", limit);
            data_arr.put("store_id", store_id);
            // order_status is sent empty; the only status filtering here is the Checkout check in
            // handleResponse.
            data_arr.put("order_status", "");

            object.put("mod", "ORDER_LIST");
            object.put("data_arr", data_arr);

            RequestQueue requestQueue = App.getRequestQueue(getContext());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.storefront.example/sapi/v3/order-search", object, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // Hidden before parsing so that it goes away even if handleResponse fails.
                    shimmerFrameLayout.setVisibility(View.GONE);
                    handleResponse(response);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // the screen may have been left while the request was under way
                    if (!isAdded())
                    {
                        return;
                    }
                    shimmerFrameLayout.setVisibility(View.GONE);
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            });

            requestQueue.add(jsonObjectRequest);
            // Set after queueing. Volley delivers responses on the main thread, so handleResponse
            // cannot clear the flag before this line runs.
            this.currently_loading = true;
        } catch (Exception e)
        {

        }
    }

    private void handleResponse(JSONObject response)
    {
        try
        {
            if (response.optString("status_message").equalsIgnoreCase("success"))
            {
                JSONObject data = response.optJSONObject("data");
                JSONObject success = data.optJSONObject("success");

                // Counted before the Checkout filter: a page of 5 with 2 such orders adds 3 rows
                // but moves the offset by 5. An empty success object makes names() return null,
                // which throws and ends in the error toast.
                received += success.names().length();
                for (int i = 0; i < success.names().length(); i++)
                {
                    // Orders arrive as the values of a keyed object. A value that is not an object
                    // leaves order_object null, and the first getter call throws.
                    JSONObject order_object = success.optJSONObject(success.names().optString(i));

                    Order order = new Order();
                    order.setOrder_id(order_object.optString("order_id"));
                    order.setInvoice_no(order_object.optString("invoice_no"));
                    order.setStatus_id(order_object.optString("order_status"));
                    order.setStatus_name(order_object.optString("order_status_name"));
                    order.setOrder_type(order_object.optString("order_type"));
                    order.setOrder_source(order_object.optString("order_source"));
                    order.setDate_added(order_object.optString("date_added"));
                    order.setTotal_amount(order_object.optString("total_amount"));
                    order.setCurrency_code(order_object.optString("currency_code"));
                    order.setStore_id(order_object.optString("store_id"));
                    order.setCustomer_id(order_object.optString("customer_id"));

                    // orders still at the checkout stage are left out of this list
                    if (!orders.contains(order) && !order.getStatus_name().contains("Checkout"))
                    {
                        orders.add(order);
                        // Appended at the end, so only the new row is notified and animated.
                        orderAdapter.notifyItemInserted(orders.size() - 1);
                    }
                }


            } else if (response.optString("status_message").equalsIgnoreCase("No Records Found"))
            {
                // The empty-state view appears only if no order has been shown yet; a later page
                // with no records leaves the existing rows alone.
                if (orders.isEmpty())
                {
                    no_content.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e)
        {
            // Any parse failure ends here, such as a missing data or success object.
            GlobalMethods.showToast(getContext(), "Error Occurred.");
        }

        // Cleared after every reply, whether or not parsing succeeded, so that scrolling can
        // request the next page.
        this.currently_loading = false;
    }
}
