/*
 * Binds a list of FeedItem objects to one row layout that holds two alternative sections: a posted
 * feed entry and a "write a post" composer. Items flagged as feed show the author, the relative
 * time, the text, an optional image, and the like and comment counts. Other items show only the
 * composer: the profile picture, an attach action handed to the hosting MultiViewMainScreen, and a
 * text field that opens CreatePostActivity. A tap on like flips the item's my_like flag and count
 * locally, plays a sound, sends the new state through addNewLike and then rebinds the list so the
 * label shows the new count.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.shimmer.ShimmerFrameLayout;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.CreatePostActivity;
import in.shopview.rpsarcade.FeedCommentsActivity;
import in.shopview.rpsarcade.activities.FullImageViewActivity;
import in.shopview.rpsarcade.MultiViewMainScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.FeedItem;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.NewsFeedViewHolder> {

    private Context context;
    private List<FeedItem> feedItems;
    /**
     * Identifies the current user in every like request built by addNewLike.
     */
    private String customer_id;

    public NewsFeedAdapter(Context context, List<FeedItem> feedItems, String customer_id) {
        this.context = context;
        this.feedItems = feedItems;
        this.customer_id = customer_id;
    }

    @Override
    public NewsFeedAdapter.NewsFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_feed_item, parent, false);
        return new NewsFeedAdapter.NewsFeedViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(NewsFeedAdapter.NewsFeedViewHolder holder, int position) {

        // Declared final so the click listeners below can read and update this same item after
        // binding.
        final FeedItem item = feedItems.get(position);

        // Both sections live in the same inflated row, so each branch makes its own section
        // visible and hides the other, because a recycled row may last have shown the other kind.
        if (item.isIs_feed()) {
            holder.statusContent.setVisibility(View.VISIBLE);
            holder.addStatusContent.setVisibility(View.GONE);

            holder.name.setText(item.getCustomer_name());

            // Converting timestamp into x ago format
            try {
                // feed_timestamp is read as epoch milliseconds; a value one hour before now shows
                // as "1 hour ago". If it is missing or not a number, the exception is swallowed
                // and the view keeps whatever text it already had.
                CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(
                        Long.parseLong(item.getFeed_timestamp()),
                        System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                holder.timestamp.setText(timeAgo);
            } catch (Exception e) {

            }

            // Feed Text
            if (!TextUtils.isEmpty(item.getFeed_text())) {
                holder.statusMsg.setText(item.getFeed_text());
                holder.statusMsg.setVisibility(View.VISIBLE);
            } else {
                holder.statusMsg.setVisibility(View.GONE);
            }

            //profile Pic
            try{
                // Any exception while parsing or setting the profile picture is ignored and the
                // row is still bound.
                Uri imageUri = Uri.parse(item.getProfile_image());
                holder.profilePic.setImageURI(imageUri);
            }catch (Exception e){

            }

            // Feed Image
            try {
                // An empty feed_image hides the image area; a null one throws into the catch
                // below, so neither branch runs.
                if (!item.getFeed_image().isEmpty()) {
                    holder.imageViewLayout.setVisibility(View.VISIBLE);
                    holder.draweeView.setVisibility(View.VISIBLE);
                    holder.shimmer_view_container.startShimmer();
                    Uri imageUri = Uri.parse(item.getFeed_image());
                    holder.draweeView.setImageURI(imageUri);

                    holder.imageViewLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context,FullImageViewActivity.class);
                            intent.putExtra("imageUrl", item.getFeed_image());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.draweeView.setVisibility(View.GONE);
                    holder.imageViewLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }

            // Like count
            if (item.getLike_count().isEmpty() || item.getLike_count().equalsIgnoreCase("0")) {
                holder.likeText.setText("Like");
            } else {
                holder.likeText.setText("Like (" + item.getLike_count() + ")");
            }

            //for total comments
            if (item.getComment_count().isEmpty() || item.getComment_count().equalsIgnoreCase("0")) {
                holder.commentText.setText("Comment");
            } else {
                holder.commentText.setText("Comment (" + item.getComment_count() + ")");
            }

            holder.likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle based on the current like status of item
                    if (!item.isMy_like()) {
                        // make liked
                        holder.likeButton.setColorFilter(ContextCompat.getColor(context, R.color.material_blue));
                        // The request goes out before the local count changes, and its outcome
                        // never feeds back, so the shown count is a local tally.
                        addNewLike(item.getFeed_id(), "1");
                        holder.likeButton.setTag("1");
                        item.setMy_like(true);
                        try {
                            // Example: a like_count of "4" becomes "5"; a non-numeric count stays
                            // unchanged while my_like still flips.
                            int curr_like_count = Integer.parseInt(item.getLike_count());
                            item.setLike_count(String.valueOf(curr_like_count + 1));
                        } catch (Exception e) {
                        }

                        try {
                            // MediaPlayer.create returns null when the sound cannot be prepared;
                            // the resulting exception from start is caught, so a sound failure
                            // never blocks the like.
                            MediaPlayer mp = MediaPlayer.create(context, R.raw.like);
                            mp.start();
                        } catch (Exception e) {

                        }

                    } else {
                        // remove the like
                        holder.likeButton.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey));
                        addNewLike(item.getFeed_id(), "0");
                        holder.likeButton.setTag("0");
                        item.setMy_like(false);
                        try {
                            int curr_like_count = Integer.parseInt(item.getLike_count());
                            // Example: unliking at "1" stores "0", which the next bind shows as
                            // plain "Like".
                            item.setLike_count(String.valueOf(curr_like_count - 1));
                        } catch (Exception e) {
                        }
                        try {
                            MediaPlayer mp = MediaPlayer.create(context, R.raw.unlike);
                            mp.start();
                        } catch (Exception e) {

                        }
                    }

                    // Rebinds every row rather than just this one; that rebind is what refreshes
                    // likeText with the new count.
                    notifyDataSetChanged();
                }
            });

            // Checking if user previously liked item or not
            if (item.isMy_like()) {
                holder.likeButton.setColorFilter(ContextCompat.getColor(context, R.color.material_blue));
                holder.likeButton.setTag("1");
            } else {
                holder.likeButton.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey));
                holder.likeButton.setTag("0");
            }

            holder.commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The feed id is the only extra FeedCommentsActivity receives from here.
                    context.startActivity(new Intent(context,FeedCommentsActivity.class).putExtra("feed_id",item.getFeed_id()));
                }
            });
        }else{
            //add Feed content
            holder.addStatusContent.setVisibility(View.VISIBLE);
            holder.statusContent.setVisibility(View.GONE);

            //profile Pic
            try{
                Uri imageUri = Uri.parse(item.getProfile_image());
                holder.profilePicAdd.setImageURI(imageUri);
            }catch (Exception e){

            }

            holder.attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MultiViewMainScreen)context).onAttachClick();
                }
            });

            holder.addStatusEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the post editor with an empty "post_url" extra, while the attach
                    // action goes through the host screen instead.
                    context.startActivity(new Intent(context,CreatePostActivity.class).putExtra("post_url",""));
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    /**
     * Sends {"mod":"FEED_LIKED","data_arr":{customer_id, feed_id, feed_action}}, where the action
     * is "1" to like and "0" to unlike. It goes on the app's one request queue. The response
     * and any error are ignored, so the item's local state, already changed by the caller, is
     * never rolled back.
     */
    private void addNewLike(String feed_id, String action) {

        try {
            JSONObject mainJSON = new JSONObject();
            mainJSON.put("mod", "FEED_LIKED");

            JSONObject dataJSON = new JSONObject();
            dataJSON.put("customer_id", customer_id);
            dataJSON.put("feed_id", feed_id);
            dataJSON.put("feed_action", action);

            mainJSON.put("data_arr", dataJSON);

            RequestQueue requestQueue = App.getRequestQueue(context);

            JsonObjectRequest myRequest = new JsonObjectRequest("https://console.feedhost.example/sapi/v3/community-feed-detail", mainJSON,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }
                    ,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            // Uses a 20 second timeout and zero retries, so each like request is attempted only
            // once.
            myRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request runs asynchronously on the shared queue, so addNewLike returns before
            // the server replies.
            requestQueue.add(myRequest);

        } catch (Exception ex) {

        }
    }

    /**
     * One holder serves both sections: profilePicAdd, attachImage and addStatusEditText belong to
     * the composer, and the rest to the feed entry.
     */
    public class NewsFeedViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView profilePic,profilePicAdd;
        private ImageView likeButton,attachImage;
        private TextView name, timestamp, statusMsg,likeText,commentText,addStatusEditText;
        private View likeView,commentView;
        private LinearLayout statusContent;
        private CardView addStatusContent;
        private SimpleDraweeView draweeView;
        private ShimmerFrameLayout shimmer_view_container;
        private View imageViewLayout;

        public NewsFeedViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            profilePic = itemLayoutView.findViewById(R.id.profilePic);
            profilePicAdd = itemLayoutView.findViewById(R.id.profilePicAdd);
            name = itemLayoutView.findViewById(R.id.name);
            timestamp = itemLayoutView.findViewById(R.id.timestamp);
            statusMsg = itemLayoutView.findViewById(R.id.txtStatusMsg);
            likeView = itemLayoutView.findViewById(R.id.likeView);
            commentView = itemLayoutView.findViewById(R.id.commentView);
            likeButton = itemLayoutView.findViewById(R.id.likeButton);
            statusContent = itemLayoutView.findViewById(R.id.statusContent);
            addStatusContent = itemLayoutView.findViewById(R.id.addStatusContent);
            attachImage = itemLayoutView.findViewById(R.id.attachImage);
            addStatusEditText = itemLayoutView.findViewById(R.id.addStatusEditText);
            likeText = itemLayoutView.findViewById(R.id.likeText);
            commentText = itemLayoutView.findViewById(R.id.commentText);
            draweeView = itemLayoutView.findViewById(R.id.my_image_view);
            shimmer_view_container = itemLayoutView.findViewById(R.id.shimmer_view_container);
            imageViewLayout = itemLayoutView.findViewById(R.id.imageViewLayout);
        }
    }
}
