/*
 * Pages a list of Offer objects for a ViewPager, one offers_item_view layout per position.
 * instantiateItem inflates a page and starts a Glide load of the offer image, whose listener hides
 * that page's progress bar when loading ends. It then fills in the store name and a reformatted
 * expiry date and attaches the page to the container itself, and destroyItem detaches it again.
 * The inflated view is also the key object handed back to the pager, so isViewFromObject matches
 * page and key by identity.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.Offer;
import in.shopview.rpsarcade.utilities.Helper;

import java.util.ArrayList;

public class OffersAdapter extends PagerAdapter {

    /**
     * Held by reference, so getCount follows the list's current size; the pager only picks up
     * changes after notifyDataSetChanged.
     */
    private ArrayList<Offer> offers;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public OffersAdapter(Context context, ArrayList<Offer> offers) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.offers = offers;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false, so the container only supplies layout parameters here; the
        // addView call near the end is what attaches the page.
        final View itemView = mLayoutInflater.inflate(R.layout.offers_item_view, container, false);

        final Offer offer = offers.get(position);
        ImageView imageView = itemView.findViewById(R.id.offer_image);
        TextView storeName = itemView.findViewById(R.id.store_name);
        TextView expiresOn = itemView.findViewById(R.id.expires_on);
        final ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
        // Both callbacks return false, so Glide still puts the result into imageView; their only
        // job is to hide the spinner whether the load succeeds or fails.
        Glide.with(mContext).load(offer.getOffer_image_url()).dontAnimate().listener(new RequestListener<Drawable>() {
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
        }).into(imageView);
        storeName.setText(offer.getStore_name());
        // The date is converted from year-month-day to day-month-year order before the fixed
        // prefix is prepended.
        expiresOn.setText("Expires on " + Helper.changeDateFormate(offer.getExpires_on(),"yyyy-MM-dd","dd-MM-yyyy"));
        storeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        container.addView(itemView);

        // The returned view becomes the object that destroyItem and isViewFromObject later
        // receive.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
