/*
 * Tests what the splash screen does before login, driven by company settings on the test backend:
 * the optional and forced update prompts, the maintenance screen with its retry, and the
 * no-network prompt. The offline tests share startOffline, which clears the shadow network before
 * launch, and online, which restores a connected Wi-Fi network. The last test opens the jobs
 * screen with no one signed in.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.melvobex.Config.Maintenance_Activity;
import com.melvobex.Login.LoginActivity;

import org.junit.Test;

/** The splash screen's routing: update prompts, maintenance (401) and the offline prompt. */
public class StartTest extends AppRun {
    @Test
    public void optionalUpdateCanBeSkipped() {
        backend.company().addProperty("latest_app_version", 190);
        launchApp();
        until(() -> alert() != null);
        assertTrue(screenText().contains("A new version of the app is available."));
        // The negative button skips the optional update and lets the start go on to login.
        press(DialogInterface.BUTTON_NEGATIVE);
        on(LoginActivity.class);
    }

    @Test
    public void forcedUpdateOffersOnlyUpdate() {
        // A minimum version makes the update compulsory: the prompt has no negative button.
        backend.company().addProperty("min_app_version", 190);
        launchApp();
        until(() -> alert() != null);
        assertTrue(hasButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(hasButton(DialogInterface.BUTTON_NEGATIVE));
        settle();
        // The prompt cannot be dismissed, so after settling the app is still on the splash screen.
        assertTrue(current() instanceof SplashScreen);
    }

    @Test
    public void maintenanceScreenRetriesUntilTheServiceIsBack() {
        backend.company().addProperty("maintenance", true);
        launchApp();
        Maintenance_Activity m = on(Maintenance_Activity.class);
        assertEquals("We are updating our systems. Please try again in a few minutes.", ((TextView) m.findViewById(R.id.txtUm)).getText().toString());
        // While maintenance is still on, trying again keeps the maintenance screen.
        tap(R.id.ivTryAgain);
        assertTrue(current() instanceof Maintenance_Activity);
        backend.company().addProperty("maintenance", false);
        // Once the flag is cleared, the same button leads on to login.
        tap(R.id.ivTryAgain);
        on(LoginActivity.class);
    }

    /** The app starts with no network. */
    private ConnectivityManager startOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        launchApp();
        // Settles so the offline prompt is already up when the test looks for it.
        settle();
        return cm;
    }

    /**
     * A connected Wi-Fi network, so any check of the active network passes.
     */
    private static void online(ConnectivityManager cm) {
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    @Test
    public void offlinePromptSendsAgainOnceOnline() {
        ConnectivityManager cm = startOffline();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(screenText().contains("OK, I got it"));
        // The network must be back before btnYes is tapped, because that tap retries the start.
        online(cm);
        prompt.findViewById(R.id.btnYes).performClick();
        on(LoginActivity.class);
    }

    @Test
    public void stillOfflineTheStartOffersToTryAgain() {
        ConnectivityManager cm = startOffline();
        // Tapping btnYes while still offline gives a second prompt, an alert with a positive
        // button, instead of login.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        settle();
        assertTrue(screenText(), hasButton(DialogInterface.BUTTON_POSITIVE) && screenText().contains("Please check your internet connection"));
        online(cm);
        press(DialogInterface.BUTTON_POSITIVE);
        on(LoginActivity.class);
    }

    @Test
    public void theJobsScreenWithoutASignedInDriverGoesBackToTheStart() {
        // Opens the jobs screen directly with no driver signed in, skipping the splash screen.
        launch(new android.content.Intent(app, Dashboard.class));
        on(LoginActivity.class);
    }
}
