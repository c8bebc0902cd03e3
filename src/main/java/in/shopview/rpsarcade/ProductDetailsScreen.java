/*
 * Shows one product from a store. It reads the product fields from the launching intent and shows
 * them at once, then posts a detail request and redraws the name, prices, description, related
 * products and an image pager from the reply. When that request fails, it replays the last cached
 * reply for the product. The cart section and the toolbar badge read and write local CartProduct
 * rows through ActiveAndroid queries: decideCart picks the add button or the quantity stepper by
 * whether a row for this product exists, and updateCart changes the row and then calls decideCart
 * and setCartCount. The heart icon toggles a local FavouriteProduct row and sends a matching
 * request. The store id from saved settings goes into new cart rows, the badge count, the detail
 * request and the share link.
 */
package in.shopview.rpsarcade;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import in.shopview.rpsarcade.activities.AboutBusinessScreen;
import in.shopview.rpsarcade.adapters.RelatedProductAdapter;
import in.shopview.rpsarcade.adapters.ViewPagerAdapter;
import in.shopview.rpsarcade.fragments.ProductImageView;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.models.Customer;
import in.shopview.rpsarcade.models.FavouriteProduct;
import in.shopview.rpsarcade.models.RelatedProduct;
import in.shopview.rpsarcade.questions.QuestionsActivity;
import in.shopview.rpsarcade.utilities.BadgeDrawable;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailsScreen extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView txtTitle, txtName, txtCategory, txtCount, txtPrice, txtDescription, txtIngeradients, txtOriginalPrice, txtYouSave, txtQty, txtAddToCart;
    private View viewPlus, viewMinus, viewDescription, viewSimilar, viewIngradients, imgDescription, imgSimilar, imgIngradients, imgYouSave, viewYouSave, viewInCart;
    private RecyclerView recyclerViewSimilar;
    private RecyclerView.Adapter relatedProductAdapter;
    /**
     * Set in onCreate from the intent extras, except store_id, which comes from GlobalMethods.
     * They are copied into each new CartProduct and FavouriteProduct and into the request bodies.
     */
    private String product_id, product_name, selling_price, store_id, product_size, brand_name, product_unit, product_image_url;
    /**
     * Filled by handleResponse from the reply's pro_image array and read by setUpViewpager, which
     * makes one pager page per entry.
     */
    private ArrayList<String> image_urls = new ArrayList<>();
    /**
     * decideCart sets this to the stored row for this product, or null when there is none, and the
     * add button replaces it with a new quantity-1 object. The plus and minus buttons pass
     * whatever it holds at that moment to updateCart.
     */
    private CartProduct cartProduct;
    /**
     * Static, so every instance of this screen shares it. setCartCount writes it as the number of
     * cart rows for the selected store.
     */
    public static int badgeCounter;
    /**
     * The cart icon's layered drawable. setBadgeCount swaps the layer with id ic_badge inside it
     * to show the count.
     */
    private LayerDrawable layerDrawable;
    private ImageView imgHomeCart, imgFavorite;
    /**
     * Tracks whether a FavouriteProduct row exists for this product. It is read once in onCreate
     * and flipped by each heart click.
     */
    private boolean isFavourite = false;
    private FavouriteProduct favouriteProduct;
    /**
     * The adapter holds this same list, so handleResponse adds items here and then notifies the
     * adapter instead of building a new one.
     */
    private ArrayList<RelatedProduct> relatedProducts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details_screen);

        // Read before anything else, because the cart, the badge, the detail request and the share
        // link all depend on it.
        store_id = GlobalMethods.getResponse("selected_store_id");

        // From API 21 up, the status bar is painted white and given the light-status-bar flag so
        // its icons draw dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        imgHomeCart = findViewById(R.id.img_product_d_cart);
        // The cast needs the cart image's drawable to be a LayerDrawable; any other drawable
        // throws a ClassCastException here and the screen fails to open.
        layerDrawable = (LayerDrawable) imgHomeCart.getDrawable();

        // initV binds every view field, so it must run after setContentView and before any of the
        // view calls below.
        initV();
        // getExtras returns null for an intent with no extras, and the getString calls then throw.
        // A key that is absent gives a null field.
        Bundle bundleExtras = this.getIntent().getExtras();
        product_id = bundleExtras.getString("product_id");
        product_name = bundleExtras.getString("product_name");
        selling_price = bundleExtras.getString("selling_price");
        brand_name = bundleExtras.getString("brand_name");
        product_size = bundleExtras.getString("product_size");
        product_unit = bundleExtras.getString("product_unit");
        product_image_url = bundleExtras.getString("product_image_url");


        // The name from the extras stays on screen until a reply overwrites it in handleResponse.
        txtTitle.setText(product_name);
        txtName.setText(product_name);

        // reverseLayout is true, so the horizontal list starts from its end side and the first
        // related product appears at the right in a left-to-right layout.
        recyclerViewSimilar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        relatedProductAdapter = new RelatedProductAdapter(this, this, relatedProducts);
        recyclerViewSimilar.setAdapter(relatedProductAdapter);
        String product_details_url = "https://console.retailer.example/sapi/v3/product-detail";
        // The request runs asynchronously. The views set below work before any reply arrives, and
        // handleResponse fills them in later on the main thread.
        loadProductDetails(product_details_url);
        // Each header click toggles its section. Hiding it resets the arrow to 0 degrees and
        // showing it turns the arrow to 45. isShown also checks ancestors, so a section under a
        // hidden parent counts as hidden and a click makes it visible.
        viewDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtDescription.isShown()) {
                    txtDescription.setVisibility(View.GONE);
                    imgDescription.setRotation(0);
                    imgDescription.animate().rotation(0).start();
                } else {
                    txtDescription.setVisibility(View.VISIBLE);
                    imgDescription.animate().rotation(45).start();
                }
            }
        });
        viewIngradients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtIngeradients.isShown()) {
                    txtIngeradients.setVisibility(View.GONE);
                    imgIngradients.setRotation(0);
                    imgIngradients.animate().rotation(0).start();
                } else {
                    txtIngeradients.setVisibility(View.VISIBLE);
                    imgIngradients.animate().rotation(45).start();
                }
            }
        });
        viewSimilar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerViewSimilar.isShown()) {
                    recyclerViewSimilar.setVisibility(View.GONE);
                    imgSimilar.setRotation(0);
                    imgSimilar.animate().rotation(0).start();
                } else {
                    recyclerViewSimilar.setVisibility(View.VISIBLE);
                    imgSimilar.animate().rotation(45).start();
                }
            }
        });
        // The you-save section holds the MRP minus selling price text that handleResponse writes.
        viewYouSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtYouSave.isShown()) {
                    txtYouSave.setVisibility(View.GONE);
                    imgYouSave.setRotation(0);
                    imgYouSave.animate().rotation(0).start();
                } else {
                    txtYouSave.setVisibility(View.VISIBLE);
                    imgYouSave.animate().rotation(45).start();
                }
            }
        });
        // Runs before the stepper listeners are set, so cartProduct already holds any stored row
        // when plus or minus is first pressed.
        decideCart();
        txtAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The quantity is always "1". updateCart saves this object when no row exists;
                // when a row already exists, it adds 1 to the stored quantity and this object is
                // not saved.
                cartProduct = new CartProduct(
                        product_id, product_name,
                        brand_name, product_size, selling_price,
                        "1", product_unit, product_image_url, store_id);
                updateCart(cartProduct, 1);
            }
        });
        viewMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id of the object passed here is what updateCart uses to find the
                // stored row again, so only the id matters for plus and minus.
                updateCart(cartProduct, -1);

            }
        });
        viewPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCart(cartProduct, 1);

            }
        });
        // Built from the intent extras, not from the reply, so saving it stores the values the
        // screen was opened with.
        favouriteProduct = new FavouriteProduct(product_id, product_name, brand_name, product_size, selling_price,
                "1", product_unit, product_image_url);
        // Only the local table is checked, so the heart reflects this device's stored favourites,
        // not the server.
        isFavourite = isInFavourite();
        if (isFavourite) {
            imgFavorite.setImageResource(R.drawable.ic_heart_red);
        } else {
            imgFavorite.setImageResource(R.drawable.ic_heart_grey);
        }
        // getCustomerId returns an empty string when no customer row can be read, and then the
        // heart is hidden.
        if (getCustomerId().isEmpty()) {
            imgFavorite.setVisibility(View.GONE);
        } else {
            imgFavorite.setVisibility(View.VISIBLE);
        }
        imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The icon, the flag and the stored favourite row change at once. The favourite
                    // request's reply, and any failure, do not change them back.
                    if (isFavourite) {
                        imgFavorite.setImageResource(R.drawable.ic_heart_grey);
                        changeFavoriteFlag(product_id, "REMOVE_FAVORITE");
                        new Delete().from(FavouriteProduct.class).where("product_id=?", product_id).execute();
                        isFavourite = false;
                    } else {
                        imgFavorite.setImageResource(R.drawable.ic_heart_red);
                        changeFavoriteFlag(product_id, "ADD_FAVORITE");
                        favouriteProduct.save();
                        isFavourite = true;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Looks up a stored FavouriteProduct with this product id. Any query error is caught and
     * counted as not a favourite.
     */
    private boolean isInFavourite() {
        try {
            FavouriteProduct favouriteProduct = new Select().from(FavouriteProduct.class)
                    .where("product_id=?", product_id).executeSingle();
            if (favouriteProduct != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Reloads the stored row into the cartProduct field each time, so after a delete the field
     * becomes null. The stored quantity must parse as an integer. When called from updateCart, a
     * parse failure is caught there, but here it is not caught.
     */
    private void decideCart() {
        cartProduct = new Select().from(CartProduct.class).where("product_id=?", product_id).executeSingle();
        if (cartProduct != null) {
            // INVISIBLE rather than GONE keeps each view's space in the layout when it is hidden.
            txtAddToCart.setVisibility(View.INVISIBLE);
            viewInCart.setVisibility(View.VISIBLE);
            int qty = Integer.parseInt(cartProduct.getProduct_qty());
            txtQty.setText(String.valueOf(qty));
        } else {
            txtAddToCart.setVisibility(View.VISIBLE);
            viewInCart.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All view ids belong to the layout set in onCreate, so findViewById returns null for any id
     * that layout lacks.
     */
    public void initV() {
        tabLayout = findViewById(R.id.tablayout_product_details);
        viewPager = findViewById(R.id.viewpager_product_details);
        txtTitle = findViewById(R.id.txt_product_d_title);
        txtName = findViewById(R.id.txt_product_d_name);
        txtCategory = findViewById(R.id.txt_product_d_category);
        txtCount = findViewById(R.id.txt_product_d_count);
        txtPrice = findViewById(R.id.txt_product_d_price);
        txtOriginalPrice = findViewById(R.id.txt_product_d_original_price);
        txtDescription = findViewById(R.id.txt_product_d_discription);
        txtIngeradients = findViewById(R.id.txt_product_d_ingredients);
        viewDescription = findViewById(R.id.view_product_d_discription);
        viewSimilar = findViewById(R.id.view_product_d_similar);
        viewYouSave = findViewById(R.id.view_you_save);
        recyclerViewSimilar = findViewById(R.id.recyclerview_product_d_similar);
        imgSimilar = findViewById(R.id.img_product_d_similar);
        viewIngradients = findViewById(R.id.view_product_d_ingredients);
        imgDescription = findViewById(R.id.img_product_d_discription);
        imgIngradients = findViewById(R.id.img_product_d_ingredients);
        imgYouSave = findViewById(R.id.img_you_save);
        txtAddToCart = findViewById(R.id.txt_product_d_add_to_cart);
        txtQty = findViewById(R.id.txt_product_d_qty);
        viewMinus = findViewById(R.id.view_product_d_minus);
        viewPlus = findViewById(R.id.view_product_d_plus);
        viewInCart = findViewById(R.id.view_product_d_in_cart);
        imgFavorite = findViewById(R.id.img_product_d_favorite);
        txtYouSave = findViewById(R.id.txtYouSave);
    }

    /**
     * Makes one ProductImageView page per collected URL, in list order, with an empty title.
     * setupWithViewPager then creates one tab per page, so with no URLs there are no pages and no
     * tabs.
     */
    public void setUpViewpager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < image_urls.size(); i++) {
            adapter.addFragment(getFragment(image_urls.get(i)), "");
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The fragment receives its URL through the "image" argument key.
     */
    public Fragment getFragment(String url) {
        Fragment fragment = new ProductImageView();
        Bundle bundle = new Bundle();
        bundle.putString("image", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * On return, onResume refreshes the badge and the stepper in case the cart was changed on the
     * cart screen.
     */
    public void onCartPress(View view) {
        Intent cart = new Intent(this, CartScreen.class);
        startActivity(cart);
    }

    public void onBackPress(View view) {
        finish();
    }

    /**
     * Posts {"mod":"GET_DETAIL","data_arr":{store_id, customer_id, product_id}}. The customer id
     * is an empty string when no customer row exists. The cache key is the URL with the product id
     * appended, so each product keeps its own cached reply.
     */
    private void loadProductDetails(String url) {
        try {
            JSONObject parammap = new JSONObject();
            parammap.put("mod", "GET_DETAIL");
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            data_arr.put("customer_id",getCustomerId());
            data_arr.put("product_id", product_id);
            parammap.put("data_arr", data_arr);

            // A new request queue is created for each call.
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    url,
                    parammap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The raw response is cached per product before it is parsed, so a
                            // response that fails to parse is still what the error path replays later.
                            GlobalMethods.saveResponse(url + product_id, response.toString());
                            handleResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Fall back to the last cached response for this product
                        String savedResponse = GlobalMethods.getResponse(url + product_id);
                        // The cached response is null when nothing has been saved for this product
                        // yet, and then the screen keeps only the values from the intent extras.
                        if (savedResponse != null) {
                            JSONObject jsonResponse = new JSONObject(savedResponse);
                            handleResponse(jsonResponse);
                        }
                    } catch (Exception e) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // These headers are added to this request only; the favourite request does not
                    // add them.
                    return GlobalMethods.getApiHeaders();
                }
            };
            // If building the body or the request throws, the error is swallowed, no request is
            // sent and the screen keeps the intent values.
            queue.add(request);

        } catch (Exception e) {
        }
    }

    /**
     * Expects data.success to hold product_info, releated_product, pro_image and basicDetail. All
     * steps share one try in this order, so when an object is missing, its opt call returns null,
     * the next use throws and every later step is skipped, while earlier view updates stay. For
     * example, a reply without releated_product gets names and prices but no image pager.
     */
    private void handleResponse(JSONObject response) {
        try {
            JSONObject product_info=response.optJSONObject("data").optJSONObject("success").optJSONObject("product_info");
            // The description, price, category and count set from product_info are overwritten
            // further down by basicDetail values whenever basicDetail is present.
            txtDescription.setText(product_info.optString("product_name")+"\n"+
                    "SKU: "+product_info.optString("sku")+"\n"+
                    "UPC: "+product_info.optString("upc"));
            txtName.setText(product_info.optString("product_name"));
            txtTitle.setText(product_info.optString("product_name"));
            txtCount.setText("Brand: "+product_info.optString("brand_name"));
            txtCategory.setText(product_info.optString("size_unit"));
            try {
                // For example, mrp "120" and selling_price "100" show "Price: Rs. 100.0" and
                // you-save "Rs. 20.0", since Float text keeps a decimal. An empty or non-numeric
                // value throws, is caught here, leaves both texts unchanged and lets the rest of
                // the parsing continue.
                float mrp=Float.parseFloat(product_info.optString("mrp"));
float selling=Float.parseFloat(product_info.optString("selling_price"));
                txtPrice.setText("Price: Rs. " + selling);
                txtYouSave.setText("Rs. " + (mrp - selling));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The related products arrive as an object keyed by product id, not as an array. An
            // empty object adds none (its names() would be null).
            JSONObject releated_product=response.optJSONObject("data").optJSONObject("success").optJSONObject("releated_product");
            // For example, {"12":{...},"15":{...}} adds two items with ids "12" and "15", each
            // read from the object under that key. names() is evaluated again on every access
            // inside the loop.
            for (int j = 0; j < releated_product.length(); j++) {
                RelatedProduct relatedProduct = new RelatedProduct();
                relatedProduct.setProduct_id(releated_product.names().optString(j));
                relatedProduct.setProduct_name(releated_product.getJSONObject(releated_product.names().optString(j)).optString("product_name"));
                relatedProduct.setImage(releated_product.getJSONObject(releated_product.names().optString(j)).optString("product_image"));
                relatedProduct.setSelling_price(releated_product.getJSONObject(releated_product.names().optString(j)).optString("selling_price"));
                relatedProducts.add(relatedProduct);
            }
            // Notified once after the loop, so the adapter redraws all new items together.
            relatedProductAdapter.notifyDataSetChanged();
            JSONArray pro_image=response.optJSONObject("data").optJSONObject("success").optJSONArray("pro_image");
            // Each array entry is read as a string URL; a non-string entry is converted by
            // optString.
            for (int i = 0; i < pro_image.length(); i++) {
                image_urls.add(pro_image.optString(i));
            }
            // Built only after all URLs are collected, because the adapter is filled once from
            // image_urls.
            setUpViewpager();
            // Replaces the "Price: Rs." text from product_info with the basicDetail price under a
            // "KD" prefix.
            txtPrice.setText("KD " + response.optJSONObject("data").optJSONObject("success").optJSONObject("basicDetail").optString("sell_price"));
            txtCategory.setText(response.optJSONObject("data").optJSONObject("success").optJSONObject("basicDetail").optString("brand_name"));
            txtDescription.setText(response.optJSONObject("data").optJSONObject("success").optJSONObject("basicDetail").optString("description"));
            // Shows size and unit joined by a space, for example "500 g" for size "500" and unit
            // "g".
            txtCount.setText(response.optJSONObject("data").optJSONObject("success").optJSONObject("basicDetail").optString("size") + " " + response.optJSONObject("data").optJSONObject("success").optJSONObject("basicDetail").optString("unit_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The count is the change in quantity, +1 or -1. If the product has no stored row, the
     * passed cartProduct is saved as it is, with its own quantity. If the new quantity is zero or
     * less, the row is deleted: for example, quantity 1 with -1 gives 0, the row is removed and
     * the add button returns. A null cartProduct throws inside the try, so the click does nothing.
     */
    private void updateCart(CartProduct cartProduct, int count) {
        try {
            CartProduct cartProductLocal = new Select().from(CartProduct.class)
                    .where("product_id=?", cartProduct.getProduct_id()).executeSingle();
            if (cartProductLocal != null) {
                // For example, a stored "2" with +1 gives 3, which is written back as text and
                // shown in the stepper.
                int qty = Integer.parseInt(cartProductLocal.getProduct_qty()) + count;
                if (qty <= 0) {
                    txtQty.setText(String.valueOf(qty));

                    new Delete().from(CartProduct.class).where("product_id=?", cartProduct.getProduct_id())
                            .execute();
                    // decideCart now finds no row, so the cartProduct field becomes null and the
                    // add button shows again.
                    decideCart();
                } else {
                    txtQty.setText(String.valueOf(qty));

                    new Update(CartProduct.class)
                            .set("product_qty=?", String.valueOf(qty))
                            .where("product_id=?", cartProduct.getProduct_id())
                            .execute();
                    decideCart();
                }
            } else {
                //Insert
                cartProduct.save();
                decideCart();
            }
            // Refreshes the badge after every change, because an insert or delete changes the row
            // count for this store.
            setCartCount();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the id of the first stored Customer, or an empty string. An empty table makes get(0)
     * throw, and the catch turns that into the empty string.
     */
    private String getCustomerId(){
        String customer_id = "";
        try {
            Customer customer=new Select().from(Customer.class).execute().get(0);
            if (customer.getCustomer_id() != null) {
                customer_id = customer.getCustomer_id();
            }
        }catch (Exception e){

        }
        return customer_id;
    }
    /***
     * Change Favorite Flag
     ***/
    private void changeFavoriteFlag(String product_id, String mod) {
        // Sends {"mod": mod, "data_arr": {customer_id, product_id}}, where mod is ADD_FAVORITE or
        // REMOVE_FAVORITE from the heart click.
        try {
            JSONObject parammap = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("customer_id", getCustomerId());
            data_arr.put("product_id", product_id);
            parammap.put("mod", mod);
            parammap.put("data_arr", data_arr);
            RequestQueue queue = Volley.newRequestQueue(this);
            String url = "https://console.retailer.example/sapi/v3/favorite-product";
            // Volley's constructor without a method argument uses POST when a body is given, which
            // it always is here.
            JsonObjectRequest request = new JsonObjectRequest(url,
                    parammap, new Response.Listener<JSONObject>() {
                // The reply is ignored and a failure is only logged, so the local favourite state
                // never follows the server.
                @Override
                public void onResponse(JSONObject response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                }
            });
            queue.add(request);

        } catch (Exception e) {

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so both calls cover the first display and any
        // return from a screen that changed the cart.
        setCartCount();
        decideCart();
    }

    //Set a cart count on toolbar
    public void setCartCount() {
        try {
            // Counts rows, not quantities: two rows for this store with quantities 3 and 1 show
            // "2".
            badgeCounter = new Select().from(CartProduct.class).where("store_id=?", store_id).execute().size();
            setBadgeCount(this, layerDrawable, String.valueOf(badgeCounter));
        } catch (Exception e) {

        }
    }

    /**
     * Reuses the existing badge layer when it is a BadgeDrawable, so repeated calls update one
     * badge instead of creating a new one each time.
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
        // mutate gives this drawable its own state, so changing its layer does not change other
        // drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    public void onShareClick(View view) {
        // Shares a text link that joins the product id and store id with an underscore, for
        // example id=42_7. Any failure opening the chooser is logged and swallowed.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "https://retailer.example/link/resolve?type=product&id=" + product_id + "_" + store_id);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, "Share "));
        } catch (Exception e) {
            Log.d(AboutBusinessScreen.class.getSimpleName(), "Error Occurred: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void onHelpClick(View view) {
        Intent questions = new Intent(this, QuestionsActivity.class);
        // The questions screen receives the product as a "context" extra such as "Product_42".
        questions.putExtra("context", "Product_" + product_id);
        startActivity(questions);
    }
}
