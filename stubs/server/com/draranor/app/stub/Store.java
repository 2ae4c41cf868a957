// Stand-in for the app's REST server data: the in-memory store behind ApiServer, seeded from seed.json.
package com.draranor.app.stub;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
    public static class Item { public int id; }

    /** An item that the server keeps a picture of. */
    public static class Pictured extends Item { public byte[] picture; }

    public static class User extends Item {
        public String email, password, name, nationality, dateOfBirth = "", provider;
        public int visits, homeTrack;
    }

    public static class Vehicle extends Pictured {
        public int userId, type, year, engineSizeId = 1, horsePower, drivetrainCategoryId = 1;
        public String name = "", brand = "", model = "", bikeType = "", tyreBrand = "";
    }

    /** Gate lines in order: start, splits 1..n, then the finish line on a course; each {lat1, lng1, lat2, lng2}. */
    public static class Track extends Pictured {
        public int type;
        public String name, location;
        public double nwLat, nwLng, seLat, seLng, bearing, distance;
        public double[][] points;
    }

    /** A timed result (seconds) of a user's vehicle, stamped when received. */
    public static class Result extends Item {
        public int userId, vehicleId;
        public double time;
        public LocalDateTime at = LocalDateTime.now();
    }

    public static class Lap extends Result {
        public int trackId, lapNumber;
        public double avgSpeed, maxSpeed;
        public String splits = "";
    }

    public static class PlayEvent extends Result { public int categoryId; }

    public static class PlayCategory extends Item {
        public String name;
        public double minimumAllowedTime;
        public int playType;
    }

    public static class Team extends Pictured { public String name, nationality; }

    /** status: 100 manager, 200 member, 201 invited, 202 requested. */
    public static class Membership extends Item { public int teamId, userId, status; }

    public final List<User> users = new ArrayList<>();
    public final Map<String, Integer> sessions = new HashMap<>();
    public final List<Vehicle> vehicles = new ArrayList<>();
    public final List<Track> tracks = new ArrayList<>();
    public final List<Lap> laps = new ArrayList<>();
    public final List<PlayCategory> playCategories = new ArrayList<>();
    public final List<PlayEvent> playEvents = new ArrayList<>();
    public final List<Team> teams = new ArrayList<>();
    public final List<Membership> memberships = new ArrayList<>();
    private int seq = 100;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray a = seed.getJSONArray("tracks");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Track t = new Track();
                t.id = o.getInt("id");
                t.type = o.getInt("track_type");
                t.name = o.getString("name");
                t.location = o.getString("location");
                t.nwLat = o.getDouble("nw_lat");
                t.nwLng = o.getDouble("nw_lng");
                t.seLat = o.getDouble("se_lat");
                t.seLng = o.getDouble("se_lng");
                t.bearing = o.getDouble("bearing");
                t.distance = o.getDouble("distance");
                JSONArray p = o.getJSONArray("points");
                t.points = new double[p.length()][4];
                for (int j = 0; j < p.length(); j++)
                    for (int k = 0; k < 4; k++) t.points[j][k] = p.getJSONArray(j).getDouble(k);
                t.picture = picture(o);
                tracks.add(t);
            }
            a = seed.getJSONArray("play_categories");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                PlayCategory c = new PlayCategory();
                c.id = o.getInt("id");
                c.name = o.getString("name");
                c.minimumAllowedTime = o.getDouble("minimum_allowed_time");
                c.playType = o.getInt("play_type");
                playCategories.add(c);
            }
            a = seed.getJSONArray("teams");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                team(addTeam(o.getString("name"), o.getString("nationality"))).picture = picture(o);
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** The picture file that a seed entry names, beside seed.json. */
    private static byte[] picture(JSONObject o) throws Exception {
        try (InputStream in = Store.class.getResourceAsStream("/" + o.getString("picture"))) {
            return in.readAllBytes();
        }
    }

    public synchronized int addUser(String email, String password, String name, String nationality) {
        User u = new User();
        u.id = ++seq;
        u.email = email;
        u.password = password;
        u.name = name;
        u.nationality = nationality.toUpperCase();
        users.add(u);
        return u.id;
    }

    /** A new session for the user; tokens are lower-case hex. */
    public synchronized String newSession(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    public synchronized int addVehicle(int userId, int type, String name, String brand, String model, int year) {
        Vehicle v = new Vehicle();
        v.id = ++seq;
        v.userId = userId;
        v.type = type;
        v.name = name;
        v.brand = brand;
        v.model = model;
        v.year = year;
        vehicles.add(v);
        return v.id;
    }

    /** A lap of the vehicle's owner; splits are cumulative seconds, comma-separated, "" for none. */
    public synchronized Lap addLap(int vehicleId, int trackId, double time, String splits) {
        Lap l = new Lap();
        l.id = ++seq;
        l.userId = vehicle(vehicleId).userId;
        l.vehicleId = vehicleId;
        l.trackId = trackId;
        l.time = time;
        l.splits = splits;
        laps.add(l);
        return l;
    }

    public synchronized PlayEvent addPlayEvent(int vehicleId, int categoryId, double time) {
        PlayEvent e = new PlayEvent();
        e.id = ++seq;
        e.userId = vehicle(vehicleId).userId;
        e.vehicleId = vehicleId;
        e.categoryId = categoryId;
        e.time = time;
        playEvents.add(e);
        return e;
    }

    public synchronized int addTeam(String name, String nationality) {
        Team t = new Team();
        t.id = ++seq;
        t.name = name;
        t.nationality = nationality.toUpperCase();
        teams.add(t);
        return t.id;
    }

    /** E.g. an invitation (201), which managers send from the team web portal. */
    public synchronized Membership addMembership(int teamId, int userId, int status) {
        Membership m = new Membership();
        m.id = ++seq;
        m.teamId = teamId;
        m.userId = userId;
        m.status = status;
        memberships.add(m);
        return m;
    }

    public synchronized User userForToken(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : find(users, id);
    }

    public User user(int id) { return find(users, id); }
    public Vehicle vehicle(int id) { return find(vehicles, id); }
    public Track track(int id) { return find(tracks, id); }
    public Team team(int id) { return find(teams, id); }

    static <T extends Item> T find(List<T> list, int id) {
        for (T t : list) if (t.id == id) return t;
        return null;
    }

    /**
     * Results passing the request's filters (vehicle_type 1/2 or all, nationality_code of the user or "all",
     * date window), fastest first; results of deleted vehicles are left out.
     */
    <T extends Result> List<T> filter(List<T> all, Predicate<T> p, Map<String, String> q) {
        String type = q.getOrDefault("vehicle_type", "0"), nat = q.getOrDefault("nationality_code", "all");
        LocalDateTime[] w = window(q.get("date"));
        return all.stream().filter(p).filter(r -> {
            Vehicle v = vehicle(r.vehicleId);
            User u = user(r.userId);
            return v != null && u != null
                    && (!(type.equals("1") || type.equals("2")) || type.equals(String.valueOf(v.type)))
                    && (nat.isEmpty() || nat.equalsIgnoreCase("all") || nat.equalsIgnoreCase(u.nationality))
                    && !r.at.isBefore(w[0]) && r.at.isBefore(w[1]);
        }).sorted(Comparator.<T>comparingDouble(r -> r.time).thenComparing(r -> r.at)).collect(Collectors.toList());
    }

    /** The first of each key, in the list's order. */
    static <T> List<T> firstPer(List<T> list, Function<T, Object> key) {
        Map<Object, T> m = new LinkedHashMap<>();
        for (T t : list) m.putIfAbsent(key.apply(t), t);
        return new ArrayList<>(m.values());
    }

    /** Date windows as MiscData.getDateOption() names them; anything else is all time. */
    static LocalDateTime[] window(String date) {
        LocalDate d = LocalDate.now();
        LocalDateTime from = LocalDateTime.MIN, to = LocalDateTime.MAX;
        switch (date == null ? "" : date.toLowerCase().replace('+', ' ').replace('_', ' ')) {
            case "today": from = d.atStartOfDay(); break;
            case "yesterday": from = d.minusDays(1).atStartOfDay(); to = d.atStartOfDay(); break;
            case "this week": from = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(); break;
            case "this year": from = d.withDayOfYear(1).atStartOfDay(); break;
        }
        return new LocalDateTime[]{from, to};
    }

    /** The track's fastest lap time in seconds for a vehicle type, 0 when none. */
    double fastest(int trackId, int type) {
        return laps.stream().filter(l -> l.trackId == trackId && vehicle(l.vehicleId) != null
                && vehicle(l.vehicleId).type == type).mapToDouble(l -> l.time).min().orElse(0);
    }
}
