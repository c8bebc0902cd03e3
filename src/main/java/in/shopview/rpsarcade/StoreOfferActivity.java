/*
 * Shows one offer: onCreate passes the offer_id extra to loadOffer, which queries a Solr offers
 * index through Volley while a progress dialog is shown. handleResponse builds an Offer from the
 * first returned document and fills in the image, store name and expiry date. Tapping the store
 * name opens that store's business details and closes this screen. Errors are caught and dropped,
 * so a failed load leaves the views empty.
 */
package in.shopview.rpsarcade;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import in.shopview.rpsarcade.models.Offer;
import in.shopview.rpsarcade.multiviewFragments.ListViewFragment;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;
import in.shopview.rpsarcade.utilities.Helper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreOfferActivity extends AppCompatActivity {

    private ImageView offer_image;
    private TextView store_name, expires_on;
    private ProgressBar progressBar;
    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_offer);
        offer_image = findViewById(R.id.offer_image);
        store_name = findViewById(R.id.store_name);
        expires_on = findViewById(R.id.expires_on);
        progressBar = findViewById(R.id.progressBar);

        // The launching intent must carry extras containing offer_id.
        loadOffer(getIntent().getExtras().getString("offer_id"));
    }

    private void loadOffer(String id) {
        try{
            customDialog = new CustomDialog(this);
            String unit = "km";
            String radius = GlobalMethods.getFromSharedPreferences(this, "radius");
            if(radius.isEmpty())
                unit = "";

            String latitude = GlobalMethods.getResponse("shopping_latitude");
            String longitude = GlobalMethods.getResponse("shopping_longitude");

            // Matches on the offer_id field, so the ids are expected to be unique and only the
            // first document is shown.
            String url = "https://" + GlobalData.SOLR_HOST + "/solr/sv-offers-console/select?q=offer_id:" + id;
            Log.d(ListViewFragment.class.getSimpleName(), url);

            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog is dismissed on both success and error, so it never stays
                            // open after a reply.
                            customDialog.dismiss();
                            try {
                                // The raw response is cached under its URL before parsing, so it
                                // is cached even when parsing later fails.
                                GlobalMethods.saveResponse(url, response);
                                handleResponse(response);
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            customDialog.dismiss();
                        }
                    }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each request gets its headers from GlobalMethods at send time.
                    return GlobalMethods.getSolrApiHeaders();
                }
            };
            // The dialog is shown before the request is queued, so it covers the whole wait.
            customDialog.show();
            queue.add(stringRequest);
        }catch(Exception e){

        }
    }

    private void handleResponse(String response) {
        try{
            JSONObject responseBody = new JSONObject(response);
            JSONObject innerResponse = responseBody.optJSONObject("response");
            // Solr returns its matches under response.docs.
            JSONArray data = innerResponse.optJSONArray("docs");

            // An empty docs array gives null here; the next line then throws, and the catch leaves
            // the screen blank.
            JSONObject jsonObject = data.optJSONObject(0);
            final Offer offer = new Offer();
            offer.setOffer_id(jsonObject.optString("offer_id"));
            offer.setOffer_image_url(jsonObject.optString("offer_image"));
            offer.setStore_name(jsonObject.optString("store_name"));
            offer.setExpires_on(jsonObject.optString("end_date"));
            offer.setStore_id(jsonObject.optString("store_id"));

            // The progress bar is hidden whether the image loads or fails; returning false lets
            // Glide set the image or its failure state on the view as usual.
            Glide.with(this).load(offer.getOffer_image_url()).dontAnimate().listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(offer_image);
            store_name.setText(offer.getStore_name());
            // The expiry date is converted from year-month-day to day-month-year order for
            // display.
            expires_on.setText("Expires on " + Helper.changeDateFormate(offer.getExpires_on(), "yyyy-MM-dd", "dd-MM-yyyy"));
            store_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(StoreOfferActivity.this, BusinessDetailActivity.class);
                    i.putExtra("store_id",offer.getStore_id());
                    startActivity(i);
                    // Finishing means Back from the business details screen does not return to
                    // this offer.
                    finish();
                }
            });
        }catch (Exception e){

        }
    }
}
