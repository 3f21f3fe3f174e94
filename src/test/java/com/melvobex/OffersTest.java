/*
 * Tests nearest-driver offers pushed through backend.jobs.offer for job 1002: accepting, rejecting
 * and expiry on NearestDriverNotification_Activity, and opening an offer from its notification
 * while the app is in the background. offerWhileOpen makes the driver available and then pushes
 * while the app is open, so the offer screen comes up directly. Results are checked on the job's
 * _driver field: 101 after an accept, an empty string after a reject or expiry.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import android.view.View;

import com.melvobex.NearestDriver.NearestDriverNotification_Activity;

import org.junit.Test;

/** Nearest-driver offers pushed to the driver: shown with a countdown, accepted, rejected or expired. */
public class OffersTest extends AppRun {
    /**
     * The job id and 30 go to offer to build the push; the countdown is checked only for the word
     * sec.
     */
    private void offerWhileOpen(String jobId) throws Exception {
        signInAlex();
        goAvailable("101");
        push(backend.jobs.offer(jobId, 30));
        on(NearestDriverNotification_Activity.class);
        settle();
    }

    @Test
    public void acceptingAnOfferTakesTheJob() throws Exception {
        offerWhileOpen("1002");
        View offer = row(R.id.recyclerviewNearestDriver, 0);
        assertTrue(text(offer), text(offer).contains("1 Wellington St, Leeds LS1 4DL") && text(offer).contains("sec"));
        // The row must offer both buttons and show no Return to line.
        assertTrue(text(offer), text(offer).contains("[Reject] [Accept]") && !text(offer).contains("Return to"));
        offer.findViewById(R.id.llAccept).performClick();
        until(() -> "101".equals(backend.find("jobs", "job_id", "1002").get("_driver").getAsString()));
        until(() -> !(current() instanceof NearestDriverNotification_Activity));
    }

    @Test
    public void rejectingAnOfferLeavesTheJobOpen() throws Exception {
        offerWhileOpen("1002");
        row(R.id.recyclerviewNearestDriver, 0).findViewById(R.id.llReject).performClick();
        until(() -> !(current() instanceof NearestDriverNotification_Activity));
        assertEquals("", backend.find("jobs", "job_id", "1002").get("_driver").getAsString());
    }

    @Test
    public void anOfferExpiresWhenItsTimeRunsOut() throws Exception {
        // seq_noti_time is set to 5 before sign-in, and pass(6) below goes one second beyond it.
        driver("101").getAsJsonObject("user_info").addProperty("seq_noti_time", 5);
        offerWhileOpen("1002");
        pass(6);
        until(() -> !(current() instanceof NearestDriverNotification_Activity));
        assertEquals("", backend.find("jobs", "job_id", "1002").get("_driver").getAsString());
    }

    @Test
    public void anOfferInTheBackgroundOpensFromItsNotification() throws Exception {
        signInAlex();
        goAvailable("101");
        leaveApp();
        push(backend.jobs.offer("1002", 30));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the job id, 1002, so it can be fetched without searching.
        android.app.Notification n = shadowOf(nm).getNotification(1002);
        // Launching the content intent's saved intent stands for the user tapping the
        // notification.
        launch(shadowOf(n.contentIntent).getSavedIntent());
        on(NearestDriverNotification_Activity.class);
        settle();
        row(R.id.recyclerviewNearestDriver, 0).findViewById(R.id.llAccept).performClick();
        until(() -> "101".equals(backend.find("jobs", "job_id", "1002").get("_driver").getAsString()));
    }
}
