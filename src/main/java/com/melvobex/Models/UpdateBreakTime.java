/*
 * Holds a break-time update reply: a response with code, status and an update_break_time block
 * carrying a message and a boolean status.
 */
package com.melvobex.Models;

public class UpdateBreakTime {

    public UpdateBreakTime.response response;

    public class response {
        public int code;
        public String status;
        public updateBreakTime update_break_time;
    }

    public class updateBreakTime{
        public String message;
        public boolean status;
    }
}
