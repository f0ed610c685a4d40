/*
 * Tests the login screen with Robolectric against a ServiceStandIn server started for each test.
 * open and login are static so ChangepasswordTest can reuse them. open waits until the user-name
 * field has its adapter, which is set after setup returns, and login fills both fields and clicks
 * without waiting. The tests cover the service-link lookup and name suggestions, refusals on the
 * device and by the server, downloading a user's shops into the Rationshop table, failing calls,
 * and the offline alert.
 */
package com.melbenix.Rationshop;

import static com.melbenix.Rationshop.TestSupport.count;
import static com.melbenix.Rationshop.TestSupport.startService;
import static com.melbenix.Rationshop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ArrayAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servicestandin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivity1Test {
    private ServiceStandIn service;

    @Before
    public void setUp() throws Exception {
        service = startService();
        // The URL is a static field that outlives a test. Clearing it makes the first test's
        // assertion prove the link was fetched again from this test's server.
        LoginActivity1.str_userlogin_url = null;
        TestSupport.database();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    static LoginActivity1 open() throws Exception {
        final LoginActivity1 activity = Robolectric.buildActivity(LoginActivity1.class).setup().get();
        // The adapter is set some time after setup returns, so typing before this wait would find
        // no suggestions.
        waitFor(() -> activity.u_name.getAdapter() != null);
        return activity;
    }

    /**
     * Does not wait, so each caller waits for whatever the click leads to.
     */
    static void login(LoginActivity1 activity, String user, String password) {
        activity.u_name.setText(user);
        ((EditText) activity.findViewById(R.id.pass)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void opensWithTheServiceLinksAndOffersTheUserNames() throws Exception {
        LoginActivity1 activity = open();
        // The user-login URL is the service link with "generalservice" replaced by "user_login",
        // so a link ending in /generalservice gives one ending in /user_login.
        assertEquals(service.serviceLinkUrl().replace("generalservice", "user_login"), LoginActivity1.str_userlogin_url);
        AutoCompleteTextView name = activity.u_name;
        assertEquals(1, name.getThreshold());
        name.setText("s");
        assertEquals(true, name.enoughToFilter());
        ((ArrayAdapter<?>) name.getAdapter()).getFilter().filter("s");
        waitFor(() -> name.getAdapter().getCount() == 2);
        assertEquals("surveyor1", name.getAdapter().getItem(0));
    }

    @Test
    public void loginRefusesMissingOrWrongCredentials() throws Exception {
        LoginActivity1 activity = open();
        // Empty fields are refused at once with a toast. Only the wrong password needs the server,
        // so only that case is waited for.
        login(activity, "", "field123");
        assertEquals("Please enter the username...", ShadowToast.getTextOfLatestToast());
        login(activity, "surveyor1", "");
        assertEquals("Please enter the password...", ShadowToast.getTextOfLatestToast());
        login(activity, "surveyor1", "wrong");
        waitFor(() -> "Please enter proper credentials...".equals(ShadowToast.getTextOfLatestToast()));
        // count(null) counts every row, so a refused login has written nothing to the table.
        assertEquals(0, count(null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginDownloadsTheUsersShopsThenOpensChangePassword() throws Exception {
        LoginActivity1 activity = open();
        login(activity, "surveyor1", "field123");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Changepassword.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Data Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        // The server's data gives this user four shops, stored with status and del both 'no'. The
        // row with fcs_id 1003 is then read back column by column.
        assertEquals(4, count("status='no' AND del='no'"));
        Cursor c = TestSupport.database().rawQuery("SELECT fcs_id,block,fpd_id,fpd_shop_no,fpd_name FROM Rationshop WHERE fcs_id=1003", null);
        c.moveToFirst();
        assertEquals("Anekal|FPD-12|S-201|Annapoorna Ration Depot", c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
        c.close();
    }

    @Test
    public void failedCallsAreToldAndTheSpinnerHides() throws Exception {
        LoginActivity1 activity = open();
        // Points the data download at port 1 on loopback, so the download after a good login
        // fails. The spinner must then be hidden and no screen started.
        activity.str_getdatafor_url = "http://127.0.0.1:1/";
        login(activity, "surveyor1", "field123");
        waitFor(() -> "Data download failed...Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.progress.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With the server stopped, a login screen opened afresh cannot fetch its links and says so
        // with a toast.
        service.stop();
        Robolectric.buildActivity(LoginActivity1.class).setup();
        waitFor(() -> "Unable to reach the server...Please try again later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineOnAWifiOnlyDeviceTheAlertShowsAndLoginSaysNoInternet() throws Exception {
        // Both network types are set to disconnected, and then the mobile info is removed. The
        // alert shows when the screen opens, and login is refused on the device without a wait.
        TestSupport.setOnline(false);
        TestSupport.noMobileRadio();
        LoginActivity1 activity = Robolectric.buildActivity(LoginActivity1.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("INTERNET DISABLED!", shadowOf(alert).getTitle().toString());
        login(activity, "surveyor1", "field123");
        assertEquals("No internet...Please enable your internet...", ShadowToast.getTextOfLatestToast());
    }
}
