// Stand-in for Play services' PlaceAutocompleteFragment (not served by any registry here): the called
// members only. Its view is a search box; a tap on it selects the place the host set in PlacePicker.picked.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PlaceAutocompleteFragment extends Fragment {
    private TextView box;
    private CharSequence hint, text;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        box = new TextView(inflater.getContext());
        box.setHint(hint);
        box.setText(text);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlacePicker.picked != null && listener != null) {
                    setText(PlacePicker.picked.getName());
                    listener.onPlaceSelected(PlacePicker.picked);
                }
            }
        });
        return box;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (box != null) box.setHint(hint);
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (box != null) box.setText(text);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
