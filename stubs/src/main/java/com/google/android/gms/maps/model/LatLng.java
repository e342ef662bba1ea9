// Stand-in for the Google Maps SDK's coordinates (com.google.android.gms.maps.model), a renderer that needs Play services.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
