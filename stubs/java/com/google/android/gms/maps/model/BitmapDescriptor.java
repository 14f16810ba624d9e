// Stand-in for the Google Maps SDK (a renderer on the device's Play services): a marker icon,
// here only the hue of a default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
