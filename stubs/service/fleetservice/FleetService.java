// Stand-in for the fleet and map web services, used by the app's tests and its start command.
// Plain JDK HTTP server on 127.0.0.1; every reply is computed from the request and fleet.json
// (beside this class). Sessions and added POIs live in memory only.
package fleetservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the app's login, car list, car detail, picture, POI and route requests from a local HTTP
 * server, picking the handler by path and building each reply from fleet.json and the in-memory
 * session and POI lists. Unlike a road routing service, this stub's route reply is made of
 * straight legs between the posted stops, one step per leg. Each leg's length is its great-circle
 * distance in kilometres, rounded to the metre.
 */
public class FleetService {
    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final double MERCATOR_R = 6378137.0;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JSONObject data;
    private final List<JSONObject> cars = new ArrayList<>();
    private final List<JSONObject> pois = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger poiCounter = new AtomicInteger(9000);

    private FleetService(int port) throws IOException, JSONException {
        try (InputStream in = FleetService.class.getResourceAsStream("fleet.json")) {
            data = new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
        // Flatten companies -> departments -> cars, keeping company and department on each car.
        JSONObject companies = data.getJSONObject("companies");
        for (String company : keys(companies)) {
            JSONObject depts = companies.getJSONObject(company);
            for (String dept : keys(depts)) {
                JSONArray list = depts.getJSONArray(dept);
                for (int k = 0; k < list.length(); k++)
                    cars.add(list.getJSONObject(k).put("company", company).put("dept", dept));
            }
        }
        JSONArray list = data.getJSONArray("pois");
        for (int k = 0; k < list.length(); k++) pois.add(list.getJSONObject(k));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static FleetService start(int port) throws IOException {
        try {
            return new FleetService(port);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object reply;
            if (path.startsWith("/pic/")) {
                type = "image/png";
                reply = picture(path.substring(5));
            } else if (path.equals("/login")) reply = login(q);
            else if (path.equals("/mapservice")) reply = mapService(q);
            else if (path.equals("/assets")) reply = assets(q, baseUrl(ex));
            else if (path.equals("/assetdetail")) reply = assetDetail(q, baseUrl(ex));
            else if (path.equals("/identify")) reply = identify(q);
            else if (path.equals("/addpoi")) reply = addPoi(new JSONObject(body(ex)));
            else if (path.equals("/route")) reply = route(new JSONObject(body(ex)));
            else reply = null;
            if (reply == null) {
                status = 404;
                type = "application/json; charset=utf-8";
                reply = message("Not found");
            }
            body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = message(String.valueOf(e.getMessage())).toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Picture URLs follow the host the client used. */
    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? getBaseUrl() : "http://" + host + "/";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
        }
        return m;
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) { return new String(in.readAllBytes(), UTF_8); }
    }

    // ---- data helpers ----

    private static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        o.keys().forEachRemaining(l::add);
        return l;
    }

