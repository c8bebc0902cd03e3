/*
 * Shows stores around a saved shopping location as category pins on a Google map, with a bottom
 * sheet for the selected store and a separate keyword-search results list. onCreateView binds
 * views and listeners and requests the map. onMapReady then centres the camera and calls
 * loadStores, whose Solr response (the cached copy, or else the network body) goes through
 * handleResponse into businessModels and a parallel markers list. Marker taps and the
 * previous/next buttons share previous_marker_selected_index to pick a store, fill the sheet via
 * setBottomSheetData and open it after 500 ms. Keyword searches take the same cache-then-network
 * path through searchStores and handleSearchResponse, but fill searchBusinessModels for a
 * RecyclerView instead of the map.
 */
package in.shopview.rpsarcade.multiviewFragments;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import in.shopview.rpsarcade.BusinessDetailActivity;
import in.shopview.rpsarcade.CartScreen;
import in.shopview.rpsarcade.CategoryListingScreen;
import in.shopview.rpsarcade.MultiViewMainScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.adapters.BusinessAdapter;
import in.shopview.rpsarcade.models.BusinessModel;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The map arrives through onMapReady and pin taps through onMarkerClick. Both are registered on
 * the map itself, so neither fires before getMapAsync has delivered the map.
 */
public class MapViewFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    private View itemView;
    /**
     * Stays null until onMapReady runs. handleResponse adds markers to it, and it is only reached
     * after that point because loadStores is first called from onMapReady.
     */
    private GoogleMap mMap;
    private View searchView, storesBrowseView;
    private View bottomSheet, previousStore, nextStore;
    private ImageView imgAdapterBusiness, del_av_icon, imgAdapterBusinessLike;

    private RatingBar ratingAdapterBusiness;
    private TextView txtAdapterBusinessTitle;
    private TextView txtAdapterBusinessLocation;
    private TextView txtAdapterBusinessRatingCount;
    private TextView txtAdapterBusinessTime;
    private TextView txtAdapterBusinessDistance, txtAdapterBusinessDelivery;
    private TextView txt_adapter_business_delivery;
    private TextView business_type_name;
    private CardView layoutBottomSheet;

    /**
     * The store the bottom sheet currently shows. The sheet click, cart icon, distance link and
     * root-view listeners all read this field when clicked, so they always act on the latest
     * selection rather than on the store selected when they were registered.
     */
    private BusinessModel selectedBusinessModel;

    private BottomSheetBehavior mBottomSheetBehavior;
    private boolean isBottomSheetExpand = false;
    private boolean isMarkerClick = false;
    /**
     * Shared by loadStores and searchStores. It becomes true when a cached body has already been
     * rendered, which tells the network callback to only refresh the cache and skip rendering a
     * second time.
     */
    private boolean response_delivered = false;

    /**
     * Holds only the stores that passed the category and open-now filters in handleResponse. It is
     * filled in the same order as markers, so index i here and in markers refer to the same store.
     */
    private ArrayList<BusinessModel> businessModels;

    private FloatingSearchView floatingSearchView;
    private LinearLayout searchResultsView;
    private ImageView closeSearchResultsView;

    private RecyclerView searchRecyclerView;
    private ArrayList<BusinessModel> searchBusinessModels;
    private BusinessAdapter searchAdapter;
    private TextView no_results_view;
    /**
     * A marker is appended immediately after its model is added to businessModels. onMarkerClick
     * depends on this to turn a tapped marker into a list index.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Index in businessModels of the store shown in the sheet. onMarkerClick sets it, and the
     * previous/next handlers step it with wrap-around.
     */
    private int previous_marker_selected_index = 0;

    private Marker markerStrength, markerBoxing, markerYoga, markerKarate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run right after inflation because every later statement in this method
        // uses the views it looks up.
        itemView = inflater.inflate(R.layout.fragment_map, container, false);
        initView();
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // These lists are created here, after getMapAsync is called. This works because
        // onMapReady, the first user of businessModels, runs later through the async callback.
        businessModels = new ArrayList<>();
        searchBusinessModels = new ArrayList<>();

