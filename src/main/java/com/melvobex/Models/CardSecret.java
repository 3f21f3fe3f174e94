/*
 * Holds a card-setup reply: response gives a code, a message and a stripe_info object whose only
 * field is crd_secret.
 */
package com.melvobex.Models;

public class CardSecret {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private StripeInfoBean stripe_info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public StripeInfoBean getStripe_info() {
            return stripe_info;
        }

        public static class StripeInfoBean {
            /**
             * Returned exactly as stored; this class neither checks nor formats it.
             */
            private String crd_secret;

            public String getCrd_secret() {
                return crd_secret;
            }
        }
    }
}
