/*
 * Asks the server for tracks near a position, for one track or for all tracks, and posts finished
 * lap times. Lap times and splits are kept in milliseconds and sent in seconds, the reverse of how
 * the serializer reads them.
 */
package com.draranor.app.apimanager;

import android.content.Context;

import com.draranor.app.model.Lap;

import java.util.HashMap;
import java.util.Map;

public class TrackManager extends ApiManager {
    public TrackManager(Context context) {
        super(context);
    }

    public void getTracks(double latitude, double longitude) {
        String uri = "tracks";

        // Latitude and longitude go into one comma-joined value, as in lat_lng=52.1,4.3.
        String query = "lat_lng="+latitude+","+longitude;

        get(uri, query);
    }

    public void getTrack(int trackID) {
        String uri = "tracks/" + trackID;
        String query = "";

        get(uri,query);
    }

    public String getTrackUrl(int trackID) {
        String uri = "tracks/" + trackID;
        String query = "";

        return (getUrlString(uri, query));
    }

    public void createLapTime(Lap lap, int lapNumber) {
        String uri = "laps";
        Map<String, String> map = new HashMap<>();
        map.put("track_id", String.valueOf(lap.getTrackID()));
        map.put("vehicle_id", String.valueOf(lap.getVehicleID()));
        double time = lap.getLapTime();
        // Converting through a double keeps the fraction, so 83456 ms is sent as "83.456".
        map.put("lap_time", String.valueOf(time / 1000));
        map.put("lap_number", String.valueOf(lapNumber));
        map.put("avg_speed", String.valueOf((lap.getAvgSpeed())));
        map.put("max_speed", String.valueOf(lap.getMaxSpeed()));
        map.put("splits", splitsToString(lap.getSplitTimes()));
        // The reply goes to a method named createLapTimeCallback on the context instead of the
        // default callback.
        post(uri,map , "createLapTimeCallback");
    }

    public String getAllTracksUrlString() {
        String uri = "tracks";

        String query = "";

        return getUrlString(uri, query);
    }

    /**
     * Joins the splits as seconds separated by commas, so {61200, 30500} gives "61.2,30.5". One
     * split gives just its value, an empty array gives an empty text, and a null array throws at
     * splits.length.
     */
    private String splitsToString(long[] splits) {
        String splitsText = "";
        if (splits.length == 1)
            splitsText = String.valueOf(((double) splits[0]) / 1000);
        else {
            for (int i = 0; i < splits.length; i++) {
                if (i == splits.length - 1) {
                    double number = splits[i];
                    splitsText += String.valueOf(number / 1000);
                } else {
                    double number = splits[i];
                    splitsText += String.valueOf(number / 1000) + ",";
                }
            }
        }

        return splitsText;
    }
}
