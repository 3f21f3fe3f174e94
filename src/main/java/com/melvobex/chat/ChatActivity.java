/*
 * Shows the chat for one job. It reads the job ids from the launching intent and opens a socket
 * through AppSocketIO. It then reacts to local broadcasts on "socket_io_broadcast", whose extras
 * name a socket event. When the socket connects, the activity joins the job's room; once the room
 * is joined, input is enabled and the first page is loaded through the "load_chats" request.
 * Scrolling to the oldest loaded message asks for the next page, using lastMsgId as the cursor.
 * Sent messages go out over the socket and are drawn when the "send_message" broadcast arrives.
 * Received messages are drawn at once and, while the app is in the background, also posted as a
 * notification.
 */
package com.melvobex.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvobex.Adapter.MessageListAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Models.ChatResponse;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import com.melvobex.socketIO.AppSocketIO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Public static, so the values outlive this instance. Job_id comes from the "job_id" extra and
     * is used as the room id and as the job_id of "load_chats". d_Job_id is used only in the title
     * and in the notification extras.
     */
    public static String Job_id = "", d_Job_id = "";
    /**
     * Set true in onStart and false only in onDestroy, so it stays true while the activity is
     * stopped but not yet destroyed.
     */
    public static boolean isScreenOpen = false;
    private UserInfo userInfo;
    Dialog dialog;
    AppCompatEditText etMessage;
    AppCompatImageButton btnSend;

    /**
     * The XXX part gives the zone offset with a colon, such as +05:30, after the seconds.
     */
    String DatePattern = "yyyy-MM-dd'T'HH:mm:ssXXX";
    String CurrentTime;

    RecyclerView rvMessages;
    MessageListAdapter messageListAdapter;
    /**
     * Kept newest first. New messages are inserted at index 0, and older pages from "load_chats"
     * are appended at the end. The reversed layout draws index 0 at the bottom.
     */
    ArrayList<ChatResponse.Messages> messagesList = new ArrayList<>();
    private ProgressBar progressbar;
    private TextView pageTitle;
    private TextView txtNoDatafound;
    /**
     * Blocks a second page request from onScrolled while one is in flight. It is cleared in both
     * onSuccess and onError, so a failed request does not lock paging.
     */
    boolean isLoading = false;

    /**
     * Holds the first visible position at the moment a page was requested. It is read only to
     * decide whether the progress bar is shown.
     */
    int prevItemCount = 0;
    /**
     * Paging cursor sent as "last_id". Empty means the first page. It is set to the _id of the
     * last item of each non-empty page and reset to empty when a room is joined.
     */
    String lastMsgId = "";

    @Override
    protected void onStart() {
        super.onStart();
        isScreenOpen = true;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Only logs the new job_id. Job_id, the title and the list keep their current values when
        // a notification reopens this existing instance.
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("job_id")) {
                if (intent.getStringExtra("job_id") != null) {
                    Log.e(TAG, " onNewIntent  job_id: " + intent.getStringExtra("job_id"));
                }
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_activity);

        txtNoDatafound = findViewById(R.id.txtNoDatafound);

        pageTitle = findViewById(R.id.pageTitle);
        if (getIntent() != null) {
            // The "d_job_id" extra feeds only the title, for example "CHAT (JOB ID: 42)" for the
            // value 42.
            if (getIntent().hasExtra("d_job_id")) {
                d_Job_id = getIntent().getStringExtra("d_job_id");
                pageTitle.setText("CHAT (JOB ID: ".concat(d_Job_id).concat(")"));
            }
        }
        if (getIntent() != null) {
            if (getIntent().hasExtra("job_id")) {
                Job_id = getIntent().getStringExtra("job_id");
            }
        }
        dialog = new Dialog(this);
        // Registered before connectSocket() runs further down and unregistered in onDestroy. Every
        // socket event reaches this activity through this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("socket_io_broadcast"));
        // Parsed from the stored "U_Info" preference. It is handed to AppSocketIO and supplies the
        // sender name in attemptSend.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(this, "U_Info"));
        progressbar = findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);
        ImageView backImage = findViewById(R.id.backImage);
        backImage.setOnClickListener(this);

        btnSend = findViewById(R.id.btnSend);
        etMessage = findViewById(R.id.message_input);

        rvMessages = findViewById(R.id.rvMessages);
        rvMessages.setLayoutManager(new LinearLayoutManager(this));

        // Reverse layout with stackFromEnd makes index 0 the bottom row, so scrolling to position
        // 0 shows the newest message. This manager replaces the one set just above.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        linearLayoutManager.setStackFromEnd(true);

        rvMessages.setLayoutManager(linearLayoutManager);
        messageListAdapter = new MessageListAdapter(this, messagesList);
        rvMessages.setAdapter(messageListAdapter);

        rvMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With the reversed layout, the last visible position is the oldest message on
                // screen, nearest the top.
                int totalItemCount = linearLayoutManager.getItemCount();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();

                if (!isLoading) {
                    if ((totalItemCount > 0)) {
                        // Asks for the next page once the oldest loaded message is on screen. For
                        // example, with 20 items and lastMsgId equal to the _id of item 19, the
                        // request fires when item 19 becomes visible.
                        if (messagesList.get(lastPosition)._id.equals(lastMsgId)) {
                            prevItemCount = firstVisibleItemPosition;
                            // The spinner appears only while isLoadMore is still true and the view
                            // is scrolled off position 0. The request below is made either way.
                            if (isLoadMore && prevItemCount != 0) {
                                progressbar.setVisibility(View.VISIBLE);
                            }
                            isLoading = true;
                            // No loader and no clear, so the result is appended after the current
                            // items.
                            callServiceForChatsListing(false, false);
                        } else {
                            progressbar.setVisibility(View.GONE);
                        }
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Trims the text so that whitespace alone leaves the send button disabled.
                if (s.toString().trim().length() > 0) {
                    btnSend.setEnabled(true);
                } else {
                    btnSend.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        btnSend.setOnClickListener(view -> attemptSend());

        if (!isFinishing()) {
            connectSocket();
        }
        // The dialog shown here is dismissed by either load_chats callback or by the
        // "socket_disconnected" branch of the receiver.
        if (!isFinishing() && CommonUtilities.isConnectingToInternet(this)) {
            if (!isFinishing() && dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (!isFinishing()) {
                CommonUtilities.ShowCustomToast(this, getResources().getString(R.string.val_internet));
            }
        }
    }

    /**
     * Builds a new AppSocketIO for the stored user. The event listeners are set before onConnect()
     * is called.
     */
    private void connectSocket() {
        mAppSocketIO = new AppSocketIO(this, userInfo);
        mAppSocketIO.setDefaultEventsListener();
        mAppSocketIO.onGetMessage();
        mAppSocketIO.onConnect();
    }

    /**
     * Clears the socket event handlers when a socket was created. Called from onDestroy.
     */
    private void disConnectSocket() {
        if (mAppSocketIO != null) {
            mAppSocketIO.setDefaultDisconnectEvent();
            mAppSocketIO.setOffSocketEvents();
        }
    }

    /**
     * Stores the current time, formatted with DatePattern, in CurrentTime for the next outgoing
     * message.
     */
    private void getCurrentTime() {
        CurrentTime = CommonUtilities.formatNowWithOffset(DatePattern);
    }

    private AppSocketIO mAppSocketIO;

    /**
     * Nothing is added to messagesList here. The sent message is drawn by the "send_message"
     * branch of the receiver, which takes the model from the intent extra.
     */
    private void attemptSend() {
        String message = Objects.requireNonNull(etMessage.getText()).toString().trim();
        if (TextUtils.isEmpty(message)) {
            etMessage.requestFocus();
            return;
        }
        // Sending is refused only when a socket object exists and reports not connected. Because
        // the field is cleared after this check, the typed text is kept in that case.
        if ((mAppSocketIO != null) && (mAppSocketIO.mSocket != null) && (!mAppSocketIO.mSocket.connected())) {
            Log.d(TAG, "attemptSend() Socket not connected");
            Toast.makeText(this, getString(R.string.val_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        etMessage.setText("");
        getCurrentTime();

        // View type 0 marks an own message, as the comment above addMessageSend says. The id is
        // empty and is filled from the "send_message" data. The sender id is read from
        // AppSocketIO.senderIdFromSocket.
        ChatResponse.Messages messages = new ChatResponse.Messages(0, "",
                message, AppSocketIO.senderIdFromSocket, userInfo.response.user_info.d_name, "", CurrentTime);
        mAppSocketIO.sendMessage(messages);
    }

    /**
     * Builds a model for an incoming message and shows it at the bottom. The message is inserted
     * at index 0 of the newest-first list.
     */
    private void addMessageReceive(final int viewType, final String msgId,
                                   final String senderId, final String senderName,
                                   final String msgText, final String senderTime) {
        ChatResponse.Messages messages = new ChatResponse.Messages(viewType, msgId,
                msgText, senderId, senderName, "", senderTime);
        messagesList.add(0, messages);
        // A single insert notification keeps the adapter in step with the list. The smooth scroll
        // to 0 brings the new bottom row into view.
        messageListAdapter.notifyItemInserted(0);
        rvMessages.smoothScrollToPosition(0);
        txtNoDatafound.setVisibility(View.GONE);
    }

    /*
     * 1 - Msg receive
     * 0 - Own Text
     * */
    private void addMessageSend(final ChatResponse.Messages msgModel) {
        // Inserts the confirmed model at index 0 in the same way as addMessageReceive.
        messagesList.add(0, msgModel);
        messageListAdapter.notifyItemInserted(0);
        rvMessages.smoothScrollToPosition(0);
        txtNoDatafound.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backImage) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared screen flag, stops the broadcast receiver, then clears the socket
        // events.
        super.onDestroy();
        isScreenOpen = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        disConnectSocket();
    }

    /**
     * Set false once a page comes back empty or unreadable. From then on it only keeps the paging
     * spinner hidden.
     */
    private boolean isLoadMore = true;

    /**
     * Posts "load_chats" for this job. isClear is true only on the room-join path. There, together
     * with an empty lastMsgId, it replaces the list instead of appending to it.
     */
    private void callServiceForChatsListing(final boolean showLoader, boolean isClear) {
        Map<String, String> pobj = new HashMap<>();
        // Chat type "2" is the same value passed to onJoinRoom and put in the notification extras.
        pobj.put("chat_type", "2");
        pobj.put("last_id", lastMsgId);
        pobj.put("job_id", Job_id);
        ServerAccess.getResponseChat(this, "load_chats", pobj, showLoader,
                dialog, new ServerAccess.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        progressbar.setVisibility(View.GONE);
                        if (!isFinishing()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        isLoading = false;
                        Gson gson = new Gson();
                        ChatResponse chatResponse = gson.fromJson(result, ChatResponse.class);
                        if ((chatResponse != null) && (chatResponse.getResponse() != null) && (chatResponse.getResponse().chat_info != null)
                                && !chatResponse.getResponse().chat_info.isEmpty()) {
                            txtNoDatafound.setVisibility(View.GONE);
                            // First load after a room join: the whole list is replaced, the view
                            // jumps to the newest message, and "total_unread_chat" is broadcast
                            // locally.
                            if ((TextUtils.isEmpty(lastMsgId)) && (isClear)) {
                                messagesList.clear();
                                messagesList.addAll(chatResponse.getResponse().chat_info);
                                rvMessages.scrollToPosition(0);
                                Intent intent = new Intent("total_unread_chat");
                                LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(intent);
                            } else {
                                // A later page is older than everything shown, so it goes after
                                // the current items.
                                messagesList.addAll(chatResponse.getResponse().chat_info);
                            }
                            // Advances the cursor. For example, a page with ids a, b, c sets
                            // lastMsgId to c, and the next request sends last_id=c.
                            lastMsgId = chatResponse.getResponse().chat_info.get(chatResponse.getResponse().chat_info.size() - 1)._id;
                            // A full refresh is used because the list may have been replaced or
                            // grown by many items.
                            messageListAdapter.notifyDataSetChanged();
                        } else {
                            // This path covers a null, unreadable or empty page. The "no data"
                            // text is shown only on the initial load while the list is still
                            // empty.
                            isLoadMore = false;
                            if ((TextUtils.isEmpty(lastMsgId)) && (isClear)) {
                                if ((messagesList.isEmpty())) {
                                    txtNoDatafound.setVisibility(View.VISIBLE);
                                } else {
                                    txtNoDatafound.setVisibility(View.GONE);
                                }
                            } else {
                                txtNoDatafound.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(String result) {
                        // Resets only the loading state. lastMsgId is unchanged, so the next
                        // scroll retries the same cursor.
                        progressbar.setVisibility(View.GONE);
                        isLoading = false;
                        if (!isFinishing()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Posts a high-priority notification for an incoming message. Tapping it reopens this activity
     * for the current Job_id and d_Job_id.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        /* Get the intent launched when user clicks on notification                    **/
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chat_type", "2");
        intent.putExtra("job_id", Job_id);
        intent.putExtra("d_job_id", d_Job_id);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top of the task and passes
        // the intent to onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is added from API 23 on, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes each new notification overwrite the
            // extras of the same PendingIntent.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /*Get default system uri notification                       *
         * Build the newly updated notification                     *
         * Create or update                                         *
         * Create the NotificationChannel, but only on API 26+          */
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "10";
        String channelName = getString(R.string.app_name);
        // The channel must exist before posting on API 26 and later. On older versions, the sound
        // and priority set on the builder apply instead.
        createChannel(channelId, defaultSoundURI, notificationManager, channelName);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap smallIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon_tranparent);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.app_icon_tranparent)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)
                .setSound(defaultSoundURI)
                .setLargeIcon(largeIcon)
                .setChannelId(channelId)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Creates channel "10" with high importance and the default notification sound, on API 26 and
     * later. Android keeps an existing channel's importance and sound when this is called again
     * with the same id.
     */
    private void createChannel(String channelId, Uri defaultSoundURI, NotificationManager notificationManager, String channelName) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.setSound(defaultSoundURI, audioAttributes);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Dispatches on the "socket_io_broadcast_event_name" extra. Each branch runs its UI work
     * through runOnUiThread and is skipped while the activity is finishing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("socket_io_broadcast".equalsIgnoreCase(intent.getAction())) {
                String event = intent.getStringExtra("socket_io_broadcast_event_name");
                String receiveJson = intent.getStringExtra("socket_io_broadcast_event_data");
                Log.d(TAG, "mMessageReceiver: event: " + event + " :: receiveJson: " + receiveJson);
                if (event.equalsIgnoreCase("socket_connected")) {
                    //When Socket Connected
                    if (!isFinishing()) {
                        ChatActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Joins the room for chat type "2" and the current Job_id once
                                    // the socket reports it is connected.
                                    mAppSocketIO.onJoinRoom("2", Job_id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (event.equalsIgnoreCase("socket_disconnected")) {
                    //When Socket Disconnected
                    if (!isFinishing()) {
                        ChatActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (!isFinishing()) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    etMessage.setEnabled(false);
                                    etMessage.setAlpha(0.8f);
                                    etMessage.setBackgroundDrawable(ContextCompat.getDrawable(ChatActivity.this, R.drawable.rounded_shape_layout_white_chat_disable));
                                    btnSend.setAlpha(0.1f);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (event.equalsIgnoreCase("join_room")) {
                    if (!isFinishing()) {
                        ChatActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    etMessage.setEnabled(true);
                                    etMessage.setAlpha(1f);
                                    etMessage.setBackgroundDrawable(ContextCompat.getDrawable(ChatActivity.this, R.drawable.rounded_shape_layout_white_chat));
                                    btnSend.setAlpha(1f);
                                    // Must be emptied before the load call. Otherwise
                                    // callServiceForChatsListing would append the first page again
                                    // instead of replacing the list.
                                    lastMsgId = "";
                                    callServiceForChatsListing(false, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (event.equalsIgnoreCase("received_message")) {
                    if (!isFinishing()) {
                        ChatActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // Each field defaults to an empty string. A missing key or a JSON
                                // parse failure leaves it empty.
                                String id = "", message = "", datetime = "", senderId = "", senderName = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(receiveJson);
                                    if (jsonObject.has("_id")) {
                                        id = jsonObject.getString("_id");
                                    }
                                    if (jsonObject.has("message")) {
                                        message = jsonObject.getString("message");
                                    }
                                    if (jsonObject.has("sender_id")) {
                                        senderId = jsonObject.getString("sender_id");
                                    }
                                    if (jsonObject.has("sender_name")) {
                                        senderName = jsonObject.getString("sender_name");
                                    }
                                    if (jsonObject.has("datetime")) {
                                        datetime = jsonObject.getString("datetime");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A message without sender_id is not shown. This includes any
                                // payload that failed to parse.
                                if (!TextUtils.isEmpty(senderId)) {
                                    addMessageReceive(1, id, senderId, senderName, message, datetime);
                                }
                                // Checked separately from the sender test above, so a notification
                                // is posted for any received event while the app is in the
                                // background.
                                if (CommonUtilities.isAppIsInBackground(ChatActivity.this))
                                    sendNotification(senderName, message);
                            }
                        });
                    }
                } else if (event.equalsIgnoreCase("send_message")) {
                    if (!isFinishing()) {
                        // Read from the intent before posting to the UI thread. It carries the
                        // model sent by attemptSend, or at least a model of the same type.
                        final ChatResponse.Messages chatModel = (ChatResponse.Messages) intent.getSerializableExtra("chatModel");
                        ChatActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                String id = "", message = "", datetime = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(receiveJson);
                                    // This payload uses the key "id", while "received_message"
                                    // uses "_id".
                                    if (jsonObject.has("id")) {
                                        id = jsonObject.getString("id");
                                    }
                                    if (jsonObject.has("message")) {
                                        message = jsonObject.getString("message");
                                    }
                                    if (jsonObject.has("datetime")) {
                                        datetime = jsonObject.getString("datetime");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, "onReceive id: " + id);
                                Log.d(TAG, "onReceive message: " + message);
                                Log.d(TAG, "onReceive datetime: " + datetime);
                                // Overwrites the model's id and time with the values returned by
                                // the server. Keys that are absent leave them empty.
                                chatModel._id = id;
                                chatModel.datetime = datetime;
                                addMessageSend(chatModel);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Rejects the whole inserted chunk if any character is a surrogate or an OTHER_SYMBOL.
     * Returning "" drops the chunk and returning null accepts it unchanged. For example, pasting a
     * sentence that ends in an emoji discards the entire sentence, not just the emoji.
     */
    static class EmojiExcludeFilter implements InputFilter {
        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    }
}
