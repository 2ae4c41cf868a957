package com.draranor.app.vehicle.helper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One brand and model read from an item of bike_model_list or car_model_list. Each item is
 * "Brand,Model", one model per item; the model is everything after the first comma.
 */
public class VehicleHelper {

    private String brand;
    private String model;

    private VehicleHelper(String brand, String model) {
        this.brand = brand;
        this.model = model;
    }

    public static VehicleHelper[] getInstance(String[] models) {
        if (models == null) return new VehicleHelper[0];
        VehicleHelper[] helpers = new VehicleHelper[models.length];
        for (int i = 0; i < models.length; i++) {
            String[] parts = models[i].split(",", 2);
            helpers[i] = new VehicleHelper(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
        }
        return helpers;
    }

    /**
     * @return each brand once, in list order; empty for a null list
     */
    public static String[] getBrands(VehicleHelper[] helpers) {
        Set<String> brands = new LinkedHashSet<String>();
        if (helpers != null) {
            for (VehicleHelper helper : helpers) brands.add(helper.brand);
        }
        return brands.toArray(new String[0]);
    }

    /**
     * @return every model, in list order; empty for a null list
     */
    public static String[] getModels(VehicleHelper[] helpers) {
        if (helpers == null) return new String[0];
        String[] models = new String[helpers.length];
        for (int i = 0; i < helpers.length; i++) models[i] = helpers[i].model;
        return models;
    }
}
