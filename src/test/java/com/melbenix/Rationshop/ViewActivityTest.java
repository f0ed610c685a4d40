/*
 * Exercises ViewActivity's browsing, editing and deleting of collected rows, and DeleteActivity's
 * removal of one sector's pending rows. setUp stores three collected rows, 501 to 503, which share
 * one JPEG photo encoded in Base64. The tests step through the rows with next and previous, check
 * the save validation and that the current position survives a save, confirm or cancel deletes
 * through an AlertDialog, and insert ANGANAWADI rows directly through DBController.
 */
package com.melbenix.Rationshop;

import static com.melbenix.Rationshop.TestSupport.addCollected;
import static com.melbenix.Rationshop.TestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

    @Before
    public void setUp() {
        // A 30x20 JPEG is encoded in Base64 and used as the photo of every row; its width of 30 is
        // checked on img1 and img2.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        String photo = Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
        // Only the id, asset coordinates, remark and photo are passed here, so the other fields
        // shown (name, GPS and photo coordinates, pincode) come from addCollected itself; row 503
        // has an empty remark.
        addCollected(501, 13.1, 77.1, "Hello", photo);
        addCollected(502, 13.2, 77.2, "Near temple", photo);
        addCollected(503, 13.3, 77.3, "", photo);
    }

    private static String text(ViewActivity view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks delete, presses the given button on the confirmation dialog, then idles the main
     * looper so the work the button posts finishes before the caller asserts.
     */
    private static void delete(ViewActivity view, int button) {
        view.findViewById(R.id.btdelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheCollectedRowsOneByOne() {
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class).setup().get();
        assertEquals("Shop 501", text(view, R.id.etfpdname));
        assertEquals("Hello", text(view, R.id.remarket));
        // Coordinates are shown as latitude with "N , " and then longitude with "E", so 13.1, 77.1
        // becomes "13.1N , 77.1E".
        assertEquals("13.1N , 77.1E", text(view, R.id.etassetlatlong));
        assertEquals("12.6N , 77.6E", text(view, R.id.etgpslatlong));
        assertEquals("12.5N , 77.5E", text(view, R.id.phlatlong));
        assertEquals("560001", text(view, R.id.etpincode));
        assertEquals(30, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.img1)).getDrawable()).getBitmap().getWidth());
        assertEquals(30, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.img2)).getDrawable()).getBitmap().getWidth());

        view.findViewById(R.id.snext).performClick();
        view.findViewById(R.id.snext).performClick();
        assertEquals("Shop 503", text(view, R.id.etfpdname));
        // A further next on the last row leaves the next button invisible; moving back makes it
        // visible again, and previous on the first row hides previous.
        view.findViewById(R.id.snext).performClick();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.snext).getVisibility());
        view.findViewById(R.id.sprevious).performClick();
        view.findViewById(R.id.sprevious).performClick();
        assertEquals("Shop 501", text(view, R.id.etfpdname));
        assertEquals(View.VISIBLE, view.findViewById(R.id.snext).getVisibility());
        view.findViewById(R.id.sprevious).performClick();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.sprevious).getVisibility());
    }

    @Test
    public void editingChecksLocalityAndPincodeThenWritesTheRow() {
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class).setup().get();
        view.findViewById(R.id.snext).performClick();
        ((EditText) view.findViewById(R.id.localityet)).setText(" ");
        view.findViewById(R.id.ssave).performClick();
        assertEquals("Please Enter Locality..", ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.localityet)).setText("Temple street");
        ((EditText) view.findViewById(R.id.etpincode)).setText("56001");
        view.findViewById(R.id.ssave).performClick();
        assertEquals("Please Enter Proper Pincode..", ShadowToast.getTextOfLatestToast());
        // The five-digit pin "56001" is refused: nothing is written and no activity is started.
        assertEquals(0, count("locality='Temple street'"));
        assertNull(shadowOf(view).getNextStartedActivity());

        ((EditText) view.findViewById(R.id.etpincode)).setText("562110");
        ((EditText) view.findViewById(R.id.remarket)).setText("Shifted");
        view.findViewById(R.id.ssave).performClick();
        // The save updates row 502, the row reached with one next, and restarts ViewActivity;
        // previous then shows 501, so the position survives the save.
        assertEquals(1, count("fcs_id=502 AND locality='Temple street' AND pincode=562110 AND remarks='Shifted'"));
        assertEquals(ViewActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.sprevious).performClick();
        assertEquals("Shop 501", text(view, R.id.etfpdname));
    }

    @Test
    public void deletingShowsTheFirstRemainingRowThenReturnsToTheMap() {
        // The map is opened first so that its finishing can be checked once the last row is gone.
        MapsActivity map = MapsActivityTest.openMap();
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class).setup().get();
        view.findViewById(R.id.snext).performClick();
        // The negative button cancels, so all three rows remain.
        delete(view, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, count(null));
        delete(view, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("fcs_id=502"));
        // After 502 is deleted the screen shows 501, the first remaining row, not 502's neighbour
        // 503.
        assertEquals("Shop 501", text(view, R.id.etfpdname));
        delete(view, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Shop 503", text(view, R.id.etfpdname));
        // Deleting the last row empties the table, shows the toast, finishes the open map and
        // starts a new MapsActivity.
        delete(view, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(null));
        assertEquals("No records to display....", ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
        assertEquals(MapsActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sectorDeleteRemovesJustThatSectorsPendingRows() {
        DBController controller = new DBController(org.robolectric.RuntimeEnvironment.getApplication());
        // Each row is a sector and its del flag: North has two pending rows and one done, South
        // has one pending row.
        String[][] rows = {{"North", "no"}, {"North", "no"}, {"North", "yes"}, {"South", "no"}};
        for (String[] row : rows) {
            controller.getWritableDatabase().execSQL("INSERT INTO ANGANAWADI(district,project_code,sector_name,awc_code,"
                    + "awc_name,awc_type,slno,del) VALUES('Mysuru','P1',?,'A1','Centre','main',1,?)", row);
        }
        DeleteActivity screen = Robolectric.buildActivity(DeleteActivity.class).setup().get();
        android.widget.Spinner sectors = screen.findViewById(R.id.sp_sec);
        // Three entries: the "-Select--" placeholder, then North and South once each, though North
        // has three rows.
        assertEquals(3, sectors.getAdapter().getCount());
        assertEquals("-Select--", sectors.getAdapter().getItem(0));
        // The placeholder is refused with a toast, and no activity is started.
        UploadActivityTest.pick(screen, R.id.sp_sec, 0);
        screen.findViewById(R.id.btndel).performClick();
        assertEquals("Please select proper Sector name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        UploadActivityTest.pick(screen, R.id.sp_sec, 1);
        screen.findViewById(R.id.btndel).performClick();
        assertEquals("Selected Sector data deleted successfully..", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        StringBuilder left = new StringBuilder();
        for (HashMap<String, String> centre : controller.getAllAnganawadi()) {
            left.append(centre.get("sector_name")).append(' ');
        }
        // Only North's rows marked 'no' went: getAllAnganawadi then lists North's 'yes' row and
        // South's row.
        assertEquals("North South ", left.toString());
    }
}
