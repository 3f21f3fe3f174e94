/*
 * Holds a chat history reply whose chat_info list carries Messages entries; Messages can also be
 * built directly from seven values.
 */
package com.melvobex.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatResponse  {
    /**
     * Private with a getter only, so other code can read it but cannot replace it.
     */
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public class ResponseBean {

        public String status;
        public int code;
        public ArrayList<Messages> chat_info;
    }

    /**
     * Static and Serializable, so an entry can be created alone and passed around as a serialized
     * object.
     */
    public static class Messages implements Serializable {

       public String _id;
       public String message;
       public String sender_id;
       public String sender_name;
       public String recipient_id;
       public String datetime;
       public int msgType;


        /**
         * The argument order differs from the field order: msgType comes first.
         */
        public Messages(int msgType, String _id, String message, String sender_id, String sender_name, String recipient_id, String datetime) {
            this.msgType = msgType;
            this._id = _id;
            this.message = message;
            this.sender_id = sender_id;
            this.sender_name = sender_name;
            this.recipient_id = recipient_id;
            this.datetime = datetime;
        }

        /**
         * Leaves every string null and msgType at 0.
         */
        public Messages() {

        }
    }
}
