/*
 * Lists an order's items, one string each, from a JSON array passed in the fragment arguments
 * under "item_list_info". onCreateView builds the RecyclerView and adapter, parses the array and
 * fills type_products.
 */
package in.shopview.rpsarcade.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.adapters.ListOrderProductAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class ItemListOrderFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ListOrderProductAdapter listOrderProductAdapter;
    private ArrayList<String> type_products = new ArrayList<>();
    private JSONArray item_list_info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_list_order_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        listOrderProductAdapter = new ListOrderProductAdapter(getActivity(), getContext(), type_products);
        recyclerView.setAdapter(listOrderProductAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        try {
            // Missing arguments or text that is not a JSON array throws, which is caught and
            // leaves the list empty while the view is still returned.
            String items = getArguments().getString("item_list_info");
            item_list_info = new JSONArray(items);
            // the list outlives the view, so a view made again lists the items once
            type_products.clear();
            for (int i = 0; i < item_list_info.length(); i++) {
                // optString turns each array element into its string form, and each insert is
                // announced at its own index.
                type_products.add(item_list_info.optString(i));
                listOrderProductAdapter.notifyItemInserted(i);
            }
        } catch (Exception ignored) { }
        return rootView;
    }

}
