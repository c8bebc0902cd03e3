/*
 * Shows a scrolling news feed of nearby posts, newest first, below a header row holding the user's
 * profile image. onCreateView puts the header at index 0, loads the first 7 posts, and a scroll
 * listener loads the next 7 each time the user scrolls down. is_loading allows one request at a
 * time, and no_more_shown stops paging after an empty page. onResume fetches the 3 newest posts
 * when a post id is saved under "recently_added_feed_id"; loadFeed places that post directly under
 * the header and clears the saved id.
 */
package in.shopview.rpsarcade.fragments;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.MultiViewMainScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.adapters.NewsFeedAdapter;
import in.shopview.rpsarcade.models.FeedItem;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.multiviewFragments.ListViewFragment;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFeedFragment extends Fragment {

    private List<FeedItem> feedItems;
    private RecyclerView recyclerView;
    private NewsFeedAdapter newsFeedAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * True from the moment a request is queued until its reply or error arrives.
     */
    private boolean is_loading = false;
    /**
     * Stays empty when no User row exists; loadFeed matches it against the like lists.
     */
    private String customer_id = "";
    /**
     * Set by the first empty page; after that, scrolling no longer requests pages and no further
     * toast appears.
     */
    private boolean no_more_shown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_feed_fragment_view, container, false);
        feedItems = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        setCustomerId();
        linearLayoutManager = new LinearLayoutManager(getContext());
        newsFeedAdapter = new NewsFeedAdapter(getContext(), feedItems, customer_id);
        recyclerView.setAdapter(newsFeedAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Header item holding the user's profile image
        FeedItem header = new FeedItem();
        header.setIs_feed(false);
        // The id "-1" marks the header, which is not a real feed.
        header.setFeed_id("-1");
        header.setProfile_image(((MultiViewMainScreen)getActivity()).getProfileImage());
        feedItems.add(header);
        newsFeedAdapter.notifyDataSetChanged();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The bottom bar is hidden or shown only once the list holds more than 5 items;
                // with fewer, its visibility is left as it is.
                if (feedItems.size() > 5) {
                    if (dy > 0) {
                        ((MultiViewMainScreen) getActivity()).changeBottomViewVisibility(View.GONE);
                    } else {
                        ((MultiViewMainScreen) getActivity()).changeBottomViewVisibility(View.VISIBLE);
                    }
                }
                if (dy > 0) {
                    if (!is_loading && !no_more_shown)
                        loadFeed(String.valueOf(feedItems.size() - 1), "7");
                }
            }
        });
        loadFeed("0", "7");
        return rootView;
    }

    private void loadFeed(String start, String rows) {
        try {
            String radius = GlobalMethods.getFromSharedPreferences(getContext(), "radius");
            if (radius.isEmpty())
                radius = "5.0";
            // Unlike the events and offers queries, this one sorts by feed_timestamp descending
            // and pages with start and rows, while geofilt with radius d still limits results to
            // the saved location.
            String url = ("https://" + GlobalData.SOLR_HOST + "/solr/sv-feed-console/select?q=feed_id:*&sfield=feed_location&pt=" + GlobalMethods.getResponse("shopping_latitude") + "," + GlobalMethods.getResponse("shopping_longitude") + "&d=" + radius
                    + "&fq={!geofilt sfield=feed_location}&sort=feed_timestamp%20desc&start=" + start + "&rows=" + rows).replaceAll(" ", "%20");
            Log.d(ListViewFragment.class.getSimpleName(), url);
            RequestQueue requestQueue = App.getRequestQueue(getContext());
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(NewsFeedFragment.class.getSimpleName(), response);
                    // Cleared before parsing, so a reply that cannot be parsed still allows the
                    // next scroll to request again.
                    is_loading = false;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject responseObject = jsonObject.optJSONObject("response");
                        JSONArray feedArray = responseObject.optJSONArray("docs");
                        // An empty page shows one toast and sets no_more_shown.
                        if (feedArray.length() == 0) {
                            if (!no_more_shown) {
                                if (feedItems.size() == 0)
                                    Toast.makeText(getContext(), "No feeds nearby!", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(getContext(), "No more feeds nearby!", Toast.LENGTH_LONG).show();
                                no_more_shown = true;
                            }
                        } else {
                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject feedObject = feedArray.getJSONObject(i);
                                FeedItem feedItem = new FeedItem();
                                feedItem.setIs_feed(true);
                                feedItem.setFeed_id(feedObject.optString("feed_id"));
                                feedItem.setCustomer_id(feedObject.optString("customer_id"));
                                feedItem.setCustomer_name(feedObject.optString("customer_name"));
                                feedItem.setProfile_image(feedObject.optString("profile_image"));
                                feedItem.setFeed_text(feedObject.optString("feed_text"));
                                feedItem.setFeed_image(feedObject.optString("feed_image"));
                                feedItem.setFeed_location(feedObject.optString("feed_location"));
                                feedItem.setFeed_timestamp(feedObject.optString("feed_timestamp"));
                                feedItem.setFeed_comment(feedObject.optString("feed_comment"));
                                feedItem.setFeed_liked(feedObject.optString("feed_liked"));
                                feedItem.setComment_count(feedObject.optString("comment_count"));
                                feedItem.setLike_count(feedObject.optString("like_count"));
                                // feed_liked is a comma-separated list of customer ids.
                                StringTokenizer likers = new StringTokenizer(feedItem.getFeed_liked(), ",");
                                try {
                                    // An empty like_count is shown as "0".
                                    if (feedItem.getLike_count().isEmpty())
                                        feedItem.setLike_count("0");
                                } catch (Exception e) {
                                    feedItem.setLike_count("0");
                                }
                                if (likers.countTokens() != 0) {
                                    boolean is_liked = false;
                                    while (likers.hasMoreTokens()) {
                                        String liker = likers.nextToken();
                                        // The match ignores case, for example "a12,b7" against
                                        // "B7" sets my_like. StringTokenizer never returns empty
                                        // tokens, so an empty customer_id never matches.
                                        if (liker.equalsIgnoreCase(customer_id)) {
                                            is_liked = true;
                                            break;
                                        }
                                        else
                                            is_liked = false;
                                    }
                                    feedItem.setMy_like(is_liked);
                                } else {
                                    feedItem.setMy_like(false);
                                }
                                // Duplicate detection depends on FeedItem's equals, so a post
                                // already on screen is skipped when a page overlaps.
                                if (!feedItems.contains(feedItem)) {
                                    // The post just created by this user goes to index 1, right
                                    // under the header, and the saved id is cleared so it is
                                    // placed there only once; if that throws, the post is appended
                                    // at the end instead.
                                    if (feedItem.getFeed_id().equalsIgnoreCase(GlobalMethods.getFromSharedPreferences(getContext(), "recently_added_feed_id"))) {
                                        try {
                                            GlobalMethods.saveValueInSharedPreferences(getContext(), "recently_added_feed_id", "");
                                            feedItems.add(1, feedItem);
                                            newsFeedAdapter.notifyDataSetChanged();
                                            recyclerView.smoothScrollToPosition(1);
                                        } catch (Exception e) {
                                            feedItems.add(feedItem);
                                            newsFeedAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        feedItems.add(feedItem);
                                        newsFeedAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) { }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    is_loading = false;
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getSolrApiHeaders();
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1));
            requestQueue.add(stringRequest);
            // Set after queueing; Volley delivers replies on the main thread, so a reply cannot
            // clear this before it is set.
            is_loading = true;
        } catch (Exception ignored) { }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, first display included, but only acts when a post id is saved.
        if (!GlobalMethods.getFromSharedPreferences(getContext(), "recently_added_feed_id").isEmpty()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After a one-second delay, the 3 newest posts are fetched from start 0; this
                    // request skips the is_loading and no_more_shown checks, and the duplicate
                    // check keeps posts already on screen from repeating.
                    loadFeed("0", "3");
                }
            }, 1000);
        }
    }

    private void setCustomerId() {
        try {
            List<User> userArrayList = new Select().from(User.class).execute();
            // With no stored user, customer_id keeps its empty default.
            if (userArrayList != null && userArrayList.size() > 0)
                customer_id = userArrayList.get(0).getCustomer_id();
        } catch (Exception e) { }
    }

}
