/*
 * Shows a store's reviews together with its average rating and rating count, and opens the screen
 * for writing a new review. Two independent POST requests go to the same store-review endpoint.
 * RATING_LIST fills the rating bar and count once, and REVIEW_LIST fetches reviews ten at a time
 * from an offset. Each returned review is mapped to a Review and then to a FeedbackModel, which is
 * appended to the list the adapter shows. The start offset and the is_loading flag are shared by
 * the scroll listener and loadReviews, and they drive paging: a downward scroll while no page is
 * loading requests ten more from the current list size.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.adapters.FeedbackAdapter;
import in.shopview.rpsarcade.models.FeedbackModel;
import in.shopview.rpsarcade.models.Review;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    private RecyclerView rcyFeedback;
    /**
     * Owned by this activity and shared with the adapter; loadReviews appends to it and notifies
     * the adapter.
     */
    private ArrayList<FeedbackModel> feedbackModels = new ArrayList<>();
    private FeedbackAdapter adapter;
    private RatingBar rating_feedback;
    private TextView review_count;
    private String store_id;
    /**
     * start and limit are kept as strings because they are sent as string values in data_arr;
     * start is rewritten before each scroll-triggered page.
     */
    private String start = "0", limit = "10", customer_id = "";
    /**
     * True while a REVIEW_LIST request is queued and unanswered; it stops the scroll listener from
     * stacking page requests.
     */
    private boolean is_loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Runs before the adapter is attached, because the layout manager and adapter are set on
        // the RecyclerView that initView looks up.
        initView();
        adapter = new FeedbackAdapter(FeedbackActivity.this, feedbackModels);
        rcyFeedback.setLayoutManager(new LinearLayoutManager(FeedbackActivity.this, LinearLayoutManager.VERTICAL, false));
        rcyFeedback.setAdapter(adapter);
        // Precondition: the intent must carry "store_id"; it is read before getRating and
        // loadReviews because both send it.
        store_id = getIntent().getExtras().getString("store_id");
        getRating();
        rcyFeedback.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    if (!is_loading) {
                        // The next offset is the number of reviews already shown; e.g. after two
                        // pages of 10, start becomes "20".
                        start = String.valueOf(feedbackModels.size());
                        loadReviews();
                    }
                }
            }
        });
        // First page, using the initial start of "0".
        loadReviews();
    }

    private void initView() {
        rcyFeedback = findViewById(R.id.rcy_feedback);
        review_count = findViewById(R.id.review_count);
        rating_feedback = findViewById(R.id.rating_feedback);
    }

    public void onWriteFeedbackClick(View view) {
        // Passes the same store id on so the new review is written for this store.
        startActivity(new Intent(FeedbackActivity.this, WriteFeedbackActivity.class).putExtra("store_id", store_id));
    }

    /**
     * Posts a REVIEW_LIST request for limit reviews from offset start and appends each result to
     * feedbackModels. On failure it clears is_loading and shows a network-error toast; an
     * exception while building the request is swallowed and nothing is sent.
     */
    private void loadReviews() {
        try {
            JSONObject obj = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            data_arr.put("start", start);
            data_arr.put("limit", limit);
            data_arr.put("whiteLabel", "Gold");
            // Sent as a filter value; the server decides which reviews it matches.
            data_arr.put("approval_status", "1");
            obj.put("mod", "REVIEW_LIST");
            obj.put("data_arr", data_arr);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://console.storefront.example/sapi/v3/store-review", obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing, so a response that fails to parse still allows the
                    // next page request.
                    is_loading = false;
                    try {
                        JSONObject data = response.optJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("success");
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(k);
                            Review review = new Review();
                            review.setReview_id(jsonObject.optString("review_id"));
                            review.setProduct_id(jsonObject.optString("store_id"));
                            review.setCustomer_id(jsonObject.optString("customer_id"));
                            review.setCustomer_name(jsonObject.optString("customer_name"));
                            review.setReview_title(jsonObject.optString("review_title"));
                            review.setReview_description(jsonObject.optString("review_description"));
                            review.setRating(jsonObject.optString("rating"));
                            review.setDate_added(jsonObject.optString("date_added"));
                            // The list view never lets a review be edited, and every entry is
                            // typed as a review.
                            review.setEditable("no");
                            review.setApproval_status(jsonObject.optString("approval_status_name"));
                            review.setType("review");
                            FeedbackModel model = new FeedbackModel();
                            model.setProfileImageResource(R.drawable.ic_user);
                            // The rating arrives as a string; a non-numeric value throws
                            // NumberFormatException, the catch below ends the loop, and items
                            // already appended stay in the list.
                            model.setRating(Float.parseFloat(review.getRating()));
                            model.setTime(review.getDate_added());
                            model.setProfileName(review.getCustomer_name());
                            model.setDescription(review.getReview_description());
                            feedbackModels.add(model);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    is_loading = false;
                    GlobalMethods.showToast(FeedbackActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // A new queue is created for each page request.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsonObjectRequest);
            // Set after queuing; listeners run on the main thread, so none of them can clear the
            // flag first.
            is_loading = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends one entry built from fixed literal values and does not notify the adapter.
     */
    private void add() {
        FeedbackModel model = new FeedbackModel();
        model.setProfileImageResource(R.drawable.ic_user);
        model.setRating(Float.parseFloat("2.0"));
        model.setTime("Today, 10:05 AM");
        model.setProfileName("Johnathan Smith");
        model.setDescription("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor " +
                "incididunt ut labore et dolore magna.");
        feedbackModels.add(model);
    }

    /**
     * Posts RATING_LIST for the store and passes the response to handleRatings; a network error
     * only shows a toast, leaving the rating bar and count as they were.
     */
    private void getRating() {
        try {
            String url = "https://console.storefront.example/sapi/v3/store-review";
            JSONObject object = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            object.put("mod", "RATING_LIST");
            object.put("data_arr", data_arr);
            RequestQueue requestQueue = Volley.newRequestQueue(FeedbackActivity.this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    handleRatings(jsonObject);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    GlobalMethods.showToast(FeedbackActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads data.success.user_count and data.success.avg_rating; a missing data or success object
     * throws, and the catch leaves both views unchanged.
     */
    private void handleRatings(JSONObject jsonObject) {
        try {
            Log.d("RATINGS", jsonObject.toString());
            JSONObject data = jsonObject.optJSONObject("data");
            JSONObject success = data.optJSONObject("success");
            int user_count = success.optInt("user_count");
            // optDouble yields NaN when avg_rating is absent, and NaN survives the string round
            // trip; e.g. 4.5 becomes "4.5" and then 4.5f.
            float avg_rating = Float.parseFloat(String.valueOf(success.optDouble("avg_rating")));
            rating_feedback.setRating(avg_rating);
            // The count is shown underlined in brackets; e.g. user_count 12 renders as "(12)".
            review_count.setText(Html.fromHtml("(<u>" + user_count + "</u>)"));
        } catch (Exception ignored) {
        }
    }
}
