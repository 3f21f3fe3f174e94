// Replacement backend (see Backend): booking a job — what the booking form offers (priorities,
// vehicles, counties, the company's own form fields, its customers and centres, phone codes), the
// price from distance, vehicle, priority and extras, the booking itself (create_job / edit_job),
// its templates, its route, and cancelling it or its schedule.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class Booking {
    private static final int CUSTOMERS_PAGE = 50;
    private final Backend b;
    private final Jobs jobs;

    Booking(Backend b, Jobs jobs) {
        this.b = b;
        this.jobs = jobs;
        b.register("job_selections", this::selections);
        b.register("get_form_builder_fields", this::formFields);
        b.register("get_all_customers", this::customers);
        b.register("get_company_collection_centers", call -> centres("collection_centers_info"));
        b.register("get_company_distribution_centers", call -> centres("distribution_centers_info"));
        b.register("check_multileg_job", this::multileg);
        b.register("calculate_price", this::price);
        b.register("get_country_phone_codes", this::phoneCodes);
        b.register("create_job", call -> book(call, null));
        b.register("edit_job", call -> book(call, jobs.job(call.get("job_id"))));
        b.register("save_job_template", this::saveTemplate);
        b.register("cancel_job", this::cancel);
        b.register("cancel_schedule_job", this::cancelSchedule);
        b.register("draw_route", this::route);
    }

    private JsonObject selections(Backend.Call call) {
        JsonObject r = Backend.ok("Job selections.");
        r.add("jobselection_info", b.company().getAsJsonObject("job_selections").deepCopy());
        return r;
    }

    /** The company's own fields; for a job being edited, with the answers it was booked with. */
    private JsonObject formFields(Backend.Call call) throws Backend.Refusal {
        JsonArray fields = b.company().getAsJsonArray("form_fields").deepCopy();
        if (!call.get("job_id").isEmpty()) {
            JsonObject job = jobs.job(call.get("job_id"));
            for (JsonElement f : fields) {
                String answer = answer(job, f.getAsJsonObject().get("id").getAsString());
                if (answer != null) f.getAsJsonObject().addProperty("value", answer);
            }
        }
        JsonObject r = Backend.ok("Form fields.");
        r.add("get_form_builder_fields_info", fields);
        return r;
    }

    private static String answer(JsonObject job, String fieldId) {
        if (!job.has("_form")) return null;
        for (JsonElement a : job.getAsJsonArray("_form")) {
            if (a.getAsJsonObject().get("id").getAsString().equals(fieldId)) return a.getAsJsonObject().get("answer").getAsString();
        }
        return null;
    }

    /** The company's customers whose email, name or company holds the search text, 50 a page. */
    private JsonObject customers(Backend.Call call) {
        String text = call.get("searchtext").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : b.company().getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            String all = (c.get("email").getAsString() + " " + c.get("firstname").getAsString() + " " + c.get("company_name").getAsString()).toLowerCase(Locale.ROOT);
            if (all.contains(text)) found.add(c);
        }
        List<JsonObject> rows = Backend.pageOf(call, found, CUSTOMERS_PAGE);
        if (rows.isEmpty()) return Backend.fail(201, "No customer found.");
        JsonArray page = new JsonArray();
        for (JsonObject c : rows) {
            JsonObject shown = new JsonObject();
            for (String key : new String[]{"email", "firstname", "company_name", "restricted_fields"}) shown.add(key, c.get(key).deepCopy());
            page.add(shown);
        }
        JsonObject r = Backend.ok("Customers.");
        r.addProperty("total_count", found.size());
        r.add("customer_data", page);
        return r;
    }

    private JsonObject customer(String email) {
        for (JsonElement e : b.company().getAsJsonArray("customers")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject centres(String key) {
        JsonObject r = Backend.ok("Centres.");
        r.add(key, b.company().getAsJsonArray(key).deepCopy());
        return r;
    }

    /** A drop-off beyond the company's own area goes through its depots: a multi-leg job. */
    private JsonObject multileg(Backend.Call call) {
        double lat = Jobs.number(call.get("add_lat"), 0), lng = Jobs.number(call.get("add_long"), 0);
        JsonObject home = b.list("depots").get(0).getAsJsonObject();
        double km = Jobs.km(Double.parseDouble(home.get("lat").getAsString()), Double.parseDouble(home.get("long").getAsString()), lat, lng);
        JsonObject info = new JsonObject();
        info.addProperty("is_multileg_job", km > b.company().get("local_radius_km").getAsDouble());
        JsonObject r = Backend.ok("Multi-leg check.");
        r.add("multileg_job_info", info);
        return r;
    }

    private static double money(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String text(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** The price of a booking: the vehicle's fare for the road distance, the priority's surcharge, a return leg, flat fees, VAT. */
    private JsonObject quote(Backend.Call call) throws Backend.Refusal {
        JsonObject tariff = b.company().getAsJsonObject("tariff");
        JsonObject vehicle = tariff.getAsJsonObject("vehicles").getAsJsonObject(call.get("v_id"));
        JsonObject priority = tariff.getAsJsonObject("priorities").getAsJsonObject(call.get("cpr_id"));
        if (vehicle == null || priority == null) throw new Backend.Refusal(201, "Please choose a vehicle and a priority.");
        double frLat = Jobs.number(call.get("fr_lat"), 0), frLng = Jobs.number(call.get("fr_long"), 0);
        double toLat = Jobs.number(call.get("to_lat"), 0), toLng = Jobs.number(call.get("to_long"), 0);
        if ((frLat == 0 && frLng == 0) || (toLat == 0 && toLng == 0)) throw new Backend.Refusal(201, "Please enter both addresses.");
        double km = Math.round(Jobs.km(frLat, frLng, toLat, toLng) * tariff.get("road_factor").getAsDouble() * 10) / 10.0;
        double fare = money(vehicle.get("base").getAsDouble() + vehicle.get("per_km").getAsDouble() * km);
        double surcharge = priority.get("surcharge").getAsDouble();
        double back = "1".equals(call.get("is_return_job")) ? money(fare * tariff.get("return_factor").getAsDouble()) : 0;
        double extras = 0;
        if (!call.get("form_builder_fields_info").isEmpty()) {
            for (JsonElement a : JsonParser.parseString(call.get("form_builder_fields_info")).getAsJsonArray()) {
                JsonObject field = field(a.getAsJsonObject().get("id").getAsString());
                String given = a.getAsJsonObject().has("answer") ? a.getAsJsonObject().get("answer").getAsString() : "";
                if (field == null) continue;
                String type = field.get("type").getAsString();
                if (type.equals("5") && "1".equals(given)) extras += Jobs.number(field.get("field_price").getAsString(), 0);
                if ((type.equals("3") || type.equals("4"))) extras += Jobs.number(field.get("field_price").getAsString(), 0) * Jobs.number(given, 0);
            }
        }
        double net = money(fare + surcharge + back + extras);
        double vat = money(net * tariff.get("vat").getAsDouble() / 100);
        JsonObject q = new JsonObject();
        q.addProperty("distance", km + " km");
        q.addProperty("net_amount", text(net));
        q.addProperty("vat", tariff.get("vat").getAsString());
        q.addProperty("vat_amount", text(vat));
        q.addProperty("total_amount", text(net + vat));
        q.addProperty("currency", "&pound;");
        q.addProperty("vat_acronym", "VAT");
        q.addProperty("additional_amount", text(extras));
        q.addProperty("return_job_amount", text(back));
        q.addProperty("surcharge_name", surcharge > 0 ? priority.get("name").getAsString() : "");
        q.addProperty("surcharge_amount", text(surcharge));
        return q;
    }

    private JsonObject field(String id) {
        for (JsonElement f : b.company().getAsJsonArray("form_fields")) {
            if (f.getAsJsonObject().get("id").getAsString().equals(id)) return f.getAsJsonObject();
        }
        return null;
    }

    private JsonObject price(Backend.Call call) throws Backend.Refusal {
        JsonObject q = quote(call);
        JsonObject c = customer(call.get("c_email"));
        q.addProperty("payment_type", 1);
        q.addProperty("credits_type", 1);
        q.addProperty("total_used_credits", 0);
        q.addProperty("total_used_card", Double.parseDouble(q.get("total_amount").getAsString()));
        boolean card = c != null && c.has("crd_num");
        q.addProperty("c_type", card ? "1" : "0");
        q.addProperty("crd_num", card ? c.get("crd_num").getAsString() : "");
        q.addProperty("crd_icon", card ? c.get("crd_icon").getAsString() : "");
        // This value only has the shape of a Stripe SetupIntent client secret (seti_…_secret). No
        // SetupIntent is created at Stripe for it, whereas a real client secret always belongs to
        // a SetupIntent that Stripe made.
        q.addProperty("crd_secret", "seti_" + Backend.newToken() + "_secret");
        q.addProperty("user_id", c != null ? c.get("user_id").getAsString() : "");
        q.addProperty("insufficient_credits", 0);
        JsonObject info = new JsonObject();
        info.addProperty("is_corporate", c != null ? c.get("is_corporate").getAsInt() : 0);
        info.addProperty("cod_customer_type", c != null ? c.get("cod_customer_type").getAsInt() : 1);
        q.add("customer_info", info);
        q.addProperty("status", true);
        q.addProperty("r_f", 1);
        q.addProperty("display_cc_section", 1);
        JsonObject r = Backend.ok("Price.");
        r.add("jobprice_info", q);
        return r;
    }

    private JsonObject phoneCodes(Backend.Call call) {
        JsonObject r = Backend.ok("Phone codes.");
        r.add("countryCodeList", b.company().getAsJsonArray("phone_codes").deepCopy());
        return r;
    }

    /**
     * Books the job (or changes one): priced again, paid by the customer's account, a saved card, a
     * new card's payment method, cash or later; open to all couriers (st_id 2), or taken by this
     * courier (4) or collected already (6); a scheduled priority opens it at the given time.
     */
    private JsonObject book(Backend.Call call, JsonObject editing) throws Backend.Refusal {
        JsonObject q = quote(call);
        JsonObject c = customer(call.get("c_email"));
        boolean corporate = c != null && c.get("is_corporate").getAsInt() == 1;
        String method = call.get("payment_method");
        String paidBy;
        if (editing != null || corporate) paidBy = "account";
        else if (method.equals("2")) paidBy = "cash";
        else if (method.equals("3")) paidBy = "later";
        else if (!call.get("str_tkn").isEmpty()) paidBy = "card " + keepCard(call, c, b.decrypt(call.get("str_tkn")));
        else if (c != null && c.has("crd_num")) paidBy = "card " + c.get("crd_num").getAsString();
        else throw new Backend.Refusal(201, "Please add a card to pay for this job.");
        JsonObject job = editing;
        if (job == null) {
            job = blank(b.list("jobs").get(0).getAsJsonObject());
            for (java.util.Map.Entry<String, JsonElement> rule : b.company().getAsJsonObject("job_rules").entrySet()) job.add(rule.getKey(), rule.getValue().deepCopy());
            job.addProperty("vat", b.company().getAsJsonObject("tariff").get("vat").getAsString());
            int id = b.state.get("next_job_id").getAsInt();
            b.state.addProperty("next_job_id", id + 1);
            job.addProperty("job_id", String.valueOf(id));
            job.addProperty("d_job_id", "MX" + id);
            job.addProperty("cr_dt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            job.addProperty("jb_cr_dt", new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(new Date()));
            job.addProperty("_booked_by", call.driver.get("user_id").getAsString());
            b.list("jobs").add(job);
        }
        String[][] fields = {{"fr_nm", "fr_nm"}, {"fr_mb", "fr_mob"}, {"fr_note", "fr_note"}, {"frm_addr", "o_addr"}, {"fr_lat", "fr_lat"},
                {"fr_long", "fr_long"}, {"to_nm", "to_nm"}, {"to_mb", "to_mob"}, {"to_note", "to_note"}, {"to_addr", "d_addr"}, {"to_lat", "to_lat"},
                {"to_long", "to_long"}, {"reference", "rfrnce"}, {"_v_id", "v_id"}, {"_cpr_id", "cpr_id"}, {"_c_email", "c_email"},
                {"_fr_mob_code", "fr_mob_code"}, {"_to_mob_code", "to_mob_code"}, {"_from_post_code", "from_post_code"}, {"_to_post_code", "to_post_code"},
                {"_from_county_id", "from_county_id"}, {"_to_county_id", "to_county_id"}, {"_collection_center_id", "collection_center_id"},
                {"_distribution_center_id", "distribution_center_id"}};
        for (String[] f : fields) job.addProperty(f[0], call.get(f[1]));
        JsonObject tariff = b.company().getAsJsonObject("tariff");
        job.addProperty("v_nm", tariff.getAsJsonObject("vehicles").getAsJsonObject(call.get("v_id")).get("name").getAsString());
        job.addProperty("pr_nm", tariff.getAsJsonObject("priorities").getAsJsonObject(call.get("cpr_id")).get("name").getAsString());
        job.addProperty("mark_as_urgent", call.get("cpr_id").equals("2") ? "1" : "0");
        job.addProperty("is_return", "1".equals(call.get("is_return_job")) ? "1" : "0");
        job.addProperty("return_addr", "1".equals(call.get("is_return_job")) ? call.get("o_addr") : "");
        job.addProperty("distance", q.get("distance").getAsString().replace(" km", ""));
        for (String[] f : new String[][]{{"actual_amount", "net_amount"}, {"vat_amount", "vat_amount"}, {"total_amount", "total_amount"},
                {"additional_amount", "additional_amount"}, {"return_job_amount", "return_job_amount"}}) job.addProperty(f[0], q.get(f[1]).getAsString());
        // the courier's earning: the company's share of the price (job_rules)
        job.addProperty("c_commission", text(Double.parseDouble(q.get("total_amount").getAsString())
                * b.company().getAsJsonObject("job_rules").get("_courier_share").getAsDouble()));
        job.addProperty("cod_amt", text(Jobs.number(call.get("cod_amount"), 0)));
        job.addProperty("cop_amt", text(0));
        job.addProperty("_cod_collect_type", call.get("cod_collect_type"));
        job.addProperty("_paid_by", paidBy);
        if (!call.get("form_builder_fields_info").isEmpty()) {
            job.add("_form", JsonParser.parseString(call.get("form_builder_fields_info")));
            JsonArray shown = new JsonArray();
            for (JsonElement a : job.getAsJsonArray("_form")) {
                JsonObject field = field(a.getAsJsonObject().get("id").getAsString());
                String given = a.getAsJsonObject().has("answer") ? a.getAsJsonObject().get("answer").getAsString() : "";
                if (field == null || given.isEmpty()) continue;
                JsonObject info = new JsonObject();
                info.addProperty("company_form_field_id", field.get("id").getAsString());
                info.addProperty("field_label", field.get("title").getAsString());
                info.addProperty("field_type_id", field.get("type").getAsString());
                info.addProperty("field_value", field.get("type").getAsString().equals("5") ? ("1".equals(given) ? "Yes" : "No") : given);
                info.addProperty("default_value", given);
                info.addProperty("currency_sign", field.get("currency").getAsString());
                shown.add(info);
            }
            job.add("form_info", shown);
        }
        String message = editing != null ? "The job is updated." : "Your job is booked.";
        JsonObject info = new JsonObject();
        if (editing == null) {
            String st = call.get("st_id");
            job.addProperty("st_id", st.equals("4") ? Jobs.ACCEPTED : st.equals("6") ? Jobs.COLLECTED : Jobs.OPEN);
            job.addProperty("_driver", st.equals("4") || st.equals("6") ? call.driver.get("user_id").getAsString() : "");
            boolean scheduled = call.get("cpr_id").equals("3");
            info.addProperty("is_schedule", scheduled);
            info.addProperty("job_schedule_id", scheduled ? "S" + job.get("job_id").getAsString() : "");
            info.addProperty("schedule_date_time", scheduled ? call.get("schedule_date") + " " + call.get("schedule_time") : "");
            job.addProperty("_from", scheduled ? call.get("schedule_date") + " " + call.get("schedule_time") : "");
        }
        info.addProperty("flag", 1);
        info.addProperty("message", message);
        info.addProperty("job_id", job.get("job_id").getAsInt());
        info.addProperty("cost", "&pound; " + q.get("total_amount").getAsString());
        info.addProperty("distance", q.get("distance").getAsString());
        info.addProperty("created", job.get("jb_cr_dt").getAsString());
        info.addProperty("payment_status", paidBy);
        info.addProperty("status", true);
        JsonObject r = Backend.ok(message);
        r.add(editing != null ? "editjob_info" : "createjob_info", info);
        return r;
    }

    /**
     * A new card that pays; with "remember this card" (save_cc 1) the customer keeps it, as its
     * masked number and brand (the payment method's id ends with the card number's first digit
     * and its last four), and a customer the backend doesn't know is added.
     */
    private String keepCard(Backend.Call call, JsonObject c, String method) {
        if (!"1".equals(call.get("save_cc"))) return method;
        if (c == null) {
            JsonArray customers = b.company().getAsJsonArray("customers");
            c = new JsonObject();
            c.addProperty("email", call.get("c_email"));
            c.addProperty("firstname", call.get("fr_nm"));
            c.addProperty("company_name", "");
            c.addProperty("user_id", String.valueOf(501 + customers.size()));
            c.addProperty("is_corporate", 0);
            c.addProperty("cod_customer_type", 1);
            c.add("restricted_fields", new JsonArray());
            customers.add(c);
        }
        // The card's first digit and last four are read from the end of the payment method's id.
        // Stripe's payment method ids (pm_ and random characters) hold no card digits; there, the
        // brand and last four come from the payment method's card details.
        char first = method.charAt(method.length() - 5);
        c.addProperty("crd_num", "**** **** **** " + method.substring(method.length() - 4));
        c.addProperty("crd_icon", first == '4' ? "1" : first == '5' || first == '2' ? "2" : "3");
        return method;
    }

    /** A job with the fields every job has, each empty (nothing was given for it yet). */
    private static JsonObject blank(JsonObject like) {
        JsonObject job = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : like.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonArray()) job.add(e.getKey(), new JsonArray());
            else if (v.isJsonObject()) job.add(e.getKey(), new JsonObject());
            else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) job.addProperty(e.getKey(), 0);
            else if (v.isJsonPrimitive()) job.addProperty(e.getKey(), "");
            else job.add(e.getKey(), v);
        }
        return job;
    }

    /** A job this courier booked or works on. */
    private JsonObject booked(Backend.Call call, String encryptedId) throws Backend.Refusal {
        JsonObject job = jobs.job(b.decrypt(encryptedId));
        String me = call.driver.get("user_id").getAsString();
        if (!Jobs.mine(job, call) && !(job.has("_booked_by") && job.get("_booked_by").getAsString().equals(me))) throw new Backend.Refusal(201, "This job is not yours.");
        return job;
    }

    private JsonObject saveTemplate(Backend.Call call) throws Backend.Refusal {
        JsonObject job = booked(call, call.get("job_id"));
        if (call.get("tl_name").trim().isEmpty()) return Backend.fail(201, "Please give the template a name.");
        JsonObject template = new JsonObject();
        template.addProperty("tl_name", call.get("tl_name"));
        template.addProperty("job_id", job.get("job_id").getAsString());
        template.addProperty("user_id", call.driver.get("user_id").getAsString());
        b.list("templates").add(template);
        JsonObject info = new JsonObject();
        info.addProperty("message", "The template " + call.get("tl_name") + " is saved.");
        info.addProperty("r_f", 1);
        JsonObject r = Backend.ok("Saved.");
        r.add("save_job_templateinfo", info);
        return r;
    }

    private JsonObject cancel(Backend.Call call) throws Backend.Refusal {
        JsonObject job = booked(call, call.get("job_id"));
        int st = job.get("st_id").getAsInt();
        if (st != Jobs.OPEN && st != Jobs.ACCEPTED) return Backend.fail(201, "This job can no longer be cancelled.");
        job.addProperty("st_id", Jobs.CANCELLED);
        JsonObject info = new JsonObject();
        info.addProperty("message", "The job is cancelled.");
        info.addProperty("r_f", 1);
        JsonObject r = Backend.ok("Cancelled.");
        r.add("canceljob_info", info);
        return r;
    }

    private JsonObject cancelSchedule(Backend.Call call) throws Backend.Refusal {
        String scheduleId = b.decrypt(call.get("s_id"));
        JsonObject job = b.find("jobs", "job_id", scheduleId.substring(1));
        if (!scheduleId.startsWith("S") || job == null || !job.has("_from") || job.get("_from").getAsString().isEmpty()) return Backend.fail(201, "No such schedule.");
        job.addProperty("st_id", Jobs.CANCELLED);
        JsonObject info = new JsonObject();
        info.addProperty("message", "The schedule is cancelled.");
        info.addProperty("job_schedule_id", scheduleId);
        info.addProperty("r_f", 1);
        JsonObject r = Backend.ok("Cancelled.");
        r.add("cancel_schedule", info);
        return r;
    }

    /** The booked job's two ends and how its vehicle travels, for the map. */
    private JsonObject route(Backend.Call call) throws Backend.Refusal {
        JsonObject job = booked(call, call.get("job_id"));
        JsonObject info = new JsonObject();
        for (String[] f : new String[][]{{"frm_lat", "fr_lat"}, {"frm_long", "fr_long"}, {"to_lat", "to_lat"}, {"to_long", "to_long"},
                {"p_text", "frm_addr"}, {"d_text", "to_addr"}, {"v_id", "_v_id"}}) info.addProperty(f[0], job.get(f[1]).getAsString());
        info.addProperty("travel_mode", "driving");
        info.addProperty("marker", "");
        info.addProperty("icon_class", "");
        JsonObject r = Backend.ok("Route.");
        r.add("jobroute_info", info);
        return r;
    }
}
