package in.shopview.rpsarcade;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import in.shopview.rpsarcade.adapters.ViewPagerAdapter;
import in.shopview.rpsarcade.fragments.ItemListOrderFragment;
import in.shopview.rpsarcade.fragments.OrderDetailsFragment;
import in.shopview.rpsarcade.fragments.OrderImageFragment;
import in.shopview.rpsarcade.fragments.OrderInvoiceFragment;
import in.shopview.rpsarcade.fragments.OrderProcessFragment;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details of one order (extra order_id; order_invoice or invoice for the title until the order is
 * loaded). The order-detail reply fills the tabs: details, the order's image or item list when it
 * has one, the invoice when there is one, and the process tab (cancel, history, complaints).
 */
public class OrderDetailsActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private TextView order_status;
    private Toolbar toolbar;
    private String order_id;
    private String invoiceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        progressBar = findViewById(R.id.progressBar);
        order_status = findViewById(R.id.order_status);

        order_id = getIntent().getStringExtra("order_id");
        String invoice = getIntent().getStringExtra("order_invoice");
        if (invoice == null) invoice = getIntent().getStringExtra("invoice");
        toolbar.setSubtitle(invoice == null || invoice.isEmpty() ? "Order No. " + order_id : "Invoice: " + invoice);

        loadOrderDetails("https://console.storefront.example/sapi/v3/order-detail/CUSTOMER/" + order_id);
    }

    private void loadOrderDetails(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                GlobalMethods.showToast(OrderDetailsActivity.this, getString(R.string.network_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };
        requestQueue.add(request);
    }

    private void handleResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (!responseObject.optString("status_message").equalsIgnoreCase("OK")) {
                GlobalMethods.showToast(this, responseObject.optString("status_message"));
                return;
            }
            JSONObject success = responseObject.optJSONObject("data").optJSONObject("success");
            JSONObject detail_info = success.optJSONObject("detail_info");

            toolbar.setSubtitle("Invoice: " + detail_info.optString("invoice_no"));
            order_status.setText(detail_info.optString("order_type") + " - " + detail_info.optString("order_status_name"));

            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

            Bundle details = new Bundle();
            details.putString("detail_info", detail_info.toString());
            details.putString("delivery_info", String.valueOf(success.optJSONObject("delivery_info")));
            details.putString("address_info", String.valueOf(success.optJSONObject("address_info")));
            adapter.addFragment(withArguments(new OrderDetailsFragment(), details), "Details");

            if (hasEntries(success, "image_info")) {
                Bundle image = new Bundle();
                image.putString("image_info", success.optJSONArray("image_info").toString());
                adapter.addFragment(withArguments(new OrderImageFragment(), image), "Image");
            }
            if (hasEntries(success, "item_list_info")) {
                Bundle items = new Bundle();
                items.putString("item_list_info", success.optJSONArray("item_list_info").toString());
                adapter.addFragment(withArguments(new ItemListOrderFragment(), items), "Items");
            }
            if (hasEntries(success, "invoice_info")) {
                Bundle invoice = new Bundle();
                invoice.putString("invoice_info", success.optJSONArray("invoice_info").toString());
                adapter.addFragment(withArguments(new OrderInvoiceFragment(), invoice), "Invoice");
                invoiceUrl = success.optJSONArray("invoice_info").optString(0);
                invalidateOptionsMenu();
            }

            Bundle process = new Bundle();
            process.putString("order_id", order_id);
            process.putString("order_type", detail_info.optString("order_type"));
            JSONArray history_info = success.optJSONArray("history_info");
            process.putString("history_info", history_info == null ? "[]" : history_info.toString());
            adapter.addFragment(withArguments(new OrderProcessFragment(), process), "Process");

            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            GlobalMethods.showToast(this, "Error occurred.");
        }
    }

    /**
     * A quoted order, opened with its store (OrderAdapter), can be declined: ChangeOrderStatusActivity. A billed
     * order's invoice opens in WebViewScreen, which prints it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (invoiceUrl != null) {
            menu.add(0, R.id.order_invoice, 0, "Invoice").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (getIntent().hasExtra("store_id")) {
            menu.add(0, R.id.change_status, 0, "Decline").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.change_status) {
            startActivity(new Intent(this, ChangeOrderStatusActivity.class)
                    .putExtra("order_id", order_id).putExtra("store_id", getIntent().getStringExtra("store_id")));
        } else if (item.getItemId() == R.id.order_invoice) {
            startActivity(new Intent(this, WebViewScreen.class)
                    .putExtra("title", "Order Invoice").putExtra("url", invoiceUrl).putExtra("order_id", order_id));
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean hasEntries(JSONObject success, String key) {
        JSONArray array = success.optJSONArray(key);
        return array != null && array.length() > 0;
    }

    private Fragment withArguments(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        return fragment;
    }
}
