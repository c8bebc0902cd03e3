/*
 * Shows a list of categories as rows, each with an icon chosen from its title, and lets at most
 * one row with sub-categories be expanded at a time to show a tappable line per sub-category.
 * onBindViewHolder styles the row, fills the sub-category container through attachSubcategoy and
 * sets the row click. That click either toggles the expansion through lastSelectedPosition and
 * notifyItemChanged, or opens ProductsScreen for all products. A sub-category tap first reaches
 * the registered SetOnItemClick through onSubCategoryClick, then opens ProductsScreen with the
 * parent and sub-category ids and a JSON map of all sibling sub-categories. The expanded state
 * lives only in the adapter and is reapplied on each bind.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.ProductsScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.CategoryItems;
import in.shopview.rpsarcade.models.SubCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CategotyItemAdapter extends RecyclerView.Adapter<CategotyItemAdapter.ViewHolder> {

    /**
     * Receives root and sub-category taps; it may stay null, and each use checks for null first.
     */
    SetOnItemClick setOnItemClick;
    /**
     * Position of the one expanded row, or -1 when none is; each bind compares against it to show
     * or hide the sub-category container.
     */
    int lastSelectedPosition = -1;
    /**
     * The constructor replaces this empty list with the caller's list itself, not a copy, so
     * changes to it show after a notify call.
     */
    List<CategoryItems> itemsList = new ArrayList<>();
    Context context;
    /**
     * Used only to inflate the sub-category lines in attachSubcategoy; row views come from
     * LayoutInflater.from in onCreateViewHolder.
     */
    private final LayoutInflater inflater;


    public CategotyItemAdapter(Context context, List<CategoryItems> data) {
        this.context = context;
        this.itemsList = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // The Catalog row, in any letter case, is renamed Quick Catalog and drawn white on orange.
        // Every other row shows its title in grey on white, which also resets colours left by a
        // recycled Catalog holder. Titles must be non-null here and below.
        if (itemsList.get(position).getTitle().equalsIgnoreCase("Catalog")) {
            holder.txtName.setText("Quick Catalog");
            holder.txtName.setTextColor(Color.parseColor("#ffffff"));
            holder.linearView.setBackgroundColor(Color.parseColor("#ff9800"));

        } else {
            holder.txtName.setText(itemsList.get(position).getTitle());
            holder.linearView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.txtName.setTextColor(Color.parseColor("#9E9E9E"));
        }

        // The icon is chosen by lowercased title, and several titles share one icon. Any title not
        // listed gets ic_cat_all. Only the catalog icon is tinted white, so a recycled holder's
        // tint is cleared first.
        holder.imgHeader.clearColorFilter();
        switch (itemsList.get(position).getTitle().toLowerCase()) {
            case "kitchen":
                holder.imgHeader.setImageResource(R.drawable.ic_cat_grocery);

                break;
            case "grocery":
                holder.imgHeader.setImageResource(R.drawable.ic_cat_grocery);
                break;
            case "beverages":
                holder.imgHeader.setImageResource(R.drawable.ic_cat_beverage);

                break;
            case "refrigerator":
                holder.imgHeader.setImageResource(R.drawable.ic_cat_beverage);

                break;
            case "bathroom":
                holder.imgHeader.setImageResource(R.drawable.ic_cat_cleaning);
                break;
            case "cleaning support":
                holder.imgHeader.setImageResource(R.drawable.ic_cat_cleaning);
                break;
            case "cleaning supplies":
                holder.imgHeader.setImageResource(R.drawable.ic_cat_cleaning);
                break;
            case "bath & body":
                holder.imgHeader.setImageResource(R.drawable.ic_cat_bath);
                break;
            case "babies & kids":
                holder.imgHeader.setImageResource(R.drawable.ic_cat_baby);
                break;
            case "health":
                holder.imgHeader.setImageResource(R.drawable.ic_cat_health);
                break;
            case "home & office":
                holder.imgHeader.setImageResource(R.drawable.ic_cat_office);
                break;
            case "catalog":
                holder.imgHeader.setImageResource(R.drawable.ic_catalog_icon);
                holder.imgHeader.setColorFilter(Color.parseColor("#ffffff"));
                break;
            default:
                holder.imgHeader.setImageResource(R.drawable.ic_cat_all);
                break;
        }

        // The arrow shows for rows with sub-categories and for titles containing All Products
        // (case-sensitive), but only the former get sub-category lines.
        if (itemsList.get(position).isContainSubCategory()) {
            holder.moreCategory.setVisibility(View.VISIBLE);
            // Rebuilt on every bind, because the holder may still hold another row's lines.
            attachSubcategoy(itemsList.get(position).getId(), itemsList.get(position).getTitle(), position, holder);
        } else if (itemsList.get(position).getTitle().contains("All Products")) {
            holder.moreCategory.setVisibility(View.VISIBLE);
        } else {
            holder.moreCategory.setVisibility(View.GONE);
        }


        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a row with sub-categories a tap only changes which row is expanded; both the
                // old and the new row are rebound, so one collapses and the other opens.
                if (itemsList.get(position).isContainSubCategory()) {

                    // Tapping the expanded row again collapses it, leaving none expanded.
                    if (lastSelectedPosition == position) {
                        lastSelectedPosition = -1;
                        notifyItemChanged(position);

                    } else {
                        // Example: with row 2 open, tapping row 5 sets the field to 5 and rebinds
                        // rows 2 and 5.
                        int tmp = lastSelectedPosition;
                        lastSelectedPosition = position;

                        notifyItemChanged(tmp);
                        notifyItemChanged(position);
                    }

                } else {


                    // A row without sub-categories notifies the listener, then opens the products
                    // screen for all products with empty ids, whatever the row's own title.
                    if (setOnItemClick != null) {
                        setOnItemClick.onRootCategory(position);
                    }

                    // Stays {} if building the JSON throws, so the extra is always set.
                    String subCats = "{}";
                    try {
                        JSONObject catsObject = new JSONObject();
                        catsObject.put("", "All Products");

                        subCats = catsObject.toString();
                    } catch (Exception e) {
                    }

                    Intent mainIntent = new Intent(context, ProductsScreen.class);
                    mainIntent.putExtra("cat_id", "");
                    mainIntent.putExtra("parent_category_name", "All Products");
                    mainIntent.putExtra("sub_category_name", "All Products");
                    mainIntent.putExtra("sub_cat_id", "");
                    mainIntent.putExtra("sub_cat_list", subCats);
                    mainIntent.putExtra("search_key", "");

                    context.startActivity(mainIntent);

                }
            }
        });


        // Applied on every bind; the arrow turns 90 degrees while the row is open and back to 0
        // otherwise, so a recycled holder loses the state of its earlier row.
        if (lastSelectedPosition == position) {
            holder.linearSubcategory.setVisibility(View.VISIBLE);
            holder.moreCategory.setRotation(90);
        } else {
            holder.linearSubcategory.setVisibility(View.GONE);
            holder.moreCategory.setRotation(0);
        }

    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding only sets values on them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View mainView;
        LinearLayout linearSubcategory, linearView;
        ImageView imgHeader, moreCategory;
        TextView txtName;

        public ViewHolder(final View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_category_a_main);
            linearSubcategory = itemView.findViewById(R.id.linear_category_a_subcategory);
            imgHeader = itemView.findViewById(R.id.img_category_a_icon);
            txtName = itemView.findViewById(R.id.txt_category_a_name);
            moreCategory = itemView.findViewById(R.id.view_category_more);
            linearView = itemView.findViewById(R.id.linearView);

        }

    }


    /**
     * Fills the row's container with one inflated text line per sub-category of the row at pos;
     * parent_id and parent_name travel into each line's launch intent.
     */
    public void attachSubcategoy(final String parent_id, final String parent_name, final int pos, final CategotyItemAdapter.ViewHolder holder) {
        final ArrayList<SubCategory> subCategory = new ArrayList<>();
        // Copies the sub-categories into a new list that the click closures below keep.
        subCategory.addAll(itemsList.get(pos).getSubCategory());


        // Clears lines from an earlier bind of this holder; without it they would pile up.
        holder.linearSubcategory.removeAllViews();
        for (int l = 0; l < subCategory.size(); l++) {
            View view = inflater.inflate(R.layout.view_subcategory_textview, null);
            final TextView viewSubCategory = view.findViewById(R.id.viewSubCategory);
            viewSubCategory.setText(subCategory.get(l).getSub_category_name());
            // The row position travels in the tag so onSubCategoryClick can read it back.
            viewSubCategory.setTag(pos);
            viewSubCategory.setOnClickListener(onSubCategoryClick);
            holder.linearSubcategory.addView(view);

            // Taken into finals on each pass so every line's closure keeps its own id and name.
            final String sub_cat_id = subCategory.get(l).getSub_category_id();
            final String sub_cat_name = subCategory.get(l).getSub_category_name();


            viewSubCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The registered listener hears of the tap first, as for a root row.
                    onSubCategoryClick.onClick(v);
                    String subCats = "{}";
                    try {
                        JSONObject catsObject = new JSONObject();
                        String builtCats = "{}";
                        // Maps every sibling's id to its name, not just the tapped one; e.g. ids 7
                        // and 9 named Tea and Coffee give {"7":"Tea","9":"Coffee"}. A repeated id
                        // keeps the later name, and an empty sub-category list leaves {}.
                        for (int m = 0; m < subCategory.size(); m++) {
                            catsObject.put(subCategory.get(m).getSub_category_id(), subCategory.get(m).getSub_category_name());
                            builtCats = catsObject.toString();
                        }
                        subCats = builtCats;
                    } catch (Exception e) {
                    }

                    Intent mainIntent = new Intent(context, ProductsScreen.class);
                    mainIntent.putExtra("cat_id", parent_id);
                    mainIntent.putExtra("parent_category_name", parent_name);
                    mainIntent.putExtra("sub_category_name", sub_cat_name);
                    mainIntent.putExtra("sub_cat_id", sub_cat_id);
                    mainIntent.putExtra("sub_cat_list", subCats);
                    mainIntent.putExtra("search_key", "");

                    context.startActivity(mainIntent);
                }
            });
        }
    }

    /**
     * Shared by all sub-category lines: reads the row position back from the tag and passes it,
     * with the line's trimmed text, to the listener. The view must be a TextView whose tag holds
     * an integer.
     */
    View.OnClickListener onSubCategoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView clickedView = (TextView) v;

            int pos = Integer.parseInt(clickedView.getTag().toString());
            if (setOnItemClick != null) {
                setOnItemClick.onSubCategory(pos, clickedView.getText().toString().trim());
            }


        }
    };

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void SetOnItemClickListner(SetOnItemClick onItemClickListner) {
        setOnItemClick = onItemClickListner;
    }

    /**
     * onRootCategory gets the position of a row without sub-categories; onSubCategory gets the
     * parent row's position and the tapped sub-category's name.
     */
    public interface SetOnItemClick {
        void onRootCategory(int pos);

        void onSubCategory(int pos, String catName);
    }
}
