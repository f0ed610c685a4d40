/*
 * Uploads locally collected shop records to a remote service in batches and removes them from the
 * device once the server accepts them. On start it opens RATIONDB, shows how many rows are pending
 * (status='yes', del='no'), runs a SOAP lookup that fills in the upload link, and arms a one-hour
 * session timeout. The sync button starts PostClass, which builds up to ten pending rows into JSON
 * through getResults and POSTs them. On HTTP 200, deleteSync removes that batch through the cursor
 * c2 and chains the next post while rows remain; any other outcome offers a retry.
 */
package com.melbenix.Rationshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SyncActivity extends Activity {

    ImageButton sync;

    String NAMESPACEsl = "http://tempuri.org/";
    String METHOD_NAMEsl = "generalservice_getservicenamelink";
    String SOAP_ACTIONsl = "http://tempuri.org/generalservice_getservicenamelink";
    /**
     * Both are set only by SoapAccessTaskservicelink.onPostExecute, from the entry named
     * push_shops_details_p. PostClass joins them as link followed by name to form the upload URL,
     * so an upload before the lookup finishes uses null for both.
     */
    String str_insert_url, str_service_name_insert;
    // The service-link directory; the system property rationshop.servicelink points it elsewhere.
    String URLsl = System.getProperty("rationshop.servicelink", "http://203.0.113.10/kgis_app_services/generalservice.asmx");
    String response1;

    private SQLiteDatabase db;
    Cursor s;
    /**
     * Opened in openDatabase; the sync button reads only its count.
     */
    private Cursor cs;
    /**
     * Holds the rows of the batch last built by getResults; deleteSync walks it again to learn
     * which rows were sent, then closes it.
     */
    private Cursor c2;
    private Cursor c3;
    TextView nt1;
    String responseBody;

    String responsestring;
    int responsecode;
    StringBuilder responseOutput;

    String jsonparams;
    static String json;
    // Holds the session timeout, which onDestroy removes.
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        openDatabase();

        SoapAccessTaskservicelink sa1 = new SoapAccessTaskservicelink();
        sa1.execute();

        sync = (ImageButton) findViewById(R.id.sync);
        nt1 = (TextView) findViewById(R.id.nt1);

        setValues();
        logintimeout();

        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a connected Wi-Fi or mobile network the alert is shown and nothing is
                // uploaded.
                if (!checkINT_STATUS()) {
                    return;
                }

                // Finishes the other screens through their static references before the upload;
                // MainActivity.mai is the live MainActivity once its onCreate has run.
                MainActivity.mai.finish();
                MapsActivity.mapsa.finish();
                DeleteActivity.dele.finish();
                UploadActivity.upload.finish();
                ViewActivity.vie.finish();

                // cs was queried in openDatabase, so this count is the number of pending rows when
                // the activity opened.
                if(cs.getCount()!=0) {
                    cs.close();

                    PostClass postClass = new PostClass();
                    postClass.execute();

                    Toast.makeText(getApplicationContext(), "Synchronizing Collected Data with Remote Server. Please wait...", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(), "No records in your local memory...", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean checkINT_STATUS() {

        // Returns true when either the Wi-Fi or the mobile network info reports connected; a null
        // NetworkInfo, meaning no such network type, counts as not connected.
        ConnectivityManager Manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if ((wifi != null && wifi.isConnected()) || (data != null && data.isConnected())) {
            return true;
        } else {
            showEnableInternetAlert();
            return false;
        }
    }

    //-----------------------Internet Settings-----------//

    private void showEnableInternetAlert() {

        // The dialog can't be dismissed by back or an outside touch. Cancel closes it and finishes
        // this activity, while ENABLE opens the system data roaming settings screen and leaves
        // this activity running.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));

        alertDialogBuilder.setTitle("INTERNET DISABLED!");

        alertDialogBuilder.setMessage("Please enable INTERNET")
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                })
                .setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent callInternetSettingIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        SyncActivity.this.startActivity(callInternetSettingIntent);
                    }

                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    public void setValues(){
        // Shows the number of rows still waiting to upload; it runs at start and again after
        // deleteSync removes each batch.
        String searchQuery = "SELECT  * FROM Rationshop WHERE status='yes' AND del='no';";
        s = db.rawQuery(searchQuery, null);
        nt1.setText(String.valueOf(s.getCount()));

        s.close();
    }

    protected void openDatabase(){
        // Opens the same RATIONDB file as MainActivity, whose opendatabase creates the Rationshop
        // table that this class queries.
        db = openOrCreateDatabase("RATIONDB",MODE_PRIVATE,null);

        String searchQuery1 = "SELECT  * FROM Rationshop WHERE status='yes' AND del='no';";
        cs = db.rawQuery(searchQuery1, null);
    }

    public JSONArray getResults(){
        // LIMIT 10 caps each upload at ten rows. With 25 pending rows, three posts go out carrying
        // 10, 10 and 5 rows, each started by deleteSync after the previous one succeeds.
        String searchQuery = "SELECT  * FROM Rationshop WHERE status='yes' AND del='no' LIMIT 10;";
        // c2 stays open after this method returns because deleteSync iterates it to mark the sent
        // rows; since PostClass.doInBackground calls this method, the query runs off the main
        // thread.
        c2= db.rawQuery( searchQuery, null );
        JSONArray resultSet     = new JSONArray();
        c2.moveToFirst();
        while (c2.isAfterLast() == false) {
            int totalColumn = c2.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for( int i=0 ;  i< totalColumn ; i++ )
            {
                if( c2.getColumnName(i) != null )
                {
                    try
                    {
                        // Every value is sent as a string keyed by its column name, and SQL NULL
                        // becomes an empty string. A column that can't be read as text throws
                        // here; the exception is only logged and that key is left out of the row.
                        if( c2.getString(i) != null )
                        {
                            Log.d("TAG_NAME", c2.getString(i));
                            rowObject.put(c2.getColumnName(i) , c2.getString(i));
                        }
                        else
                        {
                            rowObject.put( c2.getColumnName(i) ,  "" );
                        }
                    }
                    catch( Exception e )
                    {
                        Log.d("TAG_NAME", e.getMessage()  );
                    }
                }
            }

            resultSet.put(rowObject);
            c2.moveToNext();
        }

        Log.d("TAG_NAME", resultSet.toString());

        return resultSet;
    }

    public void deleteSync(){

        c2.moveToFirst();
        while (c2.isAfterLast() == false) {
            // Index 2 is fcs_id in the table's column order (id, phone_id, fcs_id, ...), so every
            // row that shares a sent row's fcs_id is marked, not only the sent row itself.
            String id = c2.getString(2);

            String ss = "UPDATE Rationshop SET del='yes' WHERE fcs_id=?;";
            db.execSQL(ss, new Object[]{id});
            c2.moveToNext();
        }

        c2.close();

        // Removes only rows that are both uploaded and marked, so rows with status='no' and
        // pending rows that were not marked stay.
        String query1 = "DELETE FROM Rationshop WHERE status='yes' AND del='yes';";
        db.execSQL(query1);

        String query11 = "SELECT * FROM Rationshop WHERE status='yes' AND del='no';";
        c3 = db.rawQuery(query11, null);

        // Remaining pending rows trigger another PostClass, so batches chain until none are left;
        // only then is the success message shown.
        if(c3.getCount() != 0){
            c3.close();

            PostClass postClass = new PostClass();
            postClass.execute();
        }else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SyncActivity.this);

            alertDialogBuilder.setMessage("All points synchronised to server successfully... ");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        setValues();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout so that its dialog is not shown after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        cs.close();
        super.onDestroy();
    }

    protected void logintimeout() {
        handler = new Handler();
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(SyncActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
                alertDialogBuilder.setMessage("Your Application session timed out...Please open the Application again...")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Intent i = new Intent(SyncActivity.this, MainActivity.class);
                                startActivity(i);

                            }
                        });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
        };
        // 3600000 ms is one hour after onCreate. The timer is not reset by user activity, and its
        // Ok button starts MainActivity without finishing this activity.
        handler.postDelayed(runnable, 3600000);
    }

    public class SoapAccessTaskservicelink extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            // Asks the service directory for the links registered for this application name,
            // service type and version; envelope.dotNet adjusts the ksoap2 encoding for a .NET
            // endpoint.
            SoapObject request = new SoapObject(NAMESPACEsl, METHOD_NAMEsl);

            request.addProperty("appl_name", "rationshop_mob");
            request.addProperty("service_type", "production");
            request.addProperty("app_version","v1");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(
                        URLsl);
                androidHttpTransport.call(SOAP_ACTIONsl, envelope);

                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

                response1 = result.toString();

            } catch (Exception e) {

                e.printStackTrace();
                // On any failure the text "Error occured" is returned; it is not JSON, so the
                // parse in onPostExecute fails and the unreachable-server toast is shown.
                response1 = "Error occured";

            }
            return response1;
        }

        @Override
        public void onPostExecute(String response1) {

            Log.d("SYNCSOAPRES", response1);

            JSONArray urlArray = null;
            try {
                urlArray = new JSONArray(response1);

                // Scans every entry and keeps the link and name of the one named
                // push_shops_details_p. If several match, the last one wins; if none does, both
                // fields keep their previous values.
                for(int i=0; i< urlArray.length();i++) {
                    if(urlArray.getJSONObject(i).getString("service_name").equals("push_shops_details_p")){
                        str_insert_url = urlArray.getJSONObject(i).getString("service_link");
                        str_service_name_insert = urlArray.getJSONObject(i).getString("service_name");

                        Log.d("SERVICENAME",str_service_name_insert);
                        Log.d("SERVICELink",str_insert_url);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(SyncActivity.this, "Unable to reach the server...Please try again later", Toast.LENGTH_LONG).show();
            }

        }
    }

    class PostClass extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            // A failure below leaves no earlier batch's code in place.
            responsecode = 0;
            try {
                // Concatenates the link, then the service name. If the lookup has not filled them
                // yet, the string is "nullnull", which new URL rejects with MalformedURLException,
                // so responsecode stays 0.
                URL url = new URL(str_insert_url+str_service_name_insert);
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                        .openConnection();

                // Building the batch here also leaves c2 open for deleteSync to read once this
                // post succeeds.
                JSONArray ss = getResults();
                json = ss.toString();

                jsonparams = json;

                Log.d("compose json", "json....................................entered2");
                Log.d("URLL", String.valueOf(url));

                String authKey = "AUTH_KEY_PLACEHOLDER";
                // The header carries the Base64 form of the key's UTF-8 bytes; NO_WRAP keeps it on
                // one line, as a header value requires.
                String encodedAuthKey = Base64.encodeToString(authKey.getBytes("UTF-8"), Base64.NO_WRAP);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("User-Agent", "GYUserAgentAndroid");
                httpUrlConnection
                        .setRequestProperty("Content-Type", "application/json");
                httpUrlConnection.setRequestProperty("authorization",encodedAuthKey);

                httpUrlConnection.setUseCaches(false);

                DataOutputStream dStream = new DataOutputStream(
                        httpUrlConnection.getOutputStream());
                dStream.write(String.valueOf(jsonparams).getBytes("UTF-8"));
                dStream.flush();

                dStream.close();


                // getInputStream is called before the status is read. For an error status of 400
                // or above it throws IOException, so responsecode keeps 0 and onPostExecute takes
                // the error path.
                BufferedReader br = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));

                responsestring = httpUrlConnection.getResponseMessage();
                responsecode = httpUrlConnection.getResponseCode();

                responseOutput = new StringBuilder();

                String line;

                while ((line = br.readLine()) != null) {

                    responseOutput.append(line);

                }

                br.close();

                responseBody = responseOutput.toString();

            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                Log.d("TAGGG1", "MalformedURLException: " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("TAGGG1", "Exception: " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Log.d("rssss",String.valueOf(responsestring));
            Log.d("rssss",String.valueOf(responsecode));
            Log.d("rssss",String.valueOf(responseBody));

            // Only exactly 200 counts as success. Any other value, including 0 from a failed
            // request, leaves the batch in place and offers to resend it.
            if(responsecode == HttpURLConnection.HTTP_OK) {

                deleteSync();

            }else {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SyncActivity.this);

                alertDialogBuilder.setMessage("Error in synchronising data to server... please try again");
                alertDialogBuilder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Retry starts a fresh task because an AsyncTask instance can run only
                        // once; the new task rebuilds the batch from the current table.
                        PostClass postClass = new PostClass();
                        postClass.execute();

                        Toast.makeText(getApplicationContext(), "Synching Collected Data with Remote Server. Please wait...", Toast.LENGTH_LONG).show();
                    }
                });

                alertDialogBuilder.setNegativeButton("cancel",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        }
    }
}
