/*
 * Holds a job documents reply: response gives a code, a message and documents_info, each entry
 * pairing a name with a doc_url.
 */
package com.melvobex.Models;

import java.util.List;

public class JobDocuments {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private List<DocumentsInfoBean> documents_info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<DocumentsInfoBean> getDocuments_info() {
            return documents_info;
        }

        public static class DocumentsInfoBean {
            private String name;
            /**
             * The URL is kept as a plain string; nothing here checks or opens it.
             */
            private String doc_url;

            public String getName() {
                return name;
            }

            public String getDoc_url() {
                return doc_url;
            }
        }
    }
}
