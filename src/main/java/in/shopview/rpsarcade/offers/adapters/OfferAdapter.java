/*
 * Binds a list of offers into RecyclerView rows. Each row shows the offer image loaded by Glide, a
 * fixed call-to-action, the store name taken from the offer's raw JSON, and the offer date split
 * into a day field and a month field. Tapping the row or its grab-now text opens the deep-link
 * resolver screen for the offer's store. The adapter keeps a reference to the list it is given, so
 * the owner must change that same list and notify the adapter for updates to appear.
 */
package in.shopview.rpsarcade.offers.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.activities.ResolveDeepLinksScreen;
import in.shopview.rpsarcade.offers.models.Offer;
import in.shopview.rpsarcade.utilities.Helper;

import java.util.ArrayList;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    /**
     * Rows map to this list by index, and its size is the item count.
     */
    private ArrayList<Offer> offers;
    private Context context;

    public OfferAdapter(ArrayList<Offer> offers, Context context) {
        this.offers = offers;
        this.context = context;
    }


    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached to the parent here (false) because RecyclerView attaches and
        // recycles rows itself.
        View viewOffer = LayoutInflater.from(context).inflate(R.layout.offers_view, parent, false);
        return new OfferViewHolder(viewOffer);
    }

    @Override
    public void onBindViewHolder(final OfferViewHolder holder, int position) {
        final Offer offer = offers.get(position);
        // The listener hides the row's spinner whether the image loads or fails. Returning false
        // in both callbacks leaves Glide to finish its normal handling of the target.
        Glide.with(context)
                .load(offer.getOfferImage())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.offerImage);

        // The row is first bound with the fixed call-to-action text.
        holder.storeName.setText("Check in Store!");
        // optString returns an empty string when store_name is absent, so the label then reads
        // just "From ".
        holder.offerLabel.setText("From " + offer.getRawData().optString("store_name"));
        // The same yyyy-MM-dd offer date is reformatted twice: to the "dd" pattern for the day
        // field and to the "MMM" pattern for the month field below it.
        holder.day.setText(Helper.changeDateFormate(offer.getOfferDate(),
                "yyyy-MM-dd", "dd"));

        holder.month.setText(Helper.changeDateFormate(offer.getOfferDate(),
                "yyyy-MM-dd", "MMM"));

        // Both this row tap and the grab-now tap build the same intent. It carries the store_id
        // from the raw JSON and the type "store", so the resolver screen opens the store rather
        // than the offer.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ResolveDeepLinksScreen.class);
                intent.putExtra("id", offer.getRawData().optString("store_id"));
                intent.putExtra("type", "store");
                context.startActivity(intent);
            }
        });

        holder.grabNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ResolveDeepLinksScreen.class);
                intent.putExtra("id", offer.getRawData().optString("store_id"));
                intent.putExtra("type", "store");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row does not repeat
     * the findViewById calls.
     */
    public class OfferViewHolder extends RecyclerView.ViewHolder {

        private ImageView offerImage;
        private ProgressBar progressBar;
        private TextView storeName, offerLabel, day, month, grabNow;

        public OfferViewHolder(View itemView) {
            super(itemView);
            offerImage = itemView.findViewById(R.id.offerImage);
            progressBar = itemView.findViewById(R.id.progressBar);
            storeName = itemView.findViewById(R.id.storeName);
            offerLabel = itemView.findViewById(R.id.offerLabel);
            day = itemView.findViewById(R.id.day);
            month = itemView.findViewById(R.id.month);
            grabNow = itemView.findViewById(R.id.grabNow);
        }
    }
}
