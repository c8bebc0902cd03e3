/*
 * Fetches up to 100000 stores within a radius of the shopping location from a Solr index and shows
 * them under a horizontal category strip. onCreate puts an "All" entry (id "*") at the head of the
 * strip and sets up both adapters. loadStores sends the geofilter query, and handleResponse turns
 * each document into a BusinessModel in allStores, adding one CategoryModel for each new
 * business_type. onCategoryClick then copies the matching stores into shownStores, the list the
 * store adapter shows.
 */
package in.shopview.rpsarcade;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.adapters.BusinessAdapter;
import in.shopview.rpsarcade.adapters.CategoryAdapter;
import in.shopview.rpsarcade.models.BusinessModel;
import in.shopview.rpsarcade.models.CategoryModel;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalData;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The stores around the shopping location by category: a strip of the categories found nearby ("All" first) and
 * the stores of the one picked.
 */
public class HomeScreen extends BaseActivity {

    /** The category picked in the strip; -1 for none. */
    public static int oldPosition = -1;

    /**
     * CATEGORY_NAMES, CATEGORY_IMAGES and CATEGORY_COLORS are parallel arrays: one index gives a
     * type's name, icon and colour, so all three must keep the same order and the same length
     * (19).
     */
    private static final String[] CATEGORY_NAMES = {"Grocery", "Shoes & Footwear", "Apparel & Fashions", "Bakery",
            "Books & Music", "Chemist", "Doctor", "Electronics", "Fabrics & Linens", "Florist", "Fruits & Vegetables",
            "Furniture & Home Decorators", "Gift Shop", "Jewellers", "Mobile Stores", "Restaurant", "Salon",
            "Spare Parts", "Watches & Opticals"};
    private static final int[] CATEGORY_IMAGES = {R.drawable.ic_grocery, R.drawable.ic_shoe, R.drawable.ic_cloth,
            R.drawable.ic_bakery, R.drawable.ic_book, R.drawable.ic_chemist, R.drawable.ic_doctor,
            R.drawable.ic_electronics, R.drawable.ic_fabrics, R.drawable.ic_flower, R.drawable.ic_fruits,
            R.drawable.ic_furniture, R.drawable.ic_gift, R.drawable.ic_jewelers, R.drawable.ic_mobile,
            R.drawable.ic_restaurant, R.drawable.ic_salon, R.drawable.ic_spare_part, R.drawable.ic_watches};
    private static final int[] CATEGORY_COLORS = {R.color.colorGrocery, R.color.colorShoe, R.color.colorClothes,
            R.color.colorBakery, R.color.colorBook, R.color.colorChemist, R.color.colorDoctor,
            R.color.colorElectronics, R.color.colorFabrics, R.color.colorFlorist, R.color.colorFruits,
            R.color.colorFurniture, R.color.colorGift, R.color.colorJewelers, R.color.colorMobile,
            R.color.colorRestaurant, R.color.colorSalon, R.color.colorSparePart, R.color.colorWatches};

    /**
     * Index 0 is the "All" entry added in onCreate; the rest follow in order of first appearance
     * in the response.
     */
    private ArrayList<CategoryModel> categoryModels = new ArrayList<>();
    /**
     * Holds every store from the response; shownStores is the filtered subset given to
     * businessAdapter.
     */
    private ArrayList<BusinessModel> allStores = new ArrayList<>();
    private ArrayList<BusinessModel> shownStores = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    private BusinessAdapter businessAdapter;
    private TextView no_stores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Categories");

        no_stores = findViewById(R.id.no_stores);
        RecyclerView rcy_category = findViewById(R.id.rcy_category);
        RecyclerView rcy_stores = findViewById(R.id.rcy_stores);

        // Marks the "All" entry (index 0) as picked, which matches the onCategoryClick(0) call
        // after loading.
        oldPosition = 0;
        CategoryModel all = new CategoryModel();
        all.setId("*");
        all.setCategoryName("All");
        all.setCategoryImage(R.drawable.ic_other);
        all.setCategoryColor(R.color.colorOther);
        categoryModels.add(all);

        categoryAdapter = new CategoryAdapter(this, categoryModels);
        rcy_category.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rcy_category.setAdapter(categoryAdapter);

        businessAdapter = new BusinessAdapter(this, shownStores);
        rcy_stores.setLayoutManager(new LinearLayoutManager(this));
        rcy_stores.setAdapter(businessAdapter);

