/*
 * Requests play categories from the playcategories path, either filtered by play type or all of
 * them, or returns that URL for the caller to load.
 */
package com.draranor.app.apimanager;

import android.content.Context;

import com.androidquery.AQuery;

public class PlayCategoryManager extends ApiManager {
    public PlayCategoryManager(Context context) {
        super(context);
    }

    public PlayCategoryManager(Context context, AQuery aq) {
        super(context, aq);
    }

    public void getPlayCategory(String playType){
        String uri = "playcategories";

        String query = "play_type=";

        // Only "accelerate" and "brake" map to 1 and 2; any other text sends an empty play_type
        // value.
        if(playType.equals("accelerate"))
            query += "1";
        else if(playType.equals("brake"))
            query += "2";

        get(uri,query);
    }

    public void getPlayCategory() {
        String uri = "playcategories";

        String query = "";

        get(uri,query);
    }

    public String getPlayCategoryUrlString() {
        String uri = "playcategories";

        String query = "";

        return (getUrlString(uri, query));
    }
}
