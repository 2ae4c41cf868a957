// Stand-in for the app's REST server (api/v1): JDK HttpServer on 127.0.0.1, data in memory (Store).
package com.draranor.app.stub;

import com.draranor.app.stub.Store.Lap;
import com.draranor.app.stub.Store.Membership;
import com.draranor.app.stub.Store.PlayCategory;
import com.draranor.app.stub.Store.PlayEvent;
import com.draranor.app.stub.Store.Team;
import com.draranor.app.stub.Store.Track;
import com.draranor.app.stub.Store.User;
import com.draranor.app.stub.Store.Vehicle;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    static final String PATH = "/api/v1/";
    static final Pattern PICTURE = Pattern.compile("/(.+)/(\\d{6})(-sm|-lg)?\\.jpg");
    static final String[] DRIVETRAINS = {"Not specified", "Aspirated FWD", "Turbo FWD", "RWD", "AWD"};

    public final Store store = new Store();
    /** API paths asked for, in order, and paths that tests make answer with an error (500). */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final HttpServer http;
    private final ExecutorService executor;

    /** Thrown by a handler to answer with an HTTP error status. */
    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code) { this.code = code; }
    }

    private ApiServer() throws IOException {
        // Port 0 lets the system choose a free loopback port for each instance, so the address is
        // known only after binding, and baseUrl reads it back from the bound socket.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One daemon thread handles exchanges one at a time and never keeps the process alive; the
        // handlers still lock store, which is also a public field that other threads can reach.
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext(PATH, this::handle);
        http.createContext("/wmrc/vehicles/", this::picture);
        http.createContext("/tracks/", this::picture);
        http.createContext("/example-bucket/teams/", this::picture);
    }

    public static ApiServer start() {
        try {
            ApiServer server = new ApiServer();
            // started from a daemon thread so that the dispatcher thread is a daemon too
            Thread starter = new Thread(server.http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return server;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
        // All users, tracks, laps and vehicles live only in store in memory, so nothing written
        // through this server outlives stop.
        executor.shutdownNow();
    }

    /**
     * Serves pictures outside the token check, where the app builds or is handed their address: an uploaded
     * vehicle's at wmrc/vehicles/000042-sm.jpg (or -lg), a seeded track's at tracks/000001.jpg and a seeded
     * team's logo at example-bucket/teams/000101-sm.jpg.
     */
    private void picture(HttpExchange ex) throws IOException {
        Matcher m = PICTURE.matcher(ex.getRequestURI().getPath());
        byte[] out = null;
        if (m.matches()) {
            int id = Integer.parseInt(m.group(2));
            synchronized (store) {
                Store.Pictured item = switch (m.group(1)) {
                    case "wmrc/vehicles" -> store.vehicle(id);
                    case "tracks" -> store.track(id);
                    case "example-bucket/teams" -> store.team(id);
                    default -> null;
                };
                out = item != null ? item.picture : null;
            }
        }
        ex.sendResponseHeaders(out != null ? 200 : 404, out != null ? out.length : -1);
        if (out != null) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body = "{\"success\":false}";
        try {
            String path = ex.getRequestURI().getPath().substring(PATH.length());
            requests.add(path);
            // A path listed in failing is still recorded in requests, but it answers 500 before
            // its body is read or the store is touched, so tests can force an error on one
            // endpoint without changing any data.
            if (failing.contains(path)) throw new ApiError(500);
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, String> f = type != null && type.startsWith("multipart/form-data")
                    ? multipart(raw, type) : parse(new String(raw, StandardCharsets.UTF_8));
            synchronized (store) {
                body = route(ex.getRequestMethod(), path, q, f).toString();
            }
        } catch (ApiError e) {
            code = e.code;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JSONObject route(String method, String path, Map<String, String> q, Map<String, String> f) throws JSONException {
        if (path.equals("auth")) return auth(q);
        if (path.equals("register") && method.equals("POST")) return register(f);
        User me = store.userForToken(q.get("auth_token"));
        if (me == null) throw new ApiError(401);
        String[] p = path.split("/");
        switch (path.replaceAll("\\d+", "#") + " " + method) {
            case "me GET": return ok(userJson(me));
            case "me POST": return updateMe(me, f);
            case "stats GET": return ok(new JSONObject()
                    .put("laps", store.laps.stream().filter(l -> l.userId == me.id).count())
                    .put("play_events", store.playEvents.stream().filter(e -> e.userId == me.id).count())
                    .put("vehicles", store.vehicles.stream().filter(v -> v.userId == me.id).count()));
            case "tracks GET": return tracks(q);
            case "tracks/# GET": return ok(trackJson(track(p[1])));
            case "laps POST": return createLap(me, f);
            case "laps/leaderboard GET": {
                int trackId = num(q, "track_id", 0);
                return ok(array(Store.firstPer(store.filter(store.laps, l -> l.trackId == trackId, q), l -> l.vehicleId), this::lapJson));
            }
            case "laps/ontrack GET": {
                int trackId = num(q, "track_id", 0);
                List<Lap> laps = store.filter(store.laps, l -> l.trackId == trackId, q);
                laps.sort(Comparator.comparing((Lap l) -> l.at).reversed());
                return ok(array(Store.firstPer(laps, l -> l.userId), this::lapJson));
            }
            case "laps/leaderboardall GET": return leaderboardAll(q);
            case "vehicles GET": {
                int userId = num(q, "user_id", 0);
                return ok(array(store.vehicles.stream().filter(v -> v.userId == userId).collect(Collectors.toList()), this::vehicleJson));
            }
            case "vehicles POST": {
                Vehicle v = store.vehicle(store.addVehicle(me.id, 0, "", "", "", 0));
                try {
                    return ok(vehicleJson(updateVehicle(v, f)));
                } catch (ApiError e) {
                    store.vehicles.remove(v);
                    throw e;
                }
            }
            case "vehicles/# POST": return ok(vehicleJson(updateVehicle(ownVehicle(me, p[1]), f)));
            case "vehicles/# DELETE": store.vehicles.remove(ownVehicle(me, p[1])); return ok(new JSONObject());
            case "vehicles/#/image POST": {
                Vehicle v = ownVehicle(me, p[1]);
                if (f.get("image") == null) throw new ApiError(400);
                v.picture = f.get("image").getBytes(StandardCharsets.ISO_8859_1);
                return ok(new JSONObject().put("id", v.id));
            }
            case "playcategories GET": {
                String t = q.getOrDefault("play_type", "");
                return ok(array(store.playCategories.stream().filter(c -> t.isEmpty() || t.equals(String.valueOf(c.playType)))
                        .collect(Collectors.toList()), this::categoryJson));
            }
            case "playevents POST": {
                Vehicle v = ownVehicle(me, f.get("vehicle_id"));
                PlayCategory c = Store.find(store.playCategories, num(f, "category_id", 0));
                double time = dbl(f, "recorded_time");
                if (c == null || time <= 0) throw new ApiError(400);
                return ok(playEventJson(store.addPlayEvent(v.id, c.id, time)));
            }
            case "playevents/leaderboard GET": {
                int categoryId = num(q, "category_id", 0);
                return ok(array(Store.firstPer(store.filter(store.playEvents, e -> e.categoryId == categoryId, q), e -> e.vehicleId), this::playEventJson));
            }
            case "teams GET": return ok(array(store.teams, t -> new JSONObject().put("id", t.id).put("name", t.name).put("nationality", t.nationality)));
            case "me/teams GET": return ok(array(mine(me, 0), this::myTeamJson));
            case "me/teams/invite GET": return ok(array(mine(me, 201), this::myTeamJson));
            case "me/teams POST": {
                String name = f.getOrDefault("name", "");
                if (name.isEmpty()) throw new ApiError(400);
                int teamId = store.addTeam(name, f.getOrDefault("nationality", me.nationality));
                return ok(myTeamJson(store.addMembership(teamId, me.id, 100)));
            }
            case "me/teams/#/join POST": {
                Team t = store.team(id(p[2]));
                if (t == null) throw new ApiError(404);
                if (!mine(me, 0).stream().filter(m -> m.teamId == t.id).collect(Collectors.toList()).isEmpty())
                    return new JSONObject().put("success", false);
                return ok(myTeamJson(store.addMembership(t.id, me.id, 202)));
            }
            case "me/teams/# POST": {
                Membership m = Store.find(store.memberships, id(p[2]));
                if (m == null) throw new ApiError(404);
                if (m.userId != me.id) throw new ApiError(403);
                if (num(f, "accept", -1) == 0) {
                    store.memberships.remove(m);
                    return ok(new JSONObject());
                }
                if (num(f, "accept", -1) != 1 || m.status != 201) return new JSONObject().put("success", false);
                m.status = 200;
                return ok(myTeamJson(m));
            }
        }
        throw new ApiError(404);
    }

    // Accounts

    private JSONObject auth(Map<String, String> q) throws JSONException {
        String provider = q.getOrDefault("provider", "");
        User user = null;
        if (provider.equals("wmrc")) {
            for (User u : store.users)
                if (u.email.equalsIgnoreCase(q.getOrDefault("username", "")) && u.password != null && u.password.equals(q.get("password")))
                    user = u;
            if (user == null) throw new ApiError(401);
        } else {
            String token = q.getOrDefault("provider_token", "");
            if (provider.isEmpty() || token.isEmpty()) throw new ApiError(401);
            for (User u : store.users)
                if ((provider + ":" + token).equals(u.provider)) user = u;
            if (user == null) {
                // first sign-in with this provider token: a new user without profile details yet
                user = store.user(store.addUser("", null, "", ""));
                user.provider = provider + ":" + token;
            }
        }
        return session(user);
    }

    private JSONObject register(Map<String, String> f) throws JSONException {
        String email = f.getOrDefault("email", "").trim();
        if (email.isEmpty() || f.getOrDefault("password", "").isEmpty() || f.getOrDefault("name", "").isEmpty())
            throw new ApiError(400);
        for (User u : store.users)
            if (u.email.equalsIgnoreCase(email)) throw new ApiError(409);
        String dob = f.containsKey("date_of_birth") ? day(f.get("date_of_birth")) : "";
        int visits = num(f, "visits", 0);
        User u = store.user(store.addUser(email, f.get("password"), f.get("name"), f.getOrDefault("nationality", "")));
        u.dateOfBirth = dob;
        u.visits = visits;
        return session(u);
    }

    /** The user with a fresh session: response holds the user's fields plus auth_token and user_id. */
    private JSONObject session(User u) throws JSONException {
        return ok(userJson(u).put("auth_token", store.newSession(u.id)).put("user_id", u.id));
    }

    private JSONObject updateMe(User me, Map<String, String> f) throws JSONException {
        if (f.containsKey("home_track") && store.track(num(f, "home_track", 0)) == null) throw new ApiError(400);
        String dob = f.containsKey("date_of_birth") ? day(f.get("date_of_birth")) : me.dateOfBirth;
        me.visits = num(f, "visits", me.visits);
        me.homeTrack = num(f, "home_track", me.homeTrack);
        me.dateOfBirth = dob;
        me.name = f.getOrDefault("name", me.name);
        me.nationality = f.getOrDefault("nationality", me.nationality).toUpperCase();
        return ok(userJson(me));
    }

    /** A date as the API takes it, yyyy-MM-dd. */
    static String day(String s) {
        try {
            return LocalDate.parse(s.trim()).toString();
        } catch (RuntimeException e) {
            throw new ApiError(400);
        }
    }

    private JSONObject userJson(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("name", u.name).put("email", u.email)
                .put("nationality", u.nationality).put("date_of_birth", u.dateOfBirth)
                .put("home_track_id", u.homeTrack).put("visits", u.visits)
                .put("vehicles", array(store.vehicles.stream().filter(v -> v.userId == u.id).collect(Collectors.toList()), this::vehicleJson));
    }

    // Tracks and laps

    private JSONObject tracks(Map<String, String> q) throws JSONException {
        List<Track> list = new ArrayList<>(store.tracks);
        if (q.containsKey("lat_lng")) {
            String[] ll = q.get("lat_lng").split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(ll[0]);
                lng = Double.parseDouble(ll[1]);
            } catch (RuntimeException e) {
                throw new ApiError(400);
            }
            // nearest box centre first (equirectangular distance)
            list.sort(Comparator.comparingDouble(t -> Math.hypot((t.nwLat + t.seLat) / 2 - lat,
                    ((t.nwLng + t.seLng) / 2 - lng) * Math.cos(Math.toRadians(lat)))));
        } else {
            list.sort(Comparator.comparing(t -> t.name));
        }
        return ok(array(list, this::trackJson));
    }

    private Track track(String id) {
        Track t = store.track(id(id));
        if (t == null) throw new ApiError(404);
        return t;
    }

    private JSONObject trackJson(Track t) throws JSONException {
        JSONArray points = new JSONArray();
        for (int i = 0; i < t.points.length; i++) {
            double[] g = t.points[i];
            points.put(new JSONObject().put("lat_1", g[0]).put("lng_1", g[1]).put("lat_2", g[2]).put("lng_2", g[3])
                    .put("split_number", t.type == 2 && i == t.points.length - 1 ? 0 : i));
        }
        double car = store.fastest(t.id, 2), bike = store.fastest(t.id, 1);
        return new JSONObject().put("id", t.id).put("track_type", t.type).put("name", t.name).put("location", t.location)
                .put("nw_lat", t.nwLat).put("nw_lng", t.nwLng).put("se_lat", t.seLat).put("se_lng", t.seLng)
                .put("bearing", t.bearing).put("distance", t.distance)
                .put("fastest_time_car", car > 0 ? car : null).put("fastest_time_bike", bike > 0 ? bike : null)
                .put("points", points).put("picture_url", baseUrl().replace(PATH, String.format("/tracks/%06d.jpg", t.id)));
    }

    private JSONObject createLap(User me, Map<String, String> f) throws JSONException {
        Vehicle v = ownVehicle(me, f.get("vehicle_id"));
        Track t = store.track(num(f, "track_id", 0));
        double time = dbl(f, "lap_time");
        String splits = f.getOrDefault("splits", "");
        if (t == null || time <= 0 || !splits.matches("([0-9.]+(,[0-9.]+)*)?")) throw new ApiError(400);
        Lap lap = store.addLap(v.id, t.id, time, splits);
        lap.lapNumber = num(f, "lap_number", 0);
        lap.avgSpeed = f.containsKey("avg_speed") ? dbl(f, "avg_speed") : 0;
        lap.maxSpeed = f.containsKey("max_speed") ? dbl(f, "max_speed") : 0;
        List<Lap> board = Store.firstPer(store.filter(store.laps, l -> l.trackId == t.id, Map.of()), l -> l.vehicleId);
        return ok(lapJson(lap).put("position", board.indexOf(board.stream().filter(l -> l.vehicleId == v.id).findFirst().get()) + 1));
    }

    /** Each user's best lap over all tracks, ranked by its gap to the track's fastest time for its vehicle type. */
    private JSONObject leaderboardAll(Map<String, String> q) throws JSONException {
        Map<Lap, Double> diff = new HashMap<>();
        for (Lap l : store.filter(store.laps, l -> true, q)) {
            double fastest = store.fastest(l.trackId, store.vehicle(l.vehicleId).type);
            diff.put(l, (l.time - fastest) / fastest);
        }
        List<Lap> laps = new ArrayList<>(diff.keySet());
        laps.sort(Comparator.comparing((Lap l) -> diff.get(l)).thenComparing(l -> l.at));
        return ok(array(Store.firstPer(laps, l -> l.userId), l -> lapJson(l).put("diff_fastest_time_to_lap_time", diff.get(l))));
    }

    private JSONObject lapJson(Lap l) throws JSONException {
        return result(l, new JSONObject().put("id", l.id).put("track_id", l.trackId).put("track_name", store.track(l.trackId).name)
                .put("lap_time", l.time).put("splits", l.splits).put("lap_number", l.lapNumber)
                .put("avg_speed", finite(l.avgSpeed)).put("max_speed", finite(l.maxSpeed)));
    }

    private JSONObject playEventJson(PlayEvent e) throws JSONException {
        return result(e, new JSONObject().put("id", e.id).put("category_id", e.categoryId).put("recorded_time", e.time));
    }

    /** The vehicle and user fields shared by laps and play events. */
    private JSONObject result(Store.Result r, JSONObject o) throws JSONException {
        Vehicle v = store.vehicle(r.vehicleId);
        User u = store.user(r.userId);
        return o.put("vehicle_type", v.type).put("vehicle_id", v.id).put("vehicle_brand", v.brand).put("vehicle_model", v.model)
                .put("drivetrain_category_name", v.type == 2 ? DRIVETRAINS[v.drivetrainCategoryId - 1] : "")
                .put("vehicle_year", v.year).put("user_id", u.id).put("user_name", u.name).put("user_nationality", u.nationality);
    }

    private JSONObject categoryJson(PlayCategory c) throws JSONException {
        return new JSONObject().put("id", c.id).put("name", c.name).put("minimum_allowed_time", c.minimumAllowedTime).put("play_type", c.playType);
    }

    // Vehicles

    private Vehicle ownVehicle(User me, String id) {
        Vehicle v = id == null ? null : store.vehicle(id(id));
        if (v == null) throw new ApiError(404);
        if (v.userId != me.id) throw new ApiError(403);
        return v;
    }

    /** Applies the form's fields; a car or bike needs its type, name, brand, model and year. */
    private Vehicle updateVehicle(Vehicle v, Map<String, String> f) {
        int type = num(f, "type", v.type), year = num(f, "year", v.year), engine = num(f, "engine_size_id", v.engineSizeId);
        int horsePower = num(f, "horse_power", v.horsePower), drivetrain = num(f, "drivetrain_category_id", v.drivetrainCategoryId);
        String name = f.getOrDefault("name", v.name), brand = f.getOrDefault("brand", v.brand), model = f.getOrDefault("model", v.model);
        if (type < 1 || type > 2 || year <= 0 || name.isEmpty() || brand.isEmpty() || model.isEmpty()
                || engine < 1 || engine > 12 || drivetrain < 1 || drivetrain > 5 || horsePower < 0)
            throw new ApiError(400);
        v.type = type;
        v.year = year;
        v.engineSizeId = engine;
        v.horsePower = horsePower;
        v.drivetrainCategoryId = drivetrain;
        v.name = name;
        v.brand = brand;
        v.model = model;
        v.bikeType = f.getOrDefault("bike_type", v.bikeType);
        v.tyreBrand = f.getOrDefault("tyre_brand", v.tyreBrand);
        return v;
    }

    private JSONObject vehicleJson(Vehicle v) throws JSONException {
        return new JSONObject().put("id", v.id).put("type", v.type).put("name", v.name).put("brand", v.brand).put("model", v.model)
                .put("year", v.year).put("bike_type", v.bikeType).put("tyre_brand", v.tyreBrand).put("engine_size_id", v.engineSizeId)
                .put("horse_power", v.horsePower).put("drivetrain_category_id", v.drivetrainCategoryId);
    }

    // Teams

    /** The user's memberships, all (status 0) or of one status. */
    private List<Membership> mine(User me, int status) {
        return store.memberships.stream().filter(m -> m.userId == me.id && (status == 0 || m.status == status)).collect(Collectors.toList());
    }

    private JSONObject myTeamJson(Membership m) throws JSONException {
        Team t = store.team(m.teamId);
        return new JSONObject().put("team_id", t.id).put("name", t.name).put("nationality", t.nationality)
                .put("team_member_id", m.id).put("team_member_status", m.status);
    }

    // Plumbing

    interface ToJson<T> { JSONObject apply(T t) throws JSONException; }

    static <T> JSONArray array(List<T> list, ToJson<T> toJson) throws JSONException {
        JSONArray a = new JSONArray();
        for (T t : list) a.put(toJson.apply(t));
        return a;
    }

    static JSONObject ok(Object response) throws JSONException {
        return new JSONObject().put("success", true).put("response", response);
    }

    static double finite(double d) { return Double.isFinite(d) ? d : 0; }

    static int num(Map<String, String> m, String key, int def) {
        if (!m.containsKey(key)) return def;
        try {
            return Integer.parseInt(m.get(key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400);
        }
    }

    static int id(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new ApiError(404);
        }
    }

    static double dbl(Map<String, String> m, String key) {
        try {
            return Double.parseDouble(m.get(key).trim());
        } catch (RuntimeException e) {
            throw new ApiError(400);
        }
    }

    static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null)
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The parts of a multipart/form-data body by name, each as ISO-8859-1 text (bytes kept as they are). */
    static Map<String, String> multipart(byte[] raw, String type) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        Map<String, String> m = new HashMap<>();
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String content = part.substring(head + 4);
            m.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
        }
        return m;
    }
}
