// Stand-in for Play services' Marker (not served by any registry here): the called members only.
package com.google.android.gms.maps.model;

public class Marker {
    public void setTag(Object tag) {
    }
}
