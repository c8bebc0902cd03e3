/*
 * Shows a list of typed product names, each with a delete button. A press removes that name from
 * the list passed in, animates the row out, and then calls checkContent on the context. For that
 * call the context must be a TypeOrderActivity, or the cast throws.
 */
package in.shopview.rpsarcade.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.TypeOrderActivity;

import java.util.ArrayList;

public class TypeOrderProductAdapter extends RecyclerView.Adapter<TypeOrderProductAdapter.TypeOrderViewHolder> {


    private Context context;
    private ArrayList<String> type_products;


    public TypeOrderProductAdapter(Context context, ArrayList<String> type_products) {
        this.context = context;
        this.type_products = type_products;
    }

    @NonNull
    public TypeOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.type_product_view, parent, false);
        return new TypeOrderViewHolder(view);
    }

    @SuppressLint("ResourceType")
    public void onBindViewHolder(@NonNull TypeOrderViewHolder holder, int position) {
        final String item = type_products.get(position);
        holder.product_name.setText(item);
        holder.delete.setOnClickListener(view-> {
            // The position is read at press time because only notifyItemRemoved is sent. Rows
            // below the removed one keep the holders they were bound with, but their layout
            // position moves up by one.
            removeItem(holder.getLayoutPosition());
            ((TypeOrderActivity) this.context).checkContent();

        });
    }

    public int getItemCount() {
        return type_products.size();
    }

    /**
     * Removes from the list given to the constructor and returns the removed name. A position
     * outside the list throws IndexOutOfBoundsException.
     */
    public String removeItem(int position) {
        final String model = type_products.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull TypeOrderViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation on a row that leaves the screen, so it doesn't carry over
        // when the view is reused.
        holder.itemView.clearAnimation();
    }


    public class TypeOrderViewHolder extends RecyclerView.ViewHolder {

        private TextView product_name;
        private ImageView delete;

        public TypeOrderViewHolder(View itemView) {
            super(itemView);
            product_name = itemView.findViewById(R.id.product_name);
            delete = itemView.findViewById(R.id.delete);
        }

    }

}
