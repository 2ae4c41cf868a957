/*
 * Loads and updates the signed-in user's profile and statistics through the me and stats paths;
 * each update posts only the fields the caller supplied.
 */
package com.draranor.app.apimanager;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserManager extends ApiManager{

    /**
     * Passing this as visits leaves the visits field out of the Facebook update.
     */
    public final static int NONE_VISITS = -1;

    public UserManager(Context context)
    {
        super(context);
    }

    public void getMeWithSuccess()
    {
        String uri = "me";
        String query = "";
        get(uri, query);
    }

    public void postUpdateFacebookWithSuccess(String nationality, String dateOfBirth, int visits)
    {
        String uri = "me";

        Map<String,String> map = new HashMap<String,String> ();
        // Null values are left out of the map instead of being sent as empty fields.
        if(nationality != null)
            map.put("nationality", nationality);
        if(dateOfBirth != null)
            map.put("date_of_birth", dateOfBirth);
        if(visits != NONE_VISITS)
            map.put("visits", Integer.toString(visits));
        post(uri,map);
    }

    public void postUpdateWithSuccess(String name, String nationality, Date dateOfBirth, int homeTrack) {
        String uri = "me";

        Map<String,String> map = new HashMap<String,String> ();
        if(name != null)
            map.put("name", name);
        if(nationality != null)
            map.put("nationality", nationality);
        // The date is sent as yyyy-MM-dd, the same pattern the serializer uses to parse
        // date_of_birth.
        if(dateOfBirth != null)
            map.put("date_of_birth", new SimpleDateFormat("yyyy-MM-dd").format(dateOfBirth));
        // A home track of 0 or below is not sent.
        if(homeTrack > 0)
            map.put("home_track", Integer.toString(homeTrack));

        post(uri, map, "callbackUpdate");
    }

    public void getMyStat() {
        String uri = "stats";
        String query = "";
        get(uri, query);
    }
}
