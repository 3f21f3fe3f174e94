/*
 * Runs a chat room screen: a list of messages, a text box and a send button, tied to a socket
 * connection and an HTTP history request. Socket events arrive as local "socket_io_broadcast"
 * intents, and mMessageReceiver dispatches them by event name on the UI thread. A connect joins
 * room "1". A join enables input and loads the first history page. Received and sent messages are
 * inserted at index 0 of messagesList. History is paged by lastMsgId, the _id of the oldest loaded
 * message, and the scroll listener asks for the next page when that message becomes the last
 * visible row; isLoading keeps one page request in flight at a time.
 */
package com.melvobex.chat;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvobex.Adapter.MessageListAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Dashboard;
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

public class ChatFragment extends Fragment implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private TextView txtNoDatafound;
    private ProgressBar progressbar;
    private UserInfo userInfo;
    AppCompatEditText etMessage;
    AppCompatImageButton btnSend;
    Dialog dialog;
    /**
     * The XXX pattern letters print the zone offset with a colon, such as +05:30, or Z for UTC,
     * after the seconds.
     */
    String DatePattern = "yyyy-MM-dd'T'HH:mm:ssXXX";
    String CurrentTime;
    private Activity mActivity;
    RecyclerView rvMessages;
    MessageListAdapter messageListAdapter;
    /**
     * Index 0 holds the newest message. Live messages are inserted at the front and older history
     * pages are appended at the tail, so the tail element is the one whose _id lastMsgId tracks.
     */
    ArrayList<ChatResponse.Messages> messagesList = new ArrayList<>();
    /**
     * True from the moment a page request is started until its onSuccess or onError runs.
     */
    boolean isLoading = false;
    int prevItemCount = 0;
    /**
     * An empty value means the next request asks for the first page; join_room resets it to empty.
     */
    String lastMsgId = "";
    /**
     * Becomes false once a history page comes back empty. It is read only to decide whether the
     * progress bar is shown for a page request.
     */
    private boolean isLoadMore = true;
    private AppSocketIO mAppSocketIO;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cached so the broadcast, socket and network callbacks can use the activity as their
        // context.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown below when the device is online, and dismissed by either history callback or by a
        // socket_disconnected event.
        dialog = new Dialog(mActivity);
        // This registration is paired with the unregister in onDestroy. Events reach
        // mMessageReceiver only while both are in effect. A registration left from an earlier
        // view of this fragment is removed first.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver, new IntentFilter("socket_io_broadcast"));
        // Parsed from the stored "U_Info" preference. It is handed to AppSocketIO, and its d_name
        // is used as the sender name in attemptSend.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(mActivity, "U_Info"));
        txtNoDatafound = view.findViewById(R.id.txtNoDatafound);
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);

        ImageView backImage = view.findViewById(R.id.backImage);
        backImage.setOnClickListener(this);
        btnSend = view.findViewById(R.id.btnSend);
        etMessage = view.findViewById(R.id.message_input);
        rvMessages = view.findViewById(R.id.rvMessages);

        // The reverse layout draws position 0 at the bottom, so the newest message sits at the
        // bottom and scrolling up reveals higher, older indices.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, true);
        linearLayoutManager.setStackFromEnd(true);

        rvMessages.setLayoutManager(linearLayoutManager);
        messageListAdapter = new MessageListAdapter(mActivity, messagesList);
        rvMessages.setAdapter(messageListAdapter);

        rvMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int pastVisibleItems, visibleItemCount, totalItemCount;
                totalItemCount = linearLayoutManager.getItemCount();
                visibleItemCount = linearLayoutManager.getChildCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading) {
                    //Do pagination.. i.e. fetch new data
                    if (totalItemCount > 0) {
                        // Paging trigger: the last visible row is the oldest loaded message. For
                        // example, after a first page of 20 items lastMsgId is the _id of index
                        // 19, and scrolling up until index 19 is on screen requests the page after
                        // it.
                        if (messagesList.get(lastVisibleItemPosition)._id.equalsIgnoreCase(lastMsgId)) {
                            // Stores the first visible position, which decides below whether the
                            // progress bar appears.
                            prevItemCount = pastVisibleItems;

                            if (isLoadMore) {
                                // A first visible position of 0 means the newest message is still
                                // on screen, as when the whole list fits. The request is still
                                // sent, but without the bar.
                                if (prevItemCount != 0) {
                                    progressbar.setVisibility(View.VISIBLE);
                                }
                            }
                            // The flag is set before the request so that the many onScrolled calls
                            // during one fling don't start duplicate requests. The request's
                            // callbacks clear it again.
                            isLoading = true;
                            callServiceForChatsListing(false, false);
                        } else {
                            progressbar.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps the button disabled for input such as "   ".
                if (s.toString().trim().length() > 0) {
                    btnSend.setEnabled(true);
                } else {
                    btnSend.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSend.setOnClickListener(v -> attemptSend());

        // The socket is started before the loading dialog. The dialog is shown only when online;
        // otherwise a toast reports the missing connection.
        if (!mActivity.isFinishing()) {
            connectSocket();
        }
        if (!mActivity.isFinishing() && CommonUtilities.isConnectingToInternet(mActivity)) {
            if (!mActivity.isFinishing() && dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (!mActivity.isFinishing()) {
                CommonUtilities.ShowCustomToast(mActivity, mActivity.getResources().getString(R.string.val_internet));
            }
        }
    }

    private void connectSocket() {
        // Any earlier AppSocketIO instance has its listeners released before it is replaced, the
        // same two calls used in onDestroy.
        if (mAppSocketIO != null) {
            mAppSocketIO.setDefaultDisconnectEvent();
            mAppSocketIO.setOffSocketEvents();
        }
        mAppSocketIO = new AppSocketIO(mActivity, userInfo);
        mAppSocketIO.setDefaultEventsListener();
        mAppSocketIO.onGetMessage();
        mAppSocketIO.onConnect();
    }

    private void getCurrentTime() {
        // Sets the CurrentTime field as a side effect; attemptSend reads the field right after
        // this call.
        CurrentTime = CommonUtilities.formatNowWithOffset(DatePattern);
    }

    private void attemptSend() {
        // Empty or whitespace-only text does not send anything; focus returns to the input
        // instead.
        String strMessage = Objects.requireNonNull(etMessage.getText()).toString().trim();
        if (TextUtils.isEmpty(strMessage)) {
            etMessage.requestFocus();
            return;
        }

        // When the socket object exists but reports that it is not connected, the method returns
        // before the box is cleared, so the typed text stays for another try.
        if (mAppSocketIO != null && mAppSocketIO.mSocket != null && !mAppSocketIO.mSocket.connected()) {
            Log.d(TAG, "attemptSend() Socket not connected");
            Toast.makeText(mActivity, getString(R.string.val_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        etMessage.setText("");

        getCurrentTime();
        // isSend is 0 here, and received messages use 1. The id is empty until the server answers.
        // The message is not added to the list here; it appears when a send_message broadcast
        // arrives, whose chatModel extra gets the returned id and datetime before insertion.
        ChatResponse.Messages messages = new ChatResponse.Messages(0, "", strMessage, AppSocketIO.senderIdFromSocket, userInfo.response.user_info.d_name, "", CurrentTime);
        mAppSocketIO.sendMessage(messages);
    }

    /**
     * Builds the message from the fields parsed in the received_message branch and inserts it as
     * the newest item. Only that one insertion is announced to the adapter, and the view scrolls
     * to it. Inserting at the front leaves the oldest item, and so lastMsgId, unchanged.
     */
    private void addMessageReceive(int isSend, String id, String senderId, String senderName, String message, String datetime) {
        ChatResponse.Messages messages = new ChatResponse.Messages(isSend, id, message, senderId, senderName, "", datetime);
        messagesList.add(0, messages);
        messageListAdapter.notifyItemInserted(0);

        rvMessages.smoothScrollToPosition(0);
        txtNoDatafound.setVisibility(View.GONE);
    }

    /**
     * Same insertion as addMessageReceive, but for a message object that the send_message branch
     * has already completed.
     */
    private void addMessageSend(ChatResponse.Messages messages) {
        messagesList.add(0, messages);
        messageListAdapter.notifyItemInserted(0);

        rvMessages.smoothScrollToPosition(0);
        txtNoDatafound.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                mActivity.onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated. The socket listeners are released with the
        // same calls connectSocket uses before replacing an instance.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
        if (mAppSocketIO != null) {
            mAppSocketIO.setDefaultDisconnectEvent();
            mAppSocketIO.setOffSocketEvents();
        }
    }

    /**
     * Rejects a whole inserted chunk if any of its chars is a UTF-16 surrogate (characters outside
     * the Basic Multilingual Plane, which include most emoji) or an OTHER_SYMBOL character.
     * Returning "" drops the insertion and null keeps it unchanged. For example, pasting "hi😀"
     * drops all three visible characters, not only the emoji.
     */
    static class EmojiExcludeFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    }

    /**
     * Requests one history page for chat_type "1" after last_id. An empty last_id asks for the
     * newest page. isCallFirstTime is true only from the join_room branch, and it allows the
     * result to replace the list instead of extending it. Both callbacks clear isLoading, hide the
     * progress bar and dismiss the dialog, so the scroll listener can page again.
     */
    private void callServiceForChatsListing(boolean isLoader, boolean isCallFirstTime) {
        Map<String, String> map = new HashMap<>();
        map.put("chat_type", "1");
        map.put("last_id", lastMsgId);

        ServerAccess.getResponseChat(mActivity, "load_chats", map, isLoader, dialog, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                txtNoDatafound.setVisibility(View.GONE);
                progressbar.setVisibility(View.GONE);
                if (!mActivity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                isLoading = false;
                ChatResponse response = new Gson().fromJson(result, ChatResponse.class);

                if (response != null && response.getResponse() != null && response.getResponse().chat_info != null && !response.getResponse().chat_info.isEmpty()) {
                    // A first page after a join replaces the whole list, which drops anything
                    // shown before the rejoin. Later pages are older messages appended at the
                    // tail.
                    if (TextUtils.isEmpty(lastMsgId) && isCallFirstTime) {
                        messagesList.clear();
                        messagesList.addAll(response.getResponse().chat_info);
                        rvMessages.scrollToPosition(0);
                    } else {
                        messagesList.addAll(response.getResponse().chat_info);
                    }
                    // The next request continues after the last message of this page. For example,
                    // if a page holds ids a, b, c, then lastMsgId becomes c and the following
                    // request sends last_id=c.
                    lastMsgId = response.getResponse().chat_info.get(response.getResponse().chat_info.size() - 1)._id;
                    // A full refresh is used because a whole page may have been added or the list
                    // replaced.
                    messageListAdapter.notifyDataSetChanged();
                } else {
                    // An empty page means there is no older history. The "no data" text appears
                    // only when that empty page was the first one and nothing is in the list, so a
                    // live message that arrived earlier keeps the text hidden.
                    isLoadMore = false;
                    if (TextUtils.isEmpty(lastMsgId) && isCallFirstTime && messagesList.isEmpty()) {
                        txtNoDatafound.setVisibility(View.VISIBLE);
                    } else {
                        txtNoDatafound.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String result) {
                isLoading = false;
                progressbar.setVisibility(View.GONE);
                if (!mActivity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts a high-priority notification on channel "10" that opens Dashboard with chat_type "1".
     * It uses request code 0 and notification id 0, so each new message replaces the previous
     * notification, and FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent.
     */
    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(mActivity, Dashboard.class);
        intent.putExtra("chat_type", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent;
        // PendingIntent.FLAG_IMMUTABLE exists from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {

            pendingIntent = PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel must exist before an API 26+ device will show a notification on it. Creating
        // a channel again with an id that already exists does not change its importance or sound.
        createChannel("10", defaultSoundUri, notificationManager, getString(R.string.app_name));
        Bitmap appIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap originalIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon_tranparent);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mActivity, "10")
                        .setSmallIcon(R.mipmap.app_icon_tranparent)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setLargeIcon(originalIcon);

        notificationBuilder.setChannelId("10");
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void createChannel(String CHANNEL_ID, Uri defaultSoundUri, NotificationManager notificationManager, String
            CHANNEL_NAME) {
        // Below API 26 there are no channels, and the priority and sound set on the builder apply
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mChannel.setSound(defaultSoundUri,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Every branch checks that the activity is present and not finishing before posting its work
     * to the UI thread, where the views and messagesList are touched.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, final Intent intent) {
            if ("socket_io_broadcast".equalsIgnoreCase(intent.getAction())) {
                final String EVENT_NAME = intent.getStringExtra("socket_io_broadcast_event_name");
                final String receiveJson;

                receiveJson = intent.getStringExtra("socket_io_broadcast_event_data");

                Log.d(TAG, "mMessageReceiver: event: " + EVENT_NAME + " :: receiveJson: " + receiveJson);

                if (EVENT_NAME.equalsIgnoreCase("socket_connected")) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Room "1" matches the chat_type "1" used by the history
                                    // request and the notification intent. A join_room broadcast
                                    // is then handled below.
                                    mAppSocketIO.onJoinRoom("1");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (EVENT_NAME.equalsIgnoreCase("socket_disconnected")) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Dismissing here keeps the loading dialog from staying up
                                    // when the socket drops before history arrives.
                                    if (!mActivity.isFinishing() && dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // Input stays disabled and dimmed until the next join_room
                                    // event re-enables it.
                                    etMessage.setEnabled(false);
                                    etMessage.setAlpha((float) 0.8);
                                    etMessage.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.rounded_shape_layout_white_chat_disable));
                                    btnSend.setAlpha((float) 0.1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (EVENT_NAME.equalsIgnoreCase("join_room")) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    etMessage.setEnabled(true);
                                    etMessage.setAlpha((float) 1.0);
                                    etMessage.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.rounded_shape_layout_white_chat));
                                    btnSend.setAlpha((float) 1.0);
                                    // Resetting lastMsgId, together with isCallFirstTime true,
                                    // makes the history load restart from the newest page and
                                    // replace the list.
                                    lastMsgId = "";
                                    //load chat history listing
                                    callServiceForChatsListing(false, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (EVENT_NAME.equalsIgnoreCase("received_message")) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Keys missing from the payload leave their value as "". If
                                // parsing fails, senderId stays empty and no message is inserted.
                                String senderName = "", id = "", senderId = "", message = "", strCreatedDate = "";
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
                                        strCreatedDate = jsonObject.getString("datetime");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(senderId)) {
                                    addMessageReceive(1, id, senderId, senderName, message, strCreatedDate);
                                }

                                // A notification is posted only while the app is in the
                                // background, with the sender name as its title and the message
                                // text as its body.
                                if (CommonUtilities.isAppIsInBackground(mActivity)) {
                                    sendNotification(senderName, message);
                                }
                            }
                        });
                    }
                } else if (EVENT_NAME.equalsIgnoreCase("send_message")) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        // The message object is read from the intent before the hop to the UI
                        // thread. Its own text is kept, and the parsed message is only logged.
                        final ChatResponse.Messages chatModel = (ChatResponse.Messages) intent.getSerializableExtra("chatModel");

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String id = "", message = "", datetime = "";
                                try {
                                    JSONObject jObj = new JSONObject(receiveJson);

                                    // This reply uses the key "id", while received_message
                                    // payloads use "_id". The value becomes the object's _id,
                                    // which the pager compares against lastMsgId.
                                    if (jObj.has("id")) {
                                        id = jObj.getString("id");
                                    }
                                    if (jObj.has("message")) {
                                        message = jObj.getString("message");
                                    }
                                    if (jObj.has("datetime")) {
                                        datetime = jObj.getString("datetime");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, "onReceive id: " + id);
                                Log.d(TAG, "onReceive message: " + message);
                                Log.d(TAG, "onReceive datetime: " + datetime);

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
}
