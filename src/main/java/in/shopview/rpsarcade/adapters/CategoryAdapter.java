/*
 * Draws the row of business categories, each with an icon and name tinted in the category's color.
 * The selected index lives in the static HomeScreen.oldPosition and is shared with the host
 * screen. That row is drawn reversed: category color behind white icon and text. A click stores
 * the new index, redraws every row, then calls onCategoryClick on the context, which must be a
 * HomeScreen.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.HomeScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.CategoryModel;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder>
{
    private int lastPosition = -1;
    private Context mContext;
    /**
     * Each model supplies a drawable resource for the icon and a color resource for the tint.
     */
    private ArrayList<CategoryModel> categoryModels;
    private boolean doubleClicked = false;

    public CategoryAdapter(Context mContext, ArrayList<CategoryModel> categoryModels)
    {
        this.mContext = mContext;
        this.categoryModels = categoryModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_business_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.imgAdapterCategory.setImageResource(categoryModels.get(position).getCategoryImage());
        holder.txtAdapterCategory.setText(categoryModels.get(position).getCategoryName());

        // The tint set here is then replaced by one of the branches below, which set the final
        // colors.
        holder.imgAdapterCategory.setColorFilter(ContextCompat.getColor(mContext, categoryModels.get(position).getCategoryColor()), PorterDuff.Mode.SRC_IN);
        holder.txtAdapterCategory.setTextColor(ContextCompat.getColor(mContext, categoryModels.get(position).getCategoryColor()));

        // The selected category gets its color as background and white icon/text
        if (HomeScreen.oldPosition >= 0)
        {
            // Exactly one row matches the stored index and gets the filled look; every other row
            // goes back to white.
            if (HomeScreen.oldPosition == position)
            {
                holder.layoutCardCategory.setBackgroundColor(mContext.getResources().getColor(categoryModels.get(position).getCategoryColor()));
                holder.imgAdapterCategory.setColorFilter(mContext.getResources().getColor(R.color.colorAppWhite), PorterDuff.Mode.SRC_IN);
                holder.txtAdapterCategory.setTextColor(mContext.getResources().getColor(R.color.colorAppWhite));
            }
            else
            {
                holder.layoutCardCategory.setBackgroundColor(mContext.getResources().getColor(R.color.colorAppWhite));
                holder.imgAdapterCategory.setColorFilter(mContext.getResources().getColor(categoryModels.get(position).getCategoryColor()), PorterDuff.Mode.SRC_IN);
                holder.txtAdapterCategory.setTextColor(mContext.getResources().getColor(categoryModels.get(position).getCategoryColor()));
            }
        }
        else
        {
            holder.layoutCardCategory.setBackgroundColor(mContext.getResources().getColor(R.color.colorAppWhite));
            holder.imgAdapterCategory.setColorFilter(mContext.getResources().getColor(categoryModels.get(position).getCategoryColor()), PorterDuff.Mode.SRC_IN);
            holder.txtAdapterCategory.setTextColor(mContext.getResources().getColor(categoryModels.get(position).getCategoryColor()));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doubleClicked = true;
                // Stored before the redraw so each rebind compares against the new selection,
                // which also clears the old one.
                HomeScreen.oldPosition = position;
                notifyDataSetChanged();
                ((HomeScreen) mContext).onCategoryClick(position);

            }
        });
    }

    @Override
    public int getItemCount()
    {
        return categoryModels.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on the row so it does not carry over when the view is
        // reused.
        holder.itemView.clearAnimation();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {

        private View layoutCardCategory;
        private ImageView imgAdapterCategory;
        private TextView txtAdapterCategory;

        public ViewHolder(View itemView)
        {
            super(itemView);
            layoutCardCategory = itemView.findViewById(R.id.layout_card_category);
            imgAdapterCategory = itemView.findViewById(R.id.img_adapter_category);
            txtAdapterCategory = itemView.findViewById(R.id.txt_adapter_category);

        }
    }
}
