/*
 * Shows product categories as cards and turns a tap on a card's image into navigation. Each bind
 * sets the title and attaches a click listener. The row whose id is "-5" hands control back to the
 * host CategoryListingScreen through onAttachClick. Every other row opens ProductsScreen with the
 * category's id and title, its first sub-category as the starting selection, and all its
 * sub-categories packed into a JSON object string.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.CategoryListingScreen;
import in.shopview.rpsarcade.ProductsScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.CategoryItems;
import in.shopview.rpsarcade.models.SubCategory;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Binds each CategoryItems entry of itemsList by position; the list is kept by reference, so the
 * caller must notify the adapter after changing it.
 */
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.ProductCategoryViewHolder> {

    private Context context;
    private List<CategoryItems> itemsList;

    public ProductCategoryAdapter(Context context, List<CategoryItems> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    @NonNull
    @Override
    public ProductCategoryAdapter.ProductCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_card_view, viewGroup, false);
        return new ProductCategoryAdapter.ProductCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductCategoryAdapter.ProductCategoryViewHolder productCategoryViewHolder, int i) {
        // Declared final so the click listener below reads the category bound at this moment.
        final CategoryItems categoryItems = itemsList.get(i);
        productCategoryViewHolder.categoryName.setText(categoryItems.getTitle());
        Random rnd = new Random();
        int colorA = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        int colorB = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorA, colorB});
        gradientDrawable.setCornerRadius(0f);
        // Only the image reacts to taps; the rest of the card gets no listener here.
        productCategoryViewHolder.categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ProductsScreen receives either "{}" or the full id-to-name map built below, so
                // it always gets a parseable object.
                String str = "{}";
                // This row requires context to be a CategoryListingScreen; any other host fails
                // the cast with a ClassCastException.
                if (categoryItems.getId().equalsIgnoreCase("-5")) {
                    ((CategoryListingScreen) context).onAttachClick();
                } else {
                    Intent intent;
                    List<SubCategory> subCategoryList = categoryItems.getSubCategory();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Only committed once the whole list was serialized
                        String json = "{}";
                        // Maps each sub-category id to its name. For example, ids "7" and "9"
                        // named "Soap" and "Oil" give {"7":"Soap","9":"Oil"}, though key order may
                        // differ. A repeated id keeps the last name. A null list throws inside the
                        // try, so the catch leaves str at "{}".
                        for (int i = 0; i < subCategoryList.size(); i++) {
                            jsonObject.put(subCategoryList.get(i).getSub_category_id(), subCategoryList.get(i).getSub_category_name());
                            json = jsonObject.toString();
                        }
                        str = json;
                    } catch (Exception ex) {
                    }
                    // These are the extras ProductsScreen reads; search_key is sent empty for
                    // category browsing.
                    intent = new Intent(context, ProductsScreen.class);
                    intent.putExtra("cat_id", categoryItems.getId());
                    intent.putExtra("parent_category_name", categoryItems.getTitle());
                    // The first sub-category is the initial selection. A category without
                    // sub-categories (an empty or missing list) opens with none selected.
                    if (subCategoryList != null && !subCategoryList.isEmpty()) {
                        intent.putExtra("sub_category_name", subCategoryList.get(0).getSub_category_name());
                        intent.putExtra("sub_cat_id", subCategoryList.get(0).getSub_category_id());
                    }
                    intent.putExtra("sub_cat_list", str);
                    intent.putExtra("search_key", "");
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // One card per category; an empty list shows nothing.
        return itemsList.size();
    }

    public class ProductCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryName;
        private ImageView categoryImage;

        public ProductCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.categoryName);
            categoryImage = itemView.findViewById(R.id.categoryImage);
        }
    }
}
