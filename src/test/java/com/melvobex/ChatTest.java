/*
 * Drives the chat screens against the test backend's chat server and checks both what the app
 * shows and what the backend stores. The driver sends through the UI, and stored() scans the
 * backend's "chats" list to confirm arrival. Messages from dispatch or a customer are injected
 * with backend.chat and read back from the screen through messages(). Every step after an
 * injection or send polls with until(), since delivery is asynchronous.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvobex.chat.ChatActivity;

import org.junit.Test;

/** Chat through the backend's Socket.IO server: with dispatch, and about one job. */
public class ChatTest extends AppRun {
    /**
     * Returns the first stored chat whose message equals text exactly, or null while none has
     * arrived, so callers can poll it.
     */
    private JsonObject stored(String text) {
        for (JsonElement e : backend.list("chats")) {
            if (e.getAsJsonObject().get("message").getAsString().equals(text)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Joins the visible rows with "|" so a single contains() check can match text in any row.
     */
    private String messages() {
        return String.join("|", rows(R.id.rvMessages));
    }

    @Test
    public void dispatchAndTheDriverTalkAndEarlierMessagesLoad() {
        signInAlex();
        tapDrawerItem("Chat with dispatch");
        // An earlier dispatch message from the backend's history must be on screen before anything
        // is sent.
        until(() -> messages().contains("three collections in Leeds"));
        type(R.id.message_input, "On my way to the first one.");
        tap(R.id.btnSend);
        until(() -> stored("On my way to the first one.") != null);
        // The stored sender is the driver's id, which tells the driver's messages apart from
        // dispatch's.
        assertEquals("d101", stored("On my way to the first one.").get("sender_id").getAsString());
        until(() -> messages().contains("On my way to the first one."));
        backend.chat.fromDispatch("101", "Thanks, the bakery is expecting you.");
        until(() -> messages().contains("the bakery is expecting you"));
    }

    /** Dispatch writes to Alex, and the push about it (n_type 14, chat_type 1) reaches the app. */
    private void dispatchWrites(String text) {
        // The message is stored on the backend as well as pushed, so opening the chat later shows
        // it; the push only drives the counts.
        backend.chat.fromDispatch("101", text);
        java.util.Map<String, String> chat = new java.util.HashMap<>();
        chat.put("n_type", "14");
        chat.put("chat_type", "1");
        chat.put("title", "Dispatch");
        chat.put("message", text);
        push(chat);
    }

    /** The dashboard's Chat badge, and the drawer's count on "Chat with dispatch"; "" where hidden. */
    private String unreadShown() {
        View onDashboard = view(R.id.cvBadge);
        String badge = onDashboard.getVisibility() == View.VISIBLE ? ((TextView) onDashboard.findViewById(R.id.txtBadge)).getText().toString() : "";
        int i = drawerItem("Chat with dispatch");
        android.widget.ListView list = view(R.id.mDrawerList);
        // A fresh row from the adapter (null convertView) reflects the adapter's current count
        // without opening the drawer on screen.
        TextView count = list.getAdapter().getView(i, null, list).findViewById(R.id.txtBadge);
        androidx.drawerlayout.widget.DrawerLayout drawer = view(R.id.drawer_layout);
        drawer.closeDrawer(androidx.core.view.GravityCompat.START, false);
        settle();
        // For example, one unread message with both badges visible gives "1/1", and both hidden
        // give "/".
        return badge + "/" + (count.getVisibility() == View.VISIBLE ? count.getText() : "");
    }

    @Test
    public void messagesFromDispatchCountOnTheDashboardUntilTheChatIsRead() {
        signInAlex();
        dispatchWrites("Are you free after lunch?");
        until(() -> view(R.id.cvBadge).getVisibility() == View.VISIBLE);
        assertEquals("1/1", unreadShown());
        dispatchWrites("A parcel is waiting in Leeds.");
        // Waiting for "2" avoids reading the count before the second push is handled.
        until(() -> text(view(R.id.cvBadge)).contains("2"));
        assertEquals("2/2", unreadShown());
        tapDrawerItem("Chat with dispatch");
        until(() -> messages().contains("A parcel is waiting in Leeds."));
        // Leaving and returning refreshes the dashboard after the chat screen has marked the
        // messages read.
        leaveApp();
        returnToApp();
        assertEquals("/", unreadShown());
    }

    @Test
    public void aCustomersMessageMarksTheJobUntilItsChatIsRead() {
        signInAlex();
        backend.chat.fromCustomer("2001", "Recipient 2001", "Is the parcel on its way?");
        myJobsTab(3);
        pullToRefresh(R.id.swiperefreshMyJobs);
        // The row's chat marker is shown only while the job has an unread customer message.
        until(() -> rowWith(R.id.recycler_view_my_jobs, "MX2001").findViewById(R.id.frmChatView).getVisibility() == View.VISIBLE);
        fromMyJobs("MX2001");
        until(() -> view(R.id.cvBadge).isShown());
        shadowOf(current()).clickMenuItem(R.id.action_chat);
        on(ChatActivity.class);
        until(() -> messages().contains("Is the parcel on its way?"));
        // Two back presses leave the chat and then the job details, returning to My Jobs.
        current().onBackPressed();
        settle();
        current().onBackPressed();
        settle();
        pullToRefresh(R.id.swiperefreshMyJobs);
        until(() -> rowWith(R.id.recycler_view_my_jobs, "MX2001").findViewById(R.id.frmChatView).getVisibility() == View.GONE);
    }

    @Test
    public void aMessageWhileTheAppIsAwayIsNotified() {
        signInAlex();
        tapDrawerItem("Chat with dispatch");
        until(() -> messages().contains("three collections in Leeds"));
        // The chat stays open behind, so a message arriving now must produce a notification.
        leaveApp();
        backend.chat.fromDispatch("101", "Call the office when you can.");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "Call the office when you can.".equals(String.valueOf(n.extras.getCharSequence("android.text")))));
    }

    @Test
    public void theDriverAndTheCustomerTalkAboutAJob() {
        signInAlex();
        fromMyJobs("MX2001");
        shadowOf(current()).clickMenuItem(R.id.action_chat);
        on(ChatActivity.class);
        until(() -> alert() == null); // the history has loaded: the chat has joined its room
        type(R.id.message_input, "I will be there in ten minutes.");
        tap(R.id.btnSend);
        until(() -> stored("I will be there in ten minutes.") != null);
        // Job chats are stored in a room named "job-" plus the job id.
        assertEquals("job-2001", stored("I will be there in ten minutes.").get("room").getAsString());
        backend.chat.fromCustomer("2001", "Recipient 2001", "Please use the side door.");
        until(() -> messages().contains("Please use the side door."));
        assertTrue(messages(), messages().contains("I will be there in ten minutes."));
    }
}
