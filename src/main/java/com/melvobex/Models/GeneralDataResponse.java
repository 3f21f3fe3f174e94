/*
 * Maps general data holding two lists of answer strings, uncollect_answers and undeliver_answers.
 */
package com.melvobex.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeneralDataResponse {

    public ResponseDTO response;

    public static class ResponseDTO {

        public String msg;
        public Integer code;
        /**
         * The annotation ties the snake_case JSON key to the camelCase field, so the field can be
         * renamed but the string must stay. A missing list comes back null.
         */
        @SerializedName("general_data")
        public GeneralDataDTO generalData;
        public String status;

        public static class GeneralDataDTO {

            @SerializedName("uncollect_answers")
            public List<String> uncollectAnswers;
            @SerializedName("undeliver_answers")
            public List<String> undeliverAnswers;

        }
    }
}
