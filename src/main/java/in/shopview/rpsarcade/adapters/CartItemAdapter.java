/*
 * Shows the cart rows stored for the selected store and lets the user change quantities with plus
 * and minus or delete a row by swiping. Each change is written to the ActiveAndroid CartProduct
 * table, matching on product_id and the store id read at construction, and also to the in-memory
 * list. The list is then redrawn, the cart badge is refreshed when the host is a StoreHomeScreen,
 * and the optional listener's onTotalUpdate is called so the host can recompute totals.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.ViewHolder>
{
    Context context;
    List<CartProduct> itemsList = new ArrayList<>();
    /**
     * Prefix for every price shown, set to "Rs." in the constructor.
     */
    String currency;
    /**
     * Read once in the constructor, so every later select, update and delete uses the store
     * selected at that moment.
     */
    private String store_id;

    public CartItemAdapter(Context context, List<CartProduct> itemsList)
    {
        this.context = context;
        // The caller's list is kept and changed in place: delete and quantity-zero paths remove
        // from it, so it must be a mutable list.
        this.itemsList = itemsList;
        currency = "Rs.";
        store_id = GlobalMethods.getResponse("selected_store_id");
    }

    @Override
    public CartItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_cart, parent, false);
        return new CartItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {

        holder.txtName.setText(itemsList.get(position).getProduct_name());
        Glide.with(context). load(itemsList.get(position).getProduct_image_url()).placeholder(R.drawable.no_image_new).into(holder.imgProduct);
        holder.txtCategory.setText(itemsList.get(position).getProduct_brand());
        // Size and unit are joined with a space, e.g. size "500" and unit "g" show "500 g".
        holder.txtCounter.setText(itemsList.get(position).getProduct_size() + " " + itemsList.get(position).getProduct_unit_name());
        holder.txtPrice.setText(currency + " " + itemsList.get(position).getProduct_price());
        // The quantity is stored as a String; the concatenation just converts it for display and
        // for the "1" check in the minus handler.
        holder.txtQty.setText("" + itemsList.get(position).getProduct_qty());

        holder.minus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // At quantity 1 the swipe menu is opened so the item can be deleted instead
                if (holder.txtQty.getText().toString().equalsIgnoreCase("1"))
                {
                    holder.swipeLayout.open();
                }
                else
                {
                    // Applies -1 to the stored quantity; notifyDataSetChanged then rebinds every
                    // row so the new quantity and any removed row show.
                    updateCart(itemsList.get(position), -1, position);
                    notifyDataSetChanged();
                }
            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Adds one to the stored quantity, or inserts the item if no stored row exists;
                // every row is then rebound.
                updateCart(itemsList.get(position), 1, position);
                notifyDataSetChanged();
            }
        });

        // Captured so the delete handler can find this item by identity after the animation, not
        // by a position that may have changed.
        final CartProduct item = itemsList.get(position);
        holder.btnDelete.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_cart_right_to_left);
                holder.viewContent.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // The row is deleted from the database and the list only after the
                        // slide-out animation ends, so the animation plays on a row that still
                        // exists. The row's item is looked up then, as rows removed meanwhile
                        // may have shifted its position (or taken it out already).
                        if (itemsList.contains(item))
                        {
                            remove(itemsList.indexOf(item));
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });

            }
        });
    }

    @Override
    public int getItemCount()
    {
        return itemsList.size();
    }

    /**
     * Optional; every caller checks it for null, so leaving it unset only skips the total refresh.
     */
    CartItemAdapter.SetOnItemClickListner setOnItemClickListner;

    public void SetOnItemClick(CartItemAdapter.SetOnItemClickListner onItemClick)
    {
        this.setOnItemClickListner = onItemClick;
    }

    /**
     * Callback fired after each delete or quantity change, including a failed one, so the host can
     * redraw the cart total.
     */
    public interface SetOnItemClickListner
    {
        void onTotalUpdate();
    }


    class ViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * btnDelete is the layout uncovered by the swipe; viewContent is the part that slides out
         * when it is tapped.
         */
        View viewContent, btnDelete, minus, plus;
        SwipeLayout swipeLayout;
        ImageView imgProduct;
        TextView txtName, txtCategory, txtCounter, txtPrice, txtQty;

        public ViewHolder(View itemView)
        {
            super(itemView);
            viewContent = itemView.findViewById(R.id.view_cart_a_content);
            btnDelete = itemView.findViewById(R.id.layout_cart_a_swipe_content);
            swipeLayout = itemView.findViewById(R.id.swipelayout_car_a_main);
            minus = itemView.findViewById(R.id.view_cart_a_minus);
            plus = itemView.findViewById(R.id.view_cart_a_plus);
            imgProduct = itemView.findViewById(R.id.img_cart_a_image);
            txtName = itemView.findViewById(R.id.txt_cart_a_name);
            txtCategory = itemView.findViewById(R.id.txt_cart_a_category);
            txtCounter = itemView.findViewById(R.id.txt_cart_a_counter);
            txtPrice = itemView.findViewById(R.id.txt_cart_a_price);
            txtQty = itemView.findViewById(R.id.txt_cart_a_qty);
        }
    }

    /**
     * The position must be in range, as get throws otherwise. The stored row for the item's
     * product and this store is deleted first, then the list entry, then the list is redrawn and
     * the badge and total are refreshed.
     */
    public void remove(int position)
    {
        CartProduct item = (itemsList.get(position));
        if (itemsList.contains(item))
        {
            new Delete().from(CartProduct.class).where("product_id=? AND store_id=?", item.getProduct_id(), store_id).execute();
            itemsList.remove(position);
            notifyDataSetChanged();
            if (context instanceof StoreHomeScreen)
            {
                ((StoreHomeScreen) context).updateCartBadge();
            }

            if (setOnItemClickListner != null)
            {
                setOnItemClickListner.onTotalUpdate();
            }
        }
    }

    /**
     * Applies a quantity change count (+1 or -1) to the stored quantity, not the displayed one. For
     * example, stored "3" with count = -1 writes "2". A result of 0 or below deletes the row and
     * removes it from the list. The in-memory item gets the new value either way.
     */
    private void updateCart(CartProduct product, int count, int position)
    {
        try
        {
            // Reads the stored row so the change starts from the saved quantity, not from the one
            // on screen.
            CartProduct cartProduct = new Select().from(CartProduct.class).where("product_id=? AND store_id=?", product.getProduct_id(), store_id).executeSingle();
            if (cartProduct != null)
            {
                // A quantity text that is not a number throws here and goes to the catch block,
                // which changes nothing and only refreshes the total.
                int qty = Integer.parseInt(cartProduct.getProduct_qty()) + count;
                // The in-memory item is updated before the database, so the next bind shows the
                // new value even when the row is then removed.
                product.setProduct_qty(String.valueOf(qty));
                if (qty <= 0)
                {
                    new Delete().from(CartProduct.class).where("product_id=? AND store_id=?", product.getProduct_id(), store_id).execute();
                    // Removes by the position bound when the listener was created, the same
                    // position the caller used to fetch product.
                    itemsList.remove(position);
                }
                else
                {
                    new Update(CartProduct.class).set("product_qty=?", String.valueOf(qty)).where("product_id=? AND store_id=?", product.getProduct_id(), store_id).execute();
                }
            }
            else
            {
                // No stored row exists for this product and store, so the item is inserted with
                // its current fields, and count is not applied.
                product.save();
            }
            // Only a StoreHomeScreen host has a badge to refresh; any other context skips this
            // step.
            if (context instanceof StoreHomeScreen)
            {
                ((StoreHomeScreen) context).updateCartBadge();
            }

            if (setOnItemClickListner != null)
            {
                setOnItemClickListner.onTotalUpdate();
            }
        }
        catch (Exception e)
        {
            if (setOnItemClickListner != null)
            {
                setOnItemClickListner.onTotalUpdate();
            }
        }
    }
}
