/*
 * Shows stores as a scrolling list built from a Solr store index, plus a separate search overlay,
 * both filled from JSON docs turned into BusinessModel rows. onCreateView first requests per-store
 * order counts into orderCountMap and then calls loadStores. loadStores renders any reply cached
 * under the request URL at once and still fetches a fresh copy. handleResponse keeps only club
 * stores that pass the saved category, rating and area filters, and frames them with an optional
 * slider row at the top and a suggest-a-store row at the bottom. searchStores and
 * handleSearchResponse follow the same cache-then-network path into searchBusinessModels and share
 * the response_delivered flag with loadStores, while swipes and the search bottom sheet open other
 * screens or rerun searches.
 */
package in.shopview.rpsarcade.multiviewFragments;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.shopview.rpsarcade.CategoryListingScreen;
import in.shopview.rpsarcade.MultiViewMainScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.activities.LeadInsertScreen;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.adapters.BusinessAdapter;
import in.shopview.rpsarcade.models.BusinessModel;
import in.shopview.rpsarcade.models.Searches;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.Flags;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several handlers cast getActivity() to MultiViewMainScreen to toggle its bottom bar and its
 * no-shops view, so hosting this fragment in any other activity throws ClassCastException from
 * those paths.
 */
public class ListViewFragment extends Fragment {

    private FloatingSearchView floatingSearchView;
    private View view;
    private RecyclerView rcyBusinessList;
    private BusinessAdapter businessAdapter;
    /**
     * Rows of the main list in display order: an optional slider placeholder with store id -200
     * first, then the filtered club stores, then a footer with store id -300 last. onSwiped relies
     * on position 0 and the last position.
     */
    private ArrayList<BusinessModel> businessModels;
    /**
     * Rows of the search overlay only; filled by handleSearchResponse and kept apart from
     * businessModels.
     */
    private ArrayList<BusinessModel> searchBusinessModels;
    /**
     * True once a cached reply has been rendered, so the later network reply only refreshes the
     * cache and is not rendered a second time. loadStores and searchStores both reset and set this
     * one field, so it holds the value from whichever call touched it last.
     */
    private boolean response_delivered = false;

    private AppBarLayout appBar;
    private LinearLayoutManager linearLayoutManager;

