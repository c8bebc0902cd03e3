/*
 * Lists approved events near the user's stored shopping location and lets the user mark interest
 * or attendance. onCreateView binds the views and an activity-scoped EventsViewModel. Then init
 * attaches an adapter over eventsList and starts a geo-filtered load, whose results arrive through
 * LiveData and are merged into that list. The adapter is given this fragment. updateAttIntCount
 * posts an interest or attendance change, and only on a "200" status does updateEvent mirror it
 * into the event's flags and counts and refresh the list. redirectToEvent starts navigation to an
 * event's location.
 */
package in.shopview.rpsarcade.events.fragments;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.MultiViewMainScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.events.adapters.EventsAdapter;
import in.shopview.rpsarcade.events.models.Event;
import in.shopview.rpsarcade.events.viewmodels.EventsViewModel;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class EventsFragment extends Fragment {
    private RecyclerView recyclerView;
    private View noEventsView;
    private EventsViewModel eventsViewModel;
    private ProgressBar progressBar;
    /**
     * Created once in init and passed to EventsAdapter; loads and updates change this same
     * instance and then call notifyDataSetChanged instead of assigning a new list.
     */
    private ArrayList<Event> eventsList;
    private EventsAdapter eventsAdapter;

    public static EventsFragment getInstance() {
        return new EventsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        noEventsView = view.findViewById(R.id.noEventsView);
        progressBar = view.findViewById(R.id.progressBar);
        // Scoped to the host activity, so the view model and its LiveData outlive this fragment's
        // view and are shared with other code in that activity.
        eventsViewModel = ViewModelProviders.of(getActivity()).get(EventsViewModel.class);
        init();
        return view;
    }

    private void init() {
        eventsList = new ArrayList<>();
        eventsAdapter = new EventsAdapter(eventsList,EventsFragment.this);
        recyclerView.setAdapter(eventsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        loadEvents();
        // A positive dy, moving toward later items, hides the host's bottom view; zero or negative
        // dy shows it again. Hosts other than MultiViewMainScreen are left alone.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getActivity() instanceof MultiViewMainScreen) {
                    if (dy > 0) {
                        ((MultiViewMainScreen) getActivity()).changeBottomViewVisibility(View.GONE);
                    } else {
                        ((MultiViewMainScreen) getActivity()).changeBottomViewVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void loadEvents() {
        // Solr spatial query for events with approval_status 1 within 5 km (geofilt's d is in
        // kilometres) of the stored latitude,longitude point, nearest first, up to 100000 rows in
        // one page. Stored values 12.97 and 77.59 give pt=12.97,77.59.
        String url = "https://" + GlobalData.SOLR_HOST + "/solr/sv-events-console/select?" +
                "q=event_id:* AND approval_status:1&" +
                "sfield=event_location&" +
                "pt="+GlobalMethods.getResponse("shopping_latitude") + "," + GlobalMethods.getResponse("shopping_longitude")+"&" +
                "d=5.0&fq={!geofilt sfield=event_location}&" +
                "sort=geodist()%20asc&" +
                "rows=100000";
                url = url.replaceAll(" ", "%20");
        // The view's lifecycle owner detaches this observer when the view is destroyed. Each
        // getEventsLiveData call starts another request on the shared LiveData, and a newly
        // attached observer first receives any value it already holds.
        eventsViewModel.getEventsLiveData(url).observe(getViewLifecycleOwner(), new Observer<ArrayList<Event>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Event> events) {
                progressBar.setVisibility(View.GONE);
                if (events.isEmpty()) {
                    noEventsView.setVisibility(View.VISIBLE);
                }
                // Merges instead of replacing: events already present by Event's equals are
                // skipped, so repeated deliveries add no duplicate rows, and nothing is ever
                // removed.
                for (int i = 0; i < events.size(); i++) {
                    if (!eventsList.contains(events.get(i)))
                        eventsList.add(events.get(i));
                }
                eventsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts {"mod": mod, "data_arr": {customer_id, event_id, event_action: flag}}. updateEvent
     * treats mod "EVENT_ATTENDED" as attendance and any other mod as interest, and flag "1" as
     * set, anything else as cleared.
     */
    public void updateAttIntCount(String mod, final Event event, final String flag) {
        try {
            final CustomDialog pd = new CustomDialog(getContext());
            JSONObject params = new JSONObject();
            JSONObject dataArr = new JSONObject();
            dataArr.put("customer_id", GlobalMethods.getCustomerId());
            dataArr.put("event_id", event.getEventId());
            dataArr.put("event_action", flag);
            params.put("mod", mod);
            params.put("data_arr", dataArr);
            RequestQueue requestQueue = App.getRequestQueue(getContext());
            final JsonObjectRequest req = new JsonObjectRequest("https://api.storefront.example/sapi/v3/customer-event", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    pd.hide();
                    // Only a status of "200", ignoring case, counts as success; any other body
                    // leaves the event unchanged and shows nothing.
                    if (response.optString("status").equalsIgnoreCase("200")) {
                        updateEvent(mod,flag,event);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.hide();
                    GlobalMethods.showToast(getContext(), getActivity().getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            // Adding request to request queue
            req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0F));
            requestQueue.add(req);
            pd.show();
            // Warn the user if no response has arrived yet
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 15 seconds after sending, past the single 10-second attempt set above,
                    // and warns whenever Volley has not marked a response delivered by then.
                    if (!req.hasHadResponseDelivered())
                        GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }, 15000);
        } catch (Exception e) {
        }

    }

    /**
     * Counts live as strings in the event's raw JSON. With attended_count "4", flag "1" gives "5"
     * and any other flag gives "3"; a missing attended_count reads as "0". The interest branch
     * moves interested_count by one the same way and stores the JSON back with setRawData. Errors
     * are printed and the list is not refreshed.
     */
    private void updateEvent(String mod,String flag,Event event) {
        try {
            JSONObject eventRawData = event.getRawData();
            if (mod.equalsIgnoreCase("EVENT_ATTENDED")) {
                event.setAttending(flag.equalsIgnoreCase("1"));
                eventRawData.put("attended_count",String.valueOf(Integer.parseInt(eventRawData.optString("attended_count","0"))+(flag.equalsIgnoreCase("1") ? 1 : -1)));
            } else if (flag.equalsIgnoreCase("1")) {
                event.setInterested(true);
                eventRawData.put("interested_count",String.valueOf(Integer.parseInt(eventRawData.optString("interested_count"))+1));
                event.setRawData(eventRawData);
            } else {
                event.setInterested(false);
                eventRawData.put("interested_count",String.valueOf(Integer.parseInt(eventRawData.optString("interested_count"))-1));
                event.setRawData(eventRawData);
            }
            eventsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void redirectToEvent(Event event) {
        Uri gmmIntentUri = Uri.parse("google.navigation:q="+event.getRawData().optString("event_location"));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }
}
