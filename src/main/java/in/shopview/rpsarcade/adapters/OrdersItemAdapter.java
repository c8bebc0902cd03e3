/*
 * Binds Order records to adapter_orders rows showing the invoice number, date, total, status and
 * an order-type icon, and routes taps to checkout, wait or details screens. A status of "Checkout
 * Pending" is relabelled "Click to Checkout" and gets its own click listener. The row's main click
 * handler then checks for that relabelled text to choose the same checkout route, so both paths
 * depend on the text set during binding. The checkout route opens OrderWaitScreen when the total
 * is exactly "0.00". Otherwise it stores the order id, an order_from value and the amount through
 * GlobalMethods before opening CheckOutScreen.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.CheckOutScreen;
import in.shopview.rpsarcade.OrderDetails;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.activities.OrderWaitScreen;
import in.shopview.rpsarcade.models.Order;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;

public class OrdersItemAdapter extends RecyclerView.Adapter<OrdersItemAdapter.ViewHolder> {
    List<Order> itemsList = new ArrayList<>();
    Context context;
    SetOnItemClick setOnItemClick;
    int lastSelectedPosition = -1;
    private final LayoutInflater inflater;

    public OrdersItemAdapter(Context context, List<Order> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public OrdersItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_orders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.txtNumber.setText("Order No. " + itemsList.get(position).getInvoice_no());
        holder.txtDate.setText(itemsList.get(position).getDate_added());
        // Only the exact text "0.00" (case ignored) hides the amount line; "0" or "0.0" would
        // still show it.
        if (itemsList.get(position).getTotal_amount().equalsIgnoreCase("0.00")) {
            holder.txtAmount.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches, so a recycled row that was hidden for a zero
            // total shows again.
            holder.txtAmount.setVisibility(View.VISIBLE);
            // Concatenating the Spanned from Html.fromHtml calls its toString, so the amount words
            // keep their decoded text but lose any styling.
            holder.txtAmount.setText("Total Amount: " + Html.fromHtml(itemsList.get(position).getAmount_words()) + " " + itemsList.get(position).getTotal_amount());
        }
        holder.txtStatus.setText(itemsList.get(position).getStatus_name());
        // Compares the displayed status text ignoring case, so "checkout pending" also matches.
        // The relabel below is what the main-view handler later tests for.
        if (holder.txtStatus.getText().toString().equalsIgnoreCase("Checkout Pending")) {
            holder.txtStatus.setTextColor(Color.parseColor("#888de9"));
            holder.txtStatus.setText("Click to Checkout");
            holder.txtStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same routing as the checkout branch of the main-view listener: a "0.00"
                    // total goes to OrderWaitScreen, with order_from "3" for image orders and "2"
                    // otherwise.
                    if (itemsList.get(position).getTotal_amount().equalsIgnoreCase("0.00")) {
                        Intent intent = new Intent(context, OrderWaitScreen.class);
                        if (itemsList.get(position).getOrder_type().equalsIgnoreCase("IMAGE ORDER"))
                            intent.putExtra("order_from", "3");
                        else
                            intent.putExtra("order_from", "2");
                        intent.putExtra("temp_order_id", itemsList.get(position).getOrder_id());
                        context.startActivity(intent);
                    } else {
                        // For non-zero totals, the id, order_from "4" and amount go to
                        // GlobalMethods storage instead of intent extras. The amount is written
                        // twice, as cart_amount and as amount_confirmed in shared preferences.
                        Intent intent = new Intent(context, CheckOutScreen.class);
                        GlobalMethods.saveResponse("temp_order_id", itemsList.get(position).getOrder_id());
                        GlobalMethods.saveResponse("order_from", "4");
                        GlobalMethods.saveResponse("cart_amount", itemsList.get(position).getTotal_amount());
                        GlobalMethods.saveValueInSharedPreferences(context, "amount_confirmed", itemsList.get(position).getTotal_amount());
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            // Every non-checkout status uses one fixed text colour.
            holder.txtStatus.setTextColor(Color.parseColor("#4a4a4a"));
            // a recycled holder may still carry the checkout listener of another order
            holder.txtStatus.setOnClickListener(null);
            // Clearing the listener still leaves the view clickable, because setOnClickListener
            // marks it clickable, so this call stops the status text from taking taps.
            holder.txtStatus.setClickable(false);
        }
        // Type names are matched ignoring case, so "IMAGE ORDER" matches here too; a type outside
        // these three sets no icon in this bind.
        if (itemsList.get(position).getOrder_type().equalsIgnoreCase("Image Order")) {
            holder.order_type.setImageResource(R.drawable.ic_photo_camera);
        } else if (itemsList.get(position).getOrder_type().equalsIgnoreCase("Item List Order")) {
            holder.order_type.setImageResource(R.drawable.ic_fast_delivery);
        } else if (itemsList.get(position).getOrder_type().equalsIgnoreCase("Cart Order")) {
            holder.order_type.setImageResource(R.drawable.ic_cart_outline);
        }
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides by the text bound above rather than the model's status, so only rows
                // relabelled "Click to Checkout" take the checkout route.
                if (holder.txtStatus.getText().toString().equalsIgnoreCase("Click to Checkout")) {
                    if (itemsList.get(position).getTotal_amount().equalsIgnoreCase("0.00")) {
                        Intent intent = new Intent(context, OrderWaitScreen.class);
                        if (itemsList.get(position).getOrder_type().equalsIgnoreCase("IMAGE ORDER"))
                            intent.putExtra("order_from", "3");
                        else
                            intent.putExtra("order_from", "2");
                        intent.putExtra("temp_order_id", itemsList.get(position).getOrder_id());
                        context.startActivity(intent);
                    } else {
                        // Same storage steps as the status listener: order_from "4", plus the
                        // amount as both cart_amount and amount_confirmed.
                        Intent intent = new Intent(context, CheckOutScreen.class);
                        GlobalMethods.saveResponse("temp_order_id", itemsList.get(position).getOrder_id());
                        GlobalMethods.saveResponse("order_from", "4");
                        GlobalMethods.saveResponse("cart_amount", itemsList.get(position).getTotal_amount());
                        GlobalMethods.saveValueInSharedPreferences(context, "amount_confirmed", itemsList.get(position).getTotal_amount());
                        context.startActivity(intent);
                    }
                } else {
                    // Every other status opens OrderDetails, passing the id, invoice, date, total
                    // and status as extras under their own keys.
                    Intent intent = new Intent(context, OrderDetails.class);
                    intent.putExtra("order_id", itemsList.get(position).getOrder_id());
                    intent.putExtra("invoice", itemsList.get(position).getInvoice_no());
                    intent.putExtra("date", itemsList.get(position).getDate_added());
                    intent.putExtra("total", itemsList.get(position).getTotal_amount());
                    intent.putExtra("status", itemsList.get(position).getStatus_name());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Stores a single callback, replacing any earlier one.
     */
    public void SetOnItemClickListner(SetOnItemClick setOnItemClick) {
        this.setOnItemClick = setOnItemClick;
    }

    public interface SetOnItemClick {
        public void onItemClick(int position);
    }

    /**
     * txtTItems and txt_order_a_total_items are both looked up from the same id, so they refer to
     * one view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtNumber, txtProducts, txtTItems, txtAmount, txtStatus, txtDate, txt_order_a_total_items;
        View mainView;
        ImageView order_type;

        public ViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.view_order_a_main);
            txtNumber = itemView.findViewById(R.id.txt_order_a_number);
            txtDate = itemView.findViewById(R.id.txt_order_a_date);
            txtProducts = itemView.findViewById(R.id.txt_order_a_products);
            txtTItems = itemView.findViewById(R.id.txt_order_a_total_items);
            txtAmount = itemView.findViewById(R.id.txt_order_a_total_price);
            txtStatus = itemView.findViewById(R.id.txt_order_a_status);
            txt_order_a_total_items = itemView.findViewById(R.id.txt_order_a_total_items);
            order_type = itemView.findViewById(R.id.order_type);
        }
    }

}
