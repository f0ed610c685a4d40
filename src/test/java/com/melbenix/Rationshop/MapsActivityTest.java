/*
 * Tests the map screen: GPS fixes, taps and drags on the map, the asset buttons, the checks made
 * before collection, the menu and the session timeout. openMap grants fine location and runs
 * pending work. fix feeds a GPS location through the LocationManager shadow and runs the looper
 * for two seconds. touch sends a down event, an optional move and an up event, placed relative to
 * the map view's centre. MapsActivity keeps its positions and map in static fields, which setUp
 * zeroes so that no test sees another test's fix or marker.
 */
package com.melbenix.Rationshop;

import static com.melbenix.Rationshop.TestSupport.addCollected;
import static com.melbenix.Rationshop.TestSupport.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * A fixed fix time lets the test format the expected time shown beside the position in the
     * same way.
     */
    static final long FIX_TIME = 1797500000000L;

    @Before
    public void setUp() {
        TestSupport.database();
        // These statics outlive an activity; zeroing them stops a fix from an earlier test from
        // passing the location checks.
        MapsActivity.lat = MapsActivity.lng = MapsActivity.marklat = MapsActivity.marklng = 0;
        MapsActivity.btclicklat = MapsActivity.btclicklng = 0;
        MapsActivity.mLastLocation = null;
    }

    /** Opens the map screen as a user does, with fine location granted. */
    static MapsActivity openMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Runs the work posted during setup, so the map is ready before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A GPS fix given to the device's LocationManager. */
    static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(FIX_TIME);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Two seconds of looper time let the location update and the screen's handling of it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A press at (dx, dy) pixels from the map view's centre, moved to (toDx, toDy) and released there. */
    static void touch(MapsActivity activity, float dx, float dy, float toDx, float toDy) {
        View map = activity.mapFragment.getView();
        // Offsets are measured from the centre, so a positive dx is east and a negative dy is
        // north of the camera target. For example, (40, -30) after a fix at 12.97, 77.59 gives a
        // marker above both values, as the first test checks.
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + dx, y + dy, 0));
        // A tap with no movement sends only down and up; a different end point adds one move, so
        // one helper makes both taps and drags.
        if (toDx != dx || toDy != dy) {
            map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + toDx, y + toDy, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + toDx, y + toDy, 0));
    }

    static double rounded(double degrees) {
        // Rounds to at most six decimals, so 12.9712345678 becomes 12.971235, which is how plat
        // and plng are compared.
        return Double.valueOf(new DecimalFormat("#.######").format(degrees));
    }

    private static String collect(MapsActivity activity) {
        // Reset so that an earlier toast is not returned when the click neither starts a screen
        // nor shows a toast.
        ShadowToast.reset();
        activity.findViewById(R.id.collection).performClick();
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns the started screen's short class name without its leading dot, such as
        // "UploadActivity", or else the latest toast, so one string covers both outcomes.
        return next != null ? next.getComponent().getShortClassName().substring(1) : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aFixShowsAndCentresTheMapAndATapPlacesADraggableMarker() {
        MapsActivity activity = openMap();
        fix(12.97, 77.59);
        // Formatted in the default time zone. The expected line also ends with the device's MAC
        // address from UploadActivity.
        String when = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(FIX_TIME));
        assertEquals("12.97 , 77.59     " + when + "      " + UploadActivity.getMacAddr(),
                ((TextView) activity.findViewById(R.id.tvpoint)).getText().toString().trim());
        GoogleMap map = MapsActivity.mGoogleMap;
        assertEquals(12.97, map.getCameraTarget().latitude, 0);
        // The fix also centres the camera at zoom 15.
        assertEquals(15, map.getCameraZoom(), 0);

        touch(activity, 40, -30, 40, -30);
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertTrue(marker.isDraggable());
        assertEquals(rounded(marker.getPosition().latitude), MapsActivity.plat, 0);
        assertEquals(rounded(marker.getPosition().longitude), MapsActivity.plng, 0);
        assertTrue(MapsActivity.plat > 12.97 && MapsActivity.plng > 77.59);

        LatLng tapped = marker.getPosition();
        // The tap recentres the camera on the new marker, so the centre is now the marker.
        assertEquals(tapped.latitude, map.getCameraTarget().latitude, 0);
        // A drag from the centre (the marker) to (-60, 20) moves it south-west. The same marker
        // moves rather than being replaced, plat and plng follow it, and its title becomes "lat :
        // lng".
        touch(activity, 0, 0, -60, 20);
        assertEquals(1, map.getMarkers().size());
        assertTrue(marker.getPosition().latitude < tapped.latitude && marker.getPosition().longitude < tapped.longitude);
        assertEquals(rounded(marker.getPosition().latitude), MapsActivity.plat, 0);
        assertEquals(rounded(marker.getPosition().longitude), MapsActivity.plng, 0);
        assertEquals(marker.getPosition().latitude + " : " + marker.getPosition().longitude, marker.getTitle());

        // While online, Mark Asset is refused with a toast, because the marker comes only from a
        // tap; Clear Asset removes the marker.
        activity.findViewById(R.id.markasset).performClick();
        assertEquals("Please click on map to mark asset ....", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.clearasset).performClick();
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void offlineOnAWifiOnlyDeviceMarkAssetMarksTheLastFix() {
        // Offline with no mobile info, taps are refused, and Mark Asset instead places the marker
        // at the last fix.
        setOnline(false);
        TestSupport.noMobileRadio();
        MapsActivity activity = openMap();
        activity.findViewById(R.id.markasset).performClick();
        // Before any fix, Mark Asset has no position to use.
        assertEquals("Please wait your current location is not available....", ShadowToast.getTextOfLatestToast());
        fix(12.5, 76.5);
        touch(activity, 10, 10, 10, 10);
        assertEquals("INTERNET DISABLED..Please Click on MARK ASSET Button..", ShadowToast.getTextOfLatestToast());
        // Collection needs a marker placed by Mark Asset, and needs one again after Clear Asset.
        assertEquals("Please click on MARK ASSET Button ....", collect(activity));
        activity.findViewById(R.id.markasset).performClick();
        activity.findViewById(R.id.clearasset).performClick();
        assertEquals("Please click on MARK ASSET Button ....", collect(activity));
        activity.findViewById(R.id.markasset).performClick();
        // The marker takes the fix exactly, 12.5, 76.5, and the form then shows both the GPS and
        // asset positions as (12.5,76.5).
        assertEquals(12.5, MapsActivity.marklat, 0);
        assertEquals(76.5, MapsActivity.mGoogleMap.getMarkers().get(0).getPosition().longitude, 0);
        activity.findViewById(R.id.collection).performClick();
        UploadActivity form = Robolectric.buildActivity(UploadActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("GPS LatLong(12.5,76.5),Asset latlong(12.5,76.5)", ((TextView) form.findViewById(R.id.tvposndmarker)).getText().toString());
        // Clear Points removes the marker as well.
        activity.findViewById(R.id.clearpoints).performClick();
        assertEquals(0, MapsActivity.mGoogleMap.getMarkers().size());
    }

    @Test
    public void collectionNeedsAFixAndAMarkerInsideTheState() {
        MapsActivity activity = openMap();
        // The checks fail in order: no fix, a fix at 10.0, 76.0 that counts as not properly set,
        // no marker, then a marker outside the state.
        assertEquals("Please wait your current location is not available....", collect(activity));
        fix(10.0, 76.0);
        assertEquals("Please wait your current location is not properly set....", collect(activity));
        fix(11.5805, 77.0);
        assertEquals("Please set a marker location to be captured on Map ....", collect(activity));
        // With the camera on 11.5805, 77.0, a tap 60 pixels below the centre falls outside the
        // boundary, while one 60 pixels above passes and opens the upload form.
        touch(activity, 0, 60, 0, 60);
        assertEquals("You have set marker out of Karnataka boundary....Please set a proper marker location on map......", collect(activity));
        touch(activity, 0, -60, 0, -60);
        assertEquals("UploadActivity", collect(activity));
    }

    @Test
    public void viewPointsDrawsEachCollectedRow() {
        // The second row's asset position is 0, 0, and its marker is drawn at latitude 12.6, which
        // is the row's curnt_loc_lat.
        addCollected(1, 13.1, 77.1, "", "");
        addCollected(2, 0, 0, "", "");
        MapsActivity activity = openMap();
        activity.findViewById(R.id.btviewpoints).performClick();
        assertEquals(2, MapsActivity.mGoogleMap.getMarkers().size());
        assertEquals(13.1, MapsActivity.mGoogleMap.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(12.6, MapsActivity.mGoogleMap.getMarkers().get(1).getPosition().latitude, 0);
    }

    @Test
    public void theMenuTogglesTheMapTypeOpensScreensAndShowsTheVersion() {
        MapsActivity activity = openMap();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The third menu item shows the version. The map item toggles between hybrid and normal,
        // the password item opens Changepassword, and logout opens MainActivity.
        assertEquals("V-1.0", menu.getItem(2).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.action_map);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, MapsActivity.mGoogleMap.getMapType());
        shadowOf(activity).clickMenuItem(R.id.action_map);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, MapsActivity.mGoogleMap.getMapType());
        shadowOf(activity).clickMenuItem(R.id.action_pass);
        assertEquals("Changepassword", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().substring(1));
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals("MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().substring(1));
    }

    @Test
    public void fixesComeAgainAfterAPauseAndNoTimeoutOutlivesItsScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A controller is kept so the screen can be paused, resumed and destroyed by hand.
        ActivityController<MapsActivity> map = Robolectric.buildActivity(MapsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // After a pause and resume, fixes must still arrive, as lat shows below.
        map.pause().resume();
        fix(12.97, 77.59);
        assertEquals(12.97, MapsActivity.lat, 0);
        touch(map.get(), 30, -20, 30, -20);
        map.get().findViewById(R.id.collection).performClick();
        Robolectric.buildActivity(UploadActivity.class, shadowOf(map.get()).getNextStartedActivity()).setup().pause().stop().destroy();
        map.pause().stop().destroy();
        // With both screens destroyed, an hour of looper time must raise no timeout dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theSessionTimesOutAfterAnHour() {
        MapsActivity activity = openMap();
        // No dialog at 59 minutes and one at 60; its OK button returns to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Application session timed out...Please open the Application again...", shadowOf(timeout).getMessage().toString());
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().substring(1));
    }
}
