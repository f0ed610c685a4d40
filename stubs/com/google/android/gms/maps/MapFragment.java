/*
 * Stand-in for Google Play services' MapFragment, which needs the Google Play services app of a
 * device. Its view draws nothing: a tap becomes a position through the GoogleMap's linear
 * projection and goes to the OnMapClickListener; pressing on a draggable marker and moving drags
 * it, with the OnMarkerDragListener's start, drag and end calls.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    /** Calls onMapReady on the main thread once this fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getView() != null) {
            deliver();
        }
    }

    private void deliver() {
        for (final OnMapReadyCallback callback : waiting) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
        waiting.clear();
    }

    private class MapView extends View {
        private Marker pressed;
        private boolean dragging;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(200, 230, 201));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float radius = 24 * getResources().getDisplayMetrics().density;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only draggable markers are found here, so a tap on any other marker falls
                    // through to onMapClick. A tap on a draggable marker that does not move calls
                    // nothing. Google Maps instead gives a marker tap to the OnMarkerClickListener
                    // and not to the map click listener.
                    pressed = map.draggableMarkerAt(event.getX(), event.getY(), getWidth(), getHeight(), radius);
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pressed != null) {
                        pressed.setPosition(map.unproject(event.getX(), event.getY(), getWidth(), getHeight()));
                        if (map.onMarkerDragListener != null) {
                            // A drag starts on the first move after the press. Google Maps starts
                            // a marker drag only after a long press on the marker.
                            if (!dragging) {
                                map.onMarkerDragListener.onMarkerDragStart(pressed);
                            }
                            map.onMarkerDragListener.onMarkerDrag(pressed);
                        }
                        dragging = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (pressed == null && map.onMapClickListener != null) {
                        map.onMapClickListener.onMapClick(map.unproject(event.getX(), event.getY(), getWidth(), getHeight()));
                    } else if (dragging) {
                        pressed.setPosition(map.unproject(event.getX(), event.getY(), getWidth(), getHeight()));
                        if (map.onMarkerDragListener != null) {
                            map.onMarkerDragListener.onMarkerDragEnd(pressed);
                        }
                    }
                    pressed = null;
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
