/*
 * Shows the signed-in customer's orders for one store as a paged list. onCreateView reads the
 * customer from the local User table and the store id from the arguments. If no customer is stored
 * it starts login, then loads the first page; later pages load from the scroll listener.
 * loadOrders posts a CUSTOMER_ORDER_LIST request, and handleResponse appends new orders, then
 * picks between the list, a no-content panel and a delivery-request panel. The is_loading flag is
 * shared by loadOrders, its listeners and the scroll listener, so scrolling starts no new request
 * while one is pending.
 */
package in.shopview.rpsarcade.aboutStoreFragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.CheckOutScreen;
import in.shopview.rpsarcade.LoginActivity;
import in.shopview.rpsarcade.NewQueryActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.adapters.OrdersItemAdapter;
import in.shopview.rpsarcade.models.Order;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersFragment extends Fragment {
    private RecyclerView recyclerView;
    private RelativeLayout notDelivering,no_content;
    /**
     * Backing list handed to OrdersItemAdapter; handleResponse only appends to it and nothing here
     * clears it, so a reload after login adds to what is already shown.
     */
    private ArrayList<Order> orders = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private OrdersItemAdapter ordersItemAdapter;
    private AppCompatButton requestButton;
    private String customer_id = "";
    private String store_id;
    private ProgressBar progressBar;
    /**
     * True from queueing a request until either listener runs; the scroll listener checks it
     * before asking for another page.
     */
    private boolean is_loading = false;

    /**
     * Sets no arguments, yet onCreateView reads "store_id" from getArguments(), so the caller must
     * attach a Bundle with that key before the view is created.
     */
    public static OrdersFragment getInstance() {

        return new OrdersFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        setUser();
        store_id = getArguments().getString("store_id");
        // With no stored customer, login is started with request code 159. The first load below
        // still runs, with an empty customer_id; onActivityResult loads again after login.
        if(customer_id.isEmpty()){
            startActivityForResult(new Intent(getContext(), LoginActivity.class), 159);
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        no_content = view.findViewById(R.id.no_content);
        notDelivering = view.findViewById(R.id.notDelivering);
        requestButton = view.findViewById(R.id.requestButton);
        progressBar = view.findViewById(R.id.progressBar);
        ordersItemAdapter = new OrdersItemAdapter(getContext(), orders);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(ordersItemAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // First page: start "0" also makes loadOrders show the progress bar.
        loadOrders("0");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any downward scroll, not only reaching the end of the list, asks for the next
                // page when no request is pending; upward or zero movement only shows the host's
                // bottom view again.
                if(dy > 0){
                    if(!is_loading){
                        // The offset is one less than the loaded count: with 12 orders loaded,
                        // start is "11". An order returned again is dropped in handleResponse only
                        // if orders.contains finds it equal.
                        String start = String.valueOf(orders.size()-1);
                        loadOrders(start);
                    }
                    // The bottom view is toggled only when the host is StoreHomeScreen; with any
                    // other host, scrolling has no effect beyond paging.
                    if(getContext() instanceof StoreHomeScreen){
                        ((StoreHomeScreen)getActivity()).changeBottomViewVisibility(false);
                    }
                }else {
                    if(getContext() instanceof StoreHomeScreen){
                        ((StoreHomeScreen)getActivity()).changeBottomViewVisibility(true);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login started with code 159 reloads; a cancelled login
        // leaves whatever the first load, sent with an empty customer id, produced.
        if (requestCode == 159 && resultCode == Activity.RESULT_OK) {
            setUser();
            // Reloads from offset 0 without clearing orders; entries already in the list are
            // skipped by the contains check in handleResponse.
            loadOrders("0");
        }
    }

    /**
     * Takes the customer id from the first row of the local User table. An empty table, a null row
     * or any query exception leaves customer_id unchanged, which is "" on first use.
     */
    private void setUser() {
        try {
            List<User> users = new Select().from(User.class).execute();
            User user = null;
            if (!users.isEmpty()) {
                user = users.get(0);
                if (user != null) {
                    customer_id = user.getCustomer_id();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds {"mod":"CUSTOMER_ORDER_LIST","data_arr":{...}} asking for pages of 12, newest first
     * by date_added, from offset start, and posts it with the shared API headers. Both listeners
     * hide the progress bar and clear is_loading; only a successful response reaches
     * handleResponse.
     */
    private void loadOrders(String start) {
        try{
            // Only the first page shows the progress bar, so pages loaded while scrolling arrive
            // without it.
            if(start.equalsIgnoreCase("0")){
                progressBar.setVisibility(View.VISIBLE);
            }
            JSONObject jsonObject = new JSONObject();
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("store_id", store_id);
            dataJsonObject.put("customer_id", customer_id);
            dataJsonObject.put("whiteLabel", "Gold");
            dataJsonObject.put("sorting", "date_added");
            dataJsonObject.put("ordering", "desc");
            dataJsonObject.put("start", start);
            dataJsonObject.put("limit", "12");
            jsonObject.put("mod", "CUSTOMER_ORDER_LIST");
            jsonObject.put("data_arr", dataJsonObject);
            Log.d(CheckOutScreen.class.getSimpleName(), jsonObject.toString());
            RequestQueue queue = App.getRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.storefront.example/sapi/v3/order-search", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressBar.setVisibility(View.GONE);
                            is_loading = false;
                            handleResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            is_loading = false;
                            try {
                                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1, 1.0f));
            queue.add(jsonObjectRequest);
            // If anything above throws, this line is never reached, so the flag keeps its old
            // value and the catch only hides the progress bar.
            is_loading = true;
        }catch (Exception e){
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Appends orders from data.success when status_message is "success" in any case. A non-success
     * status, or a parse error that stops the loop, still falls through to the visibility step
     * below. So a failed first page with an empty list shows one of the empty-state panels.
     */
    private void handleResponse(JSONObject response) {
        try{
            if(response.getString("status_message").equalsIgnoreCase("success")){
                JSONArray jsonArray =
                        response.optJSONObject("data").optJSONArray("success");
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    Order order = new Order();
                    order.setOrder_id(jsonObject.optString("order_id"));
                    order.setInvoice_no(jsonObject.optString("invoice_no"));
                    // An empty invoice_no, including a missing key, since optString returns ""
                    // then, is shown as "Not generated yet".
                    if(order.getInvoice_no().isEmpty()){
                        order.setInvoice_no("Not generated yet");
                    }
                    order.setTotal_amount(jsonObject.optString("total_amount"));
                    order.setDate_added(jsonObject.optString("date_added"));
                    // The currency symbol is stored through setAmount_words.
                    order.setAmount_words(jsonObject.optString("currency_symbol"));
                    order.setStatus_name(jsonObject.optString("order_status_name"));
                    order.setOrder_type(jsonObject.optString("order_type"));
                    // Duplicates are skipped by orders.contains, which relies on Order's equality;
                    // the adapter is refreshed once per added order.
                    if(!orders.contains(order)){
                        orders.add(order);
                        ordersItemAdapter.notifyDataSetChanged();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // With an empty list, the "del_"+store_id preference, filled from the store's
        // home_delivery flag by OverViewFragment, picks the panel. "Yes" in any case shows the
        // plain no-content panel in place of the list. Any other value shows notDelivering, whose
        // button opens NewQueryActivity titled "Delivery Request" for this store.
        if(orders.isEmpty()){
            final String value =
                    GlobalMethods.getFromSharedPreferences(getContext(), "del_"+store_id);
            if(value.equalsIgnoreCase("Yes")){
                no_content.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }else {
                notDelivering.setVisibility(View.VISIBLE);
                requestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), NewQueryActivity.class);
                        intent.putExtra("store_id", store_id);
                        intent.putExtra("store_name", "Delivery Request");
                        startActivity(intent);
                    }
                });
            }
        }else {
            // A non-empty list hides no_content and shows the list again; notDelivering is not
            // hidden here.
            no_content.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
