/*
 * Shows one store's products for a category and sub-category in a two-column staggered grid,
 * loaded page by page from a Solr select endpoint. The arguments fix the filters in onCreateView.
 * loadData builds the query from them, from start_id and from a saved sort; fetchData sends it;
 * handleData parses the docs into Product objects and appends them to the products list the
 * adapter shows. currently_loading is set when a request is queued and cleared on response or
 * error, so scrolling cannot queue another page while one is pending. The scroll listener also
 * shows or hides the host's toolbar, and an empty result shows an empty state with a possible
 * quick-order sheet.
 */
package in.shopview.rpsarcade.store.fragments;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.ImageOrderActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.TypeOrderActivity;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.models.Product;
import in.shopview.rpsarcade.store.adapters.StoreProductsAdapter;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreProductListFragment extends Fragment {

    private RecyclerView recyclerView;
    private StoreProductsAdapter mAdapter;
    /**
     * Shared with the adapter; only appended to by handleData and emptied when the view is
     * rebuilt.
     */
    ArrayList<Product> products = new ArrayList<>();
    /**
     * The Solr start offset as text: "0" for the first page, then the count of products already
     * loaded.
     */
    private String start_id = "0";
    private String limit = "10";
    private String brand = "";
    private String store_id, cat_id, sub_cat_id, searchKey, type, inventory_management, special_flag, express_order_enable;
    private String mrp_start = "";
    private String mrp_end = "";
    private String see_flag = "";
    private JSONObject inputObject;
    /**
     * Set true once a request is queued and false when it ends either way; the scroll listener
     * loads more only while it is false.
     */
    private boolean currently_loading = false;
    private String city_id, area_id;
    private String sort_by = "";
    private String sort_pattern = "";
    private ProgressBar progressBar;
    private View noContent, quickOrder;

    public static StoreProductListFragment getInstance() {
        return new StoreProductListFragment();
    }

    public StoreProductListFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_products_list, container, false);

        store_id = getArguments().getString("store_id");
        cat_id = getArguments().getString("cat_id");
        sub_cat_id = getArguments().getString("sub_cat_id");
        searchKey = getArguments().getString("search_key");
        special_flag = getArguments().getString("special_flag");
        express_order_enable = getArguments().getString("express_order_enable");
        inventory_management = getArguments().getString("inventory_management");
        type = getArguments().getString("type");
        sort_by = getValueFromSharedPreferences("sort_by");
        sort_pattern = getValueFromSharedPreferences("sort_pattern");


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // "not_available" stands in when no city or area has been saved.
        city_id = sharedPref.getString("city_id",
                "not_available");
        area_id = sharedPref.getString("area_id",
                "not_available");

        recyclerView = rootView.findViewById(R.id.recyclerview_products);
        progressBar = rootView.findViewById(R.id.progressBar);
        noContent = rootView.findViewById(R.id.noContent);
        quickOrder = rootView.findViewById(R.id.quickOrder);


        // The list is a field and outlives the view, so it is emptied before a new adapter is
        // built on a fresh view.
        products.clear();

        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // Saves this store's id under "selected_store_id" through GlobalMethods.
        GlobalMethods.saveResponse("selected_store_id", store_id);

        mAdapter = new StoreProductsAdapter(getActivity(), products,store_id,inventory_management);
        recyclerView.setAdapter(mAdapter);
        // Loads the first page with start_id as it stands.
        loadData();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Any downward scroll event while idle asks for the next page. Example: after 15
                // products, start_id becomes "15".
                if (dy > 0) {

                    if (!currently_loading) {
                        start_id = String.valueOf(products.size());
                        loadData();
                    }
                }

                try {
                    if (getContext() instanceof StoreHomeScreen) {
                        // The array holds one first-visible position per span; with two spans both
                        // indexes are valid.
                        int[] positions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                        Log.d(StoreProductListFragment.class.getSimpleName(), "Hello: " + positions[0]);
                        Log.d(StoreProductListFragment.class.getSimpleName(), "Hello: " + positions[1]);
                        // The toolbar is shown at the top of the first column and hidden once that
                        // column's first visible item is at 4 or more, but only when more than 4
                        // products are loaded.
                        if (positions[0] == 0) {
                            ((StoreHomeScreen) getActivity()).changeToolbarVisibility(true);
                        }
                        if (products.size() > 4)
                            if (positions[0] >= 4) {
                                ((StoreHomeScreen) getActivity()).changeToolbarVisibility(false);
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    /**
     * An empty saved "sortFilter" falls back to sorting by product_name ascending.
     */
    private void loadData() {
        try {
            String sortFilter = GlobalMethods.getFromSharedPreferences(getContext(), "sortFilter");
            if (sortFilter.isEmpty()) {
                sortFilter = "product_name ASC";
            }


            StringBuilder SolrQueryFinal = new StringBuilder();
            // Matches the id as the whole field or as the last, first or middle entry of a
            // comma-separated list. Example: cat_id 7 matches "7", "3,7", "7,9" and "3,7,9" but
            // not "17".
            SolrQueryFinal.append("fq=main_category:(" + cat_id + " OR *," + cat_id + " OR " + cat_id + ",* OR *," + cat_id + ",*)");
            SolrQueryFinal.append("&fq=sub_category:(" + sub_cat_id + " OR *," + sub_cat_id + " OR " + sub_cat_id + ",* OR *," + sub_cat_id + ",*)");
            SolrQueryFinal.append("&q=store_id:" + store_id);
            // The page size is fixed at 15 rows in the query.
            SolrQueryFinal.append("&start=" + start_id + "&rows=15&sort=" + sortFilter);

            String query = "https://" + GlobalData.SOLR_HOST + "/solr/sv-products-console/select?" + SolrQueryFinal.toString();
            // Only spaces are encoded; other characters in ids or the sort go into the URL as they
            // are.
            query = query.replaceAll(" ", "%20");
            fetchData(query);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a GET on the app-wide queue from App with the Solr headers; currently_loading is set
     * right after queueing.
     */
    private void fetchData(String query) {
        Log.d(StoreProductListFragment.class.getSimpleName(), query);
        RequestQueue queue = App.getRequestQueue(getContext());
        StringRequest request = new StringRequest(query,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        currently_loading = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            handleData(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                progressBar.setVisibility(View.GONE);
                currently_loading = false;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getSolrApiHeaders();
            }
        };
        // 30 s timeout. With a max retry count of -1, Volley's first retry already exceeds the
        // limit, so a timeout is not retried.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1));
        queue.add(request);
        currently_loading = true;
    }

    private void handleData(JSONObject jsonObject) {
        try {


            // A missing "response" or "docs" throws, which is caught; the list stays as it was and
            // currently_loading was already cleared by the listener.
            JSONObject response = jsonObject.optJSONObject("response");
            JSONArray docs = response.optJSONArray("docs");

            for (int i = 0; i < docs.length(); i++) {
                JSONObject data = docs.optJSONObject(i);
                Product product = new Product();
                // optInt gives 0 for a missing or non-numeric id, so such a product gets "0".
                product.setProduct_id(String.valueOf(data.optInt("product_id")));
                product.setProduct_name(data.optString("product_name"));
                product.setProduct_brand(data.optString("brand_name"));
                product.setProduct_size(data.optString("product_size"));
                product.setProduct_unit_name(data.optString("product_unit"));
                product.setProduct_mrp(data.optString("product_mrp"));
                product.setProduct_price(data.optString("sell_price"));
                product.setProduct_available_qty(data.optString("qty"));
                product.setStock_availability(data.optString("stock_availability"));
                product.setPurchase_price(data.optString("purchase_price"));

                // An empty product_image first gets the placeholder image.
                if (data.optString("product_image").isEmpty()) {
                    product.setProduct_image("https://res.cloudinary.com/demo-store/image/upload/v1574508648/no_image.png");
                } else {
                    product.setProduct_image(data.optString("product_image"));
                }

                // For an empty product_image this replaces the placeholder set above with
                // product_remote_image.
                if (data.optString("product_image").isEmpty()) {
                    product.setProduct_image(data.optString("product_remote_image"));
                }


                // Uses Product.equals, so an entry equal by that test to one already listed is
                // dropped.
                if (!products.contains(product)) {
                    products.add(product);
                }
            }

            currently_loading = false;
            mAdapter.notifyDataSetChanged();

            // Only a list that is empty overall shows the empty state. Quick order appears only
            // when type is "All" and express_order_enable is "1". A null type or flag throws and
            // is caught.
            if (products.isEmpty()) {
                noContent.setVisibility(View.VISIBLE);
                if (type.equalsIgnoreCase("All")) {
                    if (express_order_enable.equalsIgnoreCase("1")) {
                        quickOrder.setVisibility(View.VISIBLE);
                    }else {
                        quickOrder.setVisibility(View.GONE);
                    }
                }else {
                    quickOrder.setVisibility(View.GONE);
                }
                quickOrder.setOnClickListener(v -> showQuickOrderPopup(v));
            }else {
                noContent.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every cell each time the fragment resumes.
        mAdapter.notifyDataSetChanged();
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns "" for a key that was never saved.
        return prefs.getString(key, "");
    }

    /**
     * Opens a bottom sheet: type order and image order start their activities and close the sheet;
     * catalog closes it and shows a notice; cancel only closes it.
     */
    private void showQuickOrderPopup(View v) {
        try {
            BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getContext());
            View sheetView = getLayoutInflater().inflate(R.layout.dialog_quick_order, null);
            mBottomSheetDialog.setContentView(sheetView);
            View imageOrder = sheetView.findViewById(R.id.view_image_order);
            View typeOrder = sheetView.findViewById(R.id.view_type_order);
            View catalogOrder = sheetView.findViewById(R.id.view_catalog_order);
            View cancel = sheetView.findViewById(R.id.cancel);
            typeOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), TypeOrderActivity.class));
                    mBottomSheetDialog.dismiss();

                }
            });

            imageOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ImageOrderActivity.class));
                    mBottomSheetDialog.dismiss();

                }
            });

            catalogOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    // v is the quick-order view passed in, not the clicked sheet view, so the
                    // Snackbar shows on the fragment's screen after the sheet closes.
                    Snackbar.make(v, "Coming soon!", Snackbar.LENGTH_LONG).show();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });
            mBottomSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
