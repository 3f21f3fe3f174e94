/*
 * Takes Alex's jobs through their states on the job screen, using MX2001 for collection and MX2002
 * for delivery. Tests set driver or job flags in the shared backend before opening the job, act
 * through dialogs, the signature pad and the completion screen, and then check the st_id and other
 * fields the app wrote back. The expected st_id values follow the flow: 4 before collection, 6
 * after it, 5 when not collected, 8 once delivered, 7 when not delivered and 12 once returned.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.melvobex.JobsAvailable.Job_Completed_Activity;
import com.melvobex.JobsAvailable.Job_Details_Map_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** One job's screen: showing it, collecting, delivering, and what happens when either fails. */
public class JobDetailsTest extends AppRun {
    private Job_Details_Map_Activity openMyJob(String jobNumber) {
        signInAlex();
        return fromMyJobs(jobNumber);
    }

    private JsonObject job(String id) {
        return backend.find("jobs", "job_id", id);
    }

    /**
     * Draws one stroke on a view: down at (10,10), a move to (60,40) at 10 ms, and up there at 20
     * ms, all with downTime 0.
     */
    private static void sign(View pad) {
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    @Test
    public void theJobScreenShowsTheJobAndItsMap() {
        Job_Details_Map_Activity screen = openMyJob("MX2001");
        settle();
        String text = screenText();
        assertTrue(text, text.contains("18 Boar Lane, Leeds LS1 6EN") && text.contains("4 Northgate, Halifax HX1 1UN"));
        // Before collection, llCollected is the only job action shown.
        assertEquals("llCollected", shown(JOB_ACTIONS));
        assertTrue(view(R.id.map).getHeight() > 0);
        // mMap is private, so it is read by reflection; its markers and polylines are then
        // compared with the collection and drop points.
        GoogleMap map = org.robolectric.util.ReflectionHelpers.getField(screen, "mMap");
        until(() -> !map.polylines.isEmpty());
        List<LatLng> markers = new java.util.ArrayList<>();
        for (Marker m : map.markers) markers.add(m.getPosition());
        assertTrue(markers.toString(), markers.contains(new LatLng(53.7955, -1.5460)) && markers.contains(new LatLng(53.7250, -1.8620)));
        // The second point of the last polyline is the end of the route, which must be the drop at
        // latitude 53.7250, within 1e-4.
        LatLng end = map.polylines.get(map.polylines.size() - 1).getPoints().get(1);
        assertEquals(53.7250, end.latitude, 1e-4);
    }

    @Test
    public void collectingWithSignatureAndNameMovesTheJobOn() {
        openMyJob("MX2001");
        tap(R.id.btnCollected);
        RelativeLayout pad = view(R.id.rlSignature);
        // The name field arrives already filled with Sender 2001, and that name is then stored as
        // _collected_by.
        assertEquals("Sender 2001", this.<EditText>view(R.id.txtValue).getText().toString());
        // The stroke goes to the last child of the signature layout.
        sign(pad.getChildAt(pad.getChildCount() - 1));
        tap(R.id.btnComplete);
        tap(R.id.btnConfirm);
        until(() -> job("2001").get("st_id").getAsInt() == 6);
        assertEquals("Sender 2001", job("2001").get("_collected_by").getAsString());
    }

    /** With collection photos required, the sender's code is asked for only once a photo is attached. */
    @Test
    public void collectingWithoutTheRequiredPhotoStopsBeforeTheCode() {
        // Both flags are set in the backend before sign-in and opening, so the app loads them with
        // the driver and the job.
        driver("101").getAsJsonObject("user_info").addProperty("c_photos_required", 1);
        job("2001").addProperty("c_otp_enabled", 1);
        openMyJob("MX2001");
        tap(R.id.btnCollected);
        RelativeLayout pad = view(R.id.rlSignature);
        sign(pad.getChildAt(pad.getChildCount() - 1));
        tap(R.id.btnComplete);
        tap(R.id.btnConfirm);
        // Without a photo the toast appears, no code prompt opens and st_id stays at 4.
        assertEquals("Please add a photo of the parcel at collection.", ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(), !screenText().contains("Confirmation code"));
        assertEquals(4, job("2001").get("st_id").getAsInt());
    }

    @Test
    public void collectingWithoutASignatureIsRefused() {
        openMyJob("MX2001");
        tap(R.id.btnCollected);
        tap(R.id.btnComplete);
        // Tapping complete with no stroke is refused before any confirm dialog, so st_id stays at
        // 4.
        assertEquals("Please ask the sender to sign.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, job("2001").get("st_id").getAsInt());
    }

    @Test
    public void notCollectedWithAReason() {
        openMyJob("MX2001");
        tap(R.id.btnUnCollected);
        // The wait covers both the radio group not existing yet and the group still being empty.
        until(() -> view(R.id.radioGroupReasons) != null && ((android.widget.RadioGroup) view(R.id.radioGroupReasons)).getChildCount() > 0);
        android.widget.RadioGroup reasons = view(R.id.radioGroupReasons);
        // The second reason is the one expected later as _reason.
        reasons.getChildAt(1).performClick();
        tap(R.id.btnYes);
        until(() -> job("2001").get("st_id").getAsInt() == 5);
        assertEquals("Sender not available", job("2001").get("_reason").getAsString());
    }

    /** At the drop of MX2002 with its cash taken: the completion screen, named and signed. */
    private void signedForAtTheDrop() {
        openMyJob("MX2002");
        // The device is placed at the drop, so the distance check passes; a later test uses a far
        // point to get the warning.
        at(53.6460, -1.7830);
        tap(R.id.btnDelivered);
        // The cash is entered as 12.5 in the amount dialog before the completion screen opens.
        type(R.id.edtCollectedAmt, "12.5");
        tap(R.id.btnConfirm);
        on(Job_Completed_Activity.class);
        type(R.id.txtCapital, "Recipient 2002");
        RelativeLayout pad = view(R.id.rlSignature);
        sign(pad.getChildAt(pad.getChildCount() - 1));
    }

    /** At the drop of MX2002: the cash on delivery, then the completion screen with name, signature and the recipient's code. */
    @Test
    public void deliveringTakesTheCashNameSignatureAndCode() {
        job("2002").addProperty("delvr_note", "Fragile: glass");
        signedForAtTheDrop();
        tap(R.id.btnComplete);
        tap(R.id.btnConfirm);
        // A wrong code shows a toast, and the test must go through complete and confirm again
        // before the right code, 4821, is accepted.
        type(R.id.edtOtp, "1111");
        tap(R.id.btnConfirm);
        until(() -> "The code is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        tap(R.id.btnComplete);
        tap(R.id.btnConfirm);
        type(R.id.edtOtp, "4821");
        tap(R.id.btnConfirm);
        until(() -> job("2002").get("st_id").getAsInt() == 8);
        assertEquals("Recipient 2002", job("2002").get("_received_by").getAsString());
        on(Job_Details_Map_Activity.class);
        assertEquals("completJobLayout", shown(JOB_ACTIONS));
        // _collected_amt keeps the text as typed, 12.5, while the cash list holds it with two
        // decimals, 12.50.
        assertEquals("12.5", job("2002").get("_collected_amt").getAsString());
        // the cash balance keeps the amount with two decimals
        assertTrue(backend.list("cash").toString(), backend.list("cash").toString().contains("\"collected_amount\":\"12.50\""));
        assertEquals("Fragile: glass", job("2002").get("delvr_note").getAsString());
    }

    /** With delivery photos required, the recipient's code is asked for only once a photo is attached. */
    @Test
    public void deliveringWithoutTheRequiredPhotoStopsBeforeTheCode() {
        // Requiring delivery photos for driver 101 makes completing without one stop with a toast
        // and keeps st_id at 6.
        driver("101").getAsJsonObject("user_info").addProperty("d_photos_required", 1);
        signedForAtTheDrop();
        tap(R.id.btnComplete);
        tap(R.id.btnConfirm);
        assertEquals("Please add a photo of the parcel at delivery.", ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(), screenText().contains("Add photos of the delivered parcel.") && !screenText().contains("Confirmation code"));
        assertEquals(6, job("2002").get("st_id").getAsInt());
    }

    @Test
    public void deliveringFarFromTheDropAsksFirst() {
        openMyJob("MX2002");
        // This point is about 0.15 degrees north and 0.23 degrees east of the drop position used
        // above, so the app warns and stays on the job screen.
        at(53.7997, -1.5492);
        tap(R.id.btnDelivered);
        type(R.id.edtCollectedAmt, "12.5");
        tap(R.id.btnConfirm);
        assertTrue(screenText(), screenText().contains("You are not near the address yet."));
        assertTrue(current() instanceof Job_Details_Map_Activity);
    }

    @Test
    public void notDeliveredThenReturnedToTheSender() {
        openMyJob("MX2002");
        assertEquals("llDelivered", shown(JOB_ACTIONS));
        tap(R.id.btnUnDelivered);
        until(() -> ((android.widget.RadioGroup) view(R.id.radioGroupReasons)).getChildCount() > 0);
        ((android.widget.RadioGroup) view(R.id.radioGroupReasons)).getChildAt(0).performClick();
        settle();
        view(R.id.radioReturnToSender).performClick();
        tap(R.id.btnYes);
        until(() -> job("2002").get("st_id").getAsInt() == 7);
        assertEquals("Recipient not available", job("2002").get("_reason").getAsString());
        // At st_id 7 the screen shows errorMsgLayout, whose button leads back to the dashboard.
        assertEquals("errorMsgLayout", shown(JOB_ACTIONS));
        tap(R.id.btnJobCompleted);
        until(() -> current() instanceof Dashboard);
        // My Jobs is refreshed so the list shows Not delivered before the job is opened again.
        pullToRefresh(R.id.swiperefreshMyJobs);
        until(() -> String.join("", rows(R.id.recycler_view_my_jobs)).contains("Not delivered"));
        fromMyJobs("MX2002");
        until(() -> view(R.id.txtReturnToSender).getVisibility() == View.VISIBLE);
        // Opened again, the job shows the return action inside llDelivered but neither delivery
        // button.
        assertEquals("llDelivered txtReturnToSender", shown(JOB_ACTIONS));
        assertEquals("", shown(R.id.btnDelivered, R.id.btnUnDelivered));
        tap(R.id.txtReturnToSender);
        // Returning the job sets st_id to 12 and _returned_to to sender.
        until(() -> job("2002").get("st_id").getAsInt() == 12);
        assertEquals("sender", job("2002").get("_returned_to").getAsString());
    }

    /** At collection the driver adds a photo of the parcel (the camera app answers) and scans its label. */
    @Test
    public void collectingWithAPhotoAndAScannedLabel() throws Exception {
        openMyJob("MX2001");
        tap(R.id.btnCollected);
        RelativeLayout pad = view(R.id.rlSignature);
        sign(pad.getChildAt(pad.getChildCount() - 1));
        tap(R.id.btnComplete);
        tap(R.id.imgAdd);
        // A real 40 by 40 JPEG is written to the cache, so the file URI given back as the camera
        // result points at a readable image.
        java.io.File photo = new java.io.File(app.getCacheDir(), "parcel.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        // Camera permission is granted just before the scan tap.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        tap(R.id.txtScanImage);
        // The scanner result comes as SCAN_RESULT and SCAN_RESULT_FORMAT extras; the value is
        // stored as _referral, and the photo count as _collect_photos.
        answer(android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("SCAN_RESULT", "LBL-778899").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        assertEquals(View.VISIBLE, view(R.id.txtScannedValue).getVisibility());
        tap(R.id.btnConfirm);
        until(() -> job("2001").get("st_id").getAsInt() == 6);
        assertEquals(1, job("2001").get("_collect_photos").getAsInt());
        assertEquals("LBL-778899", job("2001").get("_referral").getAsString());
    }

    @Test
    public void cashOnPickupIsTakenFirst() {
        // A cop_amt on the job puts the amount dialog before the signature; _collected_amt then
        // holds the typed 15, not 15.0.
        job("2001").addProperty("cop_amt", 15.0);
        openMyJob("MX2001");
        tap(R.id.btnCollected);
        type(R.id.edtCollectedAmt, "15");
        tap(R.id.btnConfirm);
        RelativeLayout pad = view(R.id.rlSignature);
        sign(pad.getChildAt(pad.getChildCount() - 1));
        tap(R.id.btnComplete);
        tap(R.id.btnConfirm);
        until(() -> job("2001").get("st_id").getAsInt() == 6);
        assertEquals("15", job("2001").get("_collected_amt").getAsString());
    }

    /** An age-restricted parcel: the recipient's ID is noted before the delivery completes. */
    @Test
    public void anAgeRestrictedDeliveryNotesTheIdCheck() {
        // The verification flag adds a notes step after complete, and the text entered there is
        // stored as _age_note.
        job("2002").addProperty("is_verification_required", 1);
        signedForAtTheDrop();
        tap(R.id.btnComplete);
        type(R.id.edtNotes, "Driving licence checked, born 1990");
        tap(R.id.btnSubmit);
        until(() -> job("2002").has("_age_note"));
        assertEquals("Driving licence checked, born 1990", job("2002").get("_age_note").getAsString());
    }
}
