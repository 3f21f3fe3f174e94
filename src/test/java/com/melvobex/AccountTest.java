/*
 * Robolectric tests that drive the real login, password reset, permission, drawer, availability
 * and logout screens against the seeded backend set up by AppRun. They check outcomes through
 * toasts, visible screen text, stored preferences and the backend's JSON state. Every test starts
 * from a fresh backend, so changes made in one test do not carry into the next. Helpers such as
 * on, until and tap wait for screens and replies. signOut goes through the drawer's Logout item
 * and its confirmation dialog.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.MyService;
import com.melvobex.Login.ForgotPassword;
import com.melvobex.Login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Signing in and out, resetting a password, the permission screen, the drawer and availability. */
public class AccountTest extends AppRun {
    @Test
    public void signInRefusesWrongPasswordAndEmptyFields() {
        launchApp();
        on(LoginActivity.class);
        tap(R.id.btnLogin);
        // The email is checked before the password, so the first tap with both fields empty toasts
        // only about the email.
        assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
        type(R.id.edEmail, "alex@melvobex.example");
        tap(R.id.btnLogin);
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        type(R.id.edPwd, "wrong");
        tap(R.id.btnLogin);
        // This waits instead of asserting at once because the message appears only after the
        // backend answers the sign-in.
        until(() -> "The email or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in leaves the user on the login screen.
        assertTrue(current() instanceof LoginActivity);
    }

    @Test
    public void resetPasswordSendsALinkToAKnownEmail() {
        launchApp();
        on(LoginActivity.class);
        tap(R.id.tvForgotPwd);
        on(ForgotPassword.class);
        type(R.id.edEmail, "nobody@melvobex.example");
        tap(R.id.btnSend);
        // An unknown address is tried first; the same screen then accepts a known one.
        until(() -> "No account uses that email.".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.edEmail, "sam@melvobex.example");
        tap(R.id.btnSend);
        until(() -> "We have sent a link to reset your password to sam@melvobex.example.".equals(ShadowToast.getTextOfLatestToast()));
        // The reset record the backend stored names user 102, the seeded driver whose email is
        // sam's.
        assertEquals("102", backend.list("password_resets").get(0).getAsJsonObject().get("user_id").getAsString());
    }

    @Test
    public void signingInWithoutLocationAsksForIt() {
        launchApp();
        on(LoginActivity.class);
        type(R.id.edEmail, "alex@melvobex.example");
        type(R.id.edPwd, "Driver#2024");
        tap(R.id.btnLogin);
        // The device has not yet granted location, so signing in leads to the permission screen
        // instead of Dashboard.
        AllowPermission screen = on(AllowPermission.class);
        allowLocation();
        tap(R.id.btnAllow);
        // Robolectric does not deliver the permission answer itself, so the test passes request
        // code 1 and result 0, which is PackageManager.PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        on(Dashboard.class);
    }

    @Test
    public void drawerShowsTheAccountsItemsAndHeader() {
        signInAlex();
        String alex = drawerText();
        // drawerText wraps each visible text in brackets, so the header shows the pending earnings
        // label and 85.50 as two separate texts.
        assertTrue(alex, alex.contains("Alex Morgan") && alex.contains("[Pending earnings] [85.50]"));
        for (String item : new String[]{"Create Job", "Transfer Requests", "Depots", "Heat map", "Referral Code", "Logout"}) {
            assertTrue(item, alex.contains(item));
        }
        signOut();
        until(() -> current() instanceof LoginActivity);
        // signIn skips relaunching the app here because signing out already left LoginActivity on
        // top.
        signIn("sam@melvobex.example", "Courier#2024");
        String sam = drawerText();
        assertTrue(sam, sam.contains("Sam Taylor") && sam.contains("Logout"));
        // Sam's drawer lacks every item that Alex has, apart from Logout.
        for (String item : new String[]{"Create Job", "Transfer Requests", "Depots", "Heat map", "Referral Code"}) {
            assertFalse(item, sam.contains(item));
        }
    }

    @Test
    public void goingAvailableStartsTheLocationServiceAndBack() {
        signInAlex();
        goAvailable("101");
        // goAvailable returns only once the backend marks driver 101 available, and by then the
        // service started next must be MyService.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        tap(R.id.rlAvailable);
        // Tapping the switch a second time turns availability off, which the backend records as
        // "0".
        until(() -> "0".equals(driver("101").getAsJsonObject("user_info").get("is_available").getAsString()));
    }

    @Test
    public void availabilitySwitchLockedByTheCompanyShowsItsMessage() {
        signIn("sam@melvobex.example", "Courier#2024");
        tap(R.id.rlAvailable);
        // Sam's availability is locked by the company, so the tap shows the message and the
        // backend value stays "0".
        assertTrue(screenText().contains("Your company has switched your availability off."));
        assertEquals("0", driver("102").getAsJsonObject("user_info").get("is_available").getAsString());
    }

    @Test
    public void logoutEndsTheSessionOnTheDevice() {
        signInAlex();
        signOut();
        // Logging out stores empty strings under both session keys.
        assertEquals("", CommonUtilities.getPreference(app, "U_I"));
        assertEquals("", CommonUtilities.getPreference(app, "U_Info"));
    }

    @Test
    public void signingInElsewhereForcesThisDeviceOut() {
        signInAlex();
        // Emptying the backend's sessions makes the device's session unknown, as if the account
        // had signed in on another device; the next request, sent by tapping availability, then
        // gets the session-ended reply.
        backend.state.getAsJsonObject("sessions").entrySet().clear();
        tap(R.id.rlAvailable);
        until(() -> alert() != null && screenText().contains("Your session has ended."));
        press(DialogInterface.BUTTON_POSITIVE);
        on(LoginActivity.class);
        // Confirming the dialog also clears the stored U_I value.
        assertEquals("", CommonUtilities.getPreference(app, "U_I"));
    }

    /**
     * Logs out through the drawer and its confirmation dialog, then waits until the login screen
     * is on top.
     */
    private void signOut() {
        tapDrawerItem("Logout");
        until(() -> alert() != null);
        press(DialogInterface.BUTTON_POSITIVE);
        on(LoginActivity.class);
    }
}
