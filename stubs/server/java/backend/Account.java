// Replacement backend (see Backend): the start and the account shell — token, sign in, password
// reset and change, the driver's details, break time, change requests and availability, and the
// company's about page.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

class Account {
    private static final long KEY_MAX_AGE_MS = 10 * 60 * 1000;
    private final Backend b;

    Account(Backend b) {
        this.b = b;
        b.register("generate_token", this::generateToken);
        b.register("authenticate_user", this::authenticate);
        b.register("forgot_password", this::forgotPassword);
        b.register("get_user_info", call -> userInfo(call.driver, "Driver details."));
        b.register("driver_status", this::driverStatus);
        b.register("about_us", this::aboutUs);
        b.register("change_password", this::changePassword);
        b.register("update_fcm_token", this::pushToken);
        b.register("driver_change_info", this::changeRequest);
        b.register("update_break_time", this::breakTime);
        // Stripe (a billing service) can't be reached from here to confirm the code it handed
        // out, so an account is never connected.
        b.register("connect_to_stripe_account", call -> Backend.fail(201, "Stripe could not confirm your account. Please try again later."));
        b.page("/stripe/", this::stripePage);
    }

    /**
     * Stand-in for Stripe Connect's authorisation page (Stripe can't be reached from here): it offers
     * to authorise or cancel, each sending the browser on to the redirect address (stripe/return)
     * with code= or error=, which the app's Connect screen takes up.
     */
    private void stripePage(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
        String back = b.url() + "stripe/return";
        // Either link goes straight back with code= or error=, and the page asks for no Stripe
        // sign-in. Stripe's own authorisation page is different: the user signs in to, or creates,
        // a Stripe account before authorising, and the code it hands back is one that Stripe
        // issued.
        String html = exchange.getRequestURI().getPath().endsWith("/return")
                ? "<html><body><p>You can go back to the app.</p></body></html>"
                : "<html><body><!-- Stand-in for Stripe Connect's authorisation page -->"
                + "<h2>Connect your Stripe account</h2><p>Allow the company to pay your earnings into your Stripe account?</p>"
                + "<p><a id=\"authorise\" href=\"" + back + "?code=ac_" + Backend.newToken() + "\">Authorise</a></p>"
                + "<p><a id=\"cancel\" href=\"" + back + "?error=access_denied\">Cancel</a></p></body></html>";
        Backend.reply(exchange, "text/html", html);
    }

    /** The new password is the one that signs in next; every session of the driver is signed out. */
    private JsonObject changePassword(Backend.Call call) throws Exception {
        String password = b.decrypt(call.get("new_p"));
        if (password.length() < 8) return Backend.fail(201, "The password must have at least 8 characters.");
        call.driver.addProperty("password_sha256", sha256(password));
        String userId = call.driver.get("user_id").getAsString();
        for (Map.Entry<String, JsonElement> s : sessions().entrySet()) {
            JsonObject o = s.getValue().getAsJsonObject();
            if (o.has("user_id") && o.get("user_id").getAsString().equals(userId)) o.remove("user_id");
        }
        JsonObject r = Backend.ok("Password changed.");
        JsonObject info = new JsonObject();
        info.addProperty("message", "Your password is changed. Please sign in with it.");
        r.add("user_info", info);
        return r;
    }

    /** Where the driver's device takes pushes now. */
    private JsonObject pushToken(Backend.Call call) {
        if (call.get("token").isBlank()) return Backend.fail(201, "No token.");
        call.driver.addProperty("fcm_token", call.get("token"));
        return Backend.ok("Token updated.");
    }

    /** A change to the profile the driver asks the company for. */
    private JsonObject changeRequest(Backend.Call call) {
        if (call.get("change_info").isBlank()) return Backend.fail(201, "Please enter the change you want.");
        if (!call.driver.has("change_requests")) call.driver.add("change_requests", new JsonArray());
        call.driver.getAsJsonArray("change_requests").add(call.get("change_info"));
        JsonObject r = Backend.ok("Request sent.");
        JsonObject info = new JsonObject();
        info.addProperty("message", "Your request is sent to the company.");
        r.add("request_info", info);
        return r;
    }

    private JsonObject breakTime(Backend.Call call) {
        int minutes = (int) Jobs.number(call.get("break_time"), 0);
        JsonObject info = new JsonObject();
        boolean fits = minutes >= 1 && minutes <= 15;
        if (fits) call.driver.getAsJsonObject("user_info").addProperty("break_time", minutes);
        info.addProperty("status", fits);
        info.addProperty("message", fits ? "Your break time is " + minutes + (minutes == 1 ? " minute." : " minutes.") : "The break time must be 1 to 15 minutes.");
        JsonObject r = Backend.ok("Break time.");
        r.add("update_break_time", info);
        return r;
    }

