// Stand-in for the company's portal server and the Directions web service, which can't be had
// here: HTTPS on 127.0.0.1:443, reached by name through stubs/hosts. Users and calendar events come
// from stubs/portal-data.json; attendance records and tracking points are kept as they are posted.
// Directions answers straight legs between the given points. NanoHTTPD serves it, as it takes the
// "|" that joins Directions waypoints in a query.
package stubs;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** The data file: trackInterval, users and events. */
    public static JSONObject data;
    /** Attendance records and tracking points, in the order posted. */
    public static final List<JSONObject> records = new ArrayList<>();
    public static final List<JSONObject> points = new ArrayList<>();

    /** Starts the server once per JVM, with the data file and key store the build names. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.started") != null) {
            return;
        }
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"))), StandardCharsets.UTF_8));
        char[] password = System.getProperty("stub.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 443) {
            @Override
            public Response serve(IHTTPSession session) {
                return handle(session);
            }
        };
        server.makeSecure(NanoHTTPD.makeSSLSocketFactory(keyStore, keyManagers), null);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        System.setProperty("stub.started", "true");
    }

    /** Forgets what was posted. */
    public static synchronized void reset() {
        records.clear();
        points.clear();
    }

    private static Response handle(IHTTPSession session) {
        Response.Status status = Response.Status.OK;
        String answer;
        try {
            Map<String, String> body = new HashMap<>();
            session.parseBody(body);
            synchronized (PortalServer.class) {
                answer = answer(session.getMethod() + " " + session.getUri(), session.getParms(), body.getOrDefault("postData", ""));
            }
            if (answer == null) {
                status = Response.Status.NOT_FOUND;
                answer = "{\"error\":\"Not Found\"}";
            }
        } catch (SecurityException e) {
            status = Response.Status.UNAUTHORIZED;
            answer = "{\"error\":\"Unauthorized\"}";
        } catch (Exception e) {
            e.printStackTrace();
            status = Response.Status.BAD_REQUEST;
            answer = "{\"error\":\"Bad Request\"}";
        }
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", answer);
    }

    private static String answer(String request, Map<String, String> query, String body) throws Exception {
        switch (request) {
            case "POST /api/authenticate":
                return findUser("email", new JSONObject(body).getString("email")).toString();
            case "GET /api/user-initial-data":
                return lastRecord(query.get("email")).toString();
            case "GET /api/attendance":
                return attendance(query).toString();
            case "POST /api/attendance":
                return saveAttendance(new JSONObject(body)).toString();
            case "GET /api/attendance/find":
                return summary(query).toString();
            case "GET /api/attendance/findJobs":
                return jobs(query).toString();
            case "POST /api/attendance/continuous":
                return saveTracking(new JSONArray(body)).toString();
            case "GET /api/attendance/jobsbyDate":
                return tracking(query).toString();
            case "GET /api/google-calender-event":
                return events(query).toString();
            // No API key or travel mode is read here, while the real Directions service requires a
            // key and honours mode.
            case "GET /maps/api/directions/json":
                return directions(query).toString();
            default:
                return null;
        }
    }

    /** An unknown user is refused, which the app shows as "Unauthorized". */
    private static JSONObject findUser(String key, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
                return users.getJSONObject(i);
            }
        }
        throw new SecurityException(value);
    }

    private static List<JSONObject> recordsOf(String email) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : records) {
            if (record.getString("email").equalsIgnoreCase(email)) {
                list.add(record);
            }
        }
        return list;
    }

    private static JSONObject lastRecord(String email) throws JSONException {
        List<JSONObject> list = recordsOf(email);
        return list.isEmpty() ? new JSONObject().put("attendanceStatus", 0) : list.get(list.size() - 1);
    }

    private static JSONObject saveAttendance(JSONObject record) throws JSONException {
        findUser("email", record.getString("email"));
        int status = record.getInt("attendanceStatus");
        record.put("id", String.valueOf(records.size() + 1));
        records.add(record);
        boolean track = status == 1 || status == 3;
        return new JSONObject().put("attendanceStatus", status).put("startTracking", track)
                .put("trackInterval", data.getInt("trackInterval")).put("jobId", track ? record.getString("id") : "");
    }

    /** Range bounds are GMT datetimes without the zone letter, as the app sends them. */
    private static boolean inRange(JSONObject record, Map<String, String> query) throws JSONException {
        Instant at = Instant.parse(record.getString("datetime"));
        return !at.isBefore(gmt(query.get("startDate"))) && !at.isAfter(gmt(query.get("endDate")));
    }

    private static Instant gmt(String datetime) {
        return LocalDateTime.parse(datetime.replace("Z", "")).toInstant(ZoneOffset.UTC);
    }

    private static JSONArray attendance(Map<String, String> query) throws JSONException {
        String email = findUser("empId", query.get("general_employemnet_id")).getString("email");
        JSONArray answer = new JSONArray();
        for (JSONObject record : recordsOf(email)) {
            if (inRange(record, query)) {
                answer.put(record);
            }
        }
        return answer;
    }

    /** Pairs each record of one status with the next record of the closing status, if any. */
    private static JSONArray pairs(List<JSONObject> list, int open, int close) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray pair = null;
        for (JSONObject record : list) {
            int status = record.getInt("attendanceStatus");
            if (status == open) {
                pair = new JSONArray().put(record);
                answer.put(pair);
            } else if (status == close && pair != null && pair.length() == 1) {
                pair.put(record);
            }
        }
        return answer;
    }

    private static JSONArray summary(Map<String, String> query) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : recordsOf(query.get("userEmail"))) {
            if (inRange(record, query)) {
                list.add(record);
            }
        }
        return pairs(list, 1, 2);
    }

    private static JSONArray jobs(Map<String, String> query) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : recordsOf(query.get("userEmail"))) {
            if (record.getString("date").equals(query.get("date"))) {
                list.add(record);
            }
        }
        return pairs(list, 3, 4);
    }

    private static JSONArray saveTracking(JSONArray posted) throws JSONException {
        for (int i = 0; i < posted.length(); i++) {
            JSONObject point = posted.getJSONObject(i);
            findUser("email", point.getString("email"));
            points.add(point);
        }
        return posted;
    }

    /** The points of a date in time order; the place is given by its coordinates. */
    private static JSONArray tracking(Map<String, String> query) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject point : points) {
            if (point.getString("email").equalsIgnoreCase(query.get("email")) && point.getString("date").equals(query.get("date"))) {
                list.add(new JSONObject(point.toString())
                        .put("location", point.getString("latitude") + ", " + point.getString("longitude")));
            }
        }
        list.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
        return new JSONArray(list);
    }

    /** The window is given in the device's zone, named by timeZoneID, with a "Z" that is not GMT. */
    private static JSONArray events(Map<String, String> query) throws JSONException {
        findUser("email", query.get("email"));
        ZoneId zone = ZoneId.of(query.get("timeZoneID"));
        Instant from = LocalDateTime.parse(query.get("eventStartDateTime").replace("Z", "")).atZone(zone).toInstant();
        Instant to = LocalDateTime.parse(query.get("eventEndDateTime").replace("Z", "")).atZone(zone).toInstant();
        JSONArray events = data.getJSONArray("events");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            Instant start = Instant.parse(event.getString("start"));
            Instant end = Instant.parse(event.getString("end"));
            if (start.isBefore(to) && end.isAfter(from)) {
                answer.put(new JSONObject().put("eventId", event.getString("id")).put("eventName", event.getString("name"))
                        .put("eventStartDateTime", ISO.format(start)).put("eventEndDateTime", ISO.format(end))
                        .put("eventLocation", event.getString("location")));
            }
        }
        return answer;
    }

    /** One straight leg between each two consecutive points, origin, waypoints, destination. */
    private static JSONObject directions(Map<String, String> query) throws JSONException {
        List<double[]> stops = new ArrayList<>();
        // Origin, destination and waypoints must each be "lat,lng" here, while the real service
        // also takes addresses and place IDs, and an "optimize:true" first waypoint entry; any of
        // those makes latLng throw, so the request gets HTTP 400 instead of a routed answer.
        stops.add(latLng(query.get("origin")));
        for (String waypoint : query.getOrDefault("waypoints", "").split("\\|")) {
            if (!waypoint.isEmpty()) {
                stops.add(latLng(waypoint));
            }
        }
        stops.add(latLng(query.get("destination")));
        JSONArray legs = new JSONArray();
        for (int i = 1; i < stops.size(); i++) {
            double[] a = stops.get(i - 1), b = stops.get(i);
            // A real step also carries distance, duration, start and end locations,
            // html_instructions and travel_mode, and a leg usually has many steps; here each leg
            // has one step holding only this polyline.
            JSONObject step = new JSONObject().put("polyline", new JSONObject().put("points", encode(a, b)));
            // A real leg also has duration, a text distance, start and end addresses and
            // locations; only distance.value is filled here, as the straight-line metres rounded
            // to a whole number.
            legs.put(new JSONObject().put("distance", new JSONObject().put("value", Math.round(metres(a, b))))
                    .put("steps", new JSONArray().put(step)));
        }
        // Status is always OK here, and the route has no overview_polyline, bounds or summary,
        // while the real service can put ZERO_RESULTS, NOT_FOUND or INVALID_REQUEST in an HTTP 200
        // body.
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject().put("legs", legs)));
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** Great-circle distance on a sphere of the Earth's mean radius. */
    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    /** Encoded polyline of the given points, each coordinate as its difference from the last. */
    private static String encode(double[]... path) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : path) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
