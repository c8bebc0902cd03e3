// Stand-in for Play services' MarkerOptions (not served by any registry here): the called members only.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class MarkerOptions {
    private BitmapDescriptor icon;
    private String title;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getIconBitmap() {
        return icon == null ? null : icon.bitmap;
    }
}
