/*
 * Drives the change-password screen through Robolectric against a ServiceStandIn server that is
 * started before each test and stopped after it. Each test first logs in with LoginActivity1Test's
 * helpers and builds the screen from the intent that the login starts. submit fills the three
 * fields and clicks, and answer waits for a new dialog. Field checks are read from toasts and the
 * server's verdicts from dialog titles. The last test opens the screen with the network off and no
 * mobile network info.
 */
package com.melbenix.Rationshop;

import static com.melbenix.Rationshop.TestSupport.startService;
import static com.melbenix.Rationshop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
public class ChangepasswordTest {
    /**
     * Created anew in setUp and stopped in tearDown, so each test has its own server on a free
     * port.
     */
    private ServiceStandIn service;

    @Before
    public void setUp() throws Exception {
        service = startService();
        // Creates the Rationshop table if it is absent, so the login's download has a table to
        // write into.
        TestSupport.database();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** Logs in as a user does; returns the screen that the login opens. */
    private Intent login(String password) throws Exception {
        // Cleared so that a toast from an earlier login cannot satisfy the wait below. When a
        // login is refused, no activity is started and the method returns null, as the second test
        // relies on.
        ShadowToast.reset();
        LoginActivity1 login = LoginActivity1Test.open();
        LoginActivity1Test.login(login, "surveyor2", password);
        // Waits for either outcome: a started activity when the login succeeds, or any toast when
        // it is refused.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        return shadowOf(login).getNextStartedActivity();
    }

    private void submit(Changepassword screen, String old, String neww, String confirm) {
        ((EditText) screen.findViewById(R.id.oldpass)).setText(old);
        ((EditText) screen.findViewById(R.id.newpass)).setText(neww);
        ((EditText) screen.findViewById(R.id.newpassconfirm)).setText(confirm);
        screen.findViewById(R.id.submit).performClick();
    }

    /**
     * Waits until the latest dialog differs from the one passed in, so each submit is checked
     * against its own reply and not the previous one. Pass null for the first reply.
     */
    private AlertDialog answer(AlertDialog before) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void emptyAndMismatchedFieldsGetTheirMessages() throws Exception {
        // The screen is built from the intent the login started, carrying whatever the login put
        // into it.
        Changepassword screen = Robolectric.buildActivity(Changepassword.class, login("survey456")).setup().get();
        // These four checks are answered on the device with a toast and no server call, so no wait
        // is needed. Each call leaves exactly one field wrong, in field order.
        submit(screen, "", "a", "a");
        assertEquals("Please enter Old Password", ShadowToast.getTextOfLatestToast());
        submit(screen, "survey456", "", "a");
        assertEquals("Please enter New Password", ShadowToast.getTextOfLatestToast());
        submit(screen, "survey456", "a", "");
        assertEquals("Please confirm New Password", ShadowToast.getTextOfLatestToast());
        submit(screen, "survey456", "a", "b");
        assertEquals("Password confirmation failed..Please confirm it properly", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServersAnswersShowAndTheNewPasswordLogsIn() throws Exception {
        Changepassword screen = Robolectric.buildActivity(Changepassword.class, login("survey456")).setup().get();
        submit(screen, "nope", "fresh789", "fresh789");
        // Wrong old password: the server's verdict arrives as a dialog, so the test waits for it
        // instead of reading a toast.
        AlertDialog dialog = answer(null);
        assertEquals("Entered Current Password is wrong", shadowOf(dialog).getTitle().toString());
        // Old and new passwords are equal here, which the server refuses with its own message.
        submit(screen, "survey456", "survey456", "survey456");
        dialog = answer(dialog);
        assertEquals("Your current password and new password should not be same", shadowOf(dialog).getTitle().toString());
        submit(screen, "survey456", "fresh789", "fresh789");
        dialog = answer(dialog);
        assertEquals("Password changed successfully", shadowOf(dialog).getTitle().toString());
        // Clicking OK and then idling the looper lets the click handler start the map screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MapsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // After the change the old password is refused, so login returns null and shows the
        // refusal toast, while the new password logs in and opens Changepassword again.
        assertEquals(null, login("survey456"));
        assertEquals("Please enter proper credentials...", ShadowToast.getTextOfLatestToast());
        assertEquals(Changepassword.class.getName(), login("fresh789").getComponent().getClassName());
    }

    @Test
    public void offlineOnAWifiOnlyDeviceTheAlertShowsAndAFailedChangeIsTold() throws Exception {
        Intent intent = login("survey456");
        // Stops the server before the screen opens, so the submit below cannot reach it.
        service.stop();
        TestSupport.setOnline(false);
        // With mobile info removed, only a disconnected Wi-Fi is reported. The screen must still
        // open and show the internet alert, and the submit's failure is told with a toast.
        TestSupport.noMobileRadio();
        Changepassword screen = Robolectric.buildActivity(Changepassword.class, intent).setup().get();
        assertEquals("INTERNET DISABLED!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        submit(screen, "survey456", "fresh789", "fresh789");
        waitFor(() -> "Unable to change password...Please try again".equals(ShadowToast.getTextOfLatestToast()));
    }
}
