/*
 * Lists a store's products in a two-column grid, filled page by page from a Solr select query over
 * HTTP. onCreateView reads the store, category and sub-category, builds the adapter over the
 * products list and runs the first loadData; further pages load as the user scrolls down. loadData
 * builds the query URL from the current start_id, fetchData sends it with Volley and sets
 * currently_loading, and handleData turns each returned document into a Product and appends it.
 * Scrolling down also asks a StoreHomeScreen host to hide its bottom view, and scrolling up shows
 * it again.
 */
package in.shopview.rpsarcade.fragments;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.adapters.ProductsAdapter;
import in.shopview.rpsarcade.models.Product;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsListFragment extends Fragment {

    private ProductsAdapter mAdapter;
    private RecyclerView recyclerView;

    private String store_id, cat_id, sub_cat_id, searchKey;

    private String special_flag;

    /**
     * Backing list shared with the adapter; it is only appended to, so the adapter must be
     * notified after changes.
     */
    ArrayList<Product> products = new ArrayList<>();

    private JSONObject inputObject;

    private ProgressBar progressBar;

    private String city_id, area_id;

    /**
     * start_id is the Solr start offset and is set from the list size before each further page.
     */
    private String start_id = "0", limit = "10";

    private String brand = "", mrp_start = "" , mrp_end = "", see_flag = "";

    /**
     * True from the moment a request is queued until its response or error arrives; the scroll
     * listener skips loading while it is set.
     */
    private boolean currently_loading = false;


    private String sort_by = "", sort_pattern = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_products_list, container, false);

        store_id = GlobalMethods.getResponse("selected_store_id");
        cat_id = getArguments().getString("cat_id");
        sub_cat_id = getArguments().getString("sub_cat_id");

        searchKey = getArguments().getString("search_key");
        special_flag = getArguments().getString("special_flag");

        sort_by = getValueFromSharedPreferences("sort_by");
        sort_pattern = getValueFromSharedPreferences("sort_pattern");


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Location ids fall back to the text not_available when they were never saved.
        city_id = sharedPreferences.getString("city_id", "not_available");
        area_id = sharedPreferences.getString("area_id", "not_available");

        recyclerView = view.findViewById(R.id.recyclerview_products);

        progressBar = view.findViewById(R.id.progressBar);

        // The fragment object, and so this list, can outlive its view; clearing keeps a recreated
        // view from showing old items followed by a fresh first page.
        products.clear();

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        mAdapter = new ProductsAdapter(getActivity(), products);

        recyclerView.setAdapter(mAdapter);

        loadData();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Any downward movement with no request pending loads the next page, e.g. with 30
                // products shown the next query uses start=30; a dy of zero or less counts as
                // upward.
                if (dy > 0) {
                    if (!currently_loading) {
                        start_id = String.valueOf(products.size());
                        loadData();
                    }

                    if (getContext() instanceof StoreHomeScreen) {
                        ((StoreHomeScreen) getActivity()).changeBottomViewVisibility(false);
                    }
                }
                else {
                    if (getContext() instanceof StoreHomeScreen) {
                        ((StoreHomeScreen) getActivity()).changeBottomViewVisibility(true);
                    }
                }
            }
        });

        return view;
    }

    private void loadData() {
        try {
            // An empty sub-category becomes a space so the query keeps a wildcard term; that
            // space, like every other, is later turned into %20.
            if (sub_cat_id.isEmpty()){
                sub_cat_id = " ";
            }

            String sort_filter = GlobalMethods.getFromSharedPreferences(getContext(), "sort_filter");

            // Example: cat_id 5, an empty sub-category and store 9 give q=main_category:*5* AND
            // sub_category:* * AND store_id:9, with start from start_id and 15 rows, followed by
            // the raw sort_filter text.
            String url = "https://" + GlobalData.SOLR_HOST + "/solr/sv-products-console/select?" +
                    "q=main_category:*" + cat_id + "*" +
                    " AND sub_category:*" + sub_cat_id+ "*" +
                    " AND store_id:" + store_id +
                    "&start=" + start_id +
                    "&rows=" + 15 + sort_filter;
            // Spaces are the only characters encoded; other characters in the ids or the sort
            // filter go into the URL as they are.
            url = url.replaceAll(" ", "%20");
            fetchData(url);

            Log.d("DATA DATA", inputObject.toString());
        } catch (Exception ignored) {

        }
        mAdapter.notifyDataSetChanged();
    }


    // Fetching Data from API.
    private void fetchData(final String url) {
        Log.d(ProductsListFragment.class.getSimpleName() , url);
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                currently_loading = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    handleData(jsonObject);
                } catch (Exception ignored) {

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
        // Allows 30000 ms before timing out, with a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1,1f));
        queue.add(stringRequest);
        // Set after queuing; the response and error callbacks clear it.
        currently_loading = true;
    }

    private void handleData(JSONObject jsonObject) {
        try {
            JSONObject response = jsonObject.optJSONObject("response");
            JSONArray docs = response.optJSONArray("docs");
            // Reads response.docs; each document maps to one Product, with product_id read as an
            // int and stored as text.
            for (int i = 0; i < docs.length(); i++) {
                JSONObject data = docs.optJSONObject(i);

                Product product = new Product();
                product.setProduct_id(String.valueOf(data.optInt("product_id")));
                product.setProduct_name(data.optString("product_name"));
                product.setProduct_brand(data.optString("brand_name"));
                product.setProduct_size(data.optString("product_size"));
                product.setProduct_unit_name(data.optString("product_unit"));
                product.setProduct_mrp(data.optString("product_mrp"));
                product.setProduct_price(data.optString("sell_price"));
                product.setProduct_available_qty(data.optString("qty"));
                product.setStock_availability(data.optString("stock_availability"));

                // When product_image is empty, the placeholder is set and then replaced by
                // product_remote_image in the next check, so the remote image field is what ends
                // up used.
                if (data.optString("product_image").isEmpty()) {
                    product.setProduct_image("https://res.cloudinary.com/example-cloud/image/upload/v1574508648/no_image.png");
                } else {
                    product.setProduct_image(data.optString("product_image"));
                }

                if (data.optString("product_image").isEmpty()) {
                    product.setProduct_image(data.optString("product_remote_image"));
                }

                // Repeated documents are skipped using Product's own equality, so they don't
                // appear twice in the grid.
                if(!products.contains(product)) {
                    products.add(product);
                }

                mAdapter.notifyDataSetChanged();
            }
            currently_loading = false;
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the grid when the screen returns, so items appended while it was paused are
        // drawn.
        mAdapter.notifyDataSetChanged();
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return preferences.getString(key, "");
    }
}
