/*
 * Shows related products as cards with a name and an image, and opens ProductDetailsScreen for the
 * tapped one. A RelatedProduct supplies only a name, id, selling price and image, so the brand,
 * size and unit extras are sent as empty strings under the same keys ProductsAdapter uses.
 */
package in.shopview.rpsarcade.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.shopview.rpsarcade.ProductDetailsScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.RelatedProduct;

import java.util.ArrayList;

/**
 * Reads relatedProducts by reference; changes to the list need a notify call before they show.
 */
public class RelatedProductAdapter extends RecyclerView.Adapter<RelatedProductAdapter.RelatedProductViewHolder> {

    private Activity activity;
    private Context context;
    private ArrayList<RelatedProduct> relatedProducts;

    public RelatedProductAdapter(Activity activity, Context context, ArrayList<RelatedProduct> relatedProducts) {
        this.activity = activity;
        this.context = context;
        this.relatedProducts = relatedProducts;
    }

    @NonNull
    @Override
    public RelatedProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.related_product_view, viewGroup, false);
        return new RelatedProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RelatedProductViewHolder relatedProductViewHolder, int i) {
        // Declared final so the click listener opens the product bound here.
        final RelatedProduct relatedProduct = relatedProducts.get(i);
        relatedProductViewHolder.name.setText(relatedProduct.getProduct_name());
        // Glide loads the image asynchronously into the holder's ImageView; unlike
        // ProductsAdapter, no placeholder is given.
        Glide.with(context).load(relatedProduct.getImage()).into(relatedProductViewHolder.image);
        relatedProductViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProductDetailsActivity(relatedProduct);
            }
        });

    }

    /**
     * Values this model lacks are sent as "" rather than left out, so ProductDetailsScreen finds
     * every key it reads from product lists.
     */
    private void startProductDetailsActivity(RelatedProduct product) {
        Intent intent = new Intent(context, ProductDetailsScreen.class);
        intent.putExtra("product_name", product.getProduct_name());
        intent.putExtra("brand_name", "");
        intent.putExtra("product_id", product.getProduct_id());
        intent.putExtra("product_size", "");
        intent.putExtra("product_unit", "");
        intent.putExtra("selling_price", product.getSelling_price());
        intent.putExtra("product_image_url", product.getImage());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // One card per related product; an empty list shows nothing.
        return relatedProducts.size();
    }

    public class RelatedProductViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;

        /**
         * Finds the two views once per inflated layout so binds reuse them.
         */
        RelatedProductViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.related_product_image);
            name = itemView.findViewById(R.id.related_product_name);
        }
    }
}
