// Stand-in for the fleet/map web services used by the app's tests and its start command.
// Plain JDK HTTP server on 127.0.0.1; every reply is computed from the request and fleet.json
// (classpath resource beside this class). Sessions and added POIs live in memory only.
package fleetservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import static fleetservice.Json.obj;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class FleetService {
    private static final String JSON = "application/json; charset=utf-8";
    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final double MERCATOR_R = 6378137.0;

    private record Reply(int status, String type, byte[] body) {
        static Reply json(int status, Object o) { return new Reply(status, JSON, Json.write(o).getBytes(UTF_8)); }
        static Reply ok(Object o) { return json(200, o); }
        static Reply error(int status, String message) { return json(status, obj("Message", message)); }
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Object> data;
    private final List<Map<String, Object>> cars = new ArrayList<>();
    private final List<Map<String, Object>> pois = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger poiCounter = new AtomicInteger(9000);

    private FleetService(int port) throws IOException {
        try (InputStream in = FleetService.class.getResourceAsStream("fleet.json")) {
            if (in == null) throw new IOException("fleet.json not found beside " + FleetService.class.getName());
            data = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), UTF_8));
        }
        // Flatten companies -> departments -> cars, remembering company and department on each car.
        Map<String, Object> companies = (Map<String, Object>) data.get("companies");
        for (Map.Entry<String, Object> c : companies.entrySet()) {
            for (Map.Entry<String, Object> d : ((Map<String, Object>) c.getValue()).entrySet()) {
                for (Object o : (List<Object>) d.getValue()) {
                    Map<String, Object> car = new LinkedHashMap<>((Map<String, Object>) o);
                    car.put("company", c.getKey());
                    car.put("dept", d.getKey());
                    cars.add(car);
                }
            }
        }
        for (Object o : (List<Object>) data.get("pois")) pois.add((Map<String, Object>) o);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static FleetService start(int port) throws IOException { return new FleetService(port); }

    public int getPort() { return server.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        FleetService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getBaseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = dispatch(ex);
        } catch (RuntimeException e) {
            r = Reply.error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length);
        try (OutputStream out = ex.getResponseBody()) { out.write(r.body()); }
    }

    private Reply dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
        String base = baseUrl(ex);
        if (path.startsWith("/pic/")) return picture(path.substring(5));
        switch (path) {
            case "/login": return Reply.ok(login(q));
            case "/mapservice": return Reply.ok(mapService(q));
            case "/assets": return Reply.ok(assets(q, base));
            case "/assetdetail": return Reply.ok(assetDetail(q, base));
            case "/identify": return identify(q);
            case "/addpoi": return post ? addPoi(body(ex)) : Reply.error(405, "Use POST");
            case "/route": return post ? route(body(ex)) : Reply.error(405, "Use POST");
            default: return Reply.error(404, "Not found");
        }
    }

    /** Picture URLs follow the host the client used. */
    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isBlank() ? getBaseUrl() : "http://" + host + "/";
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) { return new String(in.readAllBytes(), UTF_8).trim(); }
    }

    /** A JSON body, or a form body whose first JSON-looking value is taken (e.g. stops={...}). */
    private static Object jsonBody(String body) {
        if (!body.startsWith("{") && !body.startsWith("[") && body.contains("=")) {
            for (String v : form(body).values()) {
                if (v.trim().startsWith("{") || v.trim().startsWith("[")) return Json.parse(v);
            }
        }
        return Json.parse(body);
    }

    // ---- data helpers ----

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v.toString();
    }

    private static double num(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? Double.NaN : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String fixed2(Object v) { return String.format(Locale.ROOT, "%.2f", num(v)); }

    private static String coord(Object v) { return String.format(Locale.ROOT, "%.6f", num(v)); }

    private static boolean thai(Map<String, String> q) {
        return q.getOrDefault("lang", "E").toUpperCase(Locale.ROOT).startsWith("T");
    }

    private static String pic(String base, Map<String, Object> m, String key) {
        String file = str(m, key);
        return file.isEmpty() ? "" : base + "pic/" + file;
    }

    private static double haversineM(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private List<Map<String, Object>> carsOf(Map<String, Object> user) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : cars) if (str(c, "company").equals(str(user, "company"))) l.add(c);
        return l;
    }

    // ---- endpoints ----

    private Map<String, Object> login(Map<String, String> q) {
        Map<String, Object> user = null;
        for (Object o : (List<Object>) data.get("users")) {
            Map<String, Object> u = (Map<String, Object>) o;
            if (str(u, "user").equals(q.getOrDefault("user", ""))) user = u;
        }
        String message = "";
        if (user == null || !str(user, "password").equals(q.getOrDefault("pass", ""))) {
            message = "Common_UserPasswordInvalid";
        } else if (Boolean.TRUE.equals(user.get("expired"))) {
            message = "Common_UserExpDisable";
        }
        if (!message.isEmpty()) {
            return obj("Message", message, "Token", "", "RefreshRate", 0, "Dept", "", "Comp", "", "Ulev", "");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return obj("Message", "", "Token", token, "RefreshRate", (int) num(data.get("refreshRateMs")),
                "Dept", str(user, "dept"), "Comp", str(user, "company"), "Ulev", str(user, "level"));
    }

    private Map<String, Object> mapService(Map<String, String> q) {
        if (!sessions.containsKey(q.getOrDefault("token", ""))) return obj("Message", "Common_InvalidToken");
        List<Object> layers = new ArrayList<>();
        for (Object o : (List<Object>) data.get("layers")) {
            Map<String, Object> l = (Map<String, Object>) o;
            layers.add(obj("Name", str(l, thai(q) ? "nameTh" : "nameEn"), "Url", str(l, "url")));
        }
        return obj("Message", "", "Layers", layers);
    }

    private Map<String, Object> assets(Map<String, String> q, String base) {
        Map<String, Object> user = sessions.get(q.getOrDefault("token", ""));
        if (user == null) return obj("Message", "Common_InvalidToken");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : carsOf(user)) {
            list.add(obj("AssetId", str(c, "id"), "AssetDescr", str(c, "name"), "PictureURL", pic(base, c, "picture"),
                    "Deparment", str(c, "dept"), "LocDateTime", str(c, "time"),
                    "Lat", coord(c.get("lat")), "Lon", coord(c.get("lon")),
                    "LocDescr", str(c, thai(q) ? "locationTh" : "locationEn"),
                    "ShipementImg", pic(base, c, "shipmentImg"), "Shipment", str(c, "shipment"),
                    "Speed", String.valueOf(Math.round(num(c.get("speed"))))));
        }
        return obj("Message", "", "Assets", list);
    }

    private Map<String, Object> assetDetail(Map<String, String> q, String base) {
        Map<String, Object> user = sessions.get(q.getOrDefault("token", ""));
        if (user == null) return obj("Message", "Common_InvalidToken");
        List<Object> details = new ArrayList<>();
        for (Map<String, Object> c : carsOf(user)) {
            if (!str(c, "id").equals(q.getOrDefault("id", ""))) continue;
            details.add(obj("AssetDescr", str(c, "name"), "Direction", (int) num(c.get("direction")),
                    "DriverImg", pic(base, c, "driverPicture"), "Engine", str(c, "engine"),
                    "Fuel", fixed2(c.get("fuel")), "GPS", str(c, "gps"), "Gate", str(c, "gate"),
                    "JobId", str(c, "jobId"), "Lat", coord(c.get("lat")), "LocDateTime", str(c, "time"),
                    "LocDescr", str(c, thai(q) ? "locationTh" : "locationEn"), "Lon", coord(c.get("lon")),
                    "PersnFName", str(c, "driverFirstName"), "PersnId", str(c, "driverId"),
                    "PersnLName", str(c, "driverLastName"), "RefNo", str(c, "refNo"),
                    "Speed", String.valueOf(Math.round(num(c.get("speed")))),
                    "Temperature", fixed2(c.get("temperature"))));
        }
        return obj("Message", "", "Details", details);
    }

    private Reply picture(String name) throws IOException { // name is already URL-decoded by getPath()
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*\\.png")) return Reply.error(404, "Not found");
        try (InputStream in = FleetService.class.getResourceAsStream(name)) {
            return in == null ? Reply.error(404, "Not found") : new Reply(200, "image/png", in.readAllBytes());
        }
    }

    private Reply identify(Map<String, String> q) {
        double lat = num(q.get("lat")), lon = num(q.get("lon"));
        double radius = q.containsKey("radius") ? num(q.get("radius")) : 2000;
        if (Double.isNaN(lat) || Double.isNaN(lon) || Double.isNaN(radius)) {
            return Reply.error(400, "lat, lon (and radius if given) must be numbers");
        }
        Map<String, Object> best = null;
        double bestDist = radius;
        for (Map<String, Object> p : pois) {
            double d = haversineM(lat, lon, num(p.get("lat")), num(p.get("lon")));
            if (d <= bestDist) { best = p; bestDist = d; }
        }
        if (best == null) return Reply.ok(obj("Lat", 0, "Lon", 0));
        return Reply.ok(obj("Lat", num(best.get("lat")), "Lon", num(best.get("lon")),
                "Name", str(best, thai(q) ? "nameTh" : "name"), "Location", str(best, "location"),
                "PoiId", str(best, "id"), "Prov", str(best, "prov"), "Amp", str(best, "amp"), "Tam", str(best, "tam"),
                "Rad", str(best, "rad"), "Ref", str(best, "ref"), "Desc", str(best, "desc")));
    }

    private Reply addPoi(String body) {
        Map<String, Object> in;
        try {
            Object parsed = jsonBody(body);
            if (!(parsed instanceof Map)) return Reply.error(400, "POI body must be a JSON object");
            in = (Map<String, Object>) parsed;
        } catch (IllegalArgumentException e) {
            return Reply.error(400, e.getMessage());
        }
        double lon = num(in.get("x")), lat = num(in.get("y"));
        if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return Reply.error(400, "POI needs numeric x (longitude) and y (latitude)");
        }
        String name = str(in, in.containsKey("n") ? "n" : "name");
        String id = "U" + poiCounter.incrementAndGet();
        pois.add(obj("id", id, "name", name, "nameTh", name, "lat", lat, "lon", lon, "prov", "", "amp", "", "tam", "",
                "location", str(in, "location"), "rad", "0", "ref", "", "desc", str(in, "desc"),
                "img", str(in, "img"), "isPoi", str(in, "isPoi")));
        return Reply.ok(obj("Message", "", "PoiId", id));
    }

    private Reply route(String body) {
        List<Object> features;
        try {
            Object parsed = jsonBody(body);
            features = parsed instanceof List ? (List<Object>) parsed
                    : parsed instanceof Map ? (List<Object>) ((Map<String, Object>) parsed).get("features") : null;
        } catch (IllegalArgumentException | ClassCastException e) {
            return Reply.error(400, String.valueOf(e.getMessage()));
        }
        if (features == null || features.size() < 2) return Reply.error(400, "Need at least two stops");
        int n = features.size();
        double[][] pts = new double[n][];
        String[] names = new String[n];
        for (int k = 0; k < n; k++) {
            Map<String, Object> f = features.get(k) instanceof Map ? (Map<String, Object>) features.get(k) : Map.of();
            Object g = f.get("geometry"), a = f.get("attributes");
            Map<String, Object> geom = g instanceof Map ? (Map<String, Object>) g : Map.of();
            pts[k] = new double[] {num(geom.get("x")), num(geom.get("y"))};
            if (Double.isNaN(pts[k][0]) || Double.isNaN(pts[k][1])) return Reply.error(400, "Stop " + (k + 1) + " has no x/y");
            String name = a instanceof Map ? str((Map<String, Object>) a, "Name") : "";
            names[k] = name.isEmpty() ? "Stop " + (k + 1) : name;
        }
        List<Object> steps = new ArrayList<>();
        try {
            steps.add(step("Start at " + names[0], 0, "esriDMTDepart", pts[0]));
            for (int k = 1; k < n; k++) {
                double km = haversineM(lat(pts[k - 1][1]), lon(pts[k - 1][0]), lat(pts[k][1]), lon(pts[k][0])) / 1000;
                steps.add(step("Go straight to " + names[k], Math.round(km * 1000) / 1000.0, "esriDMTStraight",
                        pts[k - 1], pts[k]));
            }
            steps.add(step("Finish at " + names[n - 1], 0, "esriDMTStop", pts[n - 1]));
        } catch (ArithmeticException e) {
            return Reply.error(400, e.getMessage());
        }
        return Reply.ok(obj("Message", "", "directions", List.of(obj("features", steps))));
    }

    private static double lon(double x) { return x / MERCATOR_R * 180 / Math.PI; }

    private static double lat(double y) { return (2 * Math.atan(Math.exp(y / MERCATOR_R)) - Math.PI / 2) * 180 / Math.PI; }

    private static Map<String, Object> step(String text, Object length, String maneuver, double[]... pts) {
        return obj("attributes", obj("text", text, "length", length, "maneuverType", maneuver),
                "compressedGeometry", compress(pts));
    }

    /** Coefficient 10, then x,y pairs: first absolute, later deltas; signed base-32 tokens. */
    static String compress(double[]... pts) {
        StringBuilder b = new StringBuilder();
        token(b, 10);
        long px = 0, py = 0;
        for (double[] p : pts) {
            if (!(Math.abs(p[0] * 10) <= Integer.MAX_VALUE && Math.abs(p[1] * 10) <= Integer.MAX_VALUE)) {
                throw new ArithmeticException("Coordinate out of range");
            }
            long x = Math.round(p[0] * 10), y = Math.round(p[1] * 10);
            token(b, x - px);
            token(b, y - py);
            px = x;
            py = y;
        }
        return b.toString();
    }

    private static void token(StringBuilder b, long v) {
        if (Math.abs(v) > Integer.MAX_VALUE) throw new ArithmeticException("Coordinate out of range: " + v);
        b.append(v < 0 ? '-' : '+').append(Long.toString(Math.abs(v), 32));
    }
}
