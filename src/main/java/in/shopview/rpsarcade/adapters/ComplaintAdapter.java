/*
 * Lists complaints with number, status, last change date and subject, and opens
 * ComplaintDetailsActivity for the tapped one. Each bound row slides in with an animation whose
 * direction depends on whether binding moves down or up the list, tracked in lastPosition.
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

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.ComplaintDetailsActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.Complaint;
import in.shopview.rpsarcade.views.BoldTextView;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;

public class ComplaintAdapter extends RecyclerView.Adapter<ComplaintAdapter.ComplaintViewHolder> {

    private ArrayList<Complaint> complaints;
    private Activity activity;
    private Context context;

    /**
     * Position of the row bound last; -1 so the first bind counts as moving down.
     */
    private int lastPosition = -1;

    public ComplaintAdapter(Activity activity,Context context,ArrayList<Complaint> complaints) {
        this.activity = activity;
        this.context = context;
        this.complaints = complaints;
    }

    @Override
    public ComplaintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_view, parent, false);
        return new ComplaintViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ComplaintViewHolder holder, int position) {
        final Complaint complaint = complaints.get(position);
        // The number is shown with a leading #, e.g. 42 becomes #42.
        holder.complaint_num.setText("#"+complaint.getComplaint_num());
        holder.complaint_status.setText(complaint.getComplaint_status());
        holder.date_modify.setText(complaint.getDate_modify());
        holder.complaint_subject.setText(complaint.getComplaint_subject());
        // Open in any letter case shows green; every other status shows orange-red. Status must be
        // non-null.
        if (complaint.getComplaint_status().equalsIgnoreCase("Open")) {
            holder.complaint_status.setTextColor(Color.parseColor("#81c784"));
        } else {
            holder.complaint_status.setTextColor(Color.parseColor("#FF3D00"));
        }
        // The detail screen gets only the complaint id and subject and is started from the
        // adapter's context.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ComplaintDetailsActivity.class);
                intent.putExtra("complaint_id",complaint.getComplaint_id());
                intent.putExtra("complaint_subject",complaint.getComplaint_subject());
                context.startActivity(intent);
            }
        });

        // Binding a row past the last bound one, e.g. 4 after 3, uses up_from_bottom; returning to
        // 2 uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = position;

    }

    @Override
    public int getItemCount() {
        return complaints.size();
    }

    @Override
    public void onViewDetachedFromWindow(ComplaintViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Holds the four text views, found once per inflated row.
     */
    public class ComplaintViewHolder extends RecyclerView.ViewHolder {
        private BoldTextView complaint_num,complaint_status;
        private RegularTextView complaint_subject,date_modify;
        public ComplaintViewHolder(View itemView) {
            super(itemView);
            complaint_num = itemView.findViewById(R.id.complaint_num);
            complaint_status = itemView.findViewById(R.id.complaint_status);
            complaint_subject = itemView.findViewById(R.id.complaint_subject);
            date_modify = itemView.findViewById(R.id.date_modify);
        }
    }
}
