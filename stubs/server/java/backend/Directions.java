// Replacement for Google's Directions web service (Google's servers can't be had here): a route
// computed from the points — origin, any waypoints, destination, the straight way between each
// pair sampled every few hundred metres and encoded as Google's polyline — with its distance and,
// at 30 km/h, its duration. It listens on a socket of its own, since the app sends the waypoints'
// "|" unescaped, as Google accepts, and the JDK's HTTP server refuses such a request line.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers each request with a route through whichever of the origin, waypoints and destination
 * parse as "lat,lng"; Google also resolves addresses and place names, which this stub drops, and
 * this stub ignores the key, mode and all other parameters.
 */
class Directions {
    /** Serves GET .../directions/json?... on 127.0.0.1 until closed; returns the socket. */
    static ServerSocket serve() throws java.io.IOException {
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket c = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                    String requestLine = in.readLine();
                    for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) { /* headers are not needed */ }
                    String target = requestLine == null ? "" : requestLine.split(" ")[1];
                    Map<String, String> query = new HashMap<>();
                    for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                    }
                    byte[] body = new Gson().toJson(route(query)).getBytes(StandardCharsets.UTF_8);
                    OutputStream out = c.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(body);
                } catch (Exception e) {
                    if (!socket.isClosed()) System.err.println("directions: " + e);
                }
            }
        }, "directions");
        t.setDaemon(true);
        t.start();
        return socket;
    }

    static JsonObject route(Map<String, String> query) {
        JsonObject r = new JsonObject();
        List<double[]> points = new ArrayList<>();
        point(query.getOrDefault("origin", ""), points);
        // An "optimize:true" entry is dropped as unparsed and the waypoints are never reordered,
        // whereas Google can reorder them and report waypoint_order.
        for (String w : query.getOrDefault("waypoints", "").split("\\|")) point(w, points);
        point(query.getOrDefault("destination", ""), points);
        JsonArray routes = new JsonArray();
        // One leg, without steps, covers the whole route, whereas Google gives a leg with steps
        // between each pair of stops.
        if (points.size() >= 2 && query.containsKey("origin") && query.containsKey("destination")) {
            double km = 0;
            StringBuilder line = new StringBuilder();
            long pLat = 0, pLng = 0;
            for (int k = 1; k < points.size(); k++) {
                double lat1 = points.get(k - 1)[0], lng1 = points.get(k - 1)[1], lat2 = points.get(k)[0], lng2 = points.get(k)[1];
                double part = Jobs.km(lat1, lng1, lat2, lng2);
                km += part;
                int steps = Math.max(1, (int) Math.ceil(part / 0.3));
                for (int i = k == 1 ? 0 : 1; i <= steps; i++) {
                    long lat = Math.round((lat1 + (lat2 - lat1) * i / steps) * 1e5), lng = Math.round((lng1 + (lng2 - lng1) * i / steps) * 1e5);
                    encode(lat - pLat, line);
                    encode(lng - pLng, line);
                    pLat = lat;
                    pLng = lng;
                }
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

    private static void point(String text, List<double[]> points) {
        String[] ll = text.split(",");
        if (ll.length == 2) points.add(new double[]{Jobs.number(ll[0], 0), Jobs.number(ll[1], 0)});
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
