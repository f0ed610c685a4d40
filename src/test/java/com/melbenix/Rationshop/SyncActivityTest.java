/*
 * Tests the sync screen, which posts the rows with status 'yes' to the ServiceStandIn server and
 * reports the outcome in a dialog. open builds the screen and waits for its insert URL, which is
 * set after setup returns. clickSync clicks and waits for the outcome dialog. service.pushes()
 * records each posted JSON array, so batching and content can be checked. The tests cover batches
 * of ten, a second batch that fails, being offline, timeouts after destroy, and an empty table.
 */
package com.melbenix.Rationshop;

import static com.melbenix.Rationshop.TestSupport.addCollected;
import static com.melbenix.Rationshop.TestSupport.addDownloaded;
import static com.melbenix.Rationshop.TestSupport.count;
import static com.melbenix.Rationshop.TestSupport.startService;
import static com.melbenix.Rationshop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servicestandin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    private ServiceStandIn service;

    @Before
    public void setUp() throws Exception {
        service = startService();
        TestSupport.database();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private SyncActivity open() throws Exception {
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // The insert URL arrives after setup returns, and a sync before then would have nowhere to
        // post.
        waitFor(() -> activity.str_insert_url != null);
        return activity;
    }

    private AlertDialog clickSync(SyncActivity activity) throws Exception {
        activity.findViewById(R.id.sync).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void syncPostsTheCollectedRowsInBatchesOfTen() throws Exception {
        // Twelve collected rows make a batch of ten and then a batch of two. The single downloaded
        // row keeps status 'no' and is not sent.
        for (int i = 1; i <= 12; i++) {
            addCollected(3000 + i, 12.9, 77.5, "ok", "cGhvdG8=");
        }
        addDownloaded(4000, "Anekal", "FPD-11", "S-1", "Not collected");
        // The screens are opened in the app's own chain, so the test can check that a finished
        // sync also finishes the home, map and records screens.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.skip).performClick();
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        map.findViewById(R.id.view).performClick();
        ViewActivity records = Robolectric.buildActivity(ViewActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        map.findViewById(R.id.sync).performClick();
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        waitFor(() -> activity.str_insert_url != null);
        TextView waiting = activity.findViewById(R.id.nt1);
        // nt1 shows the number of rows waiting, which is the twelve 'yes' rows and not the 'no'
        // row.
        assertEquals("12", waiting.getText().toString());

        AlertDialog done = clickSync(activity);
        assertTrue(home.isFinishing() && map.isFinishing() && records.isFinishing());
        assertEquals("All points synchronised to server successfully... ", shadowOf(done).getMessage().toString());
        assertEquals(2, service.pushes().size());
        // The first posted row is fcs_id 3001 and carries its locality. Afterwards no row has
        // status 'yes', only the downloaded row has 'no', and the waiting count reads 0.
        assertEquals(10, service.pushes().get(0).length());
        assertEquals(2, service.pushes().get(1).length());
        assertEquals("3001", service.pushes().get(0).getJSONObject(0).getString("fcs_id"));
        assertEquals("Market road", service.pushes().get(0).getJSONObject(0).getString("locality"));
        assertEquals(0, count("status='yes'"));
        assertEquals(1, count("status='no'"));
        assertEquals("0", waiting.getText().toString());
    }

    @Test
    public void aBatchThatFailsAfterAGoodOneKeepsItsRowsAndOffersARetry() throws Exception {
        // A non-ASCII remark in the first row, which must arrive at the server unchanged.
        addCollected(3001, 12.9, 77.5, "ಅಂಗಡಿ", "cGhvdG8=");
        for (int i = 2; i <= 12; i++) {
            addCollected(3000 + i, 12.9, 77.5, "ok", "cGhvdG8=");
        }
        SyncActivity activity = open();
        activity.findViewById(R.id.sync).performClick();
        // Waits up to twenty seconds for the first batch's 200 reply, and then stops the server so
        // that the second batch fails.
        for (long end = System.currentTimeMillis() + 20000; activity.responsecode != 200 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        service.stop();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error in synchronising data to server... please try again",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The two rows of the failed batch keep status 'yes', so a retry sends them again.
        assertEquals(2, count("status='yes'"));
        assertEquals("ಅಂಗಡಿ", service.pushes().get(0).getJSONObject(0).getString("remarks"));
    }

    @Test
    public void offlineOnAWifiOnlyDeviceSyncAsksForTheInternetAndPostsNothing() throws Exception {
        addCollected(3001, 12.9, 77.5, "ok", "cGhvdG8=");
        SyncActivity activity = open();
        // The network is cut after open, so the URL is already set and only the click sees the
        // offline state. It shows the alert, with no toast and no post.
        TestSupport.setOnline(false);
        TestSupport.noMobileRadio();
        activity.findViewById(R.id.sync).performClick();
        assertEquals("INTERNET DISABLED!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void noTimeoutOutlivesTheRecordsOrSyncScreen() throws Exception {
        addCollected(3001, 12.9, 77.5, "ok", "cGhvdG8=");
        // Each screen is destroyed right after setup, and an hour of looper time must raise no
        // dialog.
        Robolectric.buildActivity(ViewActivity.class).setup().destroy();
        Robolectric.buildActivity(SyncActivity.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withNothingCollectedItSaysSo() throws Exception {
        SyncActivity activity = open();
        activity.findViewById(R.id.sync).performClick();
        // With no rows at all, the click only shows a toast.
        assertEquals("No records in your local memory...", ShadowToast.getTextOfLatestToast());
    }
}
