/*
 * Logs a ration-shop user in through SOAP services and copies that user's shop list into the local
 * RATIONDB database. On start it checks network and GPS, compares the installed version with a
 * version scraped from the store page, opens the database, and asks a service-link directory for
 * the login and data endpoints. When that directory reply arrives, it fetches user names for the
 * autocomplete box. The login button hashes the password and calls getuserdetails on the
 * directory-supplied URL. Any reply other than the two failure strings starts a Volley GET whose
 * JSON rows go into the Rationshop table before Changepassword opens. The login, user-name and
 * data calls read endpoint fields that only the link task fills, so they depend on it having
 * finished.
 */
package com.melbenix.Rationshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginActivity1 extends Activity {
    Button login;
    Dialog dialog;
    JSONObject jsonObject;
    JSONArray array;
    ProgressBar progress;
    SQLiteDatabase db;
    ConnectivityManager Manager;
    NetworkInfo wifi,data;
    String jsonObject1;
    ArrayAdapter<String> adapter;
    RequestQueue requestQueue;
    Activity aa;
    /**
     * Trimmed user name from the last click; static, and read by the login task and appended to
     * the data URL.
     */
    static String u_na;
    /**
     * These five lists are parallel: index i in each holds one field of the same downloaded shop
     * row, so they must always be filled and cleared together.
     */
    private ArrayList<String> block_list = new ArrayList<String>();
    private ArrayList<String> fpd_id_list = new ArrayList<String>();
    private ArrayList<String> fpd_shop_no_list = new ArrayList<String>();
    private ArrayList<String> fpd_name_list = new ArrayList<String>();
    private ArrayList<String> fcs_id_list = new ArrayList<String>();
    /**
     * passwd is the trimmed typed password; str_pass is its MD5 hex, which is what gets sent.
     */
    String str_pass, passwd;
    String SOAP_ACTION1 = "http://tempuri.org/getusernames";
    String NAMESPACE = "http://tempuri.org/";
    String METHOD_NAME1 = "getusernames";
    String response1;
    /**
     * Filled by the link task from the user_login entry; both SOAP login calls post to it.
     */
    static String str_userlogin_url;
    /**
     * Base link of the get_shops_p service; getdata appends the service name and user name to it.
     */
    String str_getdatafor_url;
    String METHOD_NAMEud = "getuserdetails";
    String SOAP_ACTIONud = "http://tempuri.org/getuserdetails";

    String SOAP_ACTION1ud = "http://tempuri.org/getusernames";
    String NAMESPACEud = "http://tempuri.org/";
    String response;
    ArrayList<String> usernames = new ArrayList<String>();
    AutoCompleteTextView u_name;
    EditText pass;
//version details
    String currentversion,latestversion;
    /**
     * Numeric forms of the version strings; latver stays null when scraping or parsing fails.
     */
    Double curver,latver;

    //servicelink
    // The service-link directory; the system property rationshop.servicelink points it elsewhere.
    String URLsl = System.getProperty("rationshop.servicelink", "http://203.0.113.10/kgis_app_services/generalservice.asmx");
    String SOAP_ACTIONsl = "http://tempuri.org/generalservice_getservicenamelink";
    String NAMESPACEsl = "http://tempuri.org/";
    String METHOD_NAMEsl = "generalservice_getservicenamelink";
    /**
     * str_service_name_getdata holds the literal service name, reused as a path segment in the
     * data URL.
     */
    static String  str_service_name_getdata,str_service_name_insert;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);
        // The internet and GPS checks only raise dialogs; startup carries on underneath them.
        checkINT_STATUS();
        checkGPS_STATUS();
        getCurrentVersion();
        opendatabase();
        // Starts endpoint discovery; the user-name fetch is chained from its result.
        new SoapAccessTaskservicelink().execute();
        // Cached connection state; the click handler refreshes it, and getdata reads whatever was
        // stored last.
        Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        progress.setVisibility(View.GONE);
        pass = (EditText)findViewById(R.id.pass);
        login = (Button) findViewById(R.id.login);
        u_name = (AutoCompleteTextView) findViewById(R.id.uname);

        aa = this;
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshed here so getdata sees the state at the moment of this click, not at
                // startup.
                Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                u_na = u_name.getText().toString().trim();
                passwd = pass.getText().toString().trim();
                // The hash is computed before the emptiness checks, so it exists even when the
                // request is not sent.
                str_pass = MD5_Hash(passwd);
                if((wifi != null && wifi.isConnected())||(data != null && data.isConnected()))
                {
                    // A trimmed empty name gives the username toast; a blank password gives the
                    // password toast; only when both are filled does the request go out.
                    if (u_na !="" && !u_na.equals("")) {
                        if (passwd !="" && !passwd.equals("")) {
                            SoapAccessTask sat = new SoapAccessTask();
                            sat.execute();
                            // Clearing the box does not change the request, because the task reads
                            // u_na and str_pass from fields rather than from the view.
                            pass.setText("");
                        } else {
                            Toast.makeText(LoginActivity1.this, "Please enter the password...", Toast.LENGTH_LONG).show();
                        }

                    }else{
                        Toast.makeText(LoginActivity1.this, "Please enter the username...", Toast.LENGTH_LONG).show();
                    }

                }else{
                    Toast.makeText(LoginActivity1.this, "No internet...Please enable your internet...", Toast.LENGTH_LONG).show();
                }
            }
        });
    }



    /**
     * Digests the platform-default-charset bytes of s and renders them as lowercase hex of a
     * non-negative BigInteger.
     */
    public static String MD5_Hash(String s) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(s.getBytes());
        // Signum 1 keeps the value positive, but leading zero bytes vanish: a digest starting 0x0a
        // gives a string starting with "a", so the result can be shorter than 32 characters.
        String hash = new BigInteger(1, m.digest()).toString(16);
        return hash;
    }

    /**
     * Only the GPS provider is tested; if it is off, a non-cancellable alert offers settings or
     * exit.
     */
    private void checkGPS_STATUS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!locationEnabled) {
            showEnableGpsAlert();
        }
    }
    private void showEnableGpsAlert() {

        // The material alert theme is applied by wrapping the context, not through the builder's
        // theme argument.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        alertDialogBuilder
                .setTitle("GPS DISABLED!")
                .setMessage("Please enable GPS/Location service")
                .setCancelable(false)
                .setNegativeButton("Close app",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Finishing this activity ends the login screen, which here is the
                                // app's entry point.
                                finish();
                            }
                        })
                .setPositiveButton("ENABLE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings; nothing rechecks GPS when
                                // the user comes back.
                                startActivity(callGPSSettingIntent);
                            }
                        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    /**
     * Reads the installed versionName and then starts the store scrape, whose result is compared
     * with curver.
     */
    private void getCurrentVersion() {

        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        currentversion = pInfo.versionName;
        // versionName must be a plain decimal such as 1.5; Double.parseDouble throws on a form
        // like 1.2.3.
        curver=Double.parseDouble(currentversion);
        // Runs only after curver is set, because onPostExecute compares against it.
        new GetLatestVersion().execute();
    }

    /**
     * Non-cancellable, so the user must either open the store listing or close the app.
     */
    private void showUpdateDialog() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoginActivity1.this);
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
        // Kept in the dialog field; builder.show() both creates and displays it.
        dialog = builder.show();
    }
    /**
     * Asks the user_login endpoint for all user names, with no parameters, and feeds them to the
     * autocomplete adapter.
     */
    public class SoapAccessTaskusernames extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(str_userlogin_url);
                androidHttpTransport.call(SOAP_ACTION1, envelope);
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                // response1 is shared with the link task; the two normally run one after the other
                // because this task is started from the link task's onPostExecute.
                response1 = result.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // This marker is not JSON, so onPostExecute hits JSONException and the adapter is
                // never set.
                response1 = "Error occured";
            }
            return response1;
        }

        @Override
        public void onPostExecute(String result) {
            Log.d("SOAPRES2",result);
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject1 = array.getJSONObject(i);
                    // Each name also overwrites the jsonObject1 field, which therefore ends up
                    // holding the last name.
                    LoginActivity1.this.jsonObject1 = jsonObject1.getString("shop_fngetusernames");
                    usernames.add(LoginActivity1.this.jsonObject1);
                }
                // setadapter binds only when at least one name was collected.
                setadapter();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Queries the service-link directory, which returns a JSON array of service_name/service_link
     * pairs for this app.
     */
    public class SoapAccessTaskservicelink extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject(NAMESPACEsl, METHOD_NAMEsl);
            // These fixed values select the app's production entry set for version v1 in the
            // directory.
            request.addProperty("appl_name","rationshop_mob");
            request.addProperty("service_type", "production");
            request.addProperty("app_version", "v1");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URLsl);
                androidHttpTransport.call(SOAP_ACTIONsl, envelope);
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                response1 = result.toString();
            } catch (Exception e) {
                e.printStackTrace();
                response1 = "Error occured";
            }
            return response1;
        }

        @Override
        public void onPostExecute(String result) {
            Log.d("SOAPRES1",result);
            try {
                JSONArray array = new JSONArray(result);
                for(int i=0;i<array.length();i++) {
                    JSONObject jsonObject1 = array.getJSONObject(i);
                    // Only user_login and get_shops_p are recognised; other entries are skipped,
                    // and a repeated name overwrites the earlier link.
                    if (jsonObject1.getString("service_name").equals("user_login")) {
                        str_userlogin_url = jsonObject1.getString("service_link");
                        Log.d("loginurl", str_userlogin_url);
                    }
                    else if (jsonObject1.getString("service_name").equals("get_shops_p")) {
                        str_getdatafor_url = jsonObject1.getString("service_link");
                        str_service_name_getdata = jsonObject1.getString("service_name");
                        Log.d("getdataurl",str_getdatafor_url);
                        Log.d("getservicenane",str_service_name_getdata);
                    }
                }
                // The user names come from the user_login service, known only from here on.
                new SoapAccessTaskusernames().execute();

            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the reply is not a JSON array, including the error marker; the
                // user-name fetch is then never started.
                Toast.makeText(LoginActivity1.this, "Unable to reach the server...Please try again later", Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Scrapes the public store page for the published version; the returned empty JSONObject
     * carries no data.
     */
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                //It retrieves the latest version by scraping the content of current version from play store at runtime
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=com.melbenix.Rationshop").get();
                // first() is null when no softwareVersion element exists; the resulting exception
                // is caught below and leaves latestversion null.
                latestversion = doc.getElementsByAttributeValue("itemprop", "softwareVersion")
                        .first()
                        .text();
                Log.d("version",latestversion);
                // Parsing can fail after latestversion is set, leaving latver null; that is why
                // onPostExecute checks both.
                latver=Double.parseDouble(latestversion);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

//            show dialog
            if (latestversion != null) {
                // E.g. installed 1.5 and scraped 1.6 shows the dialog; equal or lower versions do
                // nothing.
                if (latver != null && curver<latver) {
                    // Skips the dialog when the activity is already closing, such as after "Close
                    // app" on the GPS alert.
                    if (!isFinishing()) {
                        showUpdateDialog();
                    }
                }
            } else {
                super.onPostExecute(jsonObject);
            }
        }
    }


    /**
     * Sends the user name and the MD5 hex of the password to getuserdetails on the login endpoint.
     */
    public class SoapAccessTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            // create a request
            SoapObject request = new SoapObject(NAMESPACEud, METHOD_NAMEud);
            request.addProperty("username",u_na);
            Log.d("username",u_na);
            request.addProperty("pwd",str_pass);

            // create and send the envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(str_userlogin_url);
                androidHttpTransport.call(SOAP_ACTIONud, envelope);
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                response = result.toString();
            } catch (Exception e) {
                e.printStackTrace();
                response = "Error occured";
            }
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            // get the answer from the response
            Log.d("PASSRES","'"+result+"'");
            // Only these two exact strings count as failure; any other reply, even an empty one,
            // is treated as a successful login.
            if (result.equals("Your Password is wrong")) {
                Toast.makeText(LoginActivity1.this, "Please enter proper credentials...", Toast.LENGTH_LONG).show();
           }else if (result.equals("Error occured")) {
              Toast.makeText(LoginActivity1.this, "Please enter proper credentials...", Toast.LENGTH_LONG).show();
            } else {


                getdata();
                }
           }


    }

    /**
     * Downloads the logged-in user's shops with a GET and, on success, stores them and moves to
     * Changepassword.
     */
    public void getdata() {
        // Uses the wifi and data fields saved at the last click, not a fresh query.
        if(!((wifi != null && wifi.isConnected())||(data != null && data.isConnected()))){
            Toast.makeText(LoginActivity1.this, "Please Enable your INTERNET connection....", Toast.LENGTH_LONG).show();
        }else{
            Log.d("GETDATAURL",str_getdatafor_url+str_service_name_getdata +"/"+u_na);
            progress.setVisibility(View.VISIBLE);
            // URL is link + service name + "/" + user name, with nothing inserted between the
            // first two, so the link must carry its own trailing separator.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, str_getdatafor_url+str_service_name_getdata +"/"+u_na,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Cleared first so a retry does not add rows in memory on top of the
                            // last attempt.
                            block_list.clear();
                            fpd_id_list.clear();
                            fpd_shop_no_list.clear();
                            fpd_name_list.clear();
                            fcs_id_list.clear();
                            Log.d("resss1",response);
                            try {
                                array = new JSONArray(response);
                                Log.d("entered",String.valueOf(array.length()));
                                for (int i = 0; i < array.length(); i++) {
                                    Log.d("entered",String.valueOf(array.length()));
                                    jsonObject = array.getJSONObject(i);
                                    // Every row needs all five keys; one missing key throws, the
                                    // whole download is reported as failed, and nothing is
                                    // inserted because the insert runs after the loop.
                                    block_list.add(jsonObject.getString("block"));
                                    fpd_id_list.add(jsonObject.getString("fpd_id"));
                                    fpd_shop_no_list.add(jsonObject.getString("fpd_shop_no"));
                                    fpd_name_list.add(jsonObject.getString("fpd_name"));
                                    fcs_id_list.add(jsonObject.getString("fcs_id"));
                                }
                                Toast.makeText(LoginActivity1.this, "Data Downloaded Successfully", Toast.LENGTH_LONG).show();
                                insertdatatodb();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progress.setVisibility(View.GONE);
                                Toast.makeText(LoginActivity1.this, "Data download failed...Please try again", Toast.LENGTH_LONG).show();
                                // Returns so that a failed parse never opens Changepassword.
                                return;
                            }
                            progress.setVisibility(View.GONE);
                            Intent in = new Intent(LoginActivity1.this,Changepassword.class);
                            startActivity(in);
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("errr",String.valueOf(error));
                    progress.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity1.this, "Data download failed...Please try again", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // Sets a JSON content type on the request even though a GET here sends no
                    // body.
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // The queue is created lazily once and reused by later attempts.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Local variables shadow the fields, so this check only shows the alert and caches nothing.
     */
    private void checkINT_STATUS() {
        ConnectivityManager Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Alerts only when neither wifi nor mobile data is connected.
        if ((wifi == null || !wifi.isConnected()) && (data == null || !data.isConnected())) {
            showEnableInternetAlert();
        }
    }
    private void showEnableInternetAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        alertDialogBuilder
                .setTitle("INTERNET DISABLED!")
                .setMessage("Do you want to enable your internet..??")
                .setCancelable(false)
                .setNegativeButton("close app",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                .setPositiveButton("ENABLE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the general settings screen, not a network-specific page.
                                Intent callInternetSettingIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                startActivity(callInternetSettingIntent);
                            }
                        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    /**
     * With threshold 1, suggestions appear after the first typed character.
     */
    public void setadapter() {
        if (usernames.size()!=0){
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, usernames);
            u_name.setAdapter(adapter);
            u_name.setThreshold(1);
        }
    }
    public void opendatabase(){
        // Creates the file if it is missing; the Rationshop table must already exist for the
        // inserts to work.
        db = openOrCreateDatabase("RATIONDB", Context.MODE_PRIVATE, null);

    }
    /**
     * Appends one row per downloaded shop with status and del fixed to 'no'. A second successful
     * login inserts the same rows again, since nothing here deletes or checks for them.
     */
    public void insertdatatodb(){
        String ss = null;
        for (int i = 0;i<block_list.size();i++){
            Log.d("count",String.valueOf(block_list.size()));
            ss="INSERT INTO "
                    + "Rationshop(fcs_id,block,fpd_id,fpd_shop_no,fpd_name,status,del)"
                    + " VALUES(?,?,?,?,?,'no','no');";
            // Values are bound as arguments in the column order fcs_id, block, fpd_id,
            // fpd_shop_no, fpd_name, and index i keeps the five lists aligned.
            db.execSQL(ss, new Object[]{fcs_id_list.get(i), block_list.get(i),
                    fpd_id_list.get(i), fpd_shop_no_list.get(i), fpd_name_list.get(i)});
            Log.d("VALUES",ss);
        }
    }

}
