/*
 * Builds leaderboard and on-track queries for laps and play events. Methods returning void send
 * the request with get, and the reply reaches the context's callback method. Methods returning a
 * String give the full URL, token included, for the caller to load. Values are joined without
 * escaping, so dates and nationality codes must already be safe to place in a URL.
 */
package com.draranor.app.apimanager;

import android.content.Context;

public class LeaderboardManager extends ApiManager {
    public LeaderboardManager(Context context)
    {
        super(context);
    }

    public void getLeaderboard(int trackID, String dateString, String nationalityCode) {
        String uri = "laps/leaderboard";
        // With track 3, date D and code C this gives "track_id=3&date=D&nationality_code=C", and
        // get then appends the auth token.
        String query = "track_id=" + trackID + "&date=" + dateString + "&nationality_code=" + nationalityCode;

        get(uri, query);
    }

    public String getLeaderboardUrl(int trackID, String dateString) {
        String uri = "laps/leaderboard";
        String query = "track_id=" + trackID + "&date=" + dateString;

        return getUrlString(uri, query);
    }

    public String getBestLapsLeaderboardUrl(int vehicleType, String dateString, String nationalityCode) {
        // The leaderboardall path takes no track id and filters only by date, vehicle type and
        // nationality.
        String uri = "laps/leaderboardall";
        String query = "date=" + dateString + "&vehicle_type=" + vehicleType + "&nationality_code=" + nationalityCode;
        return getUrlString(uri, query);
    }

    public String getOnTrackUrl(int trackID, String dateString) {
        String uri = "laps/ontrack";
        String query = "track_id=" + trackID + "&date=" + dateString;

        return getUrlString(uri, query);
    }

    /**
     * Same as the first getLeaderboard, with vehicle_type placed between track_id and date.
     */
    public void getLeaderboard(int trackID, int vehicleType, String dateString, String nationalityCode) {
        String uri = "laps/leaderboard";
        String query = "track_id=" + trackID + "&vehicle_type=" + vehicleType + "&date=" + dateString + "&nationality_code=" + nationalityCode;

        get(uri, query);
    }

    public String getLeaderboardUrl(int trackID, int vehicleType, String dateString) {
        String uri = "laps/leaderboard";
        String query = "track_id=" + trackID + "&vehicle_type=" + vehicleType + "&date=" + dateString;

        return getUrlString(uri, query);
    }

    public void getPlayLeaderboard(int categoryID) {
        String uri = "playevents/leaderboard";
        // Only the category is sent, so the query is "category_id=N" followed by the token.
        String query = "category_id=" + categoryID;

        get(uri, query);
    }

    public void getPlayLeaderboard(int categoryID, String dateString, String nationalityCode) {
        String uri = "playevents/leaderboard";
        String query = "category_id=" + categoryID + "&date=" + dateString + "&nationality_code=" + nationalityCode;

        get(uri, query);
    }

    public void getPlayLeaderboard(int categoryID, int vehicleType, String dateString, String nationalityCode) {
        String uri = "playevents/leaderboard";
        String query = "category_id=" + categoryID + "&vehicle_type=" + vehicleType + "&date=" + dateString + "&nationality_code=" + nationalityCode;

        get(uri, query);
    }
}
