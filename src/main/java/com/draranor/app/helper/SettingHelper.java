/*
 * Reads and writes app settings, login state, tokens, package flags and a trial start time in one
 * private SharedPreferences file. The constructor opens that file and takes a single Editor that
 * every setter reuses; each setter puts one value, commits it and logs it, so a getter called
 * right after sees the new value. Getters return a fixed default when a key is absent.
 */
package com.draranor.app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

/**
 * App/custom settings related helpers
 *
 *
 */
public class SettingHelper {


    final static String tag = "setting";
    final static boolean showAccuracy = false;
    /**
     * Both are bound to the same file at construction and shared by all setters of this instance.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    public SettingHelper(Context c) {
        sharedPref = c.getSharedPreferences("settings_file", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    public boolean getSettingDisplayUnitKm() {
        // Defaults to true when nothing has been stored.
        boolean settingValue = sharedPref.getBoolean("setting_display_unit_km_boolean", true);
        return settingValue;
    }

    public void setSettingDisplayUnitKm(boolean value) {

        editor.putBoolean("setting_display_unit_km_boolean", value);
        // commit writes synchronously and returns whether it succeeded; that result is not checked
        // here.
        editor.commit();
        Log.d(tag, "setSettingDisplayUnitKm:" + value);
    }

    public boolean isSettingVibration() {
        // The key holds a boolean and defaults to false; a value of another type stored under it
        // would make getBoolean throw ClassCastException.
        boolean vibration = sharedPref.getBoolean("setting_vibration_int",false);
        return vibration;
    }

    public void setSettingVibration(boolean value) {
        editor.putBoolean("setting_vibration_int", value);
        editor.commit();
        Log.d(tag, "setSettingVibration:" + value);
    }

    public boolean isSettingSpeech() {
        // Defaults to true when nothing has been stored.
        boolean speak = sharedPref.getBoolean("setting_speech_int",true);
        return speak;
    }

    public void setSettingSpeech(boolean speak) {
        editor.putBoolean("setting_speech_int", speak);
        editor.commit();
        Log.d(tag, "setSettingSpeech:" + speak);
    }

    public int getSettingPauseDuration() {
        // Defaults to 3 seconds when no duration has been saved.
        return sharedPref.getInt("setting_pause_duration_int", 3); //Seconds
    }

    /*Seconds*/

    public void setSettingPauseDuration(int seconds) {
        editor.putInt("setting_pause_duration_int", seconds);
        editor.commit();
        Log.d(tag, "setSettingPauseDuration:" + seconds);
    }

    public boolean getLoginStatus() {
        boolean loginStatus = sharedPref.getBoolean("setting_login_status_boolean", false);
        return loginStatus;
    }

    public void setLoginStatus(boolean value) {
        editor.putBoolean("setting_login_status_boolean", value);
        editor.commit();
        Log.d(tag, "setLoginStatus:" + value);
    }

    public boolean getFacebookLoginStatus() {
        boolean loginStatus = sharedPref.getBoolean("setting_facebook_login_status_boolean", false);
        return loginStatus;
    }

    public void setFacebookLoginStatus(boolean value) {
        editor.putBoolean("setting_facebook_login_status_boolean", value);
        editor.commit();
        Log.d(tag, "setFacebookLoginStatus:" + value);
    }

    /*Host of the vehicle and team pictures*/
    public static String pictureHost = "https://s3-eu-west-1.amazonaws.com/";

    /*REST server address*/

    public String getApiBaseUrl() {
        // Falls back to a built-in base address when none is stored; setApiBaseUrl replaces it for
        // later calls.
        return sharedPref.getString("api_base_url", "https://api.laps.example/api/v1/");
    }

    public void setApiBaseUrl(String url) {
        editor.putString("api_base_url", url);
        editor.commit();
        Log.d(tag, "setApiBaseUrl:" + url);
    }

    /*Authentication token*/

    public String getAppToken() {
        // An empty string means no token has been stored.
        String token = sharedPref.getString("app_token", "");
        return token;
    }

    public void setAppToken(String token) {
        editor.putString("app_token", token);
        editor.commit();
        // Only the event is logged, not the token value.
        Log.d(tag, "setAppToken");
    }

    public String getFacebookToken() {
        String token = sharedPref.getString("facebook_token", "");
        return token;
    }

    public void setFacebookToken(String token) {
        editor.putString("facebook_token", token);
        editor.commit();
        Log.d(tag, "setFacebookToken");
    }

