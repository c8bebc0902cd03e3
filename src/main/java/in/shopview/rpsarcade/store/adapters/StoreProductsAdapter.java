/*
 * Shows a list of products as RecyclerView cards with name, image, brand, size, price and the
 * quantity already in a local cart, and lets the user add, raise or lower that quantity. Cart
 * state lives in the ActiveAndroid CartProduct table, keyed by product id together with this
 * adapter's store id. Each bind reads that table, and each button press writes it through
 * updateCart, which then calls notifyDataSetChanged so rows rebind with the new counts. The
 * inventory_management flag decides which checks make a product buyable, and binding removes any
 * product that can't be bought from the cart. Tapping an enabled card opens a details screen with
 * the product's fields as extras.
 */
package in.shopview.rpsarcade.store.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.bumptech.glide.Glide;

import in.shopview.rpsarcade.ProductDetailsScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.models.Product;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.List;

public class StoreProductsAdapter extends RecyclerView.Adapter<StoreProductsAdapter.ViewHolder> {
    private Context context;
    private List<Product> itemsList;

    public interface SetOnItemClickListner {
        void onItemClick(int position);
    }

    private SetOnItemClickListner setOnItemClickListner;

    /**
     * store_id scopes every cart query, update and new cart row, so the same product id can sit in
     * the carts of different stores. inventory_management equal to "0" (any case) ignores the
     * stock fields; any other value turns on the stock checks in binding and the cap on increases
     * in updateCart. It must not be null, because equalsIgnoreCase is called on it.
     */
    private String currency, store_id, inventory_management;

