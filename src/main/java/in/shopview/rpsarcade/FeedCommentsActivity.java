/*
 * Shows the comments on one feed post and lets the signed-in user add a comment. Comments are read
 * page by page, newest first, from a Solr select endpoint. They are kept in one list that the
 * RecyclerView adapter displays, while a new comment is posted as JSON to a separate API. The
 * is_loading flag is shared by the scroll listener and each fetch, and it stops scrolling from
 * starting a page request while another fetch is in flight. After a successful post the list is
 * reloaded from offset 0, and again three seconds later, so newly stored comments are inserted at
 * the top.
 */
package in.shopview.rpsarcade;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.adapters.FeedCommentAdapter;
import in.shopview.rpsarcade.models.FeedComment;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.multiviewFragments.ListViewFragment;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedCommentsActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ImageView send;
    private EditText comment;
    /**
     * Read once from the launching intent; every fetch filters on it and every new comment is
     * posted against it.
     */
    private String feed_id;
    private FeedCommentAdapter feedCommentAdapter;
    /**
     * The same list instance is handed to the adapter, so inserting here and then calling
     * notifyDataSetChanged is how the screen updates.
     */
    private ArrayList<FeedComment> feedComments = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    /**
     * Filled by setUser from the first stored User row; they stay null if no user is stored.
     */
    private String customer_id, profile_image, full_name;
    /**
     * True from the moment a fetch is queued until its response or error listener runs; the scroll
     * listener checks it before paging.
     */
    private boolean is_loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_comments);
        // Runs before any post can happen, so customer_id is ready when addNewComment builds its
        // payload.
        setUser();
        // Precondition: the intent must carry extras with "feed_id"; without extras getExtras
        // returns null and onCreate throws.
        feed_id = getIntent().getExtras().getString("feed_id");
        recyclerView = findViewById(R.id.recyclerView);
        send = findViewById(R.id.send);
        comment = findViewById(R.id.comment);
        comment.requestFocus();
        feedCommentAdapter = new FeedCommentAdapter(this, FeedCommentsActivity.this, feedComments);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(feedCommentAdapter);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is ignored, and the trimmed text is what gets
                // posted.
                if (!comment.getText().toString().trim().isEmpty()) {
                    comment.clearFocus();
                    addNewComment(comment.getText().toString().trim());
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) page, and any such scroll movement while no fetch
                // is in flight starts one, not just reaching the end.
                if (dy > 0) {
                    if (!is_loading) {
                        // The offset is one less than the list size, so the page overlaps the last
                        // shown comment; e.g. with 15 loaded, start "14" asks for rows 14 to 28
                        // and row 14 is skipped as already present.
                        loadFeedComments(String.valueOf(feedComments.size() - 1), false);
                    }
                }
            }
        });
        // First page: offset 0 with no follow-up reload.
        loadFeedComments("0", false);
    }

    /**
     * Shows a progress dialog and posts the comment. On success it clears the input and reloads
     * from the top with loaded=true; on failure it hides the dialog and shows a network-error
     * toast. Any exception while building the request is swallowed and nothing is sent.
     */
    private void addNewComment(String comment_text) {
        try {
            CustomDialog customDialog = new CustomDialog(FeedCommentsActivity.this);
            String url = "https://console.storefront.example/sapi/v3/community-feed-detail";
            JSONObject requestObject = new JSONObject();
            requestObject.put("mod", "FEED_COMMENT");
            JSONObject data = new JSONObject();
            data.put("comment_by", customer_id);
            data.put("whiteLabel", "Gold");
            data.put("comment_text", comment_text);
            data.put("feed_id", feed_id);
            // Client clock time in milliseconds, the same field the Solr query later sorts on.
            data.put("comment_timestamp", System.currentTimeMillis());
            requestObject.put("data_arr", data);
            // A fresh queue is created for each post, unlike loadFeedComments, which takes the
            // queue from App.getRequestQueue.
            RequestQueue requestQueue = Volley.newRequestQueue(FeedCommentsActivity.this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    customDialog.hide();
                    try {
                        comment.setText("");
                        // loaded=true makes that reload schedule one more reload three seconds
                        // later.
                        loadFeedComments("0", true);
                    } catch (Exception ignored) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    customDialog.hide();
                    GlobalMethods.showToast(FeedCommentsActivity.this, getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // 20-second timeout and zero retries, so a timed-out post is not sent a second time.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1));
            requestQueue.add(jsonObjectRequest);
            // Volley delivers listeners on the main thread, so the listener that hides the dialog
            // cannot run before this show call returns.
            customDialog.show();
        } catch (Exception ignored) {
        }
    }

    private void setUser() {
        try {
            // Only the first stored row is used; an empty result leaves the user fields untouched.
            List<User> users = new Select().from(User.class).execute();
            if (users != null && users.size() > 0) {
                customer_id = users.get(0).getCustomer_id();
                profile_image = users.get(0).getProfile_image();
                full_name = users.get(0).getName();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * start is the row offset as a string; "0" means a reload from the newest comment and switches
     * inserts to the top. loaded asks for one delayed second reload after this response.
     */
    private void loadFeedComments(String start, boolean loaded) {
        try {
            // Each page holds 15 rows for this feed_id, sorted by comment_timestamp with the
            // newest first.
            String url = "https://" + GlobalData.SOLR_HOST + "/solr/sv-feed-comments-console/select?q=feed_id:" + feed_id + "&sort=comment_timestamp desc&start=" + start + "&rows=15";
            // The sort parameter contains a space, which is percent-encoded here so the URL is
            // valid.
            url = url.replaceAll(" ", "%20");
            String TAG = ListViewFragment.class.getSimpleName();
            Log.d(TAG, url);
            RequestQueue requestQueue = App.getRequestQueue(FeedCommentsActivity.this);
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // Cleared before parsing, so a malformed response still lets the next scroll
                    // request a page.
                    is_loading = false;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject responseObject = jsonObject.optJSONObject("response");
                        JSONArray jsonArray = responseObject.optJSONArray("docs");
                        // An empty docs array leaves the list unchanged; a missing response object
                        // throws, and the catch below swallows it.
                        if (jsonArray.length() != 0) {
                            // a reload from the start puts the new (newest) comments on top
                            int top = 0;
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject commentObject = jsonArray.getJSONObject(k);
                                FeedComment comment = new FeedComment();
                                comment.setFeed_id(commentObject.optString("feed_id"));
                                comment.setComment_id(commentObject.optString("comment_id"));
                                comment.setComment_by(commentObject.optString("comment_by"));
                                comment.setComment_by_name(commentObject.optString("comment_by_name"));
                                comment.setProfile_image(commentObject.optString("profile_image"));
                                comment.setComment_text(commentObject.optString("comment_text"));
                                comment.setComment_timestamp(commentObject.optString("comment_timestamp"));
                                // Comments the list already contains, as judged by contains, are
                                // skipped, which absorbs the overlapping row from paging and the
                                // old rows returned by a reload.
                                if (!feedComments.contains(comment)) {
                                    // Example: the list holds [A, B] and a reload returns [D, C,
                                    // A, B]; D goes to 0, C to 1 (top counts up), and A and B are
                                    // skipped, keeping newest first. For later pages each new
                                    // comment is appended at the end.
                                    int position = start.equals("0") ? top++ : feedComments.size();
                                    feedComments.add(position, comment);
                                    recyclerView.smoothScrollToPosition(position);
                                    feedCommentAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // reload once more after a short delay
                    if (loaded)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Passing false ends the chain, so this second reload schedules no
                                // further one.
                                loadFeedComments("0", false);
                            }
                        }, 3000);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    is_loading = false;
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getSolrApiHeaders();
                }
            };
            // 30-second timeout for the page fetch.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1, 1));
            requestQueue.add(stringRequest);
            // Set after queuing; because listeners run on the main thread, none of them can clear
            // the flag before this line.
            is_loading = true;
        } catch (Exception ignored) {
        }
    }
}
