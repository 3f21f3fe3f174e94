/*
 * Wraps a card_details block holding a cardholder name, card number and CVV. The fields are
 * package-private with getters only, so code outside this package can read them but not set them.
 */
package com.melvobex.Models;

public class getCardDetailsModel {
    public getCardDetailsModel.Response response;

    public class Response{
        public CardDetails card_details;

        public class CardDetails{
            String cardholder_name;
            String card_number;
            String card_cvv;

            public String getCardholder_name() {
                return cardholder_name;
            }

            public String getCard_number() {
                return card_number;
            }

            public String getCard_cvv() {
                return card_cvv;
            }
        }
    }
}
