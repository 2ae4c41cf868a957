/*
 * Converts server JSON replies into model objects for users, vehicles, teams, tracks, laps, play
 * categories and play events. Each object reader fills a new model in field order. When a getter
 * throws JSONException it stops there and returns the model with the remaining fields unset, while
 * keys read with opt methods or has checks may be missing. Each array reader returns an array of
 * the same length, built by calling the matching object reader for each element. Durations arrive
 * in seconds and are stored as milliseconds by multiplying by 1000.
 */
package com.draranor.app.apimanager;

import com.draranor.app.helper.Point;
import com.draranor.app.model.Lap;
import com.draranor.app.model.Line;
import com.draranor.app.model.MyTeam;
import com.draranor.app.model.PlayCategory;
import com.draranor.app.model.PlayEvent;
import com.draranor.app.model.Split;
import com.draranor.app.model.Team;
import com.draranor.app.model.Track;
import com.draranor.app.model.User;
import com.draranor.app.model.Vehicle;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSerializer {
    /**
     * Reads id, name, email and nationality first; if one of these is missing the read ends, so
     * birth date, home track and vehicles stay unset.
     */
    public static User getUserFromJson(JSONObject json)  {
        User user = new User();

        try {
            user.setUserID(json.getInt("id"));
            user.setName(json.getString("name"));
            user.setEmail(json.getString("email"));
            user.setNationality(json.getString("nationality"));

            String dateString = json.optString("date_of_birth");
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // A missing or unreadable birth date leaves it unset but the rest is still read
            try {
                Date date = formatter.parse(dateString);
                user.setDateOfBirth(date);
            } catch (ParseException e) {                    e.printStackTrace();     }

            // optInt gives 0 when home_track_id is absent or not a number, so an absent or null
            // home track is stored as 0.
            user.setHomeTrack(json.optInt("home_track_id"));
            // vehicles is required: without it the user keeps every other field but gets no
            // vehicle array.
            JSONArray vehiclesArray = json.getJSONArray("vehicles");
            user.setVehicles(getVehicleFromJson(vehiclesArray));
        } catch (JSONException e)                     { e.printStackTrace(); }

        return user;
    }

    public static Vehicle getVehicleFromJson(JSONObject json) {
        Vehicle vehicle = new Vehicle();

        // A missing required key ends the read with nothing logged, leaving the fields after it
        // unset.
        try {
            vehicle.setVehicleID( json.getInt("id"));
            // The type code is compared with each enum's getType value; any code that matches
            // neither bike nor car becomes VehicleTypeAny.
            if (Vehicle.VehicleType.VehicleTypeBike.getType() == json.getInt("type"))
                vehicle.setVehicleType(Vehicle.VehicleType.VehicleTypeBike);
            else if (Vehicle.VehicleType.VehicleTypeCar.getType() == json.getInt("type"))
                vehicle.setVehicleType(Vehicle.VehicleType.VehicleTypeCar);
            else
                vehicle.setVehicleType(Vehicle.VehicleType.VehicleTypeAny);
            vehicle.setName(json.getString("name"));
            vehicle.setBrand(json.getString("brand"));
            vehicle.setModel(json.getString("model"));
            // A null number, such as a bike's horse power, reads as 0 and the rest is still read
            vehicle.setYear(json.optInt("year"));
            vehicle.setBikeType(json.getString("bike_type"));
            vehicle.setTyreBrand(json.getString("tyre_brand"));
            vehicle.setEngineSizeID(json.optInt("engine_size_id"));
            vehicle.setHorsePower(json.optInt("horse_power"));
            vehicle.setDriveTrainCategory(json.optInt("drivetrain_category_id"));
        } catch (JSONException e) { }

        return vehicle;
    }

    /**
     * Slot i holds the vehicle read from element i. The element must be a JSONObject or the cast
     * throws ClassCastException, which is not caught here.
     */
    public static Vehicle[] getVehicleFromJson(JSONArray json) {
        Vehicle[] vehicles = new Vehicle[json.length()];

        for (int i = 0; i < json.length(); i++) {
            try {
                vehicles[i] = getVehicleFromJson((JSONObject) json.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return vehicles;
    }

    public static MyTeam getMyTeamFromJson(JSONObject json) {
        MyTeam myTeam = new MyTeam();

        // team_id, name, nationality and team_member_id are required in that order before the
        // status is mapped; a failure is not logged.
        try {
            myTeam.setTeamID(json.getInt("team_id"));
            myTeam.setName(json.getString("name"));
            myTeam.setNationality(json.getString("nationality"));
            myTeam.setTeamMemberID(json.getInt("team_member_id"));

            // Each comparison calls getInt again on the same key; a status that matches none of
            // the four enum values leaves the member status unset.
            if (MyTeam.TeamMemberStatus.TeamMemberStatusTeamManager.getStatus() == json.getInt("team_member_status"))
                myTeam.setTeamMemberStatus(MyTeam.TeamMemberStatus.TeamMemberStatusTeamManager);
            else if (MyTeam.TeamMemberStatus.TeamMemberStatusMember.getStatus() == json.getInt("team_member_status"))
                myTeam.setTeamMemberStatus(MyTeam.TeamMemberStatus.TeamMemberStatusMember);
            else if (MyTeam.TeamMemberStatus.TeamMemberStatusInvited.getStatus() == json.getInt("team_member_status"))
                myTeam.setTeamMemberStatus(MyTeam.TeamMemberStatus.TeamMemberStatusInvited);
            else if (MyTeam.TeamMemberStatus.TeamMemberStatusRequested.getStatus() == json.getInt("team_member_status"))
                myTeam.setTeamMemberStatus(MyTeam.TeamMemberStatus.TeamMemberStatusRequested);
        } catch (JSONException e) {   }

        return myTeam;
    }

    public static MyTeam[] getMyTeamFromJson(JSONArray json) {
        MyTeam[] myTeams = new MyTeam[json.length()];

        for (int i = 0; i < json.length(); i++) {
            try {
                myTeams[i] = getMyTeamFromJson((JSONObject) json.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return myTeams;
    }

    public static Team getTeamFromJson(JSONObject json) {
        Team team = new Team();

        // Reads only id, name and nationality; a missing one leaves the later ones unset and
        // nothing is logged.
        try {
            team.setId(json.getInt("id"));
            team.setName(json.getString("name"));
            team.setNationality(json.getString("nationality"));
        } catch (JSONException e) {   }

        return team;
    }

    public static Team[] getTeamFromJson(JSONArray json) {
        Team[] teams = new Team[json.length()];

        for (int i = 0; i < json.length(); i++) {
            try {
                teams[i] = getTeamFromJson((JSONObject) json.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return teams;
    }

    public static Track getTrackFromJson(JSONObject json) {
        Track track = new Track();

        try {
            track.setTrackID( json.getInt("id"));
            // Only the course code gives TrackTypeCourse; every other code, including unknown
            // ones, is treated as a circuit.
            if (json.getInt("track_type") == Track.TrackType.TrackTypeCourse.getType())
                track.setTrackType(Track.TrackType.TrackTypeCourse);
            else
                track.setTrackType(Track.TrackType.TrackTypeCircuit);
            track.setName(json.getString("name"));
            track.setLocation(json.getString("location"));

            // Two corner points are built from the nw_ and se_ latitude and longitude pairs; all
            // four keys are required.
            Point northWestPoint = new Point(json.getDouble("nw_lat"), json.getDouble("nw_lng"));
            track.setNorthWest(northWestPoint);

            Point southEastPoint = new Point(json.getDouble("se_lat"), json.getDouble("se_lng"));
            track.setSouthEast(southEastPoint);

            track.setBearing((float) json.getDouble("bearing"));
            track.setDistance((float) json.getDouble("distance"));

            // Fastest times are optional and a JSON null is skipped; 62.5 seconds becomes 62500
            // ms, and the cast drops any fraction of a millisecond.
            if (!json.isNull("fastest_time_car"))
                track.setFastestTimeCar((long) (json.getDouble("fastest_time_car") * 1000));
            if (!json.isNull("fastest_time_bike"))
                track.setFastestTimeBike((long) (json.getDouble("fastest_time_bike") * 1000));

            JSONArray jsonArray = json.getJSONArray("points");

            // Point 0 is the start line and, for a course, the last point is the finish line, so
            // the splits get the rest: a course with 5 points has 3 splits, and a circuit with 5
            // points has 4 splits and no finish line. A course with fewer than 2 points, or a
            // circuit with none, gives a negative length, and the NegativeArraySizeException that
            // follows is not handled by the JSONException catch.
            Split[] splits = new Split[jsonArray.length() - (track.getTrackType() == Track.TrackType.TrackTypeCourse ? 2 : 1)];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                Point point1 = new Point(jsonObject.getDouble("lat_1"), jsonObject.getDouble("lng_1"));
                Point point2 = new Point(jsonObject.getDouble("lat_2"), jsonObject.getDouble("lng_2"));

                if (i == 0)
                    track.setStartLine(new Line(point1, point2));
                else if ((track.getTrackType() == Track.TrackType.TrackTypeCourse) && (i == jsonArray.length() - 1))
                    track.setFinishLine(new Line(point1, point2));
                else {
                    // The slot is the position in the points array minus the start line, not
                    // split_number, which is only stored on the split.
                    splits[i - 1] = new Split(point1, point2, jsonObject.getInt("split_number"));
                }
            }

            track.setSplits(splits);
        } catch (JSONException e) { e.printStackTrace(); }

        // The picture is read in its own try, so it is set even if the track fields above failed;
        // a malformed URL leaves it unset and nothing is logged.
        try {
            track.setPictureUrl(new URL(json.getString("picture_url")));
        } catch (JSONException e) { e.printStackTrace(); } catch (MalformedURLException ignored) { }

        return track;
    }

    /**
     * A track missing a required key still fills its slot with a partly set Track instead of
     * ending the whole array.
     */
    public static Track[] getTracksFromJson(JSONArray json) {
        Track[] tracks = new Track[json.length()];

        for (int i = 0; i < json.length(); i++) {
            try {
                tracks[i] = getTrackFromJson((JSONObject) json.get(i));
            } catch (JSONException e) { e.printStackTrace(); }
        }

        return tracks;
    }

    public static Lap getLapFromJson(JSONObject json) {
        Lap lap = new Lap();

        try {
            lap.setTrackID(json.getInt("track_id"));
            if (json.has("track_name"))
                lap.setTrackName(json.getString("track_name"));
            // lap_time is required and converted to milliseconds; track_name, splits and the speed
            // fields are read only when present.
            lap.setLapTime( (long) (json.getDouble("lap_time") * 1000));
            if (json.has("splits")) {
                // A lap without split times has an empty text, which gives no entries
                String[] splitsString = json.getString("splits").isEmpty() ? new String[0] : json.getString("splits").split(",");

                long[] splits = new long[splitsString.length];
                for (int i = 0; i < splitsString.length; i++) {
                    // Each entry is parsed as seconds, so "12.5,30.25" gives 12500 and 30250 ms. A
                    // non-numeric entry throws NumberFormatException, which is caught below, so
                    // the vehicle and user fields stay unset.
                    splits[i] = (long) (Double.parseDouble(splitsString[i]) * 1000);
                }

                lap.setSplitTimes(splits);
            }

            if (json.has("avg_speed"))
                lap.setAvgSpeed( (float) json.getDouble("avg_speed") );

            if (json.has("max_speed"))
                lap.setMaxSpeed((float) json.getDouble("max_speed")   );

            if (json.has("diff_fastest_time_to_lap_time"))
                lap.setDifferenceFastestTimeToLapTime( (float) json.getDouble("diff_fastest_time_to_lap_time"));

            // Here the codes are literals, 1 for bike and 2 for car, instead of the enum getType
            // values used by the vehicle reader; any other code becomes VehicleTypeAny.
            switch (json.getInt("vehicle_type")) {
                case 1:
                    lap.setVehicleType(Vehicle.VehicleType.VehicleTypeBike);
                    break;
                case 2:
                    lap.setVehicleType(Vehicle.VehicleType.VehicleTypeCar);
                    break;
                default:
                    lap.setVehicleType(Vehicle.VehicleType.VehicleTypeAny);
                    break;
            }
            // vehicle_id through user_nationality are all required; the first missing one stops
            // the read and is logged.
            lap.setVehicleID(json.getInt("vehicle_id"));
            lap.setVehicleBrand( json.getString("vehicle_brand"));
            lap.setVehicleModel( json.getString("vehicle_model"));
            lap.setDriveTrainCategory( json.getString("drivetrain_category_name"));
            lap.setVehicleYear(json.getInt("vehicle_year"));
            lap.setUserID(json.getInt("user_id"));
            lap.setUserFullName( json.getString("user_name"));
            lap.setUserNationality( json.getString("user_nationality"));
        } catch (JSONException e)         {e.printStackTrace();}
          catch (NumberFormatException e) {e.printStackTrace();}

        return lap;
    }

    public static Lap[] getLapFromJson(JSONArray json) {

        // Unlike the other array readers, a null array returns null instead of throwing.
        if (json == null) return null;

        Lap[] laps = new Lap[json.length()];

        for (int i = 0; i < json.length(); i++) {
            try {
                laps[i] = getLapFromJson((JSONObject)json.get(i));
            } catch (JSONException e) {     e.printStackTrace();    }
        }

        return laps;
    }

    public static PlayCategory getPlayCategoryFromJson(JSONObject json) {
        PlayCategory category = new PlayCategory();

        try {
            category.setCategoryID(json.getInt("id"));
            category.setName( json.getString("name"));
            // minimum_allowed_time is stored as the double received, without the
            // seconds-to-milliseconds step used for lap and play times.
            category.setMinimalAllowedTime( json.getDouble("minimum_allowed_time"));

            // play_type 1 maps to accelerate and 2 maps to brake; any other value leaves the play
            // type unset.
            if (json.getInt("play_type") == 1)
                category.setPlayType(PlayEvent.PlayType.PlayTypeAccelerate);
            else if (json.getInt("play_type") == 2)
                category.setPlayType(PlayEvent.PlayType.PlayTypeBrake);
        } catch (JSONException e) { e.printStackTrace(); }

        return category;
    }

    public static PlayCategory[] getPlayCategoryFromJson(JSONArray json) {

        PlayCategory[] categories = new PlayCategory[json.length()];

        for (int i = 0; i < json.length(); i++) {
            try {
                categories[i] = getPlayCategoryFromJson((JSONObject)json.get(i));
            } catch (JSONException e) {     e.printStackTrace();    }
        }

        return categories;
    }

    public static PlayEvent getPlayEventFromJson(JSONObject json) {
        PlayEvent playEvent = new PlayEvent();

        try{
            // recorded_time arrives in seconds and is stored in milliseconds; the same vehicle
            // type codes as for laps apply.
            playEvent.setRecordedTime( (long) (json.getDouble("recorded_time") * 1000 ));
            playEvent.setVehicleID( json.getInt("vehicle_id"));
            switch (json.getInt("vehicle_type")) {
                case 1:
                    playEvent.setVehicleType(Vehicle.VehicleType.VehicleTypeBike);
                    break;
                case 2:
                    playEvent.setVehicleType(Vehicle.VehicleType.VehicleTypeCar);
                    break;
                default:
                    playEvent.setVehicleType(Vehicle.VehicleType.VehicleTypeAny);
                    break;
            }

            playEvent.setVehicleBrand( json.getString("vehicle_brand"));
            playEvent.setVehicleModel( json.getString("vehicle_model"));
            playEvent.setVehicleYear( json.getInt("vehicle_year"));
            playEvent.setUserID( json.getInt("user_id"));
            playEvent.setUserFullName(json.getString("user_name"));
            playEvent.setUserNationality( json.getString("user_nationality"));
            playEvent.setDriveTrainCategory( json.getString("drivetrain_category_name"));
        } catch (JSONException e) { e.printStackTrace(); }

        return playEvent;
    }

    public static PlayEvent[] getPlayEventFromJson(JSONArray json) {

        PlayEvent[] playEvents = new PlayEvent[json.length()];

        for (int i = 0; i < json.length(); i++) {
            try {
                playEvents[i] = getPlayEventFromJson((JSONObject)json.get(i));
            } catch (JSONException e) {     e.printStackTrace();    }
        }

        return playEvents;
    }
}
