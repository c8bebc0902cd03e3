/*
 * Lists Notification objects as rows showing title, text and time, and lets callers remove or
 * insert an entry at a given position. The list passed in is the adapter's backing data. Both edit
 * methods change it directly and then tell the RecyclerView what moved, so the list and the
 * displayed rows stay consistent.
 */
package in.shopview.rpsarcade.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.Notification;
import in.shopview.rpsarcade.views.BoldTextView;
import in.shopview.rpsarcade.views.LightTextView;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.List;

public class NotificationAdapter extends
        RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    List<Notification> notifications;
    Context context;
    Activity activity;

    public NotificationAdapter(Activity activity, Context context, List<Notification> notifications) {
        this.activity = activity;
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.notification_view, parent, false);

        return new NotificationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, int position) {

        Notification currentItem = notifications.get(position);

        holder.title.setText(currentItem.getNotification_title());
        holder.message.setText(currentItem.getNotification_text());
        // The time is displayed as the stored string, with no formatting.
        holder.date_time.setText(currentItem.getNotification_time());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public void removeItem(int position) {
        // position must lie in 0 to size-1, or List.remove throws before any notification is sent.
        notifications.remove(position);
        notifyItemRemoved(position);

        // Also marks the rows from position onward as changed, so they rebind with their shifted
        // contents.
        notifyItemRangeChanged(position, notifications.size());
    }

    public void addItem(int position, Notification notification) {
        // position may range from 0 to size; with 3 items, position 3 appends at the end.
        notifications.add(position, notification);
        notifyItemInserted(position);

        // Rebinds the inserted row and every row pushed down after it.
        notifyItemRangeChanged(position, notifications.size());
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder{

        BoldTextView title;
        RegularTextView message;
        LightTextView date_time;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            message = itemView.findViewById(R.id.message);
            date_time = itemView.findViewById(R.id.date_time);
        }
    }

}
