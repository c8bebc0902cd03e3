/*
 * Hosts a store-search home screen that, when created, starts MultiViewMainScreen and finishes
 * itself, while the rest of its setup still runs. Setup reads the saved radius and open-now flag
 * from shared preferences, seeds the category list with an "All" entry and calls loadStores.
 * loadStores runs a Solr geofilter query around the shopping coordinates kept through
 * GlobalMethods.saveResponse and getResponse. Those coordinates come from the first device
 * location fix when none are stored, or from a place picker result; each change geocodes a display
 * name through setAddressValues and reloads the stores. Responses are cached under their request
 * URL, and handleResponse turns the docs into the no-stores view or the list fragment and, for
 * unfiltered queries, into category entries through handleData. The other methods drive the filter
 * dropdown, its level tabs and reset buttons, the navigation drawer, the double-back exit and a
 * notification channel on Android 8.0 and later.
 */
package in.shopview.rpsarcade;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import in.shopview.rpsarcade.adapters.CategoryFilterAdapter;
import in.shopview.rpsarcade.adapters.FilterAdapter;
import in.shopview.rpsarcade.models.CategoryModel;
import in.shopview.rpsarcade.multiviewFragments.ListViewFragment;
import in.shopview.rpsarcade.multiviewFragments.MapViewFragment;
import in.shopview.rpsarcade.utilities.DummyClass;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own drawer listener; onCreate registers it with the NavigationView, so drawer clicks
 * arrive in onNavigationItemSelected.
 */
