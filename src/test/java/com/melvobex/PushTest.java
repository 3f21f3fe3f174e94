/*
 * Tests how pushes are handled: an alert in the foreground, a notification in the background,
 * unread counts and stored values, and a tap on a notification opening the right screen. Pushes
 * are string maps whose n_type selects the handling; the local push(type, message) builds them and
 * AppRun's push(Map) delivers them. Notifications are read back from the shadow
 * NotificationManager, where the newest is last in the list, and opened by launching their content
 * intent. The last tests cover the messaging token, the location service and returning to the app.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.MyFirebaseMessagingService;
import com.melvobex.Config.MyService;
import com.melvobex.Config.NotificationAlert_Activity;
import com.melvobex.TransferJob.TransferJobFragment;
import com.melvobex.chat.ChatFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pushes in the foreground and the background, the token, and what runs beside the screens. */
public class PushTest extends AppRun {
    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        // Returns null when nothing has been posted, so a test can assert that one appeared.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The user taps the notification: Dashboard opens on that screen. */
    private void opens(Notification n, Class<?> screen) {
        // Launches the intent saved in the PendingIntent, as a tap would; Dashboard must open and
        // then hold a fragment of the given class.
        launch(shadowOf(n.contentIntent).getSavedIntent());
        on(Dashboard.class);
        until(() -> ((Dashboard) current()).getSupportFragmentManager().getFragments().stream().anyMatch(screen::isInstance));
    }

    /**
     * Every push carries n_type and message; each test adds the other keys its type needs.
     */
    private static Map<String, String> push(String type, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("n_type", type);
        data.put("message", message);
        return data;
    }

    @Test
    public void aPushOfAnOtherKindInTheForegroundIsShownAsAnAlertAndStoresTheProgress() {
        signInAlex();
        Map<String, String> data = push("5", "Your documents were approved.");
        data.put("compliance_data", "67");
        push(data);
        on(NotificationAlert_Activity.class);
        assertTrue(screenText(), screenText().contains("Your documents were approved."));
        // compliance_data is stored as sent and read back as the string 67.
        assertEquals("67", CommonUtilities.getPreference(app, "compliance_data"));
        press(DialogInterface.BUTTON_POSITIVE);
        on(Dashboard.class);
    }

    @Test
    public void aTransferInTheBackgroundIsNotifiedOnAChannelThatExistsAndOpensTheRequests() {
        signInAlex();
        leaveApp();
        Map<String, String> data = push("9", "Sam offers you job MX2003.");
        data.put("assign_id", "a1");
        data.put("job_id", "2003");
        push(data);
        Notification n = lastNotification();
        // The channel named by the notification must exist in the manager, not just be referenced.
        assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
        opens(n, TransferJobFragment.class);
    }

    @Test
    public void stripeConfirmedInTheBackgroundOpensTheApp() {
        signInAlex();
        leaveApp();
        push(push("13", "Your Stripe account is connected."));
        Notification n = lastNotification();
        assertEquals("Your Stripe account is connected.", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        launch(shadowOf(n.contentIntent).getSavedIntent());
        on(Dashboard.class);
    }

    @Test
    public void aReminderPushCountsUnreadEvenWithNoCountStored() {
        signInAlex();
        // With the key removed, one push must still bring the count to "1".
        CommonUtilities.RemovePreferenceKey(app, "unread_rmndrs");
        leaveApp();
        Map<String, String> data = push("7", "A new reminder is waiting.");
        data.put("dr_dt_id", "72");
        push(data);
        assertEquals("1", CommonUtilities.getPreference(app, "unread_rmndrs"));
        assertNotNull(lastNotification());
    }

    @Test
    public void aChatPushOpensTheChatWithDispatch() {
        signInAlex();
        leaveApp();
        Map<String, String> data = push("14", "Call the office.");
        data.put("title", "Dispatch");
        data.put("chat_type", "1");
        push(data);
        Notification n = lastNotification();
        assertEquals("Dispatch", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        opens(n, ChatFragment.class);
    }

    @Test
    public void anOffersNotificationIsClearedAfterTheAccountsTime() throws Exception {
        driver("101").getAsJsonObject("user_info").addProperty("seq_noti_time", 5);
        signInAlex();
        goAvailable("101");
        leaveApp();
        push(backend.jobs.offer("1008", 30));
        assertNotNull(shadowOf(notifications()).getNotification(1008));
        // pass(1) runs inside the lambda, so each check moves time on by one step until the
        // notification with the job id 1008 has been removed.
        until(() -> {
            pass(1);
            return shadowOf(notifications()).getNotification(1008) == null;
        });
    }

    @Test
    public void aNewTokenReachesTheBackend() {
        signInAlex();
        // onNewToken is called directly on a service set up by Robolectric, as the messaging
        // library does when the token changes.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-after-restore");
        until(() -> driver("101").has("fcm_token") && "token-after-restore".equals(driver("101").get("fcm_token").getAsString()));
    }

    @Test
    public void theLocationServiceSendsWhereTheDriverIsWithEveryRequest() {
        signInAlex();
        goAvailable("101");
        // goAvailable must have started MyService; its start intent is used to build and start the
        // service by hand, because Robolectric does not run started services by itself.
        android.content.Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        // at sets the device location, and the service's static lat must pick it up before the
        // next request.
        at(53.8100, -1.5600);
        until(() -> MyService.lat != null && Math.abs(MyService.lat - 53.81) < 0.0001);
        // Opening Job History makes a request, and the backend must receive the latitude with it
        // as the string 53.81.
        tapDrawerItem("Job History");
        until(() -> "53.81".equals(driver("101").get("lat").getAsString()));
    }

    @Test
    public void comingBackRefreshesTheAccountAndLocationSwitchedOffAsksForIt() {
        signInAlex();
        // The values change after sign-in, so only the reload on returnToApp can bring them into
        // the drawer.
        driver("101").getAsJsonObject("user_info").addProperty("work_remaining_hours", "4");
        driver("101").getAsJsonObject("user_info").addProperty("work_remaining_hours_msg", "hours left today");
        leaveApp();
        returnToApp();
        until(() -> drawerText().contains("[4] [hours left today]"));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Both providers are switched off and the change is broadcast, which must bring up
        // AllowPermission.
        app.sendBroadcast(new android.content.Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        on(AllowPermission.class);
    }
}
