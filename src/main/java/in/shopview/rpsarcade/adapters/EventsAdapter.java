/*
 * Pages through events in a ViewPager, one inflated card per Event, and lets the customer whose id
 * was passed in mark each event as attending or interested. instantiateItem fills the card's text
 * and loads the banner with Glide, or falls back to a bundled image. It pre-checks the two boxes
 * when customer_id appears in the event's comma-separated attending or interested list. Tapping
 * the attend or interested area flips the matching box at once and calls updateAttIntCount. That
 * method posts the change through the app's shared Volley queue while a progress dialog is shown.
 * destroyItem removes the page that instantiateItem added to the container.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.Event;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class EventsAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Event> events;
    /**
     * Compared against each event's attender lists and sent in every update request.
     */
    private String customer_id;

    public EventsAdapter(Context context, ArrayList<Event> events, String customer_id) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.events = events;
        this.customer_id = customer_id;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the inflated view itself, so identity is
        // the test. The cast fails unless the root of events_item_view is a LinearLayout.
        return view == ((LinearLayout) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = mLayoutInflater.inflate(R.layout.events_item_view, container, false);
        final Event event = events.get(position);

        final TextView eventTitle = itemView.findViewById(R.id.event_title);
        final TextView description = itemView.findViewById(R.id.description);
        final TextView date = itemView.findViewById(R.id.date);
        final CheckBox countInt = itemView.findViewById(R.id.countInt);
        final CheckBox countAtt = itemView.findViewById(R.id.countAtt);
        final View attend = itemView.findViewById(R.id.attend);
        final View interested = itemView.findViewById(R.id.interested);
        ImageView imageView = itemView.findViewById(R.id.imageView);

        eventTitle.setText(event.getEvent_name());
        description.setText(event.getEvent_description());
        // Joined as start date, start time, "to", end date, end time, with no reformatting of the
        // stored strings.
        date.setText(event.getEvent_start_date() + " " + event.getEvent_start_time() + " to " + event.getEvent_end_date() + " " + event.getEvent_end_time());

        final ProgressBar progressBar = itemView.findViewById(R.id.progressBar);

        // These counts come from the Event as loaded and are not changed when the boxes are
        // toggled below.
        countAtt.setText("Attending (" + event.getEvent_attending_count() + ")");
        countInt.setText("Interested (" + event.getEvent_interested_count() + ")");

        // An empty URL skips Glide entirely. The spinner is hidden on both success and failure,
        // and returning false in each callback lets Glide still deliver the image or error to the
        // ImageView.
        if (!event.getEvent_image_url().isEmpty()) {
            Glide.with(mContext)
                    .load(event.getEvent_image_url())
                    .dontAnimate()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            progressBar.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.events_banner);
        }

        // The page must be added to the container before it is returned, as PagerAdapter expects.
        container.addView(itemView);
        // The box is flipped before the request finishes, and the error handler only shows a
        // toast. For example, tapping an unchecked box sends action 1 and shows it checked, and
        // tapping again sends 0.
        attend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countAtt.isChecked()) {
                    updateAttIntCount("EVENT_ATTENDED", event.getEvent_id(), "0");
                    countAtt.setChecked(false);
                } else {
                    updateAttIntCount("EVENT_ATTENDED", event.getEvent_id(), "1");
                    countAtt.setChecked(true);
                }
            }
        });
        // The same toggle as attend, but with the EVENT_INTERESTED mod and the interested box.
        interested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countInt.isChecked()) {
                    updateAttIntCount("EVENT_INTERESTED", event.getEvent_id(), "0");
                    countInt.setChecked(false);
                } else {
                    updateAttIntCount("EVENT_INTERESTED", event.getEvent_id(), "1");
                    countInt.setChecked(true);
                }
            }
        });


        // by tokenizing the attenders list, we check if this customer has attended the event or not
        try {
            // Matching ignores case and stops at the first hit; a list "a12,B7" with customer_id
            // "b7" checks the box. A null list makes StringTokenizer throw, and the catch absorbs
            // it, so a null attending list also skips the interested check.
            StringTokenizer st = new StringTokenizer(event.getAttending_list(), ",");
            while (st.hasMoreTokens()) {
                if (st.nextToken().equalsIgnoreCase(customer_id)) {
                    countAtt.setChecked(true);
                    break;
                }
            }
            st = new StringTokenizer(event.getInteresting_list(), ",");
            while (st.hasMoreTokens()) {
                if (st.nextToken().equalsIgnoreCase(customer_id)) {
                    countInt.setChecked(true);
                    break;
                }
            }
        } catch (Exception e) {
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page built for this position, with the same LinearLayout cast as
        // isViewFromObject.
        container.removeView((LinearLayout) object);
    }


    /**
     * Callers here pass EVENT_ATTENDED or EVENT_INTERESTED as mod. event_action is "1" when a box
     * goes from unchecked to checked and "0" the other way.
     */
    private void updateAttIntCount(String mod, String event_id, String event_action) {
        try {
            final CustomDialog customDialog = new CustomDialog(mContext);
            // creating the JSONObject that will be converted to the request body
            final JSONObject json = new JSONObject();
            final JSONObject dataArray = new JSONObject();

            // The body is {mod, data_arr: {customer_id, event_id, event_action}}, with every value
            // a string.
            dataArray.put("customer_id", customer_id);
            dataArray.put("event_id", event_id);
            dataArray.put("event_action", event_action);

            json.put("mod", mod);
            json.put("data_arr", dataArray);

            // creating the request
            RequestQueue queue = App.getRequestQueue(mContext);
            final JsonObjectRequest req = new JsonObjectRequest("https://console.example/sapi/v3/customer-event", json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The response body is ignored; only the dialog is dismissed.
                            customDialog.hide();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.hide();
                    GlobalMethods.showToast(mContext, mContext.getString(R.string.network_error));
                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // getHeaders is called when the request is sent, so it carries whatever
                    // GlobalMethods.getApiHeaders returns at that moment.
                    return GlobalMethods.getApiHeaders();
                }
            };
            // One attempt with a 10-second timeout: 0 retries and a backoff multiplier of 0.
            req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 0));
            queue.add(req);

            // Shown after queuing; both the success and error callbacks hide it.
            customDialog.show();

            //        delayed callback to check whether a response arrived in time
            final android.os.Handler handler = new android.os.Handler();
            // The Handler is tied to the looper of the thread that called this method, which is
            // the main thread when reached from a click. Fifteen seconds later it shows a
            // slow-network toast if hasHadResponseDelivered is still false.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!req.hasHadResponseDelivered()) {
                        //Request response not received within the time frame, 15sec

                        //                shows the slow network message
                        GlobalMethods.showToast(mContext, "Slow Network Connection.");
                    }
                }
            }, 15000);
        } catch (Exception e) {
        }
    }
}
