/*
 * Lists the comments on a feed item in a RecyclerView, each row showing the commenter's name, the
 * text, a relative age and a round profile picture loaded with Picasso. onBindViewHolder reads
 * everything straight from the FeedComment at that position and keeps no state between binds.
 */
package in.shopview.rpsarcade.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.FeedComment;

import java.util.ArrayList;

public class FeedCommentAdapter extends RecyclerView.Adapter<FeedCommentAdapter.FeedCommentViewHolder> {

    private Activity activity;
    private Context context;
    private ArrayList<FeedComment> feedComments;

    public FeedCommentAdapter(Activity activity, Context context, ArrayList<FeedComment> feedComments) {
        this.activity = activity;
        this.context = context;
        this.feedComments = feedComments;
    }

    @NonNull
    @Override
    public FeedCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_comment_view, parent, false);
        return new FeedCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedCommentViewHolder holder, int position) {

        // The list is the one handed to the constructor, so its size and order decide the rows,
        // and changes need a notify call to show.
        final FeedComment feedComment = feedComments.get(position);

        holder.comment_text.setText(feedComment.getComment_text());
        holder.full_name.setText(feedComment.getComment_by_name());

        // The timestamp string must be whole epoch milliseconds, or Long.parseLong throws and the
        // bind fails. With SECOND_IN_MILLIS as the smallest unit, a comment 45 seconds old reads
        // as 45 seconds ago rather than 0 minutes ago.
        CharSequence ago = DateUtils.getRelativeTimeSpanString(Long.parseLong(feedComment.getComment_timestamp()), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        holder.time.setText(ago);

        // The placeholder shows while loading and the same image is shown on a failed load. Any
        // exception raised while starting the request is swallowed, so the row keeps its text.
        try {
            Picasso.get()
                    .load(feedComment.getProfile_image())
                    .placeholder(R.drawable.dummy_user_blue)
                    .error(R.drawable.dummy_user_blue)
                    .into(holder.profilePic);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return feedComments.size();
    }

    public class FeedCommentViewHolder extends RecyclerView.ViewHolder {

        private CircularImageView profilePic;
        private TextView full_name;
        private TextView time;
        private TextView comment_text;
        
        public FeedCommentViewHolder(View itemView) {
            super(itemView);
            profilePic = itemView.findViewById(R.id.profilePic);
            full_name = itemView.findViewById(R.id.full_name);
            time = itemView.findViewById(R.id.time);
            comment_text = itemView.findViewById(R.id.comment_text);
        }
    }
}
