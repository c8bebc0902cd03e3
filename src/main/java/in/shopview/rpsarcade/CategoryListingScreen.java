/*
 * Shows a store's product categories in a two-column grid, with a pager of catalogs and a rotating
 * banner above it. onCreate takes the store id and business type from the intent, or the store id
 * from a link URI, and saves these values through GlobalMethods. It wires the adapters and then
 * calls loadData. loadData posts a category request whose response goes to handleOutput, which
 * refills categoryItems in place so the adapter holding that same list redraws.
 * handleCatalogResponse fills the catalogs list shared with CatalogAdapter from a Solr query, and
 * onAttachClick offers a bottom sheet of order types.
 */
package in.shopview.rpsarcade;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.activities.AboutBusinessScreen;
import in.shopview.rpsarcade.adapters.CatalogAdapter;
import in.shopview.rpsarcade.adapters.ProductCategoryAdapter;
import in.shopview.rpsarcade.models.Catalog;
import in.shopview.rpsarcade.models.CategoryItems;
import in.shopview.rpsarcade.models.SubCategory;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.views.VerticalViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListingScreen extends BaseActivity {

    private RecyclerView recyclerView;
    private RelativeLayout progressShow;
    private TextView store_name;
    private String store_id;
    private String business_type;
    /**
     * The same list instance is handed to ProductCategoryAdapter; it is cleared and refilled but
     * never reassigned, so notifyDataSetChanged shows whatever it holds.
     */
    private ArrayList<CategoryItems> categoryItems = new ArrayList<>();
    private ProductCategoryAdapter mAdapter;
    private CardView aboutUs;
    private Toolbar toolbar;
    private VerticalViewPager verticalViewPager;
    private CatalogAdapter catalogAdapter;
    /**
     * Shared with CatalogAdapter in the same way; handleCatalogResponse only appends to it and
     * never clears it.
     */
    private ArrayList<Catalog> catalogs;
    private boolean data_delivered = false;
    private String open_image_order;
    private ViewFlipper viewFlipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_category_list);
        // store_id is read from the extras first (null when a link carries none) and is replaced
        // below only when the intent has a data URI.
        store_id = getIntent().getStringExtra("store_id");
        try {
            Intent appLinkIntent = getIntent();
            Uri appLinkData = appLinkIntent.getData();
            if (appLinkData != null) {
                // A link opens the splash screen and finishes this activity, but finish does not
                // stop the method, so the rest of onCreate still runs with the link's store_id.
                store_id = appLinkData.getQueryParameter("store_id");
                Intent intent = new Intent(this, SplashScreenActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            //
        }
        // Other screens read these through GlobalMethods.getResponse. business_type must be set
        // here because loadCategories sends it and handleOutput compares it.
        GlobalMethods.saveResponse("selected_store_id", store_id);
        business_type = getIntent().getStringExtra("business_type");
        open_image_order = getIntent().getStringExtra("open_image_order");
        GlobalMethods.saveResponse("business_type", business_type);
        GlobalMethods.saveResponse("open_image_order", open_image_order);

        verticalViewPager = findViewById(R.id.verticalViewPager);
        catalogs = new ArrayList<>();
        // CatalogAdapter gets store_id at construction, so store_id must already hold its final
        // value at this point.
        catalogAdapter = new CatalogAdapter(this, catalogs, store_id);
        verticalViewPager.setAdapter(catalogAdapter);

        toolbar = findViewById(R.id.tool_bar);
        viewFlipper = findViewById(R.id.viewFlipper);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Storefront");

        // The view fields stay null until initView runs, so it must come before the recycler view
        // is configured and before store_name is set.
        initView();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter must exist before loadData, which calls mAdapter.notifyDataSetChanged.
        mAdapter = new ProductCategoryAdapter(CategoryListingScreen.this, categoryItems);
        recyclerView.setAdapter(mAdapter);

        // The title comes from the saved "selected_store_name" entry, not from the intent.
        store_name.setText(GlobalMethods.getResponse("selected_store_name"));
        loadData();

        // The banner advances every 5000 ms (5 s), sliding in from the right and out to the left.
        viewFlipper.setFlipInterval(5000);
        viewFlipper.startFlipping();
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.enter_from_right));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.exit_to_left));

        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryListingScreen.this, AboutBusinessScreen.class);
                // The About screen gets the extras this activity was started with, re-read at
                // click time, not the values saved above. An int extra that is absent yields 0.
                intent.putExtra("store_id", getIntent().getExtras().getString("store_id"));
                intent.putExtra("store_open_time", getIntent().getExtras().getString("store_open_time"));
                intent.putExtra("store_close_time", getIntent().getExtras().getString("store_close_time"));
                intent.putExtra("businessImage", getIntent().getExtras().getInt("businessImage"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        progressShow = findViewById(R.id.progressShow);
        store_name = findViewById(R.id.store_name);
        aboutUs = findViewById(R.id.aboutUs);
    }

    public void loadData() {
        String url_get_category = "https://api.example/sapi/v3/master-list";
        // Clearing and notifying first removes the old grid while the new request is in flight.
        categoryItems.clear();
        mAdapter.notifyDataSetChanged();
        loadCategories(url_get_category);
    }

    private void loadCategories(String url_get_category) {
        // The body is {"mod":"CATEGORY","data_arr":{"store_id":…,"business_type":…}}. Each call
        // creates a new Volley queue.
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "CATEGORY");
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            data_arr.put("business_type", business_type);
            jsonBody.put("data_arr", data_arr);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url_get_category, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The progress view is hidden on success and on error alike; on error the grid
                    // simply stays empty.
                    progressShow.setVisibility(View.GONE);
                    handleOutput(response.toString());
                }
            }
                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressShow.setVisibility(View.GONE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(getRequest);
        } catch (Exception e) {
            //
        }
    }

    /**
     * The response must have the shape {"data":{"success":[…]}}, and the raw array is saved under
     * "cat_list_object". If "data" or "success" is missing, the code throws into the outer catch,
     * which keeps whatever items were added before the failure.
     */
    private void handleOutput(String response) {
        try {
            categoryItems.clear();
            JSONObject jsonObject = new JSONObject(response);
            JSONObject output = jsonObject.optJSONObject("data");
            JSONArray cat_object = output.optJSONArray("success");
            GlobalMethods.saveResponse("cat_list_object", cat_object.toString());
            // Two layouts are built. For any business_type other than "-4" (case-insensitive),
            // each top-level entry becomes one item carrying its subcategories. For "-4", every
            // subcategory becomes its own item.
            if (!business_type.equalsIgnoreCase("-4")) {
                for (int i = 0; i < cat_object.length(); i++) {
                    JSONObject valueObject = cat_object.optJSONObject(i);
                    CategoryItems cat = new CategoryItems();
                    cat.setTitle(valueObject.optString("name"));
                    cat.setId(valueObject.optString("id"));
                    // If an entry has no "sub_category" array, this is null and length() throws
                    // into the inner catch. The item is still added, with an empty list and
                    // containSubCategory false.
                    JSONArray sub_cat_object = valueObject.optJSONArray("sub_category");
                    boolean contain_subcat = false;
                    ArrayList<SubCategory> subCategory_list = new ArrayList<>();
                    try {
                        for (int j = 0; j < sub_cat_object.length(); j++) {
                            JSONObject valueObject1 = sub_cat_object.optJSONObject(j);
                            SubCategory subCategory = new SubCategory(valueObject1.optString("id"), "", valueObject1.optString("name"), "", "");
                            subCategory_list.add(subCategory);
                            contain_subcat = true;
                        }
                        // An "All <name>" entry is put first only when there are two or more
                        // subcategories, e.g. "Snacks" with 3 gives 4 entries led by "All Snacks".
                        // It carries the parent id in the second constructor argument and an empty
                        // first argument.
                        if (sub_cat_object.length() > 1) {
                            try {
                                subCategory_list.add(0, new SubCategory("", valueObject.optString("id"), "All " + valueObject.optString("name"), "", ""));
                            } catch (Exception e) {
                                //
                            }
                        }
                    } catch (Exception e) {
                        //
                    }
                    cat.setSubCategory(subCategory_list);
                    cat.setContainSubCategory(contain_subcat);
                    try {
                        categoryItems.add(cat);
                    } catch (Exception e) {
                        categoryItems.add(cat);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                try {
                    // Items are ordered by getSorting through NameComparator; if sorting throws,
                    // the exception is swallowed and the server order stays.
                    Collections.sort(categoryItems, new NameComparator());
                } catch (Exception e) {
                    //
                }

                //Move Special Category At Bottom
                try {
                    // After sorting, the first item titled "Special" (any case) is moved to the
                    // end; only that first match moves.
                    int special_cat_index = -1;
                    CategoryItems cat_temp = null;
                    for (int i = 0; i < categoryItems.size(); i++) {
                        cat_temp = categoryItems.get(i);
                        if (cat_temp.getTitle().equalsIgnoreCase("Special")) {
                            special_cat_index = i;
                            break;
                        }
                    }
                    if (special_cat_index != -1) {
                        categoryItems.remove(special_cat_index);
                        // Adding at index size() appends, so the Special item lands after every
                        // sorted item.
                        categoryItems.add(categoryItems.size(), cat_temp);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    //
                }
            } else {
                for (int i = 0; i < cat_object.length(); i++) {
                    JSONObject valueObject = cat_object.optJSONObject(i);
                    JSONArray sub_cat_object = valueObject.optJSONArray("sub_category");
                    ArrayList<SubCategory> subCategory_list = new ArrayList<>();
                    try {
                        for (int j = 0; j < sub_cat_object.length(); j++) {
                            JSONObject valueObject1 = sub_cat_object.optJSONObject(j);
                            SubCategory subCategory = new SubCategory(valueObject1.optString("id"), "", valueObject1.optString("name"), "", "");
                            subCategory_list.add(subCategory);
                            // In this layout each subcategory becomes a grid item using the
                            // subcategory's own name and id, with no subcategories of its own.
                            CategoryItems cat = new CategoryItems();
                            cat.setTitle(subCategory.getSub_category_name());
                            cat.setId(subCategory.getSub_category_id());
                            cat.setContainSubCategory(false);
                            try {
                                categoryItems.add(cat);
                            } catch (Exception e) {
                                categoryItems.add(cat);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        if (sub_cat_object.length() > 1) {
                            try {
                                subCategory_list.add(0, new SubCategory("", valueObject.optString("id"), "All " + valueObject.optString("name"), "", ""));
                            } catch (Exception e) {
                                //
                            }
                        }
                    } catch (Exception e) {
                        //
                    }
                }
            }
            // An "Express Order" item with id "-5" is appended after all others in both layouts,
            // and it is not sorted. It is added only if contains finds no equal item.
            CategoryItems cat = new CategoryItems();
            cat.setId("-5");
            cat.setTitle("Express Order");
            cat.setContainSubCategory(false);
            cat.setSubCategory(new ArrayList<SubCategory>());
            if (!categoryItems.contains(cat)) {
                categoryItems.add(cat);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            //
        }
    }

    /**
     * Each of the typed and image choices starts its activity and then dismisses the sheet; the
     * catalog choice only dismisses and shows a snackbar.
     */
    public void onAttachClick() {

        View view = View.inflate(CategoryListingScreen.this, R.layout.dialog_quick_or_camera_order, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(CategoryListingScreen.this);
        mDialog.setContentView(view);
        mDialog.setCancelable(true);
        View view_image_order = view.findViewById(R.id.view_image_order);
        View view_type_order = view.findViewById(R.id.view_type_order);
        View view_catalog_order = view.findViewById(R.id.view_catalog_order);
        view_type_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoryListingScreen.this, TypeOrderActivity.class));
                mDialog.dismiss();
            }
        });
        view_image_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoryListingScreen.this, ImageOrderActivity.class));
                mDialog.dismiss();

            }
        });
        view_catalog_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Snackbar.make(recyclerView, "Coming soon!", Snackbar.LENGTH_LONG).show();
            }
        });
        mDialog.show();
    }

    private void loadCatalogs() {
        try {
            // The query matches store_id and asks for up to 100000 rows, so all documents arrive
            // in one page. The id is concatenated without encoding, and only spaces are then
            // escaped as %20.
            String url = "https://" + GlobalData.SOLR_HOST + "/solr/sv-catalog-console/select?q=store_id:" + store_id + "&rows=100000";
            url = url.replaceAll(" ", "%20");
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Parse errors are swallowed, and network errors are ignored, so
                                // the pager keeps its current state.
                                handleCatalogResponse(response);
                            } catch (Exception e) {
                                //
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getSolrApiHeaders();
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            //
        }
    }

    private void handleCatalogResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject object = jsonObject.optJSONObject("response");
            // The response is expected in Solr's {"response":{"docs":[…]}} form. An empty docs
            // array hides the pager; otherwise each doc maps to a Catalog, with sell_price stored
            // as the catalog price.
            JSONArray array = object.optJSONArray("docs");
            if (array.length() == 0) {
                verticalViewPager.setVisibility(View.GONE);
            } else {
                verticalViewPager.setVisibility(View.VISIBLE);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    Catalog catalog = new Catalog();
                    catalog.setCatalog_id(obj.optString("catalog_id"));
                    catalog.setStore_id(obj.optString("store_id"));
                    catalog.setStore_name(obj.optString("store_name"));
                    catalog.setCatalog_description(obj.optString("catalog_description"));
                    catalog.setCatalog_price(obj.optString("sell_price"));
                    catalog.setOffer_price(obj.optString("offer_price"));
                    catalog.setCatalog_image_url(obj.optString("catalog_image"));
                    // Duplicates are skipped through contains, which uses Catalog equality, so a
                    // repeated load appends only new entries.
                    if (!catalogs.contains(catalog)) {
                        catalogs.add(catalog);
                        catalogAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            //
        }
    }

    class SubCatNameComparator implements Comparator<SubCategory> {
        @Override
        public int compare(SubCategory a, SubCategory b) {
            // Returns 1 when a's name sorts after b's and -1 otherwise, so equal names also give
            // -1. For example, "Tea" against "Coffee" gives 1.
            return a.getSub_category_name().compareTo(b.getSub_category_name()) >= 1 ? 1 : -1;
        }
    }

    class NameComparator implements Comparator<CategoryItems> {
        @Override
        public int compare(CategoryItems a, CategoryItems b) {
            // Orders CategoryItems by getSorting with the same mapping: 1 when a sorts after b,
            // and -1 otherwise, including for ties.
            return a.getSorting().compareTo(b.getSorting()) >= 1 ? 1 : -1;
        }
    }
}
