// Replacement backend (see Backend): chat. A Socket.IO server (netty-socketio) keeps the rooms — a
// driver with dispatch (chat_type 1), or about one job (chat_type 2) — and their messages;
// load_chats pages through a room's messages, newest first, and marks the room read. Messages from
// dispatch or a customer count as unread for the driver (user_info's total_unread_chat) or on the
// job (its total_unread_chat). One Socket.IO server serves the whole process, and talks for the
// backend started last.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Chat {
    private static final int PAGE = 20;
    private static SocketIOServer server;
    private static int port;
    private static volatile Backend current;
    private final Backend b;

    Chat(Backend b) {
        this.b = b;
        b.register("load_chats", this::load);
    }

    /** Starts the process's Socket.IO server once, and lets it talk for this backend; its address. */
    static synchronized String serve(Backend backend) throws Exception {
        current = backend;
        if (server == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(port);
            config.getSocketConfig().setReuseAddress(true);
            server = new SocketIOServer(config);
            server.addConnectListener(client -> {
                String domain = client.getHandshakeData().getSingleUrlParam("domain");
                if (!current.company().get("domain_name").getAsString().equals(domain)) client.disconnect();
            });
            server.addEventListener("join_room", Map.class, (client, data, ack) -> ack.sendAckData(current.chat.join(client, data)));
            server.addEventListener("send_message", Map.class, (client, data, ack) -> ack.sendAckData(current.chat.send(client, data)));
            server.start();
        }
        return "http://127.0.0.1:" + port + "/";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date());
    }

    private Map<String, Object> join(SocketIOClient client, Map<?, ?> data) {
        Map<String, Object> ack = new LinkedHashMap<>();
        synchronized (b) {
            boolean job = "2".equals(String.valueOf(data.get("chat_type")));
            String userId = String.valueOf(data.get(job ? "sender_id" : "driver_id"));
            JsonObject driver = b.find("drivers", "user_id", userId);
            JsonObject onJob = job ? b.find("jobs", "job_id", String.valueOf(data.get("job_id"))) : null;
            if (driver == null || (job && (onJob == null || !onJob.get("_driver").getAsString().equals(userId)))) {
                ack.put("status", "false");
                return ack;
            }
            String room = job ? "job-" + onJob.get("job_id").getAsString() : "dispatch-" + userId;
            for (String r : client.getAllRooms()) if (!r.isEmpty()) client.leaveRoom(r);
            client.joinRoom(room);
            client.set("room", room);
            client.set("sender_id", "d" + userId);
            client.set("sender_name", driver.getAsJsonObject("user_info").get("d_name").getAsString());
            client.set("recipient_id", job ? "c" + onJob.get("job_id").getAsString() : "dispatch");
            ack.put("status", "true");
            ack.put("sender_id", "d" + userId);
        }
        return ack;
    }

    private Map<String, Object> send(SocketIOClient client, Map<?, ?> data) {
        Map<String, Object> ack = new LinkedHashMap<>();
        String room = client.get("room");
        Object text = data.get("message");
        if (room == null || text == null || String.valueOf(text).isBlank()) {
            ack.put("status", "false");
            return ack;
        }
        JsonObject m = store(room, client.get("sender_id"), client.get("sender_name"), client.get("recipient_id"), String.valueOf(text));
        server.getRoomOperations(room).sendEvent("received_message", client, received(m));
        ack.put("id", m.get("_id").getAsString());
        ack.put("message", m.get("message").getAsString());
        ack.put("datetime", m.get("datetime").getAsString());
        return ack;
    }

    private JsonObject store(String room, String senderId, String senderName, String recipientId, String text) {
        synchronized (b) {
            JsonObject m = new JsonObject();
            m.addProperty("room", room);
            m.addProperty("_id", Backend.newToken().substring(0, 12));
            m.addProperty("message", text);
            m.addProperty("sender_id", senderId);
            m.addProperty("sender_name", senderName);
            m.addProperty("recipient_id", recipientId);
            m.addProperty("datetime", now());
            b.list("chats").add(m);
            return m;
        }
    }

    private static Map<String, Object> received(JsonObject m) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : new String[]{"_id", "message", "sender_id", "sender_name", "datetime"}) out.put(key, m.get(key).getAsString());
        return out;
    }

    /** One more unread message in what counts them, or none when the driver has read them. */
    private void unread(JsonObject counted, boolean more) {
        synchronized (b) {
            counted.addProperty("total_unread_chat", more ? counted.get("total_unread_chat").getAsInt() + 1 : 0);
        }
    }

    /** Dispatch writes to a driver: the message reaches the driver's open chat, and is unread until the driver loads it. */
    public void fromDispatch(String driverId, String text) {
        JsonObject m = store("dispatch-" + driverId, "dispatch", "Dispatch", "d" + driverId, text);
        unread(b.find("drivers", "user_id", driverId).getAsJsonObject("user_info"), true);
        server.getRoomOperations("dispatch-" + driverId).sendEvent("received_message", received(m));
    }

    /** The customer writes about a job: the message reaches the driver's open chat about it, and is unread until the driver loads it. */
    public void fromCustomer(String jobId, String name, String text) {
        JsonObject job = b.find("jobs", "job_id", jobId);
        JsonObject m = store("job-" + jobId, "c" + jobId, name, job.get("_driver").getAsString(), text);
        unread(job, true);
        server.getRoomOperations("job-" + jobId).sendEvent("received_message", received(m));
    }

    /** A room's messages older than last_id, newest first, a page at a time; the driver has read the room. */
    private JsonObject load(Backend.Call call) throws Backend.Refusal {
        String room;
        if ("2".equals(call.get("chat_type"))) {
            JsonObject job = b.find("jobs", "job_id", call.get("job_id"));
            if (job == null || !Jobs.mine(job, call)) throw new Backend.Refusal(201, "This job is not yours.");
            room = "job-" + call.get("job_id");
            unread(job, false);
        } else {
            room = "dispatch-" + call.driver.get("user_id").getAsString();
            unread(call.driver.getAsJsonObject("user_info"), false);
        }
        JsonArray messages = b.list("chats");
        JsonArray page = new JsonArray();
        boolean older = call.get("last_id").isEmpty();
        for (int i = messages.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            JsonObject m = messages.get(i).getAsJsonObject();
            if (!m.get("room").getAsString().equals(room)) continue;
            if (older) {
                JsonObject shown = m.deepCopy();
                shown.remove("room");
                page.add(shown);
            }
            if (m.get("_id").getAsString().equals(call.get("last_id"))) older = true;
        }
        JsonObject r = Backend.ok("Chats.");
        r.add("chat_info", page);
        return r;
    }
}
