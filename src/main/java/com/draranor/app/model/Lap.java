/*
 * Holds one recorded lap with its track, driver and vehicle details, and moves it between Android
 * components as a Parcelable. Getters and setters only store values. The derived methods format
 * lapTime and splitTimes through TimeFormatHelper, subtract another lap's times, or build vehicle
 * picture URLs from SettingHelper.pictureHost and the vehicle ID. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and CREATOR lets the framework
 * rebuild a Lap from that stream.
 */
package com.draranor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draranor.app.helper.SettingHelper;

import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.model.Vehicle.VehicleType;

import java.net.MalformedURLException;
import java.net.URL;

public class Lap implements Parcelable {

    /**
     * Fields start at zero, empty strings and VehicleTypeAny, so a Lap built with the no-arg
     * constructor already has values to write into a Parcel; only splitTimes starts null.
     */
    private int				trackID = 0;
    private String			trackName = "";
    private String			trackLocation = "";
    private long			lapTime = 0;
    /**
     * Has no default, so it stays null until setSplitTimes is called, and the split methods below
     * index it directly.
     */
    private long			splitTimes[];
	private float			avgSpeed = 0;
	private float			maxSpeed = 0;
    private String          userID = "";
    private String          userFullName = "";
    private String          userNationality = "";
    private int			    vehicleID = 0;
    private VehicleType		vehicleType = VehicleType.VehicleTypeAny;
	private String			vehicleBrand = "";
	private String			vehicleModel = "";
    private String          driveTrainCategory = "";
	private int				vehicleYear = 0;
	private long			trackFastestTime = 0;
	/**
	 * Kept as a float and only stored here; nothing in this class computes it from lapTime or
	 * trackFastestTime.
	 */
	private float           differenceFastestTimeToLapTime = 0;

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getTrackLocation() {
		return trackLocation;
	}

	public void setTrackLocation(String trackLocation) {
		this.trackLocation = trackLocation;
	}

	/**
	 * @return the trackID
	 */
	public int getTrackID() {
		return trackID;
	}

	/**
	 * @param trackID the trackID to set
	 */
	public void setTrackID(int trackID) {
		this.trackID = trackID;
	}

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

    public String getDriveTrainCategory() {
        return driveTrainCategory;
    }

    public void setDriveTrainCategory(String category) {
        this.driveTrainCategory = category;
    }

	public int getVehicleYear() {
		return vehicleYear;
	}

	public void setVehicleYear(int year) {
		this.vehicleYear = year;
	}


    public URL getVehiclePictureUrl() {
        // The ID is zero-padded to six digits and the path is appended to pictureHost with no
        // separator added, so vehicle 42 gives pictureHost + "wmrc/vehicles/000042-sm.jpg".
        String strUrl = String.format("%swmrc/vehicles/%06d-sm.jpg", SettingHelper.pictureHost, this.getVehicleID());
        URL fullUrl = null;
        try {
            fullUrl = new URL(strUrl);
        } catch (MalformedURLException e) {
        }
        return fullUrl;
    }

    public URL getVehicleLargePictureUrl() {
        // Same as the small picture but with the "-lg" suffix; a malformed URL again returns null.
        String strUrl = String.format("%swmrc/vehicles/%06d-lg.jpg", SettingHelper.pictureHost, this.getVehicleID());
        URL fullUrl = null;
        try {
            fullUrl = new URL(strUrl);
        } catch (MalformedURLException e) {
        }
        return fullUrl;
    }


