/*
 * Binds each Event of the list it is handed to one inflated row. The title comes from the raw Solr
 * document and the name is shown as the description, followed by the end date, the interested and
 * attending counts with their check states, and a picture. Every click goes to the EventsFragment,
 * which owns the update and the navigation, so the adapter itself changes no event state. The
 * adapter keeps the list reference it was given, so binding and getItemCount read whatever that
 * list holds when RecyclerView asks.
 */
package in.shopview.rpsarcade.events.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.events.fragments.EventsFragment;
import in.shopview.rpsarcade.events.models.Event;
import in.shopview.rpsarcade.utilities.Helper;

import java.util.ArrayList;

/**
 * The events list of events.fragments.EventsFragment, one events_item_view row an event. Tapping
 * Interested or Attending marks or unmarks the customer's interest or attendance through the fragment; tapping the picture opens
 * the way to the event.
 */
public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {

    /**
     * The list reference passed in, not a copy; items are read from it by position on every bind.
     */
    private ArrayList<Event> events;
    /**
     * Receives the row clicks; the adapter calls back into it rather than making any request
     * itself.
     */
    private EventsFragment fragment;

    public EventsAdapter(ArrayList<Event> events, EventsFragment fragment) {
        this.events = events;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.events_item_view, parent, false);
        // Forces each row to wrap its content, overriding the height the layout gives its root, so
        // rows with longer text grow instead of clipping.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        final Event event = events.get(position);
        // The title comes from the raw Solr document's event_title field; a missing key gives an
        // empty string.
        holder.eventTitle.setText(event.getRawData().optString("event_title"));
        holder.description.setText(event.getEvent_name());
        // Converts the stored end date from yyyy-MM-dd to dd-MM-yyyy and prefixes it with Till.
        holder.date.setText("Till " + Helper.changeDateFormate(event.getEvent_end_date(), "yyyy-MM-dd", "dd-MM-yyyy"));
        // A missing interested_count key shows as Interested (0); the same default of 0 applies to
        // attended_count below.
        holder.countInt.setText("Interested (" + event.getRawData().optString("interested_count", "0") + ")");
        holder.countInt.setChecked(event.isInterested());
        holder.countAtt.setText("Attending (" + event.getRawData().optString("attended_count", "0") + ")");
        holder.countAtt.setChecked(event.isAttending());
        // Hidden on every bind because rows are recycled and no loading is shown here.
        holder.progressBar.setVisibility(View.GONE);
        // An empty URL shows the bundled banner directly; otherwise Glide loads the URL with that
        // banner as its placeholder.
        if (event.getEvent_image_url().isEmpty()) {
            holder.imageView.setImageResource(R.drawable.events_banner);
        } else {
            Glide.with(holder.itemView).load(event.getEvent_image_url()).placeholder(R.drawable.events_banner).into(holder.imageView);
        }
        // The flag sent is the opposite of the current state: an event already attended sends 0 to
        // unmark, otherwise 1 to mark. The listeners are set again on each bind, so a recycled row
        // acts on its new event.
        holder.attend.setOnClickListener(v -> fragment.updateAttIntCount("EVENT_ATTENDED", event, event.isAttending() ? "0" : "1"));
        holder.interested.setOnClickListener(v -> fragment.updateAttIntCount("EVENT_INTERESTED", event, event.isInterested() ? "0" : "1"));
        holder.imageView.setOnClickListener(v -> fragment.redirectToEvent(event));
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binding does not search the
     * view tree again.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder {
        TextView eventTitle, description, date;
        CheckBox countInt, countAtt;
        View attend, interested;
        ImageView imageView;
        ProgressBar progressBar;

        EventViewHolder(View itemView) {
            super(itemView);
            eventTitle = itemView.findViewById(R.id.event_title);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            countInt = itemView.findViewById(R.id.countInt);
            countAtt = itemView.findViewById(R.id.countAtt);
            attend = itemView.findViewById(R.id.attend);
            interested = itemView.findViewById(R.id.interested);
            imageView = itemView.findViewById(R.id.imageView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
