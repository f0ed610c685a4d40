/*
 * Lets the logged-in user change a password through a SOAP web service. The click handler checks
 * that all three fields are filled and that the new password matches its confirmation. It stores
 * MD5 hex hashes of the old and new passwords in the str_old and str_new fields, then starts
 * Matchpassword. Matchpassword reads those fields and the user name held in LoginActivity1, calls
 * the service, and turns its exact reply text into a dialog or toast. The connectivity check runs
 * once at creation and only warns; it does not stop the form from being used.
 */
package com.melbenix.Rationshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Changepassword extends Activity {

    /**
     * Input fields are looked up in onCreate. The hashed values in str_old and str_new are written
     * by the click handler and read later on the background thread, so they must be set before
     * Matchpassword is executed.
     */
    EditText old_pass,new_pass,new_passconfirm;
    String str_old,str_new,str_newconfirm;
    /**
     * Holds the last service reply, or the fallback text "Error occured" when the call throws.
     */
    String response1;
    Button submit;
    Activity activity;


    /**
     * The operation name, SOAPAction header and namespace must match the service's contract
     * exactly; doInBackground combines them to build the request.
     */
    String METHOD_NAME = "changepasswordbyreservoir";
    String SOAP_ACTION = "http://tempuri.org/changepasswordbyreservoir";
    String NAMESPACE = "http://tempuri.org/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        // This only shows an alert when neither Wi-Fi nor mobile data is connected; the layout and
        // listeners below are still set up.
        checkINT_STATUS();

        old_pass = (EditText) findViewById(R.id.oldpass);
        new_pass = (EditText) findViewById(R.id.newpass);
        new_passconfirm = (EditText) findViewById(R.id.newpassconfirm);
        submit = (Button) findViewById(R.id.submit);
        activity = this;

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old = old_pass.getText().toString().trim();
                // Hashing runs before the empty checks, so an empty field still produces a hash,
                // but that value is never sent because validation stops first.
                str_old = MD5_Hash(old);
                String neww = new_pass.getText().toString().trim();
                str_new = MD5_Hash(neww);
                str_newconfirm = new_passconfirm.getText().toString().trim();
                if (old.equals("") || old == "" ) {
                    Toast.makeText(Changepassword.this, "Please enter Old Password", Toast.LENGTH_LONG).show();
                } else if (neww.equals("")) {
                    Toast.makeText(Changepassword.this, "Please enter New Password", Toast.LENGTH_LONG).show();
                } else if (str_newconfirm.equals("")) {
                    Toast.makeText(Changepassword.this, "Please confirm New Password", Toast.LENGTH_LONG).show();
                } else if (neww.equals(str_newconfirm)) {
                    new Matchpassword().execute();
                    // Clearing the fields right after execute does not affect the request, because
                    // the task reads the already hashed str_old and str_new, not the EditTexts.
                    old_pass.setText("");
                    new_pass.setText("");
                    new_passconfirm.setText("");

                } else {
                    Toast.makeText(Changepassword.this, "Password confirmation failed..Please confirm it properly", Toast.LENGTH_LONG).show();
                    old_pass.setText("");
                    new_pass.setText("");
                    new_passconfirm.setText("");
                }
            }
        });

    }

    /**
     * Returns the MD5 digest as lowercase hex. BigInteger with signum 1 treats the bytes as
     * unsigned, and toString(16) drops leading zeros, so a digest starting with byte 0x0A gives 31
     * characters instead of 32.
     */
    public static String MD5_Hash(String s) {
        MessageDigest m = null;

        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(s.getBytes());
        String hash = new BigInteger(1, m.digest()).toString(16);
        return hash;
    }
    /**
     * Runs the SOAP call off the UI thread and hands the reply string to onPostExecute on the UI
     * thread; the String params are ignored.
     */
    public class Matchpassword extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("username", LoginActivity1.u_na);
            Log.d("username", LoginActivity1.u_na);

            request.addProperty("current_pwd", str_old);

            request.addProperty("new_pwd", str_new);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // Tells ksoap2 to encode the request in the style .NET web services expect.
            envelope.dotNet = true;
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(LoginActivity1.str_userlogin_url);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A reply that is not a SoapPrimitive fails the cast and, like network errors, is
                // caught below.
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

                response1 = result.toString();


            } catch (Exception e) {
                e.printStackTrace();
                response1 = "Error occured";
            }
            return response1;
        }

        public void onPostExecute(String response1) {
            Log.d("response", response1);
            // Replies are matched by exact text; any other reply, including the fallback "Error
            // occured", falls through to the retry toast.
            if (response1.equals("Password has been changed successfully")){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(Changepassword
                        .this, android.R.style.Theme_Material_Light_Dialog_Alert));


                alertDialogBuilder.setTitle("Password changed successfully");
                alertDialogBuilder
                        .setMessage("")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens MapsActivity without finishing this screen, so Back
                                // returns here.
                                Intent i = new Intent(Changepassword.this, MapsActivity.class);
                                startActivity(i);

                            }
                        });

                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
            else if (response1.equals("Your current password and new password should not be same"))
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(Changepassword
                        .this, android.R.style.Theme_Material_Light_Dialog_Alert));


                alertDialogBuilder.setTitle("Your current password and new password should not be same");
                alertDialogBuilder
                        .setMessage("")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alert = alertDialogBuilder.create();
                alert.show();

            }
            else if (response1.equals("Entered Current Password is wrong"))
            {


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(Changepassword
                        .this, android.R.style.Theme_Material_Light_Dialog_Alert));


                alertDialogBuilder.setTitle("Entered Current Password is wrong");
                alertDialogBuilder
                        .setMessage("")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
            else
            {
                Toast.makeText(Changepassword.this, "Unable to change password...Please try again", Toast.LENGTH_LONG).show();
            }

        }
    }




    //**Method to check Network connectivity
    private void checkINT_STATUS() {
        ConnectivityManager Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A missing NetworkInfo for a type (null) counts as disconnected, so the alert shows only
        // when both types are absent or down.
        if ((wifi == null || !wifi.isConnected()) && (data == null || !data.isConnected())) {
            showEnableInternetAlert();
        }
    }

    //*Method to call when Network not Available
    private void showEnableInternetAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));

        alertDialogBuilder.setTitle("INTERNET DISABLED!");
        alertDialogBuilder.setMessage("Do you want to enable your internet..??")
                .setCancelable(false)
                .setNegativeButton("close app",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }
                )
                .setPositiveButton("ENABLE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the general Settings screen rather than a network-specific
                                // page, and this activity stays open underneath.
                                Intent callInternetSettingIntent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(callInternetSettingIntent);
                            }
                        }
                );

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


}
