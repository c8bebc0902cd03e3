/*
 * Shows customer feedback entries in a RecyclerView, each with a profile image loaded with Glide,
 * a star rating and the author's name after "By ". Each row also has a reformatted timestamp and
 * the feedback text. Each bind reads the FeedbackModel at that position several times and keeps no
 * state of its own.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.FeedbackModel;
import in.shopview.rpsarcade.utilities.Helper;

import java.util.ArrayList;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<FeedbackModel>feedbackModels;

    public FeedbackAdapter(Context mContext, ArrayList<FeedbackModel> feedbackModels) {
        this.mContext = mContext;
        this.feedbackModels = feedbackModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's, so the row takes the
        // theme of the context given to the constructor.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_feedback, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide ties this load to mContext and replaces any earlier load into the same ImageView
        // when a recycled holder is rebound. The placeholder stays until the image arrives.
        Glide.with(mContext).load(feedbackModels.get(position).getProfileImage()).placeholder(R.drawable.ic_user_dummy).into(holder.imgAdapterFeedbackProfile);
        // The rating is passed straight to the RatingBar, so how it is drawn depends on that bar's
        // star count and step size.
        holder.ratingAdapterFeedback.setRating(feedbackModels.get(position).getRating());
        holder.txtAdapterFeedbackName.setText("By "+feedbackModels.get(position).getProfileName());
        // The stored time goes to Helper.changeDateFormate with dd-MMM-yyyy HH:mm:ss as the input
        // pattern and MMM dd yyyy HH:mm aa as the output pattern. The source string therefore
        // needs a month name between the day and the year.
        holder.txtAdapterFeedbackTime.setText(Helper.changeDateFormate(feedbackModels.get(position).getTime(),"dd-MMM-yyyy HH:mm:ss", "MMM dd yyyy HH:mm aa"));
        holder.txtAdapterFeedbackContent.setText(feedbackModels.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return feedbackModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgAdapterFeedbackProfile;
        private RatingBar ratingAdapterFeedback;
        private TextView txtAdapterFeedbackName;
        private TextView txtAdapterFeedbackTime;
        private TextView txtAdapterFeedbackContent;

        public ViewHolder(View itemView) {
            super(itemView);
            imgAdapterFeedbackProfile = itemView.findViewById(R.id.img_adapter_feedback_profile);
            ratingAdapterFeedback = itemView.findViewById(R.id.rating_adapter_feedback);
            txtAdapterFeedbackName = itemView.findViewById(R.id.txt_adapter_feedback_name);
            txtAdapterFeedbackTime = itemView.findViewById(R.id.txt_adapter_feedback_time);
            txtAdapterFeedbackContent = itemView.findViewById(R.id.txt_adapter_feedback_content);
        }
    }
}
