/*
 * Shows a checklist of categories for filtering, with each item's checked state kept in
 * SharedPreferences under "cat_" plus its id. Binding reads these flags, and the "cat_*" flag,
 * when true, shows every item as checked. Tapping "*" sets all flags, including its own, to the
 * opposite of its current value and redraws the list. Tapping any other item flips only its own
 * flag and changes that row's views in place.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.CategoryModel;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;

public class CategoryFilterAdapter extends RecyclerView.Adapter<CategoryFilterAdapter.ViewHolder>
{
    private Context mContext;
    private ArrayList<CategoryModel> filterModels;


    public CategoryFilterAdapter(Context mContext, ArrayList<CategoryModel> categoryModels)
    {
        this.mContext = mContext;
        this.filterModels = categoryModels;
    }

    @Override
    public int getItemCount()
    {
        return filterModels.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.category_filter, parent, false);
        return new CategoryFilterAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Final so the click listener reads the id of the item bound to this row.
        final CategoryModel categoryModel = filterModels.get(position);

        holder.imgAdapterFilter.setImageResource(categoryModel.getCategoryImage());
        holder.txtAdapterFilter.setText(categoryModel.getCategoryName());


        // "*" stands for all categories and shows every item as checked
        if (GlobalMethods.getBooleanFromSharedPreferences(mContext, "cat_" + "*"))
        {
            holder.checkBoxUnChecked.setVisibility(View.GONE);
            holder.checkBoxChecked.setVisibility(View.VISIBLE);
        }
        else
        {
            if (GlobalMethods.getBooleanFromSharedPreferences(mContext, "cat_" + categoryModel.getId()))
            {
                holder.checkBoxUnChecked.setVisibility(View.GONE);
                holder.checkBoxChecked.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.checkBoxUnChecked.setVisibility(View.VISIBLE);
                holder.checkBoxChecked.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The current "*" flag picks the direction. For example, with ids "*", "3" and "7"
                // and cat_* false, one click sets cat_*, cat_3 and cat_7 all to true; a second
                // click sets all three to false.
                if (categoryModel.getId().equalsIgnoreCase("*"))
                {
                    if (GlobalMethods.getBooleanFromSharedPreferences(mContext, "cat_" + categoryModel.getId()))
                    {
                        for (int i = 0; i < filterModels.size(); i++)
                        {
                            GlobalMethods.saveBooleanValueInSharedPreferences(mContext, "cat_" + filterModels.get(i).getId(), false);
                        }
                    }
                    else
                    {
                        for (int i = 0; i < filterModels.size(); i++)
                        {
                            GlobalMethods.saveBooleanValueInSharedPreferences(mContext, "cat_" + filterModels.get(i).getId(), true);
                        }

                    }
                    // Every row is rebound because every flag may have changed.
                    notifyDataSetChanged();
                }
                else
                {
                    // Only this row's two views are swapped and its flag saved; cat_* is not
                    // changed and no other row is redrawn.
                    if (GlobalMethods.getBooleanFromSharedPreferences(mContext, "cat_" + categoryModel.getId()))
                    {
                        holder.checkBoxUnChecked.setVisibility(View.VISIBLE);
                        holder.checkBoxChecked.setVisibility(View.GONE);
                        GlobalMethods.saveBooleanValueInSharedPreferences(mContext, "cat_" + categoryModel.getId(), false);
                    }
                    else
                    {
                        holder.checkBoxUnChecked.setVisibility(View.GONE);
                        holder.checkBoxChecked.setVisibility(View.VISIBLE);
                        GlobalMethods.saveBooleanValueInSharedPreferences(mContext, "cat_" + categoryModel.getId(), true);
                    }
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * The checked and unchecked images act as one checkbox: on each path one is shown and the
         * other hidden.
         */
        private ImageView imgAdapterFilter, checkBoxChecked, checkBoxUnChecked;
        private TextView txtAdapterFilter;

        public ViewHolder(View itemView)
        {
            super(itemView);
            imgAdapterFilter = itemView.findViewById(R.id.img_adapter_filter);
            txtAdapterFilter = itemView.findViewById(R.id.txt_adapter_filter);
            checkBoxChecked = itemView.findViewById(R.id.checkBoxChecked);
            checkBoxUnChecked = itemView.findViewById(R.id.checkBoxUnChecked);
        }
    }
}
