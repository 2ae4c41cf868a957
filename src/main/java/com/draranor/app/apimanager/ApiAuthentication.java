/*
 * Answers sign-in questions from the values SettingHelper stores: whether an app token exists, the
 * token itself for requests and the numeric user id. It also wipes the stored Facebook and app
 * sign-in values on sign-out.
 */
package com.draranor.app.apimanager;

import android.content.Context;

import com.draranor.app.helper.SettingHelper;

public class ApiAuthentication {

    private int userID;
    private String  token;

    SettingHelper settingHelper;

    public ApiAuthentication(Context context) {
        bindSharedPreferences(context);
    }

    private void bindSharedPreferences(Context context) {
        settingHelper = new SettingHelper(context);
    }

    public boolean isAuthenticated()
    {
        // Only checks that the stored token is non-empty; nothing here asks the server whether it
        // is still valid.
        return settingHelper.getAppToken().length() > 0;
    }

    public String getAccessToken()
    {
        return settingHelper.getAppToken();
    }

    public int getUserID() {
        // The id is stored as text by sign-in; signed out it is empty
        String stored = settingHelper.getUserID();
        userID = stored.length() > 0 ? Integer.parseInt(stored) : 0;
        return userID;
    }

    public void clear()
    {
        settingHelper.setFacebookLoginStatus(false);
        settingHelper.setFacebookToken("");
        settingHelper.setLoginStatus(false);
        settingHelper.setAppToken("");
        settingHelper.setUserID("");



    }



}