// change the state of the bottom sheet
        bottomSheet.post(new Runnable() {
            @Override
            public void run() {
                mBottomSheetBehavior.setPeekHeight(0);
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        layoutBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the selected store's hours, name and address in the response cache, and
                // its id in shared preferences, before the next screen is opened. The next screen
                // can then read them back.
                GlobalMethods.saveResponse("selected_store_close_time", selectedBusinessModel.getStore_close_time());
                GlobalMethods.saveResponse("selected_store_open_time", selectedBusinessModel.getStore_open_time());
                GlobalMethods.saveResponse("selected_store_name", selectedBusinessModel.getBusinessName());
                GlobalMethods.saveResponse("selected_store_address", selectedBusinessModel.getBusinessLocation());
                GlobalMethods.saveValueInSharedPreferences(getContext(), "temp_store_id", selectedBusinessModel.getStore_id());


                // Stores offering home delivery (the value "Yes", ignoring case) go to the
                // category/product listing so items can be ordered. All other stores go to a
                // detail page that gets only the id and image.
                if (selectedBusinessModel.getHome_delivery().equalsIgnoreCase("Yes")) {
                    startActivity(new Intent(getContext(), CategoryListingScreen.class)
                            .putExtra("open_image_order", "no")
                            .putExtra("store_id", selectedBusinessModel.getStore_id())
                            .putExtra("business_type", selectedBusinessModel.getBusinessCat())
                            .putExtra("store_rating", selectedBusinessModel.getBusinessRating())
                            .putExtra("businessImage", selectedBusinessModel.getBusinessImage()));
                } else {
                    startActivity(new Intent(getContext(), BusinessDetailActivity.class)
                            .putExtra("store_id", selectedBusinessModel.getStore_id())
                            .putExtra("business_image", selectedBusinessModel.getBusinessImage()));
                }

            }
        });

        // Tapping the search area asks the host activity to switch fragments. The cast requires
        // this fragment to be hosted by MultiViewMainScreen.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MultiViewMainScreen) getActivity()).changeFragment(true);
            }
        });


        // The adapter keeps a reference to searchBusinessModels. handleSearchResponse changes that
        // same list in place and then notifies the adapter.
        searchAdapter = new BusinessAdapter(getContext(), searchBusinessModels);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchRecyclerView.setAdapter(searchAdapter);

        floatingSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // Choosing a suggestion is handled exactly like typing its text and submitting it.
                onSearchAction(searchSuggestion.getBody());
            }

            @Override
            public void onSearchAction(String s) {
                // Searches every business type ("*") within a fixed radius of 1.0, and ignores the
                // radius saved in preferences. The query is cleared right after the request is
                // started.
                searchStores("*", "1.0", s);
                floatingSearchView.clearQuery();
            }
        });

        floatingSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String s, String s1) {
            }
        });


        floatingSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {

                int id = item.getItemId();

                if (id == R.id.action_location) {

                } else if (id == R.id.action_voice) {
                    // Starts a free-form speech recogniser in the device language with request
                    // code 200.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something...");
                    // If no activity on the device can handle speech recognition, starting it
                    // throws. The exception is caught and a toast is shown instead.
                    try {
                        startActivityForResult(intent, 200);
                    } catch (Exception e) {
                        GlobalMethods.showToast(getContext(), "Voice search not supported.");
                    }
                }
            }
        });


        closeSearchResultsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchResultsView.setVisibility(View.GONE);
            }
        });


        // The hint includes the name of the shopping location stored in the response cache.
        floatingSearchView.setSearchHint("Search in " + GlobalMethods.getResponse("shopping_location_name") + " like Veg food etc.");


        // Steps back through businessModels and wraps around. With 5 stores and the current index
        // 0, the new index is 4.
        previousStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    int marker_selected_index = previous_marker_selected_index;
                    marker_selected_index = marker_selected_index - 1;
                    // On an empty list the index becomes -1. The get below then throws, the
                    // exception is caught, and nothing changes on screen.
                    if (marker_selected_index < 0) {
                        marker_selected_index = businessModels.size() - 1;
                    }
                    previous_marker_selected_index = marker_selected_index;
                    selectedBusinessModel = businessModels.get(marker_selected_index);
                    setBottomSheetData();
                    // Opening is delayed 500 ms after setBottomSheetData has filled the sheet. The
                    // same delay is used after a marker tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openBottomSheet();
                        }
                    }, 500);

                } catch (Exception e) {

                }


            }
        });

        // Steps forward through businessModels and wraps around. With 5 stores and the current
        // index 4, the index becomes 5, fails the bounds check and resets to 0.
        nextStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    previous_marker_selected_index = previous_marker_selected_index + 1;
                    int marker_selected_index = previous_marker_selected_index;
                    // With an empty list the bound is -1, so the index resets to 0. get(0) then
                    // throws and the exception is caught, leaving the screen unchanged.
                    if (marker_selected_index > businessModels.size() - 1) {
                        marker_selected_index = 0;
                    }
                    previous_marker_selected_index = marker_selected_index;
                    selectedBusinessModel = businessModels.get(marker_selected_index);
                    setBottomSheetData();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openBottomSheet();
                        }
                    }, 500);

                } catch (Exception e) {

                }

            }
        });


        return itemView;
    }

    /**
     * Looks up every view this fragment uses from the inflated layout. The sheet's child views are
     * found inside bottomSheet, so bottomSheet must be assigned before initBottomSheetView runs.
     */
    private void initView() {
        searchView = itemView.findViewById(R.id.searchView);
        bottomSheet = itemView.findViewById(R.id.bottom_sheet_map);
        // BottomSheetBehavior.from throws if the view is not a child of a CoordinatorLayout or has
        // no bottom-sheet behaviour set, so the layout must provide both.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        floatingSearchView = itemView.findViewById(R.id.floatingSearchView);
        searchResultsView = itemView.findViewById(R.id.searchResultsView);
        closeSearchResultsView = itemView.findViewById(R.id.closeSearchResultsView);
        searchRecyclerView = itemView.findViewById(R.id.searchRecyclerView);
        no_results_view = itemView.findViewById(R.id.no_results_view);

        storesBrowseView = itemView.findViewById(R.id.storesBrowseView);
        previousStore = itemView.findViewById(R.id.previousStore);
        nextStore = itemView.findViewById(R.id.nextStore);


        initBottomSheetView();
    }

    /**
     * Binds the card and text/image views inside the bottom sheet that setBottomSheetData fills
     * for each selected store.
     */
    private void initBottomSheetView() {
        layoutBottomSheet = bottomSheet.findViewById(R.id.layout_bottom_sheet);
        imgAdapterBusiness = bottomSheet.findViewById(R.id.img_adapter_business);
        del_av_icon = bottomSheet.findViewById(R.id.del_av_icon);
        imgAdapterBusinessLike = bottomSheet.findViewById(R.id.img_adapter_business_like);
        ratingAdapterBusiness = bottomSheet.findViewById(R.id.rating_adapter_business);

        txtAdapterBusinessTitle = bottomSheet.findViewById(R.id.txt_adapter_business_title);
        txtAdapterBusinessLocation = bottomSheet.findViewById(R.id.txt_adapter_business_location);
        txtAdapterBusinessRatingCount = bottomSheet.findViewById(R.id.txt_adapter_business_rating_count);
        txtAdapterBusinessDistance = bottomSheet.findViewById(R.id.txt_adapter_business_distance);
        txtAdapterBusinessTime = bottomSheet.findViewById(R.id.txt_adapter_business_time);
        txt_adapter_business_delivery = bottomSheet.findViewById(R.id.txt_adapter_business_delivery);
        // Both delivery fields refer to the same view because they look up the same id.
        txtAdapterBusinessDelivery = bottomSheet.findViewById(R.id.txt_adapter_business_delivery);
        business_type_name = bottomSheet.findViewById(R.id.business_type_name);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Switches off every gesture and then turns zoom, scroll and rotate back on. Tilt is the
        // only gesture left disabled.
        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // The shopping coordinates must be numeric strings in the response cache. If they are not,
        // parseDouble throws here, and the camera move and store load below do not run.
        LatLng shoppingLocation = new LatLng(Double.parseDouble(GlobalMethods.getResponse("shopping_latitude")), Double.parseDouble(GlobalMethods.getResponse("shopping_longitude")));
        // Zoom level 11 centred on the shopping location.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shoppingLocation, 11));
        // Uses the radius saved in preferences and falls back to "1.0" when it is empty. The value
        // is passed into the Solr geofilt distance parameter.
        String radius = GlobalMethods.getFromSharedPreferences(getContext(), "radius");
        if (radius.isEmpty()) {
            radius = "1.0";
        }
        // Loads every business type with no name filter. loadStores wraps "*" into the name
        // pattern "***".
        loadStores("*", radius, "*");

        // Tapping empty map space closes the sheet. Marker taps go to onMarkerClick instead.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                closeBottomSheet();
            }
        });

        // isMarkerClick is set by the first marker tap and never reset in this class. From then
        // on, any camera movement closes an open sheet.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (isMarkerClick) {
                    closeBottomSheet();
                }
            }
        });
        mMap.setOnMarkerClickListener(this);

    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        isMarkerClick = true;
        // The sheet is closed first and reopened by the delayed runnable below, so moving from one
        // pin to another collapses the sheet and then expands it again with the new store's data.
        closeBottomSheet();
        int marker_selected_index = 0;

        // Compares by equals against the parallel markers list, not by the model stored with
        // setTag. This relies on markers and businessModels having been appended together.
        for (int i = 0; i < markers.size(); i++) {

            if (marker.equals(markers.get(i))) {

                marker_selected_index = i;

                break;
            }
        }

        selectedBusinessModel = businessModels.get(marker_selected_index);
        previous_marker_selected_index = marker_selected_index;
        setBottomSheetData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openBottomSheet();
            }
        }, 500);

        // Returning true consumes the tap, so the map does not run its default marker behaviour of
        // showing the title window and centring the camera.
        return true;
    }

    /**
     * Fills the bottom sheet from selectedBusinessModel and re-registers the click listeners that
     * read it. It must be called after selectedBusinessModel is set and before the sheet opens.
     */
    private void setBottomSheetData() {
        int color = ColorGenerator.MATERIAL.getColor(selectedBusinessModel.getBusinessName());
        color = color & 0xffffff;
        String hexColor = String.format("#%06X", color);

        // The image and category colour are resource ids chosen by the category switch in
        // handleResponse.
        imgAdapterBusiness.setImageResource(selectedBusinessModel.getBusinessImage());
        txtAdapterBusinessTitle.setText(selectedBusinessModel.getBusinessName());
        txtAdapterBusinessRatingCount.setText("(" + selectedBusinessModel.getBusinessRatingCount() + ")");
        ratingAdapterBusiness.setRating(selectedBusinessModel.getBusinessRating());
        business_type_name.setText(selectedBusinessModel.getBusinessCat());
        business_type_name.setTextColor(ContextCompat.getColor(getContext(), selectedBusinessModel.getCatColor()));


        // The cart icon can only appear for stores with home delivery. It is shown when
        // getCountInCart returns anything other than "0".
        if (selectedBusinessModel.getHome_delivery().equalsIgnoreCase("Yes")) {
            txt_adapter_business_delivery.setText("Delivery Available");
            del_av_icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorDelAv));


            if (getCountInCart(selectedBusinessModel.getStore_id()).equalsIgnoreCase("0")) {
                imgAdapterBusinessLike.setVisibility(View.GONE);
            } else {
                imgAdapterBusinessLike.setVisibility(View.VISIBLE);
            }

        } else {
            txt_adapter_business_delivery.setText("Delivery Not Available");
            del_av_icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorDelNotAv));
            imgAdapterBusinessLike.setVisibility(View.GONE);
        }

        // The store's coordinates are stored as strings. A value that does not parse throws here,
        // and the distance text and its click handler are both skipped.
        try {
            txtAdapterBusinessDistance.setText(getDistance(Double.parseDouble(selectedBusinessModel.getLatitude()), Double.parseDouble(selectedBusinessModel.getLongitude())));
            txtAdapterBusinessDistance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String storeLatitude = String.valueOf(selectedBusinessModel.getLatitude());
                    String storeLongitude = String.valueOf(selectedBusinessModel.getLongitude());

                    String destination = storeLatitude + "," + storeLongitude;

                    // Opens a maps URL with the store's coordinates as the destination.
                    // ACTION_VIEW lets any app that can handle the link show directions.
                    String geoUri = "http://maps.google.com/maps?daddr=" + destination;

                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                    getContext().startActivity(i);

                }
            });
        } catch (Exception e) {
        }


        // Registered on the fragment's root view. It records the current store's opening and
        // closing times whenever the root is clicked.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalMethods.saveResponse("selected_store_close_time", selectedBusinessModel.getStore_close_time());
                GlobalMethods.saveResponse("selected_store_open_time", selectedBusinessModel.getStore_open_time());

            }
        });

        txtAdapterBusinessLocation.setText(selectedBusinessModel.getBusinessLocation());

        // Saves the store id and hours, then opens the cart screen. This icon is only visible when
        // getCountInCart is non-zero.
        imgAdapterBusinessLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalMethods.saveResponse("selected_store_id", selectedBusinessModel.getStore_id());
                GlobalMethods.saveResponse("selected_store_close_time", selectedBusinessModel.getStore_close_time());
                GlobalMethods.saveResponse("selected_store_open_time", selectedBusinessModel.getStore_open_time());
                getContext().startActivity(new Intent(getContext(), CartScreen.class));
            }
        });

        // Only the hour part of each "HH:mm" time is used, and minutes are ignored. A missing or
        // non-numeric hour throws, the exception is caught, and the time label keeps whatever it
        // showed before.
        try {


            String store_close_time = selectedBusinessModel.getStore_close_time();
            StringTokenizer stringTokenizer = new StringTokenizer(store_close_time, ":");
            int closeHour = Integer.parseInt(stringTokenizer.nextToken());
            String store_open_time = selectedBusinessModel.getStore_open_time();
            stringTokenizer = new StringTokenizer(store_open_time, ":");
            int openHour = Integer.parseInt(stringTokenizer.nextToken());
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);


            // Open means openHour <= hour < closeHour. For open 09:00 and close 19:00, the hours 9
            // to 18 count as open.
            if (hour < closeHour && openHour <= hour) {
                // In the last open hour, for example hour 18 with close 19, the label reads
                // "Closing Soon" instead of "Open".
                if (closeHour - hour == 1) {
                    txtAdapterBusinessTime.setText(selectedBusinessModel.getBusinessTime() + " Closing Soon");
                    txtAdapterBusinessTime.setTextColor(Color.parseColor("#888de9"));
                } else {
                    txtAdapterBusinessTime.setText(selectedBusinessModel.getBusinessTime() + " Open");
                    txtAdapterBusinessTime.setTextColor(Color.parseColor("#94cc5f"));
                }

            } else {
                // One hour before opening, for example hour 8 with open 9, the label reads
                // "Opening Soon". Any other hour outside the window reads "Closed", with its own
                // colour.
                if (openHour - hour == 1) {
                    txtAdapterBusinessTime.setText(selectedBusinessModel.getBusinessTime() + " Opening Soon");
                    txtAdapterBusinessTime.setTextColor(Color.parseColor("#888de9"));
                } else {
                    txtAdapterBusinessTime.setText(selectedBusinessModel.getBusinessTime() + " Closed");
                    txtAdapterBusinessTime.setTextColor(Color.parseColor("#F44336"));
                }
            }


        } catch (Exception e) {
        }


    }

    /**
     * Acts only when the sheet is expanded. It collapses the sheet to the zero peek height set in
     * onCreateView and hides the previous/next controls with it.
     */
    public void closeBottomSheet() {
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            isBottomSheetExpand = false;
            storesBrowseView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the sheet is not already expanded. The previous/next controls are shown only
     * while the sheet is open.
     */
    public void openBottomSheet() {
        if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            isBottomSheetExpand = true;
            storesBrowseView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds a Solr geo-filtered query around the shopping point and renders a cached response at
     * once if there is one. It then always fetches again over the network, stores the new body in
     * the cache and renders it only if nothing was rendered before.
     */
    private void loadStores(final String business_type_id, String radius, String search_key) {
        try {

            // Surrounds the name with wildcards. For example, "veg" becomes "*veg*" and "*"
            // becomes "***". The term is inserted without URL encoding, unlike in searchStores.
            String search_term = "*" + search_key + "*";

            final CustomDialog customDialog = new CustomDialog(getContext());

            String rating = "*";

            try {
                // Only the first character of the saved minimum rating is used. "4.0" becomes "4",
                // giving rating:*4*. An empty value or "0.0" becomes "*", so rating:*** matches
                // any rating.
                String rating_set = GlobalMethods.getFromSharedPreferences(getContext(), "rating_set");
                if (rating_set.isEmpty()) {
                    rating_set = "*";
                }
                if (rating_set.equalsIgnoreCase("0.0")) {
                    rating_set = "*";
                }
                rating = String.valueOf(rating_set.charAt(0));

            } catch (Exception e) {
            }


            // The list is cleared before the cache lookup, so the cached or network render fills
            // it from empty.
            businessModels.clear();
            // Filters by business type prefix, rating and name. geofilt keeps only stores within
            // radius of the shopping point, and geodist() sorts the results nearest first. The
            // whole URL is also the cache key.
            final String url = "https://" + GlobalData.SOLR_HOST + "/solr/sv-stores-console/select?q=business_type:" + business_type_id + "*" + " AND rating:*" + rating + "*" + " AND store_name:" + search_term + "&sfield=store_location&pt=" + GlobalMethods.getResponse("shopping_latitude") + "," + GlobalMethods.getResponse("shopping_longitude") + "&d=" + radius + "&fq={!geofilt sfield=store_location}&sort=geodist()%20asc&rows=100000";


            response_delivered = false;


            // cached response is shown first, the network result only if nothing was cached
            String response = GlobalMethods.getResponse(url);

            if (response != null) {
                handleResponse(business_type_id, response, search_key);
                response_delivered = true;
            }

            // A new request queue is created for every load.
            RequestQueue queue = Volley.newRequestQueue(getContext());


            // On success the dialog is dismissed and the body is cached under the URL. It is
            // rendered only when no cached copy was shown, so a cached render is updated on the
            // next load, not now.
            final StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            customDialog.dismiss();
                            try {
                                GlobalMethods.saveResponse(url, response);
                                if (!response_delivered) {
                                    handleResponse(business_type_id, response, search_key);
                                }

                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.dismiss();
                }
            }) {
                // Every request carries the headers returned by GlobalMethods.getSolrApiHeaders.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    return GlobalMethods.getSolrApiHeaders();
                }
            };
            // The loading dialog appears only when nothing came from the cache. Both the success
            // and the error listeners dismiss it.
            if (!response_delivered)

            {
                customDialog.show();
            }


            // 30-second timeout. Volley's DefaultRetryPolicy allows retries while the retry count
            // is at most the maximum, so a maximum of -1 means a timed-out request is never
            // retried.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Turns Solr docs into BusinessModel objects and map pins, and skips stores that fail the
     * category or open-now preferences. Any parse error stops the loop, and the stores already
     * added stay in place.
     */
    private void handleResponse(String business_type_id, String response, String search_key) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            jsonObject = jsonObject.optJSONObject("response");
            JSONArray jsonArray = jsonObject.optJSONArray("docs");

            // The host must be MultiViewMainScreen. Its no-shops view is updated here from the raw
            // result count and again at the end from the count left after filtering.
            if (jsonArray.length() == 0) {
                ((MultiViewMainScreen) getActivity()).showNoShopsFilterView();
            } else {
                ((MultiViewMainScreen) getActivity()).closeNoShopFilterView(null);
                // Each doc becomes a BusinessModel. Some docs may be dropped later by the category
                // and open-now filters, so not every doc ends up with a marker.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    BusinessModel businessModel = new BusinessModel();
                    businessModel.setStore_id(jsonObject.optString("store_id"));
                    businessModel.setBusinessName(jsonObject.optString("store_name"));
                    businessModel.setBusinessLocation(jsonObject.optString("address"));
                    businessModel.setBusinessImage(R.drawable.ic_grocery);
                    businessModel.setLatitude(jsonObject.optString("latitude"));
                    businessModel.setLongitude(jsonObject.optString("longitude"));
                    businessModel.setBusinessCat(jsonObject.optString("business_type_name"));

                    // A doc with an empty close time gets the default hours 09:00 to 19:00. The
                    // open time is then replaced too, even if the doc had one.
                    if (!jsonObject.optString("store_close_time").isEmpty()) {
                        businessModel.setStore_close_time(jsonObject.optString("store_close_time"));
                        businessModel.setStore_open_time(jsonObject.optString("store_open_time"));
                    } else {
                        businessModel.setStore_close_time("19:00");
                        businessModel.setStore_open_time("09:00");
                    }

                    businessModel.setHome_delivery(jsonObject.optString("home_delivery"));
                    businessModel.setBusinessRatingCount(jsonObject.optInt("review_count"));
                    // A missing or non-numeric rating becomes 0.
                    businessModel.setBusinessRating((float) jsonObject.optDouble("rating", 0));

                    // The hours label uses the same rule as above, so it matches the stored times.
                    if (!jsonObject.optString("store_close_time").isEmpty()) {
                        businessModel.setBusinessTime(jsonObject.optString("store_open_time") + " - " + jsonObject.optString("store_close_time"));
                    } else {
                        businessModel.setBusinessTime("09:00 - 19:00");
                    }
                    // If the coordinates do not parse, this throws and the catch ends the whole
                    // loop.
                    LatLng latLng = new LatLng(Float.parseFloat(jsonObject.optString("latitude")), Float.parseFloat(jsonObject.optString("longitude")));

                    int pinImage = R.drawable.ic_pin_home_business;
                    int business_image = R.drawable.ic_grocery;
                    int catColor = R.color.colorOther;

                    // Selects the card image, pin and category colour from the exact category
                    // name. Names not listed use the "other" image, colour and home-business pin.
                    switch (jsonObject.optString("business_type_name")) {
                        case "Books & Music":
                            business_image = R.drawable.ic_book;
                            pinImage = R.drawable.ic_pin_books;
                            catColor = R.color.colorBook;
                            break;
                        case "Furniture & Home Decorators":
                            business_image = R.drawable.ic_furniture;
                            pinImage = R.drawable.ic_pin_furniture;
                            catColor = R.color.colorFurniture;
                            break;
                        case "Fabrics & Linens":
                            business_image = R.drawable.ic_fabrics;
                            pinImage = R.drawable.ic_pin_fabrics;
                            catColor = R.color.colorFabrics;
                            break;
                        case "Watches & Opticals":
                            business_image = R.drawable.ic_watches;
                            pinImage = R.drawable.ic_pin_watches;
                            catColor = R.color.colorWatches;
                            break;
                        case "Gift Shop":
                            business_image = R.drawable.ic_gift;
                            pinImage = R.drawable.ic_pin_gift;
                            catColor = R.color.colorGift;
                            break;
                        case "Chemist":
                            business_image = R.drawable.ic_chemist;
                            pinImage = R.drawable.ic_pin_chemist;
                            catColor = R.color.colorChemist;
                            break;
                        case "Jewellers":
                            business_image = R.drawable.ic_jewelers;
                            pinImage = R.drawable.ic_pin_jewellery;
                            catColor = R.color.colorJewelers;
                            break;
                        case "Apparel & Fashions":
                            business_image = R.drawable.ic_cloth;
                            pinImage = R.drawable.ic_pin_clothes;
                            catColor = R.color.colorClothes;
                            break;
                        case "Shoes & Footwear":
                            business_image = R.drawable.ic_shoe;
                            pinImage = R.drawable.ic_pin_shoes;
                            catColor = R.color.colorShoe;
                            break;
                        case "Mobile Stores":
                            business_image = R.drawable.ic_mobile;
                            pinImage = R.drawable.ic_pin_mobile;
                            catColor = R.color.colorMobile;
                            break;
                        // Grocery keeps the default ic_grocery card image and changes only the pin
                        // and colour.
                        case "Grocery":
                            pinImage = R.drawable.ic_pin_grocery;
                            catColor = R.color.colorGrocery;
                            break;
                        case "Bakery":
                            business_image = R.drawable.ic_bakery;
                            pinImage = R.drawable.ic_pin_bakery;
                            catColor = R.color.colorBakery;
                            break;
                        case "Electronics":
                            business_image = R.drawable.ic_electronics;
                            pinImage = R.drawable.ic_pin_electronics;
                            catColor = R.color.colorElectronics;
                            break;
                        case "Fruits & Vegetables":
                            business_image = R.drawable.ic_fruits;
                            pinImage = R.drawable.ic_pin_fruits;
                            catColor = R.color.colorFruits;
                            break;
                        case "Salon":
                            business_image = R.drawable.ic_salon;
                            pinImage = R.drawable.ic_pin_saloon;
                            catColor = R.color.colorSalon;
                            break;
                        case "Florist":
                            business_image = R.drawable.ic_flower;
                            pinImage = R.drawable.ic_pin_florist;
                            catColor = R.color.colorFlorist;
                            break;
                        case "Spare Parts":
                            business_image = R.drawable.ic_spare_part;
                            pinImage = R.drawable.ic_pin_spare_parts;
                            catColor = R.color.colorSparePart;
                            break;
                        case "Doctor":
                            business_image = R.drawable.ic_doctor;
                            pinImage = R.drawable.ic_pin_doctor;
                            catColor = R.color.colorDoctor;
                            break;

                        case "Restaurant":
                            business_image = R.drawable.ic_restaurant;
                            pinImage = R.drawable.ic_pin_restaurant;
                            catColor = R.color.colorRestaurant;
                            break;
                        default:
                            business_image = R.drawable.ic_other;
                            pinImage = R.drawable.ic_pin_home_business;
                            catColor = R.color.colorOther;
                            break;
                    }
                    businessModel.setCatColor(catColor);
                    businessModel.setBusinessImage(business_image);

                    // The store is kept when the preference for its business_type is true, or when
                    // the catch-all "cat_*" preference is true. Otherwise the loop continues and
                    // the store gets neither a list entry nor a marker.
                    if (!GlobalMethods.getBooleanFromSharedPreferences(getContext(), "cat_" + jsonObject.optString("business_type")))
                        if (!GlobalMethods.getBooleanFromSharedPreferences(getContext(), "cat_*"))
                            continue;

                    // When the open-now preference is on, stores outside openHour <= hour <
                    // closeHour are skipped. With close 19:00, hour 19 is skipped and hour 18 is
                    // kept.
                    if (GlobalMethods.getBooleanFromSharedPreferences(getContext(), "open_now_flag")) {
                        String store_close_time = businessModel.getStore_close_time();
                        StringTokenizer stringTokenizer = new StringTokenizer(store_close_time, ":");
                        int closeHour = Integer.parseInt(stringTokenizer.nextToken());
                        String store_open_time = businessModel.getStore_open_time();
                        stringTokenizer = new StringTokenizer(store_open_time, ":");
                        int openHour = Integer.parseInt(stringTokenizer.nextToken());
                        Calendar calendar = Calendar.getInstance();
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);

                        if (hour >= closeHour || openHour > hour) {
                            continue;
                        }
                        businessModels.add(businessModel);
                        // Pins are scaled to 60x85 pixels. Each marker is tagged with its model
                        // and appended right after its model, which keeps the two lists
                        // index-aligned.
                        Marker marker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(pinImage, 60, 85))).title(jsonObject.optString("store_name")).position(latLng));
                        marker.setTag(businessModel);
                        markers.add(marker);
                    } else {
                        businessModels.add(businessModel);
                        Marker marker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(pinImage, 60, 85))).title(jsonObject.optString("store_name")).position(latLng));
                        marker.setTag(businessModel);
                        markers.add(marker);
                    }
                }
            }
            // Decides the no-shops view from the stores that survived filtering. Docs that all
            // failed the filters therefore still show the no-shops view.
            if (businessModels.isEmpty()) {
                ((MultiViewMainScreen) getActivity()).showNoShopsFilterView();
            } else {
                ((MultiViewMainScreen) getActivity()).closeNoShopFilterView(null);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Decodes the drawable at full size, then scales it without filtering to exactly width by
     * height pixels, ignoring its aspect ratio.
     */
    public Bitmap resizeMapIcons(int iconId, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), iconId);
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }


    /**
     * Looks up a single cart row for the store and returns its quantity normalised through
     * parseInt, so "03" becomes "3". It returns "0" when there is no row or the quantity does not
     * parse.
     */
    private String getCountInCart(String store_id) {
        try {
            CartProduct cartProduct = new Select().from(CartProduct.class).where("store_id=?", store_id).executeSingle();
            if (cartProduct != null) {
                return String.valueOf(Integer.parseInt(cartProduct.getProduct_qty()));
            }
        } catch (Exception e) {
        }
        return "0";
    }


    /**
     * Gives the straight-line distance in kilometres from the shopping point to the given
     * coordinates, formatted to at most three decimals with " KM" added. It returns "Locate" when
     * the shopping coordinates are missing or any step throws.
     */
    private String getDistance(double lat1, double lng1) {
        try {
            double lat2 = Double.parseDouble(GlobalMethods.getResponse("shopping_latitude"));
            double lng2 = Double.parseDouble(GlobalMethods.getResponse("shopping_longitude"));
            String lng_shop = GlobalMethods.getResponse("shopping_longitude");
            String lat_shop = GlobalMethods.getResponse("shopping_latitude");

            // An empty cached coordinate already makes parseDouble throw a few lines up, so that
            // case reaches the catch and also returns "Locate".
            if (lng_shop.equalsIgnoreCase("") || lat_shop.equalsIgnoreCase("")) {

                return "Locate";
            } else {
                // Uses the spherical law of cosines. The central angle comes from acos of the
                // combined sines and cosines of the two latitudes and the longitude difference.
                double theta = lng2 - lng1;
                double dist = Math.sin(deg2rad(lat2))
                        * Math.sin(deg2rad(lat1))
                        + Math.cos(deg2rad(lat2))
                        * Math.cos(deg2rad(lat1))
                        * Math.cos(deg2rad(theta));
                dist = Math.acos(dist);
                dist = rad2deg(dist);
                // Degrees become statute miles (60 nautical miles per degree times 1.1515), then
                // kilometres (times 1.609344). On the equator, 1 degree of longitude gives
                // 60*1.1515*1.609344 ≈ 111.189, shown as "111.189 KM".
                dist = dist * 60 * 1.1515 * 1.609344;
                DecimalFormat df = new DecimalFormat("#.###");
                return df.format(dist) + " KM";
            }
        } catch (Exception e) {
            return "Locate";
        }
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }


    /**
     * Runs the same cache-then-network flow as loadStores, but matches the keyword against the
     * _meta_tag_ field. The results go to searchBusinessModels and the results panel, not to map
     * markers.
     */
    private void searchStores(final String business_type_id, String radius, String search_key) {
        try {
            // Escapes Solr special characters, adds wildcards, then URL-encodes the term. For "a
            // b": escaping gives "a\ b", wrapping gives "*a\ b*", and encoding gives "*a%5C+b*".
            String search_term = URLEncoder.encode("*" + escapeQueryChars(search_key) + "*", "UTF-8");

            final CustomDialog customDialog = new CustomDialog(getContext());

            // Empties the list and the visible results before the lookup, so an old search is
            // never shown alongside the new one.
            searchBusinessModels.clear();
            searchAdapter.notifyDataSetChanged();
            // Has no rating or name clause. Results are filtered by distance from the shopping
            // point and sorted nearest first. The URL is also the cache key.
            final String url = "https://" + GlobalData.SOLR_HOST + "/solr/sv-stores-console/select?q=business_type:" + business_type_id + " AND _meta_tag_:" + search_term + "&sfield=store_location&pt=" + GlobalMethods.getResponse("shopping_latitude") + "," + GlobalMethods.getResponse("shopping_longitude") + "&d=" + radius + "&fq={!geofilt sfield=store_location}&sort=geodist()%20asc&rows=100000";


            response_delivered = false;


            // A cached copy is rendered at once and sets the shared response_delivered flag, which
            // stops the network body from being rendered again.
            String response = GlobalMethods.getResponse(url);

            if (response != null) {
                handleSearchResponse(business_type_id, response, search_key);
                response_delivered = true;
            }

            RequestQueue queue = Volley.newRequestQueue(getContext());


            final StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            customDialog.dismiss();
                            try {
                                // Refreshes the cache under the URL. The body is rendered only
                                // when no cached copy was shown earlier.
                                GlobalMethods.saveResponse(url, response);
                                if (!response_delivered) {
                                    handleSearchResponse(business_type_id, response, search_key);
                                }

                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    return GlobalMethods.getSolrApiHeaders();
                }
            };
            // The dialog is shown only when nothing was found in the cache. Both listeners dismiss
            // it.
            if (!response_delivered)

            {
                customDialog.show();
            }


            // 30-second timeout with no retries, as in loadStores.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Puts a backslash before every Solr query metacharacter and every whitespace character, so
     * the text is matched literally. For example, "c++" becomes "c\+\+".
     */
    private static String escapeQueryChars(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ("\\+-!():^[]\"{}~*?|&;/".indexOf(c) >= 0 || Character.isWhitespace(c)) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Shows the results panel and fills searchBusinessModels with one model per doc. Unlike
     * handleResponse, it applies no category or open-now filter and adds no markers.
     */
    private void handleSearchResponse(String business_type_id, String response, String search_key) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            jsonObject = jsonObject.optJSONObject("response");
            JSONArray jsonArray = jsonObject.optJSONArray("docs");

            // The panel is made visible before the docs are checked, so an empty result still
            // opens it with the no-results message.
            searchResultsView.setVisibility(View.VISIBLE);

            if (jsonArray.length() == 0) {
                no_results_view.setVisibility(View.VISIBLE);
                searchRecyclerView.setVisibility(View.GONE);
            } else {
                no_results_view.setVisibility(View.GONE);
                searchRecyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    BusinessModel businessModel = new BusinessModel();
                    businessModel.setStore_id(jsonObject.optString("store_id"));
                    businessModel.setBusinessName(jsonObject.optString("store_name"));
                    businessModel.setBusinessLocation(jsonObject.optString("address"));
                    businessModel.setBusinessImage(R.drawable.ic_grocery);
                    businessModel.setLatitude(jsonObject.optString("latitude"));
                    businessModel.setLongitude(jsonObject.optString("longitude"));

                    if (!jsonObject.optString("store_close_time").isEmpty()) {
                        businessModel.setStore_close_time(jsonObject.optString("store_close_time"));
                        businessModel.setStore_open_time(jsonObject.optString("store_open_time"));
                    } else {
                        businessModel.setStore_close_time("19:00");
                        businessModel.setStore_open_time("09:00");
                    }


                    businessModel.setBusinessCat(jsonObject.optString("business_type_name"));
                    businessModel.setHome_delivery(jsonObject.optString("home_delivery"));
                    businessModel.setBusinessRatingCount(jsonObject.optInt("review_count"));
                    businessModel.setBusinessRating((float) jsonObject.optDouble("rating", 0));

                    if (!jsonObject.optString("store_close_time").isEmpty()) {
                        businessModel.setBusinessTime(jsonObject.optString("store_open_time") + " - " + jsonObject.optString("store_close_time"));
                    } else {
                        businessModel.setBusinessTime("09:00 - 19:00");
                    }
                    LatLng latLng = new LatLng(Float.parseFloat(jsonObject.optString("latitude")), Float.parseFloat(jsonObject.optString("longitude")));

                    int business_image = R.drawable.ic_grocery;
                    int catColor = R.color.colorOther;

                    // Same category mapping as handleResponse, without pin images.
                    switch (jsonObject.optString("business_type_name")) {
                        case "Books & Music":
                            business_image = R.drawable.ic_book;
                            catColor = R.color.colorBook;
                            break;
                        case "Furniture & Home Decorators":
                            business_image = R.drawable.ic_furniture;
                            catColor = R.color.colorFurniture;
                            break;
                        case "Fabrics & Linens":
                            business_image = R.drawable.ic_fabrics;
                            catColor = R.color.colorFabrics;
                            break;
                        case "Watches & Opticals":
                            business_image = R.drawable.ic_watches;
                            catColor = R.color.colorWatches;
                            break;
                        case "Gift Shop":
                            business_image = R.drawable.ic_gift;
                            catColor = R.color.colorGift;
                            break;
                        case "Chemist":
                            business_image = R.drawable.ic_chemist;
                            catColor = R.color.colorChemist;
                            break;
                        case "Jewellers":
                            business_image = R.drawable.ic_jewelers;
                            catColor = R.color.colorJewelers;
                            break;
                        case "Apparel & Fashions":
                            business_image = R.drawable.ic_cloth;
                            catColor = R.color.colorClothes;
                            break;
                        case "Shoes & Footwear":
                            business_image = R.drawable.ic_shoe;
                            catColor = R.color.colorShoe;
                            break;
                        case "Mobile Stores":
                            business_image = R.drawable.ic_mobile;
                            catColor = R.color.colorMobile;
                            break;
                        case "Grocery":
                            catColor = R.color.colorGrocery;
                            break;
                        case "Bakery":
                            business_image = R.drawable.ic_bakery;
                            catColor = R.color.colorBakery;
                            break;
                        case "Electronics":
                            business_image = R.drawable.ic_electronics;
                            catColor = R.color.colorElectronics;
                            break;
                        case "Fruits & Vegetables":
                            business_image = R.drawable.ic_fruits;
                            catColor = R.color.colorFruits;
                            break;
                        case "Salon":
                            business_image = R.drawable.ic_salon;
                            catColor = R.color.colorSalon;
                            break;
                        case "Florist":
                            business_image = R.drawable.ic_flower;
                            catColor = R.color.colorFlorist;
                            break;
                        case "Spare Parts":
                            business_image = R.drawable.ic_spare_part;
                            catColor = R.color.colorSparePart;
                            break;
                        case "Doctor":
                            business_image = R.drawable.ic_doctor;
                            catColor = R.color.colorDoctor;
                            break;

                        case "Restaurant":
                            business_image = R.drawable.ic_restaurant;
                            catColor = R.color.colorRestaurant;
                            break;
                        default:
                            business_image = R.drawable.ic_other;
                            catColor = R.color.colorOther;
                            break;
                    }
                    businessModel.setCatColor(catColor);
                    businessModel.setBusinessImage(business_image);

                    // The adapter is notified after each added store, so the list redraws as it
                    // grows.
                    searchBusinessModels.add(businessModel);
                    searchAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

}
