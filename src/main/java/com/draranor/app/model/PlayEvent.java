/*
 * Holds one recorded play result with its driver, vehicle and play type, plus helpers built only
 * from those fields. recordedTime is treated as milliseconds and formatted in minute or second
 * style through TimeFormatHelper, and deltaTo subtracts another event's time. Picture URLs are
 * built from SettingHelper.pictureHost and the vehicle ID. The nested PlayType enum gives each
 * play type a numeric code, and PlayCategory also uses it.
 */
package com.draranor.app.model;

import com.draranor.app.helper.SettingHelper;
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.model.Vehicle.VehicleType;

import java.net.MalformedURLException;
import java.net.URL;

public class PlayEvent {

    /**
     * No field has a default, so unset strings and vehicleType stay null and the numbers stay 0.
     */
    private long recordedTime;
    private int userID;
    private String userFullName;
    private String userNationality;
    private int vehicleID;
    private VehicleType vehicleType;
    private String vehicleBrand;
    private String vehicleModel;
    private int vehicleYear;
    private String driveTrainCategory;
    private PlayType playType;

    // user
    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserNationality() {
        return userNationality;
    }

    public void setUserNationality(String userNationality) {
        this.userNationality = userNationality;
    }


    // vehicle
    public int getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID) {
        this.vehicleID = vehicleID;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(Vehicle.VehicleType type) {
        this.vehicleType = type;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public void setVehicleBrand(String brand) {
        this.vehicleBrand = brand;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String model) {
        this.vehicleModel = model;
    }

    public int getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(int year) {
        this.vehicleYear = year;
    }

    public URL getVehiclePictureUrl() {
        // The ID is zero-padded to six digits after pictureHost, so vehicle 7 yields pictureHost +
        // "wmrc/vehicles/000007-sm.jpg"; no separator is added between host and path.
        String strUrl = String.format("%swmrc/vehicles/%06d-sm.jpg", SettingHelper.pictureHost, this.getVehicleID());
        URL fullUrl = null;
        try {
            fullUrl = new URL(strUrl);
        } catch (MalformedURLException e) {
        }
        return fullUrl;
    }

    public URL getVehicleLargePictureUrl() {
        // This is the large variant with the "-lg" suffix, and it also returns null on a malformed
        // URL.
        String strUrl = String.format("%swmrc/vehicles/%06d-lg.jpg", SettingHelper.pictureHost, this.getVehicleID());
        URL fullUrl = null;
        try {
            fullUrl = new URL(strUrl);
        } catch (MalformedURLException e) {
        }
        return fullUrl;
    }

    // play event
    public long getRecordedTime() {
        return recordedTime;
    }

    public void setRecordedTime(long time) {
        this.recordedTime = time;
    }


    public PlayType getPlayType() {
        return playType;
    }

    public void setPlayType(PlayType type) {
        this.playType = type;
    }


    public String getRecordedTimeWithMinuteFormat() {
        long totalMilliSeconds = getRecordedTime();

        return TimeFormatHelper.formatInMinuteSecMilliSec(totalMilliSeconds);
    }

    /**
     * Uses the same value as the minute format but passes it to the seconds-only formatter.
     */
    public String getRecordedTimeWithSecFormat() {
        long totalMilliSeconds = getRecordedTime();

        return TimeFormatHelper.formatInSecMilliSec(totalMilliSeconds);
    }

    /**
     * Positive when this event took longer: 5400 against 5100 gives 300.
     */
    public long deltaTo(PlayEvent playEvent) {
        return (getRecordedTime() - playEvent.getRecordedTime());
    }



    public String getDriveTrainCategory() {
        return driveTrainCategory;
    }

    public void setDriveTrainCategory(String category) {
        this.driveTrainCategory = category;
    }

    /**
     * Each constant carries a fixed code, 0 for any, 1 for accelerate and 2 for brake, which
     * getType returns.
     */
    public enum PlayType {
        PlayTypeAny(0),
        PlayTypeAccelerate(1),
        PlayTypeBrake(2);

        private int type;

        PlayType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
