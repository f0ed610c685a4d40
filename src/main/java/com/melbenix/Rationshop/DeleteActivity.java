/*
 * Lets the user pick one sector from the local centre table and delete its rows. openDatabase
 * fills sector_present with a placeholder at index 0, followed by each distinct sector_name whose
 * del flag is 'no'. The spinner adapter wraps that same list, and the selection listener copies
 * the chosen entry into selectedSector. delete then removes the matching rows and opens
 * MainActivity.
 */
package com.melbenix.Rationshop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class DeleteActivity extends AppCompatActivity {
    Spinner sec;
    String selectedSector;
    private ArrayList<String> sector_present = new ArrayList<>();
    SQLiteDatabase db;
    Cursor cursor;
    Button del;
    /**
     * Reassigned to the running instance in onCreate, giving other code a static reference to this
     * screen.
     */
    static Activity dele = new Activity();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete);
        dele = this;

        // Must run before the adapter is created, because the adapter displays sector_present as
        // filled here.
        openDatabase();

        sec = (Spinner) findViewById(R.id.sp_sec);
        del = (Button) findViewById(R.id.btndel);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, sector_present);
        adapter.setDropDownViewResource(R.layout.custom_spinner_text);
        sec.setAdapter(adapter);

        sec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedSector = sector_present.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }

        });
    }

    public void openDatabase(){
        db = new DBController(this).getWritableDatabase();
        String dwn = "SELECT DISTINCT sector_name FROM ANGANAWADI WHERE del='no';";
        cursor = db.rawQuery(dwn, null);
        // If no rows match, the cursor is already after the last row, so the loop adds nothing and
        // only the placeholder is shown.
        cursor.moveToFirst();

        sector_present.clear();
        sector_present.add(0,"-Select--");

        while (!cursor.isAfterLast()) {
            sector_present.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
    }

    public void delete(){
        // Position 0 holds the placeholder, so choosing it only shows a toast and deletes nothing.
        if (selectedSector.equals("-Select--")) {
            Toast.makeText(DeleteActivity.this, "Please select proper Sector name", Toast.LENGTH_LONG).show();
        }else{
            // The sector is bound through the ? placeholder, and only rows still flagged del='no'
            // for that sector are removed.
            String del="DELETE FROM ANGANAWADI WHERE sector_name=? AND del='no';";
            db.execSQL(del, new Object[]{selectedSector});
            Toast.makeText(DeleteActivity.this, "Selected Sector data deleted successfully..", Toast.LENGTH_LONG).show();
            Intent in = new Intent(DeleteActivity.this, MainActivity.class);
            startActivity(in);

        }
    }
}
