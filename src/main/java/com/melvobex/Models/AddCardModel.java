/*
 * Holds a response whose card_data block carries one message; the field has package access and is
 * read through getMessage.
 */
package com.melvobex.Models;

public class AddCardModel {

    public Response response;

    public class Response{
        public CardData card_data;


        public class CardData{
            String message;

            public String getMessage() {
                return message;
            }
        }


    }
}
