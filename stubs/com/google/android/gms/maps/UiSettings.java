/* Stand-in for Google Play services' UiSettings: the map toolbar is the renderer's, so nothing changes. */
package com.google.android.gms.maps;

public class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
