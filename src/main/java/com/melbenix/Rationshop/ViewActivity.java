/*
 * Shows rows of the Rationshop table from the local SQLite database one at a time, and lets the
 * user edit locality, pincode and remarks, step through rows, or delete one. onCreate opens the
 * database and runs a query into recordCursor, and showRecords fills every view from that cursor's
 * current row. moveNext, movePrev and the delete handler move or replace the cursor and then call
 * showRecords again. A one-hour timer from logintimeout shows a session-timeout dialog that opens
 * MainActivity. onDestroy cancels that timer and closes the cursor and database, so it relies on
 * onCreate having set all three.
 */
package com.melbenix.Rationshop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ViewActivity extends AppCompatActivity {
    SQLiteDatabase db;
    /**
     * Replaced by the running instance at the start of onCreate.
     */
    static Activity vie = new Activity();
    EditText id, blockname, fpdid, fpdshopno, fpdname, et_gpslatlong, et_assetlatlong, date, locality,remarks,pin,
              town,et_pincode;
    ImageView img1, img2;
    Button pre, next,save, bt_delete;
    TextView tv_phlatlong, tv_phdatetime;
    /**
     * The current row of this cursor feeds showRecords and supplies the update key in saveRecord;
     * after a delete it is swapped for a fresh cursor.
     */
    Cursor recordCursor;
    Cursor refreshedCursor;
    /**
     * Kept as a field so the delete handler can rerun the same query.
     */
    String SELECT_SQL;
    byte[] encodeByte1;
    byte[] encodeByte2;
    Bitmap bitmap1;
    Bitmap bitmap2;
    /**
     * Base64 text re-encoded from the decoded image bytes, set on each call to showRecords.
     */
    String encodedImage1;
    String encodedImage2;
    // Holds the session timeout, which onDestroy removes.
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        vie = this;

        openDatabase();

        id = (EditText) findViewById(R.id.etid);
        blockname = (EditText) findViewById(R.id.etblockname);
        fpdid = (EditText) findViewById(R.id.etfpdid);
        fpdshopno = (EditText) findViewById(R.id.etfpdshopno);
        fpdname = (EditText) findViewById(R.id.etfpdname);
        et_gpslatlong = (EditText) findViewById(R.id.etgpslatlong);
        et_assetlatlong = (EditText) findViewById(R.id.etassetlatlong);
        date = (EditText) findViewById(R.id.dateet);
        locality = (EditText) findViewById(R.id.localityet);
        et_pincode = (EditText) findViewById(R.id.etpincode);
        remarks = (EditText) findViewById(R.id.remarket);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        pre = (Button) findViewById(R.id.sprevious);
        next = (Button) findViewById(R.id.snext);
        bt_delete = (Button) findViewById(R.id.btdelete);
        tv_phlatlong = (TextView) findViewById(R.id.phlatlong);
        tv_phdatetime = (TextView) findViewById(R.id.phdatatime);
        save = (Button)findViewById(R.id.ssave);

        // Selects all columns, so the indexes read in showRecords depend on the table's column
        // order.
        SELECT_SQL="SELECT * FROM Rationshop WHERE status='yes' AND del='no';";
        recordCursor = db.rawQuery(SELECT_SQL, null);
        // Puts the cursor on the first row, because showRecords reads whatever row the cursor is
        // on.
        recordCursor.moveToFirst();
        showRecords();

        logintimeout();

        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movePrev();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                moveNext();

            }
        });
        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecord();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecord();
            }
        });
    }
    protected void openDatabase(){

        db= openOrCreateDatabase("RATIONDB", Context.MODE_PRIVATE, null);
    }
    protected void showRecords()
    {
        // Columns are read by position: 0 id, 3 to 6 shop fields, 7 and 8 asset position, 9 and 10
        // photo position, 11 and 12 GPS position, 13 photo time, 14 to 16 editable text, 17 image.
        id.setText(recordCursor.getString(0));
        blockname.setText(recordCursor.getString(3));
        fpdid.setText(recordCursor.getString(4));
        fpdshopno.setText(recordCursor.getString(5));
        fpdname.setText(recordCursor.getString(6));
        // For example, 12.5 and 77.25 become "12.5N , 77.25E". The N and E suffixes are fixed text
        // and do not change with the sign.
        tv_phlatlong.setText(recordCursor.getDouble(9)+"N , "+recordCursor.getDouble(10)+"E");
        et_gpslatlong.setText(recordCursor.getDouble(11)+"N , "+recordCursor.getDouble(12)+"E");
        et_assetlatlong.setText(recordCursor.getDouble(7)+"N , "+recordCursor.getDouble(8)+"E");
        tv_phdatetime.setText(recordCursor.getString(13));
        locality.setText(recordCursor.getString(14));
        et_pincode.setText(recordCursor.getString(15));
        remarks.setText(recordCursor.getString(16));


        // Column 17 holds the image as Base64 text, and surrounding whitespace is trimmed before
        // decoding.
        String s=recordCursor.getString(17).trim();
       try
        {
            // If decoding throws, the catch only shows a toast, so bitmap1 keeps the previous
            // row's image and the view shows that.
            encodeByte1= Base64.decode(s, Base64.DEFAULT);
            bitmap1= BitmapFactory.decodeByteArray(encodeByte1, 0, encodeByte1.length);

        }
        catch (NullPointerException | OutOfMemoryError e)
        {
            Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
        }


        img1.setImageBitmap(bitmap1);


       // The second view goes through the same decode steps, and a failure here also leaves
       // bitmap2 as it was.
       String s2=recordCursor.getString(17).trim();
        try {
            encodeByte2 = Base64.decode(s2, Base64.DEFAULT);
            bitmap2 = BitmapFactory.decodeByteArray(encodeByte2, 0, encodeByte2.length);

        } catch (NullPointerException | OutOfMemoryError e) {
            Toast.makeText(this, "null", Toast.LENGTH_LONG).show();

        }

        img2.setImageBitmap(bitmap2);

        // With Base64.DEFAULT the encoded text is broken into lines with newline characters.
        encodedImage1=Base64.encodeToString(encodeByte1, Base64.DEFAULT);
        encodedImage2=Base64.encodeToString(encodeByte2, Base64.DEFAULT);



    }
    protected void moveNext()
    {
        // Off the last row, this steps one row forward and redraws. On the last row it only hides
        // Next. With three rows at position 1, one press shows row 2, and the next press hides
        // Next.
        if(!recordCursor.isLast())
        {
            pre.setVisibility(View.VISIBLE);
            recordCursor.moveToNext();

            showRecords();
        }
        else if(recordCursor.isLast())
        {
            pre.setVisibility(View.VISIBLE);
            next.setVisibility(View.INVISIBLE);
        }


    }
    protected void movePrev()
    {
        // This mirrors moveNext: it steps back and redraws, and on the first row it only hides
        // Previous.
        if(!recordCursor.isFirst())
        {
            next.setVisibility(View.VISIBLE);
            recordCursor.moveToPrevious();

            showRecords();
        }
        else if(recordCursor.isFirst())
        {
            next.setVisibility(View.VISIBLE);
            pre.setVisibility(View.INVISIBLE);
        }
    }

    protected void saveRecord()
    {

        // Locality may not be empty. The pincode must have at least six characters, so "12345" is
        // rejected and "560001" is accepted. Longer or non-digit text still passes.
        String loc=locality.getText().toString().trim();
        String pinc=et_pincode.getText().toString().trim();
        String rem=remarks.getText().toString().trim();
        // This local id hides the EditText field. The update key is column 2, matched against
        // fcs_id, while delete uses the column 0 value shown in the id field.
        String id=recordCursor.getString(2);

        String sql="UPDATE Rationshop SET locality=?, pincode=?, remarks=? WHERE fcs_id=?;";

        if(loc.equals(""))
        {
            Toast.makeText(this,"Please Enter Locality..",Toast.LENGTH_LONG).show();
            return;
        }
        else if(pinc.equals("") || pinc.length()<6)
        {
            Toast.makeText(this,"Please Enter Proper Pincode..",Toast.LENGTH_LONG).show();
            return;
        }
        // The values are bound as arguments, so quotes typed by the user stay plain text.
        // recordCursor keeps the old values until the query runs again.
        db.execSQL(sql, new Object[]{loc, pinc, rem, id});

        Toast.makeText(getApplicationContext(),"Records Saved Successfully",Toast.LENGTH_LONG).show();

        // Starts this activity again with the same intent, so the new instance requeries and shows
        // the list from the first row. This screen stays on the saved record, which back returns to.
        Intent i = getIntent();
        startActivity(i);


    }

    private void deleteRecord()
    {
        // The row is deleted only after the user confirms in this dialog.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Are you sure you want delete this point?");
        alertDialogBuilder.setPositiveButton("Yes",

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        String sql="DELETE FROM Rationshop WHERE id=?;";

                        // Deletes by the text in the id field, which showRecords filled from
                        // column 0. The row is removed from the table, not marked through the del
                        // column.
                        db.execSQL(sql, new Object[]{id.getText().toString()});

                        refreshedCursor=db.rawQuery(SELECT_SQL,null);

                        Toast.makeText(getApplicationContext(),"Record Deleted",Toast.LENGTH_LONG).show();


                        // A fresh cursor sits at position -1, so isLast is false here. isAfterLast
                        // is true only when no rows are left, which sends the user back to the
                        // map. Otherwise moveToNext lands on the first remaining row, and the
                        // screen goes on with the fresh cursor.
                        if(refreshedCursor.isLast())
                        {
                            refreshedCursor.moveToFirst();
                            showRecords();
                        }
                        else if(refreshedCursor.isAfterLast())
                        {
                            Toast.makeText(getApplicationContext(),"No records to display....",Toast.LENGTH_LONG).show();

                            // Finishes the map screen through its static mapsa field, then closes
                            // this screen and opens a new map screen.
                            MapsActivity.mapsa.finish();

                            Intent in=new Intent(ViewActivity.this,MapsActivity.class);
                            finish();
                            startActivity(in);
                        }
                        else
                        {
                            refreshedCursor.moveToNext();
                            // The old cursor is closed before being replaced, so onDestroy closes
                            // the cursor that is in use.
                            recordCursor.close();
                            recordCursor = refreshedCursor;
                            showRecords();
                        }


                    }
                });

        // No does nothing beyond the dialog closing.
        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        //Showing the alert dialog
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops the timeout dialog from appearing after this
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        recordCursor.close();
        db.close();
        super.onDestroy();
    }

    protected void logintimeout(){


        // A Handler created without a looper argument binds to the calling thread's looper, which
        // here is the main thread, so the runnable runs on the UI thread.
        handler= new Handler();

        final Runnable runnable=new Runnable() {
            public void run() {

                // The wrapper applies the Material light alert theme to this dialog only.
                android.app.AlertDialog.Builder  alertDialogBuilder=new android.app.AlertDialog.Builder(new ContextThemeWrapper(ViewActivity.this,android.R.style.Theme_Material_Light_Dialog_Alert));

                // Back cannot dismiss the dialog, so Ok is the only way out. Ok starts
                // MainActivity but does not finish this activity.
                alertDialogBuilder.setMessage("Your Application session timed out...Please open the Application again...")
                        .setCancelable(false)
                        .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                Intent i=new Intent(ViewActivity.this,MainActivity.class);
                                startActivity(i);

                            }
                        });


                android.app.AlertDialog alert = alertDialogBuilder.create();

                alert.show();



            }
        };
        // 1000*60*60 = 3,600,000 ms, which is one hour from onCreate. User activity does not reset
        // the timer.
        handler.postDelayed(runnable,(1000*60*60));
    }

}
