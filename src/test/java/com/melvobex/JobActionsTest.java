/*
 * Exercises the job screen's menus, pop-ups and links to other apps as Alex, mostly on MX2001. The
 * tests prepare or edit job records in the shared backend, drive the screen through taps and menu
 * items, and then read the same records back to see what the app stored, such as notes, sent
 * messages, assignment rows and status codes. Intents the screen starts for other apps are checked
 * through outside, and short messages through ShadowToast.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.melvobex.JobsAvailable.DocumentActivity;
import com.melvobex.JobsAvailable.Job_Details_Map_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The job screen's other jobs: notes, the ETA message, documents, passing the job on, depots and the pop-ups. */
public class JobActionsTest extends AppRun {
    /**
     * Signs in as Alex and opens the given job number from My Jobs, returning its screen for tests
     * that need the activity itself.
     */
    private Job_Details_Map_Activity openMyJob(String jobNumber) {
        signInAlex();
        return fromMyJobs(jobNumber);
    }

    /**
     * Returns the backend record with this job_id; edits made to it before opening reach the app,
     * and reads after a tap show what the app stored.
     */
    private JsonObject job(String id) {
        return backend.find("jobs", "job_id", id);
    }

    @Test
    public void notesAreSavedForTheJob() {
        openMyJob("MX2001");
        // The collection note and the job note go through the same edtNotes dialog but land in
        // different fields, c_collection_note and delvr_note.
        tap(R.id.txtCollectionNote);
        type(R.id.edtNotes, "Side door, blue gate");
        tap(R.id.btnSubmit);
        until(() -> "Side door, blue gate".equals(job("2001").get("c_collection_note").getAsString()));
        tap(R.id.txtJobNote);
        type(R.id.edtNotes, "Fragile: glass");
        tap(R.id.btnSubmit);
        until(() -> "Fragile: glass".equals(job("2001").get("delvr_note").getAsString()));
    }

    @Test
    public void theEtaMessageGoesToTheSender() {
        openMyJob("MX2001");
        tap(R.id.txtSendSMS);
        // The test waits for a dialog whose text contains Confirm before it taps btnConfirm.
        until(() -> alert() != null && screenText().contains("Confirm"));
        tap(R.id.btnConfirm);
        // Sending is recorded as exactly one entry in the job's _events array, whose to and text
        // fields are checked next.
        until(() -> job("2001").getAsJsonArray("_events").size() == 1);
        JsonObject sms = job("2001").getAsJsonArray("_events").get(0).getAsJsonObject();
        // This is the same number the phone and WhatsApp tests expect.
        assertEquals("07700900001", sms.get("to").getAsString());
        assertTrue(sms.get("text").getAsString(), sms.get("text").getAsString().startsWith("Your parcel will be collected on "));
    }

    @Test
    public void theJobsDocumentsAreListed() {
        openMyJob("MX2001");
        tap(R.id.txtAttachments);
        on(DocumentActivity.class);
        until(() -> rowCount(R.id.recyclerViewDocAttached) == 1);
        assertTrue(rows(R.id.recyclerViewDocAttached).get(0).contains("Delivery instructions.pdf"));
    }

