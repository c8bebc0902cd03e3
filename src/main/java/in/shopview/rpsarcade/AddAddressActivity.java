/*
 * Shows a two-tab pager for adding an address, with the map page first and the manual-entry page
 * second. In the background it looks up the state, city and area names for the latitude and
 * longitude stored in default preferences, and saves them under temporary preference keys.
 * onCreate reads both coordinates into fields before it starts the background thread, so that
 * thread only reads values that are already set.
 */
package in.shopview.rpsarcade;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.shopview.rpsarcade.adapters.ViewPagerAdapter;
import in.shopview.rpsarcade.fragments.AddAddressManuallyFragment;
import in.shopview.rpsarcade.fragments.AddAddressViaMapFragment;

import java.util.List;
import java.util.Locale;

/**
 * Screen for adding an address, in two tabs: placed on the map, or entered by hand.
 */
public class AddAddressActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private SharedPreferences sharedPreferences;
    /**
     * Coordinates are kept as the strings read from preferences, and are empty when the keys are
     * absent.
     */
    private String latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        latitude = sharedPreferences.getString("latitude", "");
        longitude = sharedPreferences.getString("longitude","");
        // The geocoder may ask the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setCurrentStateCity();
            }
        }).start();
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate either one.
        viewPager.setOffscreenPageLimit(2);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The tabs are added after the adapter is attached and the TabLayout is linked, so the
        // adapter must be notified before the pager and the tab strip show the two pages and their
        // titles.
        addTabs();
        viewPagerAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }

    /**
     * The order of addFragment calls sets the page index, so the map page is page 0 and opens
     * first.
     */
    private void addTabs(){
        AddAddressManuallyFragment addAddressManuallyFragment = new AddAddressManuallyFragment();
        AddAddressViaMapFragment addAddressViaMapFragment = new AddAddressViaMapFragment();
        viewPagerAdapter.addFragment(addAddressViaMapFragment, "VIA MAP");
        viewPagerAdapter.addFragment(addAddressManuallyFragment, "MANUALLY");
    }

    /**
     * Looks up only when neither coordinate is the text "0.0". An empty coordinate makes
     * parseDouble throw, and an empty result list makes get(0) throw; either way the catch ends
     * the lookup with nothing saved. Each name that comes back null is skipped, so any earlier
     * value under that key stays.
     */
    private void setCurrentStateCity(){
        try {
            if(!latitude.equalsIgnoreCase("0.0") && !longitude.equalsIgnoreCase("0.0")) {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                String cityName = addresses.get(0).getLocality();
                String stateName = addresses.get(0).getAdminArea();
                String areaName = addresses.get(0).getSubAdminArea();
                if (stateName != null)
                    saveValueInSharedPreferences("temp_current_state_name", stateName);
                if (cityName != null)
                    saveValueInSharedPreferences("temp_current_city_name", cityName);
                if (areaName != null)
                    saveValueInSharedPreferences("temp_current_area_name", areaName);
            }
        } catch (Exception e){

        }
    }

    /**
     * commit writes synchronously, which is acceptable here because the geocoding path calls this
     * from the background thread.
     */
    private void saveValueInSharedPreferences(String key, String value){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(key, value);
        sharedPreferencesEditor.commit();
    }

    /**
     * Returns an empty string when the key is absent.
     */
    private String getValueFromSharedPreferences(String key){
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key,"");
    }
}
