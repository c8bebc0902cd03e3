/*
 * Shows one store's detail screen: it reads a store id from the launching intent or a deep-link
 * URI, fetches that store's info as JSON with Volley, and fills the header, contact, rating,
 * address and category views. getStoreDetails renders any cached copy of the response at once and
 * then refreshes it from the network. Both paths go through handleResponse, the one place that
 * parses the JSON into fields and views. The fields it sets (store id, rating, review count,
 * coordinates) are read later by the click handlers. An app bar offset listener swaps the title,
 * header image and floating card animation as the toolbar collapses or expands.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.rpsarcade.models.CategoryModel;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

public class BusinessDetailActivity extends BaseActivity {

    /**
     * Views bound once in initView; handleResponse writes into them, and the click handlers read
     * the displayed name, phone and email back out of them.
     */
    private TextView store_address, about_store, about,
            txt_business_name, business_type_name, contact_name, contact_email,
            contact_mobile, distance,txtBusinessRatingCount;
    private ImageView store_image_view, image_business_pic, image_business;
    private AppBarLayout appBarLayout;
    private CardView floatingBtn;
    /**
     * Whether the floating card is considered visible; the expanded branch of the offset listener
     * sets it true and the end of the scale-down animation sets it false, so the collapse
     * animation plays once per collapse.
     */
    private boolean shown = true;
    /**
     * Starts as "listing" and is replaced by the response's store_activity value; store_id,
     * review_count and store_rating hold the latest values handleResponse parsed.
     */
    private String store_activity = "listing", store_id, review_count, store_rating;
    private String business_type_id;
    private String store_latitude, store_longitude;
    private RatingBar rating_business;
    private CustomDialog customDialog;
    private RelativeLayout layoutBusinessDetail;
    private Toolbar toolbar;

    private CallbackManager callbackManager;

    /**
     * Set when a cached response was already rendered, so getStoreDetails can skip the blocking
     * loading dialog.
     */
    private boolean response_delivered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detail);
        initView();
        // The intent extra is stored under "selected_store_id" before any deep-link override
        // below, so the saved value is always the extra.
        store_id = getIntent().getStringExtra("store_id");
        GlobalMethods.saveResponse("selected_store_id",store_id);
        // When the activity is opened from a URI, its store_id query parameter replaces the extra;
        // with no data URI, getData() returns null and the call throws, so the extra is kept.
        try {
            store_id = getIntent().getData().getQueryParameter("store_id");
            Toast.makeText(this, "id" + store_id, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }

        // The id is URI-encoded so characters such as spaces or slashes cannot change the request
        // path; this exact URL also serves as the cache key in getStoreDetails.
        String store_url = "https://console.storefront-api.example/sapi/v3/store-detail/customer_store_info/" + Uri.encode(store_id);
        getStoreDetails(store_url);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout_detail);

        // verticalOffset runs from 0 when the bar is fully expanded down to minus the total scroll
        // range when it is fully collapsed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private boolean isShow = true;
            private int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read once, on the first callback, and reused for every later
                // comparison.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Zero means fully collapsed, for example a range of 400 with an offset of -400;
                // the store name then moves into the toolbar title and the header image is hidden.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(txt_business_name.getText().toString());
                    collapsingToolbarLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    store_image_view.setVisibility(View.GONE);
                    // Setting isShow here lets the expanded branch run once when the bar leaves
                    // the collapsed state.
                    isShow = true;
                    // This branch runs on every callback at full collapse, but shown turns false
                    // when the animation ends, so the scale-down plays only once per collapse.
                    if (shown) {
                        floatingBtn.setVisibility(View.VISIBLE);
                        layoutBusinessDetail.setVisibility(View.VISIBLE);
                        shown = true;
                        Animation animZoomIn = AnimationUtils.loadAnimation(BusinessDetailActivity.this, R.anim.scale_down);
                        floatingBtn.startAnimation(animZoomIn);

                        animZoomIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                floatingBtn.setVisibility(View.GONE);
                                shown = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                    }
                } else if (isShow) {
                    store_image_view.setVisibility(View.VISIBLE);
                    // A single space rather than an empty string is used here to hide the title
                    // while the bar is expanded.
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                    floatingBtn.setVisibility(View.VISIBLE);
                    layoutBusinessDetail.setVisibility(View.VISIBLE);
                    // Re-arms shown so the next full collapse plays the scale-down animation
                    // again.
                    shown = true;
                    Animation animZoomIn = AnimationUtils.loadAnimation(BusinessDetailActivity.this, R.anim.scale_up);
                    floatingBtn.startAnimation(animZoomIn);
                }
            }
        });

    }

    private void initView() {

        txtBusinessRatingCount = findViewById(R.id.txt_business_rating_count);
        rating_business = findViewById(R.id.rating_business);
        business_type_name = findViewById(R.id.business_type_name);
        appBarLayout = findViewById(R.id.app_bar_detail);
        floatingBtn = findViewById(R.id.floating_btn);
        toolbar = findViewById(R.id.toolbar);
        layoutBusinessDetail = findViewById(R.id.layout_business_detail);
        about = findViewById(R.id.about);

        txt_business_name = findViewById(R.id.txt_business_name);

        store_address = findViewById(R.id.store_address);
        about_store = findViewById(R.id.about_store);
        store_image_view = findViewById(R.id.store_image);
        image_business_pic = findViewById(R.id.img_business_pic);
        image_business = findViewById(R.id.image_business);
        contact_name = findViewById(R.id.txt_contact_name);
        contact_email = findViewById(R.id.txt_contact_email);
        contact_mobile = findViewById(R.id.txt_contact_phone);
        distance = findViewById(R.id.distance);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens the query list for this store, passing the id and the name currently shown on screen.
     */
    public void onNavigateClick(View view) {
        Intent i = new Intent(this, QueryListingActivity.class);
        i.putExtra("store_id", store_id);
        i.putExtra("store_name", txt_business_name.getText().toString());
        startActivity(i);
    }

    /**
     * Shares a browse link that carries the current store_id; any failure to start the chooser is
     * only logged.
     */
    public void onShareClick(View view) {

        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, "http://storefront-app.example/store/browse?store_id=" + store_id);
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, "Share " + txt_business_name.getText().toString()));
        } catch (Exception e) {
            Log.d(HomeScreen.class.getSimpleName(), "Error Occurred: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void onPhoneClick(View view) {
        Snackbar.make(view, "Coming Soon", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shop reuses the call action, so it opens the dialer with the displayed phone number.
     */
    public void onShopClick(View view) {
        onCallClick(view);
    }

    /**
     * Opens the order list for this store with the same id and name extras as onNavigateClick.
     */
    public void onSmsClick(View view) {
        Intent i = new Intent(this, OrderListScreen.class);
        i.putExtra("store_id", store_id);
        i.putExtra("store_name", txt_business_name.getText().toString());
        startActivity(i);
    }

    public void onWhatsAppClick(View view) {
        Snackbar.make(view, "Coming Soon...", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Passes the rating and review count from the last parsed response; before any response
     * arrives, these extras are null.
     */
    public void onRatingsClick(View view) {
        startActivity(new Intent(this, FeedbackActivity.class)
                .putExtra("store_id", store_id).putExtra("review_count", review_count).putExtra("store_rating", store_rating));
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call; the
     * number is taken from the contact text view.
     */
    public void onCallClick(View view) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contact_mobile.getText().toString(), null)));
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps; the recipient is read from
     * the displayed contact email.
     */
    public void onEmailClick(View view) {
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", contact_email.getText().toString(), null));
        email.putExtra(Intent.EXTRA_SUBJECT, "Storefront: Mail Enquiry");
        email.putExtra(Intent.EXTRA_TEXT, " ");
        startActivity(Intent.createChooser(email, "Choose an app"));
    }

    /**
     * Cache-then-network: a stored response for this URL is rendered at once, then the network
     * response overwrites the cache and is rendered again, so handleResponse may run twice per
     * load.
     */
    private void getStoreDetails(String url) {
        response_delivered = false;
        // A new dialog is created on every call; the success and error listeners both dismiss it.
        customDialog = new CustomDialog(this);

        // Show the cached response first, then refresh it from the network
        String response = GlobalMethods.getResponse(url);
        if (null != response) {
            handleResponse(response);
            response_delivered = true;
        }
        // A fresh request queue is created for each load rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw body is cached under the URL before parsing, so the next visit can
                // render it at once even if parsing fails now.
                GlobalMethods.saveResponse(url, response);
                customDialog.dismiss();
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customDialog.dismiss();
                GlobalMethods.showToast(BusinessDetailActivity.this, getString(R.string.network_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };
        requestQueue.add(request);

        // The dialog is shown only when nothing was rendered from the cache; the request is
        // already queued, but its listeners run on the main thread after this method returns.
        if (!response_delivered)
            customDialog.show();

    }

    /**
     * Parses data.success.store_info when status_message equals "Success", ignoring case; any
     * other status is shown as a toast. If a nested object is missing, the following call throws
     * and the catch below leaves the views unchanged.
     */
    private void handleResponse(String response) {
        try {
            JSONObject mainObject = new JSONObject(response);
            if (mainObject.optString("status_message").equalsIgnoreCase("Success")) {
                JSONObject dataObject = mainObject.optJSONObject("data");
                JSONObject successObject = dataObject.optJSONObject("success");
                JSONObject storeObject = successObject.optJSONObject("store_info");
                String email = storeObject.optString("contact_email");
                String mobile = storeObject.optString("contact_mobile");
                String person = storeObject.optString("contact_person");
                String store_name = storeObject.optString("store_name");
                String business_type = storeObject.optString("business_type_name");
                String image = storeObject.optString("store_image");
                String about_us = storeObject.optString("about_us");
                String full_address = storeObject.optString("full_address");
                // optString returns an empty string for absent keys, which the empty checks below
                // rely on for coordinates and rating.
                store_rating = storeObject.optString("rating");
                review_count = storeObject.optString("review_count");
                // store_id is replaced with the server's value, so later share, rating and
                // navigation actions use the id from the response.
                store_id = storeObject.optString("store_id");
                business_type_id = storeObject.optString("business_type");
                store_activity = storeObject.optString("store_activity");
                store_latitude = storeObject.optString("latitude");
                store_longitude = storeObject.optString("longitude");
                // Delivery commitment and order limits are stored for other screens to read; these
                // writes happen before any view update that could throw.
                GlobalMethods.saveResponse("store_delivery_commitment", storeObject.optString("delivery_commitment"));
                GlobalMethods.saveValueInSharedPreferences(this, "minimum_order_amount", storeObject.optString("minimum_order_amount"));
                GlobalMethods.saveValueInSharedPreferences(this, "maximum_order_amount", storeObject.optString("maximum_order_amount"));

                txt_business_name.setText(store_name);
                setBusinessPic(business_type);
                business_type_name.setText(business_type);
                // "Locate" is shown when either coordinate is blank; otherwise getDistance
                // computes the distance, or also returns "Locate" when the saved shopping location
                // is unusable.
                distance.setText(store_latitude.isEmpty() || store_longitude.isEmpty() ? "Locate" : getDistance(Double.parseDouble(store_latitude), Double.parseDouble(store_longitude)));
                contact_name.setText(person);
                contact_mobile.setText(mobile);
                contact_email.setText(email);
                about_store.setText(Html.fromHtml(about_us));
                store_address.setText(full_address);
                about.setText("About " + store_name);
                // A blank rating shows zero stars; a non-numeric rating throws here and stops the
                // view updates that follow.
                rating_business.setRating(store_rating.isEmpty() ? 0 : Float.parseFloat(store_rating));
                // The review count is underlined inside parentheses, for example "(12)".
                txtBusinessRatingCount.setText(Html.fromHtml("(<u>"+review_count+"</u>)"));
                Glide.with(this).load(image)
                        .placeholder(R.drawable.shopview_banner).into(store_image_view);

                switch (store_activity) {
                    case "quick":
                    case "listing":
                    case "detail":
                    default:
                        break;

                }
            } else {
                GlobalMethods.showToast(BusinessDetailActivity.this, mainObject.optString("status_message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the business type name exactly and case-sensitively; any name not listed falls to
     * the default icon and color. The chosen icon goes to both image views, and the color goes to
     * the floating card.
     */
    private void setBusinessPic(String business_type) {
        CategoryModel categoryModel = new CategoryModel();
        switch (business_type) {
            case "Grocery":
                categoryModel.setCategoryImage(R.drawable.ic_grocery);
                categoryModel.setCategoryColor(R.color.colorGrocery);
                break;
            case "Shoes & Footwear":
                categoryModel.setCategoryImage(R.drawable.ic_shoe);
                categoryModel.setCategoryColor(R.color.colorShoe);
                break;
            case "Apparel & Fashions":
                categoryModel.setCategoryImage(R.drawable.ic_cloth);
                categoryModel.setCategoryColor(R.color.colorClothes);
                break;
            case "Bakery":
                categoryModel.setCategoryImage(R.drawable.ic_bakery);
                categoryModel.setCategoryColor(R.color.colorBakery);
                break;
            case "Books & Music":
                categoryModel.setCategoryImage(R.drawable.ic_book);
                categoryModel.setCategoryColor(R.color.colorBook);
                break;
            case "Chemist":
                categoryModel.setCategoryImage(R.drawable.ic_chemist);
                categoryModel.setCategoryColor(R.color.colorChemist);
                break;
            case "Doctor":
                categoryModel.setCategoryImage(R.drawable.ic_doctor);
                categoryModel.setCategoryColor(R.color.colorDoctor);
                break;
            case "Electronics":
                categoryModel.setCategoryImage(R.drawable.ic_electronics);
                categoryModel.setCategoryColor(R.color.colorElectronics);
                break;
            case "Fabrics & Linens":
                categoryModel.setCategoryImage(R.drawable.ic_fabrics);
                categoryModel.setCategoryColor(R.color.colorFabrics);
                break;
            case "Florist":
                categoryModel.setCategoryImage(R.drawable.ic_flower);
                categoryModel.setCategoryColor(R.color.colorFlorist);
                break;
            case "Fruits & Vegetables":
                categoryModel.setCategoryImage(R.drawable.ic_fruits);
                categoryModel.setCategoryColor(R.color.colorFruits);
                break;
            case "Furniture & Home Decorators":
                categoryModel.setCategoryImage(R.drawable.ic_furniture);
                categoryModel.setCategoryColor(R.color.colorFurniture);
                break;
            case "Gift Shop":
                categoryModel.setCategoryImage(R.drawable.ic_gift);
                categoryModel.setCategoryColor(R.color.colorGift);
                break;
            case "Jewellers":
                categoryModel.setCategoryImage(R.drawable.ic_jewelers);
                categoryModel.setCategoryColor(R.color.colorJewelers);
                break;
            case "Mobile Stores":
                categoryModel.setCategoryImage(R.drawable.ic_mobile);
                categoryModel.setCategoryColor(R.color.colorMobile);
                break;
            case "Restaurant":
                categoryModel.setCategoryImage(R.drawable.ic_restaurant);
                categoryModel.setCategoryColor(R.color.colorRestaurant);
                break;
            case "Salon":
                categoryModel.setCategoryImage(R.drawable.ic_salon);
                categoryModel.setCategoryColor(R.color.colorSalon);
                break;
            case "Spare Parts":
                categoryModel.setCategoryImage(R.drawable.ic_spare_part);
                categoryModel.setCategoryColor(R.color.colorSparePart);
                break;
            case "Watches & Opticals":
                categoryModel.setCategoryImage(R.drawable.ic_watches);
                categoryModel.setCategoryColor(R.color.colorWatches);
                break;
            default:
                categoryModel.setCategoryImage(R.drawable.ic_other);
                categoryModel.setCategoryColor(R.color.colorOther);

        }
        image_business_pic.setImageResource(categoryModel.getCategoryImage());
        image_business.setImageResource(categoryModel.getCategoryImage());
        // The category color is a resource id, so it is resolved to a color value before being
        // applied to the card.
        floatingBtn.setCardBackgroundColor(getResources().getColor(categoryModel.getCategoryColor()));

    }


    //<--------------------Distance from the saved shopping location to the store--------------------->

    private String getDistance(double latitude, double longitude){

        // Parsing comes before the emptiness check, so a blank or missing saved location throws
        // and the catch returns "Locate".
        try {
            String personal_latitude = GlobalMethods.getResponse("shopping_latitude");
            String personal_longitude = GlobalMethods.getResponse("shopping_longitude");
            double shoppingLatitude = Double.parseDouble(personal_latitude);
            double shoppingLongitude = Double.parseDouble(personal_longitude);

            if(!personal_latitude.equalsIgnoreCase("") && !personal_longitude.equalsIgnoreCase("")) {
                // Spherical law of cosines: the cosine of the central angle comes from both
                // latitudes and the longitude difference.
                double theta = shoppingLongitude - longitude;

                double dist = Math.sin(deg2rad(shoppingLatitude)) * Math.sin(deg2rad(latitude))
                        + Math.cos(deg2rad(shoppingLatitude)) * Math.cos(deg2rad(latitude)) * Math.cos(deg2rad(theta));
                // acos gives the central angle in radians; it is then converted to degrees of arc.
                dist = Math.acos(dist);
                dist = rad2deg(dist);
                // Degrees times 60 gives nautical miles, times 1.1515 gives statute miles, and
                // times 1.609344 gives kilometres. For example, a shopping point at 0,0 and a
                // store at 0,1 is 1 degree apart, which gives 111.18957696 km, formatted as
                // "111.19 KM".
                dist = dist * 60 * 1.1515 * 1.609344;
                // The pattern keeps at most three decimals and drops trailing zeros.
                return new DecimalFormat("#.###").format(dist) + " KM";
            }
        }catch (Exception e){

        }
        return "Locate";
    }

    //<-----------------------degrees to radians----------------->

    private double deg2rad(double deg){
        return (deg * Math.PI / 180.0);

    }

    //<---------------------radians to degrees------------->
    private double rad2deg(double rad){
        return (rad * 180.0 / Math.PI);
    }


    /**
     * Offers typed or image ordering in a bottom sheet; each choice starts its screen and then
     * dismisses the sheet.
     */
    public void onAttachClick() {
        View sheetView = View.inflate(this, R.layout.dialog_quick_or_camera_order, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(sheetView);
        mDialog.setCancelable(true);

        View view_image_order = sheetView.findViewById(R.id.view_image_order);
        View view_type_order = sheetView.findViewById(R.id.view_type_order);

        view_type_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BusinessDetailActivity.this, TypeOrderActivity.class));
                mDialog.dismiss();
            }
        });

        view_image_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BusinessDetailActivity.this, ImageOrderActivity.class));
                mDialog.dismiss();
            }
        });

        mDialog.show();

    }

    /**
     * Sends the store's coordinates as the maps destination parameter; if no response has been
     * parsed yet, both values are null and the destination becomes "null,null".
     */
    public void onDistanceClick(View view) {
        String destination = store_latitude+","+ store_longitude;
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr="+destination));
        startActivity(i);
    }

    /**
     * Lets a layout view trigger the same back navigation as the system back action.
     */
    public void onBackPress(View view) {
        onBackPressed();
    }
}
