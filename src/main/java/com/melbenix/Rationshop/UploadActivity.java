/*
 * Records a survey of one ration shop into the local SQLite table Rationshop and then returns to
 * MapsActivity. Four chained spinners narrow the rows still marked status 'no': block, then FPD
 * id, then shop number, then FPD name, whose row gives the fcs_id that saveRecord updates.
 * Coordinates come from static fields of MapsActivity: onCreate copies the marker and asset
 * positions and zeroes them, and a camera result for the first photo reads the last GPS fix.
 * Submit checks the inputs in a fixed order, loc_check picks online or offline coordinates, and
 * saveRecord writes the row, resets the form and finishes. A handler posted in onCreate shows a
 * session timeout dialog after one hour.
 */
package com.melbenix.Rationshop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UploadActivity extends Activity {
    /**
     * The image and text views are static, so code outside the activity can reach them; saveRecord
     * resets them to the camera hint and to empty text after each save.
     */
    static ImageView img1;
    static ImageView img2;
    static TextView tvph1x;
    static TextView tvph1y;
    static TextView tv_positionandmarker;
    Spinner block_name;
    String currentDateandTime;
    Spinner fpd_id;
    Spinner shop_no;
    Spinner fpd_name;
    EditText locality;
    EditText town;
    EditText pin;
    EditText remarks;
    static TextView tvphdatetime;
    Button submit;
    String sphoto1;
    String sphoto2;
    TextView tvproject;
    TextView tvsector;
    /**
     * Marker coordinates copied from MapsActivity.marklat and marklng; saveRecord stores them as
     * the asset position when no network was connected.
     */
    double marklatupload;
    double marklngupload;
    /**
     * Asset coordinates copied from MapsActivity.plat and plng; used when wifi or mobile data is
     * connected, and loc_check treats 0.00 in either one as not set.
     */
    double platupload;
    double plngupload;
    private SQLiteDatabase db;
    private Cursor c;
    /**
     * onCreate replaces this placeholder with the running instance.
     */
    static Activity upload = new Activity();
    /**
     * The selected spinner values are static, so they keep their last values when a new instance
     * of the form opens, until a listener sets them again.
     */
    static String str_block;
    static String str_fpdid;
    static String str_shopno;
    static String str_fpdname;
    static String str_fcsid;

    /**
     * block_list and fpd_id_list start with the "--Select--" placeholder at index 0; the shop
     * number and name lists hold only database values.
     */
    private ArrayList<String> block_list = new ArrayList<String>();
    private ArrayList<String> fpd_id_list = new ArrayList<String>();
    private ArrayList<String> fpd_shop_no_list = new ArrayList<String>();
    private ArrayList<String> fpd_name_list = new ArrayList<String>();

    /**
     * Request codes that onRequestPermissionsResult switches on.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 99;
    String phone_mac, phone_imei;
    /**
     * Device identifier written with the record: the IMEI when one was read, otherwise the MAC
     * string.
     */
    static String phone_id;
    TelephonyManager mngr;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_WIFI_STATE = 98;
    WifiManager m_wm;
    ConnectivityManager Manager;
    /**
     * Connectivity snapshots: taken in onCreate for topdisp and loc_check, and taken again on each
     * submit press.
     */
    NetworkInfo wifi;
    NetworkInfo data;

    //captured location for photo

    Double gpslat;
    /**
     * Boxed and null until a first photo comes back from the camera; String.valueOf then writes
     * the text null into the row.
     */
    Double gpslng;

    //user entered values to db

    String remark;
    String localty;
    String townn;
    String pincode;


    //camera intents
    static final int CAMERA_REQUEST_CODE1 = 1888;
    /**
     * Request codes that onActivityResult uses to tell the first photo from the second.
     */
    static final int CAMERA_REQUEST_CODE2 = 100;
    private GoogleApiClient client;
    // Holds the session timeout, which onDestroy removes.
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // openDatabase has to run before the block adapter is built, because it fills block_list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        upload = this;
        openDatabase();
        // Only shows a prompt when neither wifi nor mobile data is connected; the form stays
        // usable offline.
        checkINT_STATUS();

        //permissions
        checkPhoneStatePermission();
        checkWifiStatePermission();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPhoneStatePermission();

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkWifiStatePermission();

        }
        Manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        block_name = (Spinner) findViewById(R.id.spblockname);
        fpd_id = (Spinner) findViewById(R.id.spfpdid);
        shop_no = (Spinner) findViewById(R.id.spshopno);
        fpd_name = (Spinner) findViewById(R.id.spfpdname);
        locality = (EditText) findViewById(R.id.editText_locality);
        town = (EditText) findViewById(R.id.editText_town);
        pin = (EditText) findViewById(R.id.editText_pin);
        remarks = (EditText) findViewById(R.id.edit_remrk);

        img1 = (ImageView) findViewById(R.id.imageView);
        img2 = (ImageView) findViewById(R.id.imageView2);
        tv_positionandmarker = (TextView) findViewById(R.id.tvposndmarker);
        submit = (Button) findViewById(R.id.btsubmit);
        // FullScreen's Retake opens the form with the new first photo, Base64, in this extra.
        sphoto1 = getIntent().getStringExtra("imagebitmap");
        if (sphoto1 != null) {
            byte[] photo = Base64.decode(sphoto1, Base64.DEFAULT);
            img1.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
        }
        // Copy the map positions, then zero the statics, so a later opening of this form does not
        // reuse a position set for an earlier shop.
        marklatupload = MapsActivity.marklat;
        marklngupload = MapsActivity.marklng;
        MapsActivity.marklat = 0.00;
        MapsActivity.marklng = 0.00;
        platupload = MapsActivity.plat;
        plngupload = MapsActivity.plng;
        MapsActivity.plat = 0.00;
        MapsActivity.plng = 0.00;

        // topdisp reads the copied fields, so it must come after the copy.
        topdisp();
        // Creates the handler that onDestroy later clears, so it has to run during onCreate.
        logintimeout();
        String ss = "SELECT DISTINCT fcs_id FROM Rationshop where fpd_name=? AND status='no';";
        c = db.rawQuery(ss, new String[]{String.valueOf(str_block)});
        c.moveToFirst();
        c.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                block_list);

        dataAdapter.setDropDownViewResource(R.layout.custom_spinner_text);

        block_name.setAdapter(dataAdapter);


        // Each level rebuilds the next spinner from the value just chosen; picking the
        // "--Select--" block matches no rows, which leaves the FPD id list with only its
        // placeholder.
        block_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {

                str_block = block_list.get(position);
                Log.d("resss", str_block);
                fpd_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fpd_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                str_fpdid = fpd_id_list.get(position);
                shopNo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        shop_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                str_shopno = fpd_shop_no_list.get(position);
                fpdName();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a real FPD name looks up the fcs_id of the chosen shop number's row that is
        // still to be collected, the key saveRecord updates. The placeholder leaves str_fcsid as it was.
        fpd_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                str_fpdname = fpd_name_list.get(position);
                if (str_fpdname.equals("--Select--")) {
                } else {
                    // Expects at least one pending row for this name and shop number; if several
                    // match, the first row's fcs_id is used.
                    String s = "SELECT fcs_id FROM Rationshop WHERE fpd_name=? AND fpd_shop_no=? AND status='no';";
                    c = db.rawQuery(s, new String[]{str_fpdname, str_shopno});
                    c.moveToFirst();
                    str_fcsid = c.getString(0);

                    Log.d("FCSID", str_fcsid);
                    c.close();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read connectivity at submit, because the network may have been turned on
                // after the form opened.
                wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);


                mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // The IMEI is read only when READ_PHONE_STATE is granted; otherwise phone_imei
                // keeps any earlier value.
                int i = ContextCompat.checkSelfPermission(UploadActivity.this, Manifest.permission.READ_PHONE_STATE);
                if (i == PackageManager.PERMISSION_GRANTED) {
                    phone_imei = mngr.getDeviceId();
                } else {
                    checkWifiStatePermission();
                }

                m_wm = (WifiManager) getSystemService(WIFI_SERVICE);
                int j = ContextCompat.checkSelfPermission(UploadActivity.this, Manifest.permission.ACCESS_WIFI_STATE);
                if (j == PackageManager.PERMISSION_GRANTED) {
                    phone_mac = getMacAddr();
                }


                remark = remarks.getText().toString();
                localty = locality.getText().toString();
                townn = town.getText().toString();
                pincode = pin.getText().toString();


                // Checks run in order and only the first failure shows a toast; submit saves only
                // when every check passes.
                if ((phone_imei == null || phone_imei.trim().equals(""))
                        && (phone_mac == null || phone_mac.trim().equals(""))) {
                    Toast.makeText(UploadActivity.this, "Your phone unique id is not available..insert a SIM properly or enable wifi ..", Toast.LENGTH_LONG).show();
                } else if(str_block == null || str_block.trim().equals("")|| str_block == "--Select--"){
                    Toast.makeText(UploadActivity.this, "Please select proper Block name..", Toast.LENGTH_LONG).show();
                }
                else if(str_fpdid == null || str_fpdid.trim().equals("")|| str_fpdid == "--Select--"){
                    Toast.makeText(UploadActivity.this, "Please select prope FPD Id..", Toast.LENGTH_LONG).show();
                }
                else if(str_shopno == null || str_shopno.trim().equals("")|| str_shopno == "--Select--"){
                    Toast.makeText(UploadActivity.this, "Please select proper FPD Shop No..", Toast.LENGTH_LONG).show();
                }
                else if(str_fpdname == null || str_fpdname.trim().equals("")|| str_fpdname == "--Select--"){
                    Toast.makeText(UploadActivity.this, "Please select proper FPD Name..", Toast.LENGTH_LONG).show();
                }

                else if(locality == null ||localty.trim().equals("")){
                    Toast.makeText(UploadActivity.this, "Please Enter Locality..", Toast.LENGTH_LONG).show();
                }

                else if(pincode.equals("")||pincode.length()<6 || pincode.equals("000000")){
                    Toast.makeText(UploadActivity.this, "Please Enter Proper Pincode..", Toast.LENGTH_LONG).show();
                }
                else if(sphoto1==null) {
                    Toast.makeText(UploadActivity.this, "One photo should be compulsorily captured...", Toast.LENGTH_LONG).show();
                }
                else {
                    loc_check();
                }


            }

        });
        // App Indexing API client
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();


        //photo intents
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Without an output URI the camera returns a small bitmap in the "data" extra,
                // which onActivityResult reads.
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE1);
                Log.d("PPP", "jjjjj");

            }
        });
        img1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent i = new Intent(UploadActivity.this, FullScreen.class);
                // Passes the shown bitmap itself to FullScreen, not the Base64 text.
                i.putExtra("imagebitmap", ((BitmapDrawable) img1.getDrawable()).getBitmap());
                startActivity(i);
                return true;
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE2);
            }
        });
    }

    /**
     * Shows the GPS point from MapsActivity with the asset position. The online snapshot from
     * onCreate picks the tapped asset position, and offline picks the marker position, the same
     * choice saveRecord makes.
     */
    public void topdisp() {


        if ((wifi != null && wifi.isConnected()) || (data != null && data.isConnected())) {
            tv_positionandmarker.setText("GPS LatLong(" + MapsActivity.btclicklat + "," + MapsActivity.btclicklng + "),Asset latlong(" + platupload + "," + plngupload + ")");
        } else
            tv_positionandmarker.setText("GPS LatLong(" + MapsActivity.btclicklat + "," + MapsActivity.btclicklng + "),Asset latlong(" + marklatupload + "," + marklngupload + ")");


    }

    /**
     * Rebuilds the FPD id spinner for str_block. On an empty cursor moveToFirst leaves isAfterLast
     * true, so only the placeholder is added.
     */
    public void fpd_id() {
        String ss = "SELECT DISTINCT fpd_id FROM Rationshop where block=? AND status='no';";
        c = db.rawQuery(ss, new String[]{String.valueOf(str_block)});
        c.moveToFirst();
        fpd_id_list.clear();
        fpd_id_list.add(0, "--Select--");
        while (!c.isAfterLast()) {

            fpd_id_list.add(c.getString(0));
            c.moveToNext();
        }
        c.close();
        ArrayAdapter<String> adapter_B = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fpd_id_list);


        adapter_B.setDropDownViewResource(R.layout.custom_spinner_text);

        fpd_id.setAdapter(adapter_B);


    }

    /**
     * Lists the shop numbers of the chosen FPD id that are still pending, with no placeholder, so
     * the first real shop number is offered first.
     */
    public void shopNo() {
        String ss = "SELECT DISTINCT fpd_shop_no FROM Rationshop where fpd_id=? AND status='no';";
        c = db.rawQuery(ss, new String[]{String.valueOf(str_fpdid)});
        c.moveToFirst();
        fpd_shop_no_list.clear();

        while (!c.isAfterLast()) {

            fpd_shop_no_list.add(c.getString(0));
            c.moveToNext();
        }
        c.close();

        ArrayAdapter<String> adaptershop = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fpd_shop_no_list);
        adaptershop.setDropDownViewResource(R.layout.custom_spinner_text);
        shop_no.setAdapter(adaptershop);


    }


    /**
     * Matches on the shop number alone, so every pending row with that shop number supplies a
     * name, whatever its block or FPD id.
     */
    public void fpdName() {

        String ss = "SELECT DISTINCT fpd_name FROM Rationshop where fpd_shop_no=? AND status='no';";
        c = db.rawQuery(ss, new String[]{String.valueOf(str_shopno)});
        c.moveToFirst();
        fpd_name_list.clear();

        while (!c.isAfterLast()) {

            fpd_name_list.add(c.getString(0));
            c.moveToNext();
        }
        c.close();


        ArrayAdapter<String> adapterfpdname = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fpd_name_list);
        adapterfpdname.setDropDownViewResource(R.layout.custom_spinner_text);

        fpd_name.setAdapter(adapterfpdname);

    }

    /**
     * Online, both asset coordinates must be non-zero; for example lat 12.97 with lng 0.0 is
     * refused with a toast. Offline, the asset fields are zeroed and the marker position is saved
     * instead.
     */
    public void loc_check() {
        if ((wifi != null && wifi.isConnected()) || (data != null && data.isConnected())) {
            if (this.platupload == 0.00 || this.plngupload == 0.00) {

                Toast.makeText(this, "Please set a location to be captured on Map....", Toast.LENGTH_LONG).show();

            } else {
                saveRecord();
            }
        } else {

            platupload = 0.00;
            plngupload = 0.00;
            saveRecord();
        }
    }

    /**
     * Any result other than a cancel is handled; the first photo also records the GPS fix and its
     * time.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        if (resultCode != RESULT_CANCELED) {
            if (requestCode == CAMERA_REQUEST_CODE1) {
                Bitmap photo1 = (Bitmap) data.getExtras().get("data");

                tvph1x = (TextView) findViewById(R.id.ph1x);
                tvphdatetime = (TextView) findViewById(R.id.phdatatime);

                // Takes the position and fix time of MapsActivity's last location, not the moment
                // of the shot.
                gpslat = MapsActivity.mLastLocation.getLatitude();
                gpslng = MapsActivity.mLastLocation.getLongitude();

                Long tt = MapsActivity.mLastLocation.getTime();
                Date date = new Date(tt);
                // Formats the fix time as day-month-year with 24-hour time; saveRecord stores this
                // text as capture_date.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                currentDateandTime = sdf.format(date);

                Log.d("GPS", String.valueOf(gpslat));
                Log.d("GPS", String.valueOf(gpslng));
                Log.d("GPS", String.valueOf(currentDateandTime));

                tvph1x.setText(gpslat + "," + gpslng);
                tvphdatetime.setText(currentDateandTime);

                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The first photo is compressed at JPEG quality 100 and the second at 50.
                    // Base64.DEFAULT breaks the text into lines, and saveRecord trims only the two
                    // ends.
                    photo1.compress(Bitmap.CompressFormat.JPEG, 100, baos);// bitmap object
                    sphoto1 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                    img1.setImageBitmap(photo1);
                } catch (NullPointerException e) {
                    Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(this, "out of memory", Toast.LENGTH_LONG).show();
                }
            }

            if (requestCode == CAMERA_REQUEST_CODE2) {
                Bitmap photo2 = (Bitmap) data
                        .getExtras().get("data");
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    photo2.compress(Bitmap.CompressFormat.JPEG, 50, baos); // bitmap object
                    sphoto2 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                    img2.setImageBitmap(photo2);
                } catch (NullPointerException e) {
                    Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(this, "out of memory", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens RATIONDB read-write and fills block_list with "--Select--" followed by each distinct
     * block that still has a pending row.
     */
    protected void openDatabase() {
        db = openOrCreateDatabase("RATIONDB",
                SQLiteDatabase.OPEN_READWRITE, null);

        String sec="SELECT DISTINCT block FROM Rationshop WHERE status='no';";
        c = db.rawQuery(sec, null);
        c.moveToFirst();
        block_list.clear();
        block_list.add(0, "--Select--");
        while (!c.isAfterLast()) {

            block_list.add(c.getString(0));
            c.moveToNext();
        }
        c.close();
    }

    //Internet availability

    private void checkINT_STATUS() {
        ConnectivityManager Manager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if ((wifi == null || !wifi.isConnected()) && (data == null || !data.isConnected())) {
            showEnableInternetAlert();
        }
    }

    /**
     * Cancel clears the static asset position on MapsActivity and closes the dialog, and the form
     * stays open. ENABLE opens the system settings screen over this form.
     */
    private void showEnableInternetAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_Material_Light_Dialog_Alert));
        alertDialogBuilder.setTitle("INTERNET DISABLED!");
        // set dialog message
        alertDialogBuilder
                .setMessage("Do you want to enable your internet..??")

                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                MapsActivity.plng = 0.00;
                                MapsActivity.plat = 0.00;
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("ENABLE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Intent callInternetSettingIntent = new Intent(
                                        Settings.ACTION_SETTINGS);
                                startActivity(callInternetSettingIntent);

                            }
                        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Finds the interface named wlan0 and formats its hardware address as two-digit uppercase hex
     * bytes joined by colons; bytes 0x1A and 0xF0 give "1A:F0". A null address gives "". No wlan0,
     * or any exception, gives the fixed default string.
     */
    public static String getMacAddr() {
        String marshmallowMacAddress = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                // %02X on a negative byte prints its unsigned value, so -1 becomes "FF".
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                // Drops the colon left after the last byte.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return marshmallowMacAddress;
    }


    /**
     * Marks the chosen fcs_id row as collected. Setting status to 'yes' removes it from every
     * spinner query, since all of them filter on status='no'.
     */
    protected void saveRecord() {

        // sphoto2 gets the text "null" here, but neither UPDATE statement writes sphoto2.
        if (sphoto2 == null) {
            sphoto2 = "null";
        }
        String sql11;
        // An IMEI that is empty or only spaces falls back to the MAC string.
        if (phone_imei == null || phone_imei.trim().equals("")) {
            phone_id = phone_mac;
        } else {
            phone_id = phone_imei;
        }
        Log.d("phone_id", phone_id);
        // The two branches differ only in the asset coordinates: online writes platupload and
        // plngupload, offline writes marklatupload and marklngupload.
        if ((wifi != null && wifi.isConnected()) || (data != null && data.isConnected())) {


            sql11 = "UPDATE Rationshop SET phone_id=?,asset_lat=?, asset_lon=?,photo_lat=?, photo_lon=?,curnt_loc_lat=?,curnt_loc_lon=?,capture_date=?,locality=?,pincode=?,remarks=?,photo=? ,status='yes', del='no' WHERE fcs_id=?;";
            // The values bind in order to the thirteen placeholders, with fcs_id last for the
            // WHERE clause; the photo is the trimmed Base64 text of the first photo.
            db.execSQL(sql11, new Object[]{String.valueOf(phone_id), String.valueOf(platupload), String.valueOf(plngupload), String.valueOf(gpslat), String.valueOf(gpslng), String.valueOf(MapsActivity.btclicklat), String.valueOf(MapsActivity.btclicklng), String.valueOf(currentDateandTime), localty.trim(), pincode, remark.trim(), sphoto1.trim(), String.valueOf(str_fcsid)});
            Log.d("DATA", sql11);
        } else {
            sql11 = "UPDATE Rationshop SET phone_id=?,asset_lat=?, asset_lon=?,photo_lat=?, photo_lon=?,curnt_loc_lat=?,curnt_loc_lon=?,capture_date=?,locality=?,pincode=?,remarks=?,photo=?, status='yes', del='no' WHERE fcs_id=?;";

            db.execSQL(sql11, new Object[]{String.valueOf(phone_id), String.valueOf(marklatupload), String.valueOf(marklngupload), String.valueOf(gpslat), String.valueOf(gpslng), String.valueOf(MapsActivity.btclicklat), String.valueOf(MapsActivity.btclicklng), String.valueOf(currentDateandTime), localty.trim(), pincode, remark.trim(), sphoto1.trim(), String.valueOf(str_fcsid)});
            Log.d("DATA", sql11);

        }

        Toast.makeText(this, "Yours values are saved to the local database..", Toast.LENGTH_LONG).show();

        // Clears every marker on the shared map, so the next survey starts with an empty map.
        MapsActivity.mGoogleMap.clear();

        img1.setImageResource(R.drawable.camera_hint);
        img2.setImageResource(R.drawable.camera_hint);
        remarks.setText("");
        locality.setText("");
        town.setText("");
        pin.setText("");
        // Resets each spinner to its first entry, which is "--Select--" only for the block and FPD
        // id spinners.
        block_name.setSelection(0);
        fpd_id.setSelection(0);
        shop_no.setSelection(0);
        fpd_name.setSelection(0);
        tvph1x.setText("");
        tvphdatetime.setText("");

        // Finishes this form before opening MapsActivity.
        finish();
        Intent i = new Intent(this, MapsActivity.class);
        startActivity(i);
    }

    /**
     * Starts the App Indexing view that onStop ends; the client connects here and disconnects in
     * onStop.
     */
    public void onStart() {
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "dropdownselection Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.melbenix.Rationshop/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                " Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.melbenix.Rationshop/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout Runnable so the dialog cannot be posted after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Requests READ_PHONE_STATE only when it is missing and no rationale is due; in the other case
     * nothing is asked and the IMEI stays unread.
     */
    private void checkPhoneStatePermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);


        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // request only when no rationale is to be shown
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        }

    }

    /**
     * Same request pattern as checkPhoneStatePermission, for ACCESS_WIFI_STATE, which the MAC read
     * needs.
     */
    private void checkWifiStatePermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_WIFI_STATE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, MY_PERMISSIONS_REQUEST_ACCESS_WIFI_STATE);
            }
        }
    }


    /**
     * A grant changes no state here; submit checks both permissions again on each press.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            case MY_PERMISSIONS_REQUEST_ACCESS_WIFI_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }
    //Shows a session timeout dialog one hour after the screen was opened
    protected void logintimeout(){
        // A handler on the main thread, so the Runnable can build and show the dialog directly.
        handler = new Handler();

// Define the code block to be executed
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(UploadActivity.this,
                        android.R.style.Theme_Material_Light_Dialog_Alert));

                alertDialogBuilder
                        .setMessage("Your Application session timed out...Please open the Application again...")
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        // OK starts MainActivity, and this form is left in the
                                        // back stack.
                                        Intent i = new Intent(UploadActivity.this, MainActivity.class);
                                        startActivity(i);

                                    }
                                });

                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
        };

// Start the initial runnable task by posting through the handler
        handler.postDelayed(runnable, 3600000);
    }
}
