/*
 * Creates and reads a local SQLite database holding one table of centre records. The table is
 * created on first open. A version bump drops it and recreates it empty, so stored rows are lost.
 * getAllAnganawadi returns each row as a map keyed by the column-name constants.
 */
package com.melbenix.Rationshop;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

// Controller for SQLite
public class DBController  extends SQLiteOpenHelper {
    private static final String databasename = "ANGDB";
    private static final String tablename = "ANGANAWADI";
    private static final String id = "id";
    private static final String district = "district";
    private static final String project = "project_code";
    private static final String sector = "sector_name";
    private static final String code = "awc_code";
    private static final String name = "awc_name";
    private static final String type = "awc_type";
    private static final String sl_no = "slno";
    private static final String del = "del";
    private static final int versioncode = 1;

    public DBController(Context context) {
        super(context, databasename, null, versioncode);
    }
    @Override
    public void onCreate(SQLiteDatabase database) {

        // Column order here fixes the cursor indexes used in getAllAnganawadi: 0 for id through 7
        // for slno, with del last at index 8.
        String tablecreate = "CREATE TABLE IF NOT EXISTS " + tablename +
                "("+id+" INTEGER PRIMARY KEY   AUTOINCREMENT, "+district+" VARCHAR, "
                +project+" VARCHAR, "+sector+" VARCHAR, "+code+" VARCHAR, "+name+" VARCHAR, "
                +type+" VARCHAR,"+sl_no+" INTEGER, "+del+" VARCHAR);";

        database.execSQL(tablecreate);
    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int previous, int next) {
        String query = "DROP TABLE IF EXISTS " + tablename;
        database.execSQL(query);
        onCreate(database);
    }


    public  ArrayList<HashMap<String, String>> getAllAnganawadi() {

        ArrayList<HashMap<String, String>> wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM " + tablename;
        // getWritableDatabase triggers onCreate on first use, so the table exists before the query
        // runs.
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);

        // On an empty table moveToFirst is false and an empty list is returned. Every value is
        // read as a string, so slno comes back as text, and the del column is not copied into the
        // map.
        if (cursor.moveToFirst()) {
            do {

                HashMap<String, String> map = new HashMap<String, String>();

                map.put(id, cursor.getString(0));
                map.put(district, cursor.getString(1));
                map.put(project, cursor.getString(2));
                map.put(sector, cursor.getString(3));
                map.put(code, cursor.getString(4));
                map.put(name, cursor.getString(5));
                map.put(type, cursor.getString(6));
                map.put(sl_no, cursor.getString(7));

                wordList.add(map);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return wordList;
    }


}
