/*
 * Turns an incoming link into the right screen: it reads a type and an id either from intent
 * extras or from the query parameters of the intent's data URI, then looks the item up in a Solr
 * search endpoint over Volley. checkType routes "store" ids to loadStoreDetails and "product" ids
 * to getProductDetails; each builds an authenticated Solr request and hands the JSON result to
 * handleStoreOpen or handleData, which start the next activity and finish this one. Every parse
 * error, empty result, network error or unknown type falls back to launchSplashScreen. Store open
 * and close times and the selected store id are shared with other screens through
 * GlobalMethods.saveResponse and shared preferences.
 */
package in.shopview.rpsarcade.activities;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.CategoryListingScreen;
import in.shopview.rpsarcade.ProductDetailsScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.SplashScreenActivity;
import in.shopview.rpsarcade.models.BusinessModel;
import in.shopview.rpsarcade.models.Product;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; all state travels through intent extras, GlobalMethods storage and the Volley
 * callbacks created per request.
 */
public class ResolveDeepLinksScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsolve_deep_link_screen);
        // An "id" extra may still be null here; a null id reaches getProductDetails or Uri.encode
        // and fails inside the try, which then launches the splash screen.
        if(getIntent().getExtras() != null && getIntent().getExtras().getString("type") != null){
            try {
                checkType(getIntent().getExtras().getString("type"), getIntent().getExtras().getString("id"));
            } catch (Exception e){
                e.printStackTrace();
                launchSplashScreen();
            }
        } else {
            // For a URI such as ...?type=product&id=12_7, type is "product" and id is "12_7". A
            // missing data URI makes data null, and the resulting NullPointerException is caught
            // below.
            try {
                Uri data = getIntent().getData();
                String type = data.getQueryParameter("type");
                String id = data.getQueryParameter("id");
                // A missing "type" query parameter gives null, and switching on a null String
                // throws NullPointerException, so that case also lands in the catch.
                checkType(type, id);
            } catch (Exception e){
                e.printStackTrace();
                launchSplashScreen();
            }
        }

    }

    /**
     * Starts SplashScreenActivity without calling finish(), so this screen stays on the back stack
     * beneath it.
     */
    private void launchSplashScreen() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        startActivity(intent);
    }

    /**
     * Expects strings[0] to be the type and strings[1] the id, both passed by onCreate. Matching
     * is exact and case-sensitive, so "Store" falls to the default branch.
     */
    private void checkType(String... strings) {
        switch (strings[0]){
            case "store":
                loadStoreDetails(strings[1]);
                break;
            case "product":
                getProductDetails(strings[1]);
                break;
            default:
                launchSplashScreen();
        }
    }

    /**
     * Runs asynchronously: it only enqueues the request, and the outcome is decided later on the
     * Volley response or error callback.
     */
    private void loadStoreDetails(String storeId) {
        // The store id is URI-encoded before it is appended to the Solr query "store_id:<id>", so
        // characters like '&' cannot split the query string.
        String requestURL = "https://" + GlobalData.SOLR_HOST + "/solr/sv-stores-console/select?q=store_id:" + Uri.encode(storeId);
        // Turns any literal space still left in the assembled URL into %20.
        requestURL = requestURL.replaceAll(" ", "%20");
        // A new RequestQueue is created for every call rather than being shared between requests.
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(requestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects a Solr-style body {"response":{"docs":[...]}}. If "response"
                            // or "docs" is missing, optJSONObject/optJSONArray return null and the
                            // next dereference throws, which the catch turns into the splash
                            // screen.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject responseObject = jsonObject.optJSONObject("response");
                            JSONArray docs_array = responseObject.optJSONArray("docs");
                            if (docs_array.length() == 0) {
                                launchSplashScreen();
                            } else {
                                // Each returned doc is mapped and passed to handleStoreOpen, which
                                // starts an activity and finishes; a query by store_id is expected
                                // to yield one doc.
                                for (int i = 0; i < docs_array.length(); i++) {
                                    JSONObject store_object = docs_array.getJSONObject(i);
                                    BusinessModel businessModel = new BusinessModel();
                                    businessModel.setStore_id(store_object.optString("store_id"));
                                    businessModel.setBusinessName(store_object.optString("store_name"));
                                    businessModel.setBusinessLocation(store_object.optString("address"));
                                    // Provisional image only; it is replaced by the
                                    // category-specific drawable chosen by the switch below.
                                    businessModel.setBusinessImage(R.drawable.ic_grocery);
                                    businessModel.setLatitude(store_object.optString("latitude"));
                                    businessModel.setLongitude(store_object.optString("longitude"));
                                    // Open time is read only when close time is present. With
                                    // close time "" the pair defaults to 09:00 and 19:00, even if
                                    // an open time exists.
                                    if(!store_object.optString("store_close_time").isEmpty()){
                                        businessModel.setStore_close_time(store_object.optString("store_close_time"));
                                        businessModel.setStore_open_time(store_object.optString("store_open_time"));
                                    } else {
                                        businessModel.setStore_close_time("19:00");
                                        businessModel.setStore_open_time("09:00");
                                    }
                                    // Order count is not read from the response; it always starts
                                    // as "0" here.
                                    businessModel.setOrderCount("0");
                                    businessModel.setBusinessCat(store_object.optString("business_type_name"));
                                    businessModel.setHome_delivery(store_object.optString("home_delivery"));
                                    // optInt and optDouble fall back to 0 when the field is
                                    // missing or not numeric, so an unrated store gets rating 0.0f
                                    // and count 0.
                                    businessModel.setBusinessRatingCount(store_object.optInt("review_count"));
                                    businessModel.setBusinessRating((float) store_object.optDouble("rating", 0));

                                    // Same close-time test as above, so the display string matches
                                    // the stored times, e.g. "10:00 - 21:00" or the default "09:00
                                    // - 19:00".
                                    if(!store_object.optString("store_close_time").isEmpty()){
                                        businessModel.setBusinessTime(store_object.optString("store_open_time")+" - " + store_object.optString("store_close_time"));
                                    } else {
                                        businessModel.setBusinessTime("09:00" +" - " + "19:00");
                                    }

                                    // Float.parseFloat throws NumberFormatException when latitude
                                    // or longitude is empty or not numeric, so a store without
                                    // coordinates ends on the splash screen through the catch.
                                    LatLng latLng = new LatLng(Float.parseFloat(store_object.optString("latitude")),  Float.parseFloat(store_object.optString("longitude")));

                                    int color;
                                    int businessImage;

                                    // Maps the exact business_type_name text to a category color
                                    // and icon; names must match byte for byte, and any unlisted
                                    // or empty name uses colorOther and ic_other.
                                    switch (store_object.optString("business_type_name")) {
                                        case "Mobile Stores":
                                            color = R.color.colorMobile;
                                            businessImage = R.drawable.ic_mobile;
                                            break;

                                        case "Spare Parts":
                                            color = R.color.colorSparePart;
                                            businessImage = R.drawable.ic_spare_part;
                                            break;

                                        case "Books & Music":
                                            color = R.color.colorBook;
                                            businessImage = R.drawable.ic_book;
                                            break;

                                        case "Electronics":
                                            color = R.color.colorElectronics;
                                            businessImage = R.drawable.ic_electronics;
                                            break;

                                        case "Furniture & Home Decorators":
                                            color = R.color.colorFurniture;
                                            businessImage = R.drawable.ic_furniture;
                                            break;

                                        case "Gift Shop":
                                            color = R.color.colorGift;
                                            businessImage = R.drawable.ic_gift;
                                            break;

                                        case "Grocery":
                                            color = R.color.colorGrocery;
                                            businessImage = R.drawable.ic_grocery;
                                            break;

                                        case "Restaurant":
                                            color = R.color.colorRestaurant;
                                            businessImage = R.drawable.ic_restaurant;
                                            break;

                                        case "Watches & Opticals":
                                            color = R.color.colorWatches;
                                            businessImage = R.drawable.ic_watches;
                                            break;

                                        case "Bakery":
                                            color = R.color.colorBakery;
                                            businessImage = R.drawable.ic_bakery;
                                            break;

                                        case "Fabrics & Linens":
                                            color = R.color.colorFabrics;
                                            businessImage = R.drawable.ic_fabrics;
                                            break;

                                        case "Apparel & Fashions":
                                            color = R.color.colorClothes;
                                            businessImage = R.drawable.ic_cloth;
                                            break;

                                        case "Chemist":
                                            color = R.color.colorChemist;
                                            businessImage = R.drawable.ic_chemist;
                                            break;

                                        case "Fruits & Vegetables":
                                            color = R.color.colorFruits;
                                            businessImage = R.drawable.ic_fruits;
                                            break;

                                        case "Shoes & Footwear":
                                            color = R.color.colorShoe;
                                            businessImage = R.drawable.ic_shoe;
                                            break;

                                        case "Doctor":
                                            color = R.color.colorDoctor;
                                            businessImage = R.drawable.ic_doctor;
                                            break;

                                        case "Jewellers":
                                            color = R.color.colorJewelers;
                                            businessImage = R.drawable.ic_jewelers;
                                            break;

                                        case "Florist":
                                            color = R.color.colorFlorist;
                                            businessImage = R.drawable.ic_flower;
                                            break;

                                        case "Salon":
                                            color = R.color.colorSalon;
                                            businessImage = R.drawable.ic_salon;
                                            break;

                                        default:
                                            color = R.color.colorOther;
                                            businessImage = R.drawable.ic_other;
                                    }

                                    businessModel.setCatColor(color);
                                    businessModel.setBusinessImage(businessImage);
                                    handleStoreOpen(businessModel);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            launchSplashScreen();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network, HTTP or timeout failure goes straight to the splash screen; no
                // partial data is used.
                launchSplashScreen();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getSolrApiHeaders();
            }
        };

        // 30000 ms is the initial socket timeout for the request; the backoff multiplier is
        // Volley's default.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Saves the store's open and close times under "selected_store_..." keys before navigating so
     * later screens can read them.
     */
    private void handleStoreOpen(BusinessModel business) {
        GlobalMethods.saveResponse("selected_store_close_time", business.getStore_close_time());
        GlobalMethods.saveResponse("selected_store_open_time", business.getStore_open_time());
        Intent intent;
        // equalsIgnoreCase accepts "yes" or "YES"; any other value, including an empty string,
        // takes the else branch.
        if (business.getHome_delivery().equalsIgnoreCase("Yes")) {
            intent = new Intent(this, CategoryListingScreen.class);
            intent.putExtra("open_image_order", "no");
            intent.putExtra("store_id", business.getStore_id());
            intent.putExtra("business_type", business.getBusinessCat());
            intent.putExtra("store_rating", business.getBusinessRating());
            intent.putExtra("businessImage", business.getBusinessImage());
            intent.putExtra("store_open_time", business.getStore_open_time());
            intent.putExtra("store_close_time", business.getStore_close_time());
            intent.putExtra("businessImage", business.getBusinessImage());
        } else {
            intent = new Intent(this, AboutBusinessScreen.class);
            intent.putExtra("store_id", business.getStore_id());
            intent.putExtra("store_open_time", business.getStore_open_time());
            intent.putExtra("store_close_time", business.getStore_close_time());
            intent.putExtra("businessImage", business.getBusinessImage());
            intent.putExtra("position", 0);
            // Only the non-delivery branch persists the store open time, close time and image id
            // to shared preferences under the keys "sot", "sct" and "sim"; the image id is stored
            // as its decimal string.
            GlobalMethods.saveValueInSharedPreferences(this, "sot", business.getStore_open_time());
            GlobalMethods.saveValueInSharedPreferences(this, "sct", business.getStore_close_time());
            GlobalMethods.saveValueInSharedPreferences(this, "sim", String.valueOf(business.getBusinessImage()));
            finish();
        }
        // Whichever branch ran, the activity actually started is StoreHomeScreen, with store_id as
        // its only extra, and this screen then finishes.
        intent = new Intent(this, StoreHomeScreen.class);
        intent.putExtra("store_id", business.getStore_id());
        startActivity(intent);
        finish();
    }

    /**
     * Expects the id as "<product>_<store>", e.g. "12_7" gives product_id "12" and store_id "7".
     * An id without '_' makes the second nextToken throw NoSuchElementException, which propagates
     * to onCreate's catch.
     */
    private void getProductDetails(String id_storeid) {
        StringTokenizer stringTokenizer = new StringTokenizer(id_storeid, "_");
        String product_id = stringTokenizer.nextToken();
        String store_id = stringTokenizer.nextToken();

        // Queries the products core for the product id and narrows it with a filter query (fq) on
        // the store id, both URI-encoded.
        String requestURL = "https://" + GlobalData.SOLR_HOST + "/solr/sv-products-console/select?q=product_id:" + Uri.encode(product_id) + "&fq=store_id:"+ Uri.encode(store_id);
        requestURL = requestURL.replaceAll(" ", "%20");
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(requestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing happens inside the try, so a non-JSON body also falls back
                            // to the splash screen.
                            handleData(new JSONObject(response));
                        } catch (Exception e) {
                            launchSplashScreen();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the Volley error message before falling back; the message may be null for
                // some errors.
                VolleyLog.e("Error: ", error.getMessage());
                launchSplashScreen();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getSolrApiHeaders();
            }
        };

        // Same 30000 ms timeout and default backoff multiplier as the store lookup.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Like the store path, a missing "response" or "docs" throws inside the try and leads to the
     * splash screen.
     */
    private void handleData(JSONObject data) {
        try {
            JSONObject jsonObject = data.optJSONObject("response");
            JSONArray docs_array = jsonObject.optJSONArray("docs");
            // An empty docs array launches the splash screen; the loop below then runs zero times,
            // so nothing else is started.
            if (docs_array.length() == 0) {
                launchSplashScreen();
            }
            for (int i = 0; i < docs_array.length(); i++) {
                JSONObject object = docs_array.optJSONObject(i);
                Product product = new Product();
                // product_id is read as an int and turned back into a String, so a missing or
                // non-numeric id becomes "0" and a numeric string like "0012" becomes "12".
                product.setProduct_id(String.valueOf(object.optInt("product_id")));
                product.setProduct_name(object.optString("product_name"));
                product.setProduct_brand(object.optString("brand_name"));
                product.setProduct_size(object.optString("product_size"));
                product.setProduct_unit_name(object.optString("product_unit"));
                product.setProduct_mrp(object.optString("product_mrp"));
                product.setProduct_price(object.optString("sell_price"));
                product.setProduct_available_qty(object.optString("qty"));
                product.setStock_availability(object.optString("stock_availability"));

                // Records the doc's store id globally so later screens know which store the
                // product belongs to.
                GlobalMethods.saveResponse("selected_store_id", object.optString("store_id"));
                // When product_image is present it is used as is; when it is empty a placeholder
                // image URL is set first.
                if (object.optString("product_image").isEmpty()) {
                    product.setProduct_image("https://res.cloudinary.com/example-account/image/upload/v1574508648/no_image.png");
                } else {
                    product.setProduct_image(object.optString("product_image"));
                }
                // Same emptiness test as above, so for an empty product_image the final value is
                // product_remote_image, which replaces the placeholder even if it is itself empty.
                if (object.optString("product_image").isEmpty()) {
                    product.setProduct_image(object.optString("product_remote_image"));
                }

                // Starts the details screen for each doc; with a single match this is one launch,
                // followed by finish().
                startProductDetailsActivity(product);
            }
        } catch (Exception e){
            launchSplashScreen();
        }
    }

    /**
     * Passes only name, brand, id, size, unit, selling price and image URL; MRP, quantity and
     * stock availability set on the Product are not forwarded as extras.
     */
    private void startProductDetailsActivity(Product product){
        Intent intent = new Intent(this, ProductDetailsScreen.class);
        intent.putExtra("product_name",product.getProduct_name());
        intent.putExtra("brand_name",product.getProduct_brand());
        intent.putExtra("product_id",product.getProduct_id());
        intent.putExtra("product_size", product.getProduct_size());
        intent.putExtra("product_unit", product.getProduct_unit_name());
        intent.putExtra("selling_price", product.getProduct_price());
        intent.putExtra("product_image_url",product.getProduct_image());
        startActivity(intent);
        // Finishing here removes this routing screen from the back stack, so Back from the product
        // screen does not return to it.
        finish();
    }
}
