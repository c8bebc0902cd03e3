/*
 * Shows one order's customer, address, dates, time slot and amount by reading three JSON strings
 * from the fragment arguments and copying selected keys into bold text views. onCreateView finds
 * the views first, then parses detail_info, delivery_info and address_info, then fills the text.
 * The parsed objects are kept as fields but are only read inside that method.
 */
package in.shopview.rpsarcade.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.views.BoldTextView;

import org.json.JSONObject;

public class OrderDetailsFragment extends Fragment {

    private BoldTextView user_name, user_email, user_mobile, delivery_address, placed_date, delivery_date, time_slot, order_amount;

    private JSONObject detail_info, address_info, delivery_info;

    public OrderDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.order_details_fragment_view, container, false);

        user_name = view.findViewById(R.id.user_name);
        user_email = view.findViewById(R.id.email);
        user_mobile = view.findViewById(R.id.mobile);
        delivery_address = view.findViewById(R.id.delivery_address);
        placed_date = view.findViewById(R.id.placed_date);
        delivery_date = view.findViewById(R.id.delivery_date);
        time_slot = view.findViewById(R.id.time_slot);
        order_amount = view.findViewById(R.id.order_amount);

        // All three arguments are parsed before any text is set, so if any one is missing or not
        // valid JSON the exception skips every setText and all fields keep their layout text.
        try {
            Bundle bundle = getArguments();
            detail_info = new JSONObject(bundle.getString("detail_info"));
            delivery_info = new JSONObject(bundle.getString("delivery_info"));
            address_info = new JSONObject(bundle.getString("address_info"));

            // optString returns an empty string for an absent key, so a missing field shows blank
            // instead of failing.
            user_name.setText(detail_info.optString("customer_name"));
            user_email.setText(detail_info.optString("customer_email"));
            user_mobile.setText(detail_info.optString("customer_mobile"));

            delivery_address.setText(address_info.optString("full_address"));

            placed_date.setText(detail_info.optString("date_added"));
            delivery_date.setText(delivery_info.optString("request_date"));
            time_slot.setText(delivery_info.optString("request_time_slot"));

            // Currency and amount are joined with a space, e.g. currency_code "INR" and
            // total_amount "250" give "INR 250".
            order_amount.setText(detail_info.optString("currency_code") + " " + detail_info.optString("total_amount"));

        } catch (Exception ignored) {

        }

        return view;
    }

}
