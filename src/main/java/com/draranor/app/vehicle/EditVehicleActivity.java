/*
 * Hosts the form for one vehicle, using the vehicle type and vehicle object passed in the
 * launching intent. onCreate picks the bike or car fragment by type and gives it the matching
 * model list and the vehicle. It adds the fragment to root_layout only on first creation.
 */
package com.draranor.app.vehicle;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.model.Vehicle;

public class EditVehicleActivity extends BaseActivity implements NewBikeFragment.OnFragmentInteractionListener,
        NewCarFragment.OnFragmentInteractionListener{

    int vehicleType;

    Vehicle vehicle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_vehicle);

        if (getSupportActionBar() != null) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Defaults to 0 when the extra is absent, and any value other than the bike type leads to
        // the car fragment below.
        vehicleType = getIntent().getIntExtra("vehicleType", 0);

        // Null if the intent has no "vehicle" extra, and it is passed to the fragment unchanged.
        vehicle = (Vehicle)getIntent().getSerializableExtra("vehicle");

        String[] bikeModels = getResources().getStringArray(R.array.bike_model_list);
        String[] carModels = getResources().getStringArray(R.array.car_model_list);


        // After a recreation the fragment manager restores the earlier fragment itself, so adding
        // another one here would stack a duplicate form.
        if (savedInstanceState == null) {
            Fragment fragment = null;

            if (vehicleType == Vehicle.VehicleType.VehicleTypeBike.getType()) {
                fragment = NewBikeFragment.newInstance(bikeModels);
                ((NewBikeFragment) fragment).setVehicle(vehicle);
            } else {
                fragment = NewCarFragment.newInstance(carModels);
                ((NewCarFragment) fragment).setVehicle(vehicle);
            }


            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_layout, fragment)
                    .commit();
        }

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
