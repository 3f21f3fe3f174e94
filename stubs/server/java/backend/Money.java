// Replacement backend (see Backend): the driver's money — the card on file (through the Stripe
// stand-in's payment method), wages and the cash collected on jobs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class Money {
    private final Backend b;

    Money(Backend b) {
        this.b = b;
        b.register("generate_stripe_secret", this::setupSecret);
        b.register("get_card_details", this::card);
        b.register("add_edit_card", this::saveCard);
        b.register("get_wages", this::wages);
        b.register("collected_cash_list", this::cash);
    }

    /** A card setup the app confirms with Stripe. */
    private JsonObject setupSecret(Backend.Call call) {
        JsonObject info = new JsonObject();
        // Stripe creates a SetupIntent's client secret when the SetupIntent is made through its
        // API, but here the secret is only put together from Backend.newToken values in that
        // shape, so no SetupIntent is created with Stripe.
        info.addProperty("crd_secret", "seti_" + Backend.newToken() + "_secret_" + Backend.newToken().substring(0, 8));
        JsonObject r = Backend.ok("Card secret.");
        r.add("stripe_info", info);
        return r;
    }

    /** The card on file, masked: Stripe keeps the number, this server its payment method. */
    private JsonObject card(Backend.Call call) {
        JsonObject card = call.driver.has("card") ? call.driver.getAsJsonObject("card") : null;
        JsonObject details = new JsonObject();
        details.addProperty("cardholder_name", card != null ? call.driver.getAsJsonObject("user_info").get("d_name").getAsString() : null);
        details.addProperty("card_number", card != null ? "**** **** **** " + card.get("last4").getAsString() : "");
        details.addProperty("card_cvv", card != null ? "***" : "");
        JsonObject r = Backend.ok("Card details.");
        r.add("card_details", details);
        return r;
    }

    private JsonObject saveCard(Backend.Call call) throws Backend.Refusal {
        String method = b.decrypt(call.get("str_tkn"));
        if (!method.startsWith("pm_")) return Backend.fail(201, "The card could not be read.");
        boolean replacing = call.driver.has("card");
        if ("1".equals(call.get("is_for_update")) != replacing) return Backend.fail(201, replacing ? "You already have a card." : "There is no card to update.");
        JsonObject card = new JsonObject();
        card.addProperty("payment_method", method);
        // This takes the last four characters of the payment method id, not of the card. With
        // Stripe, a card's last four digits are read from the PaymentMethod's card details, and
        // the id does not contain them.
        card.addProperty("last4", method.substring(method.length() - 4));
        call.driver.add("card", card);
        call.driver.getAsJsonObject("user_info").addProperty("is_card_added", 1);
        JsonObject data = new JsonObject();
        data.addProperty("message", replacing ? "Your card is updated." : "Your card is saved.");
        JsonObject r = Backend.ok("Card saved.");
        r.add("card_data", data);
        return r;
    }

    private static String today() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date());
    }

    /** The pay reports, and today's earnings from the jobs delivered today. */
    private JsonObject wages(Backend.Call call) {
        JsonObject wages = call.driver.getAsJsonObject("wages");
        double today = 0;
        for (JsonElement e : b.list("jobs")) {
            JsonObject job = e.getAsJsonObject();
            if (Jobs.mine(job, call) && job.get("st_id").getAsInt() == Jobs.DELIVERED && job.has("_delivered_at")
                    && job.get("_delivered_at").getAsString().startsWith(today())) today += Jobs.number(job.get("c_commission").getAsString(), 0);
        }
        List<JsonObject> reports = new ArrayList<>();
        for (JsonElement e : wages.getAsJsonArray("reports")) reports.add(e.getAsJsonObject());
        JsonObject r = page(call, reports, "wages_info", "No wages are paid yet.");
        r.addProperty("current_balance", wages.get("current_balance").getAsString());
        r.addProperty("earned", wages.get("earned").getAsString());
        r.addProperty("today_earnings", String.format(Locale.US, "%.2f", today));
        r.addProperty("today_tip_amount", wages.get("today_tip_amount").getAsString());
        return r;
    }

    /** Cash taken on the driver's jobs (cash on collection or delivery), newest first. */
    private JsonObject cash(Backend.Call call) {
        List<JsonObject> taken = new ArrayList<>();
        double balance = 0;
        for (JsonElement e : b.list("cash")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("user_id").getAsString().equals(call.driver.get("user_id").getAsString())) continue;
            taken.add(0, c);
            balance += Jobs.number(c.get("collected_amount").getAsString(), 0);
        }
        JsonObject r = page(call, taken, "cash_balance_info", "You have not collected any cash.");
        r.addProperty("cash_balance", "£ " + String.format(Locale.US, "%.2f", balance));
        return r;
    }

    /** Records cash the driver took on a job. */
    static void took(Backend b, JsonObject driver, JsonObject job, String amount) {
        if (amount.isBlank()) return;
        JsonObject c = new JsonObject();
        c.addProperty("user_id", driver.get("user_id").getAsString());
        c.addProperty("job_id", job.get("job_id").getAsString());
        c.addProperty("d_job_id", job.get("d_job_id").getAsString());
        c.addProperty("collected_amount", String.format(Locale.US, "%.2f", Jobs.number(amount.trim(), 0)));
        c.addProperty("collected_datetime", new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(new Date()));
        b.list("cash").add(c);
    }

    private JsonObject page(Backend.Call call, List<JsonObject> rows, String key, String empty) {
        int size = b.pageSize();
        JsonObject r = rows.isEmpty() ? Backend.fail(201, empty) : Backend.ok("List.");
        JsonArray list = new JsonArray();
        for (JsonObject row : Backend.pageOf(call, rows, size)) list.add(row.deepCopy());
        r.addProperty("total_count", rows.size());
        r.addProperty("limit", size);
        r.add(key, list);
        return r;
    }
}
