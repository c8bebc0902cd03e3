/*
 * Binds Order records to order_view rows in a RecyclerView, colours the status by keywords in its
 * name and routes a tap to one of several order screens. The route depends first on whether the
 * status name contains "Checkout", then on whether the total is the exact string "0.00", and then
 * on the order type. Each bind also plays an entry animation whose direction comes from comparing
 * the position with lastPosition, a field shared across binds. onViewDetachedFromWindow clears
 * that animation when a row leaves the window.
 */
package in.shopview.rpsarcade.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.ImageOrderDetailsActivity;
import in.shopview.rpsarcade.ListOrderDetailsActivity;
import in.shopview.rpsarcade.OrderDetailsActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.activities.OrderWaitScreen;
import in.shopview.rpsarcade.models.Order;
import in.shopview.rpsarcade.views.BoldTextView;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    private Activity activity;
    private Context context;
    private ArrayList<Order> orders;
    /**
     * Position of the most recently bound row; it starts at -1 so that the first bind, at position
     * 0, counts as moving down and gets up_from_bottom.
     */
    private int lastPosition = -1;

    public OrderAdapter(Activity activity, Context context, ArrayList<Order> orders) {
        this.activity = activity;
        this.context = context;
        this.orders = orders;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_view, viewGroup, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int i) {

        // Captured as final so the click listener reads this order's fields when the row is
        // tapped.
        final Order order = orders.get(i);

        holder.order_invoice.setText("Invoice: " + order.getInvoice_no());
        holder.order_status.setText(order.getStatus_name());
        holder.order_type.setText("Type: " + order.getOrder_type());
        holder.order_source.setText("Source: " + (order.getOrder_source()));
        holder.order_date.setText("Placed on " + order.getDate_added());
        // Currency code and total are joined with a space, e.g. code INR and total 250.00 give
        // "Amount: INR 250.00".
        holder.order_amount.setText("Amount: " + order.getCurrency_code() + " " + order.getTotal_amount());

        // Checkout orders replace the invoice line set just above with a fixed "Invoice not
        // generated" message.
        if (order.getStatus_name().contains("Checkout")) {
            holder.order_invoice.setText("Invoice not generated");
        }

        // Case-sensitive substring checks tried in order, so "Checkout Pending" gets the Pending
        // colour. Every branch sets a colour, so a recycled row never keeps the previous row's
        // colour.
        if (order.getStatus_name().contains("Pending")) {
            //ff0000
            holder.order_status.setTextColor(Color.parseColor("#ff0000"));
        } else if (order.getStatus_name().contains("Cancelled")) {
            //FF6D00
            holder.order_status.setTextColor(Color.parseColor("#FF6D00"));
        } else if (order.getStatus_name().contains("Completed")) {
            //7DBF82
            holder.order_status.setTextColor(Color.parseColor("#7DBF82"));
        } else {
            //606060
            holder.order_status.setTextColor(Color.parseColor("#606060"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any status without "Checkout" opens OrderDetailsActivity with the id, invoice
                // and type extras.
                if (!order.getStatus_name().contains("Checkout")) {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("order_id", order.getOrder_id());
                    intent.putExtra("order_invoice", order.getInvoice_no());
                    intent.putExtra("order_type", order.getOrder_type());
                    context.startActivity(intent);
                } else {
                    // Only the exact text "0.00" (case ignored) routes to OrderWaitScreen; "0" or
                    // "0.0" fall through to the type branch. order_from is "3" for image orders
                    // and "2" otherwise, and the id travels as temp_order_id.
                    if (order.getTotal_amount().equalsIgnoreCase("0.00")) {
                        Intent intent = new Intent(context, OrderWaitScreen.class);
                        if (order.getOrder_type().equalsIgnoreCase("IMAGE ORDER"))
                            intent.putExtra("order_from", "3");
                        else
                            intent.putExtra("order_from", "2");
                        intent.putExtra("temp_order_id", order.getOrder_id());
                        context.startActivity(intent);
                    } else {
                        // Non-zero checkout orders open a details screen chosen by type, and both
                        // screens get the same six extras. A type that is neither IMAGE ORDER nor
                        // ITEM LIST ORDER starts no activity, so the tap does nothing.
                        if (order.getOrder_type().equalsIgnoreCase("IMAGE ORDER")) {
                            Intent intent = new Intent(context, ImageOrderDetailsActivity.class);
                            intent.putExtra("order_id", order.getOrder_id());
                            intent.putExtra("order_invoice", order.getInvoice_no());
                            intent.putExtra("order_status", order.getStatus_id());
                            intent.putExtra("order_status_name", order.getStatus_name());
                            intent.putExtra("store_id", order.getStore_id());
                            intent.putExtra("customer_id", order.getCustomer_id());
                            context.startActivity(intent);
                        } else if (order.getOrder_type().equalsIgnoreCase("ITEM LIST ORDER")) {
                            Intent intent = new Intent(context, ListOrderDetailsActivity.class);
                            intent.putExtra("order_id", order.getOrder_id());
                            intent.putExtra("order_invoice", order.getInvoice_no());
                            intent.putExtra("order_status", order.getStatus_id());
                            intent.putExtra("order_status_name", order.getStatus_name());
                            intent.putExtra("store_id", order.getStore_id());
                            intent.putExtra("customer_id", order.getCustomer_id());
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
        // Here you apply the animation when the view is bound
        Animation animation = AnimationUtils.loadAnimation(context,
                (i > lastPosition) ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
        // Scrolling down binds rising positions and gets up_from_bottom; binding a lower position,
        // e.g. 3 after 7, gets down_from_top.
        holder.itemView.startAnimation(animation);
        // Updated only after the choice above, so the next bind compares against this row.
        lastPosition = i;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull OrderViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Ends any running entry animation so that a view leaving the window mid-animation does
        // not carry it into its next use.
        holder.itemView.clearAnimation();
    }

    /**
     * Looks up the six text views of order_view once per inflated row, so binding only sets text
     * and colour.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {

        private BoldTextView order_invoice;
        private BoldTextView order_status;
        private BoldTextView order_type;
        private RegularTextView order_source;
        private RegularTextView order_date;
        private RegularTextView order_amount;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            order_invoice = itemView.findViewById(R.id.order_invoice);
            order_status = itemView.findViewById(R.id.order_status);
            order_type = itemView.findViewById(R.id.order_type);
            order_source = itemView.findViewById(R.id.order_source);
            order_date = itemView.findViewById(R.id.order_date);
            order_amount = itemView.findViewById(R.id.order_amount);
        }
    }
}
