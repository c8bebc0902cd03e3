/*
 * Lists the products of an order in adapter_orderproducts rows, showing the name, the quantity
 * text and an image loaded by Glide over a grey placeholder. A product id of "-1" hides the image
 * view for that row. A callback with onTotalUpdate can be registered through SetOnItemClick, which
 * stores it in a field.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.OrderProduct;

import java.util.ArrayList;
import java.util.List;

public class OrderProductsAdapter extends RecyclerView.Adapter<OrderProductsAdapter.ViewHolder> {
    /**
     * The empty list is replaced by the constructor argument, which is kept by reference, so
     * getItemCount follows its current size.
     */
    List<OrderProduct> itemsList = new ArrayList<>();
    SetOnItemClickListner setOnItemClickListner;
    Context context;
    String currency;

    public OrderProductsAdapter(Context context, List<OrderProduct> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
        currency = "Rs. ";
    }

    @Override
    public OrderProductsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_orderproducts, parent, false);
        return new OrderProductsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrderProductsAdapter.ViewHolder holder, final int position) {
        holder.txtName.setText(itemsList.get(position).getProduct_name());
        // The view named txtPrice is filled with the product quantity string, passed through
        // unchanged.
        holder.txtPrice.setText(itemsList.get(position).getProduct_qty());
        // Only the id "-1" hides the image; every other id shows it. Because both states are set,
        // a recycled row never keeps an earlier row's visibility.
        if (itemsList.get(position).getProduct_id().equalsIgnoreCase("-1"))
            holder.imgProduct.setVisibility(View.GONE);
        else
            holder.imgProduct.setVisibility(View.VISIBLE);
        // The image loads through Glide tied to the adapter's context; no_image_grey shows until
        // the image is set.
        Glide.with(context).load(itemsList.get(position).getProduct_image()).placeholder(R.drawable.no_image_grey).into(holder.imgProduct);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Replaces any earlier callback, since only one is kept.
     */
    public void SetOnItemClick(SetOnItemClickListner setOnItemClickListner) {
        this.setOnItemClickListner = setOnItemClickListner;
    }

    public interface SetOnItemClickListner {
        public void onTotalUpdate();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtPrice;
        ImageView imgProduct;

        public ViewHolder(View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.img_orderpro_a_image);
            txtName = itemView.findViewById(R.id.txt_orderpro_a_name);
            txtPrice = itemView.findViewById(R.id.txt_orderpro_a_price);
        }
    }

}
