/*
 * Shows a vertically paged list of approved events near the saved shopping location. onCreateView
 * binds EventsAdapter to an empty list, reads customer_id from the first stored User row, and
 * makes the host activity's add_event icon open CreateEventActivity before calling loadEvents.
 * loadEvents sends one Solr query filtered by distance and shows a progress dialog until the reply
 * or an error arrives. handleResponse turns the returned docs into Event objects, keeps those
 * whose end date has not passed and that are not already listed, and switches the empty-state view
 * on or off.
 */
package in.shopview.rpsarcade.fragments;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.CreateEventActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.adapters.EventsAdapter;
import in.shopview.rpsarcade.models.Event;
import in.shopview.rpsarcade.models.User;
import in.shopview.rpsarcade.multiviewFragments.ListViewFragment;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.utilities.Helper;
import in.shopview.rpsarcade.views.VerticalViewPager;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsFragment extends Fragment {

    private VerticalViewPager verticalViewPager;
    private EventsAdapter eventsAdapter;
    private ArrayList<Event> events;
    private CustomDialog customDialog;
    private View noEventsView;
    /**
     * Showing the progress dialog and handling a reply both happen only while this is false.
     */
    private boolean response_delivered;
    private FloatingActionButton addEventFab;
    /**
     * Id of the first stored User, or empty when there is none; EventsAdapter receives it.
     */
    private String customer_id;
    private ImageView add_event;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.events_fragment_view, container, false);
        verticalViewPager = rootView.findViewById(R.id.verticalViewPager);
        addEventFab = rootView.findViewById(R.id.addEventFab);
        noEventsView = rootView.findViewById(R.id.noEventsView);
        // Looked up in the host activity's layout, not in rootView, so the activity must contain
        // add_event or setVisibility throws; this fragment makes the icon visible each time its
        // view is built.
        add_event = getActivity().findViewById(R.id.add_event);
        add_event.setVisibility(View.VISIBLE);
        events = new ArrayList<>();
        // Must run before the adapter is built, because the adapter is constructed with the
        // customer_id value current at that moment.
        setUser();
        eventsAdapter = new EventsAdapter(getContext(), events, customer_id);
        verticalViewPager.setAdapter(eventsAdapter);

        add_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), CreateEventActivity.class);
                startActivity(i);
            }
        });
        // Runs after the adapter is attached, since handleResponse adds to events and notifies
        // eventsAdapter directly.
        loadEvents();
        return rootView;
    }

    private void loadEvents() {
        try {
            customDialog = new CustomDialog(getContext());
            String radius = GlobalMethods.getFromSharedPreferences(getContext(), "radius");
            // With no saved radius the search uses 5.0, which Solr geofilt reads as kilometres.
            if (radius.isEmpty())
                radius = "5.0";
            // q keeps approved events, pt is "latitude,longitude", geofilt drops events beyond d,
            // and geodist() ascending puts the nearest first; rows=100000 fetches everything in
            // one page, and replaceAll encodes the spaces in the query as %20.
            String url = ("https://" + GlobalData.SOLR_HOST + "/solr/sv-events-console/select?q=event_id:* AND approval_status:1&sfield=event_location&pt=" + GlobalMethods.getResponse("shopping_latitude") + "," + GlobalMethods.getResponse("shopping_longitude") + "&d=" + radius
                    + "&fq={!geofilt sfield=event_location}&sort=geodist()%20asc&rows=100000").replaceAll(" ", "%20");
            Log.d(ListViewFragment.class.getSimpleName(), url);
            RequestQueue requestQueue = App.getRequestQueue(getContext());
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Dismissed before parsing, so the dialog closes even when the body cannot be
                    // read.
                    customDialog.dismiss();
                    try {
                        GlobalMethods.saveResponse(url, response);
                        if (!response_delivered)
                            handleResponse(response);
                    } catch (Exception ignored) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getSolrApiHeaders();
                }
            };
            // The dialog opens before the request is queued, so the reply or error listener can
            // always close it.
            if (!response_delivered)
                customDialog.show();
            // A 30-second timeout, and a retry count of -1 means Volley makes no retry after the
            // first attempt.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception ignored) {
        }
    }

    private void handleResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject responseObject = jsonObject.optJSONObject("response");
            // A reply without "response" or "docs" yields null here; the next call then throws,
            // and the outer catch leaves the screen unchanged.
            JSONArray eventsArray = responseObject.optJSONArray("docs");
            if (eventsArray.length() == 0) {
                noEventsView.setVisibility(View.VISIBLE);
            } else {
                noEventsView.setVisibility(View.GONE);
                for (int i = 0; i < eventsArray.length(); i++) {
                    JSONObject eventsObject = eventsArray.getJSONObject(i);
                    Event event = new Event();
                    event.setEvent_id(eventsObject.optString("event_id"));
                    event.setEvent_name(eventsObject.optString("event_title"));
                    event.setEvent_description(eventsObject.optString("description"));
                    // Dates are reformatted by passing the source and target patterns; the raw
                    // yyyy-MM-dd values are reread below for the date filter.
                    event.setEvent_start_date(Helper.changeDateFormate(eventsObject.optString("start_date"), "yyyy-MM-dd", "dd-MM-yyyy"));
                    event.setEvent_start_time(eventsObject.optString("start_time"));
                    event.setEvent_end_date(Helper.changeDateFormate(eventsObject.optString("end_date"), "yyyy-MM-dd", "dd-MM-yyyy"));
                    event.setEvent_end_time(eventsObject.optString("end_time"));
                    event.setEvent_image_url(eventsObject.optString("event_image"));
                    event.setEvent_interested_count(eventsObject.optString("interested_count"));
                    event.setInteresting_list(eventsObject.optString("person_interested"));
                    event.setAttending_list(eventsObject.optString("person_attended"));
                    // An empty interested list forces the count to "0", whatever interested_count
                    // held; the attending count below works the same way.
                    if (eventsObject.optString("person_interested").isEmpty())
                        event.setEvent_interested_count("0");
                    event.setEvent_attending_count(eventsObject.optString("attended_count"));
                    if (eventsObject.optString("person_attended").isEmpty())
                        event.setEvent_attending_count("0");
                    event.setHost_name(eventsObject.optString("customer_name"));
                    event.setHost_id(eventsObject.optString("customer_id"));
                    // Duplicate detection depends on Event's equals.
                    if (!events.contains(event)) {
                        String startDate = eventsObject.optString("start_date");
                        String endDate = eventsObject.optString("end_date");
                        Date date = new Date();
                        Timestamp timestamp = new Timestamp(date.getTime());
                        // Both sides are cut to day precision, so today parses back to midnight:
                        // an event ending today compares 0 and is kept, one that ended yesterday
                        // compares positive and is dropped, and an empty or unparseable end_date
                        // throws ParseException and is skipped.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String currentDate = simpleDateFormat.format(timestamp);
                        try {
                            if (simpleDateFormat.parse(currentDate).compareTo(simpleDateFormat.parse(endDate)) <= 0) {
                                events.add(event);
                                eventsAdapter.notifyDataSetChanged();
                            }
                        } catch (ParseException ignored) {
                        }
                    }
                }
                // Checked again after the loop, because every doc may have been filtered out as
                // ended or duplicate.
                if (events.size() == 0)
                    noEventsView.setVisibility(View.VISIBLE);
                else
                    noEventsView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) { }
    }

    private void setUser() {
        try {
            // The first User row supplies the id; an empty table makes get(0) throw, which leaves
            // customer_id empty.
            List<User> userArrayList = new Select().from(User.class).execute();
            customer_id = userArrayList.get(0).getCustomer_id();
        } catch (Exception e) {
            customer_id = "";
        }
    }

}
