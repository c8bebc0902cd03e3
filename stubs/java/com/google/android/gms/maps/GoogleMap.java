// Stand-in for Play services' GoogleMap (not served by any registry here): the called members only.
// It draws no tiles: its view (made by SupportMapFragment) shows the camera's point and one row per
// marker. A tap on the view is a map click at the camera's point; a tap on a marker's row is a marker click.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<MarkerOptions> markerOptions = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener onMapClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMarkerClickListener onMarkerClickListener;
    private LinearLayout view;
    private TextView cameraView;

    GoogleMap() {
    }

    View createView(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMapClickListener != null) onMapClickListener.onMapClick(cameraPosition.target);
            }
        });
        cameraView = new TextView(context);
        view.addView(cameraView);
        showCamera();
        for (int i = 0; i < markers.size(); i++) showMarker(markers.get(i), markerOptions.get(i));
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The map type, zoom limits, traffic and buildings are all ignored here, while the real map
     * keeps camera zoom within the min and max preferences.
     */
    public void setMapType(int type) {
    }

    public void setMinZoomPreference(float zoom) {
    }

    public void setMaxZoomPreference(float zoom) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        showCamera();
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
    }

    /**
     * The camera jumps at once and onCameraMove fires once, while the real map animates and
     * reports moves along the way.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker();
        markers.add(marker);
        markerOptions.add(options);
        if (view != null) showMarker(marker, options);
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    private void showCamera() {
        if (cameraView != null) {
            cameraView.setText(cameraPosition.target.latitude + ", " + cameraPosition.target.longitude + " (zoom " + cameraPosition.zoom + ")");
        }
    }

    private void showMarker(final Marker marker, MarkerOptions options) {
        TextView row = new TextView(view.getContext());
        row.setText(options.getTitle());
        if (options.getIconBitmap() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(view.getResources(), options.getIconBitmap()), null, null, null);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's return value is ignored here; on the real map, false also centres
                // the camera on the marker.
                if (onMarkerClickListener != null) onMarkerClickListener.onMarkerClick(marker);
            }
        });
        view.addView(row);
    }
}
