// Stand-in for the fleet server (its PHP endpoints) and for the Roads API server, which no machine
// here has: see README. It answers over HTTPS from stubs/fleet-data.json, the request and its own clock.
package fleetserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Serves login.php, change_password.php, get_vehiclelist.php, get_vehicledetail.php and
 * playback.php (form-encoded POSTs, JSON answers) and GET /v1/snapToRoads over HTTPS on port 8090,
 * with the JVM's default key store (javax.net.ssl.keyStore, a certificate that the build makes).
 */
public class FleetServer {
    public static final int PORT = 8090;
    private static final long MINUTE = 60_000L;

    private final JsonObject data;
    /** The last request of each endpoint (by file name), so that a run can be checked. */
    public final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();

    private static FleetServer running;

    public FleetServer(JsonObject data) {
        this.data = data;
    }

    /** Starts the server once per class loader that loads this class, on stubs/fleet-data.json; returns it. */
    public static synchronized FleetServer start() throws IOException {
        if (running == null) {
            running = new FleetServer(JsonParser.parseString(new String(
                    Files.readAllBytes(Paths.get("stubs/fleet-data.json")), StandardCharsets.UTF_8)).getAsJsonObject());
            try {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(PORT), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
                server.createContext("/", running::handle);
                server.start();
            } catch (BindException alreadyServed) {
                // A server loaded by another class loader or run by another process answers on the port.
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String query = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> params = parseForm(query);
        JsonObject answer;
        synchronized (this) {
            lastRequests.put(name, params);
            answer = answer(name, params);
        }
        byte[] body = (answer == null ? "{\"status\":0,\"message\":\"Not found\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public JsonObject answer(String name, Map<String, String> params) {
        switch (name) {
            case "login.php":
                return login(params.get("uname"), params.get("upass"));
            case "change_password.php":
                return changePassword(params.get("user_id"), params.get("old_password"), params.get("new_password"));
            case "get_vehiclelist.php":
                return vehicleList(params.get("user_id"));
            case "get_vehicledetail.php":
                return vehicleDetail(params.get("user_id"), params.get("device_id"));
            case "playback.php":
                return playback(params);
            case "snapToRoads":
                return snapToRoads(params.get("path"));
            default:
                return null;
        }
    }

    private JsonObject login(String uname, String upass) {
        JsonObject account = find("accounts", "uname", uname);
        if (account == null || !account.get("upass").getAsString().equals(upass)) {
            return failure("Wrong username or password");
        }
        JsonObject profile = account.deepCopy();
        profile.remove("uname");
        profile.remove("upass");
        JsonArray groups = new JsonArray();
        for (JsonElement group : data.getAsJsonArray("groups")) {
            if (userOf(group).equals(account.get("user_id").getAsString())) {
                JsonObject copy = group.getAsJsonObject().deepCopy();
                copy.remove("user_id");
                groups.add(copy);
            }
        }
        JsonObject answer = success();
        answer.add("profile", profile);
        answer.add("groups", groups);
        return answer;
    }

    private JsonObject changePassword(String userId, String oldPassword, String newPassword) {
        JsonObject account = find("accounts", "user_id", userId);
        if (account == null) {
            return failure("Unknown user");
        }
        if (!account.get("upass").getAsString().equals(oldPassword)) {
            return failure("The old password is wrong");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return failure("The new password is empty");
        }
        account.addProperty("upass", newPassword);
        JsonObject answer = success();
        answer.addProperty("message", "Password changed");
        return answer;
    }

    private JsonObject vehicleList(String userId) {
        if (find("accounts", "user_id", userId) == null) {
            return failure("Unknown user");
        }
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement element : data.getAsJsonArray("devices")) {
            JsonObject device = element.getAsJsonObject();
            if (userOf(device).equals(userId)) {
                List<Position> history = history(device, now);
                Position last = history.get(history.size() - 1);
                JsonObject row = new JsonObject();
                for (String field : new String[]{"device_id", "devicename", "numberplate", "icon_id", "uniqueId",
                        "phoneNumber", "protocol", "group_id"}) {
                    row.add(field, device.get(field));
                }
                row.addProperty("latitude", last.latitude);
                row.addProperty("longitude", last.longitude);
                row.addProperty("course", last.course);
                row.addProperty("time", format(last.time));
                row.addProperty("address", last.address);
                row.add("acc", accText(device));
                list.add(row);
            }
        }
        JsonObject answer = success();
        answer.add("devicelist", list);
        return answer;
    }

    private JsonObject vehicleDetail(String userId, String deviceId) {
        JsonObject device = deviceOf(userId, deviceId);
        if (device == null) {
            return failure("No such vehicle");
        }
        long now = System.currentTimeMillis();
        List<Position> history = history(device, now);
        Position last = history.get(history.size() - 1);
        double distance = 0;
        Position previous = null;
        for (Position position : inRange(history, startOfDay(now, 0), now + 1)) {
            if (previous != null) {
                distance += kilometres(previous, position);
            }
            previous = position;
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("latitude", last.latitude);
        detail.addProperty("longitude", last.longitude);
        detail.addProperty("course", last.course);
        detail.addProperty("time", format(last.time));
        detail.add("acc", accText(device));
        detail.addProperty("totalDistance", String.format(java.util.Locale.ENGLISH, "%.2f", distance));
        JsonObject answer = success();
        answer.add("devicedata", detail);
        return answer;
    }

    /** type: Today, Yesterday, hourago, or daterange with beginDate..endDate (yyyy-MM-dd, inclusive). */
    private JsonObject playback(Map<String, String> params) {
        JsonObject device = deviceOf(params.get("user_id"), params.get("device_id"));
        if (device == null) {
            return failure("No such vehicle");
        }
        long now = System.currentTimeMillis();
        String type = String.valueOf(params.get("type"));
        long from;
        long to;
        if (type.equalsIgnoreCase("Today")) {
            from = startOfDay(now, 0);
            to = now + 1;
        } else if (type.equalsIgnoreCase("Yesterday")) {
            from = startOfDay(now, -1);
            to = startOfDay(now, 0);
        } else if (type.equalsIgnoreCase("hourago")) {
            from = now - 60 * MINUTE;
            to = now + 1;
        } else if (type.equalsIgnoreCase("daterange")) {
            try {
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                day.setLenient(false);
                from = day.parse(params.get("beginDate")).getTime();
                to = startOfDay(day.parse(params.get("endDate")).getTime(), 1);
            } catch (Exception e) {
                return failure("Wrong date range");
            }
        } else {
            return failure("Unknown playback type");
        }
        JsonArray positions = new JsonArray();
        for (Position position : inRange(history(device, now), from, to)) {
            JsonObject row = new JsonObject();
            row.addProperty("latitude", position.latitude);
            row.addProperty("longitude", position.longitude);
            row.addProperty("course", position.course);
            row.addProperty("address", position.address);
            positions.add(row);
        }
        if (positions.size() == 0) {
            return failure("No positions in this period");
        }
        JsonObject answer = success();
        answer.add("devicedata", positions);
        return answer;
    }

    /** Roads API: each point of the path is its own snapped point (no road data here). */
    private JsonObject snapToRoads(String path) {
        JsonArray snapped = new JsonArray();
        // The Roads API requires a key parameter, takes at most 100 points and honours
        // interpolate; this stub reads only path, ignores key and interpolate, and accepts any
        // number of points.
        String[] points = path == null || path.isEmpty() ? new String[0] : path.split("\\|");
        for (int i = 0; i < points.length; i++) {
            String[] latLng = points[i].split(",");
            JsonObject location = new JsonObject();
            location.addProperty("latitude", Double.parseDouble(latLng[0]));
            location.addProperty("longitude", Double.parseDouble(latLng[1]));
            JsonObject point = new JsonObject();
            point.add("location", location);
            point.addProperty("originalIndex", i);
            // Real placeId values identify Google places; these are made-up labels built from the
            // point's index.
            point.addProperty("placeId", "stand-in-" + i);
            snapped.add(point);
        }
        JsonObject answer = new JsonObject();
        answer.add("snappedPoints", snapped);
        return answer;
    }

    static final class Position {
        final long time;
        final double latitude;
        final double longitude;
        final double course;
        final String address;

        Position(long time, JsonArray point, double course) {
            this.time = time;
            this.latitude = point.get(0).getAsDouble();
            this.longitude = point.get(1).getAsDouble();
            this.course = course;
            this.address = point.get(2).getAsString();
        }
    }

    /** The device's reports, oldest first: one every reportEveryMinutes, moving through its route. */
    static List<Position> history(JsonObject device, long now) {
        JsonArray route = device.getAsJsonArray("route");
        long every = device.get("reportEveryMinutes").getAsLong() * MINUTE;
        long last = (now / 1000) * 1000 - device.get("lastReportMinutesAgo").getAsLong() * MINUTE;
        int count = (int) (device.get("historyHours").getAsLong() * 60 * MINUTE / every) + 1;
        List<Position> history = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JsonArray point = route.get(i % route.size()).getAsJsonArray();
            JsonArray before = route.get((i + route.size() - 1) % route.size()).getAsJsonArray();
            double course = Math.toDegrees(Math.atan2(point.get(1).getAsDouble() - before.get(1).getAsDouble(),
                    point.get(0).getAsDouble() - before.get(0).getAsDouble()));
            history.add(new Position(last - (count - 1 - i) * every, point, route.size() == 1 ? 0 : (course + 360) % 360));
        }
        return history;
    }

    static List<Position> inRange(List<Position> history, long from, long to) {
        List<Position> positions = new ArrayList<>();
        for (Position position : history) {
            if (position.time >= from && position.time < to) {
                positions.add(position);
            }
        }
        return positions;
    }

    static double kilometres(Position a, Position b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Midnight of the day days after the one holding time, on this machine's clock. */
    static long startOfDay(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** The app reads acc as a JSON text, or the JSON null. */
    private static JsonElement accText(JsonObject device) {
        JsonElement acc = device.get("acc");
        return acc.isJsonNull() ? acc : new Gson().toJsonTree(acc.toString());
    }

    private JsonObject deviceOf(String userId, String deviceId) {
        JsonObject device = find("devices", "device_id", deviceId);
        return device != null && userOf(device).equals(userId) ? device : null;
    }

    private static String userOf(JsonElement element) {
        return element.getAsJsonObject().get("user_id").getAsString();
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        return answer;
    }

    private static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("message", message);
        return answer;
    }
}
