// Replacement backend (see Backend): the company's compliance reminders for a driver — reading
// them, agreeing to a document, uploading the documents asked for, answering a question — and the
// share of them that is done.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Reminders {
    private final Backend b;

    Reminders(Backend b) {
        this.b = b;
        b.register("driver_reminders", this::list);
        b.register("view_reminder", call -> answer(call, mine(call), "The reminder."));
        b.register("agree_reminder_docs", this::agree);
        b.register("upload_reminder_doc", this::upload);
        b.register("submit_compliance_answer", this::answerQuestion);
    }

    private List<JsonObject> of(Backend.Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("reminders")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("user_id").getAsString().equals(call.driver.get("user_id").getAsString())) out.add(r);
        }
        return out;
    }

    private JsonObject mine(Backend.Call call) throws Backend.Refusal {
        for (JsonObject r : of(call)) if (r.get("dr_dt_id").getAsString().equals(call.get("dr_dt_id"))) return r;
        throw new Backend.Refusal(201, "No such reminder.");
    }

    static boolean done(JsonObject r) {
        switch (r.get("allow_documents").getAsString()) {
            case "1":
                return r.get("uploaded_cnt").getAsInt() >= r.get("required_cnt").getAsInt();
            case "2":
                return r.get("is_agreed").getAsString().equals("1");
            case "3":
                return !r.get("compliance_answer").getAsString().isEmpty();
            default:
                return true;
        }
    }

    /** The share of the driver's reminders that are done, in percent, and how many are unread. */
    private String[] progress(Backend.Call call) {
        int all = 0, finished = 0, unread = 0;
        for (JsonObject r : of(call)) {
            all++;
            if (done(r)) finished++;
            if (r.get("is_read").getAsString().equals("0")) unread++;
        }
        String compliance = String.valueOf(all == 0 ? 100 : finished * 100 / all);
        JsonObject info = call.driver.getAsJsonObject("user_info");
        info.addProperty("compliance_data", compliance);
        info.addProperty("unread_reminders", String.valueOf(unread));
        return new String[]{compliance, String.valueOf(unread)};
    }

    private JsonObject view(JsonObject reminder) {
        JsonObject v = reminder.deepCopy();
        v.remove("user_id");
        v.addProperty("progress", reminder.get("allow_documents").getAsString().equals("1")
                ? Math.min(100, reminder.get("uploaded_cnt").getAsInt() * 100 / Math.max(1, reminder.get("required_cnt").getAsInt())) : done(reminder) ? 100 : 0);
        for (String count : new String[]{"required_cnt", "uploaded_cnt"}) v.addProperty(count, reminder.get(count).getAsString());
        return v;
    }

    private JsonObject list(Backend.Call call) {
        List<JsonObject> mine = of(call);
        String[] p = progress(call);
        JsonObject r = mine.isEmpty() ? Backend.fail(201, "You have no reminders.") : Backend.ok("Reminders.");
        int size = b.pageSize();
        JsonArray rows = new JsonArray();
        for (JsonObject reminder : Backend.pageOf(call, mine, size)) rows.add(view(reminder));
        r.addProperty("compliance_data", p[0]);
        r.addProperty("display_progress", "1");
        r.addProperty("total_count", mine.size());
        r.addProperty("limit", size);
        r.add("reminders_info", rows);
        return r;
    }

    /** The reminder as the detail screen reads it; opening it marks it read. */
    private JsonObject answer(Backend.Call call, JsonObject reminder, String message) {
        reminder.addProperty("is_read", "1");
        String[] p = progress(call);
        JsonObject info = view(reminder);
        info.addProperty("created_datetime", reminder.get("dr_dt").getAsString());
        info.addProperty("compliance_data", p[0]);
        info.addProperty("unread_reminders", p[1]);
        info.addProperty("display_progress", "1");
        info.addProperty("message", message);
        info.addProperty("responseFlag", 1);
        JsonObject r = Backend.ok(message);
        r.addProperty("display_progress", "1");
        r.add("reminder_info", info);
        return r;
    }

    private JsonObject agree(Backend.Call call) throws Backend.Refusal {
        JsonObject reminder = mine(call);
        if (!reminder.get("allow_documents").getAsString().equals("2")) return Backend.fail(201, "This reminder has no document to agree to.");
        reminder.addProperty("is_agreed", "1");
        return answer(call, reminder, "Thank you for agreeing to " + reminder.get("agree_document_name").getAsString() + ".");
    }

    private JsonObject upload(Backend.Call call) throws Backend.Refusal {
        JsonObject reminder = mine(call);
        if (!reminder.get("allow_documents").getAsString().equals("1")) return Backend.fail(201, "This reminder asks for no documents.");
        if (call.files.isEmpty()) return Backend.fail(201, "Please choose a document.");
        reminder.addProperty("uploaded_cnt", reminder.get("uploaded_cnt").getAsInt() + call.files.size());
        JsonObject r = answer(call, reminder, call.files.size() + " document(s) uploaded.");
        r.add("reminder_doc_info", r.remove("reminder_info"));
        return r;
    }

    private JsonObject answerQuestion(Backend.Call call) throws Backend.Refusal {
        JsonObject reminder = mine(call);
        if (!reminder.get("allow_documents").getAsString().equals("3")) return Backend.fail(201, "This reminder asks no question.");
        if (call.get("compliance_answer").isBlank()) return Backend.fail(201, "Please write your answer.");
        reminder.addProperty("compliance_answer", call.get("compliance_answer").trim());
        return answer(call, reminder, "Your answer is saved.");
    }
}
