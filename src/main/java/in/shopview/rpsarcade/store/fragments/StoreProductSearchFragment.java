/*
 * Searches one store's products by free text and shows the hits in a two-column grid. A search
 * action, from the keyboard or the search icon, empties the shared products list. loadData then
 * builds two Solr select URLs, one filtering product_name and one brand_name, and fetchData queues
 * both on the app's Volley queue. handleData parses each response and appends products to the same
 * list the StoreProductsAdapter reads, so both result sets merge into one grid in whatever order
 * the responses arrive. The fragment's arguments must carry store_id and inventory_management
 * before onCreateView runs.
 */
package in.shopview.rpsarcade.store.fragments;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.models.Product;
import in.shopview.rpsarcade.store.adapters.StoreProductsAdapter;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreProductSearchFragment extends Fragment {
    private StoreProductsAdapter mAdapter;
    private ImageView searchIcon;
    private ImageView clearIcon;
    private EditText searchProduct;
    /**
     * Last searched term. search replaces it only with non-blank trimmed input, so the initial "*"
     * stays until the first real search.
     */
    private String query = "*";
    private String store_id;
    private View noContent;
    private RecyclerView recyclerView;
    /**
     * Backing list shared by reference with mAdapter; every change must be followed by
     * notifyDataSetChanged for the grid to redraw.
     */
    ArrayList<Product> products = new ArrayList<>();
    private ProgressBar progressBar;
    private String inventory_management;


    public static StoreProductSearchFragment getInstance(){
        return new StoreProductSearchFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products_search_list, container, false);

        // getArguments() must be non-null here, so the fragment has to be created with a bundle
        // holding store_id and inventory_management.
        store_id = getArguments().getString("store_id");

        inventory_management = getArguments().getString("inventory_management");
        recyclerView = view.findViewById(R.id.recyclerview_products);

        progressBar = view.findViewById(R.id.progressBar);

        searchIcon = view.findViewById(R.id.searchIcon);
        clearIcon = view.findViewById(R.id.clearIcon);
        searchProduct = view.findViewById(R.id.searchProduct);
        noContent = view.findViewById(R.id.noContent);

        // The field outlives the view, so without this a recreated view would start with the
        // previous results.
        products.clear();

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mAdapter = new StoreProductsAdapter(getActivity(), products, store_id,inventory_management);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Positive dy means the list is moving toward later items, which hides the host's
                // bottom view; zero or negative dy shows it again. The instanceof check makes this
                // a no-op under any other host activity.
                if (dy > 0) {
                    if (getContext() instanceof StoreHomeScreen) {
                        ((StoreHomeScreen) getActivity()).changeBottomViewVisibility(false);
                    }
                } else {
                    if (getContext() instanceof StoreHomeScreen) {
                        ((StoreHomeScreen) getActivity()).changeBottomViewVisibility(true);
                    }
                }
            }
        });


        searchProduct.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only a search key, runs the search; returning false also
                // leaves the event to the default handling.
                search();
                return false;
            }
        });
        searchProduct.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the user edits after a search, the clear icon gives way to the search icon
                // so the next tap runs a new search. The setText("") in clear finds the icon
                // already hidden and changes nothing here.
                if (clearIcon.isShown()) {
                    clearIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        search();
                    }
                }
        );

        clearIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clear();
                    }
                }
        );

        // Focuses the search field and opens the keyboard as soon as the view is built.
        showSoftKeyboard(searchProduct);


        return view;
    }

    /**
     * The list is emptied even when the field is blank, so searching with no text just empties the
     * grid and sends no request. A non-blank term is trimmed, e.g. "  milk " becomes "milk", and
     * searched from offset 0.
     */
    private void search() {
        products.clear();
        mAdapter.notifyDataSetChanged();
        if(!searchProduct.getText().toString().trim().isEmpty()) {
            query = searchProduct.getText().toString().trim();
            loadData("0");
            clearIcon.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
            hideSoftKeyboard(searchProduct);
        }
    }

    /**
     * Resets only the field, icons and empty state; products already shown stay in the grid until
     * the next search.
     */
    private void clear() {
        clearIcon.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);
        searchProduct.setText("");
        noContent.setVisibility(View.GONE);
    }

    private void loadData(String start) {

        // The progress bar is shown only for the first page; the shown callers always pass "0".
        if (start.equalsIgnoreCase("0")) {
            progressBar.setVisibility(View.VISIBLE);
        }
        try {
            String productSearch = "q=" + "store_id:" + store_id;
            // The name filter wraps the upper-cased, URL-encoded term in wildcards so it matches
            // anywhere in the field: "milk" gives fq=product_name:*MILK*. The brand filter below
            // keeps the term's original case. The two requests ask for up to 200 and 500 rows,
            // both sorted by MRP ascending.
            String productSearchString = productSearch + "&fq=product_name:*" + URLEncoder.encode(query.toUpperCase(), "UTF-8") + "*";
            String paginationParameter = "&start=" + start + "&rows=200";
            productSearchString += paginationParameter;
            productSearchString += "&sort=product_mrp ASC";

            String brandSearch = "q=" + "store_id:" + store_id;
            String brandSearchString = brandSearch + "&fq=brand_name:*" + URLEncoder.encode(query, "UTF-8") + "*";
            paginationParameter = "&start=" + start + "&rows=500";
            brandSearchString += paginationParameter;
            brandSearchString += "&sort=product_mrp ASC";


            String productSearchUrl = "https://" + GlobalData.SOLR_HOST + "/solr/sv-products-console/select?" + productSearchString;
            // URLEncoder turns spaces in the term into "+", so the raw spaces left come from fixed
            // text such as "product_mrp ASC" or from store_id. They are escaped here before the
            // URL is sent.
            productSearchUrl = productSearchUrl.replaceAll(" ", "%20");

            String brandSearchUrl = "https://" + GlobalData.SOLR_HOST + "/solr/sv-products-console/select?" + brandSearchString;
            brandSearchUrl = brandSearchUrl.replaceAll(" ", "%20");

            // Both requests are only queued here; their responses arrive later, in either order,
            // and neither waits for the other.
            fetchData(productSearchUrl, false);
            fetchData(brandSearchUrl, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void fetchData(String url, final boolean isBrandSearch) {
        Log.d(StoreProductSearchFragment.class.getSimpleName(), url);

        RequestQueue rq = App.getRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Whichever response arrives first hides the progress bar, even if the other is
                // still pending.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    handleData(jsonObject, isBrandSearch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the headers supplied by GlobalMethods.getSolrApiHeaders.
                return GlobalMethods.getSolrApiHeaders();
            }
        };
        // 30-second timeout with backoff multiplier 1.0. With a retry count of -1, Volley makes no
        // further attempt after a first failure or timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0f));
        rq.add(stringRequest);
        // After the brand request is queued, the bar stays visible while the list still holds
        // nothing.
        if (isBrandSearch && products.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns response.docs from a Solr reply into Product objects appended to the shared list. If
     * response or docs is absent, the optJSONObject/optJSONArray chain yields null and the call
     * throws. The catch then skips parsing, leaving only the empty-state update at the end.
     */
    private void handleData(JSONObject jsonObject, boolean brandSearch) {
        try {
            JSONArray jsonArray = jsonObject.optJSONObject("response").optJSONArray("docs");

            // Only the brand response may show the empty state: it appears when that response has
            // no docs and the list is still empty. A later name response always hides it at the
            // end of this method.
            if (brandSearch) {
                if (jsonArray.length() == 0) {
                    if (products.isEmpty()) {
                        noContent.setVisibility(View.VISIBLE);
                    } else {
                        noContent.setVisibility(View.GONE);
                    }
                } else {

                    noContent.setVisibility(View.GONE);
                }
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject productJsonObject = jsonArray.optJSONObject(i);

                Product product = new Product();
                // optInt gives 0 when product_id is missing or not a number, so such items get the
                // id "0".
                product.setProduct_id(String.valueOf(productJsonObject.optInt("product_id")));

                product.setProduct_name(productJsonObject.optString("product_name"));
                product.setProduct_brand(productJsonObject.optString("brand_name"));
                product.setProduct_size(productJsonObject.optString("product_size"));
                product.setProduct_unit_name(productJsonObject.optString("product_unit"));
                product.setProduct_mrp(productJsonObject.optString("product_mrp"));
                product.setProduct_price(productJsonObject.optString("sell_price"));
                product.setProduct_available_qty(productJsonObject.optString("qty"));
                product.setStock_availability(productJsonObject.optString("stock_availability"));
                product.setPurchase_price(productJsonObject.optString("purchase_price"));

                // When product_image is empty, the placeholder set here is then replaced by
                // product_remote_image in the next check. A non-empty product_image is kept as is.
                if (productJsonObject.optString("product_image").isEmpty()) {
                    product.setProduct_image("https://res.cloudinary.com/example-account/image/upload/v1574508648/no_image.png");
                } else {
                    product.setProduct_image(productJsonObject.optString("product_image"));
                }
                if (productJsonObject.optString("product_image").isEmpty()) {
                    product.setProduct_image(productJsonObject.optString("product_remote_image"));
                }

                // contains relies on Product.equals, which decides whether an item returned by
                // both the name and brand queries is added once or twice.
                if (!products.contains(product)) {
                    products.add(product);
                }
                // The adapter is notified after each item inside the loop, not once after it.
                mAdapter.notifyDataSetChanged();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Repeats the empty-state decision after parsing, so even when parsing fails the brand
        // reply sets noContent from the list's current size and the name reply hides it.
        if (brandSearch) {
            if (products.isEmpty()) {
                noContent.setVisibility(View.VISIBLE);
            } else {
                noContent.setVisibility(View.GONE);
            }
        } else {
            noContent.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid from the current list whenever the fragment resumes, e.g. after
        // returning from another screen.
        mAdapter.notifyDataSetChanged();
    }

    private String getValueFromSharedPreferences(String key) {
        // Returns "" when the key is not stored.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key, "");
    }

    public void showSoftKeyboard(View view) {
        // The keyboard is requested only if the view actually takes focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Closes the keyboard for the window holding the given view; flag 0 adds no extra
        // condition.
        imm.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

}
