package in.shopview.rpsarcade.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.address.AddressLocationSetActivity;
import in.shopview.rpsarcade.utilities.Flags;

/**
 * AddAddressActivity's map tab: the address is placed on the map (AddressLocationSetActivity, then
 * its details screen); once it is saved the screen closes as the manual tab does.
 */
public class AddAddressViaMapFragment extends Fragment {

    private static final int MAP_ADDRESS_REQUEST = 2;

    public AddAddressViaMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_address_via_map, container, false);
        view.findViewById(R.id.pick_on_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getContext(), AddressLocationSetActivity.class), MAP_ADDRESS_REQUEST);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MAP_ADDRESS_REQUEST && resultCode == Activity.RESULT_OK) {
            Flags.NEW_ADDRESS_ADDED = true;
            getActivity().finish();
        }
    }
}
