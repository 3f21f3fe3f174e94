/*
 * Renders a chat thread, picking the sent or received layout for each message. A message counts as
 * sent when its sender_id matches the socket's current sender id. Each row shows the text and a
 * time parsed from the message's datetime. Received rows also show the sender's name, or a guest
 * label when the name is blank. That name is coloured from a pool of nine colours, which senders
 * claim in the order their messages are first bound. The pool lives as long as the adapter, so a
 * sender keeps its colour while scrolling.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.ChatResponse;
import com.melvobex.Models.RandomColors;
import com.melvobex.R;
import com.melvobex.socketIO.AppSocketIO;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class MessageListAdapter extends RecyclerView.Adapter {

    /**
     * Each entry pairs a colour with the sender that claimed it; an empty sender_id marks a free
     * slot.
     */
    public ArrayList<RandomColors> colorsArrayList = new ArrayList<>();
    private final ArrayList<ChatResponse.Messages> mMessageList;
    private Context mContext;

    public MessageListAdapter(Context mContext, ArrayList<ChatResponse.Messages> mMessageList) {
        this.mContext = mContext;
        this.mMessageList = mMessageList;
        randomColor();

    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    private static final int VIEW_TYPE_MESSAGE_SENT = 0;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 1;

    @Override
    public int getItemViewType(int position) {
        // Any message whose sender_id equals the socket id, ignoring case, is shown as sent,
        // whatever its msgType; every other message is received. sender_id must be non-null.
        if (mMessageList.get(position).msgType == 1 && mMessageList.get(position).sender_id.equalsIgnoreCase(AppSocketIO.senderIdFromSocket)) {
            return VIEW_TYPE_MESSAGE_SENT;
        } else if ((mMessageList.get(position).msgType != 1) && mMessageList.get(position).sender_id.equalsIgnoreCase(AppSocketIO.senderIdFromSocket)) {
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sent, parent, false);
            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_recived, parent, false);
            return new ReceivedMessageHolder(view);
        }
        // getItemViewType returns only the two types handled above, so this line is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChatResponse.Messages messages = mMessageList.get(position);
        // Switches on the holder's own type, which is the type its layout was inflated for, so
        // each cast matches.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(messages);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(messages);
        }
    }

    /**
     * Reads a chat time such as "2026-12-18T17:51:11+05:30", or one ending in "Z". Pattern letter
     * X needs API 24, so older devices read the offset with Z once it has no colon.
     */
    private static Date chatDate(String datetime) {
        // The two replacements run in order: a trailing "Z" first becomes "+0000", which has no
        // colon for the second one to remove. "+05:30" loses its colon and becomes "+0530". A null
        // datetime is passed to the parser as is.
        String pattern = "yyyy-MM-dd'T'HH:mm:ssXXX";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && datetime != null) {
            pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
            datetime = datetime.replaceAll("Z$", "+0000").replaceAll(":(\\d\\d)$", "$1");
        }
        return CommonUtilities.convertStringDateToDateFormat(datetime, pattern, pattern);
    }

    private class SentMessageHolder extends RecyclerView.ViewHolder {
        AppCompatTextView messageSent, sTime;

        public SentMessageHolder(View itemView) {
            super(itemView);

            messageSent = itemView.findViewById(R.id.txtMsgSent);

            sTime = itemView.findViewById(R.id.Stime);
        }

        void bind(ChatResponse.Messages messages) {
            messageSent.setText(messages.message);
            ColorStateList textColor = messageSent.getLinkTextColors();
            int color = textColor.getDefaultColor();
            Date date = chatDate(messages.datetime);
            // If chatDate yields null, requireNonNull throws NullPointerException here instead of
            // leaving the time blank.
            sTime.setText(CommonUtilities.getFormattedDateChat(mContext, Objects.requireNonNull(date).getTime()));
        }
    }

    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        AppCompatTextView messageReceived, txtReceiverName, rTime;

        public ReceivedMessageHolder(View itemView) {
            super(itemView);
            txtReceiverName = itemView.findViewById(R.id.txtReceiverName);
            messageReceived = itemView.findViewById(R.id.txtMsgRecived);
            rTime = itemView.findViewById(R.id.Rtime);

        }

        void bind(ChatResponse.Messages messages) {
            // TextUtils.isEmpty treats both null and "" as missing, so either shows the guest
            // string.
            if (TextUtils.isEmpty(messages.sender_name)) {
                txtReceiverName.setText(mContext.getResources().getString(R.string.str_guest));
            } else {
                txtReceiverName.setText(messages.sender_name);
            }
            messageReceived.setText(messages.message);
            ColorStateList textColor = messageReceived.getLinkTextColors();
            int color = textColor.getDefaultColor();
            Date date = chatDate(messages.datetime);
            rTime.setText(CommonUtilities.getFormattedDateChat(mContext, Objects.requireNonNull(date).getTime()));

            // Slots fill from the front, so a sender's existing slot always comes before the first
            // free one. Example: senders A and B take slots 0 and 1, and A binding again matches
            // slot 0. With all nine taken, a tenth sender matches nothing and keeps whatever
            // colour the recycled view last had.
            for (int i = 0; i < colorsArrayList.size(); i++) {
                if (TextUtils.isEmpty(colorsArrayList.get(i).sender_id)) {

                    colorsArrayList.get(i).sender_id = messages.sender_id;
                    txtReceiverName.setTextColor(Color.parseColor(colorsArrayList.get(i).color));
                    break;
                } else if (colorsArrayList.get(i).sender_id.equals(messages.sender_id)) {
                    colorsArrayList.get(i).sender_id = messages.sender_id;
                    txtReceiverName.setTextColor(Color.parseColor(colorsArrayList.get(i).color));
                    break;
                }
            }
        }
    }

    /**
     * Adds nine colours, each with no owner. It runs once from the constructor, and every further
     * call appends nine more slots.
     */
    public void randomColor() {

        RandomColors r1 = new RandomColors("#eb560c", "");
        RandomColors r2 = new RandomColors("#8E24AA", "");
        RandomColors r3 = new RandomColors("#C62828", "");
        RandomColors r4 = new RandomColors("#2E7D32", "");
        RandomColors r5 = new RandomColors("#FF6F00", "");
        RandomColors r6 = new RandomColors("#0277BD", "");
        RandomColors r7 = new RandomColors("#607D8B", "");
        RandomColors r8 = new RandomColors("#8BC34A", "");
        RandomColors r9 = new RandomColors("#E57373", "");

        colorsArrayList.add(r1);
        colorsArrayList.add(r2);
        colorsArrayList.add(r3);
        colorsArrayList.add(r4);
        colorsArrayList.add(r5);
        colorsArrayList.add(r6);
        colorsArrayList.add(r7);
        colorsArrayList.add(r8);
        colorsArrayList.add(r9);
    }
}