    public String getUserID() {
        String userID;
        // getString throws ClassCastException when the key holds an int, so the int is read
        // instead and turned into text; a missing key yields an empty string.
        try {
            userID = sharedPref.getString("userID", "");
        } catch (ClassCastException e) {
            userID = String.valueOf(sharedPref.getInt("userID", 0));
        }
        return userID;
    }

    public void setUserID(String userID) {
        // Always writes a String, so later reads take the first branch of getUserID.
        editor.putString("userID", userID);
        editor.commit();
        Log.d(tag, "setUserID:" + userID);
    }

    /*Package setting A*/
    public void setPackageA(boolean b) {
        editor.putBoolean("packageA", b);
        editor.commit();
        Log.d(tag, "setPackageA:" + b);
    }

    public boolean getPackageA() {
        return sharedPref.getBoolean("packageA", false);
    }

    public void setPackageAName(String name) {
        editor.putString("wmrc.pack1", name);
        editor.commit();
        Log.d(tag, "setPackageAName:" + name);
    }

    public String getPackageAName() {
        return sharedPref.getString("wmrc.pack1", "");
    }

    /*Package setting B*/
    public void setPackageB(boolean b) {
        editor.putBoolean("packageB", b);
        editor.commit();
        Log.d(tag, "setPackageB:" + b);
    }

    public boolean getPackageB() {
        return sharedPref.getBoolean("packageB", false);
    }

    public void setPackageBName(String name) {
        editor.putString("wmrc.pack2", name);
        editor.commit();
        Log.d(tag, "setPackageBName:" + name);
    }

    public String getPackageBName() {
        return sharedPref.getString("wmrc.pack2", "");
    }

    /*Package setting C*/
    public void setPackageC(boolean b) {
        editor.putBoolean("packageC", b);
        editor.commit();
        Log.d(tag, "setPackageC:" + b);
    }

    public boolean getPackageC() {
        return sharedPref.getBoolean("packageC", false);
    }

    public void setPackageCName(String name) {
        editor.putString("wmrc.pack3", name);
        editor.commit();
        Log.d(tag, "setPackageCName:" + name);
    }

    public String getPackageCName() {
        return sharedPref.getString("wmrc.pack3", "");
    }

    /*Test package setting*/
    public void setPackageTest(boolean b) {
        editor.putBoolean("packageTest", b);
        editor.commit();
        Log.d(tag, "setPackageTest:" + b);
    }


    public boolean getPackageTest() {
        boolean enablePack = sharedPref.getBoolean("packageTest", false);
        return enablePack;
    }

    public void setPackageTestName(String name) {
        editor.putString("wmrc.test", name);
        editor.commit();
        Log.d(tag, "setPackageTestName:" + name);
    }

    public String getPackageTestName() {
        return sharedPref.getString("wmrc.test", "");
    }

    /**
     * Video record setting
     */

    public void setVideoRecord(boolean enable) {
        editor.putBoolean("setting_video_record", enable);
        editor.commit();
        Log.d(tag, "setRecordVideo:" + enable);
    }

    /*default on*/

    public boolean isVideoRecord() {
        // Unlike the other flags, recording defaults to true.
        boolean recordVideo = sharedPref.getBoolean("setting_video_record", true);
        return recordVideo;
    }

    public boolean hasStartTrialDate() {
        // 0 is the default for a missing key, so this stays false until startTrialDate runs.
        return getStartTrailDate().getTime() != 0;
    }

    public void startTrialDate() {
        // Overwrites any earlier start, so calling it again restarts the trial.
        editor.putLong("startTrialDate", new Date().getTime());
        editor.commit();
    }

    public Date getStartTrailDate() {
        return new Date(sharedPref.getLong("startTrialDate", 0));
    }

    public boolean isTrialPeriod() {
        Date startDate = getStartTrailDate();
        Date today = new Date();
        // 60 days in milliseconds is 5,184,000,000, beyond the int range, so 60L makes the product
        // long. With no start stored the start is time 0, the elapsed time far exceeds this, and
        // the result is false.
        return (today.getTime() - startDate.getTime()) < 60L * 24 * 60 * 60 * 1000;
    }

    public int getTrialPeriodRemainingDays() {

        Date startDate = getStartTrailDate();
        Date today = new Date();

        long diff = today.getTime() - startDate.getTime();

        // The day length 86,400,000 fits an int; integer division rounds down, so 10.5 elapsed
        // days count as 10 and leave 50. The result goes negative after 60 full days.
        long days = diff / (1000 * 60 * 60 * 24);
        return 60 - (int) days;
    }

    public boolean isOverridingIAP() {
        return true;
    }

    public boolean hasSubscription() {
        // Only packages B, C and the test package count here.
        return getPackageB() || getPackageC() || getPackageTest();
    }
}
