/*
 * Shows the device's position on a Google map, lets the user place an asset marker, and opens the
 * upload, view and sync screens once location, connectivity and marker conditions hold. onCreate
 * opens the local RATIONDB database, checks connectivity and the app version, asks for location
 * permission, requests the map and starts a one-hour session timeout. When the map is ready and
 * permission is held, a Play services client is built; onConnected then starts fused location
 * updates, and onLocationChanged keeps the static lat, lng and mLastLocation current. The chosen
 * position lives in static fields: plat/plng come from a map tap or drag when online, and
 * marklat/marklng come from the mark-asset button when offline. The collection button checks these
 * fields before it opens UploadActivity.
 */
package com.melbenix.Rationshop;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener  {

    /**
     * Local SQLite handle set by openDatabase; the view and plot handlers query its Rationshop
     * table.
     */
    private SQLiteDatabase db = null;
    Cursor c1 = null;
    Cursor cd = null;
    static Activity mapsa = new Activity();

    String currentversion;
    String latestversion;
    /**
     * Installed and store versions as decimals; onPostExecute compares them to decide on the
     * update dialog.
     */
    Double curver, latver;
    static Activity d = null;
    Dialog dialog = null;

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    static GoogleMap mGoogleMap;
    Button datacollection, datasync, dataview;
    MapFragment mapFragment;

    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    static Location mLastLocation;
    Marker mCurrLocationMarker;
    TextView tvlatlong, tvdatetime;
    Button viewpoints;
    /**
     * lat/lng hold the latest fix (0 until the first one), marklat/marklng the offline mark and
     * plat/plng the online map marker; as statics they outlive a single activity instance within
     * the process.
     */
    static double  lat, lng, marklat, marklng, plat, plng;
    String currentDateandTime;
    /**
     * Fix captured when the collection button is pressed; it keeps its previous value if no fix
     * has arrived yet.
     */
    static double btclicklat,btclicklng;
    /**
     * Connectivity snapshot fetched in onCreate and fetched again only by the collection and sync
     * buttons; onMapClick and markasset read whatever was stored last.
     */
    ConnectivityManager Manager;
    NetworkInfo wifi, data;
    LatLngBounds Bounds;

    LocationManager locationManager;
    // Holds the session timeout, which onDestroy removes.
    Handler handler;

    /**
     * The steps run in order: the database is opened before any handler can query it, wifi/data
     * are filled before the map listeners read them, and the permission check comes before the map
     * request, so onMapReady finds the grant if there is one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // ViewActivity finishes this screen after its last record is deleted, SyncActivity on SYNC.
        mapsa = this;
        openDatabase();
        checkINT_STATUS();
        getCurrentVersion();

        datacollection = (Button) findViewById(R.id.collection);
        datasync = (Button) findViewById(R.id.sync);
        dataview = (Button) findViewById(R.id.view);
        tvlatlong = (TextView) findViewById(R.id.tvpoint);
        tvdatetime = (TextView) findViewById(R.id.tvdatetime);
        viewpoints=(Button)findViewById(R.id.btviewpoints);
        Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Only plat/plng are reset here; marklat/marklng keep any earlier offline mark.
        plng=0;
        plat=0;

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // From M onward the permission is granted at runtime, so checkLocationPermission either
        // asks for it (the answer arrives in onRequestPermissionsResult) or, if it is already
        // held, checks the GPS provider; below M only the GPS check is done.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            checkLocationPermission();
        }
        else
        {
            if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                showGPSDisabledAlertToUser();
            }
        }

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady is delivered later, and the location client is built there rather than here.
        mapFragment.getMapAsync(this);

        logintimeout();

        datacollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                if (mLastLocation != null) {
                    btclicklat=mLastLocation.getLatitude();
                    btclicklng= mLastLocation.getLongitude();
                }

                Log.d("btgps", String.valueOf(btclicklat));
                Log.d("btgps", String.valueOf(btclicklng));

                wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                LatLng sw=new LatLng(11.58,74.08);
                LatLng ne=new LatLng(18.48,78.59);

                //Bounds for Karnataka state.....
                Bounds = new LatLngBounds(sw, ne);
                LatLng lat_lng = new LatLng(lat, lng);
                LatLng plat_plng = new LatLng(plat,plng);

                // Both lat and lng stay 0 until onLocationChanged runs, so this gate waits for a
                // first fix. Offline, the button needs a mark from markasset. Online, the fix must
                // lie inside Bounds and a map marker must be set inside Bounds too.
                if(lat!=0 && lng!=0) {

                    if ((wifi == null || !wifi.isConnected()) && (data == null || !data.isConnected())) {

                        if(marklat!=0 && marklng!=0) {
                            Intent in = new Intent(MapsActivity.this, UploadActivity.class);
                            startActivity(in);
                        }else
                        {
                            Toast.makeText(MapsActivity.this, "Please click on MARK ASSET Button ....", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // contains checks 11.58 ≤ lat ≤ 18.48 and 74.08 ≤ lng ≤ 78.59. A fix at
                        // 12.97, 77.59 passes; 19.00, 77.59 fails on latitude and shows the wait
                        // message.
                        if (!Bounds.contains(lat_lng)) {
                            Toast.makeText(MapsActivity.this, "Please wait your current location is not properly set....", Toast.LENGTH_LONG).show();
                        } else {
                            if ((wifi == null || !wifi.isConnected()) && (data == null || !data.isConnected())) {
                                Intent in = new Intent(MapsActivity.this, UploadActivity.class);
                                startActivity(in);
                            } else {
                                // plat and plng come from a map tap or a marker drag. They are
                                // reset to 0 in onCreate, by clear asset and when the internet
                                // alert is cancelled, so 0 means no marker has been placed.
                                if(plat!=0 && plng!=0) {
                                    if (!Bounds.contains(plat_plng)) {
                                        Toast.makeText(MapsActivity.this, "You have set marker out of Karnataka boundary....Please set a proper marker location on map......", Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent in = new Intent(MapsActivity.this, UploadActivity.class);
                                        startActivity(in);
                                    }
                                }else
                                {
                                    Toast.makeText(MapsActivity.this, "Please set a marker location to be captured on Map ....", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                }else
                {
                    Toast.makeText(MapsActivity.this, "Please wait your current location is not available....", Toast.LENGTH_LONG).show();
                }
            }
        });

        dataview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts only rows flagged status 'yes' that are not marked deleted; ViewActivity
                // is opened only when at least one exists.
                String query1 = "SELECT * FROM Rationshop WHERE status='yes' AND del='no';";
                c1 = db.rawQuery(query1, null);

                if (c1.getCount() == 0) {
                    Toast.makeText(MapsActivity.this, "There are no records collected to display ....", Toast.LENGTH_LONG).show();
                } else {

                    Intent in = new Intent(MapsActivity.this, ViewActivity.class);
                    startActivity(in);

                }
                // The cursor is closed on both branches, so c1 never holds an open cursor between
                // clicks.
                c1.close();
            }
        });

        datasync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if ((wifi == null || !wifi.isConnected()) && (data == null || !data.isConnected())) {

                    Toast.makeText(MapsActivity.this, "Please Enable your internet to Synchronize data....", Toast.LENGTH_LONG).show();
                } else {

                    Intent in = new Intent(MapsActivity.this, SyncActivity.class);
                    startActivity(in);

                }

            }
        });

        viewpoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the view query, this one ignores del, so rows flagged deleted are still
                // plotted.
                String SELECT_SQLd = "SELECT * FROM Rationshop WHERE status='yes';";
                cd = db.rawQuery(SELECT_SQLd, null);

                if (cd != null) {

                    cd.moveToFirst();
                    while (cd.isAfterLast() == false) {

                        Double lt,lg;

                        // Columns are read by position from SELECT *, so the indexes follow the
                        // table's column order. The pair 7/8 is used unless either value is 0.0; a
                        // row with 7 = 0.0 and 8 = 77.5 falls back to 11/12.
                        if(cd.getDouble(7) != 0.0 && cd.getDouble(8) != 0.0) {
                             lt = cd.getDouble(7);
                             lg = cd.getDouble(8);
                        }else {
                             lt = cd.getDouble(11);
                             lg = cd.getDouble(12);
                        }

                        LatLng ll = new LatLng(lt, lg);
                        MarkerOptions maop = new MarkerOptions();
                        maop.position(ll);
                        maop.draggable(false);
                        maop.icon(BitmapDescriptorFactory.fromResource(R.mipmap.gpoint));
                        // Markers are added on top of whatever the map already shows; display()
                        // clears the map first, but this handler does not.
                        mGoogleMap.addMarker(maop);

                        cd.moveToNext();
                    }

                } else if (cd == null) {

                    Toast.makeText(MapsActivity.this, "No points collected to show on the map", Toast.LENGTH_LONG).show();
                }
                cd.close();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The third menu item shows the installed versionName, e.g. "V-1.5" for "1.5".
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.getItem(2).setTitle("V-"+getVersion());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean tp = true;

        int id = item.getItemId();

        if (id == R.id.action_map) {
            // Switches normal to hybrid; any other type, including hybrid, goes back to normal.
            if(mGoogleMap.getMapType()==GoogleMap.MAP_TYPE_NORMAL)
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            else
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        }
        else if (id == R.id.action_pass) {
            Intent in = new Intent(MapsActivity.this, Changepassword.class);
            startActivity(in);
        }
        else if (id == R.id.action_logout){
            Intent in = new Intent(MapsActivity.this, MainActivity.class);
            startActivity(in);
        }
        else {
            tp = super.onOptionsItemSelected(item);
        }
        return tp;
    }

    /**
     * Reads versionName for the menu title and also overwrites currentversion as a side effect.
     */
    private String getVersion() {

        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo =  pm.getPackageInfo(this.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        currentversion = pInfo.versionName;

        return currentversion;

    }

    /**
     * versionName must parse as a decimal such as "1.5"; curver is set before the task starts, so
     * onPostExecute always has it to compare.
     */
    private void getCurrentVersion(){

        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo =  pm.getPackageInfo(this.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        currentversion = pInfo.versionName;
        curver = Double.parseDouble(currentversion);
        new GetLatestVersion().execute();

    }

    /**
     * Fetches the store listing off the main thread; the result is passed through the
     * latestversion/latver fields, not through the returned JSONObject.
     */
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                // Downloads the listing HTML with Jsoup and takes the text of the first element
                // whose itemprop attribute is softwareVersion.
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=com.melbenix.Rationshop").get();
                latestversion = doc.getElementsByAttributeValue("itemprop","softwareVersion").first().text();
                Log.d("version", latestversion);
                latver = Double.parseDouble(latestversion);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Runs on the UI thread. For example, curver 1.4 against latver 1.5 shows the dialog,
            // while equal versions do nothing; isFinishing keeps the dialog off an activity that
            // is closing.
            if (latestversion != null) {
                // latver stays null when the store version is not a number
                if (latver != null && curver < latver) {
                    if (!isFinishing())
                        showUpdateDialog();
                }
            }else{
                super.onPostExecute(jsonObject);
            }
        }
    }

    /**
     * Not cancelable, so back or an outside tap cannot dismiss it. Update opens the store page and
     * leaves this screen running, while Close app finishes the activity.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("A New Update is Available");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melbenix.Rationshop")));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Close app", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        dialog = builder.show();
    }



    @Override
    public void onPause(){
        super.onPause();
        // Stops location updates while the activity is paused; onResume asks for them again.
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * onPause removed the updates but left the client connected, so calling onConnected here
     * requests them again. On first start the client is still connecting, and onConnected fires on
     * its own later.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            onConnected(null);
        }
    }

    /**
     * handler is always set in onCreate through logintimeout. Removing its callbacks drops the
     * pending timeout runnable before the activity goes away.
     */
    @Override
    protected void onDestroy(){
        handler.removeCallbacksAndMessages(null);
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Can run more than once because the GPS alert requests the map again; each run with
     * permission rebuilds the client.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {

            // Without the grant nothing starts here; onRequestPermissionsResult builds the client
            // and enables the location layer later.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                buildGoogleApiClient();
                mGoogleMap.setMyLocationEnabled(true);
            }
        }
        else {
            buildGoogleApiClient();
            mGoogleMap.setMyLocationEnabled(true);

        }

        // Tapping places the online marker. Offline, the user is sent to the mark-asset button
        // instead, which fits the collection button's offline branch.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                if ((wifi == null || !wifi.isConnected()) && (data == null || !data.isConnected())) {
                    Toast.makeText(MapsActivity.this, "INTERNET DISABLED..Please Click on MARK ASSET Button..", Toast.LENGTH_LONG).show();
                }else {
                    mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.draggable(true);
                    markerOptions.title(latLng.latitude + " : " + latLng.longitude);
                    // clear removes every marker, including plotted points and any offline mark,
                    // so there is at most one tapped marker at a time.
                    mGoogleMap.clear();
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    mGoogleMap.addMarker(markerOptions);

                    // Coordinates are rounded to six decimals before storing, e.g. 12.9716234 →
                    // "12.971623" → 12.971623.
                    DecimalFormat df = new DecimalFormat("#.######");
                    String dx = df.format(latLng.latitude);
                    plat = Double.valueOf(dx);

                    DecimalFormat df1 = new DecimalFormat("#.######");
                    String dx1 = df1.format(latLng.longitude);
                    plng = Double.valueOf(dx1);

                    // The map holds one drag listener, so each tap replaces the previous one. All
                    // three callbacks write plat/plng, so the stored values follow the marker to
                    // wherever the drag ends.
                    mGoogleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {

                            LatLng latlng = marker.getPosition();

                            DecimalFormat df = new DecimalFormat("#.######");
                            String dx = df.format(latlng.latitude);
                            plat = Double.valueOf(dx);

                            DecimalFormat df1 = new DecimalFormat("#.######");
                            String dx1 = df1.format(latlng.longitude);
                            plng = Double.valueOf(dx1);

                            marker.setTitle(latlng.latitude + " : " + latlng.longitude);
                        }

                        @Override
                        public void onMarkerDrag(Marker marker) {

                            LatLng latlng = marker.getPosition();

                            DecimalFormat df = new DecimalFormat("#.######");
                            String dx = df.format(latlng.latitude);
                            plat = Double.valueOf(dx);

                            DecimalFormat df1 = new DecimalFormat("#.######");
                            String dx1 = df1.format(latlng.longitude);
                            plng = Double.valueOf(dx1);

                            marker.setTitle(latlng.latitude + " : " + latlng.longitude);
                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker) {

                            LatLng latlng = marker.getPosition();

                            DecimalFormat df = new DecimalFormat("#.######");
                            String dx = df.format(latlng.latitude);
                            plat = Double.valueOf(dx);

                            DecimalFormat df1 = new DecimalFormat("#.######");
                            String dx1 = df1.format(latlng.longitude);
                            plng = Double.valueOf(dx1);

                            marker.setTitle(latlng.latitude + " : " + latlng.longitude);

                        }
                    });
                }
            }
        });

    }

    /**
     * Also called from onResume with a null bundle, which is ignored. It asks for a fix every 1000
     * ms at balanced accuracy.
     */
    @Override
    public void onConnected(Bundle bundle) {

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // requestLocationUpdates needs the fine-location grant; without it no updates are
        // requested and lat/lng stay 0.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }


    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Called for each fused update, roughly every second. It keeps mLastLocation for markasset and
     * the collection button, and lat/lng for the bounds checks.
     */
    @Override
    public void onLocationChanged(Location location) {

        mLastLocation = location;
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }

        lat = location.getLatitude();
        lng = location.getLongitude();

        // getTime is the fix time in milliseconds since the epoch; SimpleDateFormat renders it in
        // the device's default time zone.
        final long time= location.getTime();
        final Date date = new Date(time);
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        currentDateandTime = sdf.format(date);

        Log.d("mapgps", String.valueOf(lat));
        Log.d("mapgps", String.valueOf(lng));

        LatLng latLng = new LatLng(lat, lng);
        // The camera is recentered and zoomed to level 15 on every fix, so any pan by the user is
        // undone by the next update.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

        tvlatlong.setText("      " + lat +" , " + lng + "     "+ currentDateandTime +"      " + UploadActivity.getMacAddr());

    }


    /**
     * Not cancelable. Settings opens the location settings and requests the map again, so
     * onMapReady runs again and rebuilds the client; Cancel only closes the alert.
     */
    private void showGPSDisabledAlertToUser(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                        mapFragment.getMapAsync(MapsActivity.this);
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    /**
     * The old client is disconnected first so only one client stays connected. connect is
     * asynchronous, and onConnected or onConnectionFailed follows later.
     */
    protected synchronized void buildGoogleApiClient() {

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Both rationale branches send the same request with code 99. Returns true only when the
     * permission is already held, in which case the GPS provider is also checked.
     */
    public boolean checkLocationPermission() {
        boolean tp= false;

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {


                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
            } else {

                if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                    showGPSDisabledAlertToUser();

                }
                tp=true;
            }

        return tp;
    }


    /**
     * Handles only code 99. On a grant it checks GPS, builds the client if none exists and turns
     * on the location layer; on a denial location never starts until the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                            showGPSDisabledAlertToUser();
                        }

                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        // Before the map is ready, onMapReady enables the location layer.
                        if (mGoogleMap != null) {
                            mGoogleMap.setMyLocationEnabled(true);
                        }
                    }

                } else {

                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    /**
     * Opens RATIONDB, or creates it if it does not exist, as a private database; it must run
     * before any handler queries db.
     */
    protected void openDatabase() {
        db = openOrCreateDatabase("RATIONDB", Context.MODE_PRIVATE, null);
    }

    /**
     * The local wifi, data and Manager shadow the fields, so this check leaves the stored snapshot
     * untouched.
     */
    private void checkINT_STATUS() {

        NetworkInfo wifi, data;
        ConnectivityManager Manager;
        Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if ((wifi == null || !wifi.isConnected()) && (data == null || !data.isConnected())) {
            showEnableInternetAlert();
        }
    }

    /**
     * Not cancelable. Cancel resets plat/plng to 0, and ENABLE opens the general settings screen
     * without waiting for the result.
     */
    private void showEnableInternetAlert(){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_Material_Light_Dialog_Alert));
        alertDialogBuilder.setTitle("INTERNET DISABLED!");
        alertDialogBuilder.setMessage("Do you want to enable your internet..??").setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                plng=0;plat=0;
                dialog.dismiss();
            }
        })
                .setPositiveButton("ENABLE", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        Intent callInternetSettingIntent = new Intent(
                                Settings.ACTION_SETTINGS);
                        startActivity(callInternetSettingIntent);

                    }
                });
        android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Redraws every status 'yes' row from scratch: the map is cleared first, then each row is
     * plotted with the same 7/8 then 11/12 column choice as the plot button.
     */
    public void display(){

        String SELECT_SQLd = "SELECT * FROM Rationshop WHERE status='yes';";
        cd = db.rawQuery(SELECT_SQLd, null);

        mGoogleMap.clear();

        if (cd != null) {

            cd.moveToFirst();
            while (cd.isAfterLast() == false) {


                Double lt,lg;

                if(cd.getDouble(7) != 0.0 && cd.getDouble(8) != 0.0) {
                    lt = cd.getDouble(7);
                    lg = cd.getDouble(8);
                }else {
                    lt = cd.getDouble(11);
                    lg = cd.getDouble(12);
                }

                LatLng ll = new LatLng(lt, lg);
                MarkerOptions maop = new MarkerOptions();
                maop.position(ll);
                maop.draggable(false);
                maop.icon(BitmapDescriptorFactory.fromResource(R.mipmap.gpoint));
                mGoogleMap.addMarker(maop);

                cd.moveToNext();
            }

            cd.close();
        }
    }


    /**
     * Takes a View so it can be bound as a click handler. It reads the stored wifi/data snapshot,
     * not the live network state.
     */
    public void markasset(View view){

        // Offline, the asset is marked at the last received fix, which only onLocationChanged sets.
        if ((wifi == null || !wifi.isConnected()) && (data == null || !data.isConnected())) {
            if (mLastLocation == null) {
                Toast.makeText(this, "Please wait your current location is not available....", Toast.LENGTH_LONG).show();
                return;
            }

            marklat= mLastLocation.getLatitude();
            marklng= mLastLocation.getLongitude();

            LatLng latLng = new LatLng(marklat, marklng);
            Log.d("marklat", String.valueOf(marklat));
            Log.d("marklng", String.valueOf(marklng));

            // Added without clearing, so earlier marks stay visible on the map, but only the
            // latest one is kept in marklat/marklng.
            mGoogleMap.addMarker(new MarkerOptions().position(latLng));
         }else {
            Toast.makeText(this, "Please click on map to mark asset ....", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Zeroing all four fields puts the collection button back to the no-marker state for both the
     * offline and online paths.
     */
    public void clearasset(View view){
        marklat = marklng = plat = plng = 0;
        mGoogleMap.clear();
    }

    /**
     * Only the map is cleared; plat/plng and marklat/marklng stay set, so the collection button
     * still accepts the earlier position.
     */
    public void clearpoints(View view){
        mGoogleMap.clear();
    }

    /**
     * 60*60*1000 = 3,600,000 ms, one hour from onCreate. The runnable shows a non-cancelable
     * dialog whose OK button starts MainActivity; nothing in this activity restarts the timer.
     */
    protected void logintimeout(){

        handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {

                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(MapsActivity.this,
                        android.R.style.Theme_Material_Light_Dialog_Alert));
                alertDialogBuilder.setMessage("Your Application session timed out...Please open the Application again...").setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){

                        Intent i = new Intent(MapsActivity.this,MainActivity.class);
                        startActivity(i);
                    }
                });
                android.app.AlertDialog alert = alertDialogBuilder.create();
                alert.show();

            }
        };
        handler.postDelayed(r,60*60*1000);
    }

}
