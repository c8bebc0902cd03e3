/*
 * Lists products as cards and edits the local CartProduct table from each card's add, plus and
 * minus controls. Each card's quantity, stock state and in-cart highlight come from that table.
 * Every cart row is keyed by product id plus the store id read once at construction, so the same
 * product is counted separately per store. Binding also deletes cart rows for products that are
 * out of stock or unavailable. Each cart change goes through updateCart, which writes the row,
 * rebinds the whole list and asks the host screen to refresh its cart count.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.bumptech.glide.Glide;

import in.shopview.rpsarcade.ProductDetailsScreen;
import in.shopview.rpsarcade.ProductsScreen;
import in.shopview.rpsarcade.ProductsSearchScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.models.Product;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.List;

/**
 * The host context must be a ProductsScreen or ProductsSearchScreen, because updateCart casts it
 * to one of these after every change.
 */
public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

    private Context context;
    private List<Product> itemsList;
    private SetOnItemClickListner setOnItemClickListner;
    /**
     * Prefix shown before every price, so a price of "120" displays as "Rs. 120".
     */
    private String currency;
    /**
     * Fixed for the adapter's lifetime; a store picked later is not seen until a new adapter is
     * built.
     */
    private String store_id;

    /**
     * Keeps the context for inflation, Glide and host callbacks, and reads the selected store id
     * right away.
     */
    public ProductsAdapter(Context context, List<Product> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
        currency = "Rs.";
        store_id = GlobalMethods.getResponse("selected_store_id");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_products, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Values are shown as the Product returns them; size and unit are only joined with a
        // space, so "500" and "g" become "500 g".
        holder.txtName.setText(itemsList.get(position).getProduct_name());
        Glide.with(context).load(itemsList.get(position).getProduct_image()).placeholder(R.drawable.no_image_new).into(holder.imgProduct);
        holder.txtCategory.setText(itemsList.get(position).getProduct_brand());
        holder.txtCounter.setText(itemsList.get(position).getProduct_size() + " " + itemsList.get(position).getProduct_unit_name());
        holder.txtPrice.setText(currency + " " + itemsList.get(position).getProduct_price());
        // Shows the stored cart quantity, or "0" when there is no row or it cannot be read.
        holder.txtQty.setText(getCountInCart(itemsList.get(position)));
        // Three stock checks run in order. An available quantity of "0", or a negative one (text
        // starting with "-"), means out of stock, and a stock_availability of "0" means not
        // available. Each case disables the add button, shows the overlay and removes any cart row
        // for the product, so stale cart entries are cleared as soon as the card is bound.
        if (itemsList.get(position).getProduct_available_qty().equalsIgnoreCase("0")) {
            holder.status.setText("Out of Stock");
            holder.viewAddToCart.setEnabled(false);
            holder.outOfStock.setVisibility(View.VISIBLE);
            if (isInCart(itemsList.get(position))) {
                deleteFromCart(itemsList.get(position));
            }
        } else if (itemsList.get(position).getProduct_available_qty().startsWith("-")) {
            holder.status.setText("Out of Stock");
            holder.viewAddToCart.setEnabled(false);
            holder.outOfStock.setVisibility(View.VISIBLE);
            if (isInCart(itemsList.get(position))) {
                deleteFromCart(itemsList.get(position));
            }
        } else if ((itemsList.get(position).getStock_availability()).equalsIgnoreCase("0")) {
            holder.status.setText("Not Available");
            holder.viewAddToCart.setEnabled(false);
            holder.outOfStock.setVisibility(View.VISIBLE);
            if (isInCart(itemsList.get(position))) {
                deleteFromCart(itemsList.get(position));
            }
        } else if (itemsList.get(position).getProduct_available_qty().startsWith("1")) {
            holder.viewAddToCart.setEnabled(true);
            holder.outOfStock.setVisibility(View.GONE);
        } else {
            holder.viewAddToCart.setEnabled(true);
            holder.outOfStock.setVisibility(View.GONE);
        }
        // Runs after the deletions above, so a product just removed from the cart is drawn without
        // the border and marker.
        if (isInCart(itemsList.get(position))) {
            holder.viewInCart.setVisibility(View.VISIBLE);
            holder.viewMain.setBackground(context.getResources().getDrawable(R.drawable.bg_accent_border));
        } else {
            holder.viewInCart.setVisibility(View.INVISIBLE);
            holder.viewMain.setBackground(null);
        }
        // Add and plus both add one unit and minus removes one; all three go through updateCart
        // with its stock limit and delete-at-zero rules.
        holder.viewAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCart(itemsList.get(position), 1);
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCart(itemsList.get(position), -1);
            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCart(itemsList.get(position), 1);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the overlay's visibility, set above, as the stock flag, so out-of-stock and
                // unavailable products do not open details.
                if (!holder.outOfStock.isShown())
                    startProductDetailsActivity(itemsList.get(position));
            }
        });

    }

    /**
     * Passes the product's display fields under the keys ProductDetailsScreen reads;
     * RelatedProductAdapter sends the same keys.
     */
    private void startProductDetailsActivity(Product product) {
        Intent intent = new Intent(context, ProductDetailsScreen.class);
        intent.putExtra("product_name", product.getProduct_name());
        intent.putExtra("brand_name", product.getProduct_brand());
        intent.putExtra("product_id", product.getProduct_id());
        intent.putExtra("product_size", product.getProduct_size());
        intent.putExtra("product_unit", product.getProduct_unit_name());
        intent.putExtra("selling_price", product.getProduct_price());
        intent.putExtra("product_image_url", product.getProduct_image());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Holds the card's views, looked up once per inflated layout and reused across binds.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View viewMain;
        TextView viewAddToCart;
        View viewInCart;
        View minus;
        View plus;
        ImageView imgProduct;
        TextView txtName;
        TextView txtCategory;
        TextView txtCounter;
        TextView txtPrice;
        TextView txtQty;
        View outOfStock;
        TextView status;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            viewMain = itemView.findViewById(R.id.view_product_a_main);
            viewAddToCart = itemView.findViewById(R.id.view_product_a_add_to_cart);
            viewInCart = itemView.findViewById(R.id.view_product_a_in_cart);
            minus = itemView.findViewById(R.id.view_product_a_minus);
            plus = itemView.findViewById(R.id.view_product_a_plus);
            imgProduct = itemView.findViewById(R.id.img_product_a_image);
            txtName = itemView.findViewById(R.id.txt_product_a_name);
            txtCategory = itemView.findViewById(R.id.txt_product_a_category);
            txtCounter = itemView.findViewById(R.id.txt_product_a_counter);
            txtPrice = itemView.findViewById(R.id.txt_product_a_price);
            txtQty = itemView.findViewById(R.id.txt_product_a_qty);
            outOfStock = itemView.findViewById(R.id.outOfStock);
            status = itemView.findViewById(R.id.status);

        }
    }

    public interface SetOnItemClickListner {
        void onItemClick(int position);
    }

    public void SetOnItemClick(SetOnItemClickListner setOnItemClickListner) {
        this.setOnItemClickListner = setOnItemClickListner;
    }

    /**
     * Looks up this product's row for the current store; any query error counts as not in the
     * cart.
     */
    private boolean isInCart(Product product) {
        try {
            CartProduct cartProduct = new Select().from(CartProduct.class)
                    .where("product_id=? AND store_id=?", product.getProduct_id(), store_id)
                    .executeSingle();
            if (cartProduct != null) {
                return true;
            }
        } catch (Exception e) {
            // Do nothing
        }
        return false;
    }

    /**
     * Removes the product's row for the current store; an error is printed and otherwise ignored.
     */
    private void deleteFromCart(Product product) {
        try {
            new Delete().from(CartProduct.class)
                    .where("product_id=? AND store_id=?", product.getProduct_id(), store_id)
                    .executeSingle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a quantity change count (+1 or -1) to the cart row. For example, a stored "3" with 3
     * available plus 1 gives 4 > 3, so a toast is shown and nothing changes. A stored "1" minus 1
     * gives 0, so the row is deleted. The available-quantity limit is checked only on increments.
     */
    private void updateCart(Product product, int count) {
        // Reads the existing row first, because whether it exists decides between changing the
        // stored quantity and saving a new row.
        try {
            CartProduct oldProduct = new Select().from(CartProduct.class)
                    .where("product_id=? AND store_id=?", product.getProduct_id(), store_id)
                    .executeSingle();
            if (oldProduct != null) {
                // The stored quantity is text, so a value that does not parse throws here. The
                // catch below then only refreshes the list, leaving the cart and the host counter
                // unchanged.
                int newCount = Integer.parseInt(oldProduct.getProduct_qty()) + count;
                if (newCount <= 0) {
                    new Delete().from(CartProduct.class)
                            .where("product_id=? AND store_id=?", product.getProduct_id(), store_id)
                            .execute();
                } else if (count > 0) {
                    if (newCount > Integer.parseInt(product.getProduct_available_qty())) {
                        GlobalMethods.showToast(context, "Max. available quantity added.");
                    } else {
                        new Update(CartProduct.class)
                                .set("product_qty=?", String.valueOf(newCount))
                                .where("product_id=? AND store_id=?", product.getProduct_id(), store_id)
                                .execute();
                    }
                } else {
                    new Update(CartProduct.class)
                            .set("product_qty=?", String.valueOf(newCount))
                            .where("product_id=? AND store_id=?", product.getProduct_id(), store_id)
                            .execute();
                }
            } else {
                // With no existing row, a new row is saved using count as its quantity, so a first add
                // stores "1".
                new CartProduct(product.getProduct_id(), product.getProduct_name(), product.getProduct_brand(), product.getProduct_size(), product.getProduct_price(), String.valueOf(count), product.getProduct_unit_name(), product.getProduct_image(), store_id).save();
            }
            // The whole list is refreshed because the card's quantity, border and marker all
            // depend on the cart. The host's counter is then updated.
            notifyDataSetChanged();
            updateCartSize();
            // A host that is neither screen fails the cast; the exception lands in the catch,
            // which refreshes the list again.
            if (context instanceof ProductsSearchScreen) ((ProductsSearchScreen) context).setCartCount();
            else ((ProductsScreen) context).setCartCount();
        } catch (Exception e) {
            notifyDataSetChanged();
        }
    }

    /**
     * Reparsing normalizes the stored text, so "03" is shown as "3"; a missing or unparseable row
     * yields "0".
     */
    private String getCountInCart(Product product) {
        try {
            CartProduct cartProduct = new Select().from(CartProduct.class)
                    .where("product_id=? AND store_id=?", product.getProduct_id(), store_id)
                    .executeSingle();
            if (cartProduct != null) {
                return String.valueOf(Integer.parseInt(cartProduct.getProduct_qty()));
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "0";
    }

    public void updateCartSize() {
    }

}
