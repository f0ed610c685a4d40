package com.melbenix.Rationshop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;

import servicestandin.ServiceStandIn;

/** Helpers of the tests: the service stand-in, the local table, the network and waiting for the app's tasks. */
final class TestSupport {
    private TestSupport() {
    }

    /** Starts the service stand-in on a free loopback port and points the app's service-link setting at it. */
    static ServiceStandIn startService() throws Exception {
        ServiceStandIn service = new ServiceStandIn(0, new File(ServiceStandIn.DATA));
        System.setProperty("rationshop.servicelink", service.serviceLinkUrl());
        return service;
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The local table, created as the home screen creates it. */
    static SQLiteDatabase database() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = context.openOrCreateDatabase("RATIONDB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS Rationshop(id INTEGER PRIMARY KEY AUTOINCREMENT, phone_id VARCHAR,"
                + " fcs_id INTEGER, block VARCHAR, fpd_id VARCHAR, fpd_shop_no VARCHAR, fpd_name VARCHAR, asset_lat DOUBLE,"
                + " asset_lon DOUBLE, photo_lat DOUBLE, photo_lon DOUBLE, curnt_loc_lat DOUBLE, curnt_loc_lon DOUBLE,"
                + " capture_date DATETIME, locality VARCHAR, pincode INTEGER, remarks VARCHAR, photo BLOB, status VARCHAR,"
                + " del VARCHAR)");
        return db;
    }

    static int count(String where) {
        return (int) android.database.DatabaseUtils.queryNumEntries(database(), "Rationshop", where);
    }

    /** A shop as a download leaves it: status 'no'. */
    static void addDownloaded(int fcsId, String block, String fpdId, String shopNo, String name) {
        database().execSQL("INSERT INTO Rationshop(fcs_id,block,fpd_id,fpd_shop_no,fpd_name,status,del) VALUES(?,?,?,?,?,'no','no')",
                new Object[]{fcsId, block, fpdId, shopNo, name});
    }

    /** A shop as the upload form leaves it: status 'yes', with positions, locality, pincode and photo. */
    static void addCollected(int fcsId, double assetLat, double assetLon, String remarks, String photo) {
        database().execSQL("INSERT INTO Rationshop(phone_id,fcs_id,block,fpd_id,fpd_shop_no,fpd_name,asset_lat,asset_lon,"
                + "photo_lat,photo_lon,curnt_loc_lat,curnt_loc_lon,capture_date,locality,pincode,remarks,photo,status,del)"
                + " VALUES('IMEI1',?,'Anekal','FPD-11',?,?,?,?,12.5,77.5,12.6,77.6,'17-12-2026 10:00:00','Market road',560001,?,?,'yes','no')",
                new Object[]{fcsId, "S-" + fcsId, "Shop " + fcsId, assetLat, assetLon, remarks, photo});
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** A device without a mobile radio, such as a Wi-Fi-only tablet: it has no mobile network info. */
    static void noMobileRadio() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }
}
