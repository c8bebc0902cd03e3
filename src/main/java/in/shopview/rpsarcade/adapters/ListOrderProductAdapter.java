/*
 * Shows a list of product-name strings in a RecyclerView, and each row slides in in a direction
 * chosen by whether it is bound below or above the row bound before it. Each row has a delete
 * control wired to remove its string from the shared list. Once the list is empty, the screen
 * switches to its empty state: the no-content layout shows, and the list and the floating button
 * hide. Those three screen views are found in the activity when the adapter is built, so it must
 * be built after the activity's layout holds their ids.
 */
package in.shopview.rpsarcade.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.views.RegularTextView;

import java.util.ArrayList;

public class ListOrderProductAdapter extends RecyclerView.Adapter<ListOrderProductAdapter.TypeOrderViewHolder> {

    private Activity activity;
    private Context context;
    private ArrayList<String> type_products;
    /**
     * Position of the most recently bound row; starting at -1 makes the first bind, position 0,
     * count as moving down the list.
     */
    private int lastPosition = -1;
    private RecyclerView recyclerView;
    private FloatingActionButton next;
    private RelativeLayout no_content;

    public ListOrderProductAdapter(Activity activity, Context context, ArrayList<String> type_products){
        this.activity = activity;
        this.context = context;
        this.type_products = type_products;

        recyclerView = activity.findViewById(R.id.recyclerView);
        no_content = activity.findViewById(R.id.no_content);
        next = activity.findViewById(R.id.next);
    }

    @Override
    public ListOrderProductAdapter.TypeOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.type_product_view, parent, false);
        return new ListOrderProductAdapter.TypeOrderViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final TypeOrderViewHolder holder, final int position) {
        String product_name = type_products.get(position);
        holder.product_name.setText(product_name);

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time rather than the bound position,
                // because earlier removals shift rows without rebinding them.
                removeItem(holder.getLayoutPosition());
                checkContent();
            }
        });

        //Add Animation
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        return type_products.size();
    }

    public String removeItem(int position) {
        final String model = type_products.remove(position);
        // Only the removed slot is announced, so rows after it keep their old bound position until
        // rebound.
        notifyItemRemoved(position);
        return model;
    }

    private void checkContent(){
        if(type_products.isEmpty()){
            no_content.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            next.hide();
        }
    }

    @Override
    public void onViewDetachedFromWindow(final TypeOrderViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running slide so a recycled view does not reappear part way through an
        // animation.
        holder.itemView.clearAnimation();
    }

    public class TypeOrderViewHolder extends RecyclerView.ViewHolder {

        private RegularTextView product_name;
        private ImageView delete;

        public TypeOrderViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            product_name = itemLayoutView.findViewById(R.id.product_name);
            delete = itemLayoutView.findViewById(R.id.delete);

            // The delete control starts hidden in every newly created row.
            delete.setVisibility(View.GONE);
        }
    }
}
