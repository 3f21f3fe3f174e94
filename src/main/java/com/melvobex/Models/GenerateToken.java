/*
 * Maps a token reply with msg, code, status and a top-level a_t, plus a token_info block of keys,
 * limits, flags, text settings and a list of ScheduleMode entries. Callers pass the raw JSON to
 * response and read the returned object.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GenerateToken {

    public response response;

    public GenerateToken response(String response) {

        Gson gson = new Gson();
        return gson.fromJson(response, GenerateToken.class);
    }

    public class response {
        public String msg;
        public int code;
        /**
         * a_t appears both here and inside token_info; the two are separate fields filled from
         * separate keys.
         */
        public String a_t;
        public String status;
        public token_info token_info;

        public class token_info {
            public String sp_key;
            /**
             * A boxed Integer, so a missing key stays null, while the int fields below read as 0.
             */
            public Integer photo_upload_max_limit;
            public int r_f;
            public String a_t;
            public String m_info;
            public String at_info;
            public int enable_return_job;
            public String message;
            public String t_c_url;
            public String doc_limit;
            public String phone_code;
            public String c_code;
            public int d_f;
            public String s_token;
            /**
             * token_info is a non-static inner class, so Gson has no no-argument constructor for
             * it and may skip this initializer; a missing key can then leave the list null.
             */
            public List<ScheduleMode> schedule_data = new ArrayList<>();
            public int display_county;
            public String min_hour;
            public String map_api_key;
            public String google_api_key;
            public String hide_job_price;
            public String android_draw_route;
            public String android_direction_key;
            public String android_direction_eta;

        }
    }

    public class ScheduleMode implements Serializable {
        public String schedule_type_id;
        public String schedule_type_name;
    }
}
