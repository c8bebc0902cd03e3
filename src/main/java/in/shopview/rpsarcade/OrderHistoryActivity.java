package in.shopview.rpsarcade;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.shopview.rpsarcade.adapters.OrderHistoryAdapter;
import in.shopview.rpsarcade.adapters.ViewPagerAdapter;
import in.shopview.rpsarcade.fragments.CheckoutCompletedOrdersFragment;
import in.shopview.rpsarcade.fragments.CheckoutPendingOrdersFragment;
import in.shopview.rpsarcade.models.OrderHistory;
import in.shopview.rpsarcade.utilities.GlobalData;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opened from OrderProcessFragment's History button, with the order's status history in
 * GlobalData.orderHistoryArray: lists it. Opened with that array empty (from the main screen):
 * the customer's pending and completed orders in two tabs. The array is emptied once shown.
 */
public class OrderHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        Toolbar toolbar = findViewById(R.id.toolbar);

        JSONArray historyArray = GlobalData.orderHistoryArray;
        GlobalData.orderHistoryArray = new JSONArray();

        if (historyArray != null && historyArray.length() > 0) {
            toolbar.setTitle("Order History");
            ArrayList<OrderHistory> orderHistories = new ArrayList<>();
            for (int i = 0; i < historyArray.length(); i++) {
                JSONObject historyObject = historyArray.optJSONObject(i);
                orderHistories.add(new OrderHistory(historyObject.optString("order_status_name"),
                        historyObject.optString("added_type"), historyObject.optString("date_added")));
            }
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new OrderHistoryAdapter(orderHistories, this, this));
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.viewpager).setVisibility(View.GONE);
        } else {
            toolbar.setTitle("My Orders");
            Bundle bundle = new Bundle();
            bundle.putString("customer_id", GlobalMethods.getCustomerId());
            bundle.putString("store_id", "");
            CheckoutPendingOrdersFragment pendingOrdersFragment = new CheckoutPendingOrdersFragment();
            pendingOrdersFragment.setArguments(bundle);
            CheckoutCompletedOrdersFragment completedOrdersFragment = new CheckoutCompletedOrdersFragment();
            completedOrdersFragment.setArguments(new Bundle(bundle));

            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(pendingOrdersFragment, "Pending");
            adapter.addFragment(completedOrdersFragment, "Completed");
            ViewPager viewPager = findViewById(R.id.viewpager);
            viewPager.setAdapter(adapter);
            ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        }
        setSupportActionBar(toolbar);
    }
}
