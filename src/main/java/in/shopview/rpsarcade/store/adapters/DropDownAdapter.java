/*
 * Fills a dropdown list inside a PopupWindow with one text row per DropDownItem. Tapping a row
 * copies its value into two TextViews held by the adapter and closes the popup. The adapter never
 * copies the list, so changes to it show up only after the caller notifies the adapter.
 */
package in.shopview.rpsarcade.store.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.models.DropDownItem;

import java.util.List;

public class DropDownAdapter extends RecyclerView.Adapter<DropDownAdapter.ViewHolder> {

    private Context context;
    private List<DropDownItem> itemsList;
    private PopupWindow popupWindow;
    /**
     * selectedLabel and selectedView are views owned by the caller; this adapter writes their text
     * but never reads selectedLabel.
     */
    private TextView selectedLabel, selectedView;

    public DropDownAdapter(
            Context context,
            List<DropDownItem> itemsList,
            TextView selectedLabel,
            PopupWindow popupWindow,
            TextView selectedView) {
        this.context = context;
        this.itemsList = itemsList;
        this.selectedLabel = selectedLabel;
        this.selectedView = selectedView;
        this.popupWindow = popupWindow;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.drop_down_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Every time row 0 is bound, selectedLabel is reset to the current text of selectedView.
        // Scrolling back to the top therefore overwrites the label.
        if (position == 0)
            selectedLabel.setText(selectedView.getText().toString());
        // The row shows the item's value, so two items with the same value look identical.
        holder.txtValue.setText(itemsList.get(position).getValue());
        // A new listener replaces the old one on every bind, so a recycled row always acts for its
        // current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both TextViews get the same value before the popup is dismissed, so the choice
                // is visible once the popup closes.
                selectedLabel.setText(itemsList.get(position).getValue());
                selectedView.setText(itemsList.get(position).getValue());
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows, and row 0 is never bound, so selectedLabel is not reset.
        return itemsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtValue;

        public ViewHolder(View view) {
            super(view);
            // Requires the drop_down_item layout to contain a TextView with id txtValue.
            txtValue = view.findViewById(R.id.txtValue);
        }
    }
}
