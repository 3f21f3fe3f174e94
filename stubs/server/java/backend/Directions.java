// Replacement for Google's Directions web service (Google's servers can't be had here): a route
// computed from the two points — the straight way between them, sampled every few hundred metres
// and encoded as Google's polyline — with its distance and, at 30 km/h, its duration.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

class Directions {
    static JsonObject route(Map<String, String> query) {
        JsonObject r = new JsonObject();
        String[] from = query.getOrDefault("origin", "").split(","), to = query.getOrDefault("destination", "").split(",");
        JsonArray routes = new JsonArray();
        if (from.length == 2 && to.length == 2) {
            double lat1 = Jobs.number(from[0], 0), lng1 = Jobs.number(from[1], 0), lat2 = Jobs.number(to[0], 0), lng2 = Jobs.number(to[1], 0);
            double km = Jobs.km(lat1, lng1, lat2, lng2);
            int steps = Math.max(1, (int) Math.ceil(km / 0.3));
            StringBuilder line = new StringBuilder();
            long pLat = 0, pLng = 0;
            for (int i = 0; i <= steps; i++) {
                long lat = Math.round((lat1 + (lat2 - lat1) * i / steps) * 1e5), lng = Math.round((lng1 + (lng2 - lng1) * i / steps) * 1e5);
                encode(lat - pLat, line);
                encode(lng - pLng, line);
                pLat = lat;
                pLng = lng;
            }
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", line.toString());
            JsonObject leg = new JsonObject();
            leg.add("distance", value(String.format(Locale.UK, "%.1f km", km), Math.round(km * 1000)));
            long seconds = Math.round(km / 30 * 3600);
            leg.add("duration", value(Math.max(1, seconds / 60) + " mins", seconds));
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject route = new JsonObject();
            route.add("overview_polyline", polyline);
            route.add("legs", legs);
            routes.add(route);
        }
        r.add("routes", routes);
        r.addProperty("status", routes.size() > 0 ? "OK" : "INVALID_REQUEST");
        return r;
    }

    private static JsonObject value(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    private static void encode(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