    /** An object from key, value, key, value... */
    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
        return o;
    }

    private static JSONObject message(String text) {
        try {
            return obj("Message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fixed(String format, double v) { return String.format(Locale.ROOT, format, v); }

    private static boolean thai(Map<String, String> q) {
        return q.getOrDefault("lang", "E").toUpperCase(Locale.ROOT).startsWith("T");
    }

    private static String pic(String base, JSONObject m, String key) {
        String file = m.optString(key);
        return file.isEmpty() ? "" : base + "pic/" + file;
    }

    private static double haversineM(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private List<JSONObject> carsOf(JSONObject user) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : cars) if (c.optString("company").equals(user.optString("company"))) l.add(c);
        return l;
    }

    // ---- endpoints ----

    private JSONObject login(Map<String, String> q) throws JSONException {
        JSONObject user = null;
        JSONArray users = data.getJSONArray("users");
        for (int k = 0; k < users.length(); k++)
            if (users.getJSONObject(k).getString("user").equals(q.get("user"))) user = users.getJSONObject(k);
        String message = "";
        if (user == null || !user.getString("password").equals(q.get("pass")))
            message = "Common_UserPasswordInvalid";
        else if (user.getBoolean("expired"))
            message = "Common_UserExpDisable";
        if (!message.isEmpty())
            return obj("Message", message, "Token", "", "RefreshRate", 0, "Dept", "", "Comp", "", "Ulev", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return obj("Message", "", "Token", token, "RefreshRate", data.getInt("refreshRateMs"),
                "Dept", user.getString("dept"), "Comp", user.getString("company"), "Ulev", user.getString("level"));
    }

    private JSONObject mapService(Map<String, String> q) throws JSONException {
        if (!sessions.containsKey(q.getOrDefault("token", ""))) return message("Common_InvalidToken");
        JSONArray layers = new JSONArray();
        JSONArray all = data.getJSONArray("layers");
        for (int k = 0; k < all.length(); k++)
            layers.put(obj("Name", all.getJSONObject(k).getString(thai(q) ? "nameTh" : "nameEn")));
        return obj("Message", "", "Layers", layers);
    }

    private JSONObject assets(Map<String, String> q, String base) throws JSONException {
        JSONObject user = sessions.get(q.getOrDefault("token", ""));
        if (user == null) return message("Common_InvalidToken");
        JSONArray list = new JSONArray();
        for (JSONObject c : carsOf(user)) {
            list.put(obj("AssetId", c.getString("id"), "AssetDescr", c.getString("name"), "PictureURL", pic(base, c, "picture"),
                    "Deparment", c.getString("dept"), "LocDateTime", c.getString("time"),
                    "Lat", fixed("%.6f", c.getDouble("lat")), "Lon", fixed("%.6f", c.getDouble("lon")),
                    "LocDescr", c.getString(thai(q) ? "locationTh" : "locationEn"),
                    "ShipementImg", pic(base, c, "shipmentImg"), "Shipment", c.getString("shipment"),
                    "Speed", String.valueOf(c.getInt("speed"))));
        }
        return obj("Message", "", "Assets", list);
    }

    private JSONObject assetDetail(Map<String, String> q, String base) throws JSONException {
        JSONObject user = sessions.get(q.getOrDefault("token", ""));
        if (user == null) return message("Common_InvalidToken");
        JSONArray details = new JSONArray();
        for (JSONObject c : carsOf(user)) {
            if (!c.getString("id").equals(q.get("id"))) continue;
            details.put(obj("AssetDescr", c.getString("name"), "Direction", c.getInt("direction"),
                    "DriverImg", pic(base, c, "driverPicture"), "Engine", c.getString("engine"),
                    "Fuel", fixed("%.2f", c.getDouble("fuel")), "GPS", c.getString("gps"), "Gate", c.getString("gate"),
                    "JobId", c.getString("jobId"), "Lat", fixed("%.6f", c.getDouble("lat")), "LocDateTime", c.getString("time"),
                    "LocDescr", c.getString(thai(q) ? "locationTh" : "locationEn"), "Lon", fixed("%.6f", c.getDouble("lon")),
                    "PersnFName", c.getString("driverFirstName"), "PersnId", c.getString("driverId"),
                    "PersnLName", c.getString("driverLastName"), "RefNo", c.getString("refNo"),
                    "Speed", String.valueOf(c.getInt("speed")),
                    "Temperature", fixed("%.2f", c.getDouble("temperature"))));
        }
        return obj("Message", "", "Details", details);
    }

    /** The PNG beside this class; null (not found) for any other name. */
    private static byte[] picture(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_-]+\\.png")) return null;
        try (InputStream in = FleetService.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private JSONObject identify(Map<String, String> q) throws JSONException {
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        double bestDist = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : 2000;
        JSONObject best = null;
        for (JSONObject p : pois) {
            double d = haversineM(lat, lon, p.getDouble("lat"), p.getDouble("lon"));
            if (d <= bestDist) {
                best = p;
                bestDist = d;
            }
        }
        if (best == null) return obj("Lat", 0, "Lon", 0);
        return obj("Lat", best.getDouble("lat"), "Lon", best.getDouble("lon"),
                "Name", best.getString(thai(q) ? "nameTh" : "name"), "Location", best.getString("location"),
                "PoiId", best.getString("id"), "Prov", best.getString("prov"), "Amp", best.getString("amp"),
                "Tam", best.getString("tam"), "Rad", best.getString("rad"), "Ref", best.getString("ref"),
                "Desc", best.getString("desc"));
    }

    /** Keeps a posted POI {n or name, x (longitude), y (latitude), location, desc, img, isPoi}. */
    private JSONObject addPoi(JSONObject in) throws JSONException {
        double lon = in.getDouble("x"), lat = in.getDouble("y");
        String name = in.has("n") ? in.getString("n") : in.getString("name");
        String id = "U" + poiCounter.incrementAndGet();
        pois.add(obj("id", id, "name", name, "nameTh", name, "lat", lat, "lon", lon, "prov", "", "amp", "", "tam", "",
                "location", in.optString("location"), "rad", "0", "ref", "", "desc", in.optString("desc")));
        return obj("Message", "", "PoiId", id);
    }

    /** Straight legs between the posted stops (Web Mercator metres), one step each. */
    private JSONObject route(JSONObject in) throws JSONException {
        JSONArray features = in.getJSONArray("features");
        int n = features.length();
        if (n < 2) return message("Need at least two stops");
        double[][] pts = new double[n][];
        String[] names = new String[n];
        for (int k = 0; k < n; k++) {
            JSONObject geom = features.getJSONObject(k).getJSONObject("geometry");
            pts[k] = new double[] {geom.getDouble("x"), geom.getDouble("y")};
            names[k] = features.getJSONObject(k).getJSONObject("attributes").getString("Name");
        }
        JSONArray steps = new JSONArray();
        steps.put(step("Start at " + names[0], 0, "esriDMTDepart", pts[0]));
        for (int k = 1; k < n; k++) {
            double km = haversineM(lat(pts[k - 1][1]), lon(pts[k - 1][0]), lat(pts[k][1]), lon(pts[k][0])) / 1000;
            steps.put(step("Go straight to " + names[k], Math.round(km * 1000) / 1000.0, "esriDMTStraight", pts[k - 1], pts[k]));
        }
        steps.put(step("Finish at " + names[n - 1], 0, "esriDMTStop", pts[n - 1]));
        return obj("Message", "", "directions", new JSONArray().put(obj("features", steps)));
    }

    private static double lon(double x) { return x / MERCATOR_R * 180 / Math.PI; }

    private static double lat(double y) { return (2 * Math.atan(Math.exp(y / MERCATOR_R)) - Math.PI / 2) * 180 / Math.PI; }

    private static JSONObject step(String text, double length, String maneuver, double[]... pts) throws JSONException {
        return obj("attributes", obj("text", text, "length", length, "maneuverType", maneuver),
                "compressedGeometry", compress(pts));
    }

    /** Coefficient 10, then x,y pairs: the first absolute, later ones deltas; signed base-32 tokens. */
    static String compress(double[]... pts) {
        StringBuilder b = new StringBuilder();
        token(b, 10);
        long px = 0, py = 0;
        for (double[] p : pts) {
            long x = Math.round(p[0] * 10), y = Math.round(p[1] * 10);
            token(b, x - px);
            token(b, y - py);
            px = x;
            py = y;
        }
        return b.toString();
    }

    private static void token(StringBuilder b, long v) {
        if (Math.abs(v) > Integer.MAX_VALUE) throw new IllegalArgumentException("Coordinate out of range: " + v);
        b.append(v < 0 ? '-' : '+').append(Long.toString(Math.abs(v), 32));
    }
}
