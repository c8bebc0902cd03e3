/*
 * Activity that shows the loyalty_screen layout and keeps the store_id extra from the intent that
 * launched it.
 */
package in.shopview.rpsarcade.loyalty;

import android.os.Bundle;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.R;

public class LoyaltyScreen extends BaseActivity {

    private String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalty_screen);
        // Needs an intent that carries extras; without a store_id key, storeId stays null.
        storeId = getIntent().getExtras().getString("store_id");
    }
}
