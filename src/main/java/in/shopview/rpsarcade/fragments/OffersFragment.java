/*
 * Shows a vertically paged list of approved store offers near the saved shopping location.
 * onCreateView binds OffersAdapter to an empty list and calls loadOffers, which sends one Solr
 * query filtered by distance and shows a progress dialog until the reply or an error arrives.
 * handleResponse turns the docs into Offer objects, keeps only offers running today that are not
 * already listed, and switches the empty-state view on or off.
 */
package in.shopview.rpsarcade.fragments;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.rpsarcade.App;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.adapters.OffersAdapter;
import in.shopview.rpsarcade.models.Offer;
import in.shopview.rpsarcade.multiviewFragments.ListViewFragment;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.views.VerticalViewPager;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersFragment extends Fragment {

    private VerticalViewPager verticalViewPager;
    private OffersAdapter offersAdapter;
    private ArrayList<Offer> offers;
    private CustomDialog customDialog;
    private View noOffersView;
    /**
     * Showing the progress dialog and handling a reply both happen only while this is false.
     */
    private boolean response_delivered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.offers_fragment_view, container, false);
        verticalViewPager = rootView.findViewById(R.id.verticalViewPager);
        noOffersView = rootView.findViewById(R.id.noOffersView);
        offers = new ArrayList<>();
        offersAdapter = new OffersAdapter(getContext(), offers);
        verticalViewPager.setAdapter(offersAdapter);
        loadOffers();
        return rootView;
    }

    private void loadOffers() {
        try {
            customDialog = new CustomDialog(getContext());
            String radius = GlobalMethods.getFromSharedPreferences(getContext(), "radius");
            // With no saved radius the search uses 5.0 kilometres.
            if (radius.isEmpty())
                radius = "5.0";
            // Distance is measured from store_location, and results are sorted nearest first;
            // rows=100000 fetches everything in one page.
            String url = ("https://" + GlobalData.SOLR_HOST + "/solr/sv-offers-console/select?q=offer_id:* AND approval_status:1&sfield=store_location&pt=" + GlobalMethods.getResponse("shopping_latitude") + "," + GlobalMethods.getResponse("shopping_longitude") + "&d=" + radius
                    + "&fq={!geofilt sfield=store_location}&sort=geodist()%20asc&rows=100000").replaceAll(" ", "%20");
            Log.d(ListViewFragment.class.getSimpleName(), url);
            RequestQueue requestQueue = App.getRequestQueue(getContext());
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Dismissed before parsing, so a body that cannot be read still closes the
                    // dialog.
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
            if (!response_delivered)
                customDialog.show();
            // A 30-second timeout, and a retry count of -1 means Volley makes no retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception ignored) {
        }
    }

    private void handleResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject responseObject = jsonObject.optJSONObject("response");
            // A reply without "response" or "docs" throws, and the outer catch leaves the screen
            // unchanged.
            JSONArray offersArray = responseObject.optJSONArray("docs");
            if (offersArray.length() == 0) {
                noOffersView.setVisibility(View.VISIBLE);
            } else {
                noOffersView.setVisibility(View.GONE);
                for (int i = 0; i < offersArray.length(); i++) {
                    JSONObject offersObject = offersArray.getJSONObject(i);
                    Offer offer = new Offer();
                    offer.setOffer_id(offersObject.optString("offer_id"));
                    offer.setOffer_image_url(offersObject.optString("offer_image"));
                    offer.setStore_name(offersObject.optString("store_name"));
                    // The expiry keeps the raw yyyy-MM-dd end_date, with no reformatting.
                    offer.setExpires_on(offersObject.optString("end_date"));
                    offer.setStore_id(offersObject.optString("store_id"));
                    // Duplicate detection depends on Offer's equals.
                    if (!offers.contains(offer)) {
                        String startDate = offersObject.optString("start_date");
                        String endDate = offersObject.optString("end_date");
                        Date date = new Date();
                        Timestamp timestamp = new Timestamp(date.getTime());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String currentDate = simpleDateFormat.format(timestamp);
                        try {
                            // Both bounds are checked at day precision: an offer starting tomorrow
                            // is skipped, an offer starting and ending today is kept, and an empty
                            // or unparseable start or end date throws ParseException, so that
                            // offer is skipped.
                            if (simpleDateFormat.parse(currentDate).compareTo(simpleDateFormat.parse(startDate)) >= 0
                                    && simpleDateFormat.parse(currentDate).compareTo(simpleDateFormat.parse(endDate)) <= 0) {
                                offers.add(offer);
                                offersAdapter.notifyDataSetChanged();
                            }
                        } catch (ParseException ignored) {
                        }
                    }
                }
                // Checked again after the loop, because every doc may have been filtered out.
                if (offers.size() == 0)
                    noOffersView.setVisibility(View.VISIBLE);
                else
                    noOffersView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) { }
    }

}
