/*
 * Draws a row of rating-filter cards, one per FilterModel. An Any card shows a label, and the
 * other cards show stars and a number. The chosen rating lives in SharedPreferences under
 * rating_set, not in the adapter. Each bind re-reads it and highlights the card whose rating
 * equals it. A click writes that card's rating there and rebinds every card, so the highlight
 * moves. An empty or unparsable stored value counts as 0.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.FilterModel;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<FilterModel>filterModels;
    /**
     * Holds the last value read from rating_set; each bind overwrites it before comparing.
     */
    private float selected_rating = 0;

    public FilterAdapter(Context mContext, ArrayList<FilterModel> filterModels) {
        this.mContext = mContext;
        this.filterModels = filterModels;
        try {
            String rating_set = GlobalMethods.getFromSharedPreferences(mContext, "rating_set");
            if (rating_set.isEmpty()) {
                rating_set = "0.0";
            }
            selected_rating = Float.parseFloat(rating_set);
        } catch (Exception e) {
            selected_rating = 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final FilterModel model = filterModels.get(position);
        if(model.isAny()){
            holder.txtAdapterFilterAny.setVisibility(View.VISIBLE);
            holder.layoutRating.setVisibility(View.GONE);
        }else {
            holder.txtAdapterFilterAny.setVisibility(View.GONE);
            holder.layoutRating.setVisibility(View.VISIBLE);
            // The rating is truncated before doubling, so 3.5 becomes 3 and sets progress 6. How
            // much of the bar that fills depends on the bar's max in the layout.
            holder.ratingFilterAdapter.setProgress(((int) model.getRating()) * 2);
            // Shown as the rating's string form, so a rating of 4 appears as 4.0 if it is a float.
            holder.txtAdapterFilterRating.setText(""+model.getRating());
        }

        // Re-read on every bind because a click may have changed the stored value since the
        // constructor ran. With nothing stored, the value becomes 0.
        try {
            String rating_set = GlobalMethods.getFromSharedPreferences(mContext, "rating_set");
            if (rating_set.isEmpty()) {
                rating_set = "0.0";
            }
            selected_rating = Float.parseFloat(rating_set);
        } catch (Exception e) {
            selected_rating = 0;
        }

        // Exact comparison against the stored rating. The selected card gets white text and stars
        // on the card background colour, and every other card gets the normal text, star and
        // filter background colours.
        if(selected_rating == model.getRating()){
            holder.txtAdapterFilterAny.setTextColor(mContext.getResources().getColor(R.color.colorAppWhite));
            // Index 2 is the third layer of the bar's progress drawable. Both branches set its
            // filter, so a recycled holder never keeps the previous row's tint.
            holder.stars.getDrawable(2).setColorFilter(mContext.getResources().getColor(R.color.colorAppWhite), PorterDuff.Mode.SRC_ATOP);
            holder.txtAdapterFilterRating.setTextColor(mContext.getResources().getColor(R.color.colorAppWhite));
            holder.layoutFilterCard.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorCardBg));
        }else {
            holder.txtAdapterFilterAny.setTextColor(mContext.getResources().getColor(R.color.colorText3));
            holder.stars.getDrawable(2).setColorFilter(mContext.getResources().getColor(R.color.colorStar), PorterDuff.Mode.SRC_ATOP);
            holder.txtAdapterFilterRating.setTextColor(mContext.getResources().getColor(R.color.colorText3));
            holder.layoutFilterCard.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorCartFilterBG));
        }
        // The click only writes the preference. notifyDataSetChanged makes every visible card
        // rebind, re-read rating_set and recolour, which is what moves the highlight.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rating = String.valueOf(model.getRating());
                GlobalMethods.saveValueInSharedPreferences(mContext, "rating_set", rating);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CardView layoutFilterCard;
        private TextView txtAdapterFilterAny;
        private TextView txtAdapterFilterRating;
        private LinearLayout layoutRating;
        private RatingBar ratingFilterAdapter;
        private LayerDrawable stars;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutFilterCard = itemView.findViewById(R.id.layout_filter_card);
            txtAdapterFilterAny = itemView.findViewById(R.id.txt_adapter_filter_any);
            txtAdapterFilterRating = itemView.findViewById(R.id.txt_adapter_filter_rating);
            layoutRating = itemView.findViewById(R.id.layout_rating);
            ratingFilterAdapter = itemView.findViewById(R.id.rating_filter_adapter);
            // The cast needs the RatingBar's progress drawable to be a LayerDrawable with at least
            // three layers, since the bind step uses index 2.
            stars = (LayerDrawable) ratingFilterAdapter.getProgressDrawable();
        }
    }
}
