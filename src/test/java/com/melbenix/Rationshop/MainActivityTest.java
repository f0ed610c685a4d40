/*
 * Tests the home screen, started from the package's launch intent, and its two buttons. addShop
 * writes one row with a chosen status into the activity's own database, which moves the screen
 * between the states its buttons check. Download opens login until a row with status 'no' exists,
 * and then refuses with a toast. Skip needs such a row before it opens the map, which must then
 * set up its map.
 */
package com.melbenix.Rationshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Built from the launch intent, so the test covers the manifest's launcher entry and not just
     * the class.
     */
    private MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melbenix.Rationshop");
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private void addShop(MainActivity activity, String status) {
        // del is always 'no' here; only status differs between calls.
        activity.db.execSQL("INSERT INTO Rationshop(fcs_id,block,fpd_id,fpd_shop_no,fpd_name,status,del)"
                + " VALUES(?,?,?,?,?,?,'no')", new Object[]{7, "Block", "F1", "S1", "Shop", status});
    }

    @Test
    public void hostStartsTheLauncherActivityWithItsTable() {
        MainActivity activity = start();
        assertEquals("Download", ((Button) activity.findViewById(R.id.dwn)).getText().toString());
        assertEquals("Skip", ((Button) activity.findViewById(R.id.skip)).getText().toString());
        Cursor c = activity.openOrCreateDatabase("RATIONDB", 0, null).rawQuery("SELECT * FROM Rationshop", null);
        // Twenty columns, as in TestSupport.database, and no rows on first start.
        assertEquals(20, c.getColumnCount());
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void downloadOpensLoginUntilDataIsDownloaded() {
        MainActivity activity = start();
        // A row with status 'yes' alone still counts as not downloaded, so Download opens login.
        // Once a 'no' row is added, the same click is refused with a toast.
        addShop(activity, "yes");
        activity.findViewById(R.id.dwn).performClick();
        assertEquals(LoginActivity1.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        addShop(activity, "no");
        activity.findViewById(R.id.dwn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Data is already downloaded.. Please continue with data collection by clicking on SKIP Button",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipNeedsDownloadedDataThenOpensTheReadyMap() {
        MainActivity activity = start();
        activity.findViewById(R.id.skip).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please download required data", ShadowToast.getTextOfLatestToast());

        addShop(activity, "no");
        activity.findViewById(R.id.skip).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        // The map is a static field that outlives activities. Clearing it shows that this
        // MapsActivity set it up during its own setup.
        MapsActivity.mGoogleMap = null;
        Activity maps = Robolectric.buildActivity(MapsActivity.class, next).setup().get();
        assertNotNull(MapsActivity.mGoogleMap);
        assertNotNull(maps.findViewById(R.id.collection));
    }
}