    private RecyclerView searchRecyclerView;
    private BusinessAdapter searchAdapter;
    private FloatingActionButton searchButton;
    private LinearLayout searchResultsView;
    private TextView no_results_view;
    private ImageView closeSearchResultsView;
    /**
     * Maps store_id to its order count as text. It is filled by handleResponseOrderCount and read
     * only through getOrderCountForStore, which turns gaps into "0".
     */
    private HashMap<String,String> orderCountMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);

        // Runs before loadStores so that a cached order-count reply fills orderCountMap before any
        // row reads its count. A network reply that arrives later updates the map but not rows
        // that were already built.
        saveOrderCountForStores();
        rcyBusinessList = view.findViewById(R.id.recyclerView);
        floatingSearchView = view.findViewById(R.id.floatingSearchView);

        appBar = view.findViewById(R.id.app_bar);
        floatingSearchView = view.findViewById(R.id.floatingSearchView);
        searchResultsView = view.findViewById(R.id.searchResultsView);
        closeSearchResultsView = view.findViewById(R.id.closeSearchResultsView);
        searchRecyclerView = view.findViewById(R.id.searchRecyclerView);
        no_results_view = view.findViewById(R.id.no_results_view);
        searchButton = view.findViewById(R.id.searchButton);

        businessModels = new ArrayList<>();
        searchBusinessModels = new ArrayList<>();
        // The adapter is given this same list object, so later clear and add calls followed by
        // notifyDataSetChanged are how the main list changes on screen.
        businessAdapter = new BusinessAdapter(getContext(), businessModels);
        rcyBusinessList.setLayoutManager(new LinearLayoutManager(getContext()));
        rcyBusinessList.setAdapter(businessAdapter);

        // An empty saved radius falls back to "1.0" before being passed to loadStores.
        String radius = GlobalMethods.getFromSharedPreferences(getContext(), "radius");
        if (radius.isEmpty()) radius = "1.0";
        // Initial load: "*" as type and "*" as key become business_type:** and store_name:*** in
        // the query, which matches every store.
        loadStores("*",radius,"*");

        searchAdapter = new BusinessAdapter(getContext(), searchBusinessModels);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchRecyclerView.setAdapter(searchAdapter);

        // The hint names the area read from the value stored under shopping_location_name.
        floatingSearchView.setSearchHint("Search in " + GlobalMethods.getResponse("shopping_location_name") + " like Veg food etc.");
        floatingSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // A tapped suggestion is handled exactly like typing its body and submitting it.
                String query = searchSuggestion.getBody();
                onSearchAction(query);
            }

            @Override
            public void onSearchAction(String currentQuery) {
                // Searches every business type with a fixed radius of "1.0" and fills the overlay,
                // not the main list. Unlike submitSearch, nothing is saved to the search history
                // here.
                searchStores("*","1.0",currentQuery);
                floatingSearchView.clearQuery();
            }
        });

        closeSearchResultsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the overlay; searchBusinessModels keeps its rows until the next
                // search clears them.
                searchResultsView.setVisibility(View.GONE);
            }
        });

        rcyBusinessList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list moved toward later rows, which hides the host's
                // bottom bar and the search button. Any other dy, including 0, shows both again.
                if (dy > 0) {
                    ((MultiViewMainScreen) getActivity()).changeBottomViewVisibility(View.GONE);
                    searchButton.hide();
                } else {
                    ((MultiViewMainScreen) getActivity()).changeBottomViewVisibility(View.VISIBLE);
                    searchButton.show();
                }
            }
        });

        // Swipe handling is attached here, after rcyBusinessList already has its adapter.
        initSwipe();
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchBottomView();
            }
        });

        return view;
    }

    /**
     * Builds the Solr store query from saved preferences. It renders a cached reply at once if one
     * exists, and it always sends a network request whose reply is cached and rendered only when
     * nothing was shown yet. Any exception during setup is swallowed, leaving the list as cleared
     * below.
     */
    private void loadStores(final String business_type_id, String radius, final String search_key) {
        try {

            String areaId = GlobalMethods.getFromSharedPreferences(getContext(), "areaFilter");
            String rating_set = "*";
            // Only the first character of the saved rating enters the query: "4.0" gives 4 and the
            // clause rating:*4*. Empty or "0.0" gives "*", so the clause becomes rating:*** and
            // matches any rating. Any failure here keeps the "*" default.
            try {
                String rating = GlobalMethods.getFromSharedPreferences(getContext(), "rating_set");
                if (rating.isEmpty()) rating = "*";
                if (rating.equalsIgnoreCase("0.0")) {
                    rating = "*";
                }
                rating_set = String.valueOf(rating.charAt(0));
            } catch (Exception ee) {
            }

            // Wildcards on both sides match the key anywhere in the name. Unlike searchStores, the
            // key is not URL-encoded; only spaces are escaped when the URL is built below.
            String search_term = "*" + search_key + "*";

            final CustomDialog customDialog = new CustomDialog(getContext());
            // The list is cleared before any reply arrives because handleResponse only appends.
            // Without this, a reload would stack a second copy of every row.
            businessModels.clear();
            businessAdapter.notifyDataSetChanged();

            String latitude = GlobalMethods.getResponse("shopping_latitude");
            String longitude = GlobalMethods.getResponse("shopping_longitude");
            // Results are sorted by store name with a row cap large enough to return every match
            // in one page. replaceAll turns each space, including spaces typed into the key, into
            // %20.
            final String url = ("https://" + GlobalData.SOLR_HOST + "/solr/sv-stores-console/select?q=business_type:" + business_type_id + "* AND rating:*"+rating_set+"* AND store_name:" + search_term + "&sort=store_name%20asc&rows=100000").replaceAll(" ", "%20");
            Log.d(ListViewFragment.class.getSimpleName(),url);
            // The flag is reset first. Then the reply saved under this exact URL by an earlier
            // saveResponse is looked up; a hit is rendered immediately and sets the flag, so the
            // network reply below does not render again.
            response_delivered = false;
            String response = GlobalMethods.getResponse(url);

            if (response != null) {
                handleResponse(business_type_id, response, search_key);
                response_delivered = true;
            }

            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The network reply always replaces the cache for this URL, but it is rendered
                    // only when the cache had nothing. A fresher reply therefore shows up on the
                    // next load rather than now.
                    customDialog.dismiss();
                    try {
                        GlobalMethods.saveResponse(url, response);
                        if (!response_delivered)
                            handleResponse(business_type_id, response, search_key);
                    } catch (Exception e) {
                        e.printStackTrace();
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
                    // Solr requests send the headers from getSolrApiHeaders; the order-count
                    // request uses getApiHeaders instead.
                    return GlobalMethods.getSolrApiHeaders();
                }
            };
            // The loading dialog appears only when no cached reply was rendered, so a screen
            // filled from cache refreshes without a dialog.
            if (!response_delivered) {
                customDialog.show();
                if (business_type_id.equalsIgnoreCase("*")) {
                }

            }
            // 30-second timeout. With a max-retries value of -1, Volley makes no further attempt
            // after the first one fails.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A new RequestQueue is created on every call.
            requestQueue.add(stringRequest);

        } catch (Exception e) {
        }
    }

    /**
     * Turns a Solr reply into main-list rows. An empty docs array shows the host's no-shops view
     * and adds nothing, not even the footer. Otherwise each doc for a club store becomes a model
     * and is kept only if it passes the saved category, rating and area filters, with favourites
     * placed at the top. A parse error anywhere stops the loop and shows a toast, keeping the rows
     * added so far.
     */
    private void handleResponse(String business_type_id, String response, String search_key) {
        try {
            JSONObject jsonRoot = new JSONObject(response);
            // A missing response object makes the chain throw, which lands in the catch with its
            // toast.
            JSONArray jsonArray = jsonRoot.optJSONObject("response").optJSONArray("docs");
            if (jsonArray.length() == 0) {
                ((MultiViewMainScreen) getActivity()).showNoShopsFilterView();
            } else {
                ((MultiViewMainScreen) getActivity()).closeNoShopFilterView(null);
                // A non-empty sliderList adds a placeholder row first, which moves every favourite
                // insertion from index 0 to index 1.
                String sliderList = GlobalMethods.getFromSharedPreferences(getContext(), "sliderList");
                if (!sliderList.isEmpty()) {
                    // Placeholder entry that shows the slider row
                    BusinessModel model = new BusinessModel();
                    // Besides the -200 id, the only data on this row is the saved slider list
                    // string, stored in the location field.
                    model.setStore_id("-200");
                    model.setBusinessLocation(GlobalMethods.getFromSharedPreferences(getContext(), "sliderList"));
                    businessModels.add(model);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // clubStores is a comma-separated id list. Wrapping the id in commas makes the
                    // match exact: ",12,45," accepts store 12 but not 2 or 1. The saved string
                    // must begin and end with a comma for its first and last ids to match.
                    if (GlobalMethods.getFromSharedPreferences(getContext(), "clubStores").contains("," + jsonObject.optString("store_id") + ",")) {
                        BusinessModel model = new BusinessModel();
                        model.setStore_id(jsonObject.optString("store_id"));
                        model.setBusinessName(jsonObject.optString("store_name"));
                        model.setBusinessLocation(jsonObject.optString("address"));
                        model.setBusinessImage(R.drawable.ic_grocery);
                        model.setLatitude(jsonObject.optString("latitude"));
                        model.setLongitude(jsonObject.optString("longitude"));
                        // A missing close time switches both times to the 09:00 and 19:00
                        // defaults. When a close time is present, the open time is taken from the
                        // doc as it is.
                        if (!jsonObject.optString("store_close_time").isEmpty()) {
                            model.setStore_close_time(jsonObject.optString("store_close_time"));
                            model.setStore_open_time(jsonObject.optString("store_open_time"));
                        } else {
                            model.setStore_close_time("19:00");
                            model.setStore_open_time("09:00");
                        }
                        // Reads orderCountMap, so the count reflects whatever order-count reply
                        // has been handled by this point, else "0".
                        model.setOrderCount(getOrderCountForStore(jsonObject.optString("store_id")));
                        model.setBusinessCat(jsonObject.optString("business_type_name"));
                        model.setHome_delivery(jsonObject.optString("home_delivery"));
                        model.setBusinessRatingCount(jsonObject.optInt("review_count"));
                        // A missing rating becomes 0. The rating filter below rounds this value.
                        model.setBusinessRating((float) jsonObject.optDouble("rating", 0));
                        if (!jsonObject.optString("store_close_time").isEmpty()) {
                            // Display text such as "10:00 - 21:00", or the same 09:00 - 19:00
                            // default when no close time is present.
                            model.setBusinessTime(jsonObject.optString("store_open_time") + " - " + jsonObject.optString("store_close_time"));
                        } else {
                            model.setBusinessTime("09:00 - 19:00");
                        }
                        // Float.parseFloat throws on an empty or non-numeric latitude or
                        // longitude, which ends the whole loop in the catch below.
                        LatLng ll = new LatLng(Float.parseFloat(jsonObject.optString("latitude")), Float.parseFloat(jsonObject.optString("longitude")));
                        int catDrawable = R.drawable.ic_grocery;
                        // An exact, case-sensitive match on the type name picks the row icon and
                        // colour. Any unlisted name, including an empty one, falls to ic_other and
                        // colorOther.
                        switch (jsonObject.optString("business_type_name")) {
                            case "Grocery":
                                catDrawable = R.drawable.ic_grocery;
                                model.setCatColor(R.color.colorGrocery);
                                break;
                            case "Shoes & Footwear":
                                catDrawable = R.drawable.ic_shoe;
                                model.setCatColor(R.color.colorShoe);
                                break;
                            case "Apparel & Fashions":
                                catDrawable = R.drawable.ic_cloth;
                                model.setCatColor(R.color.colorClothes);
                                break;
                            case "Bakery":
                                catDrawable = R.drawable.ic_bakery;
                                model.setCatColor(R.color.colorBakery);
                                break;
                            case "Books & Music":
                                catDrawable = R.drawable.ic_book;
                                model.setCatColor(R.color.colorBook);
                                break;
                            case "Chemist":
                                catDrawable = R.drawable.ic_chemist;
                                model.setCatColor(R.color.colorChemist);
                                break;
                            case "Doctor":
                                catDrawable = R.drawable.ic_doctor;
                                model.setCatColor(R.color.colorDoctor);
                                break;
                            case "Electronics":
                                catDrawable = R.drawable.ic_electronics;
                                model.setCatColor(R.color.colorElectronics);
                                break;
                            case "Fabrics & Linens":
                                catDrawable = R.drawable.ic_fabrics;
                                model.setCatColor(R.color.colorFabrics);
                                break;
                            case "Florist":
                                catDrawable = R.drawable.ic_flower;
                                model.setCatColor(R.color.colorFlorist);
                                break;
                            case "Fruits & Vegetables":
                                catDrawable = R.drawable.ic_fruits;
                                model.setCatColor(R.color.colorFruits);
                                break;
                            case "Furniture & Home Decorators":
                                catDrawable = R.drawable.ic_furniture;
                                model.setCatColor(R.color.colorFurniture);
                                break;
                            case "Gift Shop":
                                catDrawable = R.drawable.ic_gift;
                                model.setCatColor(R.color.colorGift);
                                break;
                            case "Jewellers":
                                catDrawable = R.drawable.ic_jewelers;
                                model.setCatColor(R.color.colorJewelers);
                                break;
                            case "Mobile Stores":
                                catDrawable = R.drawable.ic_mobile;
                                model.setCatColor(R.color.colorMobile);
                                break;
                            case "Restaurant":
                                catDrawable = R.drawable.ic_restaurant;
                                model.setCatColor(R.color.colorRestaurant);
                                break;
                            case "Salon":
                                catDrawable = R.drawable.ic_salon;
                                model.setCatColor(R.color.colorSalon);
                                break;
                            case "Spare Parts":
                                catDrawable = R.drawable.ic_spare_part;
                                model.setCatColor(R.color.colorSparePart);
                                break;
                            case "Watches & Opticals":
                                catDrawable = R.drawable.ic_watches;
                                model.setCatColor(R.color.colorWatches);
                                break;
                            default:
                                catDrawable = R.drawable.ic_other;
                                model.setCatColor(R.color.colorOther);
                                break;
                        }
                        // Replaces the grocery icon set earlier with the one chosen by category.
                        model.setBusinessImage(catDrawable);

                        // savedFilters is a JSON object whose keys are business_type values, and
                        // it is read again for every store. With nothing saved, the default
                        // {"*":"yes"} lets every category pass.
                        String savedFilters = GlobalMethods.getFromSharedPreferences(getContext(), "savedFilters");
                        if (savedFilters.isEmpty()) {
                            savedFilters = "{\"*\":\"yes\"}";
                        }

                        JSONObject jsonRoot2 = new JSONObject(savedFilters);
                        // Only key presence counts, not the value. A "*" key admits every store
                        // whatever the other keys say.
                        boolean contains = jsonRoot2.has(jsonObject.optString("business_type"));
                        boolean containsDefault = jsonRoot2.has("*");

                        if (contains || containsDefault) {
                            String ratingVal = GlobalMethods.getFromSharedPreferences(getContext(), "ratingFilterValue");
                            boolean isRatingValid = true;


                            // An empty or "*" filter keeps every rating. Otherwise both sides are
                            // rounded half up and compared: a filter of 3.5 rounds to 4 and keeps
                            // stores rated from 3.5 up to just under 4.5. An unparsable filter
                            // leaves the store accepted.
                            if (!ratingVal.isEmpty() && !ratingVal.equalsIgnoreCase("*")) {
                                try {
                                    if (Math.round(Float.parseFloat(ratingVal)) == Math.round(model.getBusinessRating())) {
                                        isRatingValid = true;
                                    } else {
                                        isRatingValid = false;
                                    }
                                } catch (Exception ee) {
                                }
                            }

                            // Only the hour before the colon is parsed, so minutes are ignored.
                            // With 09:30 to 19:45, hours 9 through 18 count as open.
                            if (isRatingValid) {
                                String close_time = model.getStore_close_time();
                                StringTokenizer stringTokenizer = new StringTokenizer(close_time, ":");
                                int close_hour = Integer.parseInt(stringTokenizer.nextToken());
                                String open_time = model.getStore_open_time();
                                stringTokenizer = new StringTokenizer(open_time, ":");
                                int open_hour = Integer.parseInt(stringTokenizer.nextToken());
                                Calendar calendar = Calendar.getInstance();
                                int current_time = calendar.get(Calendar.HOUR_OF_DAY);
                                boolean IS_OPEN_FILTER = false;

                                // Open means open_hour <= current hour < close_hour. For 09:00 to
                                // 19:00, 18:55 counts as open but 19:05 does not.
                                if ((current_time < close_hour) && (open_hour <= current_time))
                                    IS_OPEN_FILTER = true;
                                else
                                    IS_OPEN_FILTER = false;

                                // With no area filter, every store that got this far is kept. With
                                // one, only stores whose area_id equals it, ignoring case, are
                                // kept; the others are dropped.
                                if (GlobalMethods.getFromSharedPreferences(getContext(), "areaFilter").isEmpty()) {
                                    // A store saved as a favourite under isFav_<store_id> is
                                    // inserted at index 1, behind the slider row, or at index 0
                                    // without one, open or not. Because each new favourite takes
                                    // the same index, several favourites end up in reverse name
                                    // order. Other stores are appended in the query's name order.
                                    if (GlobalMethods.getBooleanFromSharedPreferences(getContext(), "isFav_" + jsonObject.optString("store_id"))) {
                                        if (IS_OPEN_FILTER)
                                            businessModels.add(sliderList.isEmpty() ? 0 : 1, model);
                                        else businessModels.add(sliderList.isEmpty() ? 0 : 1, model);
                                    } else {
                                        if (IS_OPEN_FILTER)
                                            businessModels.add(model);
                                        else businessModels.add(model);
                                    }
                                } else if (GlobalMethods.getFromSharedPreferences(getContext(), "areaFilter").equalsIgnoreCase(jsonObject.optString("area_id"))) {
                                    // Same placement rule as the branch with no area filter above.
                                    if (GlobalMethods.getBooleanFromSharedPreferences(getContext(), "isFav_" + jsonObject.optString("store_id"))) {
                                        if (IS_OPEN_FILTER)
                                            businessModels.add(sliderList.isEmpty() ? 0 : 1, model);
                                        else businessModels.add(sliderList.isEmpty() ? 0 : 1, model);
                                    } else {
                                        if (IS_OPEN_FILTER)
                                            businessModels.add(model);
                                        else businessModels.add(model);
                                    }
                                }
                            }
                            // Notified once for each club store that passed the category check,
                            // whether or not it was added.
                            businessAdapter.notifyDataSetChanged();
                        }
                        // Checked after each club store. Fewer than two rows, such as only the
                        // slider row, shows the no-shops view; the footer is added later, so it
                        // never counts here. If no doc is a club store, this check never runs and
                        // the view stays closed from the call above.
                        if (businessModels.size() < 2) {
                            ((MultiViewMainScreen) getActivity()).showNoShopsFilterView();
                        } else {
                            ((MultiViewMainScreen) getActivity()).closeNoShopFilterView(null);
                        }
                    }
                }
                // Footer entry inviting users to suggest new stores
                BusinessModel model = new BusinessModel();
                // The -300 footer is appended after every store, which makes it the last row that
                // onSwiped's last-position check opens LeadInsertScreen for.
                model.setStore_id("-300");
                model.setBusinessLocation("Support Community by adding the Store or Services you know that is available in your community. We will be happy to add them here to support community.");
                businessModels.add(model);
                businessAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.getStackTrace();
            // The toast shows the exception message after a fixed prefix.
            Toast.makeText(getContext(), "Error 3" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the drawable at full size, then scales it to exactly width by height without
     * filtering, ignoring the aspect ratio.
     */
    public Bitmap resizeMapIcons(int resId, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), resId);
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }

    /**
     * This method and showToolbar only collapse or expand the AppBarLayout with animation; unlike
     * changeAppBarVisibility, they leave its visibility as it is.
     */
    public void hideToolbar() {
        appBar.setExpanded(false, true);
    }

    public void showToolbar() {
        appBar.setExpanded(true, true);
    }

    /**
     * Showing makes the bar visible before the down animation starts, so it is drawn while it
     * slides. Hiding runs the up animation first and sets GONE only in onAnimationEnd; otherwise
     * the bar would vanish before it could slide out.
     */
    public void changeAppBarVisibility(boolean visibility) {
        if (visibility) {
            Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.anim_category_down);
            appBar.setVisibility(View.VISIBLE);
            appBar.startAnimation(slideUp);
        } else {
            Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.anim_category_up);
            appBar.startAnimation(slideDown);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    appBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Search version of loadStores for the overlay. It uses the same cache-then-network handling
     * and the same flag, but the rating clause is always rating:*** and no saved rating is read.
     * The key is URL-encoded: "veg food" becomes *veg+food*, because URLEncoder keeps '*' and
     * turns spaces into '+'.
     */
    private void searchStores(final String business_type_id, String radius, final String search_key) {
        try {
            String search_term = URLEncoder.encode("*" + search_key + "*", "UTF-8");
            String areaId = GlobalMethods.getFromSharedPreferences(getContext(), "areaFilter");


            final CustomDialog customDialog = new CustomDialog(getContext());
            // Cleared first because handleSearchResponse only appends.
            searchBusinessModels.clear();
            searchAdapter.notifyDataSetChanged();

            String latitude = GlobalMethods.getResponse("shopping_latitude");
            String longitude = GlobalMethods.getResponse("shopping_longitude");
            final String url = ("https://" + GlobalData.SOLR_HOST + "/solr/sv-stores-console/select?q=business_type:" + business_type_id + "* AND rating:*** AND store_name:" + search_term + "&sort=store_name%20asc&rows=100000").replaceAll(" ", "%20");
            response_delivered = false;
            // Cache lookup keyed by the full search URL, so each distinct query has its own cached
            // reply.
            String response = GlobalMethods.getResponse(url);

            if (response != null) {
                handleSearchResponse(business_type_id, response, search_key);
                response_delivered = true;
            }

            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply is always saved as the new cache for this query's URL. It is
                    // rendered only when no cached reply was rendered, and failures while handling
                    // it are swallowed.
                    customDialog.dismiss();
                    try {
                        GlobalMethods.saveResponse(url, response);
                        if (!response_delivered)
                            handleSearchResponse(business_type_id, response, search_key);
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
            // The dialog is shown only when no cached search reply was rendered.
            if (!response_delivered) {
                customDialog.show();
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);

        } catch (Exception e) {
        }
    }

    /**
     * Fills the overlay from a Solr reply. An empty docs array shows the no-results text instead
     * of the list. Rows are club stores only; unlike handleResponse, there is no category, rating,
     * area, open-hours or favourite handling and no slider or footer rows. Errors end the loop
     * silently, keeping the rows added so far.
     */
    private void handleSearchResponse(final String business_type_id, String response, String search_key) {
        try {
            JSONObject jsonRoot = new JSONObject(response);
            JSONArray jsonArray = jsonRoot.optJSONObject("response").optJSONArray("docs");
            // The overlay is made visible even with zero results so the no-results text can be
            // seen.
            searchResultsView.setVisibility(View.VISIBLE);

            if (jsonArray.length() == 0) {
                no_results_view.setVisibility(View.VISIBLE);
                searchRecyclerView.setVisibility(View.GONE);
            } else {
                no_results_view.setVisibility(View.GONE);
                searchRecyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Same comma-wrapped club membership test as in handleResponse.
                    if (GlobalMethods.getFromSharedPreferences(getContext(), "clubStores").contains("," + jsonObject.optString("store_id") + ",")) {
                        BusinessModel model = new BusinessModel();
                        model.setStore_id(jsonObject.optString("store_id"));
                        model.setBusinessName(jsonObject.optString("store_name"));
                        model.setBusinessLocation(jsonObject.optString("address"));
                        model.setBusinessImage(R.drawable.ic_grocery);
                        model.setLatitude(jsonObject.optString("latitude"));
                        model.setLongitude(jsonObject.optString("longitude"));
                        if (!jsonObject.optString("store_close_time").isEmpty()) {
                            model.setStore_close_time(jsonObject.optString("store_close_time"));
                            model.setStore_open_time(jsonObject.optString("store_open_time"));
                        } else {
                            model.setStore_close_time("19:00");
                            model.setStore_open_time("09:00");
                        }
                        model.setBusinessCat(jsonObject.optString("business_type_name"));
                        model.setOrderCount(getOrderCountForStore(jsonObject.optString("store_id")));
                        model.setHome_delivery(jsonObject.optString("home_delivery"));
                        model.setBusinessRatingCount(jsonObject.optInt("review_count"));
                        model.setBusinessRating((float) jsonObject.optDouble("rating", 0));
                        if (!jsonObject.optString("store_close_time").isEmpty()) {
                            model.setBusinessTime(jsonObject.optString("store_open_time") + " - " + jsonObject.optString("store_close_time"));
                        } else {
                            model.setBusinessTime("09:00 - 19:00");
                        }
                        // As in handleResponse, an empty or non-numeric coordinate throws here and
                        // ends the loop in the catch below.
                        LatLng ll = new LatLng(Float.parseFloat(jsonObject.optString("latitude")), Float.parseFloat(jsonObject.optString("longitude")));
                        int catDrawable = R.drawable.ic_grocery;

                        // Same type-to-icon and colour mapping as handleResponse; a change to one
                        // list must be made in both to keep the two views alike.
                        switch (jsonObject.optString("business_type_name")) {
                            case "Grocery":
                                catDrawable = R.drawable.ic_grocery;
                                model.setCatColor(R.color.colorGrocery);
                                break;
                            case "Shoes & Footwear":
                                catDrawable = R.drawable.ic_shoe;
                                model.setCatColor(R.color.colorShoe);
                                break;
                            case "Apparel & Fashions":
                                catDrawable = R.drawable.ic_cloth;
                                model.setCatColor(R.color.colorClothes);
                                break;
                            case "Bakery":
                                catDrawable = R.drawable.ic_bakery;
                                model.setCatColor(R.color.colorBakery);
                                break;
                            case "Books & Music":
                                catDrawable = R.drawable.ic_book;
                                model.setCatColor(R.color.colorBook);
                                break;
                            case "Chemist":
                                catDrawable = R.drawable.ic_chemist;
                                model.setCatColor(R.color.colorChemist);
                                break;
                            case "Doctor":
                                catDrawable = R.drawable.ic_doctor;
                                model.setCatColor(R.color.colorDoctor);
                                break;
                            case "Electronics":
                                catDrawable = R.drawable.ic_electronics;
                                model.setCatColor(R.color.colorElectronics);
                                break;
                            case "Fabrics & Linens":
                                catDrawable = R.drawable.ic_fabrics;
                                model.setCatColor(R.color.colorFabrics);
                                break;
                            case "Florist":
                                catDrawable = R.drawable.ic_flower;
                                model.setCatColor(R.color.colorFlorist);
                                break;
                            case "Fruits & Vegetables":
                                catDrawable = R.drawable.ic_fruits;
                                model.setCatColor(R.color.colorFruits);
                                break;
                            case "Furniture & Home Decorators":
                                catDrawable = R.drawable.ic_furniture;
                                model.setCatColor(R.color.colorFurniture);
                                break;
                            case "Gift Shop":
                                catDrawable = R.drawable.ic_gift;
                                model.setCatColor(R.color.colorGift);
                                break;
                            case "Jewellers":
                                catDrawable = R.drawable.ic_jewelers;
                                model.setCatColor(R.color.colorJewelers);
                                break;
                            case "Mobile Stores":
                                catDrawable = R.drawable.ic_mobile;
                                model.setCatColor(R.color.colorMobile);
                                break;
                            case "Restaurant":
                                catDrawable = R.drawable.ic_restaurant;
                                model.setCatColor(R.color.colorRestaurant);
                                break;
                            case "Salon":
                                catDrawable = R.drawable.ic_salon;
                                model.setCatColor(R.color.colorSalon);
                                break;
                            case "Spare Parts":
                                catDrawable = R.drawable.ic_spare_part;
                                model.setCatColor(R.color.colorSparePart);
                                break;
                            case "Watches & Opticals":
                                catDrawable = R.drawable.ic_watches;
                                model.setCatColor(R.color.colorWatches);
                                break;
                            default:
                                catDrawable = R.drawable.ic_other;
                                model.setCatColor(R.color.colorOther);
                                break;
                        }
                        model.setBusinessImage(catDrawable);
                        // Appended in the reply's name order, with the adapter notified after each
                        // row.
                        searchBusinessModels.add(model);
                        searchAdapter.notifyDataSetChanged();

                    }
                }
            }

        } catch(Exception e){
            e.getStackTrace();
        }
    }

    /**
     * Sends {"mod":"STORE_ORDER_COUNT","data_arr":{"customer_id":...}} and passes the reply to
     * handleResponseOrderCount. Any reply cached under the endpoint URL is handled first. Unlike
     * the store loaders, the network reply is handled as well, so its counts overwrite the cached
     * ones store by store.
     */
    private void saveOrderCountForStores() {
            try{
                JSONObject rootObj = new JSONObject();
                rootObj.putOpt("mod", "STORE_ORDER_COUNT");
                JSONObject dataJsonObj = new JSONObject();
                // An empty id is sent when no local user row exists.
                dataJsonObj.putOpt("customer_id", getCustomerId());
                rootObj.putOpt("data_arr", dataJsonObj);

                String url = "https://console.storefront.example/sapi/v3/customer-update-detail";
                // The cache key is the endpoint URL alone, so the cached reply is not tied to the
                // customer id in the body.
                String response = GlobalMethods.getResponse(url);

                if (response != null) {
                    handleResponseOrderCount(response);
                }

                RequestQueue requestQueue = Volley.newRequestQueue(getContext());
                // Because a non-null JSON body is passed, Volley's JsonObjectRequest sends it as a
                // POST.
                JsonObjectRequest request = new JsonObjectRequest(url,
                        rootObj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            GlobalMethods.saveResponse(url, response.toString());
                            handleResponseOrderCount(response.toString());
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return GlobalMethods.getApiHeaders();
                    }
                };
                request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            } catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Expects data.success to be an array of objects with store_id and order_count. Each entry is
     * put into orderCountMap, so a repeated store id keeps its last count. A missing data or
     * success key throws before the loop and leaves the map unchanged.
     */
    private void handleResponseOrderCount(String response) {
            try{
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("success");
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject object = jsonArray.optJSONObject(i);
                    orderCountMap.put(object.optString("store_id"),object.optString("order_count"));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Always returns a count as text: the stored value, or "0" for unknown stores and for empty or
     * null values.
     */
    private String getOrderCountForStore(String store_id){
        try {
            String count = orderCountMap.get(store_id);
            if(count != null){
                // optString turns a JSON null into the text "null" and a missing key into "". Both
                // of these, like an unknown store, read as "0".
                if(count.equalsIgnoreCase("null")) return "0";
                else if(count.isEmpty()) return "0";
                else return count;
            } else {
                return "0";
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Reads the first User row stored through ActiveAndroid. With no rows, get(0) throws; the
     * catch swallows it and the empty id is returned.
     */
    private String getCustomerId(){
        String customerId = "";
        try{
            List<User> users = new Select().from(User.class).execute();
            if(users != null){
                User user = users.get(0);
                if(user != null){
                    customerId = user.getCustomer_id();
                }
            }
        } catch (Exception e){}
        return customerId;
    }

    private boolean remove = true, add = false;
    /**
     * Reused for every swipe background, so onChildDraw does not create a Paint on each frame.
     */
    private Paint paint = new Paint();
    private Paint paint2 = new Paint();

    /**
     * Registers left and right swipes on the main list. A swipe never removes a row: it records
     * the row, rebinds it in place, and opens a screen chosen by its position.
     */
    private void initSwipe() {
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT| ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows whose actualHolder view is not shown get no swipe directions, so they
                // cannot be swiped.
                if(((BusinessAdapter.ViewHolder)viewHolder).actualHolder.isShown()){
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }
                return 0;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // Kept in fields so that the intent extras and the shared-preference values below
                // all read the same row.
                swipedModel = businessModels.get(position);
                swipedPosition = position;
                // the swipe only opens a screen: the row is bound again, back in its place
                businessAdapter.notifyItemChanged(position);
                // Position 0 opens an external web page through ACTION_VIEW. The last position,
                // which is the -300 footer whenever handleResponse added one, opens
                // LeadInsertScreen. Any other position opens StoreHomeScreen for that store.
                if(position > 0){
                    if(position == businessModels.size() - 1){
                        startActivity(new Intent(getContext(), LeadInsertScreen.class));
                    } else {
                        Intent intent = new Intent(getContext(), StoreHomeScreen.class);
                        intent.putExtra("store_id", swipedModel.getStore_id());
                        intent.putExtra("showAboutUs", "yes");
                        intent.putExtra("store_open_time", swipedModel.getStore_open_time());
                        intent.putExtra("store_close_time", swipedModel.getStore_close_time());
                        intent.putExtra("businessImage", swipedModel.getBusinessImage());
                        intent.putExtra("position", swipedPosition);
                        // The same open time, close time and image id are also saved under sot,
                        // sct and sim in shared preferences, the image id as text.
                        GlobalMethods.saveValueInSharedPreferences(getContext(), "sot", swipedModel.getStore_open_time());
                        GlobalMethods.saveValueInSharedPreferences(getContext(), "sct", swipedModel.getStore_close_time());
                        GlobalMethods.saveValueInSharedPreferences(getContext(), "sim", String.valueOf(swipedModel.getBusinessImage()));
                        getActivity().startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://mygov.in/covid-19"));
                    startActivity(intent);
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only swipes get the custom background; drags and idle states fall straight
                // through to the default drawing.
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    float height = itemView.getBottom() - itemView.getTop();
                    // The icon is a square one third of the row height, inset by one third from
                    // the swiped edge and from the top and bottom. A 150 px row gives a 50 px icon
                    // spanning 50 to 100 px from that edge, vertically centred.
                    float width = height / 3;

                    // A positive dX is a right swipe, and the strip runs from the left edge to dX.
                    // A left swipe has a negative dX, and the strip runs from right plus dX to the
                    // right edge.
                    if(dX > 0){

                        paint.setColor(Color.parseColor("#5160b8"));
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background,paint);
                        Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.info);
                        RectF icon_dest = new RectF(itemView.getLeft() + width ,itemView.getTop() + width,itemView.getLeft()+ 2*width,itemView.getBottom() - width);
                        c.drawBitmap(bMap,null,icon_dest,paint);
                    } else {
                        paint.setColor(Color.parseColor("#5160b8"));
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(),itemView.getRight(), itemView.getBottom());
                        c.drawRect(background,paint);
                        Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.info);
                        RectF icon_dest = new RectF(itemView.getRight() - 2*width ,itemView.getTop() + width,itemView.getRight() - width,itemView.getBottom() - width);
                        c.drawBitmap(bMap,null,icon_dest,paint);
                    }
                }

                // The default call then draws the row itself, shifted by dX, over the strip
                // painted above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(rcyBusinessList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumed once: the flag is cleared before use and POSITION is reset to -1 afterwards, so
        // a later resume does not reopen the listing.
        if (Flags.SHOP_NOW_CLICKED) {
            Flags.SHOP_NOW_CLICKED = false;
            // Flags.POSITION indexes businessModels, where the slider row sits at 0 when present.
            // An index outside the list throws.
            openCategoryListing(Flags.POSITION);
            Flags.POSITION = -1;
        }
    }

    /**
     * Passes the row's store id, category, rating, image id and hours to CategoryListingScreen,
     * with open_image_order set to "no".
     */
    private void openCategoryListing(int pos) {
        Intent intent = new Intent(getContext(), CategoryListingScreen.class);
        intent.putExtra("open_image_order", "no");
        intent.putExtra("store_id", businessModels.get(pos).getStore_id());
        intent.putExtra("business_type", businessModels.get(pos).getBusinessCat());
        intent.putExtra("store_rating", businessModels.get(pos).getBusinessRating());
        intent.putExtra("businessImage", businessModels.get(pos).getBusinessImage());
        intent.putExtra("store_open_time", businessModels.get(pos).getStore_open_time());
        intent.putExtra("store_close_time", businessModels.get(pos).getStore_close_time());
        intent.putExtra("businessImage", businessModels.get(pos).getBusinessImage());
        startActivity(intent);
    }

    /**
     * Builds a bottom sheet with a search box and one chip for each row of the Searches table.
     * Submitting text or tapping a chip closes the sheet and runs searchStores on the overlay.
     */
    private void showSearchBottomView() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getContext());

        View sheetView = getLayoutInflater().inflate(R.layout.search_bottom_sheet, null);
        mBottomSheetDialog.setContentView(sheetView);

        ChipGroup chipGroup = sheetView.findViewById(R.id.chipGroup);
        final EditText searchEditText = sheetView.findViewById(R.id.searchView);
        View cancel = sheetView.findViewById(R.id.cancel);
        View clear = sheetView.findViewById(R.id.clear);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Blank or whitespace-only input does nothing and leaves the sheet open. Returning
                // false reports the action as not consumed by this listener.
                if (searchEditText.getText().toString().trim().isEmpty()) {

                } else {
                    mBottomSheetDialog.dismiss();
                    // The untrimmed text is submitted and saved, so leading or trailing spaces
                    // become part of both the query and the history entry.
                    submitSearch(searchEditText.getText().toString());
                    searchEditText.setText("");
                }
                return false;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chipGroup.removeAllViews();
                // Clear empties both the visible chips and every stored search row.
                new Delete().from(Searches.class).execute();
            }
        });

        List<Searches> searches = new Select().from(Searches.class).execute();
        if (searches != null) {
            for (int i = 0; i < searches.size(); i++) {
                final Chip chip = new Chip(getContext());
                chip.setTextColor(Color.parseColor("#ffffff"));
                chip.setChipBackgroundColorResource(R.color.colorSparePart);
                chip.setText(searches.get(i).getSearchKey());
                chip.setTag(searches.get(i).getSearchKey());
                chip.setCloseIconVisible(true);
                chip.setCloseIconTintResource(R.color.colorJewelers);
                // Chip spacing is given in pixels and set on the group, with the same value for
                // every chip.
                chipGroup.setChipSpacing(10);


                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomSheetDialog.dismiss();
                        // The tag holds the saved key, so tapping a chip reruns exactly that
                        // search without saving it again.
                        searchStores("*", "1.0", view.getTag().toString());
                    }
                });

                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chipGroup.removeView(chip);
                        // Removes the chip from the group and deletes every stored row with the
                        // same key.
                        new Delete().from(Searches.class).where("searchKey=?", chip.getText().toString()).execute();
                    }
                });

                chipGroup.addView(chip);
            }
        }
        mBottomSheetDialog.show();
    }

    /**
     * Runs the search, then stores the key only if no row has exactly that text, so repeated
     * searches do not create duplicate chips.
     */
    private void submitSearch(String searchText) {
        searchStores("*", "1.0", searchText);
        Searches searches = new Select().from(Searches.class).where("searchKey=?", searchText).executeSingle();
        if (searches == null) {
            new Searches(searchText).save();
        }
    }

    /**
     * The row last swiped and its adapter position, both set in onSwiped.
     */
    private BusinessModel swipedModel;
    private int swipedPosition, edit_position;

}
