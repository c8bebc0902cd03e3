/*
 * Shows one store's profile screen from a JSON object passed in the fragment arguments under
 * "storeInfo": image slider, about text, address, order range, opening hours, contact actions,
 * featured products, reviews and loyalty points. onCreateView parses that JSON first and then
 * calls init, which reads it to fill the views, wire the click handlers and start the product and
 * review requests; only after that does it load the customer and ask for loyalty points. Each
 * network call runs on Volley and writes its result back into the views or into the lists that
 * back the two RecyclerView adapters. Review paging shares the start and is_loading fields between
 * the scroll listener and the response callbacks.
 */
package in.shopview.rpsarcade.store.fragments;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.airbnb.lottie.LottieAnimationView;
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
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.ComplaintListingActivity;
import in.shopview.rpsarcade.QueryListingActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.WriteFeedbackActivity;
import in.shopview.rpsarcade.activities.AboutBusinessScreen;
import in.shopview.rpsarcade.activities.StoreChatActivity;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.adapters.FeedbackAdapter;
import in.shopview.rpsarcade.adapters.RelatedProductAdapter;
import in.shopview.rpsarcade.models.FeedbackModel;
import in.shopview.rpsarcade.models.RelatedProduct;
import in.shopview.rpsarcade.models.Review;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.store.adapters.SliderAdapterExample;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.utilities.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutStoreFragment extends Fragment {
    private SliderView sliderView;
    private CardView moreView, callView, emailView, chatView, shareView;
    private TextView aboutStore, fullAddress, minOrderAmount, areaName, openCloseTime, openNow;

    private View fakeView;
    private RecyclerView recyclerView, rcyFeedback;
    private View featuredProductsView;
    private RelatedProductAdapter mAdapter;
    /**
     * Backing list for the horizontal featured-products adapter; handleData appends to it and then
     * notifies the adapter.
     */
    private ArrayList<RelatedProduct> products = new ArrayList<>();
    /**
     * Parsed store record; init and every click handler read it, so it must be set before init
     * runs.
     */
    private JSONObject storeInfo;


    private FeedbackAdapter adapterReviews;
    /**
     * Backing list for the review adapter; loadReviews appends each page here, and its size gives
     * the offset of the next page.
     */
    private ArrayList<FeedbackModel> feedbackModels = new ArrayList<>();

    /**
     * Paging values are kept as strings because they go straight into the review request body;
     * start is reset from the list size before each later page.
     */
    private String start = "0";
    private String limit = "10", customer_id = "";
    private TextView review_count;
    private RatingBar rating_feedback;

    /**
     * True from the moment a review request is queued until either of its callbacks runs, so
     * scrolling cannot queue a second page while one is in flight.
     */
    private boolean is_loading=false;
    private String store_id;

    /**
     * Returns a fragment with no arguments, so the caller must set a bundle holding the
     * "storeInfo" JSON string before the view is created.
     */
    public static AboutStoreFragment getInstance() {
        return new AboutStoreFragment();
    }

    private LottieAnimationView lottieView;
    private View loyaltyCard;
    private TextView loyaltyCount, loyaltyWorth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_store, container, false);

        try {
            // Must come before init, which calls storeInfo.optString with no null check; if the
            // argument is missing or is not valid JSON, the exception is only printed and
            // storeInfo stays null.
            storeInfo = new JSONObject(getArguments().getString("storeInfo"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        init(view);
        // Loads customer_id before getLoyaltyInfo, which sends it; init has already set store_id
        // by this point.
        setUser();

        lottieView.setAnimation("loyalty.json");
        // The card opens the loyalty screen for this store; getLoyaltyInfo decides whether the
        // card is made visible.
        loyaltyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), in.shopview.rpsarcade.loyalty.LoyaltyScreen.class).putExtra("store_id", store_id));
            }
        });

        // Runs last because it needs both customer_id from setUser and store_id from init.
        getLoyaltyInfo();
        return view;
    }

    /**
     * Looks up every view, fills them from storeInfo and starts the product, rating and first
     * review-page requests, so it must run after storeInfo is parsed.
     */
    private void init(View view) {
        sliderView = view.findViewById(R.id.imageSlider);
        moreView = view.findViewById(R.id.moreView);
        callView = view.findViewById(R.id.callView);
        emailView = view.findViewById(R.id.emailView);
        chatView = view.findViewById(R.id.chatView);
        aboutStore = view.findViewById(R.id.aboutStore);
        fullAddress = view.findViewById(R.id.fullAddress);
        minOrderAmount = view.findViewById(R.id.minOrderAmount);
        recyclerView = view.findViewById(R.id.recyclerView);
        fakeView = view.findViewById(R.id.fakeView);
        areaName = view.findViewById(R.id.areaName);
        openCloseTime = view.findViewById(R.id.openCloseTime);
        openNow = view.findViewById(R.id.openNow);
        shareView = view.findViewById(R.id.shareView);
        featuredProductsView = view.findViewById(R.id.featuredProductsView);
        lottieView = view.findViewById(R.id.lottieView);
        loyaltyCard = view.findViewById(R.id.loyaltyCard);
        loyaltyCount = view.findViewById(R.id.loyaltyCount);
        loyaltyWorth = view.findViewById(R.id.loyaltyWorth);

        // The slider adapter gets only the single store_image string, and the slider cycles
        // through its pages back and forth every 4 seconds.
        SliderAdapterExample adapter = new SliderAdapterExample(getContext(), storeInfo.optString("store_image"));

        sliderView.setSliderAdapter(adapter);
        sliderView.setIndicatorAnimation(IndicatorAnimations.WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        sliderView.setScrollTimeInSec(4);
        sliderView.startAutoCycle();


        products.clear();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Records the current store id under the key "selected_store_id" through GlobalMethods.
        GlobalMethods.saveResponse("selected_store_id", storeInfo.optString("store_id"));

        mAdapter = new RelatedProductAdapter(getActivity(), getContext(), products);
        recyclerView.setAdapter(mAdapter);

        // Runs only after mAdapter is set, because loadData calls notifyDataSetChanged on it and
        // the response later appends to products.
        loadData();

        aboutStore.setText(Html.fromHtml(storeInfo.optString("about_us")));
        fullAddress.setText(storeInfo.optString("full_address"));
        areaName.setText(storeInfo.optString("address_2"));
        // Shows the order range in rupees, for example minimum 100 and maximum 2000 gives "₹ 100 -
        // ₹ 2000".
        minOrderAmount.setText("₹ " + storeInfo.optString("minimum_order_amount") + " - ₹ " + storeInfo.optString("maximum_order_amount"));

        try {
            String openTime = storeInfo.optString("store_open_time"), closeTime = storeInfo.optString("store_close_time");
            // An empty open time or the literal text "null" replaces both open and close times
            // with 08:00 and 21:00, even if a close time was sent.
            if (openTime.isEmpty() || openTime.equalsIgnoreCase("null")) {
                openTime = "08:00";
                closeTime = "21:00";
            }

            // Times arrive as 24-hour "HH:mm" and are shown in 12-hour form, for example 21:00
            // becomes "09:00 PM"; the converted strings are parsed again below, so they must match
            // "hh:mm aa" or the catch skips the open/closed label.
            String openHour = Helper.changeDateFormate(openTime, "HH:mm", "hh:mm aa");
            String closeHour = Helper.changeDateFormate(closeTime, "HH:mm", "hh:mm aa");
            openCloseTime.setText(openHour + "-" + closeHour);

            // Parsing all three values through the same "hh:mm aa" pattern drops the date, so only
            // clock times to the minute are compared.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
            String currentHour = sdf.format(Calendar.getInstance().getTime());

            Date openDate = sdf.parse(openHour);
            Date closeDate = sdf.parse(closeHour);
            Date currentDate = sdf.parse(currentHour);

            // Open needs open < now < close, both strict: with 08:00 to 21:00, 14:30 shows "Open
            // Now", while 08:00 exactly or 21:00 and later show "Closed".
            if (currentDate.before(closeDate)) {
                if (currentDate.after(openDate)) {
                    openNow.setText("Open Now");
                    openNow.setTextColor(Color.parseColor("#4a4a4a"));
                } else {
                    openNow.setText("Closed");
                    openNow.setTextColor(Color.parseColor("#b71c1c"));
                }
            } else {
                openNow.setText("Closed");
                openNow.setTextColor(Color.parseColor("#b71c1c"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The "more" card goes straight to the query list for this store and passes the store id
        // and name.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), QueryListingActivity.class);
                intent.putExtra("store_id", storeInfo.optString("store_id"));
                intent.putExtra("store_name", storeInfo.optString("store_name"));
                startActivity(intent);
            }
        });

        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the contact number filled in; the user
                // still places the call.
                Intent dialer = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", storeInfo.optString("contact_mobile"), null));
                startActivity(dialer);
            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mailto SENDTO intent addressed to contact_email, with a fixed subject and a
                // one-space body, shown through an app chooser.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", storeInfo.optString("contact_email"), null));
                email.putExtra(Intent.EXTRA_SUBJECT, "Marketly: Mail Enquiry");
                email.putExtra(Intent.EXTRA_TEXT, " ");
                startActivity(Intent.createChooser(email, "Choose an app"));
            }
        });

        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), StoreChatActivity.class);
                intent.putExtra("store_id", storeInfo.optString("store_id"));
                startActivity(intent);
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    // Shares a plain-text link built from store_id, which init has already set by
                    // the time the user can tap.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://links.example/link/resolve?type=store&id=" + store_id);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, "Share "));
                } catch (Exception e){
                    Log.d(AboutBusinessScreen.class.getSimpleName(),"Error Occurred: "+ e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        rcyFeedback = view.findViewById(R.id.rcy_feedback);
        review_count = view.findViewById(R.id.review_count);
        rating_feedback = view.findViewById(R.id.rating_feedback);

        adapterReviews = new FeedbackAdapter(getContext(),feedbackModels);
        rcyFeedback.setLayoutManager(new LinearLayoutManager(getContext()));
        rcyFeedback.setAdapter(adapterReviews);

        // Second call to setUser; onCreateView calls it again after init returns.
        setUser();

        // Must be set before getRating and loadReviews below, which put store_id into their
        // request bodies.
        store_id = storeInfo.optString("store_id");

        getRating();

        // Loads the next page on any downward scroll while no request is pending; after 10 reviews
        // have been loaded, start becomes "10" and limit stays "10".
        rcyFeedback.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0) {
                    if(!is_loading) {
                        start = String.valueOf(feedbackModels.size());
                        loadReviews();
                    }
                }
            }
        });
        // First page, with start still "0".
        loadReviews();

        view.findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),
                        WriteFeedbackActivity.class).putExtra("store_id",store_id));
            }
        });

        String home_delivery = storeInfo.optString("home_delivery");
        // Any home_delivery value other than "yes" (case ignored), including a missing one, hides
        // featured products and disables the email, more and chat cards.
        if(home_delivery.equalsIgnoreCase("yes")) {
            featuredProductsView.setVisibility(View.VISIBLE);
            changeDeliveryOptions(true);
        } else {
            featuredProductsView.setVisibility(View.GONE);
            changeDeliveryOptions(false);
        }

        // Tells the host screen about the fake view only when the host is StoreHomeScreen.
        if(getActivity() instanceof StoreHomeScreen) {
            ((StoreHomeScreen) getActivity()).changeFakeViewVisibility();
        }
    }

    /**
     * Enables or disables the email, more and chat cards together and shows them white when
     * enabled or grey when disabled; the call and share cards are left alone.
     */
    private void changeDeliveryOptions(boolean deliveryAvailable) {
        emailView.setEnabled(deliveryAvailable);
        moreView.setEnabled(deliveryAvailable);
        chatView.setEnabled(deliveryAvailable);

        if(deliveryAvailable) {
            emailView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            moreView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            chatView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            emailView.setCardBackgroundColor(Color.parseColor("#ced0da"));
            moreView.setCardBackgroundColor(Color.parseColor("#ced0da"));
            chatView.setCardBackgroundColor(Color.parseColor("#ced0da"));
        }
    }

    //popup window
    private void showPopup(View view) {
        // Builds a focusable popup below the anchor view with entries for complaints and
        // enquiries; each entry closes the popup before opening its screen.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.more_popup_view,
                null);

        final PopupWindow mypopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Elevation is set only on API 21 and above, where PopupWindow.setElevation exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mypopupWindow.setElevation(10.0f);
        }

        popupView.findViewById(R.id.complaintView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mypopupWindow.dismiss();
                Intent intent = new Intent(getContext(), ComplaintListingActivity.class);
                intent.putExtra("store_id", storeInfo.optString("store_id"));
                intent.putExtra("order_id", "");
                intent.putExtra("store_name", storeInfo.optString("store_name"));
                startActivity(intent);
            }
        });

        popupView.findViewById(R.id.enquiryView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mypopupWindow.dismiss();
                Intent intent = new Intent(getContext(), QueryListingActivity.class);
                intent.putExtra("store_id", storeInfo.optString("store_id"));
                intent.putExtra("store_name", storeInfo.optString("store_name"));
                startActivity(intent);
            }
        });

        mypopupWindow.showAsDropDown(view);
    }

    /**
     * Builds a Solr select query for the first 15 products of this store, sorted by the saved
     * "sortFilter" preference or by product_name ASC when none is saved.
     */
    private void loadData() {
        try {
            String sort = GlobalMethods.getFromSharedPreferences(getContext(), "sortFilter");
            String SORT_FIELD = "";
            if (sort.isEmpty()) {
                SORT_FIELD = "product_name ASC";
            } else {
                SORT_FIELD = sort;
            }
            String QUERY_FIELD = "q=store_id:" + storeInfo.optString("store_id");

            String PARAMETERS = QUERY_FIELD + "&start=0&rows=15&sort=" + SORT_FIELD;
            String URL = "https://" + GlobalData.SOLR_HOST + "/solr/sv-products-console/select?" + PARAMETERS;
            // Spaces in the sort field must be encoded; for example store 42 with the default sort
            // ends in "q=store_id:42&start=0&rows=15&sort=product_name%20ASC".
            String sURL = URL.replaceAll(" ", "%20");
            fetchData(sURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs before the asynchronous response arrives, so it redraws the list as it stands
        // now; handleData notifies again as items are added.
        mAdapter.notifyDataSetChanged();
    }

    private void fetchData(String URL) {
        Log.d(StoreProductListFragment.class.getSimpleName(), URL);
        // Builds a new request queue for this call and sends the Solr headers from GlobalMethods.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest strReq = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    handleData(obj);
                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getSolrApiHeaders();
            }
        };
        // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum retry count
        // and the backoff multiplier; here the timeout is 30 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    /**
     * Reads response.docs and turns each doc into a RelatedProduct with id, name, sell price and
     * image; a missing response or docs key throws inside the try and adds nothing.
     */
    private void handleData(JSONObject response) {
        try {
            JSONArray array = response.optJSONObject("response").optJSONArray("docs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                RelatedProduct model = new RelatedProduct();
                // optInt gives 0 when product_id is missing or not numeric, so such products get
                // the id "0".
                model.setProduct_id(String.valueOf(jsonObject.optInt("product_id")));
                model.setProduct_name(jsonObject.optString("product_name"));
                model.setSelling_price(jsonObject.optString("sell_price"));
                model.setImage(jsonObject.optString("product_image"));

                // Skips a product when contains finds one equal to it already in the list.
                if (!products.contains(model)) {
                    products.add(model);
                }
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts a REVIEW_LIST request for one page of reviews with approval_status "1" and appends the
     * results to feedbackModels.
     */
    private void loadReviews(){
        try {
            JSONObject jsonObjectMain = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("store_id",store_id);
            jsonObject.put("start",start);
            jsonObject.put("limit",limit);
            jsonObject.put("whiteLabel","Gold");
            jsonObject.put("approval_status","1");

            jsonObjectMain.put("mod","REVIEW_LIST");
            jsonObjectMain.put("data_arr",jsonObject);

            RequestQueue requestQueue = App.getRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest =
                    new JsonObjectRequest("https://console.example/sapi/v3/store-review",
                            jsonObjectMain, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared before parsing, so a malformed page does not block later
                            // scroll loads.
                            is_loading=false;
                            try{
                                JSONArray jsonArray = response.optJSONObject("data").optJSONArray("success");
                                for (int i=0;i<jsonArray.length();i++) {
                                    JSONObject item = jsonArray.optJSONObject(i);
                                    Review review = new Review();
                                    review.setReview_id(item.optString("review_id"));
                                    // The store id from the response is kept through
                                    // setProduct_id.
                                    review.setProduct_id(item.optString("store_id"));
                                    review.setCustomer_id(item.optString("customer_id"));
                                    review.setCustomer_name(item.optString("customer_name"));
                                    review.setReview_title(item.optString("review_title"));
                                    review.setReview_description(item.optString("review_description"));
                                    review.setRating(item.optString("rating"));
                                    review.setDate_added(item.optString("date_added"));
                                    review.setEditable("no");
                                    review.setApproval_status(item.optString("approval_status_name"));
                                    review.setType("review");

                                    FeedbackModel feedbackModel = new FeedbackModel();
                                    feedbackModel.setId(review.getReview_id());
                                    feedbackModel.setProfileImageResource(R.drawable.ic_user);
                                    // Float.parseFloat throws on a missing or non-numeric rating,
                                    // and the catch around the whole loop then drops that review
                                    // and every later one in the page.
                                    feedbackModel.setRating(Float.parseFloat(review.getRating()));
                                    feedbackModel.setTime(review.getDate_added());
                                    feedbackModel.setProfileName(review.getCustomer_name());
                                    feedbackModel.setDescription(review.getReview_description());
                                    feedbackModel.setProfileImage(item.optString("profile_image"));

                                    // Skips a review when contains finds one equal to it already
                                    // in the list, so a page fetched twice from the same offset
                                    // does not add those reviews again.
                                    if(!feedbackModels.contains(feedbackModel)) {
                                        feedbackModels.add(feedbackModel);
                                    }
                                    adapterReviews.notifyDataSetChanged();
                                }
                            } catch (Exception e){
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            is_loading=false;
                            // Stops before getString when the fragment is no longer attached,
                            // because getString needs a host.
                            if (!isAdded()) return;
                            GlobalMethods.showToast(getContext(),getString(R.string.network_error));
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return GlobalMethods.getApiHeaders();
                        }
                    };
            requestQueue.add(jsonObjectRequest);
            // Set after the request is queued; Volley calls back on the main thread later, so this
            // always runs before either callback resets the flag.
            is_loading=true;
        } catch (Exception e){
        }
    }
    /**
     * Posts a RATING_LIST request for store_id and hands the response to handleRatings, which
     * fills the star bar and the review count.
     */
    private void getRating(){
        try {
            JSONObject jsonObjectMain = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("store_id",store_id);

            jsonObjectMain.put("mod","RATING_LIST");
            jsonObjectMain.put("data_arr",jsonObject);

            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest =
                    new JsonObjectRequest("https://console.example/sapi/v3/store-review",
                            jsonObjectMain, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleRatings(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isAdded()) return;
                            GlobalMethods.showToast(getContext(),getString(R.string.network_error));
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return GlobalMethods.getApiHeaders();
                        }
                    };
            // Uses a 0 ms initial timeout and one retry through DefaultRetryPolicy.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e){
        }

    }

    /**
     * Expects data.success to hold user_count and avg_rating; any missing object throws inside the
     * try and leaves both views unchanged.
     */
    private void handleRatings(JSONObject response){
        try {
            Log.d("RATINGS",response.toString());
            JSONObject obj = response.optJSONObject("data").optJSONObject("success");
            int user_count = obj.optInt("user_count");
            // The double goes through a string to become a float, for example 4.25 becomes 4.25f
            // for the RatingBar.
            float avgRating = Float.parseFloat(String.valueOf(obj.optDouble("avg_rating")));
            rating_feedback.setRating(avgRating);
            // The count is shown underlined in parentheses, for example 12 gives "(12)".
            review_count.setText(Html.fromHtml("(<u>"+user_count+"</u>)"));
        } catch (Exception e){

        }
    }

    /**
     * Takes the first User row stored through ActiveAndroid; if the table is empty, get(0) throws,
     * the exception is printed and customer_id stays "".
     */
    private void setUser(){
        try {
            User user = new Select().from(User.class).execute().get(0);
            if (user!=null) {
                customer_id = user.getCustomer_id();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lets code outside this fragment show or hide the fake view; it must be called after init has
     * looked the view up.
     */
    public void changeFakeViewVisibility(int visibility) {
        fakeView.setVisibility(visibility);
    }

    /**
     * Posts a STORE_LOYALTY_POINT request with customer_id and store_id and fills the loyalty card
     * from data.success.
     */
    private void getLoyaltyInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "STORE_LOYALTY_POINT");
            JSONObject inner = new JSONObject();
            inner.put("customer_id", customer_id);
            inner.put("store_id", store_id);
            jsonObject.put("data_arr", inner);

            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    "https://console.example/sapi/v3/customer-update-detail", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only a "status" of "200" (compared as text) updates the card; any other
                    // status leaves it as it was.
                    if(response.optString("status").equalsIgnoreCase("200")) {
                        String balance_point = response.optJSONObject("data").optJSONObject("success").optString("balance_point");
                        String point_value = response.optJSONObject("data").optJSONObject("success").optString("point_value");
                        loyaltyCount.setText(balance_point);
                        // Shows the money value of the points, for example point_value 50 gives
                        // "loyalty points available worth ₹ 50".
                        loyaltyWorth.setText("loyalty points available worth ₹ "+point_value);

                        // The card is made visible only when the balance is not "0" and
                        // customer_id is not "-1"; nothing here hides it again.
                        if(!balance_point.equalsIgnoreCase("0") && !customer_id.equalsIgnoreCase("-1")) {
                            loyaltyCard.setVisibility(View.VISIBLE);
                        }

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
            // 20 second timeout with a retry count of 0.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
