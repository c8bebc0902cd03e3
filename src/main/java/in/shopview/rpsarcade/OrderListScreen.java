/*
 * Shows one store's orders. The toolbar takes the store_name extra as its title. On first creation
 * an OrdersFragment is added to the container, with the store_id extra passed on as the fragment's
 * own argument.
 */
package in.shopview.rpsarcade;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import in.shopview.rpsarcade.aboutStoreFragments.OrdersFragment;

/**
 * The customer's orders at one store (extras store_id and store_name), shown by OrdersFragment.
 */
public class OrderListScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("store_name"));
        setSupportActionBar(toolbar);

        // After a recreation the fragment manager restores the fragment it already holds, so
        // adding another here would stack a second list.
        if (savedInstanceState == null) {
            OrdersFragment ordersFragment = OrdersFragment.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("store_id", getIntent().getStringExtra("store_id"));
            ordersFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, ordersFragment).commit();
        }
    }
}
