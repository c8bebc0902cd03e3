/*
 * Shows a list of OrderHistory entries, one order_history row per entry, copying the status name,
 * date added and added type straight into text views. The holder finds those three views once when
 * a row is inflated, and onBindViewHolder only sets their text, so every bind fully overwrites a
 * recycled row. The list is kept by reference, so the row count follows its current size.
 */
package in.shopview.rpsarcade.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.OrderHistory;
import in.shopview.rpsarcade.views.BoldTextView;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderHistoryViewHolder> {

    private ArrayList<OrderHistory> orderHistories;
    private Activity activity;
    private Context context;

    public OrderHistoryAdapter(ArrayList<OrderHistory> orderHistories, Activity activity, Context context) {
        this.orderHistories = orderHistories;
        this.activity = activity;
        this.context = context;
    }

    @NonNull
    @Override
    public OrderHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_history, viewGroup, false);
        return new OrderHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHistoryViewHolder orderHistoryViewHolder, int i) {
        // No formatting is applied; each value is shown exactly as the model returns it.
        OrderHistory orderHistory = orderHistories.get(i);
        orderHistoryViewHolder.order_status_name.setText(orderHistory.getOrder_status_name());
        orderHistoryViewHolder.date_added.setText(orderHistory.getDate_added());
        orderHistoryViewHolder.added_type.setText(orderHistory.getAdded_type());
    }

    @Override
    public int getItemCount() {
        return orderHistories.size();
    }

    public class OrderHistoryViewHolder extends RecyclerView.ViewHolder {

        private BoldTextView order_status_name;
        private RegularTextView date_added;
        private RegularTextView added_type;

        /**
         * The ids come from the order_history layout, and the lookups run once per inflated row
         * rather than on every bind.
         */
        public OrderHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            order_status_name = itemView.findViewById(R.id.order_status_name);
            date_added = itemView.findViewById(R.id.date_added);
            added_type = itemView.findViewById(R.id.added_type);
        }
    }
}
