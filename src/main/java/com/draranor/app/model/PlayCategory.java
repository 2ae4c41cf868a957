/*
 * Describes a play category by its ID, name, play type and minimal allowed time, and is
 * Serializable so it can be passed whole. Its one piece of logic, getThumbnailImage, maps the
 * category ID to a drawable. Named constants cover the accelerate categories, while IDs 5 to 8 are
 * matched as bare numbers and give the brake icons.
 */
package com.draranor.app.model;

import android.support.annotation.DrawableRes;

import com.draranor.app.R;

import java.io.Serializable;

public class PlayCategory implements Serializable {

    private int categoryID;
    private String name;
    private PlayEvent.PlayType playType;
    /**
     * Only stored and returned here; no code in this class compares any time against it.
     */
    private double minimalAllowedTime;

    public PlayEvent.PlayType getPlayType() {
        return playType;
    }

    public void setPlayType(PlayEvent.PlayType playType) {
        this.playType = playType;
    }

    /**
     * The accelerate IDs are not contiguous: they run 1 to 4 and then 9 and 10, while 5 to 8 are
     * used by the brake cases below.
     */
    public static final int ID_ACCELERATE_50 = 1;
    public static final int ID_ACCELERATE_100 = 2;
    public static final int ID_ACCELERATE_150 = 3;
    public static final int ID_ACCELERATE_200 = 4;
    public static final int ID_ACCELERATE_250 = 9;
    public static final int ID_ACCELERATE_300 = 10;

    @DrawableRes
    public int getThumbnailImage() {
        // Starts at 0, so an ID with no case, such as 11, returns 0 rather than a drawable
        // resource.
        int resID = 0;
        switch(this.getCategoryID()){
            case ID_ACCELERATE_50:
                resID = R.drawable.ic_accelerator_50;
                break;
            case ID_ACCELERATE_100:
                resID = R.drawable.ic_accelerator_100;
                break;
            case ID_ACCELERATE_150:
                resID = R.drawable.ic_accelerator_150;
                break;
            case ID_ACCELERATE_200:
                resID = R.drawable.ic_accelerator_200;
                break;
            case 5:
                resID = R.drawable.ic_brake_50;
                break;
            case 6:
                resID = R.drawable.ic_brake_100;
                break;
            case 7:
                resID = R.drawable.ic_brake_150;
                break;
            case 8:
                resID = R.drawable.ic_brake_200;
                break;
            // An ID of 9 resolves to ic_accelerator_250 even though this case comes after the
            // brake cases.
            case ID_ACCELERATE_250:
                resID = R.drawable.ic_accelerator_250;
                break;
            case ID_ACCELERATE_300:
                resID = R.drawable.ic_accelerator_300;
                break;
        }
        return resID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public double getMinimalAllowedTime() {
        return minimalAllowedTime;
    }

    public void setMinimalAllowedTime(double minimalAllowedTime) {
        this.minimalAllowedTime = minimalAllowedTime;
    }

}
