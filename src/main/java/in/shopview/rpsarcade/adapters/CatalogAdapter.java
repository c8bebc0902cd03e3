/*
 * Pages a ViewPager through catalog entries. Each page shows the description, the price and offer
 * price in INR, and an image whose spinner Glide hides once loading succeeds or fails. Each page
 * also has a delete control, which starts hidden. Tapping it posts a CATALOG_DELETE JSON request
 * through Volley while a progress dialog shows. The reply opens a message dialog, and pressing its
 * button or dismissing it finishes the host, so the context must be an Activity.
 */
package in.shopview.rpsarcade.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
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

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.Catalog;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class CatalogAdapter extends PagerAdapter
{
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private CustomDialog progressDialog;
    private ArrayList<Catalog> catalogs;
    private String store_id;

    public CatalogAdapter(Context mContext, ArrayList<Catalog> catalogs, String store_id)
    {

        this.mContext = mContext;
        // Pages are inflated through this system inflater in instantiateItem.
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.catalogs = catalogs;
        this.store_id = store_id;
    }

    @Override
    public int getCount()
    {
        return catalogs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The object is the root view returned by instantiateItem; the cast needs the root of
        // catalog_item_view to be a RelativeLayout, or it throws ClassCastException.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        // Inflated without attaching because a PagerAdapter must add the page to the container
        // itself, which happens just before returning.
        View itemView = mLayoutInflater.inflate(R.layout.catalog_item_view, container, false);
        final Catalog catalog = catalogs.get(position);

        ImageView imageView = itemView.findViewById(R.id.catalog_image);
        TextView price = itemView.findViewById(R.id.catalog_price);
        TextView offer_price = itemView.findViewById(R.id.offer_price);
        TextView description = itemView.findViewById(R.id.description);
        final ProgressBar progressBar = itemView.findViewById(R.id.progressBar);

        description.setText(catalog.getCatalog_description());
        price.setText("Price: " + catalog.getCatalog_price() + " INR");
        offer_price.setText("Offer Price: " + catalog.getOffer_price() + " INR");

        // dontAnimate shows the image with no fade; the listener below only hides the spinner.
        Glide.with(mContext)
                .load(catalog.getCatalog_image_url())
                .dontAnimate()
                .listener(new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its normal failure handling on the
                        // target; only the spinner is hidden here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide set the loaded drawable on the ImageView as
                        // usual.
                        return false;
                    }
                })
                .into(imageView);

        TextView deleteCatalog = itemView.findViewById(R.id.deleteCatalog);
        // The control starts hidden, so the click listener below only runs if the view is made
        // visible.
        deleteCatalog.setVisibility(View.GONE);
        deleteCatalog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                catalogDelete(catalog.getCatalog_id());
            }
        });


        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Detaches the page the ViewPager no longer keeps; the same RelativeLayout cast applies as
        // in isViewFromObject.
        container.removeView((RelativeLayout) object);
    }

    private void catalogDelete(String catalog_id)
    {
        try
        {
            // The request body has the form
            // {"mod":"CATALOG_DELETE","data_arr":{"store_id":…,"catalog_id":…}}.
            JSONObject mainObj = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("store_id", store_id);
            data_arr.put("catalog_id", catalog_id);

            mainObj.put("mod", "CATALOG_DELETE");
            mainObj.put("data_arr", data_arr);


            // A new dialog is made for each call and stored in the field that the response
            // callbacks hide.
            progressDialog = new CustomDialog(mContext);

            // Each delete builds its own request queue from the context.
            RequestQueue requestQueue = Volley.newRequestQueue(mContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.catalog-host.example/sapi/v3/product-catalog", mainObj, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // Hidden first so the dialog closes whatever the reply holds; a reply with no
                    // "data" object throws below and is dropped silently.
                    progressDialog.hide();
                    try
                    {
                        // On "success" the message comes from data.success; for any other status
                        // the status text itself is shown.
                        if (response.optString("status_message").equalsIgnoreCase("success"))
                        {
                            JSONObject dataObj = response.optJSONObject("data");
                            showSuccessDialog(dataObj.optString("success"));
                        }
                        else
                        {
                            showSuccessDialog(response.optString("status_message"));
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    progressDialog.hide();
                    // Any transport or HTTP error only closes the dialog and shows the network
                    // error string; the host stays open.
                    GlobalMethods.showToast(mContext, mContext.getString(R.string.network_error));
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    // Every request carries the shared API headers from GlobalMethods.
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(jsonObjectRequest);
            // Shown after queueing; Volley delivers the reply on the main thread later, so hide
            // always follows this show.
            progressDialog.show();

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Shows the given text under the title "Success", both for the success message and for a
     * server status message. Its button and its dismissal each finish the host Activity.
     */
    private void showSuccessDialog(String message)
    {

        final MaterialDialog generalDialog = new MaterialDialog.Builder(mContext)
                .title("Success")
                .content(message)
                .positiveText("QUIT")
                .show();
        generalDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which)
            {
                ((Activity) mContext).finish();
            }
        });
        // Dismissal by back press or by tapping outside also ends the Activity, not only the QUIT
        // button.
        generalDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                ((Activity) mContext).finish();
            }
        });

    }

}
