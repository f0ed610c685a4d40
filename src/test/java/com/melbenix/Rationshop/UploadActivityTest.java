/*
 * Drives the upload form end to end under Robolectric, starting from the map screen each time.
 * setUp clears the static selections and seeds four downloaded shops, and openForm reaches the
 * form through a GPS fix, a map tap and the collection button. The helpers pick spinner items,
 * submit the form and read back its toast, and fake the camera's result. The tests cover the
 * cascading block, FPD and shop lists, the order of the form's checks, the saved row, the phone id
 * falling back to the Wi-Fi MAC, and the full-screen photo with its retake path.
 */
package com.melbenix.Rationshop;

import static com.melbenix.Rationshop.MapsActivityTest.fix;
import static com.melbenix.Rationshop.MapsActivityTest.openMap;
import static com.melbenix.Rationshop.MapsActivityTest.touch;
import static com.melbenix.Rationshop.TestSupport.addDownloaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {
    /**
     * Latitude the map records after the tap in openForm, so the saved asset_lat can be compared
     * without redoing the map's projection arithmetic.
     */
    private double tappedLat;

    @Before
    public void setUp() {
        // These selections live in static fields, which keep their values from one test to the
        // next, so they are cleared to stop one test's picks from leaking into another.
        UploadActivity.str_block = UploadActivity.str_fpdid = UploadActivity.str_shopno = UploadActivity.str_fpdname = null;
        MapsActivity.lat = MapsActivity.lng = 0;
        // Anekal has FPD-11 with two shops and FPD-12 with one, and Hoskote has FPD-21 with one;
        // the spinner lists asserted below come from these rows.
        addDownloaded(1001, "Anekal", "FPD-11", "S-101", "Sri Lakshmi Stores");
        addDownloaded(1002, "Anekal", "FPD-11", "S-102", "Janatha Bazaar");
        addDownloaded(1003, "Anekal", "FPD-12", "S-201", "Annapoorna Ration Depot");
        addDownloaded(1004, "Hoskote", "FPD-21", "S-301", "Grama Seva Kendra");
    }

    /** From the map screen, with a fix and a tapped marker, the collection button opens the form. */
    private UploadActivity openForm(String... permissions) {
        MapsActivity map = openMap();
        // The fix at 12.97, 77.59 later shows up as the photo's coordinates, and its time becomes
        // the capture time.
        fix(12.97, 77.59);
        touch(map, 30, -20, 30, -20);
        tappedLat = MapsActivity.plat;
        // Permissions are granted before the form is built; calling openForm() with none leaves
        // both phone-state and Wi-Fi access missing, which the Wi-Fi test relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        map.findViewById(R.id.collection).performClick();
        // Building from the intent the map started lets the form receive whatever extras the map
        // put into it.
        return Robolectric.buildActivity(UploadActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
    }

    /**
     * Copies every adapter entry in order, so toString gives for example "[--Select--, Anekal,
     * Hoskote]".
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i));
        }
        return items;
    }

    /**
     * The selection callback runs through the main looper, so idling it lets dependent spinners
     * refill before the next assertion; the method is package-visible so other screens' tests can
     * reuse it.
     */
    static void pick(Activity form, int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String submit(Activity form) {
        // Toasts are cleared first so the text returned belongs to this click and not to an
        // earlier one.
        ShadowToast.reset();
        form.findViewById(R.id.btsubmit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    static void takePhoto(Activity activity, int button, int requestCode) {
        activity.findViewById(button).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result carries a 40x30 thumbnail in the "data" extra, as ACTION_IMAGE_CAPTURE
        // returns without an output URI; the width of 40 is checked after a retake.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    }

    private static void fill(Activity form, String locality, String pin) {
        ((EditText) form.findViewById(R.id.editText_locality)).setText(locality);
        ((EditText) form.findViewById(R.id.editText_pin)).setText(pin);
        ((EditText) form.findViewById(R.id.edit_remrk)).setText("Opposite the bus stand");
    }

    @Test
    public void aFullFormSavesTheShopsRowAndReturnsToTheMap() {
        // With a device id set and READ_PHONE_STATE granted, the saved phone_id is this IMEI.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        UploadActivity form = openForm(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        assertEquals("[--Select--, Anekal, Hoskote]", items(form.findViewById(R.id.spblockname)).toString());
        // Each submit stops at the first failing check, in this order: block, FPD, locality,
        // pincode, photo.
        assertEquals("Please select proper Block name..", submit(form));
        pick(form, R.id.spblockname, 1);
        assertEquals("[--Select--, FPD-11, FPD-12]", items(form.findViewById(R.id.spfpdid)).toString());
        assertEquals("Please select prope FPD Id..", submit(form));
        pick(form, R.id.spfpdid, 1);
        // Unlike the first two spinners, the shop list has no placeholder; index 1 is S-102, whose
        // only name is Janatha Bazaar and whose fcs id is 1002.
        assertEquals("[S-101, S-102]", items(form.findViewById(R.id.spshopno)).toString());
        pick(form, R.id.spshopno, 1);
        assertEquals("[Janatha Bazaar]", items(form.findViewById(R.id.spfpdname)).toString());
        assertEquals("1002", UploadActivity.str_fcsid);

        assertEquals("Please Enter Locality..", submit(form));
        fill(form, "Market road", "5600");
        // A four-digit pin such as "5600" is refused, while the six-digit "560001" passes.
        assertEquals("Please Enter Proper Pincode..", submit(form));
        fill(form, "Market road", "560001");
        assertEquals("One photo should be compulsorily captured...", submit(form));
        takePhoto(form, R.id.imageView, UploadActivity.CAMERA_REQUEST_CODE1);
        // The capture time shown and stored is the fix time in dd-MM-yyyy HH:mm:ss format, not the
        // wall clock.
        String when = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(MapsActivityTest.FIX_TIME));
        assertEquals("12.97,77.59", ((TextView) form.findViewById(R.id.ph1x)).getText().toString());
        assertEquals(when, ((TextView) form.findViewById(R.id.phdatatime)).getText().toString());
        assertTrue(((ImageView) form.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);

        assertEquals("Yours values are saved to the local database..", submit(form));
        // On success the form finishes itself and starts the map again.
        assertTrue(form.isFinishing());
        assertEquals(MapsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The columns are joined with "|" so one comparison covers them all: asset_lat is the
        // tapped point, while photo_lat and curnt_loc_lon come from the fix.
        Cursor c = TestSupport.database().rawQuery("SELECT status,phone_id,asset_lat,photo_lat,curnt_loc_lon,capture_date,"
                + "locality,pincode,remarks,length(photo) FROM Rationshop WHERE fcs_id=1002", null);
        c.moveToFirst();
        assertEquals("yes|356938035643809|" + tappedLat + "|12.97|77.59|" + when + "|Market road|560001|Opposite the bus stand",
                c.getString(0) + "|" + c.getString(1) + "|" + c.getDouble(2) + "|" + c.getDouble(3) + "|" + c.getDouble(4)
                        + "|" + c.getString(5) + "|" + c.getString(6) + "|" + c.getString(7) + "|" + c.getString(8));
        // A photo of more than 100 bytes shows that an image was stored without fixing its
        // encoding.
        assertTrue(c.getInt(9) > 100);
        c.close();
        // The other three seeded shops remain pending.
        assertEquals(3, TestSupport.count("status='no'"));
    }

    @Test
    public void withoutAnImeiTheWifiMacIsThePhoneIdOfThePickedShop() {
        // This Hoskote shop shares its name with 1002, and picking it gives 1005, so the fcs id
        // follows the shop picked and not the name alone.
        addDownloaded(1005, "Hoskote", "FPD-21", "S-302", "Janatha Bazaar");
        UploadActivity form = openForm();
        pick(form, R.id.spblockname, 2);
        pick(form, R.id.spfpdid, 1);
        pick(form, R.id.spshopno, 1);
        assertEquals("1005", UploadActivity.str_fcsid);
        // Going back to index 0 of the same list gives 1004, so the id tracks the most recent
        // pick.
        pick(form, R.id.spshopno, 0);
        assertEquals("1004", UploadActivity.str_fcsid);
        fill(form, "Old town", "562114");
        takePhoto(form, R.id.imageView, UploadActivity.CAMERA_REQUEST_CODE1);
        // With no device id and no Wi-Fi permission the save is refused; granting
        // ACCESS_WIFI_STATE lets the same submit go through.
        assertEquals("Your phone unique id is not available..insert a SIM properly or enable wifi ..", submit(form));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertEquals("Yours values are saved to the local database..", submit(form));
        Cursor c = TestSupport.database().rawQuery("SELECT phone_id FROM Rationshop WHERE fcs_id=1004 AND status='yes'", null);
        c.moveToFirst();
        assertEquals(UploadActivity.getMacAddr(), c.getString(0));
        c.close();
    }

    @Test
    public void aLongPressShowsThePhotoFullScreenAndRetakeOpensTheFormWithTheNewOne() {
        UploadActivity form = openForm(Manifest.permission.ACCESS_WIFI_STATE);
        takePhoto(form, R.id.imageView, UploadActivity.CAMERA_REQUEST_CODE1);
        ImageView photo = form.findViewById(R.id.imageView);
        photo.performLongClick();
        FullScreen screen = Robolectric.buildActivity(FullScreen.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // assertSame shows that the full-screen view displays the very Bitmap object shown in the
        // form.
        assertSame(((BitmapDrawable) photo.getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgDisplay)).getDrawable()).getBitmap());
        screen.findViewById(R.id.btnClose).performClick();
        assertTrue(screen.isFinishing());

        photo.performLongClick();
        screen = Robolectric.buildActivity(FullScreen.class, shadowOf(form).getNextStartedActivity()).setup().get();
        takePhoto(screen, R.id.btnre, FullScreen.CAMERA_REQUEST_CODE1);
        // A retake from the full screen starts a fresh form, which shows the new 40-pixel-wide
        // photo.
        UploadActivity retaken = Robolectric.buildActivity(UploadActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) retaken.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        pick(retaken, R.id.spblockname, 2);
        pick(retaken, R.id.spfpdid, 1);
        fill(retaken, "Old town", "562114");
        // The fresh form reports no map location, so submitting stops at the location check even
        // though block, FPD, locality and pin are all filled.
        assertEquals("Please set a location to be captured on Map....", submit(retaken));
    }
}
