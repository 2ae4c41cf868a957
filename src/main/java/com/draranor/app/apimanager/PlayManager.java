/*
 * Posts a recorded play time for a category and a vehicle to the playevents path.
 */
package com.draranor.app.apimanager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlayManager extends ApiManager {
    public PlayManager(Context context) {
        super(context);
    }

    public void createPlayTime(long recordTime, int categoryID, int vehicleID) {
        String uri = "playevents";
        Map<String,String> map = new HashMap<String,String> ();
        map.put("category_id",String.valueOf(categoryID));
        map.put("vehicle_id",String.valueOf(vehicleID));
        // The time is kept in milliseconds and sent in seconds as a decimal, so 4250 becomes
        // "4.25".
        double time = recordTime;
        map.put("recorded_time", String.valueOf(time / 1000));

        post(uri,map);
    }
}
