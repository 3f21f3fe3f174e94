/*
 * Tests the account screens reached from the drawer: changing the password, setting the break
 * time, asking for a profile change, connecting Stripe, and About. myAccount waits until the
 * account screen shows the driver's name and a 5 before each test goes on. Results are read from
 * toasts, the screen text and the driver 101 record in the backend.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.Uri;

import com.melvobex.Login.LoginActivity;
import com.melvobex.Profile.ChangePasswordActivity;
import com.melvobex.Profile.ChangeProfileActivity;
import com.melvobex.Stripe.StripeConnectWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My account: the details, the password, the break time, a change request, Stripe; and About. */
public class ProfileTest extends AppRun {
    private void myAccount() {
        signInAlex();
        tapDrawerItem("My Account");
        // Both texts are checked, so the test does not start before the account data has filled
        // in.
        until(() -> screenText().contains("Alex Morgan") && screenText().contains("5"));
    }

    @Test
    public void aChangedPasswordIsTheOneThatSignsInNext() {
        myAccount();
        tap(R.id.txtChangePassword);
        on(ChangePasswordActivity.class);
        type(R.id.editPassword, "NewRoute#77");
        // The confirmation differs by one character, so the first tap is refused with
        // val_confirm_pwd.
        type(R.id.editConfirmPassword, "NewRoute#78");
        tap(R.id.btnChangePassword);
        assertEquals(app.getString(R.string.val_confirm_pwd), ShadowToast.getTextOfLatestToast());
        type(R.id.editConfirmPassword, "NewRoute#77");
        tap(R.id.btnChangePassword);
        on(LoginActivity.class);
        // After the change, the login screen is the only activity in running that is not
        // destroyed.
        assertEquals(1, running.stream().filter(c -> !c.get().isDestroyed()).count());
        type(R.id.edEmail, "alex@melvobex.example");
        // The old password must now fail, and signIn below must succeed with the new one.
        type(R.id.edPwd, "Driver#2024");
        tap(R.id.btnLogin);
        until(() -> "The email or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        signIn("alex@melvobex.example", "NewRoute#77");
    }

    @Test
    public void theBreakTimeIsSavedWithinItsLimits() {
        myAccount();
        tap(R.id.txtBreakTime);
        type(R.id.edtChangeTime, "12");
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> driver("101").getAsJsonObject("user_info").get("break_time").getAsInt() == 12);
        until(() -> "Your break time is 12 minutes.".equals(ShadowToast.getTextOfLatestToast()));
        tap(R.id.txtBreakTime);
        // An empty value is refused with str_break_time_empty, checked right after the press
        // without until.
        type(R.id.edtChangeTime, "");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.str_break_time_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProfileChangeIsAskedFromTheAccountScreen() {
        myAccount();
        tap(R.id.profile_pic);
        on(ChangeProfileActivity.class);
        // Sending with nothing typed is refused first with enter_profile_change_data.
        tap(R.id.btnSend);
        assertEquals(app.getString(R.string.enter_profile_change_data), ShadowToast.getTextOfLatestToast());
        type(R.id.edChangeProfile, "My van is now a Ford Transit.");
        tap(R.id.btnSend);
        until(() -> driver("101").has("change_requests"));
        // The request is stored in a change_requests array on the driver record, the typed text
        // being its first entry.
        assertEquals("My van is now a Ford Transit.", driver("101").getAsJsonArray("change_requests").get(0).getAsString());
    }

    @Test
    public void stripeDoesNotConfirmTheAccountSoItStaysUnconnected() throws Exception {
        myAccount();
        tap(R.id.btnConnectToStripe);
        StripeConnectWebViewActivity stripe = on(StripeConnectWebViewActivity.class);
        // the page the screen opened offers to authorise; its link goes to the redirect address with a code
        String page = new String(new java.net.URL(org.robolectric.Shadows.shadowOf((android.webkit.WebView) view(R.id.webview)).getLastLoadedUrl())
                .openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // The authorise link is found in the page by its id, and its href must carry a code
        // beginning with ac_.
        java.util.regex.Matcher authorise = java.util.regex.Pattern.compile("id=\"authorise\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, authorise.find() && authorise.group(1).contains("code=ac_"));
        // onUrl is called directly through reflection with that address, as if the web view had
        // followed the link.
        ReflectionHelpers.callInstanceMethod(stripe, "onUrl", ReflectionHelpers.ClassParameter.from(Uri.class, Uri.parse(authorise.group(1))));
        on(Dashboard.class);
        assertTrue(ShadowToast.showedToast("Stripe could not confirm your account. Please try again later."));
        // stripe_connected stays 0 after the failed confirmation.
        assertEquals(0, driver("101").getAsJsonObject("user_info").get("stripe_connected").getAsInt());
    }

    @Test
    public void aboutShowsTheCompanysAddressAndEmail() {
        signInAlex();
        tapDrawerItem("About");
        until(() -> screenText().contains("12 Harbour Road, Leeds LS1 4AB") && screenText().contains("dispatch@melvobex.example"));
    }
}
