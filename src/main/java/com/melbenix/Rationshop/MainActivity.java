/*
 * Serves as the entry screen: it opens the private SQLite database RATIONDB, creates the
 * Rationshop table if it is absent, and routes the user by what that table holds. Both buttons run
 * the same query for rows whose status is 'no'. Download goes on to LoginActivity1 only when there
 * are none, and Skip goes on to MapsActivity only when at least one exists, so exactly one of them
 * proceeds for any table state. The activity also publishes itself through the static mai field so
 * that SyncActivity can finish it.
 */
package com.melbenix.Rationshop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    DBController controller = new DBController(this);
    SQLiteDatabase db;
    private Spinner spdist;
    private Spinner sppcode;
    Button download, skip;
    ProgressBar progress;
    Cursor c;
    Cursor c1;
    String pc;
    String cat;
    Cursor ca;


    public static final String URL1 = "http://203.0.113.10:8087/AssetC/webapi/resource/vadi_info/";
    JSONObject jsonObject;
    JSONArray array;
    ArrayList<String[]> list;
    /**
     * Starts as a bare Activity that was never launched; onCreate overwrites it with the live
     * screen, which SyncActivity finishes before it uploads.
     */
    static Activity mai = new Activity();

    private ArrayList<String> district_list = new ArrayList<String>();
    private ArrayList<String> project_code_list = new ArrayList<String>();
    private ArrayList<String> block_list = new ArrayList<String>();
    private ArrayList<String> fpd_id_list = new ArrayList<String>();
    private ArrayList<String> fpd_shop_no = new ArrayList<String>();
    private ArrayList<String> fpd_name = new ArrayList<String>();
    private ArrayList<String> fcs_id = new ArrayList<String>();

    ConnectivityManager Manager;
    NetworkInfo wifi, data;
    String responsestring;
    int responsecode;
    StringBuilder responseOutput;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mai = this;
        // The table must exist before either click handler queries it, so the database is opened
        // before the listeners are set.
        opendatabase();

        spdist = (Spinner) findViewById(R.id.sqdist);
        sppcode = (Spinner) findViewById(R.id.sqpcode);
        download = (Button) findViewById(R.id.dwn);
        progress = (ProgressBar)findViewById(R.id.progressBar);
        skip = (Button) findViewById(R.id.skip);
        Manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        progress.setVisibility(View.GONE);

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // A count of zero means no rows are waiting with status 'no', as with an empty
                // table after a fresh install, so the app goes on to download through
                // LoginActivity1; otherwise it tells the user to use Skip instead.
                String query = "SELECT * FROM Rationshop WHERE status='no';";
                ca = db.rawQuery(query,null);
                ca.moveToFirst();

                if(ca.getCount() == 0) {
                    Intent i = new Intent(MainActivity.this, LoginActivity1.class);
                    startActivity(i);
                }else {
                    Toast.makeText(MainActivity.this, "Data is already downloaded.. Please continue with data collection by clicking on SKIP Button", Toast.LENGTH_LONG).show();
                }
                ca.close();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the opposite test to Download: with no status 'no' rows there is nothing
                // to collect, so MapsActivity opens only when at least one exists. The cursor is
                // closed in both branches.
                String SELECT_SQL = "SELECT * FROM Rationshop WHERE status='no';";
                c = db.rawQuery(SELECT_SQL, null);

                if(c.getCount()==0){
                    Toast.makeText(MainActivity.this,"Please download required data",Toast.LENGTH_LONG).show();
                }else {
                    Intent i = new Intent(MainActivity.this, MapsActivity.class);
                    startActivity(i);
                }
                c.close();
            }
        });
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    public void opendatabase(){
        db = openOrCreateDatabase("RATIONDB",MODE_PRIVATE,null);
        // Column order matters beyond this class, because SyncActivity.deleteSync reads index 2 of
        // SELECT * rows as fcs_id (0 is id, 1 is phone_id). The status and del text columns drive
        // the workflow: this screen tests status='no', while SyncActivity uploads rows with
        // status='yes' and del='no', marks them del='yes' and deletes them. IF NOT EXISTS keeps
        // the existing data on every launch.
        String ss = "CREATE TABLE IF NOT EXISTS Rationshop(id INTEGER PRIMARY KEY   AUTOINCREMENT, " +
                "phone_id VARCHAR, " +
                "fcs_id INTEGER, " +
                "block VARCHAR, " +
                "fpd_id VARCHAR, " +
                "fpd_shop_no VARCHAR, " +
                "fpd_name VARCHAR, " +
                "asset_lat DOUBLE, " +
                "asset_lon DOUBLE," +
                "photo_lat DOUBLE, " +
                "photo_lon DOUBLE, " +
                "curnt_loc_lat DOUBLE, " +
                "curnt_loc_lon DOUBLE, " +
                "capture_date DATETIME, " +
                "locality VARCHAR, " +
                "pincode INTEGER, " +
                "remarks VARCHAR, " +
                "photo BLOB, " +
                "status VARCHAR,"+
                "del VARCHAR);";
        db.execSQL(ss);
    }
}
