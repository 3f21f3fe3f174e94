package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.melvobex.JobsAvailable.Job_Details_Map_Activity;

import org.junit.Test;

/** A job another courier passed on: the driver opens it from Transfer Requests and accepts or rejects it. */
public class TransferTest extends AppRun {
    private Job_Details_Map_Activity openTransferredJob() {
        samOffersAlex("2003");
        signInAlex();
        goAvailable("101");
        tapDrawerItem("Transfer Requests");
        until(() -> rowCount(R.id.recycler_view) == 1);
        assertTrue(rows(R.id.recycler_view).get(0), rows(R.id.recycler_view).get(0).contains("MX2003") && rows(R.id.recycler_view).get(0).contains("Sam Taylor"));
        row(R.id.recycler_view, 0).performClick();
        return on(Job_Details_Map_Activity.class);
    }

    @Test
    public void acceptingATransferMakesTheJobMine() {
        openTransferredJob();
        until(() -> view(R.id.txtAccept).getVisibility() == android.view.View.VISIBLE);
        assertEquals("llAcceptReject", shown(JOB_ACTIONS));
        tap(R.id.txtAccept);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        until(() -> "101".equals(backend.find("jobs", "job_id", "2003").get("_driver").getAsString()));
        assertEquals("2", backend.find("jobs", "job_id", "2003").get("assign_status").getAsString());
    }

    @Test
    public void rejectingATransferLeavesItWithTheOtherCourier() {
        openTransferredJob();
        until(() -> view(R.id.txtReject).getVisibility() == android.view.View.VISIBLE);
        tap(R.id.txtReject);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        until(() -> "rejected".equals(backend.list("assignments").get(0).getAsJsonObject().get("status").getAsString()));
        assertEquals("102", backend.find("jobs", "job_id", "2003").get("_driver").getAsString());
    }

    @Test
    public void anOpenJobPassedOnIsAcceptedFromTheList() {
        samOffersAlex("2003");
        // still open when Sam passed it on (as from a depot's list): taking it makes it accepted
        backend.find("jobs", "job_id", "2003").addProperty("st_id", 2);
        backend.find("jobs", "job_id", "2003").addProperty("_driver", "");
        alexAcceptsFromTheList();
        until(() -> "101".equals(backend.find("jobs", "job_id", "2003").get("_driver").getAsString()));
        assertEquals(4, backend.find("jobs", "job_id", "2003").get("st_id").getAsInt());
        // the last transfer taken, the app moves on to my jobs, which now hold it
        until(() -> String.join("", rows(R.id.recycler_view_my_jobs)).contains("MX2003"));
    }

    @Test
    public void anAnswerToAnOfferThatNoLongerStandsIsRefused() {
        samOffersAlex("2003");
        JsonObject offer = backend.list("assignments").get(0).getAsJsonObject();
        offer.addProperty("_st_id", 4);
        offer.addProperty("_driver", "102");
        // Sam collected the job himself after offering it
        backend.find("jobs", "job_id", "2003").addProperty("st_id", 6);
        alexAcceptsFromTheList();
        until(() -> "expired".equals(offer.get("status").getAsString()));
        until(() -> screenText().contains("Job MX2003 has moved on since it was offered to you."));
        assertEquals("102", backend.find("jobs", "job_id", "2003").get("_driver").getAsString());
        // the offer is over: Sam's job waits for no other courier, and he goes on with it
        assertEquals("0", backend.find("jobs", "job_id", "2003").get("assign_status").getAsString());
        assertEquals("", backend.find("jobs", "job_id", "2003").get("assign_courier_id").getAsString());
    }

    /** The push that tells of a transfer (type 9), tapped in the notification shade, opens the transfer requests. */
    @Test
    public void aTransferPushOpensTheTransferRequests() {
        samOffersAlex("2003");
        signInAlex();
        leaveApp();
        java.util.Map<String, String> push = new java.util.HashMap<>();
        push.put("n_type", "9");
        push.put("assign_id", "a2003");
        push.put("job_id", "2003");
        push.put("message", "Sam Taylor asks you to take MX2003.");
        push(push);
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        launch(org.robolectric.Shadows.shadowOf(org.robolectric.Shadows.shadowOf(nm).getNotification(0).contentIntent).getSavedIntent());
        until(() -> rowCount(R.id.recycler_view) == 1);
        assertTrue(rows(R.id.recycler_view).get(0).contains("MX2003"));
    }

    /** All transfers, selected from the app bar's menu, are rejected at once. */
    @Test
    public void allTransfersAreRejectedTogether() {
        samOffersAlex("2003");
        JsonObject second = new JsonObject();
        second.addProperty("assign_id", "a1005");
        second.addProperty("job_id", "1005");
        second.addProperty("from", "102");
        second.addProperty("to", "101");
        second.addProperty("status", "pending");
        backend.list("assignments").add(second);
        signInAlex();
        tapDrawerItem("Transfer Requests");
        until(() -> rowCount(R.id.recycler_view) == 2);
        org.robolectric.Shadows.shadowOf(current()).clickMenuItem(R.id.action_select_all);
        settle();
        tap(R.id.btnReject);
        tap(R.id.btnConfirm);
        until(() -> backend.list("assignments").get(0).getAsJsonObject().get("status").getAsString().equals("rejected")
                && backend.list("assignments").get(1).getAsJsonObject().get("status").getAsString().equals("rejected"));
    }
}
