/*
 * Shows a list of Enquiry records as rows in a RecyclerView, each with its number, status, title
 * and modification date. onBindViewHolder fills a row, colours the status by whether it reads
 * Open, and sets a click that starts EnquiryDetailsActivity with the enquiry's id, title, store
 * name and store id as extras. The adapter keeps one value across binds, lastPosition, which picks
 * each row's entrance animation. onViewDetachedFromWindow clears that animation when a row leaves
 * the screen.
 */
package in.shopview.rpsarcade.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.EnquiryDetailsActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.Enquiry;
import in.shopview.rpsarcade.views.BoldTextView;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;

public class EnquiryAdapter extends RecyclerView.Adapter<EnquiryAdapter.EnquiryViewHolder> {

    private Activity activity;
    private Context context;
    private ArrayList<Enquiry> enquiries;
    /**
     * Position of the previously bound row; starting at -1 makes the first bind, at position 0,
     * count as moving forward through the list.
     */
    private int lastPosition = -1;

    public EnquiryAdapter(Activity activity, Context context, ArrayList<Enquiry> enquiries) {
        this.activity = activity;
        this.context = context;
        this.enquiries = enquiries;
    }

    @NonNull
    @Override
    public EnquiryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enquiry_view, parent, false);
        return new EnquiryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EnquiryViewHolder holder, int position) {

        // The list passed to the constructor is read directly, so any change to it needs a notify
        // call before the rows match it again.
        final Enquiry enquiry = enquiries.get(position);

        holder.enquiry_num.setText("#"+enquiry.getEnquiry_num());
        holder.enquiry_status.setText(enquiry.getEnquiry_status());
        holder.enquiry_title.setText(enquiry.getEnquiry_title());
        holder.date_modify.setText(enquiry.getDate_modify());

        // The status must be non-null here. Any status other than Open, in any letter case, gets
        // the second colour.
        if (enquiry.getEnquiry_status().equalsIgnoreCase("Open")) {
            holder.enquiry_status.setTextColor(Color.parseColor("#81c784"));
        } else {
            holder.enquiry_status.setTextColor(Color.parseColor("#FF3D00"));
        }

        // if the item is clicked, then the details of that enquiry is shown
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enquiry was captured as final, so each listener sends the values of the row
                // it was bound with; a rebind of the holder sets a new listener.
                Intent intent = new Intent(context, EnquiryDetailsActivity.class);
                intent.putExtra("enquiry_id", enquiry.getEnquiry_id());
                intent.putExtra("enquiry_title", enquiry.getEnquiry_title());
                intent.putExtra("store_name", enquiry.getStore_name());
                intent.putExtra("store_id", enquiry.getStore_id());
                context.startActivity(intent);
            }
        });

        //animate
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        // A position higher than the last bound one means scrolling forward, so the row slides up
        // from the bottom. A lower one, such as 2 after 9, slides down from the top.
        holder.itemView.startAnimation(animation);
        // Recorded after the animation starts so the next bind compares against this row.
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull EnquiryViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a still-running entrance animation so a recycled view does not carry it into its
        // next bind.
        holder.itemView.clearAnimation();
    }

    public class EnquiryViewHolder extends RecyclerView.ViewHolder {

        private BoldTextView enquiry_num;
        private BoldTextView enquiry_status;
        private RegularTextView enquiry_title;
        private RegularTextView date_modify;

        public EnquiryViewHolder(View itemView) {
            super(itemView);
            enquiry_num = itemView.findViewById(R.id.enquiry_num);
            enquiry_status = itemView.findViewById(R.id.enquiry_status);
            enquiry_title = itemView.findViewById(R.id.enquiry_title);
            date_modify = itemView.findViewById(R.id.date_modify);
        }
    }
}