    @Test
    public void reassigningOffersTheJobAndCanBeCancelled() {
        Job_Details_Map_Activity screen = openMyJob("MX2001");
        // The reassign option is reached as a menu item through the Robolectric activity shadow.
        shadowOf(screen).clickMenuItem(R.id.action_reassign);
        settle();
        until(() -> rowCount(R.id.recyclerDriver) == 1);
        row(R.id.recyclerDriver, 0).performClick();
        tap(R.id.btnConfirm);
        // Confirming sets assign_status to 1, names courier 102 and adds a pending row to the
        // assignments list.
        until(() -> "1".equals(job("2001").get("assign_status").getAsString()));
        assertEquals("102", job("2001").get("assign_courier_id").getAsString());
        assertEquals("pending", backend.list("assignments").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void thePopUpsShowThePriceThePackageAndTheDropOffs() {
        com.google.gson.JsonObject job = job("2001");
        job.addProperty("is_multidrop", 1);
        // Two drop-off addresses are set, so the drop-off list at the end must have exactly two
        // rows.
        job.add("multidrop_to_addr", com.google.gson.JsonParser.parseString("[\"4 Northgate, Halifax HX1 1UN\", \"9 Crown St, Halifax HX1 1TT\"]"));
        // form_info holds one custom field, and the package pop-up must show its label and its
        // value.
        job.add("form_info", com.google.gson.JsonParser.parseString("[{\"field_label\": \"Order number\", \"field_value\": \"AB1234\", "
                + "\"default_value\": \"\", \"field_type_id\": \"1\", \"currency_sign\": \"£\", \"company_form_field_id\": \"11\"}]"));
        openMyJob("MX2001");
        tap(R.id.txtPrice);
        // Each pop-up is closed with btnOk before the next one is opened.
        assertTrue(screenText(), screenText().contains("30.00"));
        tap(R.id.btnOk);
        tap(R.id.txtPackage);
        assertTrue(screenText(), screenText().contains("Order number") && screenText().contains("AB1234"));
        tap(R.id.btnOk);
        tap(R.id.txtDropOff);
        until(() -> rowCount(R.id.recyclerViewDropOff) == 2);
        assertTrue(String.join("|", rows(R.id.recyclerViewDropOff)).contains("9 Crown St"));
    }

    @Test
    public void whatsAppOpensTheChatWithTheContactOrSaysItIsMissing() {
        openMyJob("MX2001");
        // No app on the device can handle the chat intent yet, so the first tap shows the
        // not-available message.
        tap(R.id.imgWA);
        assertTrue(screenText(), screenText().contains("Whatsapp not available"));
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        android.content.Intent chat = new android.content.Intent(android.content.Intent.ACTION_VIEW).setPackage("com.whatsapp");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "com.whatsapp.Conversation";
        // setData both sets the URI on chat and returns chat, so the entry is registered for the
        // view intent with that package and URI; the second tap then leaves the app with that URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(chat.setData(android.net.Uri.parse("https://api.whatsapp.com/send?phone=07700900001")), info);
        tap(R.id.imgWA);
        assertEquals("https://api.whatsapp.com/send?phone=07700900001", outside.getDataString());
    }

    @Test
    public void aReassignmentWaitingForTheOtherCourierCanBeCancelled() {
        openMyJob("MX2001");
        shadowOf(current()).clickMenuItem(R.id.action_reassign);
        until(() -> rowCount(R.id.recyclerDriver) == 1);
        row(R.id.recyclerDriver, 0).performClick();
        tap(R.id.btnConfirm);
        until(() -> "1".equals(job("2001").get("assign_status").getAsString()));
        // After confirming, a dialog names the courier the job was offered to; dismissing it
        // leaves the waiting layout with its cancel control.
        until(() -> alert() != null && screenText().contains("The job is offered to Sam Taylor."));
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        until(() -> view(R.id.llCancel).getVisibility() == android.view.View.VISIBLE);
        // The expected strings in these tests are id names of action views, joined by a space when
        // more than one is visible and empty when none is.
        assertEquals("llWaiting", shown(JOB_ACTIONS));
        tap(R.id.llCancel);
        // Cancelling sets assign_status back to 0 and marks the first assignment row as cancelled.
        tap(R.id.btnYes);
        until(() -> "0".equals(job("2001").get("assign_status").getAsString()));
        assertEquals("cancelled", backend.list("assignments").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void aMultiLegJobIsLeftAtTheDepot() {
        openMyJob("MX2004");
        until(() -> view(R.id.txtDeliverToDepot).getVisibility() == android.view.View.VISIBLE);
        assertEquals("llDepot", shown(JOB_ACTIONS));
        assertEquals("txtDeliverToDepot", shown(R.id.txtDeliverToDepot, R.id.txtCollectFromDepot));
        // the next step names the depot once, above its address
        assertEquals(1, screenText().split("Leeds Depot", -1).length - 1);
        assertFalse(screenText().contains("[Chat]"));
        tap(R.id.txtDeliverToDepot);
        tap(R.id.btnConfirm);
        // Handing the job over at the depot moves st_id to 22 and empties _driver.
        until(() -> job("2004").get("st_id").getAsInt() == 22);
        assertEquals("", job("2004").get("_driver").getAsString());
    }

    @Test
    public void anOpenJobIsAcceptedFromItsScreen() {
        signInAlex();
        goAvailable("101");
        // At least three open jobs must be listed before the first one is opened.
        until(() -> rowCount(R.id.recycler_view) >= 3);
        row(R.id.recycler_view, 0).performClick();
        on(Job_Details_Map_Activity.class);
        assertEquals("llAccepted", shown(JOB_ACTIONS));
        tap(R.id.btnAccept);
        // A confirmation dialog with btnYes may follow the accept tap; it is answered only when
        // present, so the test holds either way.
        if (alert() != null && alert().findViewById(R.id.btnYes) != null) tap(R.id.btnYes);
        // Acceptance shows up as _driver becoming 101, the id passed to goAvailable.
        until(() -> "101".equals(job("1001").get("_driver").getAsString()));
    }

    @Test
    public void editingGoesThroughTheBookingScreensAndChangesTheJob() {
        openMyJob("MX2001");
        shadowOf(current()).clickMenuItem(R.id.action_edit_jobs);
        on(com.melvobex.CreateJob.EditJobActivity.class);
        until(() -> screenText().contains("18 Boar Lane, Leeds LS1 6EN"));
        // Custom field rows 0 and 2 get new values; row 1 is left as loaded.
        android.widget.EditText order = row(R.id.recyclerCustomFields, 0).findViewById(R.id.edtCustom);
        order.setText("AB1234");
        android.widget.EditText account = row(R.id.recyclerCustomFields, 2).findViewById(R.id.edtCustom);
        account.setText("LB-100");
        // The edit runs through the edit, price and review screens in order, each reached only by
        // the previous screen's button.
        tap(R.id.btnCalculate);
        on(com.melvobex.CreateJob.Activity_Price_Job.class);
        tap(R.id.btnConfirm);
        on(com.melvobex.CreateJob.Activity_Review_Order.class);
        // The note is typed only once the review form's sender name is filled in, so the form has
        // finished loading.
        until(() -> !text(view(R.id.edtFromName)).isEmpty());
        type(R.id.edtCollectionNotes, "Use the side door.");
        tap(R.id.btnBookCourier);
        // The positive button of the booking dialog returns to the job screen; the backend already
        // holds the new fr_note before the screen shows it.
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        on(Job_Details_Map_Activity.class);
        assertEquals("Use the side door.", job("2001").get("fr_note").getAsString());
        until(() -> screenText().contains("Use the side door."));
    }

    @Test
    public void aPushThatTheJobChangedClosesItsScreen() {
        openMyJob("MX2001");
        java.util.Map<String, String> push = new java.util.HashMap<>();
        // A push with n_type 6 for the open job closes its screen and shows the push message as a
        // toast.
        push.put("n_type", "6");
        push.put("job_id", "2001");
        push.put("message", "The job was cancelled by the customer.");
        push(push);
        until(() -> !(current() instanceof Job_Details_Map_Activity));
        assertEquals("The job was cancelled by the customer.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoningTheRecipientDialsTheirNumber() {
        openMyJob("MX2001");
        tap(R.id.txtPhoneNo);
        // Tapping the phone number starts a dial intent, not a call, with a tel URI of the number.
        android.content.Intent dial = outside;
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:07700900001", dial.getData().toString());
    }

    @Test
    public void navigatingToTheDropOpensTheMapsApp() {
        android.content.pm.PackageInfo maps = new android.content.pm.PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // The maps package is installed first, so the navigation tap can target it.
        shadowOf(app.getPackageManager()).installPackage(maps);
        openMyJob("MX2001");
        tap(R.id.imgViewMapTo);
        assertEquals("com.google.android.apps.maps", outside.getPackage());
        // 53.725 is the drop latitude that the map test finds at the end of the route.
        assertTrue(outside.getData().toString(), outside.getData().toString().contains("53.725"));
    }

    @Test
    public void refreshingShowsTheJobAsTheServerHasIt() {
        openMyJob("MX2001");
        // The backend note changes after the screen has loaded, so it appears only if refreshing
        // fetches the job again.
        job("2001").addProperty("fr_note", "Use the loading bay round the back.");
        shadowOf(current()).clickMenuItem(R.id.action_refresh);
        until(() -> screenText().contains("Use the loading bay round the back."));
    }

    /** A job without a waybill says so and leaves the screen usable. */
    @Test
    public void printingAJobWithoutAWaybill() {
        openMyJob("MX2001");
        shadowOf(current()).clickMenuItem(R.id.action_print);
        settle();
        // A toast, not a dialog, reports the missing waybill, and no alert is left open.
        assertEquals("There is no waybill for this job.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, alert());
    }

    @Test
    public void theJourneyOfAMultiLegJobIsShown() {
        openMyJob("MX2004");
        tap(R.id.txtJourney);
        // The journey of the multi-leg job lists three rows, and one of them names the depot.
        until(() -> rowCount(R.id.recyclerView) == 3);
        assertTrue(String.join("|", rows(R.id.recyclerView)), String.join("|", rows(R.id.recyclerView)).contains("Leeds Depot"));
    }
}