public class MultiViewHomeScreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private OnLocationUpdatedListener onLocationUpdatedListener;
    /**
     * noShopsView is shown by showNoStoresView on an empty or failed response and hidden by
     * closeNoShopView; noshopsFilterView is hidden by closeNoShopFilterView and by
     * onFilterClick(View).
     */
    private LinearLayout noShopsView,noshopsFilterView;
    private ImageView toggle_view,img__filter;
    private View layout_location;
    private TextView location_name,sub_location_name;
    /**
     * Index 0 holds the "All" entry added in onCreate; handleData appends to this list and then
     * notifies categoryFilterAdapter, which was built with it.
     */
    private ArrayList<CategoryModel> categoryModels;
    /**
     * Filled lazily by getManager; read it through that method, not directly.
     */
    private NotificationManager mManager;
    private CategoryFilterAdapter categoryFilterAdapter;

    private RecyclerView listFilter,rcyFilter;
    private LinearLayout filterDropdown;
    private View viewFilterShadow;
    /**
     * filteLevel1..4 are the tab labels and level1..4 the matching panels; onFilterLevelClick
     * pairs tab N with panel N.
     */
    private TextView filteLevel1,filteLevel2,filteLevel3,filteLevel4;
    private View level1,level2,level3,level4;
    private FilterAdapter filterAdapter;
    private TextView radiusValue,user_name;
    private AppCompatSeekBar seekBar;
    private CheckBox chk_open_now;
    private RelativeLayout filterLayout;



    private DrawerLayout drawer;
    // toggling variable for MapViewfragment<->ListviewFragment
    private int MAP = 1;
    /**
     * mMapOrList holds the view the toggle button offers next, not the one on screen: MAP goes
     * with the list fragment and map icon, LIST with the map fragment and list icon.
     */
    private int LIST = 2;
    private int mMapOrList = LIST;
    /**
     * Set by each loadStores call: true once a cached response has been shown, so the network
     * reply for that URL is only stored. It is one field, so a reply still in flight from an
     * earlier call is judged by the value the latest call set.
     */
    private boolean response_delivered = false;

    /**
     * True for two seconds after the first back press; onBackPressed finishes only if a second
     * press comes inside that window.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Channel id passed to NotificationChannel in createChannels; a notification must use this
     * same id to land in the channel.
     */
    public String ANDROID_CHANNEL_ID = "com.sidereal.ShopView";
    public String ANDROID_CHANNEL_NAME = "SHOPVIEW_CHANNEL";

    /**
     * Static, so one value is shared by every instance and survives recreate().
     */
    public static int filterOldPosition =-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiview_home_screen);

        // finish() only marks the activity as finishing. onCreate still runs to its end, and
        // replaceFragment's isFinishing check is what keeps its fragment commits from running.
        startActivity(new Intent(this, MultiViewMainScreen.class));
        finish();
        // NotificationChannel exists only from API 26, so the channel is created only there.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            createChannels();
        }

        listFilter = findViewById(R.id.list_filter);

        filterDropdown = findViewById(R.id.view_filter_main);
        viewFilterShadow = findViewById(R.id.view_filter_shadow);
        filterLayout = findViewById(R.id.filter_layout);

        toggle_view = findViewById(R.id.toggle_view);
        layout_location = findViewById(R.id.layout_location);
        location_name = findViewById(R.id.location_name);
        sub_location_name = findViewById(R.id.sub_location_name);
        img__filter = findViewById(R.id.img__filter);
        level1 = findViewById(R.id.level1);
        level2 = findViewById(R.id.level2);
        level3 = findViewById(R.id.level3);
        level4 = findViewById(R.id.level4);

        rcyFilter = findViewById(R.id.rcy_filter);

        filteLevel1 = findViewById(R.id.filter1);
        filteLevel2 = findViewById(R.id.filter2);
        filteLevel3 = findViewById(R.id.filter3);
        filteLevel4 = findViewById(R.id.filter4);
        seekBar = findViewById(R.id.seekBar);
        radiusValue = findViewById(R.id.radiusValue);
        chk_open_now = findViewById(R.id.chk_open_now);

        drawer = findViewById(R.id.drawer_layout);
        noShopsView = findViewById(R.id.noShopsView);
        noshopsFilterView = findViewById(R.id.noShopsFilterView);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header is inflated here at runtime, so user_name is looked up in headerView rather
        // than in the activity layout.
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_home);
        user_name = headerView.findViewById(R.id.user_name);

        categoryModels = new ArrayList<>();


        // The id "*" matches the wildcard business_type that loadStores puts in its query, so this
        // entry stands for all categories.
        CategoryModel categoryModel = new CategoryModel();

        categoryModel.setId("*");

        categoryModel.setCategoryName("All");
        categoryModel.setCategoryImage(R.drawable.ic_other);
        categoryModel.setCategoryColor(R.color.colorOther);
        categoryModels.add(categoryModel);

        categoryFilterAdapter = new CategoryFilterAdapter(MultiViewHomeScreen.this, categoryModels);
        filterAdapter = new FilterAdapter(MultiViewHomeScreen.this,DummyClass.getFilterModels());
        rcyFilter.setLayoutManager(new LinearLayoutManager(MultiViewHomeScreen.this));
        rcyFilter.setAdapter(filterAdapter);
        listFilter.setAdapter(categoryFilterAdapter);
        listFilter.setLayoutManager(new LinearLayoutManager(MultiViewHomeScreen.this));

        // Holds one of "1.0" to "5.0" as written by the seek bar listener, or is empty before the
        // first save.
        String radius = GlobalMethods.getFromSharedPreferences(MultiViewHomeScreen.this,"radius");

        // An empty radius is treated as a first run: the "All" category flag is set and 5 km is
        // used. The default is not written to the radius preference here.
        if (radius.isEmpty()){
            GlobalMethods.saveBooleanValueInSharedPreferences(MultiViewHomeScreen.this,"cat_*",true);
            radius = "5.0";
        }

        // The state is restored before the listener is attached, so restoring it does not write
        // the preference back.
        chk_open_now.setChecked(GlobalMethods.getBooleanFromSharedPreferences(MultiViewHomeScreen.this,"open_now_flag"));
        chk_open_now.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalMethods.saveBooleanValueInSharedPreferences(MultiViewHomeScreen.this,"open_now_flag",isChecked);
            }
        });

        // First query: every category, the saved radius and the search wildcard. The stored
        // coordinates may still be empty here, which is why the location listener loads again once
        // it stores a fix.
        loadStores("*", radius,"*");
        // seekbar preference settings
        try{
            // Progress is the radius in km minus one; for example, a saved "3.0" selects progress
            // 2. A radius outside these five strings leaves the bar and label at their layout
            // defaults.
            if(radius.equalsIgnoreCase("5.0")){
                seekBar.setProgress(4);
                radiusValue.setText("5.0 KM");
            }
            if(radius.equalsIgnoreCase("4.0")){
                seekBar.setProgress(3);
                radiusValue.setText("4.0 KM");
            }
            if(radius.equalsIgnoreCase("3.0")){
                seekBar.setProgress(2);
                radiusValue.setText("3.0 KM");
            }
            if(radius.equalsIgnoreCase("2.0")){
                seekBar.setProgress(1);
                radiusValue.setText("2.0 KM");
            }
            if(radius.equalsIgnoreCase("1.0")){
                seekBar.setProgress(0);
                radiusValue.setText("1.0 KM");
            }
            // The listener is attached after progress is restored, so the restore does not rewrite
            // the preference. It still fires on later programmatic changes, such as the
            // setProgress in onResetLevelThreeClick.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Inverse of the mapping above: progress p saves "(p+1).0", so progress 2
                    // saves "3.0". Only the preference and label change; stores use the new radius
                    // the next time loadStores reads it.
                    if (progress == 0) {
                        GlobalMethods.saveValueInSharedPreferences(MultiViewHomeScreen.this, "radius", "1.0");
                        radiusValue.setText("1.0 KM");
                    }
                    if (progress == 1) {
                        GlobalMethods.saveValueInSharedPreferences(MultiViewHomeScreen.this, "radius", "2.0");
                        radiusValue.setText("2.0 KM");
                    }
                    if (progress == 2) {
                        GlobalMethods.saveValueInSharedPreferences(MultiViewHomeScreen.this, "radius", "3.0");
                        radiusValue.setText("3.0 KM");
                    }
                    if (progress == 3) {
                        GlobalMethods.saveValueInSharedPreferences(MultiViewHomeScreen.this, "radius", "4.0");
                        radiusValue.setText("4.0 KM");
                    }
                    if (progress == 4) {
                        GlobalMethods.saveValueInSharedPreferences(MultiViewHomeScreen.this, "radius", "5.0");
                        radiusValue.setText("5.0 KM");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }catch (Exception e){
        }
        // Receives every fix while SmartLocation runs. The check below turns all fixes after the
        // first stored coordinates into no-ops.
        onLocationUpdatedListener = new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                // only take the device location when no shopping location has been stored yet; the stores,
                // asked for before there was one, load again
                String savedRadius = GlobalMethods.getFromSharedPreferences(MultiViewHomeScreen.this,"radius");
                // Same 5 km fallback as onCreate, read at each fix so a radius changed on the seek
                // bar is used.
                String radius = savedRadius.isEmpty() ? "5.0" : savedRadius;
                try{
                    if(GlobalMethods.getResponse("shopping_latitude").isEmpty() ||
                            GlobalMethods.getResponse("shopping_longitude").isEmpty()) {
                        LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());

                        GlobalMethods.saveResponse("shopping_latitude", String.valueOf(latLng.latitude));
                        GlobalMethods.saveResponse("shopping_longitude", String.valueOf(latLng.longitude));
                        setAddressValues(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                        loadStores("*", radius, "*");
                    }
                }
                catch (Exception e){
                    // Reached when the stored-coordinate check throws, for example when
                    // getResponse returns null. The fix is then stored and the stores load just as
                    // in the empty case.
                    LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());

                    GlobalMethods.saveResponse("shopping_latitude", String.valueOf(latLng.latitude));
                    GlobalMethods.saveResponse("shopping_longitude", String.valueOf(latLng.longitude));
                    setAddressValues(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                    loadStores("*", radius, "*");
                }
            }
        };

        // Updates keep arriving until onDestroy stops the location provider.
        SmartLocation.with(this).location().start(onLocationUpdatedListener);
        // Shows the cached place name at once. With no stored coordinates, parseDouble throws
        // inside setAddressValues and the labels stay as they are.
        setAddressValues(GlobalMethods.getResponse("shopping_latitude"), GlobalMethods.getResponse("shopping_longitude"));

        layout_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    Intent intent = builder.build(MultiViewHomeScreen.this);
                    // Request code 100 is shared with onSearchClick; onActivityResult handles both
                    // the same way.
                    startActivityForResult(intent, 100);
                } catch (Exception e) {
                }
            }
        });
        img__filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v);
            }
        });
    }

    /**
     * Shows the fragment named by mMapOrList and flips the field and icon to offer the other one.
     * For example, with MAP it shows MapViewFragment, then stores LIST and shows the list icon.
     */
    public void toggleView(View v) {
        // toggle between MapView and ListView
        if(mMapOrList == MAP) {
            mMapOrList = LIST;
            toggle_view.setImageResource(R.drawable.ic_list_icon);

            replaceFragment(new MapViewFragment(), "Map");

        } else if(mMapOrList == LIST) {
            mMapOrList = MAP;
            toggle_view.setImageResource(R.drawable.ic_map);

            replaceFragment(new ListViewFragment(), "List");
        }
    }


    // Replacing the fragment in the frame layout
    public void replaceFragment(Fragment fragment, String tag) {
        // this screen only leads to MultiViewMainScreen, the stores' host
        if (isFinishing()) return;
        // Replaces whatever fragment is in frm_stores, so only one store view is attached at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.frm_stores,
                fragment,tag).commit();
    }

    /**
     * Geocodes the coordinates into names stored under "shopping_location_name" and
     * "sub_location_name", then shows the stored names. Any exception is swallowed, and the labels
     * are not updated when it happens.
     */
    private void setAddressValues(String shopping_latitude, String shopping_longitude) {
        // location-name is the name of the location to be displayed in homepage
        try {
            // Only the exact string "0.0" skips geocoding. The labels below still refresh from the
            // stored names.
            if (!shopping_latitude.equalsIgnoreCase("0.0") && !shopping_longitude.equalsIgnoreCase("0.0")) {
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(MultiViewHomeScreen.this, Locale.getDefault());

                // An empty result list makes get(0) throw; the catch then skips the label update,
                // so the old names stay on screen.
                addresses = geocoder.getFromLocation(Double.parseDouble(shopping_latitude),
                        Double.parseDouble(shopping_longitude), 1); // 1 = max number of results

                String adminArea = addresses.get(0).getAdminArea();
                String locality = addresses.get(0).getLocality();
                String subLocality = addresses.get(0).getSubLocality();
                String addressLine = addresses.get(0).getAddressLine(0);

                // The admin area is stored first as the fallback name, even when it is null.
                GlobalMethods.saveResponse("shopping_location_name", adminArea);

                // the most specific available name wins
                if (locality != null && !locality.isEmpty()) {
                    GlobalMethods.saveResponse("shopping_location_name", locality);
                }

                if (subLocality != null && !(subLocality.isEmpty())) {
                    GlobalMethods.saveResponse("shopping_location_name", subLocality);
                }

                // A null address line keeps the previously stored sub-location name.
                if (addressLine != null) {
                    GlobalMethods.saveResponse("sub_location_name",addressLine);
                }
            }

            // The labels read from the store rather than the locals, so they show the last saved
            // names even when geocoding was skipped.
            location_name.setText(GlobalMethods.getResponse("shopping_location_name"));
            sub_location_name.setText(GlobalMethods.getResponse("sub_location_name"));
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful place picker result is handled; a cancel or any other request code
        // changes nothing.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            LatLng latLng = PlacePicker.getPlace(MultiViewHomeScreen.this, data).getLatLng();
            GlobalMethods.saveResponse("shopping_latitude", String.valueOf(latLng.latitude));
            GlobalMethods.saveResponse("shopping_longitude", String.valueOf(latLng.longitude));

            setAddressValues(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));

            String radius = GlobalMethods.getFromSharedPreferences(MultiViewHomeScreen.this,"radius");

            if (radius.isEmpty()){
                radius = "5.0";
            }
            // Reloads every category around the picked place. Unlike onCreate, an empty radius
            // here does not set the "cat_*" flag.
            loadStores("*", radius,"*");
        }
    }


    /**
     * Builds one CategoryModel per doc, with id from business_type, name from business_type_name,
     * and an icon and colour chosen by name. It adds the models not already listed and then
     * refreshes the category adapter.
     */
    private void handleData(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString returns an empty string for a missing key, so such a doc falls through
                // to the default icon.
                String typeName = jsonArray.optJSONObject(i).optString("business_type_name");

                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setId(jsonArray.optJSONObject(i).optString("business_type"));
                categoryModel.setCategoryName(typeName);

                // The match is exact and case-sensitive on the server's type name; any other
                // spelling gets the "other" icon and colour.
                switch (typeName) {
                    case "Grocery":
                        categoryModel.setCategoryImage(R.drawable.ic_grocery);
                        categoryModel.setCategoryColor(R.color.colorGrocery);
                        break;

                    case "Shoes & Footwear":
                        categoryModel.setCategoryImage(R.drawable.ic_shoe);
                        categoryModel.setCategoryColor(R.color.colorShoe);
                        break;

                    case "Apparel & Fashions":
                        categoryModel.setCategoryImage(R.drawable.ic_cloth);
                        categoryModel.setCategoryColor(R.color.colorClothes);
                        break;

                    case "Bakery":
                        categoryModel.setCategoryImage(R.drawable.ic_bakery);
                        categoryModel.setCategoryColor(R.color.colorBakery);
                        break;

                    case "Books & Music":
                        categoryModel.setCategoryImage(R.drawable.ic_book);
                        categoryModel.setCategoryColor(R.color.colorBook);
                        break;

                    case "Chemist":
                        categoryModel.setCategoryImage(R.drawable.ic_chemist);
                        categoryModel.setCategoryColor(R.color.colorChemist);
                        break;

                    case "Doctor":
                        categoryModel.setCategoryImage(R.drawable.ic_doctor);
                        categoryModel.setCategoryColor(R.color.colorDoctor);
                        break;

                    case "Electronics":
                        categoryModel.setCategoryImage(R.drawable.ic_electronics);
                        categoryModel.setCategoryColor(R.color.colorElectronics);
                        break;

                    case "Fabrics & Linens":
                        categoryModel.setCategoryImage(R.drawable.ic_fabrics);
                        categoryModel.setCategoryColor(R.color.colorFabrics);
                        break;

                    case "Florist":
                        categoryModel.setCategoryImage(R.drawable.ic_flower);
                        categoryModel.setCategoryColor(R.color.colorFlorist);
                        break;

                    case "Fruits & Vegetables":
                        categoryModel.setCategoryImage(R.drawable.ic_fruits);
                        categoryModel.setCategoryColor(R.color.colorFruits);
                        break;

                    case "Furniture & Home Decorators":
                        categoryModel.setCategoryImage(R.drawable.ic_furniture);
                        categoryModel.setCategoryColor(R.color.colorFurniture);
                        break;

                    case "Gift Shop":
                        categoryModel.setCategoryImage(R.drawable.ic_gift);
                        categoryModel.setCategoryColor(R.color.colorGift);
                        break;

                    case "Jewellers":
                        categoryModel.setCategoryImage(R.drawable.ic_jewelers);
                        categoryModel.setCategoryColor(R.color.colorJewelers);
                        break;

                    case "Mobile Stores":
                        categoryModel.setCategoryImage(R.drawable.ic_mobile);
                        categoryModel.setCategoryColor(R.color.colorMobile);
                        break;

                    case "Restaurant":
                        categoryModel.setCategoryImage(R.drawable.ic_restaurant);
                        categoryModel.setCategoryColor(R.color.colorRestaurant);
                        break;

                    case "Salon":
                        categoryModel.setCategoryImage(R.drawable.ic_salon);
                        categoryModel.setCategoryColor(R.color.colorSalon);
                        break;

                    case "Spare Parts":
                        categoryModel.setCategoryImage(R.drawable.ic_spare_part);
                        categoryModel.setCategoryColor(R.color.colorSparePart);
                        break;

                    case "Watches & Opticals":
                        categoryModel.setCategoryImage(R.drawable.ic_watches);
                        categoryModel.setCategoryColor(R.color.colorWatches);
                        break;


                    default:
                        categoryModel.setCategoryImage(R.drawable.ic_other);
                        categoryModel.setCategoryColor(R.color.colorOther);
                        break;

                }
                // contains compares with CategoryModel.equals, so whether docs of one type
                // collapse into a single entry depends on that method. Stores share types, so many
                // docs can repeat one.
                if(!categoryModels.contains(categoryModel))
                categoryModels.add(categoryModel);
            }
            // Notified once after the loop. If an element is not an object, optJSONObject yields
            // null, the loop throws, and this notify is skipped even though earlier entries were
            // added.
            categoryFilterAdapter.notifyDataSetChanged();

        } catch (Exception e){
        }
    }

    /**
     * Queries stores of business_type_id whose name contains search_key within radius km of the
     * stored shopping coordinates. A cached reply is shown first, and a network reply is shown
     * only when none was cached.
     */
    private void loadStores(final String business_type_id, final String radius, final String search_key) {
        try {
            // The search term is wrapped in wildcards; the default "*" becomes "***", which
            // matches any name.
            String search_key_url = "*" + search_key + "*";

            // For example, loadStores("*", "5.0", "*") asks for business_type:* AND store_name:***
            // within d=5.0 of pt=lat,long; geofilt reads d in kilometres. Empty stored coordinates
            // give "pt=,".
            final String url = "https://" + GlobalData.SOLR_HOST + "/solr/sv-stores-console/select?q=business_type:" + business_type_id + " AND store_name:" +
                    search_key_url + "&fq={!geofilt%20sfield=store_location}&pt=" +
                    GlobalMethods.getResponse("shopping_latitude") + "," +
                    GlobalMethods.getResponse("shopping_longitude") + "&d=" + radius +
                    "&rows=100000";

            // serve the cached response first, if any; the network response is then only stored
            response_delivered = false;

            // The full URL is the cache key, so each combination of category, search, coordinates
            // and radius is cached separately.
            String localValueStored = GlobalMethods.getResponse(url);

            if(localValueStored != null) {
                handleResponse(business_type_id, localValueStored, search_key);
                response_delivered = true;
            }

            // A new queue is created on every call.
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        // The reply is stored even when it is not shown, so the next call with the
                        // same URL displays it from the cache.
                        GlobalMethods.saveResponse(url, response);

                        if (!response_delivered)
                            handleResponse(business_type_id, response, search_key);

                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Error getting response
                    if (error instanceof NetworkError)
                        GlobalMethods.showToast(getApplicationContext(), getString(R.string.network_error));
                    else {
                        // Any failure other than a network error, such as a server error, shows
                        // the empty-state view; a network error only shows a toast.
                        showNoStoresView();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every store request carries the headers built by
                    // GlobalMethods.getApiHeaders.
                    return GlobalMethods.getApiHeaders();
                }
            };

            // Volley runs the request off the main thread and delivers both listeners on the main
            // thread, so they can touch views directly.
            queue.add(stringRequest);

        } catch (Exception e) {
        }
    }

    /**
     * Shows the empty view for zero docs; otherwise it hides that view, requests the list fragment
     * and, for the "*" category only, merges the docs' types into the category list.
     */
    private void handleResponse(String business_type_id, String response, String search_key) {
        try {
            JSONArray jsonArray = null;
            // A reply without a "response" object makes optJSONObject return null; the next call
            // throws and the catch leaves the screen unchanged.
            jsonArray = new JSONObject(response).optJSONObject("response").optJSONArray("docs");

            if (jsonArray.length() == 0) {
                showNoStoresView();
            } else {
                closeNoShopView(null);

                // Puts the toggle in the state that matches the list fragment requested below.
                mMapOrList = MAP;
                toggle_view.setImageResource(R.drawable.ic_map);

                replaceFragment(new ListViewFragment(), "List");

                // Categories come only from unfiltered results, so the list reflects every type
                // found around the location, not just the chosen one.
                if (business_type_id.equalsIgnoreCase("*")) {
                    handleData(jsonArray);
                }
            }
        }
        catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Requests the list fragment and then toggles the dropdown, which closes it when it is open.
     * It does not reload the stores.
     */
    public void onCloseFilterClick(View view) {
            mMapOrList = MAP;
            toggle_view.setImageResource(R.drawable.ic_map);

            replaceFragment(new ListViewFragment(), "List");
        showFilterPopup(null);
    }
    /**
     * The parameterless overload only toggles; the View overload below also hides the no-shops
     * filter view.
     */
    public void onFilterClick(){
        showFilterPopup(null);
    }
    /**
     * Toggles the dropdown: when it is visible it plays the up and fade-out animations and hides
     * the views when the fade ends, and otherwise it shows the views and plays the down and
     * fade-in animations.
     */
    public void showFilterPopup(View view){
        if(filterDropdown.getVisibility() == View.VISIBLE){
            Animation anim = AnimationUtils.loadAnimation(MultiViewHomeScreen.this, R.anim.anim_category_up);
            Animation anim1 = AnimationUtils.loadAnimation(MultiViewHomeScreen.this, R.anim.anim_category_shadow_fade_out);

            filterDropdown.startAnimation(anim);
            viewFilterShadow.startAnimation(anim1);
            // Setting the listener after startAnimation still works, because the animation only
            // begins on a later frame.
            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only when the fade ends, so a second call during the
                    // close still sees VISIBLE and replays the close animation.
                    filterDropdown.setVisibility(View.GONE);
                    viewFilterShadow.setVisibility(View.INVISIBLE);
                    listFilter.setVisibility(View.INVISIBLE);filterLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            Animation anim = AnimationUtils.loadAnimation(MultiViewHomeScreen.this, R.anim.anim_category_down);
            Animation anim1 = AnimationUtils.loadAnimation(MultiViewHomeScreen.this, R.anim.anim_category_shadow_fade_in);

            // The views are made visible before the animations start, so the drop-down is drawn
            // while it moves.
            filterDropdown.setVisibility(View.VISIBLE);
            viewFilterShadow.setVisibility(View.VISIBLE);
            listFilter.setVisibility(View.VISIBLE); filterLayout.setVisibility(View.VISIBLE);

            filterDropdown.startAnimation(anim);
            viewFilterShadow.startAnimation(anim1);
        }
    }

    /**
     * Resets every tab's colours, highlights the clicked one and shows only its panel. An id that
     * is not one of the four tabs leaves every tab cleared and the panels unchanged.
     */
    public void onFilterLevelClick(View view){
        clearAllFilerLevels();
        switch (view.getId()){
            case R.id.filter1:
                setSelectedColor(filteLevel1);
                level1.setVisibility(View.VISIBLE);
                level2.setVisibility(View.GONE);
                level3.setVisibility(View.GONE);
                level4.setVisibility(View.GONE);
                break;

            case R.id.filter2:
                setSelectedColor(filteLevel2);
                level1.setVisibility(View.GONE);
                level2.setVisibility(View.VISIBLE);
                level3.setVisibility(View.GONE);
                level4.setVisibility(View.GONE);
                break;

            case R.id.filter3:
                setSelectedColor(filteLevel3);
                level1.setVisibility(View.GONE);
                level2.setVisibility(View.GONE);
                level3.setVisibility(View.VISIBLE);
                level4.setVisibility(View.GONE);
                break;

            case R.id.filter4:
                setSelectedColor(filteLevel4);
                level1.setVisibility(View.GONE);
                level2.setVisibility(View.GONE);
                level3.setVisibility(View.GONE);
                level4.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Puts all four tabs in the unselected style: white background and accent-coloured text.
     */
    private void clearAllFilerLevels(){
        filteLevel1.setBackgroundColor(Color.parseColor("#ffffff"));
        filteLevel2.setBackgroundColor(Color.parseColor("#ffffff"));
        filteLevel3.setBackgroundColor(Color.parseColor("#ffffff"));
        filteLevel4.setBackgroundColor(Color.parseColor("#ffffff"));

        filteLevel1.setTextColor(Color.parseColor("#81c784"));
        filteLevel2.setTextColor(Color.parseColor("#81c784"));
        filteLevel3.setTextColor(Color.parseColor("#81c784"));
        filteLevel4.setTextColor(Color.parseColor("#81c784"));
    }
    /**
     * Swaps the two colours of the unselected style to mark the chosen tab.
     */
    private void setSelectedColor(TextView view){
        view.setBackgroundColor(Color.parseColor("#81c784"));
        view.setTextColor(Color.parseColor("#ffffff"));
    }

    public void onResetLevelOneClick(View view){
        GlobalMethods.saveBooleanValueInSharedPreferences(MultiViewHomeScreen.this,"cat_*",true);
        // recreate rebuilds the activity, so onCreate reads the reset flag back from preferences.
        recreate();
    }
    public void onResetLevelTwoClick(View view){
        GlobalMethods.saveBooleanValueInSharedPreferences(MultiViewHomeScreen.this,"open_now_flag",false);
        // The rating is stored as a string, just like the radius.
        GlobalMethods.saveValueInSharedPreferences(MultiViewHomeScreen.this,"rating_set","0.0");
        recreate();
    }
    public void onResetLevelThreeClick(View view){
        GlobalMethods.saveValueInSharedPreferences(MultiViewHomeScreen.this,"radius","5.0");
        // The preference is written directly above, because the seek bar listener has branches
        // only for progress 0 to 4.
        seekBar.setProgress(5);
        // Closes the dropdown through onCloseFilterClick; the new radius is used by the next
        // loadStores call.
        onCloseFilterClick(view);
    }

    /**
     * Takes a View so layout XML can bind it as onClick; handleResponse calls it with null.
     */
    public void closeNoShopView(View view) {
        noShopsView.setVisibility(View.GONE);
    }

    public void onSearchClick(View view) {
        // launching the place picker
        try {
            Intent intent = new PlacePicker.IntentBuilder().build(MultiViewHomeScreen.this);
            startActivityForResult(intent, 100);
        }
        catch (Exception e) {
        }
    }

    public void onRegisterBusinessClick(View view) {
        try {
            // Returns null when the seller app is not installed, which sends the user to its store
            // listing instead.
            Intent i = getPackageManager().getLaunchIntentForPackage("in.shopview.shopviewseller");
            if (i != null) {
                startActivity(i);
            }
            else {
                final String appPackageName = "in.shopview.shopviewseller";
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store page as its own task and keep it out of the back
                // stack.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(goToMarket);
            }
        }
        catch (Exception e) {
            // Reached if launching either intent above throws; it retries the store listing once.
            final String appPackageName = "in.shopview.shopviewseller";
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(goToMarket);
        }
    }

    public void showNoStoresView() {
        noShopsView.setVisibility(View.VISIBLE);
    }
    public void showNoShopsFilterView(){
        noshopsFilterView.setVisibility(View.VISIBLE);
    }
    public void closeNoShopFilterView(View view){
        noshopsFilterView.setVisibility(View.GONE);
    }
    public void onFilterClick(View view){
        noshopsFilterView.setVisibility(View.GONE);
        showFilterPopup(view);
    }

    public void onNavigationDrawerClick(View view) {
        // Opens the drawer from the start edge, which onBackPressed checks before anything else.
        drawer.openDrawer(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; the exit logic runs only when it is closed.
        if(drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {

            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            doubleBackToExitPressedOnce = true;
            GlobalMethods.showToast(this, "Click BACK again to exit.");
            // Clears the flag 2000 ms later. For example, a press at 0 s and another at 1.5 s
            // finish the activity, while a second press at 2.5 s only shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmartLocation.with(this).location().stop();
    }

    /**
     * Runs the action for the tapped item, then closes the drawer for every item, including
     * nav_account, which does nothing else.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_account:
                break;

            case R.id.nav_notifications:
                startActivity(new Intent(this, NotificationActivity.class));
                break;

            case R.id.nav_manage:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.nav_call:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "5550100100", null)));
                break;

            case R.id.nav_report:
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
                Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","support@mail.example", null));
                Email.putExtra(Intent.EXTRA_SUBJECT, "Customer Query");
                Email.putExtra(Intent.EXTRA_TEXT, " ");
                startActivity(Intent.createChooser(Email, "Report"));
                break;

            case R.id.nav_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // This flag clears the share activity from this task when the task is reset from
                // the launcher.
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                share.putExtra(Intent.EXTRA_SUBJECT, "ShopView Android App.");
                share.putExtra(Intent.EXTRA_TEXT, "Check out this Android app, ShopView." +
                        "\n http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(share, "Share ShopView"));
                break;

            case R.id.nav_rate:
                final String app_package_name = getPackageName();
                Uri uri = Uri.parse("market://details?id=" + app_package_name);
                Intent go_to_play_store = new Intent(Intent.ACTION_VIEW, uri);
                go_to_play_store.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // Falls back to the web listing when no app handles the market URI.
                try {
                    startActivity(go_to_play_store);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + app_package_name)));
                }
                break;

            case R.id.nav_visit:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.store.example"));
                startActivity(intent);
                break;

            case R.id.nav_about:
                startActivity(new Intent(this, AboutShopViewActivity.class));

                break;

            case R.id.nav_quit:
                // System.exit ends the process at once, without running onDestroy, so the location
                // updates are not stopped through it.
                System.exit(0);
                break;
        }

        // This local shadows the field but finds the same drawer view.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and shows it as selected.
        return true;
    }

    //create channel for notification
    public void createChannels() {
        // Called only on API 26 and later from onCreate. Once a channel with this id exists, later
        // calls do not change its importance.
        try {
            NotificationChannel mChannel = new NotificationChannel(
                    ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getManager().createNotificationChannel(mChannel);

        } catch (Throwable e) {
            // Any failure, including a Throwable from an older platform, is logged and ignored, so
            // onCreate continues.
            Log.i(HomeScreen.class.getSimpleName(), "Error occurred: " + e.getMessage());
        }
    }

    /**
     * Fetches the system NotificationManager on first use and then returns the cached instance.
     */
    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        return mManager;
    }
}