        loadStores();
    }

    private void loadStores() {
        // An empty radius falls back to 5.0; Solr's geofilt reads d in kilometres.
        String radius = GlobalMethods.getFromSharedPreferences(this, "radius");
        if (radius.isEmpty()) radius = "5.0";
        // Matches documents with any business_type and store_name and keeps those within d of pt
        // (latitude,longitude) on store_location; it sorts by name and asks for up to 100000 rows,
        // and replaceAll turns every space into %20.
        String url = ("https://" + GlobalData.SOLR_HOST + "/solr/sv-stores-console/select?q=business_type:* AND store_name:*&fq={!geofilt sfield=store_location}&pt="
                + GlobalMethods.getResponse("shopping_latitude") + "," + GlobalMethods.getResponse("shopping_longitude")
                + "&d=" + radius + "&sort=store_name asc&rows=100000").replaceAll(" ", "%20");

        // Shown after the request is queued; both listeners dismiss it.
        final CustomDialog customDialog = new CustomDialog(this);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customDialog.dismiss();
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customDialog.dismiss();
                GlobalMethods.showToast(HomeScreen.this, getString(R.string.network_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Uses the Solr headers from getSolrApiHeaders, not the app API headers.
                return GlobalMethods.getSolrApiHeaders();
            }
        };
        queue.add(request);
        customDialog.show();
    }

    private void handleResponse(String response) {
        try {
            // Solr puts the documents under response.docs; if either key is missing, the call
            // below throws inside the try, the exception is only logged, and the strip and list
            // stay as they were.
            JSONArray docs = new JSONObject(response).optJSONObject("response").optJSONArray("docs");
            ArrayList<String> categoryIds = new ArrayList<>();
            for (int i = 0; i < docs.length(); i++) {
                JSONObject doc = docs.getJSONObject(i);
                String typeName = doc.optString("business_type_name");
                // The position of the type name in CATEGORY_NAMES, or -1 for a name not in the
                // list, which gets the generic icon and colour below.
                int index = Arrays.asList(CATEGORY_NAMES).indexOf(typeName);

                BusinessModel model = new BusinessModel();
                model.setStore_id(doc.optString("store_id"));
                model.setBusinessName(doc.optString("store_name"));
                model.setBusinessLocation(doc.optString("address"));
                model.setLatitude(doc.optString("latitude"));
                model.setLongitude(doc.optString("longitude"));
                // Missing or empty open and close times default to 09:00 and 19:00, and the
                // display text joins them, as in "09:00 - 19:00".
                String open = doc.optString("store_open_time").isEmpty() ? "09:00" : doc.optString("store_open_time");
                String close = doc.optString("store_close_time").isEmpty() ? "19:00" : doc.optString("store_close_time");
                model.setStore_open_time(open);
                model.setStore_close_time(close);
                model.setBusinessTime(open + " - " + close);
                model.setOrderCount("0");
                model.setBusinessCat(typeName);
                model.setHome_delivery(doc.optString("home_delivery"));
                model.setBusinessRatingCount(doc.optInt("review_count"));
                // A missing rating gives 0 through optDouble's default, and a missing review_count
                // gives 0 through optInt.
                model.setBusinessRating((float) doc.optDouble("rating", 0));
                model.setBusinessImage(index >= 0 ? CATEGORY_IMAGES[index] : R.drawable.ic_other);
                model.setCatColor(index >= 0 ? CATEGORY_COLORS[index] : R.color.colorOther);
                allStores.add(model);

                // One strip entry for each distinct business_type id, in order of first
                // appearance; its icon and colour come from the first store of that type.
                if (!categoryIds.contains(doc.optString("business_type"))) {
                    categoryIds.add(doc.optString("business_type"));
                    CategoryModel categoryModel = new CategoryModel();
                    categoryModel.setId(doc.optString("business_type"));
                    categoryModel.setCategoryName(typeName);
                    categoryModel.setCategoryImage(model.getBusinessImage());
                    categoryModel.setCategoryColor(model.getCatColor());
                    categoryModels.add(categoryModel);
                }
            }
            categoryAdapter.notifyDataSetChanged();
            // Shows every store, through the "All" entry, once loading finishes.
            onCategoryClick(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes an index into the strip: index 0 is "All", whose id "*" keeps every store, and any
     * other id keeps the stores whose type name maps to that id.
     */
    public void onCategoryClick(int position) {
        String id = categoryModels.get(position).getId();
        shownStores.clear();
        for (BusinessModel model : allStores) {
            // The store models get the type name but not the type id, so the id is looked up again
            // through businessTypeOf.
            if (id.equals("*") || id.equals(businessTypeOf(model))) {
                shownStores.add(model);
            }
        }
        businessAdapter.notifyDataSetChanged();
        no_stores.setVisibility(shownStores.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the id of the first strip entry whose name equals the store's category name, or ""
     * when none does; a store with type name "Bakery" gets the id of the Bakery entry.
     */
    private String businessTypeOf(BusinessModel model) {
        for (CategoryModel categoryModel : categoryModels) {
            if (categoryModel.getCategoryName().equals(model.getBusinessCat())) return categoryModel.getId();
        }
        return "";
    }
}
