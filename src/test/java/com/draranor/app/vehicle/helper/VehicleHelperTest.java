package com.draranor.app.vehicle.helper;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class VehicleHelperTest {

    @Test
    public void brandsOnceInOrderAndEveryModel() {
        VehicleHelper[] helpers = VehicleHelper.getInstance(new String[] {
                "Ducati,Panigale V4", "Honda,CBR1000RR", "Ducati,Monster 821" });

        assertArrayEquals(new String[] { "Ducati", "Honda" }, VehicleHelper.getBrands(helpers));
        assertArrayEquals(new String[] { "Panigale V4", "CBR1000RR", "Monster 821" }, VehicleHelper.getModels(helpers));
    }

    @Test
    public void noListGivesEmptyPickers() {
        // The vehicle forms pass null when the fragment has no arguments.
        assertArrayEquals(new String[0], VehicleHelper.getBrands(null));
        assertArrayEquals(new String[0], VehicleHelper.getModels(null));
    }
}
