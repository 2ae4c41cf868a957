package com.draranor.app.model;

import java.util.Date;

/**
 * The signed-in user's profile as the server sends it. The ID and vehicles are kept but not read.
 */
public class User {

    private int userID;
    private String name;
    private String email;
    private String nationality;
    private Date dateOfBirth;
    private int homeTrack;
    private Vehicle[] vehicles;

    public User() {
        super();
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the nationality code, as in the CountryCodes array
     */
    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * @return the home track's ID, 0 when none is set
     */
    public int getHomeTrack() {
        return homeTrack;
    }

    public void setHomeTrack(int homeTrack) {
        this.homeTrack = homeTrack;
    }

    public void setVehicles(Vehicle[] vehicles) {
        this.vehicles = vehicles;
    }
}
