/*
 * Fetches event documents from a given Solr select URL and turns each into an Event flagged with
 * the current customer's interest and attendance. It keeps only events whose start and end dates
 * bracket today and publishes the list through a single MutableLiveData. getEventsLiveData creates
 * that LiveData once and starts a fresh request on every call. The Volley success path feeds
 * handleData, while a network error or an unreadable response publishes an empty list, so each
 * completed request sets a value.
 */
package in.shopview.rpsarcade.events.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.events.models.Event;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsViewModel extends AndroidViewModel {

    /**
     * Held by the view model, so every observer of a shared instance sees the same stream of
     * results.
     */
    private MutableLiveData<ArrayList<Event>> eventsLiveData;

    public EventsViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ArrayList<Event>> getEventsLiveData(String url) {
        if (eventsLiveData == null) {
            eventsLiveData = new MutableLiveData<>();
        }
        // The request is only queued here; Volley delivers results later on the main thread, so
        // the caller can attach its observer to the returned LiveData before a value is set.
        loadEventsLiveData(url);
        return eventsLiveData;
    }


    private void loadEventsLiveData(String url) {
        RequestQueue queue = App.getRequestQueue(getApplication().getApplicationContext());
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalMethods.showToast(getApplication(), getApplication().getString(R.string.network_error));
                // An empty list, rather than no value, still wakes observers so they can leave
                // their loading state.
                eventsLiveData.setValue(new ArrayList<Event>());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getSolrApiHeaders();
            }
        };
        // A 30-second timeout; a negative retry count leaves no retries, so each load is a single
        // attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    private void handleData(String response) {
        try {
            // Expects {"response":{"docs":[...]}}; if either level is missing, the null
            // dereference lands in the outer catch and an empty list is published.
            JSONObject result = new JSONObject(response);
            result = result.optJSONObject("response");
            JSONArray jsonArray = result.optJSONArray("docs");
            ArrayList<Event> responseList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject responseObj = jsonArray.optJSONObject(i);

                Event eventObj = new Event();
                eventObj.setEventId(responseObj.optString("event_id"));
                eventObj.setEventImage(responseObj.optString("event_image"));
                eventObj.setEventTitle(responseObj.optString("description"));
                eventObj.setEventDate(responseObj.optString("end_date"));
                eventObj.setRawData(responseObj);
                eventObj.setInterested(false);
                // The interest and attendance fields are comma-separated id lists compared
                // case-insensitively with the customer id: with "12,45,7" and customer "45", the
                // event is marked. Attendance is only ever set to true here.
                try {
                    StringTokenizer st = new StringTokenizer(responseObj.optString("person_interested"), ",");
                    while (st.hasMoreTokens()) {
                        if (st.nextToken().equalsIgnoreCase(GlobalMethods.getCustomerId())) {
                            eventObj.setInterested(true);
                            break;
                        }
                    }
                    st = new StringTokenizer(responseObj.optString("person_attended"), ",");
                    while (st.hasMoreTokens()) {
                        if (st.nextToken().equalsIgnoreCase(GlobalMethods.getCustomerId())) {
                            eventObj.setAttending(true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Day-level date window: today is formatted and reparsed to midnight, and
                // start_date and end_date are parsed with the same pattern, which reads only their
                // leading year-month-day. An event that started yesterday and ends today is kept,
                // while one that ended yesterday or starts tomorrow is dropped. An unparseable
                // date drops the event after printing the error.
                if (!responseList.contains(eventObj)) {
                    String resStartDate = responseObj.optString("start_date");
                    String resEndDate = responseObj.optString("end_date");
                    Timestamp currentDate = new Timestamp(new Date().getTime());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDate = sdf.format(currentDate);
                    // Only keep events that are running today
                    try {
                        if (sdf.parse(curDate).compareTo(sdf.parse(resEndDate)) <= 0) {
                            if (sdf.parse(curDate).compareTo(sdf.parse(resStartDate)) >=0) {
                               if (sdf.parse(curDate).compareTo(sdf.parse(resEndDate)) <=0) {
                                   if (!responseList.contains(eventObj))
                                       responseList.add(eventObj);
                               }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
            eventsLiveData.setValue(responseList);
        } catch (Exception e) {
            e.printStackTrace();
            eventsLiveData.setValue(new ArrayList<Event>());
        }
    }
}
