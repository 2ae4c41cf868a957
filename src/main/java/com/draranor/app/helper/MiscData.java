/*
 * Maps between numeric ids and localized labels for engine size and drive-train categories, and
 * supplies fixed option lists and target speeds. The label lookups read string resources through
 * the given Context, so an id-to-label call and the reverse label-to-id call agree only when both
 * use the same resource configuration. Each option list is built new on every call.
 */
package com.draranor.app.helper;

import android.content.Context;

import com.draranor.app.R;

/**
 * some enum-ish functions to return useful constant
 *
 */
public class MiscData {

    /**
     * Ids 1 to 12 each resolve to one size label; any other id yields an empty string.
     */
    public static String engineSizeNameById(Context c, int id) {
        switch (id) {
            case 1:
                return c.getString(R.string.misc_data_up_to_50cc);
            case 2:
                return c.getString(R.string.misc_data_51_200cc);
            case 3:
                return c.getString(R.string.misc_data_201_400cc);
            case 4:
                return c.getString(R.string.misc_data_401_600cc);
            case 5:
                return c.getString(R.string.misc_data_601_800cc);
            case 6:
                return c.getString(R.string.misc_data_above_800cc);
            case 7:
                return c.getString(R.string.misc_data_up_to_1600cc);
            case 8:
                return c.getString(R.string.misc_data_1601_2000cc);
            case 9:
                return c.getString(R.string.misc_data_2001_2500cc);
            case 10:
                return c.getString(R.string.misc_data_2501_3000cc);
            case 11:
                return c.getString(R.string.misc_data_3001_3500cc);
            case 12:
                return c.getString(R.string.misc_data_above_3500cc);
            default:
                return "";
        }
    }

    /**
     * Inverse of engineSizeNameById, testing each label in id order; a null size throws
     * NullPointerException from equals.
     */
    public static int getEngineSizeID(Context c, String size){
        if(size.equals(c.getString(R.string.misc_data_up_to_50cc))) {
            return 1;
        }else if(size.equals(c.getString(R.string.misc_data_51_200cc))) {
            return 2;
        }else if(size.equals(c.getString(R.string.misc_data_201_400cc))) {
            return 3;
        }else if(size.equals(c.getString(R.string.misc_data_401_600cc))) {
            return 4;
        }else if(size.equals(c.getString(R.string.misc_data_601_800cc))) {
            return 5;
        }else if(size.equals(c.getString(R.string.misc_data_above_800cc))) {
            return 6;
        }else if(size.equals(c.getString(R.string.misc_data_up_to_1600cc))) {
            return 7;
        }else if(size.equals(c.getString(R.string.misc_data_1601_2000cc))) {
            return 8;
        }else if(size.equals(c.getString(R.string.misc_data_2001_2500cc))) {
            return 9;
        }else if(size.equals(c.getString(R.string.misc_data_2501_3000cc))) {
            return 10;
        }else if(size.equals(c.getString(R.string.misc_data_3001_3500cc))) {
            return 11;
        }else if(size.equals(c.getString(R.string.misc_data_above_3500cc))) {
            return 12;
        }
        // No label matched, including the empty string returned for an unknown id, so the result
        // falls back to 1 and cannot be told apart from a real match on the first label.
        return 1;
    }

    /**
     * A new array is built on every call, so a caller may change its copy without affecting
     * others.
     */
    public static String[] bikeTyreBrands(){
        return new String[]{
                "Avon", "Bridgestone", "Dunlop", "Michelin", "Pirelli", "Continental","Others"
        };
    }

    public static String[] getVehicleTypeOptions(){
        return new String[]{
                "All", "Bike", "Car"
        };
    }

    /**
     * Entries hold %20, the percent-encoded form of a space, in place of spaces.
     */
    public static String[] getDateOption(){
        return new String[]{
                "Today", "Yesterday", "This%20week", "This%20year", "All%20time"
        };
    }
    public static String[] getBikeType(){
        return new String[]{
                "naked", "sport", "motocross", "other", "scooter", "bicycle"
        };
    }

    /**
     * Ids 1 to 5 map to labels; any other id returns an empty string.
     */
    public static String driveTrainCategoryById(Context c, int id) {
        switch (id) {
            case 1:
                return c.getString(R.string.misc_data_not_specified);
            case 2:
                return c.getString(R.string.misc_data_aspirated_fwdcc);
            case 3:
                return c.getString(R.string.misc_data_turbo_fwd);
            case 4:
                return c.getString(R.string.misc_data_rwd);
            case 5:
                return c.getString(R.string.misc_data_awd);
            default:
                return "";
        }
    }
    public static int getDriveTrainCategoryID(Context c, String trainCategory) {
        if(trainCategory.equals(c.getString(R.string.misc_data_not_specified))) {
            return 1;
        }else if(trainCategory.equals(c.getString(R.string.misc_data_aspirated_fwdcc))) {
            return 2;
        }else if(trainCategory.equals(c.getString(R.string.misc_data_turbo_fwd))) {
            return 3;
        }else if(trainCategory.equals(c.getString(R.string.misc_data_rwd))) {
            return 4;
        }else if(trainCategory.equals(c.getString(R.string.misc_data_awd))) {
            return 5;
        }
        // Unmatched or empty labels fall back to 1, the same id as the not-specified label.
        return 1;
    }
    /**
     * get target speed (m/s) for different race action class
     */
    public static float getTargetSpeed(int actionClass) {
        // Each value is a round km/h figure divided by 3.6: 50 / 3.6 = 13.8889, and 100, 150 and
        // 200 give the others; classes 5 to 8 repeat the speeds of classes 1 to 4.
        switch (actionClass) {
            case 1:
                return 13.8889f;
            case 2:
                return 27.7778f;
            case 3:
                return 41.6667f;
            case 4:
                return 55.5556f;
            case 5:
                return 13.8889f;
            case 6:
                return 27.7778f;
            case 7:
                return 41.6667f;
            case 8:
                return 55.5556f;
        }
        // Any class outside 1 to 8 gets a target speed of 0.
        return 0;
    }
}
