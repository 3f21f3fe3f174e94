/*
 * Wraps one Socket.IO client connection and relays what the server sends back to the rest of the
 * app as local broadcasts. The constructor only builds the socket. Callers then register listeners
 * with setDefaultEventsListener and onGetMessage, and start the connection with onConnect().
 * Connection changes, incoming messages and the acks to join and send emits all become intents
 * with action BROADCAST_SOCKET_EVENT, carrying an event name and a string payload. Join acks also
 * update the instance's status field and the static senderIdFromSocket. Teardown runs through
 * setDefaultDisconnectEvent and setOffSocketEvents.
 */
package com.melvobex.socketIO;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.ChatResponse;
import com.melvobex.Models.UserInfo;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSocketIO {
    private static final String TAG = AppSocketIO.class.getSimpleName();

    /**
     * Read once, when the class is loaded, so a URL change after that point does not reach new
     * instances.
     */
    public static final String SOCKET_SERVER = CommonUtilities.getSocketUrl();

    /**
     * Event names passed to emit and on. EVENT_JOIN_ROOM and EVENT_SEND_MESSAGE are also reused as
     * the broadcast event name for their acks.
     */
    public static final String EVENT_JOIN_ROOM = "join_room";
    public static final String EVENT_GET_MESSAGE = "received_message";
    public static final String EVENT_SEND_MESSAGE = "send_message";

    /**
     * Every relay uses the single action BROADCAST_SOCKET_EVENT. CONNECTED and DISCONNECTED are
     * values of the name extra, not separate actions, so receivers must read the extra keyed by
     * BROADCAST_SOCKET_EVENT_NAME.
     */
    public static final String BROADCAST_SOCKET_CONNECTED = "socket_connected";
    public static final String BROADCAST_SOCKET_DISCONNECTED = "socket_disconnected";
    public static final String BROADCAST_SOCKET_EVENT = "socket_io_broadcast";
    public static final String BROADCAST_SOCKET_EVENT_NAME = "socket_io_broadcast_event_name";
    public static final String BROADCAST_SOCKET_EVENT_DATA = "socket_io_broadcast_event_data";

    /**
     * Context for LocalBroadcastManager; every broadcast and listener callback depends on it being
     * set by the constructor.
     */
    private Activity mActivity;
    private UserInfo mUserInfo;

    public Socket mSocket;

    /**
     * Static, so the sender id from the latest join ack is shared by every instance. status is per
     * instance and holds the server's string, starting at "false".
     */
    public static String senderIdFromSocket = "";
    public String status = "false";

    /**
     * mUserInfo.response.user_info must be non-null because the domain name is read from it. A
     * malformed SOCKET_SERVER is rethrown as an unchecked exception, so construction fails instead
     * of leaving mSocket null.
     */
    public AppSocketIO(Activity mActivity, UserInfo mUserInfo) {
        try {
            if (mSocket == null) {
                this.mActivity = mActivity;
                this.mUserInfo = mUserInfo;

                IO.Options options = new IO.Options();
                // Reconnects after 1 s, gives up a connect attempt after 60 s, and allows only the
                // WebSocket transport, so there is no polling fallback.
                options.reconnection = true;
                options.forceNew = false;
                options.reconnectionDelay = 1000;
                options.timeout = 60000;
                options.transports = new String[]{WebSocket.NAME};

                // For a domain_name of "abc" the query becomes "app_type=d&d_type=2&domain=abc".
                options.query = "app_type=d&d_type=2" +
                        "&domain=" + mUserInfo.response.user_info.domain_name;
                Log.e(TAG, "Query: "+options.query);
                mSocket = IO.socket(SOCKET_SERVER, options);
            }

        } catch (URISyntaxException e) {
            Log.d(TAG, "URISyntaxException: " + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Call before onConnect() so the first connect event reaches a listener.
     */
    public void setDefaultEventsListener() {
        mSocket.on(Socket.EVENT_CONNECT, onConnect);
        mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
    }

    /**
     * Disconnects first, then removes the listeners. off needs the same listener objects that were
     * registered, which is why they are kept in fields.
     */
    public void setDefaultDisconnectEvent() {
        mSocket.disconnect();
        mSocket.off(Socket.EVENT_CONNECT, onConnect);
        mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
        mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
    }

    /**
     * Pair with setOffSocketEvents. Calling it twice registers the listener twice, so each
     * incoming message would be broadcast twice.
     */
    public void onGetMessage() {
        mSocket.on(EVENT_GET_MESSAGE, onGetMessage);
    }

    public void setOffSocketEvents() {
        mSocket.off(EVENT_GET_MESSAGE, onGetMessage);
    }

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG, "onConnect: ");
            sendBroadCastEventData(BROADCAST_SOCKET_CONNECTED, "onConnect");
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG, "onDisconnect: ");
            sendBroadCastEventData(BROADCAST_SOCKET_DISCONNECTED, "onDisconnect");
        }
    };

    /**
     * A connect error is reported as a DISCONNECTED broadcast, with the error's text as the
     * payload. An empty text is dropped.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args != null && args[0].toString() != null && !TextUtils.isEmpty(args[0].toString())) {
                Log.d(TAG, "onConnectError: " + new Gson().toJson(args[0]));

                sendBroadCastEventData(BROADCAST_SOCKET_DISCONNECTED, args[0].toString());
            }
        }
    };

    /**
     * Sent without an ack, so no broadcast follows.
     */
    private void emmitData(String event, JSONObject object) {
        mSocket.emit(event, object);
    }

    /**
     * The first ack argument is broadcast under EVENT_SEND_MESSAGE together with the original
     * model, so a receiver can match the server's reply to the message it sent.
     */
    private void emmitDataWithAck(String event, JSONObject object, ChatResponse.Messages message) {
        mSocket.emit(event, object, new Ack() {
            @Override
            public void call(Object... args) {
                if (args != null && args[0].toString() != null && !TextUtils.isEmpty(args[0].toString())) {
                    Log.d(TAG, "emmitDataWithAck: " + args[0]);
                    sendBroadCastEventData(EVENT_SEND_MESSAGE, args[0].toString(), message);
                }
            }
        });
    }

    /**
     * Starts the connection. It does nothing while mSocket is null, and it shares its name with
     * the onConnect listener field.
     */
    public void onConnect() {
        if (mSocket != null)
            mSocket.connect();
    }

    /**
     * Builds a fixed-shape payload and sends it with emmitData, so no ack broadcast follows.
     */
    public void sendMessage(String errand_id, String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("_id", "_id");
            object.put("sender_id", "12");
            object.put("sender_name", "12");
            object.put("recipient_id", "12");
            object.put("message", message);
            object.put("datetime", "datetime");
        } catch (JSONException e) {
            Log.e(TAG, "sendMessage JSONException: " + e.getMessage(), e);
        }

        Log.d(TAG, "sendMessage: " + object);
        emmitData(EVENT_SEND_MESSAGE, object);
    }

    /**
     * Only the message text goes to the server. The full model returns to the app through the ack
     * broadcast.
     */
    public void sendMessage(ChatResponse.Messages model) {
        JSONObject object = new JSONObject();
        try {
            object.put("message", model.message);
        } catch (JSONException e) {
            Log.e(TAG, "sendMessage JSONException: " + e.getMessage(), e);
        }

        Log.d(TAG, "sendMessage: " + object);
        emmitDataWithAck(EVENT_SEND_MESSAGE, object, model);
    }

    /**
     * status and senderIdFromSocket change only when the ack contains those keys, so a missing key
     * keeps the earlier value. For example, the ack {"status":"TRUE","sender_id":"5"} sets status
     * to "TRUE", sets senderIdFromSocket to "5", and broadcasts, because the comparison ignores
     * case. An ack that is not valid JSON is printed and dropped.
     */
    public void onJoinRoom(String chatType) {
        JSONObject object = new JSONObject();
        try {
            object.put("driver_id", mUserInfo.response.user_info.user_id);
            object.put("chat_type", chatType);
        } catch (JSONException e) {
            Log.e(TAG, "join room JSONException: " + e.getMessage(), e);
        }
        mSocket.emit(EVENT_JOIN_ROOM, object, new Ack() {
            @Override
            public void call(Object... args) {
                if (args != null && args[0].toString() != null && !TextUtils.isEmpty(args[0].toString())) {
                    Log.d(TAG, "onJoinRoom: " + args[0]);

                    try {
                        JSONObject json = new JSONObject(args[0].toString());
                        if (json.has("status"))
                            status = json.getString("status");
                        if (json.has("sender_id"))
                            senderIdFromSocket = json.getString("sender_id");

                        if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("true"))
                            sendBroadCastEventData(EVENT_JOIN_ROOM, args[0].toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same ack handling as the single-argument overload. The payload identifies the user as
     * sender_id rather than driver_id and adds job_id and sender_type "3".
     */
    public void onJoinRoom(String chatType, String errandId) {
        JSONObject object = new JSONObject();
        try {
            object.put("sender_id", mUserInfo.response.user_info.user_id);
            object.put("chat_type", chatType);
            object.put("job_id", errandId);
            object.put("sender_type", "3");
        } catch (JSONException e) {
            Log.e(TAG, "join room JSONException: " + e.getMessage(), e);
        }
        mSocket.emit(EVENT_JOIN_ROOM, object, new Ack() {
            @Override
            public void call(Object... args) {
                if (args != null && args[0].toString() != null && !TextUtils.isEmpty(args[0].toString())) {
                    Log.d(TAG, "onJoinRoom: " + args[0]);

                    try {
                        JSONObject json = new JSONObject(args[0].toString());
                        if (json.has("status"))
                            status = json.getString("status");
                        if (json.has("sender_id"))
                            senderIdFromSocket = json.getString("sender_id");

                        if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("true"))
                            sendBroadCastEventData(EVENT_JOIN_ROOM, args[0].toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Forwards each incoming message's first argument unparsed, as a string.
     */
    private Emitter.Listener onGetMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args != null && args[0].toString() != null && !TextUtils.isEmpty(args[0].toString())) {
                Log.d(TAG, "onGetMessage: " + args[0]);
                sendBroadCastEventData(EVENT_GET_MESSAGE, args[0].toString());
            }
        }
    };

    /**
     * Delivered only within this process. Receivers must register for BROADCAST_SOCKET_EVENT.
     */
    public void sendBroadCastEventData(String eventName, String event_data) {
        Intent intent = new Intent(BROADCAST_SOCKET_EVENT);
        intent.putExtra(BROADCAST_SOCKET_EVENT_NAME, eventName);
        intent.putExtra(BROADCAST_SOCKET_EVENT_DATA, event_data);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    /**
     * Adds the model under the "chatModel" key, which the receiver must use to read it back.
     */
    public void sendBroadCastEventData(String eventName, String event_data, ChatResponse.Messages model) {
        Intent intent = new Intent(BROADCAST_SOCKET_EVENT);
        intent.putExtra(BROADCAST_SOCKET_EVENT_NAME, eventName);
        intent.putExtra(BROADCAST_SOCKET_EVENT_DATA, event_data);
        intent.putExtra("chatModel", model);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }
}
