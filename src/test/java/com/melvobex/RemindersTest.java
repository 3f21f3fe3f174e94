/*
 * Tests the compliance reminder screens: opening one from the drawer list, the read and agreed
 * flags, uploading files picked through PickedFiles, answering a question, and opening a reminder
 * that does not exist. open signs in, taps Reminders in the drawer, waits for three rows and opens
 * the row at the given position. Positions 0, 1 and 2 lead to reminders 71, 72 and 73, which the
 * tests read back through reminder(id).
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.melvobex.reminders.ReminderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Compliance reminders: the list and its unread count, agreeing, uploading, answering. */
public class RemindersTest extends AppRun {
    private JsonObject reminder(String id) {
        return backend.find("reminders", "dr_dt_id", id);
    }

    private ReminderDetailActivity open(int position) {
        signInAlex();
        // The drawer text must contain {Reminders} before that item is tapped.
        assertTrue(drawerText(), drawerText().contains("{Reminders}"));
        tapDrawerItem("Reminders");
        until(() -> rowCount(R.id.recyclerviewReminders) == 3);
        // The click goes to mainConstraint inside the row, not to the row view itself.
        row(R.id.recyclerviewReminders, position).findViewById(R.id.mainConstraint).performClick();
        return on(ReminderDetailActivity.class);
    }

    @Test
    public void openingAnUnreadReminderMarksItRead() {
        open(0);
        until(() -> "1".equals(reminder("71").get("is_read").getAsString()));
        assertTrue(screenText(), screenText().contains("Courier agreement"));
        // After reminder 71 is opened, the driver's unread_reminders is the string 1.
        assertEquals("1", driver("101").getAsJsonObject("user_info").get("unread_reminders").getAsString());
    }

    @Test
    public void anAgreedDocumentStaysAgreedWhenItsNotificationOpensIt() {
        open(0);
        until(() -> view(R.id.checkbox).getVisibility() == View.VISIBLE);
        tap(R.id.imgSubmitt);
        // Submitting before the box is ticked is refused with str_pl_check.
        assertEquals(app.getString(R.string.str_pl_check), ShadowToast.getTextOfLatestToast());
        view(R.id.checkbox).performClick();
        tap(R.id.imgSubmitt);
        until(() -> "1".equals(reminder("71").get("is_agreed").getAsString()));
        // The agreed reminder is then reopened from an n_type 7 push received in the background,
        // through the newest notification's content intent.
        leaveApp();
        java.util.Map<String, String> push = new java.util.HashMap<>();
        push.put("n_type", "7");
        push.put("dr_dt_id", "71");
        push.put("message", "Please check your reminder.");
        push.put("title", "Reminder");
        push(push);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<android.app.Notification> all = shadowOf(nm).getAllNotifications();
        launch(shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent());
        ReminderDetailActivity again = on(ReminderDetailActivity.class);
        until(() -> again.findViewById(R.id.cardViewReadDocument).getVisibility() == View.VISIBLE);
        // Once the document is agreed, the read-document card shows and the checkbox stays hidden.
        assertEquals(View.GONE, again.findViewById(R.id.checkbox).getVisibility());
    }

    @Test
    public void theDocumentsAskedForAreUploadedAndATooLargeOneIsRefused() throws Exception {
        // The provider is registered before any Uri from PickedFiles.put reaches the app.
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        open(1);
        tap(R.id.btnUploadFile);
        // 6 * 1024 * 1024 bytes is 6 MB, over the 5 MB named in the toast, so the file list stays
        // empty.
        answer(Activity.RESULT_OK, new Intent().setData(PickedFiles.put(app, "big.pdf", "application/pdf", new byte[6 * 1024 * 1024])));
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("5 MB"));
        assertEquals(0, rowCount(R.id.recyclerviewFiles));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 40 PNG of type image/png is small enough to be accepted and listed.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        tap(R.id.btnUploadFile);
        answer(Activity.RESULT_OK, new Intent().setData(PickedFiles.put(app, "certificate.png", "image/png", png.toByteArray())));
        until(() -> rowCount(R.id.recyclerviewFiles) == 1);
        tap(R.id.imgSubmit);
        // uploaded_cnt reaches 1 after this single file is submitted.
        until(() -> reminder("72").get("uploaded_cnt").getAsInt() == 1);
    }

    @Test
    public void aComplianceQuestionIsAnswered() {
        open(2);
        tap(R.id.imgSubmitQuestion);
        // An empty answer is refused first with err_enter_answer.
        assertEquals(app.getString(R.string.err_enter_answer), ShadowToast.getTextOfLatestToast());
        type(R.id.edtAnswer, "Yesterday, all four at 36 psi.");
        tap(R.id.imgSubmitQuestion);
        until(() -> "Yesterday, all four at 36 psi.".equals(reminder("73").get("compliance_answer").getAsString()));
    }

    @Test
    public void aNotificationForAReminderThatIsGoneSaysSoAndClosesTheScreen() {
        signInAlex();
        // The screen is launched directly with dr_dt_id 99; it must show No such reminder. and
        // close.
        launch(new Intent(app, ReminderDetailActivity.class).putExtra("dr_dt_id", "99"));
        until(() -> !(current() instanceof ReminderDetailActivity));
        assertEquals("No such reminder.", ShadowToast.getTextOfLatestToast());
    }
}
