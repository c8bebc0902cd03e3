/*
 * Searches products for the key passed in the intent and shows the matches in a two-column grid.
 * onCreate binds the adapter to the shared products list and then calls performSearch.
 * performSearch builds a Solr query from each word of the key plus a store filter and sends it
 * with GET. It caches the raw reply under the request URL and falls back to that cache on a
 * network error. A second path, loadData then fetchData, posts a paged JSON request after a sort
 * choice. Both parsers append unseen products to the same list and notify the adapter.
 */
package in.shopview.rpsarcade;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.adapters.ProductsAdapter;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.models.Product;
import in.shopview.rpsarcade.utilities.BadgeDrawable;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsSearchScreen extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView search_for;
    private String search_key, store_id;
    private ProductsAdapter mAdapter;
    /**
     * Request body built by loadData and read by fetchData, so loadData must fill it first.
     */
    private JSONObject inputObject;
    /**
     * The same list instance is held by the adapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<Product> products = new ArrayList<>();
    /**
     * Paging values go to the server as strings: start_id is the offset and limit the page size.
     */
    private String start_id = "0", limit = "20", sort_by="", sort_pattern="";
    /**
     * Set true once a request is queued, and false after a response's products are parsed.
     */
    private boolean currently_loading = false;
    public static int badgeCounter;
    private LayerDrawable layerDrawable;
    private View fabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_search_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
            //Change the status bar color of the app and icon color
            //This code for increase visibility of status bar text
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        store_id = GlobalMethods.getResponse("selected_store_id");
        search_for = findViewById(R.id.search_for);
        // The cart image must be a LayerDrawable so setBadgeCount can replace its badge layer.
        layerDrawable = (LayerDrawable) ((ImageView) findViewById(R.id.img_products_cart)).getDrawable();
        Bundle extras = getIntent().getExtras();
        search_key = extras.getString("search_key");
        search_for.setText(search_key);

        recyclerView = findViewById(R.id.recyclerview_products);
        progressBar = findViewById(R.id.progressBar);
        products.clear();
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new ProductsAdapter(this, products);
        recyclerView.setAdapter(mAdapter);

        performSearch(search_key);
    }

    public void onBackPress(View view) {
        finish();
    }

    public void onCartClick(View view) {
        startActivity(new Intent(this, CartScreen.class));
    }

    public void onFilterClick(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fabView.setVisibility(View.VISIBLE);
        final Animation scale_up = AnimationUtils.loadAnimation(ProductsSearchScreen.this, R.anim.scale_up);
        fabView.startAnimation(scale_up);
        // Only result code 100 reloads. Flags 1 and 5 mean brand ascending, 2 brand descending, 3
        // price ascending and 4 price descending. Any other flag returns before the list is
        // touched.
        if (resultCode == 100) {
            try {
                switch (getValueFromSharedPreferences("sort_flag")) {
                    case "1":
                    case "5":
                        saveValueInSharedPreferences("sort_by", "brand");
                        saveValueInSharedPreferences("sort_pattern", "asc");
                        break;
                    case "2":
                        saveValueInSharedPreferences("sort_by", "brand");
                        saveValueInSharedPreferences("sort_pattern", "desc");
                        break;
                    case "3":
                        saveValueInSharedPreferences("sort_by", "price");
                        saveValueInSharedPreferences("sort_pattern", "asc");
                        break;
                    case "4":
                        saveValueInSharedPreferences("sort_by", "price");
                        saveValueInSharedPreferences("sort_pattern", "desc");
                        break;
                    default:
                        return;
                }
                // Resets paging to offset 0 and empties the list before the new load, so old rows
                // do not mix with the re-sorted ones.
                progressBar.setVisibility(View.VISIBLE);
                start_id = "0";
                products.clear();
                mAdapter.notifyDataSetChanged();
                // Read back right after the synchronous commit, so the values just saved are the
                // ones picked up.
                sort_by = getValueFromSharedPreferences("sort_by");
                sort_pattern = getValueFromSharedPreferences("sort_pattern");
                loadData();
            } catch (Throwable e) {
            }
        }
    }

    private String getValueFromSharedPreferences(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }

    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit is synchronous, so a read straight after sees the new value.
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCartCount();
    }

    public void setCartCount() {
        try {
            List<CartProduct> cartProductList = new Select().from(CartProduct.class).where("store_id=?", store_id).execute();
            badgeCounter = cartProductList.size();
            setBadgeCount(this, layerDrawable, String.valueOf(badgeCounter));
        } catch(Exception ignore){}
    }

    /**
     * Reuses the existing ic_badge layer when it is already a BadgeDrawable and mutates the icon,
     * so the change stays local to this drawable.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Fills the body with the current offset, page size and search_key, then sends it. The notify
     * at the end runs before any response arrives, so the grid first shows the cleared list.
     */
    private void loadData() {
        try {
            inputObject = new JSONObject();
            inputObject.put("city_id", "1");
            inputObject.put("area_id", "1");
            inputObject.put("start", start_id);
            inputObject.put("limit", limit);
            inputObject.put("sorting", "name");
            inputObject.put("ordering", "asc");
            inputObject.put("searchKey", search_key);
            fetchData("https://console.catalog.example/sapi/v3/fetch-sort-product");
            Log.d("DATA DATA", inputObject.toString());
        } catch (Exception ignored) {
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A new request queue is created on each call. Because a non-null body is passed, Volley's
     * JsonObjectRequest sends it as a POST.
     */
    private void fetchData(String URL) {
        // Creating volley request obj
        RequestQueue rq = Volley.newRequestQueue(this);
        JsonObjectRequest hpReq = new JsonObjectRequest(URL,
                inputObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress bar hides on both success and error, before the products
                        // are parsed.
                        progressBar.setVisibility(View.GONE);
                        try {
                            handleData(response);
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
        rq.add(hpReq);
        currently_loading = true;
    }

    /**
     * Reads data.success as an array of products. Whether a repeat is skipped depends on how
     * Product defines equals. A missing "data" or "success" throws, the catch swallows it, and
     * currently_loading stays true.
     */
    private void handleData(JSONObject response) {
        try {
            JSONArray success = response.optJSONObject("data").optJSONArray("success");
            for (int i = 0; i < success.length(); i++) {
                JSONObject product_data = success.optJSONObject(i);
                Product product = new Product();
                product.setProduct_id(product_data.optString("product_id"));
                product.setProduct_name(product_data.optString("name"));
                product.setProduct_brand(product_data.optString("brand_name"));
                product.setProduct_size(product_data.optString("size"));
                product.setProduct_unit_name(product_data.optString("unit_name"));
                product.setProduct_mrp(product_data.optString("mrp"));
                product.setProduct_price(product_data.optString("sell_price"));
                product.setProduct_available_qty(product_data.optString("qty"));
                product.setProduct_image(product_data.optString("image"));
                if (!products.contains(product)) {
                    products.add(product);
                }
                // Notified once per item, so the grid refreshes as each product is added.
                mAdapter.notifyDataSetChanged();
            }
            currently_loading = false;
        } catch (Exception ignore) {
        }
    }

    /**
     * The key is split on spaces, and each word adds three wildcard clauses for its original,
     * lower and upper case. For "Milk bread" that gives product_name:*Milk* OR product_name:*milk*
     * OR product_name:*MILK* OR …, then the store clause. With an empty or all-space key nothing
     * is appended, the first deleteCharAt throws, the outer catch swallows it, and no request is
     * sent.
     */
    private void performSearch(String search_key) {
        try {
            search_key.trim().replaceAll(" +", " ");

            // StringTokenizer returns no empty tokens, so repeated spaces in the key add no empty
            // clauses.
            StringTokenizer st = new StringTokenizer(search_key, " ");
            StringBuilder terms = new StringBuilder();

            while (st.hasMoreElements()) {
                String token = st.nextToken();
                terms.append("product_name:*" + escapeQueryChars(token) + "* OR ");
                terms.append("product_name:*" + escapeQueryChars(token.toLowerCase()) + "* OR ");
                terms.append("product_name:*" + escapeQueryChars(token.toUpperCase()) + "* OR ");
            }
            // Strip the trailing " OR " left by the last term
            terms.deleteCharAt(terms.toString().length() - 1);
            terms.deleteCharAt(terms.toString().length() - 1);
            terms.deleteCharAt(terms.toString().length() - 1);
            terms.deleteCharAt(terms.toString().length() - 1);
            // The store id is escaped like the search words; String.valueOf turns a null id into
            // "null".
            terms.append(" AND store_id:" + escapeQueryChars(String.valueOf(store_id)));

            Log.i(ProductsSearchScreen.class.getSimpleName(), terms.toString());

            // URLEncoder turns spaces into '+', and replacing them with %20 keeps them from being
            // read as literal plus signs. The rows value asks for up to 100000 documents in one
            // reply.
            final String url = "https://" + GlobalData.SOLR_HOST + "/solr/sv-products-console/select?q="
                    + URLEncoder.encode(terms.toString(), "UTF-8").replace("+", "%20")
                    + "&rows=" + 100000;

            Log.d(ProductsSearchScreen.class.getSimpleName(), url);

            RequestQueue queue = Volley.newRequestQueue(this);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                progressBar.setVisibility(View.GONE);
                                JSONObject jsonObject = new JSONObject(response);
                                handleSearchData(jsonObject);
                                // Cached only after parsing succeeds, keyed by the full URL, so
                                // only the same words and store can be served from the cache
                                // later.
                                GlobalMethods.saveResponse(url, response);
                            } catch (Exception ex) {}
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    // A null lookup means this exact URL was never cached, so the user only sees a
                    // network-error toast.
                    String cached_response = GlobalMethods.getResponse(url);
                    if(cached_response==null) {
                        GlobalMethods.showToast(ProductsSearchScreen.this, "Network Error.");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(cached_response);
                            handleSearchData(jsonObject);
                        } catch (Exception ex) {}
                    }
                }
            }) {
                //This is for Headers If You Needed
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers for the Solr request come from GlobalMethods.
                    return GlobalMethods.getSolrApiHeaders();
                }
            };
            // 30-second timeout per attempt. A negative retry count gives no retry after the first
            // attempt, because Volley allows another try only while the attempt count stays at or
            // below that maximum.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);

        } catch (Exception e) {}
    }

    /**
     * Puts a backslash before each Solr query special character and before whitespace, so "a-b"
     * becomes "a\-b" and the character is matched literally rather than read as syntax.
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
     * Parses Solr's response.docs, with field names that differ from handleData's. product_id goes
     * through optInt, so a missing or non-numeric id becomes "0". Only this path sets
     * stock_availability.
     */
    private void handleSearchData(JSONObject response) {
        try {
            JSONArray docs = response.optJSONObject("response").optJSONArray("docs");
            for (int i = 0; i < docs.length(); i++) {

                JSONObject jsonObject = docs.optJSONObject(i);

                Product product = new Product();
                product.setProduct_id(String.valueOf(jsonObject.optInt("product_id")));
                product.setProduct_name(jsonObject.optString("product_name"));
                product.setProduct_brand(jsonObject.optString("brand_name"));
                product.setProduct_size(jsonObject.optString("product_size"));
                product.setProduct_unit_name(jsonObject.optString("product_unit"));
                product.setProduct_mrp(jsonObject.optString("product_mrp"));
                product.setProduct_price(jsonObject.optString("sell_price"));
                product.setProduct_available_qty(jsonObject.optString("qty"));
                product.setStock_availability(jsonObject.optString("stock_availability"));
                product.setProduct_image(jsonObject.optString("product_image"));
                if (!products.contains(product)) {
                    products.add(product);
                }
                mAdapter.notifyDataSetChanged();
            }
            currently_loading = false;
        } catch (Exception ex) {}
    }
}
