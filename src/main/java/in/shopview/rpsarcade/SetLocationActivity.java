/*
 * Lets the user choose a shopping location on a map and stores its coordinates. Once the map is
 * ready, device location fixes re-centre the camera and a place picker opens at once. A place
 * chosen either from the picker result or from the autocomplete search box moves the camera to it
 * at zoom 17 and stops the location updates. The same choice also shows the place's name and
 * address in the bottom sheet, expands the sheet, and saves the latitude and longitude through
 * GlobalMethods.saveResponse. Confirming the choice opens MultiViewMainScreen and closes this
 * screen.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import in.shopview.rpsarcade.utilities.GlobalMethods;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

public class SetLocationActivity extends AppCompatActivity implements OnMapReadyCallback {
    private View bottomSheet;
    private TextView txt_address;
    private GoogleMap map;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Mirrors the last state set by onPinClick or closeBottomSheet; the sheet being dragged by
     * hand does not update it.
     */
    private boolean isBottomSheetExpand = false;
    private OnLocationUpdatedListener onLocationUpdatedListener;
    private PlaceAutocompleteFragment autocompleteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        initView();
        // Posted so it runs after onCreate returns; collapsing with a peek height of zero leaves
        // none of the sheet showing until onPinClick expands it.
        bottomSheet.post(new Runnable() {
            @Override
            public void run() {
                // set initial height
                mBottomSheetBehavior.setPeekHeight(
                        0);

                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map field stays null until onMapReady runs.
        mapFragment.getMapAsync(this);

        // The autocomplete widget is a framework fragment, so it is found through
        // getFragmentManager, not the support manager used for the map.
        autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        autocompleteFragment.setHint("Search Nearby");
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                LatLng position = place.getLatLng();
                // A place can be chosen before onMapReady has run, so the camera moves only when
                // the map exists; the address and coordinates are still shown and saved.
                if (map != null) map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17.0f));
                // the device's next fix would move the map away from the chosen place
                SmartLocation.with(SetLocationActivity.this).location().stop();
                txt_address.setText(place.getName() + "\n" + place.getAddress());
                onPinClick();
                // Stored as strings under the same two keys that onActivityResult writes, so
                // either way of choosing leaves the same saved pair.
                GlobalMethods.saveResponse("shopping_latitude",String.valueOf(position.latitude));
                GlobalMethods.saveResponse("shopping_longitude",String.valueOf(position.longitude));
            }

            @Override
            public void onError(Status status) {

            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try{
            map = googleMap;
        }
        catch (Resources.NotFoundException e){
        }
        try {
            onLocationUpdatedListener = new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // The listener is only created after map has been assigned, so map is non-null
                    // here.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
                }
            };
            // Location updates start only once the map exists, because each fix re-centres the
            // camera at zoom 17 on the new position. They stop when a place is chosen.
            SmartLocation.with(this).location().start(onLocationUpdatedListener);
            // Opens the place picker as soon as the map is ready; the view argument is unused, so
            // null is passed.
            searchCalled(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView() {
        bottomSheet = findViewById(R.id.bottom_sheet1);
        txt_address = findViewById(R.id.txt_address);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
    }

    /**
     * Expands the sheet only if it is not already expanded, so calling it for each chosen place is
     * harmless.
     */
    public void onPinClick() {
        if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            isBottomSheetExpand = true;
        }
    }

    public void closeBottomSheet() {
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            isBottomSheetExpand = false;
        }
    }

    /**
     * Takes a View so it can act as a click handler; finish removes this screen, so Back from the
     * next screen does not return here.
     */
    public void onSelectLocationClick(View view) {
        startActivity(new Intent(this,MultiViewMainScreen.class));
        finish();
    }
    public void searchCalled(View view)
    {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            Intent intent = builder.build(this);
            // Request code 100 is what onActivityResult checks to recognise the picker's answer.
            startActivityForResult(intent, 100);
        }
        catch (Exception e) {
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the map, the address and the saved
        // coordinates unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Place place = PlacePicker.getPlace(this,data);
            LatLng position = place.getLatLng();
            if (map != null) map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17.0f));
            SmartLocation.with(this).location().stop();
            txt_address.setText(place.getName() + "\n" + place.getAddress());
            // Copies the picked name into the search box so both inputs show the same place.
            autocompleteFragment.setText(place.getName());
            onPinClick();
            GlobalMethods.saveResponse("shopping_latitude",String.valueOf(position.latitude));
            GlobalMethods.saveResponse("shopping_longitude",String.valueOf(position.longitude));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fixes so the listener does not keep animating the map after the screen is
        // gone.
        SmartLocation.with(this).location().stop();
    }
}
