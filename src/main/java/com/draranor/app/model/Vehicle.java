package com.draranor.app.model;

import com.draranor.app.helper.SettingHelper;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A vehicle of the user's garage. Sent between screens as a Serializable extra, so it must not
 * also be Parcelable (putExtra would be ambiguous). The picture URL is derived from the ID.
 */
public class Vehicle implements Serializable {

    /**
     * getType gives the code the server uses: 0 any, 1 bike, 2 car.
     */
    public enum VehicleType {
        VehicleTypeAny (0),
        VehicleTypeBike (1),
        VehicleTypeCar (2);

        private int type;

        VehicleType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private int vehicleID;
    private VehicleType vehicleType = VehicleType.VehicleTypeAny;
    private String name;
    private String brand;
    private String model;
    private int year;
    private String bikeType;
    private String tyreBrand;
    private int engineSizeID;
    private int horsePower;
    private int driveTrainCategory;

    public Vehicle() {
        super();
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

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * @return one of the values of MiscData.getBikeType(), for bikes only
     */
    public String getBikeType() {
        return bikeType;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    public String getTyreBrand() {
        return tyreBrand;
    }

    public void setTyreBrand(String tyreBrand) {
        this.tyreBrand = tyreBrand;
    }

    /**
     * @return the engine size ID: 1 to 6 for bikes, 7 to 12 for cars
     */
    public int getEngineSizeID() {
        return engineSizeID;
    }

    public void setEngineSizeID(int engineSizeID) {
        this.engineSizeID = engineSizeID;
    }

    public int getHorsePower() {
        return horsePower;
    }

    public void setHorsePower(int horsePower) {
        this.horsePower = horsePower;
    }

    /**
     * @return the drivetrain category ID (1 to 5), not its name
     */
    public int getDriveTrainCategory() {
        return driveTrainCategory;
    }

    public void setDriveTrainCategory(int driveTrainCategory) {
        this.driveTrainCategory = driveTrainCategory;
    }

    public URL getPictureUrl() {
        // Same naming scheme as Lap.getVehiclePictureUrl. Returns null if the URL cannot be built.
        String strUrl = String.format("%swmrc/vehicles/%06d-sm.jpg", SettingHelper.pictureHost, this.getVehicleID());
        URL fullUrl = null;
        try {
            fullUrl = new URL(strUrl);
        } catch (MalformedURLException e) {
        }
        return fullUrl;
    }
}
