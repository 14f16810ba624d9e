// Stand-in for the Google Maps SDK (a renderer on the device's Play services): the map callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
