// Replacement backend (see Backend): the optimised route of the driver's jobs — from where the
// driver is, always on to the nearest stop that may come next (a job's pickup before its drop) —
// and the driver's choice to route with or without drop-offs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Route {
    private final Backend b;
    private final Jobs jobs;

    Route(Backend b, Jobs jobs) {
        this.b = b;
        this.jobs = jobs;
        b.register("job_route_optimize", this::optimize);
        b.register("update_route", this::updateRoute);
    }

    private JsonObject stop(JsonObject job, boolean pickup, String address, String lat, String lng) {
        JsonObject s = new JsonObject();
        s.addProperty("job_id", Integer.parseInt(job.get("job_id").getAsString()));
        s.addProperty("d_job_id", job.get("d_job_id").getAsString());
        s.addProperty("location_name", address);
        s.addProperty("status_label", pickup ? "Pickup" : job.get("st_id").getAsInt() == Jobs.NOT_DELIVERED ? "Return" : "Drop");
        s.addProperty("lat", lat);
        s.addProperty("long", lng);
        s.addProperty("status", pickup ? 1 : job.get("st_id").getAsInt() == Jobs.NOT_DELIVERED ? 3 : 2);
        s.addProperty("st_id", job.get("st_id").getAsInt());
        s.addProperty("is_multidrop", String.valueOf(job.get("is_multidrop").getAsInt()));
        s.addProperty("p_job_id", "");
        return s;
    }

    private JsonObject optimize(Backend.Call call) {
        boolean withDropOffs = call.driver.getAsJsonObject("user_info").get("route_status").getAsInt() == 1;
        List<JsonObject> pickups = new ArrayList<>(), drops = new ArrayList<>();
        for (JsonElement e : b.list("jobs")) {
            JsonObject job = e.getAsJsonObject();
            if (!Jobs.mine(job, call)) continue;
            int st = job.get("st_id").getAsInt();
            if (st == Jobs.ACCEPTED) pickups.add(stop(job, true, job.get("frm_addr").getAsString(), job.get("fr_lat").getAsString(), job.get("fr_long").getAsString()));
            if (st == Jobs.ACCEPTED || st == Jobs.COLLECTED || st == Jobs.COLLECTED_FROM_DEPOT || st == Jobs.NOT_DELIVERED) {
                drops.add(stop(job, false, job.get("to_addr").getAsString(), job.get("to_lat").getAsString(), job.get("to_long").getAsString()));
                if (withDropOffs && job.get("is_multidrop").getAsInt() == 1) {
                    for (JsonElement a : job.getAsJsonArray("multidrop_to_addr")) {
                        drops.add(stop(job, false, a.getAsString(), job.get("to_lat").getAsString(), job.get("to_long").getAsString()));
                    }
                }
            }
        }
        double lat = Jobs.number(call.get("d_lat"), 0), lng = Jobs.number(call.get("d_long"), 0);
        if (lat == 0 && lng == 0) {
            lat = Jobs.number(call.driver.get("lat").getAsString(), 0);
            lng = Jobs.number(call.driver.get("lng").getAsString(), 0);
        }
        JsonArray route = new JsonArray();
        while (!pickups.isEmpty() || !drops.isEmpty()) {
            JsonObject best = null;
            double bestKm = Double.MAX_VALUE;
            for (List<JsonObject> list : List.of(pickups, drops)) {
                for (JsonObject s : list) {
                    if (list == drops && waitsForPickup(s, pickups)) continue;
                    double km = Jobs.km(lat, lng, Jobs.number(s.get("lat").getAsString(), 0), Jobs.number(s.get("long").getAsString(), 0));
                    if (km < bestKm) {
                        bestKm = km;
                        best = s;
                    }
                }
            }
            pickups.remove(best);
            drops.remove(best);
            best.addProperty("distance", Math.round(bestKm * 100) / 100.0);
            lat = Jobs.number(best.get("lat").getAsString(), 0);
            lng = Jobs.number(best.get("long").getAsString(), 0);
            route.add(best);
        }
        JsonObject r = Backend.ok(route.size() == 0 ? "You have no jobs to route." : "Route.");
        r.add("job_route_optimize", route);
        return r;
    }

    private static boolean waitsForPickup(JsonObject drop, List<JsonObject> pickups) {
        for (JsonObject p : pickups) if (p.get("job_id").getAsInt() == drop.get("job_id").getAsInt()) return true;
        return false;
    }

    private JsonObject updateRoute(Backend.Call call) {
        String status = call.get("route_status");
        if (!status.equals("0") && !status.equals("1")) return Backend.fail(201, "Route with (1) or without (0) drop-offs.");
        call.driver.getAsJsonObject("user_info").addProperty("route_status", Integer.parseInt(status));
        return Backend.ok(status.equals("1") ? "Routing with drop-offs." : "Routing without drop-offs.");
    }
}