    /** The app proves itself with its package and the time, RSA-encrypted; the token it gets keeps a signed-in session. */
    private JsonObject generateToken(Backend.Call call) throws Backend.Refusal {
        String[] key = b.decrypt(call.get("encoded_key")).split("\\|");
        if (key.length != 2 || !key[0].equals("com.melvobex") || !key[1].matches("\\d+")
                || Math.abs(System.currentTimeMillis() - Long.parseLong(key[1])) > KEY_MAX_AGE_MS) {
            throw new Backend.Refusal(400, "This app could not be verified.");
        }
        String token = call.headers.getOrDefault("s-token", "");
        if (!sessions().has(token)) {
            token = Backend.newToken();
            sessions().add(token, new JsonObject());
        }
        JsonObject c = b.company();
        JsonObject info = c.getAsJsonObject("token_info").deepCopy();
        info.addProperty("s_token", token);
        info.addProperty("r_f", 1);
        info.addProperty("d_f", Integer.parseInt(call.headers.getOrDefault("app-v", "0").replace(".", "")) < c.get("min_app_version").getAsInt() ? 1
                : Integer.parseInt(call.headers.getOrDefault("app-v", "0").replace(".", "")) < c.get("latest_app_version").getAsInt() ? 2 : 0);
        info.addProperty("message", c.get("update_msg").getAsString());
        JsonObject r = Backend.ok("Token generated.");
        r.add("token_info", info);
        return r;
    }

    private JsonObject authenticate(Backend.Call call) throws Exception {
        String email = b.decrypt(call.get("email")).trim();
        String password = b.decrypt(call.get("password"));
        JsonObject driver = b.find("drivers", "email", email);
        if (driver == null || !driver.get("password_sha256").getAsString().equals(sha256(password))) {
            return Backend.fail(201, "The email or password is incorrect.");
        }
        if (!driver.get("active").getAsBoolean()) return Backend.fail(201, "Your account has been disabled. Please contact your company.");
        String userId = driver.get("user_id").getAsString();
        // one device at a time: signing in ends the driver's other sessions
        for (Map.Entry<String, JsonElement> s : sessions().deepCopy().entrySet()) {
            JsonObject o = s.getValue().getAsJsonObject();
            if (o.has("user_id") && o.get("user_id").getAsString().equals(userId)) sessions().remove(s.getKey());
        }
        String token = Backend.newToken();
        JsonObject session = new JsonObject();
        session.addProperty("user_id", userId);
        sessions().add(token, session);
        sessions().remove(call.headers.getOrDefault("s-token", ""));
        JsonObject r = userInfo(driver, "Signed in.");
        r.getAsJsonObject("user_info").addProperty("s_token", token);
        return r;
    }

    private JsonObject forgotPassword(Backend.Call call) throws Backend.Refusal {
        String email = b.decrypt(call.get("email")).trim();
        JsonObject driver = b.find("drivers", "email", email);
        if (driver == null) return Backend.fail(201, "No account uses that email.");
        JsonObject reset = new JsonObject();
        reset.addProperty("user_id", driver.get("user_id").getAsString());
        reset.addProperty("token", Backend.newToken());
        b.list("password_resets").add(reset);
        JsonObject r = Backend.ok("Reset link sent.");
        JsonObject info = new JsonObject();
        info.addProperty("message", "We have sent a link to reset your password to " + email + ".");
        r.add("user_info", info);
        return r;
    }

    private JsonObject driverStatus(Backend.Call call) {
        JsonObject info = call.driver.getAsJsonObject("user_info");
        if (info.get("disable_available_switch").getAsInt() == 1) return Backend.fail(201, info.get("d_err_msg").getAsString());
        String wanted = call.get("is_available");
        if (!wanted.equals("0") && !wanted.equals("1")) return Backend.fail(201, "Availability must be 0 or 1.");
        info.addProperty("is_available", wanted);
        call.driver.addProperty("lat", call.get("d_lat"));
        call.driver.addProperty("lng", call.get("d_long"));
        JsonObject r = Backend.ok(wanted.equals("1") ? "You are now available." : "You are now unavailable.");
        JsonObject available = new JsonObject();
        available.addProperty("is_available", Integer.parseInt(wanted));
        available.addProperty("r_f", 1);
        r.add("available_info", available);
        return r;
    }

    private JsonObject aboutUs(Backend.Call call) {
        JsonObject r = Backend.ok("About us.");
        r.add("about_info", b.company().getAsJsonObject("about_info").deepCopy());
        return r;
    }

    /** The driver's user_info: the stored details with the session-dependent values filled in. */
    JsonObject userInfo(JsonObject driver, String msg) {
        JsonObject info = driver.getAsJsonObject("user_info").deepCopy();
        info.addProperty("user_id", driver.get("user_id").getAsString());
        info.addProperty("email", driver.get("email").getAsString());
        info.addProperty("company_id", b.company().get("company_id").getAsString());
        info.addProperty("domain_name", b.company().get("domain_name").getAsString());
        // the seed names the Connect page by its path on this backend
        if (info.get("stripe_auth_url").getAsString().startsWith("/")) {
            info.addProperty("stripe_auth_url", b.url() + info.get("stripe_auth_url").getAsString().substring(1));
        }
        JsonObject r = Backend.ok(msg);
        r.add("user_info", info);
        return r;
    }

    private JsonObject sessions() {
        return b.state.getAsJsonObject("sessions");
    }

    static String sha256(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
