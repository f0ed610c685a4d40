/* Stand-in for Google Play services' Marker: a marker of a GoogleMap, made by its addMarker. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final boolean draggable;
    private LatLng position;
    private String title;

    /**
     * The options' icon is not kept, so a marker here carries no image, unlike a Google Maps
     * Marker.
     */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.draggable = options.draggable;
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void remove() {
        map.remove(this);
    }
}
