/*
 * Maps vehicle operations to paths under "vehicles" and passes them to the inherited get and
 * getUrlString, with a user_id query or an empty one.
 */
package com.draranor.app.apimanager;

import android.content.Context;

public class VehicleManager extends ApiManager {

    public VehicleManager (Context context) {
        super(context);
    }

    public void getVehiclesForUserID (String userID) {
        get("vehicles", "user_id=" + userID);
    }

    public String getCreateUrl() {
        return getUrlString("vehicles", "");
    }

    public String getUpdateImageUrl(int vehicleID) {
        return getUrlString("vehicles/" + vehicleID + "/image", "");
    }

    public String getUpdateUrl(int vehicleID) {
        return getUrlString("vehicles/" + vehicleID, "");
    }

    /**
     * Returns the same string as getUpdateUrl for the same id.
     */
    public String getDeleteUrl(int vehicleID) {
        return getUrlString("vehicles/" + vehicleID, "");
    }
}