    public String getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        // Stores the number as its decimal string, so 7 becomes "7", the same String form that is
        // written to the Parcel.
        this.userID = String.valueOf(userID);
    }

    public void setUserID(String userID) {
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

    /**
     * Treats lapTime as milliseconds and formats it with the shared minute-second-millisecond
     * helper.
     */
    public String getLapTimeWithMinuteFormat() {
        long totalMilliSeconds = getLapTime();

        return TimeFormatHelper.formatInMinuteSecMilliSec(totalMilliSeconds);
    }

    public String getSplitTimeWithMinuteFormat(int index) {
        // Throws if splitTimes is null or if index is outside the array.
        long totalMilliSeconds = getSplitTimes()[index];

        return TimeFormatHelper.formatInMinuteSecMilliSec(totalMilliSeconds);
    }

    /**
     * Positive when this lap is slower: 62000 ms here against 60500 ms gives 1500.
     */
    public long deltaToLap(Lap lap) {
        return (getLapTime() - lap.getLapTime());
    }

    /**
     * Follows the same sign rule for one split; both laps must have a split at index, or this
     * throws.
     */
    public long splitDeltaToLap(Lap lap, int index) {
        return (getSplitTimes()[index]-lap.getSplitTimes()[index]);
    }

    public long getLapTime() {
        return lapTime;
    }

    public void setLapTime(long lapTime) {
        this.lapTime = lapTime;
    }

	/**
	 * @return the splitTimes
	 */
	public long[] getSplitTimes() {
		return splitTimes;
	}

	/**
	 * @param splitTimes the splitTimes to set
	 */
	public void setSplitTimes(long[] splitTimes) {
		this.splitTimes = splitTimes;
	}

	/**
	 * @return the avgSpeed
	 */
	public float getAvgSpeed() {
		return avgSpeed;
	}

	/**
	 * @param avgSpeed the avgSpeed to set
	 */
	public void setAvgSpeed(float avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	/**
	 * @return the maxSpeed
	 */
	public float getMaxSpeed() {
		return maxSpeed;
	}

	/**
	 * @param maxSpeed the maxSpeed to set
	 */
	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

    public long getTrackFastestTime() {
        return trackFastestTime;
    }

    public void setTrackFastestTime(long trackFastestTime) {
        this.trackFastestTime = trackFastestTime;
    }

    public float getDifferenceFastestTimeToLapTime() {
        return differenceFastestTimeToLapTime;
    }

    public void setDifferenceFastestTimeToLapTime(float differenceFastestTimeToLapTime) {
        this.differenceFastestTimeToLapTime = differenceFastestTimeToLapTime;
    }

    /* Parcelable implentation */

    public Lap() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on only one side shifts every later read onto the wrong values.
     */
    public Lap(Parcel src) {
        setLapTime(src.readLong());
        // createLongArray rebuilds the length-prefixed array that writeLongArray wrote.
        setSplitTimes(src.createLongArray());
        setAvgSpeed(src.readFloat());
        setMaxSpeed(src.readFloat());
        setTrackName(src.readString());
        setTrackLocation(src.readString());
        setVehicleID(src.readInt());
        setVehicleBrand(src.readString());
        setVehicleModel(src.readString());
        setVehicleYear(src.readInt());
        // Decodes the vehicle type codes 0, 1 and 2; any other value leaves the field at its
        // default, VehicleTypeAny.
        switch (src.readInt()) {
            case 0:
                setVehicleType(VehicleType.VehicleTypeAny);
                break;
            case 1:
                setVehicleType(VehicleType.VehicleTypeBike);
                break;
            case 2:
                setVehicleType(VehicleType.VehicleTypeCar);
                break;
        }
        setTrackFastestTime(src.readLong());
        setDifferenceFastestTimeToLapTime(src.readFloat());
        setUserID(src.readString());
        setUserFullName(src.readString());
        setUserNationality(src.readString());
        setTrackID(src.readInt());
        setDriveTrainCategory(src.readString());
    }


    @Override
    public int describeContents() {
        // Returns zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(getLapTime());
        dest.writeLongArray(getSplitTimes());
        dest.writeFloat(getAvgSpeed());
        dest.writeFloat(getMaxSpeed());
        dest.writeString(getTrackName());
        dest.writeString(getTrackLocation());
        dest.writeInt(getVehicleID());
        dest.writeString(getVehicleBrand());
        dest.writeString(getVehicleModel());
        dest.writeInt(getVehicleYear());
        // Encodes the vehicle type as 1 for bike, 2 for car and 0 for any, which are the codes the
        // Parcel constructor's switch expects.
        if (getVehicleType() == VehicleType.VehicleTypeBike) {
            dest.writeInt(1);
        } else if (getVehicleType() == VehicleType.VehicleTypeCar) {
            dest.writeInt(2);
        } else if (getVehicleType() == VehicleType.VehicleTypeAny) {
            dest.writeInt(0);
        }

        dest.writeLong(getTrackFastestTime());
        dest.writeFloat(getDifferenceFastestTimeToLapTime());
        dest.writeString(getUserID());
        dest.writeString(getUserFullName());
        dest.writeString(getUserNationality());
        dest.writeInt(getTrackID());
        dest.writeString(getDriveTrainCategory());

    }

    /**
     * The framework looks up this static CREATOR field to unmarshal Lap objects; newArray backs
     * typed arrays of laps.
     */
    public static final Parcelable.Creator<Lap> CREATOR
            = new Parcelable.Creator<Lap>() {
        public Lap createFromParcel(Parcel in) {
            return new Lap(in);
        }
        
        public Lap[] newArray(int size) {
            return new Lap[size];
        }
    };
}
