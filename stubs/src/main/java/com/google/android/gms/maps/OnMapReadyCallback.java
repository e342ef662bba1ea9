// Stand-in for the Google Maps SDK's map callback (com.google.android.gms.maps), a renderer that needs Play services.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
