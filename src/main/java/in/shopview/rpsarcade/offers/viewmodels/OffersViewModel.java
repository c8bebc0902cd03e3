/*
 * Fetches offers from a Solr endpoint with Volley and publishes them through a single LiveData.
 * Each getOffersLiveData call creates the LiveData on first use, queues a new request for the
 * given URL and returns the same instance, so observers receive every later result. A successful
 * response is parsed from response.docs into Offer models, keeping only offers whose start-to-end
 * date range includes today. A network error or a parsing failure publishes an empty list, so
 * observers still receive a value on failure.
 */
package in.shopview.rpsarcade.offers.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.offers.models.Offer;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersViewModel extends AndroidViewModel {

    /**
     * Created lazily and shared by every call, so any number of loads feed one observable stream.
     */
    private MutableLiveData<ArrayList<Offer>> offersLiveData;

    public OffersViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ArrayList<Offer>> getOffersLiveData(String url) {
        // Creating the LiveData only when it is null makes repeated calls return the instance that
        // observers already hold.
        if (offersLiveData == null) {
            offersLiveData = new MutableLiveData<>();
        }
        loadOffersLiveData(url);
        return offersLiveData;
    }

    private void loadOffersLiveData(String url) {
        /*
         * offers source must be solr
         * offers must be from nearby stores only
         * Make sure that only active offers are shown
         * handle data to make array of offers model
         * return data to observer
         * */

        RequestQueue requestQueue = App.getRequestQueue(getApplication().getApplicationContext());

        // This StringRequest constructor sends a GET request. Volley delivers both callbacks on
        // the main thread, which is where the setValue calls in this class must run.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The empty list lets observers end their loading state even though the request
                // failed.
                GlobalMethods.showToast(getApplication(), getApplication().getString(R.string.network_error));
                offersLiveData.setValue(new ArrayList<Offer>());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Solr headers are supplied on every attempt of this request.
                return GlobalMethods.getSolrApiHeaders();
            }
        };

        // 30000 ms is a 30 second socket timeout. The backoff multiplier of 1.0 keeps that timeout
        // unchanged between attempts.
        int socketTimeout = 30000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, -1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
    }

    private void handleData(String response) {
        try {
            // optJSONObject returns null when "response" is absent. The chained call then throws,
            // and the outer catch publishes an empty list.
            JSONArray jsonArray = new JSONObject(response).optJSONObject("response").optJSONArray("docs");
            ArrayList<Offer> offersList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each doc is mapped to an Offer. The title comes from store_name, and the date
                // holds end_date, which is the date the rows display.
                Offer offer = new Offer();
                offer.setOfferId(jsonObject.optString("offer_id"));
                offer.setOfferImage(jsonObject.optString("offer_image"));
                offer.setOfferTitle(jsonObject.optString("store_name"));
                offer.setOfferDate(jsonObject.optString("end_date"));
                offer.setRawData(jsonObject);

                //This will prevent duplicate offers in the list
                if (!offersList.contains(offer)) {
                    // A missing start_date or end_date gives an empty string. sdf.parse then
                    // throws ParseException, so that offer is skipped and the loop goes on.
                    String offerStartDate = jsonObject.optString("start_date");
                    String offerEndDate = jsonObject.optString("end_date");

                    // Today's date is formatted to yyyy-MM-dd and parsed back, which drops the
                    // time of day so the comparison is by calendar date only.
                    java.sql.Timestamp timeStampDate = new Timestamp(new Date().getTime());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String todayDate = sdf.format(timeStampDate);

                    try {
                        // Both bounds are inclusive. An offer that starts and ends today compares
                        // 0 on both sides and is kept, while an offer that ended yesterday
                        // compares greater than 0 against its end date and is dropped.
                        if ((sdf.parse(todayDate).compareTo(sdf.parse(offerStartDate)) >= 0)
                                && ((sdf.parse(todayDate)).compareTo(sdf.parse(offerEndDate))) <= 0) {
                            if (!offersList.contains(offer)) {
                                offersList.add(offer);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The filtered list replaces the previous value rather than adding to it.
            offersLiveData.setValue(offersList);
        } catch (Exception ex) {
            ex.printStackTrace();
            offersLiveData.setValue(new ArrayList<Offer>());
        }
    }
}