    public StoreProductsAdapter(Context context, List<Product> itemsList, String store_id, String inventory_management) {
        this.context = context;
        this.itemsList = itemsList;
        // The currency symbol is fixed here rather than taken from the product or store.
        this.currency = "\u20B9";
        this.store_id = store_id;
        this.inventory_management = inventory_management;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_products_view, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.productName.setText(itemsList.get(position).getProduct_name());
        Glide.with(context).load(itemsList.get(position).getProduct_image()).placeholder(R.drawable.no_image_new).into(holder.productImage);
        holder.brandName.setText(itemsList.get(position).getProduct_brand());
        holder.unitSize.setText(itemsList.get(position).getProduct_size() + " " + itemsList.get(position).getProduct_unit_name());
        holder.price.setText(currency + " " + itemsList.get(position).getProduct_price());
        // The count comes from a fresh database query on every bind, so it matches the cart table
        // at the moment the row is drawn.
        holder.itemCartCount.setText(getCountInCart(itemsList.get(position)));
        // When the store does not manage inventory, only the coming-soon rule can block a product.
        // Stock quantity and availability are not looked at.
        if (inventory_management.equalsIgnoreCase("0")) {
            // Every branch resets enabled state, alpha, label, colour and visibility, because
            // holders are reused and would otherwise keep a disabled or "Coming Soon" look from an
            // earlier product.
            holder.itemView.setEnabled(true);
            holder.itemView.setAlpha(1);
            holder.addToCart.setVisibility(View.VISIBLE);
            holder.cartAdjustView.setVisibility(View.GONE);
            holder.addToCartLabel.setText("ADD TO CART");
            holder.addToCart.setCardBackgroundColor(Color.parseColor("#1da1f2"));
            holder.addToCart.setEnabled(true);
            // A product already in the cart shows the plus and minus control in place of the add
            // button.
            if (isInCart(itemsList.get(position))) {
                holder.cartAdjustView.setVisibility(View.VISIBLE);
                holder.addToCart.setVisibility(View.GONE);
            } else {
                holder.addToCart.setVisibility(View.VISIBLE);
                holder.cartAdjustView.setVisibility(View.GONE);
            }
            // A coming-soon product is taken out of the cart if present. Its card is dimmed and
            // disabled, which also stops the click listeners set below from firing for the button
            // and the card.
            if (isComingSoon(itemsList.get(position))) {
                if (isInCart(itemsList.get(position))) {
                    deleteFromCart(itemsList.get(position));
                }
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.8f);
                holder.addToCart.setVisibility(View.VISIBLE);
                holder.cartAdjustView.setVisibility(View.GONE);
                holder.addToCartLabel.setText("Coming Soon");
                holder.addToCart.setCardBackgroundColor(Color.parseColor("#e87bb6"));
                holder.addToCart.setEnabled(false);
            } else {
                holder.itemView.setEnabled(true);
                holder.itemView.setAlpha(1);
                holder.addToCart.setVisibility(View.VISIBLE);
                holder.cartAdjustView.setVisibility(View.GONE);
                holder.addToCartLabel.setText("ADD TO CART");
                holder.addToCart.setCardBackgroundColor(Color.parseColor("#1da1f2"));
                holder.addToCart.setEnabled(true);
                if (isInCart(itemsList.get(position))) {
                    holder.cartAdjustView.setVisibility(View.VISIBLE);
                    holder.addToCart.setVisibility(View.GONE);
                } else {
                    holder.addToCart.setVisibility(View.VISIBLE);
                    holder.cartAdjustView.setVisibility(View.GONE);
                }
            }
        } else {
            // Stock checks run in a fixed order: available quantity exactly "0", then a negative
            // quantity, then stock_availability "0", then coming soon. For example, available "0"
            // gives "Out of Stock", "-2" also gives "Out of Stock", "5" with availability "0"
            // gives "Unavailable", and "5" with availability "1" and all prices "0.0" gives
            // "Coming Soon".
            if (itemsList.get(position).getProduct_available_qty().equalsIgnoreCase("0")) {
                if (isInCart(itemsList.get(position))) {
                    deleteFromCart(itemsList.get(position));
                }
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.8f);
                holder.addToCart.setVisibility(View.VISIBLE);
                holder.cartAdjustView.setVisibility(View.GONE);
                holder.addToCartLabel.setText("Out of Stock");
                holder.addToCart.setCardBackgroundColor(Color.parseColor("#a6a6a6"));
                holder.addToCart.setEnabled(false);
            } else {
                // A negative quantity is spotted by its leading minus sign, with no number
                // parsing, so text such as "0.0" passes this check and the one above.
                if (itemsList.get(position).getProduct_available_qty().startsWith("-")) {
                    if (isInCart(itemsList.get(position))) {
                        deleteFromCart(itemsList.get(position));
                    }
                    holder.itemView.setEnabled(false);
                    holder.itemView.setAlpha(0.8f);
                    holder.addToCart.setVisibility(View.VISIBLE);
                    holder.cartAdjustView.setVisibility(View.GONE);
                    holder.addToCartLabel.setText("Out of Stock");
                    holder.addToCart.setCardBackgroundColor(Color.parseColor("#a6a6a6"));
                    holder.addToCart.setEnabled(false);
                } else {
                    // Even with positive stock, an availability flag of "0" blocks the product,
                    // and it is labelled "Unavailable" rather than "Out of Stock".
                    if (itemsList.get(position).getStock_availability().equalsIgnoreCase("0")) {
                        if (isInCart(itemsList.get(position))) {
                            deleteFromCart(itemsList.get(position));
                        }
                        holder.itemView.setEnabled(false);
                        holder.itemView.setAlpha(0.8f);
                        holder.addToCart.setVisibility(View.VISIBLE);
                        holder.cartAdjustView.setVisibility(View.GONE);
                        holder.addToCartLabel.setText("Unavailable");
                        holder.addToCart.setCardBackgroundColor(Color.parseColor("#a6a6a6"));
                        holder.addToCart.setEnabled(false);
                    } else {
                        // Coming soon is tested only after the stock checks, so an out-of-stock
                        // product that is also priced at zero shows "Out of Stock".
                        if (isComingSoon(itemsList.get(position))) {
                            if (isInCart(itemsList.get(position))) {
                                deleteFromCart(itemsList.get(position));
                            }
                            holder.itemView.setEnabled(false);
                            holder.itemView.setAlpha(0.8f);
                            holder.addToCart.setVisibility(View.VISIBLE);
                            holder.cartAdjustView.setVisibility(View.GONE);
                            holder.addToCartLabel.setText("Coming Soon");
                            holder.addToCart.setCardBackgroundColor(Color.parseColor("#e87bb6"));
                            holder.addToCart.setEnabled(false);
                        } else {
                            // Only here, after passing every check, is the product buyable under
                            // inventory management.
                            holder.itemView.setEnabled(true);
                            holder.itemView.setAlpha(1);
                            holder.addToCart.setVisibility(View.VISIBLE);
                            holder.cartAdjustView.setVisibility(View.GONE);
                            holder.addToCartLabel.setText("ADD TO CART");
                            holder.addToCart.setCardBackgroundColor(Color.parseColor("#1da1f2"));
                            holder.addToCart.setEnabled(true);
                            if (isInCart(itemsList.get(position))) {
                                holder.cartAdjustView.setVisibility(View.VISIBLE);
                                holder.addToCart.setVisibility(View.GONE);
                            } else {
                                holder.addToCart.setVisibility(View.VISIBLE);
                                holder.cartAdjustView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
        // Each bind replaces the listeners, and each one captures this bind's position. The add
        // button and the plus button both add one, and the minus button subtracts one.
        holder.addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCart(itemsList.get(position), 1);
            }
        });
        holder.addToCartMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCart(itemsList.get(position), -1);
            }
        });
        holder.addToCartPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCart(itemsList.get(position), 1);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProductDetailsActivity(itemsList.get(position));
            }
        });
    }

    /**
     * Every value is passed as a separate extra, so the receiving screen must read these same
     * keys.
     */
    private void startProductDetailsActivity(Product product) {
        Intent mainIntent = new Intent(context, ProductDetailsScreen.class);
        mainIntent.putExtra("product_name", product.getProduct_name());
        mainIntent.putExtra("brand_name", product.getProduct_brand());
        mainIntent.putExtra("product_id", product.getProduct_id());
        mainIntent.putExtra("product_size", product.getProduct_size());
        mainIntent.putExtra("product_unit", product.getProduct_unit_name());
        mainIntent.putExtra("selling_price", product.getProduct_price());
        mainIntent.putExtra("product_image_url", product.getProduct_image());
        context.startActivity(mainIntent);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Looks up the child views once per holder, so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage, addToCartMinus, addToCartPlus;
        TextView brandName, productName, unitSize, price, itemCartCount, addToCartLabel;
        CardView addToCart, cartAdjustView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.productImage);
            brandName = itemView.findViewById(R.id.brandName);
            productName = itemView.findViewById(R.id.productName);
            unitSize = itemView.findViewById(R.id.unitSize);
            price = itemView.findViewById(R.id.price);
            itemCartCount = itemView.findViewById(R.id.itemCartCount);
            addToCart = itemView.findViewById(R.id.addToCart);
            cartAdjustView = itemView.findViewById(R.id.cartAdjustView);
            addToCartMinus = itemView.findViewById(R.id.addToCartMinus);
            addToCartPlus = itemView.findViewById(R.id.addToCartPlus);
            addToCartLabel = itemView.findViewById(R.id.addToCartLabel);
        }
    }

    /**
     * Stores the listener given by the caller in the adapter's field.
     */
    public void SetOnItemClick(SetOnItemClickListner setOnItemClickListner) {
        this.setOnItemClickListner = setOnItemClickListner;
    }

    /**
     * A matching row for this product and store means it is in the cart. Any exception from the
     * query counts as not in the cart.
     */
    private boolean isInCart(Product product) {
        try {
            if (new Select().from(CartProduct.class).where("product_id=? AND store_id=?", product.getProduct_id(), store_id).executeSingle() != null) {
                return true;
            }
        } catch (Exception e) {
            // treated as not in cart
        }
        return false;
    }

    /**
     * Removes this product's cart row for this store. A failure is printed and otherwise ignored,
     * so binding carries on.
     */
    private void deleteFromCart(Product product) {
        try {
            new Delete().from(CartProduct.class).where("product_id=? AND store_id=?", product.getProduct_id(), store_id).executeSingle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * count is the change to apply, +1 or -1. With 2 in the cart, -1 updates the row to 1. With 1
     * in the cart, -1 drops the total to 0 and deletes the row. With no row, a new row is saved
     * with quantity equal to count, and this first add is not checked against available stock.
     */
    private void updateCart(Product product, int count) {
        try {
            CartProduct cartProduct = new Select().from(CartProduct.class).where("product_id=? AND store_id=?", product.getProduct_id(), store_id).executeSingle();
            if (cartProduct != null) {
                // A stored quantity that is not an integer makes parseInt throw. The catch then
                // only redraws, and the cart is left unchanged.
                int qtyInCart = Integer.parseInt(cartProduct.getProduct_qty());
                qtyInCart += count;
                if (qtyInCart <= 0) {
                    new Delete().from(CartProduct.class).where("product_id=? AND store_id=?", product.getProduct_id(), store_id).execute();
                } else {
                    // Only increases are capped by available quantity, and only when the store
                    // manages its inventory. For example, with 3 in cart and 3 available, +1 gives
                    // 4 > 3, so a toast is shown and the row stays at 3. Decreases are never
                    // checked against stock.
                    if (count > 0 && !inventory_management.equalsIgnoreCase("0")) {
                        // If the available quantity is not an integer, parsing throws, the catch
                        // below only redraws, and the quantity does not change.
                        int maxQuantity = Integer.parseInt(product.getProduct_available_qty());
                        if (qtyInCart <= maxQuantity) {
                            new Update(CartProduct.class).set("product_qty=?", String.valueOf(qtyInCart)).where("product_id=? AND store_id=?", product.getProduct_id(), store_id).execute();
                        } else {
                            GlobalMethods.showToast(context, "Max. available quantity added.");
                        }
                    } else {
                        new Update(CartProduct.class).set("product_qty=?", String.valueOf(qtyInCart)).where("product_id=? AND store_id=?", product.getProduct_id(), store_id).execute();
                    }
                }
            } else {
                // Add as new
                cartProduct = new CartProduct(product.getProduct_id(), product.getProduct_name(), product.getProduct_brand(),
                        product.getProduct_size(), product.getProduct_price(), String.valueOf(count),
                        product.getProduct_unit_name(), product.getProduct_image(), store_id);
                cartProduct.save();
            }
            // The redraw rebinds the rows so counts and button states reflect the write. The badge
            // refresh runs only on success, so the catch path redraws without touching the badge.
            notifyDataSetChanged();
            updateCartSize();
        } catch (Exception ex) {
            notifyDataSetChanged();
        }
    }

    /**
     * The badge is refreshed only when the adapter was built with a StoreHomeScreen context. With
     * any other host, nothing happens.
     */
    public void updateCartSize() {
        if (context instanceof StoreHomeScreen) {
            ((StoreHomeScreen) context).updateCartBadge();
        }
    }

    /**
     * The stored quantity goes through parseInt and back to text, so "03" is shown as "3". A
     * missing row, or a quantity that is not an integer, shows "0".
     */
    private String getCountInCart(Product product) {
        try {
            CartProduct cartProduct = new Select().from(CartProduct.class).where("product_id=? AND store_id=?", product.getProduct_id(), store_id).executeSingle();
            if (cartProduct != null) {
                int qtyInCart = Integer.parseInt(cartProduct.getProduct_qty());
                return String.valueOf(qtyInCart);
            }
        } catch (Exception ex) {
            // treated as zero in cart
        }
        return "0";
    }

    // A product is "coming soon" only when price, MRP and purchase price are all zero
    private boolean isComingSoon(Product product) {
        // The test compares exact text, so "0" or "0.00" count as nonzero. Price "0.0", MRP "0.0"
        // and purchase price "0.0" give true, while price "0.0" with MRP "10.0" gives false.
        boolean comingSoon = product.getProduct_price().equalsIgnoreCase("0.0");
        if (!product.getProduct_mrp().equalsIgnoreCase("0.0")) {
            comingSoon = false;
        }
        if (!product.getPurchase_price().equalsIgnoreCase("0.0")) {
            comingSoon = false;
        }
        return comingSoon;
    }

}
