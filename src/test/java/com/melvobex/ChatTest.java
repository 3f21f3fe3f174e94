package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvobex.chat.ChatActivity;

import org.junit.Test;

/** Chat through the backend's Socket.IO server: with dispatch, and about one job. */
public class ChatTest extends AppRun {
    private JsonObject stored(String text) {
        for (JsonElement e : backend.list("chats")) {
            if (e.getAsJsonObject().get("message").getAsString().equals(text)) return e.getAsJsonObject();
        }
        return null;
    }

    private String messages() {
        return String.join("|", rows(R.id.rvMessages));
    }

    @Test
    public void dispatchAndTheDriverTalkAndEarlierMessagesLoad() {
        signInAlex();
        tapDrawerItem("Chat with dispatch");
        until(() -> messages().contains("three collections in Leeds"));
        type(R.id.message_input, "On my way to the first one.");
        tap(R.id.btnSend);
        until(() -> stored("On my way to the first one.") != null);
        assertEquals("d101", stored("On my way to the first one.").get("sender_id").getAsString());
        until(() -> messages().contains("On my way to the first one."));
        backend.chat.fromDispatch("101", "Thanks, the bakery is expecting you.");
        until(() -> messages().contains("the bakery is expecting you"));
    }

    @Test
    public void aMessageWhileTheAppIsAwayIsNotified() {
        signInAlex();
        tapDrawerItem("Chat with dispatch");
        until(() -> messages().contains("three collections in Leeds"));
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
        until(() -> view(R.id.message_input).isEnabled());
        type(R.id.message_input, "I will be there in ten minutes.");
        tap(R.id.btnSend);
        until(() -> stored("I will be there in ten minutes.") != null);
        assertEquals("job-2001", stored("I will be there in ten minutes.").get("room").getAsString());
        backend.chat.fromCustomer("2001", "Recipient 2001", "Please use the side door.");
        until(() -> messages().contains("Please use the side door."));
        assertTrue(messages(), messages().contains("I will be there in ten minutes."));
    }
}
