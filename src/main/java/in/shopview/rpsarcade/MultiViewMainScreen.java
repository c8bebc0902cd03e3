package in.shopview.rpsarcade;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.shopview.rpsarcade.fragments.NewsFeedFragment;
import in.shopview.rpsarcade.homefragments.EngagementsFragment;
import in.shopview.rpsarcade.multiviewFragments.ListViewFragment;
import in.shopview.rpsarcade.multiviewFragments.MapViewFragment;
import in.shopview.rpsarcade.multiviewFragments.StoreSearchViewFragment;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.List;
import java.util.Locale;

/**
 * The main screen: the nearby stores (list or map, and the store search), the news feed and the engagements
 * (offers and events), switched from the bottom bar.
 */
public class MultiViewMainScreen extends AppCompatActivity {

    // The prefs the store list reads; each is written at start from the app's settings under the same key.
    private static final String[] SETTINGS_KEYS = {"clubStores", "sliderList", "savedFilters", "ratingFilterValue", "areaFilter"};

    private static final int FILTER_REQUEST = 300;

    private TextView location_name, toggle_view;
    private LinearLayout noShopsFilterView, bottomView, storesTopBar;
    private View engagementsView, contentView, add_event;

    private boolean showMap = false;
    private boolean storesShown = true;
    private boolean searchShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_view_main_screen);

        location_name = findViewById(R.id.location_name);
        toggle_view = findViewById(R.id.toggle_view);
        noShopsFilterView = findViewById(R.id.noShopsFilterView);
        bottomView = findViewById(R.id.bottomView);
        storesTopBar = findViewById(R.id.storesTopBar);
        engagementsView = findViewById(R.id.engagementsView);
        contentView = findViewById(R.id.contentView);
        add_event = findViewById(R.id.add_event);

        saveSettings();

        if (GlobalMethods.getFromSharedPreferences(this, "radius").isEmpty()) {
            GlobalMethods.saveBooleanValueInSharedPreferences(this, "cat_*", true);
        }

        SmartLocation.with(this).location().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                // the device's location is the shopping location until one is picked
                if (isEmpty(GlobalMethods.getResponse("shopping_latitude")) || isEmpty(GlobalMethods.getResponse("shopping_longitude"))) {
                    GlobalMethods.saveResponse("shopping_latitude", String.valueOf(location.getLatitude()));
                    GlobalMethods.saveResponse("shopping_longitude", String.valueOf(location.getLongitude()));
                    showLocation();
                    if (storesShown) showStores();
                }
            }
        });

        showLocation();
        onStoresClick(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // SetLocationActivity comes back here with a new shopping location
        showLocation();
        if (storesShown) showStores();
    }

    private void saveSettings() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        for (String key : SETTINGS_KEYS) {
            GlobalMethods.saveValueInSharedPreferences(this, key, remoteConfig.getString(key));
        }
    }

    private boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private void showLocation() {
        String latitude = GlobalMethods.getResponse("shopping_latitude");
        String longitude = GlobalMethods.getResponse("shopping_longitude");
        if (isEmpty(latitude) || isEmpty(longitude)) {
            location_name.setText("Locating...");
            return;
        }
        String name = latitude + ", " + longitude;
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                if (address.getSubLocality() != null) name = address.getSubLocality();
                else if (address.getLocality() != null) name = address.getLocality();
            }
        } catch (Exception e) {
        }
        GlobalMethods.saveResponse("shopping_location_name", name);
        location_name.setText(name);
    }

    private void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, fragment).commit();
    }

    private void showStores() {
        searchShown = false;
        // the map needs the shopping location; the list shows until it is known
        if (showMap && !isEmpty(GlobalMethods.getResponse("shopping_latitude"))) {
            replaceFragment(new MapViewFragment());
        } else {
            replaceFragment(new ListViewFragment());
        }
    }

    private void selectTab(boolean stores, boolean engagements) {
        storesShown = stores;
        storesTopBar.setVisibility(stores ? View.VISIBLE : View.GONE);
        engagementsView.setVisibility(engagements ? View.VISIBLE : View.GONE);
        contentView.setVisibility(engagements ? View.GONE : View.VISIBLE);
        add_event.setVisibility(View.GONE);
        closeNoShopFilterView(null);
        Fragment tabs = getSupportFragmentManager().findFragmentById(R.id.engagementsView);
        if (!engagements && tabs != null) {
            // at once, so that containerView below finds this screen's own container again
            getSupportFragmentManager().beginTransaction().remove(tabs).commitNow();
        }
    }

    public void onStoresClick(View view) {
        selectTab(true, false);
        showStores();
    }

    public void onFeedClick(View view) {
        selectTab(false, false);
        replaceFragment(new NewsFeedFragment());
    }

    public void onEngagementsClick(View view) {
        selectTab(false, true);
        // the tabs put the offers or the events into the containerView of their own layout, which comes first
        getSupportFragmentManager().beginTransaction().replace(R.id.engagementsView, EngagementsFragment.getInstance()).commit();
    }

    public void toggleView(View view) {
        showMap = !showMap;
        toggle_view.setText(showMap ? "List" : "Map");
        showStores();
    }

    public void changeFragment(boolean search) {
        if (search) {
            searchShown = true;
            replaceFragment(new StoreSearchViewFragment());
        } else {
            showStores();
        }
    }

    public void changeBottomViewVisibility(int visibility) {
        bottomView.setVisibility(visibility);
    }

    public void showNoShopsFilterView() {
        noShopsFilterView.setVisibility(View.VISIBLE);
    }

    public void closeNoShopFilterView(View view) {
        noShopsFilterView.setVisibility(View.GONE);
    }

    public String getProfileImage() {
        return GlobalMethods.getCustomerImage();
    }

    public void onAttachClick() {
        // "-1" makes the compose screen open the image picker straight away
        startActivity(new Intent(this, CreatePostActivity.class).putExtra("post_url", "-1"));
    }

    public void onLocationClick(View view) {
        startActivity(new Intent(this, SetLocationActivity.class));
    }

    public void onFilterClick(View view) {
        closeNoShopFilterView(null);
        startActivityForResult(new Intent(this, FilterActivity.class), FILTER_REQUEST);
    }

    public void onCategoriesClick(View view) {
        startActivity(new Intent(this, HomeScreen.class));
    }

    public void onSettingsClick(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void onAboutClick(View view) {
        startActivity(new Intent(this, AboutShopViewActivity.class));
    }

    public void onNotificationsClick(View view) {
        startActivity(new Intent(this, NotificationActivity.class));
    }

    public void onOrdersClick(View view) {
        startActivity(new Intent(this, OrderHistoryActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the rating filter is saved by the filter screen itself; the stores are loaded again with it
        if (requestCode == FILTER_REQUEST && storesShown) {
            showStores();
        }
    }

    @Override
    public void onBackPressed() {
        if (searchShown) {
            changeFragment(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmartLocation.with(this).location().stop();
    }
}
