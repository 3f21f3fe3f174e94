// Replacement backend (see Backend): the job lists and taking a job — open jobs nearest first,
// my jobs, dropping jobs that are gone, accepting (also from a depot), search and one job's
// details, and the nearest-driver offer pushed to a driver.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Jobs {
    static final int OPEN = 2, ACCEPTED = 4, NOT_COLLECTED = 5, COLLECTED = 6, NOT_DELIVERED = 7, DELIVERED = 8, CANCELLED = 11, RETURNED = 12,
            AT_DEPOT = 22, COLLECTED_FROM_DEPOT = 23;
    private final Backend b;

    Jobs(Backend b) {
        this.b = b;
        b.register("available_jobs", this::availableJobs);
        b.register("skip_jobs", this::skipJobs);
        b.register("accept_job", call -> accept(call, false));
        b.register("accept_job_from_depot", call -> accept(call, true));
        b.register("get_ref_job_info", this::search);
        b.register("job_info", this::jobInfo);
        b.register("driver_job_history", this::history);
        b.register("get_heatmap_data", this::heatmap);
        b.register("get_depots", this::depots);
        b.register("get_depot_jobs", this::depotJobs);
        new Delivery(b, this);
        new Route(b, this);
    }

    /** Open to any courier: an open job, or one waiting at its depot for a courier to collect it. */
    static boolean isOpen(JsonObject job) {
        int st = job.get("st_id").getAsInt();
        return (st == OPEN || st == AT_DEPOT && job.get("_driver").getAsString().isEmpty()) && !expired(job) && !later(job);
    }

    /**
     * A job waiting at its depot reads as the app's depot leg: it starts at that depot (named by
     * it, at its address and position) and goes on to its final destination and recipient.
     */
    static void fromDepot(Backend b, JsonObject job) {
        JsonObject depot = b.find("depots", "depot_id", job.get("_from_depot_id").getAsString());
        String[] destination = {"addr", "lat", "long", "nm", "mb"};
        if (job.get("fd_addr").getAsString().isEmpty()) {
            for (String k : destination) job.addProperty("fd_" + k, job.get("to_" + k).getAsString());
        }
        job.addProperty("fr_depot", 1);
        job.addProperty("to_depot", 0);
        job.addProperty("fr_nm", depot.get("depot_name").getAsString());
        job.addProperty("frm_addr", depot.get("depot_address").getAsString());
        job.addProperty("fr_lat", depot.get("lat").getAsString());
        job.addProperty("fr_long", depot.get("long").getAsString());
        for (String k : destination) job.addProperty("to_" + k, job.get("fd_" + k).getAsString());
    }

    /** A scheduled job opens at its time. */
    static boolean later(JsonObject job) {
        return job.has("_from") && job.get("_from").getAsString().compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date())) > 0;
    }

    static boolean expired(JsonObject job) {
        String at = job.get("_expires").getAsString();
        return !at.isEmpty() && System.currentTimeMillis() > Long.parseLong(at);
    }

    static boolean mine(JsonObject job, Backend.Call call) {
        return job.get("_driver").getAsString().equals(call.driver.get("user_id").getAsString());
    }

    /** The job as the app sees it: its public fields and its status name. */
    JsonObject view(JsonObject job) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : job.entrySet()) if (!e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue().deepCopy());
        v.addProperty("st_nm", b.state.getAsJsonObject("statuses").get(job.get("st_id").getAsString()).getAsString());
        return v;
    }

    JsonObject job(String jobId) throws Backend.Refusal {
        JsonObject job = b.find("jobs", "job_id", jobId);
        if (job == null) throw new Backend.Refusal(201, "No such job.");
        return job;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double number(String text, double otherwise) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Open jobs (j_type 1) nearest to the driver first, or the driver's own unfinished jobs (j_type 2), a page at a time. */
    private JsonObject availableJobs(Backend.Call call) {
        boolean open = !"2".equals(call.get("j_type"));
        double lat = number(call.get("d_lat"), 0), lng = number(call.get("d_long"), 0);
        if (lat == 0 && lng == 0) { // no fix on the device: the driver's last known place
            lat = number(call.driver.get("lat").getAsString(), 0);
            lng = number(call.driver.get("lng").getAsString(), 0);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : b.list("jobs")) {
            JsonObject job = e.getAsJsonObject();
            int st = job.get("st_id").getAsInt();
            if (open ? isOpen(job) : mine(job, call) && st != DELIVERED && st != CANCELLED && st != RETURNED) found.add(job);
        }
        double fromLat = lat, fromLng = lng;
        if (open) found.sort(Comparator.comparingDouble(j -> km(fromLat, fromLng, number(j.get("fr_lat").getAsString(), 0), number(j.get("fr_long").getAsString(), 0))));
        return page(call, found, "joblist_info", open ? "There are no jobs available right now." : "You have no jobs.");
    }

    JsonObject page(Backend.Call call, List<JsonObject> jobs, String key, String empty) {
        int size = b.pageSize();
        if (jobs.isEmpty()) return Backend.fail(201, empty);
        JsonArray list = new JsonArray();
        for (JsonObject job : Backend.pageOf(call, jobs, size)) list.add(view(job));
        JsonObject r = Backend.ok("Jobs.");
        r.addProperty("total_count", jobs.size());
        r.addProperty("limit", size);
        r.addProperty("r_f", 0);
        r.add(key, list);
        return r;
    }

    /** The jobs a driver may still have on the open list that can no longer be taken. */
    private JsonObject skipJobs(Backend.Call call) {
        JsonArray gone = new JsonArray();
        for (JsonElement e : b.list("jobs")) {
            JsonObject job = e.getAsJsonObject();
            if (!isOpen(job)) {
                JsonObject id = new JsonObject();
                id.addProperty("job_id", job.get("job_id").getAsString());
                gone.add(id);
            }
        }
        JsonObject r = Backend.ok("Jobs to skip.");
        r.add("skipjobs_info", gone);
        r.addProperty("all_rou_opt", call.driver.getAsJsonObject("user_info").get("all_rou_opt").getAsString());
        return r;
    }

    /** Takes each job named (a depot's list sends several ids at once, comma-separated); the first refusal stops it. */
    private JsonObject accept(Backend.Call call, boolean fromDepot) throws Backend.Refusal {
        JsonObject r = null;
        for (String id : call.get("job_id").split(",")) {
            r = accept(call, job(id.trim()), fromDepot);
            if (r.get("code").getAsInt() != 200) return r;
        }
        return r;
    }

    private JsonObject accept(Backend.Call call, JsonObject job, boolean fromDepot) {
        JsonObject refused = null;
        if (!"1".equals(call.driver.getAsJsonObject("user_info").get("is_available").getAsString())) {
            refused = Backend.fail(201, "Please switch yourself to available first.");
        } else if (!isOpen(job) && !(fromDepot && job.get("st_id").getAsInt() == AT_DEPOT && (job.get("_driver").getAsString().isEmpty() || mine(job, call)))) {
            refused = Backend.fail(201, expired(job) ? "This job is no longer available." : "This job has already been taken by another courier.");
            refused.addProperty("r_f", 1);
        } else if (fromDepot != (job.get("is_multileg").getAsInt() == 1 && job.get("fr_depot").getAsInt() == 1)) {
            refused = Backend.fail(201, fromDepot ? "This job does not start at a depot." : "Collect this job from its depot.");
        }
        if (refused != null) return refused;
        job.addProperty("_driver", call.driver.get("user_id").getAsString());
        job.addProperty("st_id", fromDepot ? COLLECTED_FROM_DEPOT : ACCEPTED);
        JsonObject r = Backend.ok("Job accepted.");
        JsonObject info = new JsonObject();
        info.addProperty("status_id", job.get("st_id").getAsInt());
        info.addProperty("job_id", job.get("job_id").getAsString());
        info.addProperty("st_nm", view(job).get("st_nm").getAsString());
        info.addProperty("color_code", job.get("j_st_clr").getAsString());
        info.addProperty("message", fromDepot ? "The job is collected from the depot." : "Job accepted.");
        r.add("job_operation_info", info);
        r.addProperty("r_f", 0);
        return r;
    }

    /** The driver's jobs and the open ones whose reference or job number contains the text. */
    private JsonObject search(Backend.Call call) {
        String text = call.get("search_text").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : b.list("jobs")) {
            JsonObject job = e.getAsJsonObject();
            if (!text.isEmpty() && (mine(job, call) || isOpen(job))
                    && (job.get("reference").getAsString().toLowerCase().contains(text) || job.get("d_job_id").getAsString().toLowerCase().contains(text))) {
                found.add(job);
            }
        }
        return page(call, found, "ref_joblist_info", "No job matches " + call.get("search_text") + ".");
    }

    private JsonObject jobInfo(Backend.Call call) throws Backend.Refusal {
        JsonObject job = job(call.get("job_id"));
        if (!mine(job, call) && !isOpen(job) && !call.driver.get("user_id").getAsString().equals(job.get("assign_courier_id").getAsString())) {
            return Backend.fail(201, "This job is not yours.");
        }
        JsonObject info = view(job);
        info.addProperty("job_commission", job.get("c_commission").getAsString());
        JsonObject r = Backend.ok("Job details.");
        r.add("job_info", info);
        return r;
    }

    /** The data of the nearest-driver push (n_type 11) that offers an open job to a driver, who has noti_time seconds to take it. */
    public Map<String, String> offer(String jobId, int seconds) throws Backend.Refusal {
        JsonObject job = job(jobId);
        JsonObject data = new JsonObject();
        data.addProperty("j_id", jobId);
        data.addProperty("distance", job.get("distance").getAsString());
        data.addProperty("pr_nm", job.get("pr_nm").getAsString());
        data.addProperty("v_nm", job.get("v_nm").getAsString());
        data.addProperty("fr_addr", job.get("frm_addr").getAsString());
        data.addProperty("to_addr", job.get("to_addr").getAsString());
        data.addProperty("ret_addr", job.get("return_addr").getAsString());
        data.addProperty("is_return", job.get("is_return").getAsString());
        data.add("form_info", job.get("form_info").deepCopy());
        data.addProperty("c_commission", job.get("c_commission").getAsString());
        data.addProperty("is_multidrop", job.get("is_multidrop").getAsInt());
        data.addProperty("jb_multileg_id", "");
        data.addProperty("noti_time", String.valueOf(seconds));
        data.addProperty("is_urgent", job.get("mark_as_urgent").getAsString());
        Map<String, String> push = new HashMap<>();
        push.put("n_type", "11");
        push.put("message", "New job near you: " + job.get("frm_addr").getAsString());
        push.put("jb_details", new Gson().toJson(data));
        return push;
    }

    /** The driver's finished jobs (delivered, returned or cancelled), newest first. */
    private JsonObject history(Backend.Call call) {
        List<JsonObject> done = new ArrayList<>();
        for (JsonElement e : b.list("jobs")) {
            JsonObject job = e.getAsJsonObject();
            int st = job.get("st_id").getAsInt();
            if (mine(job, call) && (st == DELIVERED || st == RETURNED || st == CANCELLED)) done.add(job);
        }
        done.sort(Comparator.comparing(Jobs::finishedAt).reversed());
        if (done.isEmpty()) return Backend.fail(201, "You have no finished jobs yet.");
        int size = b.pageSize();
        JsonArray rows = new JsonArray();
        for (JsonObject job : Backend.pageOf(call, done, size)) {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"job_id", "frm_addr", "to_addr", "d_job_id", "is_return", "return_addr", "c_commission"}) row.add(k, job.get(k));
            row.addProperty("jb_d_d", job.has("_delivered_at") ? job.get("_delivered_at").getAsString() : job.get("jb_cr_dt").getAsString());
            row.addProperty("cost", job.get("currency").getAsString() + " " + job.get("total_amount").getAsString());
            row.addProperty("job_multileg_id", "");
            row.add("form_info", job.get("form_info"));
            rows.add(row);
        }
        JsonObject r = Backend.ok("History.");
        r.addProperty("total_count", done.size());
        r.addProperty("limit", size);
        r.add("history_info", rows);
        return r;
    }

    /** When the job was finished (delivered, or else its last date), for ordering the history. */
    private static java.util.Date finishedAt(JsonObject job) {
        try {
            return new java.text.SimpleDateFormat("dd MMM yyyy HH:mm", java.util.Locale.US)
                    .parse((job.has("_delivered_at") ? job.get("_delivered_at") : job.get("jb_cr_dt")).getAsString());
        } catch (java.text.ParseException e) {
            return new java.util.Date(0);
        }
    }

    /** Demand: the pickups of the open jobs, and the company's booster regions. */
    private JsonObject heatmap(Backend.Call call) {
        JsonArray points = new JsonArray();
        for (JsonElement e : b.list("jobs")) {
            JsonObject job = e.getAsJsonObject();
            if (isOpen(job)) points.add(job.get("fr_lat").getAsString() + "," + job.get("fr_long").getAsString());
        }
        JsonObject data = new JsonObject();
        data.add("heatmap_coordinate", points);
        data.add("booster_region_data", b.company().getAsJsonArray("booster_regions").deepCopy());
        JsonObject r = Backend.ok("Heat map.");
        r.add("heatmap_data", data);
        return r;
    }

    private JsonObject depots(Backend.Call call) {
        JsonObject r = Backend.ok("Depots.");
        r.add("depotlist_info", b.list("depots").deepCopy());
        return r;
    }

    /** A depot's jobs: those waiting there to be collected (by anyone, or by this driver), or (deliver_to_depot 1) the driver's own on their way there. */
    private JsonObject depotJobs(Backend.Call call) {
        String depot = call.get("depot_id"), text = call.get("search_text").trim().toLowerCase();
        boolean deliver = "1".equals(call.get("deliver_to_depot"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : b.list("jobs")) {
            JsonObject job = e.getAsJsonObject();
            int st = job.get("st_id").getAsInt();
            boolean here = deliver
                    ? depot.equals(job.get("_to_depot_id").getAsString()) && mine(job, call) && (st == COLLECTED || st == COLLECTED_FROM_DEPOT)
                    : depot.equals(job.get("_from_depot_id").getAsString()) && (isOpen(job) || st == AT_DEPOT && (job.get("_driver").getAsString().isEmpty() || mine(job, call)));
            if (here && (text.isEmpty() || job.get("reference").getAsString().toLowerCase().contains(text) || job.get("d_job_id").getAsString().toLowerCase().contains(text))) {
                found.add(job);
            }
        }
        return page(call, found, "depotjoblist_info", deliver ? "You have no jobs for this depot." : "No jobs are waiting at this depot.");
    }
}
