// Replacement backend (see Backend): one job's life after it is taken — collect or not, deliver or
// not, return, depots, one-time codes, the age check, ETA messages, notes, documents, the data to
// edit it, and passing it to another courier.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Delivery {
    private final Backend b;
    private final Jobs jobs;

    Delivery(Backend b, Jobs jobs) {
        this.b = b;
        this.jobs = jobs;
        b.register("collect_job", this::collect);
        b.register("deliver_job", this::deliver);
        b.register("deliver_job_to_depot", this::deliverToDepot);
        b.register("return_undelivered_job", this::returnUndelivered);
        b.register("general_data", this::generalData);
        b.register("job_otp_verification", this::otp);
        b.register("get_age_restricted_data", this::ageCheck);
        b.register("get_job_eta", this::eta);
        b.register("send_job_eta", this::sendEta);
        b.register("update_job_notes", this::jobNote);
        b.register("update_customer_notes", this::customerNote);
        b.register("get_job_documents", this::documents);
        b.register("get_job_data", this::jobData);
        b.register("get_available_couriers", this::couriers);
        b.register("reassign_job", this::reassign);
        b.register("approve_reject_job_request", this::approveReject);
        b.register("cancel_assign_request", this::cancelAssign);
        b.register("get_assigned_jobs", this::assignedToMe);
    }

    /** A job of this driver, in one of the given states. */
    private JsonObject myJob(Backend.Call call, int... states) throws Backend.Refusal {
        return myJob(call, call.get("job_id"), states);
    }

    private JsonObject myJob(Backend.Call call, String jobId, int... states) throws Backend.Refusal {
        JsonObject job = jobs.job(jobId);
        if (!Jobs.mine(job, call)) throw new Backend.Refusal(201, "This job is not yours.");
        int st = job.get("st_id").getAsInt();
        for (int s : states) if (s == st) return job;
        throw new Backend.Refusal(201, "This job is " + jobs.view(job).get("st_nm").getAsString().toLowerCase(Locale.ROOT) + ".");
    }

    private JsonObject moved(JsonObject job, int status, String message) {
        job.addProperty("st_id", status);
        JsonObject r = Backend.ok(message);
        JsonObject info = new JsonObject();
        info.addProperty("status_id", status);
        info.addProperty("job_id", job.get("job_id").getAsString());
        info.addProperty("st_nm", jobs.view(job).get("st_nm").getAsString());
        info.addProperty("color_code", job.get("j_st_clr").getAsString());
        info.addProperty("message", message);
        info.addProperty("r_f", 1);
        info.addProperty("return_job", 0);
        info.addProperty("return_job_id", "");
        r.add("job_operation_info", info);
        return r;
    }

    private JsonObject rule(JsonObject driver) {
        return driver.getAsJsonObject("user_info");
    }

    /** Collected (is_cll 1) with what the company asks for — signature, name, photos, cash on pickup — or not collected (0) with a reason. */
    private JsonObject collect(Backend.Call call) throws Backend.Refusal {
        JsonObject job = myJob(call, Jobs.ACCEPTED);
        if ("0".equals(call.get("is_cll"))) {
            if (call.get("comments").isBlank()) return Backend.fail(201, "Please give a reason.");
            job.addProperty("_reason", call.get("comments"));
            return moved(job, Jobs.NOT_COLLECTED, "The job is marked as not collected.");
        }
        JsonObject rule = rule(call.driver);
        if (rule.get("c_sign_required").getAsInt() == 1 && call.get("collect_sign").isEmpty()) return Backend.fail(201, "The sender's signature is required.");
        if (rule.get("c_name_required").getAsInt() == 1 && call.get("to_recipient_nm").isBlank()) return Backend.fail(201, "The sender's name is required.");
        if (rule.get("c_photos_required").getAsInt() == 1 && call.files.isEmpty()) return Backend.fail(201, "A photo of the parcel is required.");
        if (job.get("cop_amt").getAsDouble() > 0 && call.get("collected_amt").isBlank()) return Backend.fail(201, "Please enter the cash collected.");
        job.addProperty("_collected_by", call.get("to_recipient_nm"));
        job.addProperty("_collect_photos", call.files.size());
        job.addProperty("_collected_amt", call.get("collected_amt"));
        job.addProperty("_referral", call.get("collect_referral_code"));
        Money.took(b, call.driver, job, call.get("collected_amt"));
        return moved(job, Jobs.COLLECTED, "The job is collected.");
    }

    /** Delivered (is_dll 1) with what the company asks for, or not delivered (0) with a reason and what happens next. */
    private JsonObject deliver(Backend.Call call) throws Backend.Refusal {
        JsonObject job = myJob(call, Jobs.COLLECTED, Jobs.COLLECTED_FROM_DEPOT);
        if ("0".equals(call.get("is_dll"))) {
            if (call.get("comments").isBlank()) return Backend.fail(201, "Please give a reason.");
            job.addProperty("_reason", call.get("comments"));
            job.addProperty("job_action", (int) Jobs.number(call.get("job_action"), 0));
            return moved(job, Jobs.NOT_DELIVERED, "The job is marked as not delivered.");
        }
        JsonObject rule = rule(call.driver);
        if (rule.get("d_sign_required").getAsInt() == 1 && call.get("sign").isEmpty()) return Backend.fail(201, "The recipient's signature is required.");
        if (rule.get("d_name_required").getAsInt() == 1 && call.get("rv_nm").isBlank()) return Backend.fail(201, "The recipient's name is required.");
        if (rule.get("d_photos_required").getAsInt() == 1 && call.files.isEmpty()) return Backend.fail(201, "A photo of the delivery is required.");
        if (job.get("cod_amt").getAsDouble() > 0 && call.get("collected_amt").isBlank()) return Backend.fail(201, "Please enter the cash collected.");
        if (job.get("d_otp_enabled").getAsInt() == 1 && !job.has("_d_otp_ok")) return Backend.fail(201, "The recipient's code has not been checked.");
        job.addProperty("_received_by", call.get("rv_nm"));
        job.addProperty("_deliver_photos", call.files.size());
        job.addProperty("_collected_amt", call.get("collected_amt"));
        if (!call.get("d_note").isBlank()) job.addProperty("delvr_note", call.get("d_note"));
        job.addProperty("_delivered_at", new java.text.SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(new java.util.Date()));
        Money.took(b, call.driver, job, call.get("collected_amt"));
        return moved(job, Jobs.DELIVERED, "The job is delivered.");
    }

    /**
     * Leaves each job named (comma-separated) at the depot it was going to, where it waits to be
     * collected: it becomes its next leg, from that depot to its final destination.
     */
    private JsonObject deliverToDepot(Backend.Call call) throws Backend.Refusal {
        JsonObject r = null;
        for (String id : call.get("job_id").split(",")) {
            JsonObject job = myJob(call, id.trim(), Jobs.COLLECTED, Jobs.COLLECTED_FROM_DEPOT);
            job.addProperty("_driver", "");
            job.addProperty("_from_depot_id", job.get("_to_depot_id").getAsString());
            Jobs.fromDepot(b, job);
            r = moved(job, Jobs.AT_DEPOT, "The job is left at the depot.");
        }
        return r;
    }

    private JsonObject returnUndelivered(Backend.Call call) throws Backend.Refusal {
        JsonObject job = myJob(call, Jobs.NOT_DELIVERED);
        if (!call.get("flag").equals("1") && !call.get("flag").equals("2")) return Backend.fail(201, "Return to the sender (1) or to a depot (2).");
        job.addProperty("_returned_to", call.get("flag").equals("1") ? "sender" : "depot");
        return moved(job, Jobs.RETURNED, "The job is returned.");
    }

    private JsonObject generalData(Backend.Call call) {
        JsonObject r = Backend.ok("General data.");
        r.add("general_data", b.company().getAsJsonObject("general_data").deepCopy());
        return r;
    }

    /** The code the sender (collection, otp_type 1) or the recipient (delivery, 2) was sent. */
    private JsonObject otp(Backend.Call call) throws Backend.Refusal {
        JsonObject job = jobs.job(call.get("job_id"));
        if (!Jobs.mine(job, call)) return Backend.fail(201, "This job is not yours.");
        String key = "2".equals(call.get("otp_type")) ? "_d_otp" : "_c_otp";
        if (job.get(key).getAsString().isEmpty() || !job.get(key).getAsString().equals(call.get("otp_code").trim())) {
            return Backend.fail(201, "The code is not correct.");
        }
        job.addProperty(key + "_ok", true);
        return Backend.ok("The code is correct.");
    }

    private JsonObject ageCheck(Backend.Call call) throws Backend.Refusal {
        JsonObject job = jobs.job(call.get("job_id"));
        job.addProperty("_age_note", call.get("verification_note"));
        JsonObject r = Backend.ok("Age check saved.");
        JsonObject data = new JsonObject();
        data.addProperty("message", "The age check is saved.");
        r.add("restricted_data", data);
        return r;
    }

    /** Distance and time from the driver to the next stop (the pickup until collected, then the drop), at 30 km/h. */
    private JsonObject eta(Backend.Call call) throws Backend.Refusal {
        JsonObject job = jobs.job(call.get("job_id"));
        boolean collected = job.get("st_id").getAsInt() != Jobs.ACCEPTED;
        double lat = Jobs.number(call.get("d_lat"), Jobs.number(call.driver.get("lat").getAsString(), 0));
        double lng = Jobs.number(call.get("d_long"), Jobs.number(call.driver.get("lng").getAsString(), 0));
        double km = Jobs.km(lat, lng, Jobs.number(job.get(collected ? "to_lat" : "fr_lat").getAsString(), 0),
                Jobs.number(job.get(collected ? "to_long" : "fr_long").getAsString(), 0));
        double minutes = Math.ceil(km / 30 * 60);
        JsonObject r = Backend.ok("ETA.");
        JsonObject info = new JsonObject();
        info.addProperty("total_distance", String.format(Locale.UK, "%.1f km", km));
        info.addProperty("total_time", minutes);
        info.addProperty("total_time_text", (int) minutes + " mins");
        info.addProperty("message", "");
        r.add("eta_info", info);
        return r;
    }

    private JsonObject sendEta(Backend.Call call) throws Backend.Refusal {
        JsonObject job = jobs.job(call.get("job_id"));
        JsonObject r;
        JsonObject info = new JsonObject();
        if (!Jobs.mine(job, call) || call.get("eta_from_time").isEmpty() || call.get("eta_to_time").isEmpty()) {
            r = Backend.fail(201, "The ETA could not be sent.");
            info.addProperty("message", "Please pick the date and time.");
        } else {
            boolean collection = "1".equals(call.get("eta_type"));
            job.addProperty(collection ? "is_collect_eta_sent" : "is_deliver_eta_sent", 1);
            JsonObject sms = new JsonObject();
            sms.addProperty("to", job.get(collection ? "fr_mb" : "to_mb").getAsString());
            sms.addProperty("text", "Your parcel will be " + (collection ? "collected" : "delivered") + " on " + call.get("eta_date")
                    + " between " + call.get("eta_from_time") + " and " + call.get("eta_to_time") + ".");
            job.getAsJsonArray("_events").add(sms);
            r = Backend.ok("ETA sent.");
            info.addProperty("message", "The ETA is sent to " + sms.get("to").getAsString() + ".");
        }
        r.add("eta_info", info);
        return r;
    }

    private JsonObject noted(String message) {
        JsonObject r = Backend.ok(message);
        JsonObject notes = new JsonObject();
        notes.addProperty("message", message);
        r.add("customer_notes", notes);
        return r;
    }

    private JsonObject jobNote(Backend.Call call) throws Backend.Refusal {
        JsonObject job = jobs.job(call.get("job_id"));
        if (!Jobs.mine(job, call)) return Backend.fail(201, "This job is not yours.");
        if (call.params.containsKey("return_job_note")) job.addProperty("return_delvr_note", call.get("return_job_note"));
        else job.addProperty("delvr_note", call.get("job_note"));
        return noted("The job note is saved.");
    }

    private JsonObject customerNote(Backend.Call call) throws Backend.Refusal {
        JsonObject job = jobs.job(call.get("job_id"));
        if (!Jobs.mine(job, call)) return Backend.fail(201, "This job is not yours.");
        job.addProperty("1".equals(call.get("note_type")) ? "c_collection_note" : "c_delivery_note", call.get("courier_notes"));
        return noted("The note is saved.");
    }

    private JsonObject documents(Backend.Call call) throws Backend.Refusal {
        JsonObject job = jobs.job(call.get("job_id"));
        JsonArray docs = job.getAsJsonArray("_documents");
        if (docs.size() == 0) return Backend.fail(201, "This job has no documents.");
        JsonObject r = Backend.ok("Documents.");
        r.add("documents_info", docs.deepCopy());
        return r;
    }

    /** The job in the booking form's terms, for editing it. */
    private JsonObject jobData(Backend.Call call) throws Backend.Refusal {
        JsonObject job = jobs.job(call.get("job_id"));
        JsonObject d = new JsonObject();
        String[][] map = {{"fr_nm", "fr_nm"}, {"fr_mob", "fr_mb"}, {"fr_note", "fr_note"}, {"o_addr", "frm_addr"}, {"fr_lat", "fr_lat"},
                {"fr_long", "fr_long"}, {"to_nm", "to_nm"}, {"to_mob", "to_mb"}, {"to_note", "to_note"}, {"d_addr", "to_addr"}, {"to_lat", "to_lat"},
                {"to_long", "to_long"}, {"rfrnce", "reference"}};
        for (String[] m : map) d.addProperty(m[0], job.get(m[1]).getAsString());
        d.addProperty("jobId", job.get("job_id").getAsString());
        d.addProperty("fr_mob_code", booked(job, "_fr_mob_code", "+44"));
        d.addProperty("to_mob_code", booked(job, "_to_mob_code", "+44"));
        d.addProperty("v_id", booked(job, "_v_id", "2"));
        d.addProperty("priority", booked(job, "_cpr_id", job.get("mark_as_urgent").getAsString().equals("1") ? "2" : "1"));
        d.addProperty("email", booked(job, "_c_email", ""));
        d.addProperty("from_postal_code", booked(job, "_from_post_code", ""));
        d.addProperty("to_postal_code", booked(job, "_to_post_code", ""));
        for (String key : new String[]{"from_county_id", "to_county_id", "collection_center_id", "distribution_center_id"}) d.addProperty(key, booked(job, "_" + key, ""));
        d.addProperty("cod_collect_type", Integer.parseInt(booked(job, "_cod_collect_type", "1").isEmpty() ? "1" : booked(job, "_cod_collect_type", "1")));
        d.addProperty("is_return", Integer.parseInt(job.get("is_return").getAsString()));
        d.addProperty("is_multileg", job.get("is_multileg").getAsInt());
        d.addProperty("return_job_started", job.get("return_job_started").getAsInt());
        d.addProperty("cod_amount", job.get("cod_amt").getAsString());
        JsonArray answers = new JsonArray();
        if (job.has("_form")) {
            for (JsonElement a : job.getAsJsonArray("_form")) {
                JsonObject v = new JsonObject();
                v.addProperty("field_id", a.getAsJsonObject().get("id").getAsString());
                v.addProperty("field_value", a.getAsJsonObject().has("answer") ? a.getAsJsonObject().get("answer").getAsString() : "");
                answers.add(v);
            }
        }
        d.add("custom_form_data_value", answers);
        JsonObject r = Backend.ok("Job data.");
        r.add("get_job_data_info", d);
        return r;
    }

    private static String booked(JsonObject job, String key, String otherwise) {
        return job.has(key) ? job.get(key).getAsString() : otherwise;
    }

    private JsonObject couriers(Backend.Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement e : b.list("drivers")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("user_id").getAsString().equals(call.driver.get("user_id").getAsString()) || !d.get("active").getAsBoolean()) continue;
            JsonObject c = new JsonObject();
            c.addProperty("user_id", d.get("user_id").getAsString());
            c.addProperty("courier_name", rule(d).get("d_name").getAsString());
            c.addProperty("is_available", Integer.parseInt(rule(d).get("is_available").getAsString()));
            list.add(c);
        }
        if (list.size() == 0) return Backend.fail(201, "No other courier is available.");
        JsonObject r = Backend.ok("Couriers.");
        r.add("couriers_info", list);
        return r;
    }

    private JsonObject assigned(String message, int applied) {
        JsonObject r = Backend.ok(message);
        JsonObject info = new JsonObject();
        info.addProperty("message", message);
        info.addProperty("r_f", applied);
        r.add("assignedjob_info", info);
        return r;
    }

    /** Asks another courier to take these jobs (ids "12,15"); each waits for their answer. */
    private JsonObject reassign(Backend.Call call) throws Backend.Refusal {
        JsonObject to = b.find("drivers", "user_id", call.get("assigned_courier_id"));
        if (to == null) return Backend.fail(201, "Please select a courier.");
        for (String id : call.get("job_id").split(",")) {
            JsonObject job = jobs.job(id.trim());
            if (!Jobs.mine(job, call) && !atDepot(job)) return Backend.fail(201, "Job " + job.get("d_job_id").getAsString() + " is not yours.");
            if ("1".equals(job.get("assign_status").getAsString())) return Backend.fail(201, "Job " + job.get("d_job_id").getAsString() + " is already waiting for a courier.");
        }
        for (String id : call.get("job_id").split(",")) {
            JsonObject job = jobs.job(id.trim());
            JsonObject a = new JsonObject();
            a.addProperty("assign_id", Backend.newToken().substring(0, 8));
            a.addProperty("job_id", job.get("job_id").getAsString());
            a.addProperty("from", call.driver.get("user_id").getAsString());
            a.addProperty("to", to.get("user_id").getAsString());
            a.addProperty("status", "pending");
            a.addProperty("_st_id", job.get("st_id").getAsInt());
            a.addProperty("_driver", job.get("_driver").getAsString());
            b.list("assignments").add(a);
            job.addProperty("assign_status", "1");
            job.addProperty("assign_id", a.get("assign_id").getAsString());
            job.addProperty("assign_courier_id", to.get("user_id").getAsString());
            job.addProperty("assign_courier_nm", rule(to).get("d_name").getAsString());
        }
        return assigned("The job is offered to " + rule(to).get("d_name").getAsString() + ".", 1);
    }

    /** A job waiting at a depot for any courier. */
    private static boolean atDepot(JsonObject job) {
        return job.get("_driver").getAsString().isEmpty() && !job.get("_from_depot_id").getAsString().isEmpty();
    }

    private JsonObject assignment(String assignId) {
        for (JsonElement e : b.list("assignments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("assign_id").getAsString().equals(assignId) && a.get("status").getAsString().equals("pending")) return a;
        }
        return null;
    }

    /** The courier a job was offered to accepts it (flag 1, it becomes theirs) or rejects it (2, it stays with the first). */
    private JsonObject approveReject(Backend.Call call) throws Backend.Refusal {
        JsonObject result = null;
        for (String id : call.get("assign_id").split(",")) {
            JsonObject a = assignment(id.trim());
            if (a == null || !a.get("to").getAsString().equals(call.driver.get("user_id").getAsString())) return Backend.fail(201, "This request is no longer open.");
            JsonObject job = jobs.job(a.get("job_id").getAsString());
            if (a.has("_st_id") && (a.get("_st_id").getAsInt() != job.get("st_id").getAsInt()
                    || !a.get("_driver").getAsString().equals(job.get("_driver").getAsString()))) {
                a.addProperty("status", "expired");
                noLongerWaiting(job);
                return Backend.fail(201, "Job " + job.get("d_job_id").getAsString() + " has moved on since it was offered to you.");
            }
            boolean accept = "1".equals(call.get("flag"));
            a.addProperty("status", accept ? "accepted" : "rejected");
            job.addProperty("assign_status", accept ? "2" : "0");
            if (accept && job.get("st_id").getAsInt() == Jobs.OPEN && Jobs.isOpen(job)) job.addProperty("st_id", Jobs.ACCEPTED);
            if (accept) job.addProperty("_driver", call.driver.get("user_id").getAsString());
            result = assigned(accept ? "You accepted the job." : "You rejected the job.", 1);
        }
        return result != null ? result : Backend.fail(201, "No request given.");
    }

    private JsonObject cancelAssign(Backend.Call call) throws Backend.Refusal {
        JsonObject job = jobs.job(call.get("job_id"));
        JsonObject a = assignment(job.get("assign_id").getAsString());
        if (!Jobs.mine(job, call) || a == null) return Backend.fail(201, "This job is not waiting for another courier.");
        a.addProperty("status", "cancelled");
        noLongerWaiting(job);
        return assigned("The request is cancelled.", 1);
    }

    /** The offer is over (cancelled, or expired unanswered): the job waits for no other courier. */
    private static void noLongerWaiting(JsonObject job) {
        job.addProperty("assign_status", "0");
        job.addProperty("assign_courier_id", "");
        job.addProperty("assign_courier_nm", "");
    }

    /** The jobs other couriers asked this driver to take, still waiting for an answer. */
    private JsonObject assignedToMe(Backend.Call call) throws Backend.Refusal {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.list("assignments")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("to").getAsString().equals(call.driver.get("user_id").getAsString()) || !a.get("status").getAsString().equals("pending")) continue;
            JsonObject job = jobs.job(a.get("job_id").getAsString());
            JsonObject row = jobs.view(job);
            row.addProperty("id", a.get("assign_id").getAsString());
            row.addProperty("c_nm", rule(b.find("drivers", "user_id", a.get("from").getAsString())).get("d_name").getAsString());
            row.addProperty("job_multileg_id", "");
            list.add(row);
        }
        if (list.isEmpty()) return Backend.fail(201, "No jobs have been transferred to you.");
        JsonArray pageRows = new JsonArray();
        for (JsonObject row : Backend.pageOf(call, list, b.pageSize())) pageRows.add(row);
        JsonObject r = Backend.ok("Transferred jobs.");
        r.addProperty("total_count", list.size());
        r.add("assignedjobs_info", pageRows);
        return r;
    }
}
