/*
 * Lets the user choose a point on a map and turns it into an address for the details form. Once
 * the map is ready, it follows SmartLocation updates to the device position, opens the place
 * picker on any map tap, and records the camera centre as the chosen latitude and longitude
 * whenever the camera moves. onNextClick stores those coordinates through GlobalMethods, reverse
 * geocodes them and opens AddressDetailsActivity with the country, state, city, area and pin code.
 * When that screen returns RESULT_OK, this one also finishes with RESULT_OK.
 */
package in.shopview.rpsarcade.address;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.List;
import java.util.Locale;

public class AddressLocationSetActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private OnLocationUpdatedListener onLocationUpdatedListener;
    /**
     * These hold the camera centre as text, with "0.0" meaning not chosen yet. They keep that
     * value until the camera first moves, and a coordinate of exactly 0.0 also counts as unset.
     */
    private String latitude = "0.0", longitude = "0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_location_set);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives asynchronously, so mMap stays null until then.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the updates started once the map was ready end with the screen
        SmartLocation.with(this).location().stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Home is handled as back, and the superclass result is still returned.
        return super.onOptionsItemSelected(item);
    }

    public void onNextClick(View view) {
        // Both coordinates must differ from "0.0". If the camera has not moved yet, only the toast
        // appears.
        if (!latitude.equalsIgnoreCase("0.0") && !longitude.equalsIgnoreCase("0.0")) {
            // Saved before the form opens, because the form reads them back when it posts the
            // address.
            GlobalMethods.saveResponse("temp_address_latitude", latitude);
            GlobalMethods.saveResponse("temp_address_longitude", longitude);
            setAddressValues(latitude, longitude);
        } else {
            Toast.makeText(AddressLocationSetActivity.this, "Please set proper Store Area on Map to Continue...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Zoom is kept between 12 and 20, and the zoom of 16 used below falls inside that range.
        mMap.setMinZoomPreference(12f);
        mMap.setMaxZoomPreference(20f);
        mMap.setTrafficEnabled(false);
        mMap.setBuildingsEnabled(true);

        try {
            onLocationUpdatedListener = new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    // Each update received recentres the camera at zoom 16. This triggers the
                    // camera move listener, so the device position becomes the chosen point until
                    // the user moves the map.
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
                }
            };
            SmartLocation.with(this).location().start(onLocationUpdatedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // The tapped point itself is ignored; a tap opens the place picker instead.
                onSearchClick();
            }
        });

        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // The chosen point is whatever sits under the centre of the map, not a tapped
                // spot.
                CameraPosition cameraPosition = mMap.getCameraPosition();
                latitude = String.valueOf(cameraPosition.target.latitude);
                longitude = String.valueOf(cameraPosition.target.longitude);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the place picker and 159 is the details form. Any result other than
        // RESULT_OK leaves this screen as it is.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked place is not stored directly. Animating the camera to it fires the
                // move listener, which records its coordinates.
                Place place = PlacePicker.getPlace(this, data);
                LatLng favouritePlace = place.getLatLng();
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(favouritePlace, 16f));
            }
        } else if (requestCode == 159) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    public void onSearchClick() {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            // If building the picker intent throws, the tap does nothing.
            startActivityForResult(builder.build(this), 100);
        } catch (Exception ignored) {
        }
    }

    /**
     * The parameters shadow the fields of the same names and carry the same values when called
     * from onNextClick.
     */
    private void setAddressValues(String latitude, String longitude) {
        final CustomDialog customDialog = new CustomDialog(AddressLocationSetActivity.this);
        try {
            customDialog.show();
            String country = "", state = "", city = "", area = "", pin_code = "";
            if (!latitude.equalsIgnoreCase("0.0") && !longitude.equalsIgnoreCase("0.0")) {

                // Asks Geocoder for at most one result. An empty list makes get(0) throw, and that
                // case is handled by the catch below.
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                country = addresses.get(0).getCountryName();
                state = addresses.get(0).getAdminArea();
                city = addresses.get(0).getLocality();
                area = addresses.get(0).getSubLocality();
                pin_code = addresses.get(0).getPostalCode();

                Intent address_intent = new Intent(AddressLocationSetActivity.this, AddressDetailsActivity.class);
                address_intent.putExtra("country", country);
                address_intent.putExtra("state", state);
                address_intent.putExtra("city", city);
                address_intent.putExtra("area", area);
                address_intent.putExtra("pin_code", pin_code);
                // Only a result in India opens the form. Other countries show a toast and keep the
                // user on the map, and the dialog is dismissed in both cases.
                if (country.equalsIgnoreCase("India")) {
                    startActivityForResult(address_intent, 159);
                } else {
                    Toast.makeText(AddressLocationSetActivity.this, "Please select a location in India", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Reached only with "0.0" coordinates, which onNextClick already filters out. The
                // form opens with blank fields.
                Intent address_intent = new Intent(AddressLocationSetActivity.this, AddressDetailsActivity.class);
                address_intent.putExtra("country", "");
                address_intent.putExtra("state", "");
                address_intent.putExtra("city", "");
                address_intent.putExtra("area", "");
                address_intent.putExtra("pin_code", "");
                startActivityForResult(address_intent, 159);
            }
            customDialog.dismiss();
        } catch (Exception ignored) {
            // Any geocoding failure, including an empty result list or a null country name, lands
            // here. The form then opens with blank fields for manual entry, without the India
            // check.
            customDialog.dismiss();
            Intent address_intent = new Intent(AddressLocationSetActivity.this, AddressDetailsActivity.class);
            address_intent.putExtra("country", "");
            address_intent.putExtra("state", "");
            address_intent.putExtra("city", "");
            address_intent.putExtra("area", "");
            address_intent.putExtra("pin_code", "");
            startActivityForResult(address_intent, 159);
        }
    }
}
