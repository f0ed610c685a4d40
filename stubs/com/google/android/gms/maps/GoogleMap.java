/*
 * Stand-in for Google Play services' GoogleMap, which needs the Google Play services app of a
 * device. It keeps the map type, the markers and the camera (target and zoom); nothing is drawn.
 * The MapFragment's view turns taps and drags into the listeners' calls through project() and
 * unproject(), a plain linear projection around the camera target and zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    OnMapClickListener onMapClickListener;
    OnMarkerDragListener onMarkerDragListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /** The markers on the map, the newest last: what the map would draw. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public float getCameraZoom() {
        return zoom;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The blue dot of the device's position is the renderer's: there is none here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, zoom) / 360;
    }

    /** The position under the point (x, y) of a view of the given size. */
    LatLng unproject(float x, float y, int width, int height) {
        return new LatLng(target.latitude - (y - height / 2f) / pixelsPerDegree(),
                target.longitude + (x - width / 2f) / pixelsPerDegree());
    }

    /** The topmost draggable marker within radius pixels of (x, y), or null. */
    Marker draggableMarkerAt(float x, float y, int width, int height, float radius) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            double mx = width / 2f + (marker.getPosition().longitude - target.longitude) * pixelsPerDegree();
            double my = height / 2f - (marker.getPosition().latitude - target.latitude) * pixelsPerDegree();
            if (marker.isDraggable() && Math.hypot(mx - x, my - y) <= radius) {
                return marker;
            }
        }
        return null;
    }
}
