/*
 * Shows one store's approved reviews with an average rating and a review count. onCreateView binds
 * the list and reads the customer and store id. It then fires the rating request and the first
 * page of reviews, and the scroll listener loads further pages; the write button opens
 * WriteFeedbackActivity for the store. Both requests post to the same store-review endpoint with
 * different "mod" values. Each review is mapped into a FeedbackModel for FeedbackAdapter. The
 * fields start, is_loading and customDialog are shared by loadReviews, its listeners and the
 * scroll listener.
 */
package in.shopview.rpsarcade.aboutStoreFragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.WriteFeedbackActivity;
import in.shopview.rpsarcade.adapters.FeedbackAdapter;
import in.shopview.rpsarcade.models.FeedbackModel;
import in.shopview.rpsarcade.models.Review;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewsFragment extends Fragment {
    private RecyclerView rcy_feedback;
    private TextView review_count;
    private RatingBar rating_feedback;
    private FeedbackAdapter adapter;
    private ArrayList<FeedbackModel> feedbackModels = new ArrayList<>();
    /**
     * start is the paging offset sent with each REVIEW_LIST request and limit is the page size,
     * both kept as strings, as they go into the request body that way.
     */
    private String start = "0", limit = "10";
    private String customer_id = "";
    /**
     * Replaced on each loadReviews call; the listeners dismiss whatever dialog this field holds
     * when they run.
     */
    private CustomDialog customDialog;
    /**
     * True from queueing a review request until a listener runs; scrolling asks for no page while
     * it is set.
     */
    private boolean is_loading = false;
    private String store_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reviews, container, false);
        rcy_feedback = view.findViewById(R.id.rcy_feedback);
        review_count = view.findViewById(R.id.review_count);
        rating_feedback = view.findViewById(R.id.rating_feedback);
        adapter = new FeedbackAdapter(getContext(), feedbackModels);
        rcy_feedback.setLayoutManager(new LinearLayoutManager(getContext()));
        rcy_feedback.setAdapter(adapter);
        setUser();
        // store_id must be read before getRating and loadReviews, which put it in their request
        // bodies.
        store_id = getArguments().getString("store_id");
        getRating();
        rcy_feedback.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any downward scroll with no pending request loads the next page. The offset is
                // the count already shown, so with 10 reviews loaded start becomes "10".
                if(dy > 0){
                    if(!is_loading){
                        start = String.valueOf(feedbackModels.size());
                        loadReviews();
                    }
                }
            }
        });
        // The first page uses start "0" from the field's initial value.
        loadReviews();
        view.findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), WriteFeedbackActivity.class)
                        .putExtra("store_id", store_id));
            }
        });
        return view;
    }

    /**
     * Posts a REVIEW_LIST request for approved reviews (approval_status "1") from offset start
     * with the page size in limit. The success listener appends each returned review to
     * feedbackModels with no duplicate check. The error listener shows a network toast only while
     * the fragment is attached, since getString needs a context.
     */
    private void loadReviews() {
        try {
            customDialog = new CustomDialog(getContext());
            JSONObject jsonObject = new JSONObject();
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("store_id", store_id);
            dataJsonObject.put("start", start);
            dataJsonObject.put("limit", limit);
            dataJsonObject.put("whiteLabel", "Gold");
            dataJsonObject.put("approval_status", "1");
            jsonObject.put("mod", "REVIEW_LIST");
            jsonObject.put("data_arr", dataJsonObject);
            RequestQueue requestQueue = App.getRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest("https://console.storefront.example/sapi/v3/store-review", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    customDialog.dismiss();
                    is_loading = false;
                    try {
                        JSONObject data = response.optJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("success");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            // Each item is first filled into a Review and then copied into a
                            // FeedbackModel; the item's store_id is kept through setProduct_id.
                            Review review = new Review();
                            review.setReview_id(jsonObject.optString("review_id"));
                            review.setProduct_id(jsonObject.optString("store_id"));
                            review.setCustomer_id(jsonObject.optString("customer_id"));
                            review.setCustomer_name(jsonObject.optString("customer_name"));
                            review.setReview_title(jsonObject.optString("review_title"));
                            review.setReview_description(jsonObject.optString("review_description"));
                            review.setRating(jsonObject.optString("rating"));
                            review.setDate_added(jsonObject.optString("date_added"));
                            review.setEditable("no");
                            review.setApproval_status(jsonObject.optString("approval_status_name"));
                            review.setType("review");
                            FeedbackModel feedbackModel = new FeedbackModel();
                            feedbackModel.setProfileImageResource(R.drawable.ic_user);
                            // A rating that is not a number throws NumberFormatException; the
                            // empty catch then ends the loop, keeping the reviews already added.
                            feedbackModel.setRating(Float.parseFloat(review.getRating()));
                            feedbackModel.setTime(review.getDate_added());
                            feedbackModel.setProfileName(review.getCustomer_name());
                            feedbackModel.setDescription(review.getReview_description());
                            feedbackModels.add(feedbackModel);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.dismiss();
                    is_loading = false;
                    if (!isAdded()) return;
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(request);
            // The dialog is shown and the flag set only after queueing; an exception earlier in
            // the method leaves is_loading unchanged and shows no dialog.
            customDialog.show();
            is_loading = true;
        } catch (Exception e) {
        }
    }

    private void add() {
        FeedbackModel feedbackModel = new FeedbackModel();
        feedbackModel.setProfileImageResource(R.drawable.ic_user);
        feedbackModel.setRating(Float.parseFloat("2.0"));
        feedbackModel.setTime("Today, 10:05 AM");
        feedbackModel.setProfileName("Johnathan Smith");
        feedbackModel.setDescription("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna.");
        feedbackModels.add(feedbackModel);
    }

    /**
     * Asks for RATING_LIST for the store; handleRatings fills the rating bar and count from the
     * response, and a network error gives a toast only while attached.
     */
    private void getRating() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("store_id", store_id);
            jsonObject.put("mod", "RATING_LIST");
            jsonObject.put("data_arr", dataJsonObject);
            RequestQueue requestQueue = App.getRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest("https://console.storefront.example/sapi/v3/store-review", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleRatings(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // Initial timeout 0, at most one retry, backoff multiplier 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            requestQueue.add(request);
        } catch (Exception e) {
        }
    }

    /**
     * Reads user_count and avg_rating from data.success. optInt gives 0 for a missing count, and
     * optDouble gives NaN for a missing average, which survives the String round trip as
     * Float.NaN. The count is shown underlined in parentheses, so 25 becomes "(25)". Any
     * exception, such as a missing data object, is swallowed and the views stay unchanged.
     */
    private void handleRatings(JSONObject response) {
        try {
            Log.d("RATINGS", response.toString());
            JSONObject data = response.optJSONObject("data");
            JSONObject success = data.optJSONObject("success");
            int user_count = success.optInt("user_count");
            float avg_rating = Float.parseFloat(String.valueOf(success.optDouble("avg_rating")));
            rating_feedback.setRating(avg_rating);
            review_count.setText(Html.fromHtml("(<u>" + user_count + "</u>)"));
        } catch (Exception e) {
        }
    }

    /**
     * Copies customer_id from the first row of the local User table; an empty table, a null row or
     * a query error leaves it as "".
     */
    private void setUser() {
        try {
            List<User> users = new Select().from(User.class).execute();
            User user = null;
            if (!users.isEmpty()) {
                user = users.get(0);
                if (user != null) {
                    customer_id = user.getCustomer_id();
                }
            }
        } catch (Exception e) {
        }
    }
}
