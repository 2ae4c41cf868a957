/*
 * Home screen that sends signed-out users to WelcomeActivity and otherwise shows the user's
 * vehicles in a cover flow, handing the selected one to the mode screens. onCreate records the
 * trial start and binds the cover flow. Each onResume requests the vehicles through
 * VehicleManager, and callback parses a vehicle-list answer into the vehicles list that the
 * adapter shows. selectedVehicle follows the cover flow's selection and is null while the garage
 * is empty; the vehicle actions check it through hasVehicle, which offers to add a first vehicle
 * instead. Deletion calls the delete URL through aQuery and reloads the list whatever the result.
 */
package com.draranor.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.draranor.app.adapter.GarageCoverFlowAdapter;
import com.draranor.app.apimanager.ApiAuthentication;
import com.draranor.app.apimanager.ApiSerializer;
import com.draranor.app.apimanager.VehicleManager;
import com.draranor.app.helper.SettingHelper;
import com.draranor.app.leaderboard.WorldLeaderboardActivity;
import com.draranor.app.login.WelcomeActivity;
import com.draranor.app.model.Vehicle;
import com.draranor.app.play.FreeRideActivity;
import com.draranor.app.play.PlaySelectActivity;
import com.draranor.app.race.TrackSelectActivity;
import com.draranor.app.setting.SettingsActivity;
import com.draranor.app.team.TeamActivity;
import com.draranor.app.tutorial.TutorialActivity;
import com.draranor.app.vehicle.EditVehicleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen and launcher: the garage of the signed-in user's vehicles and the way into each
 * mode with the selected vehicle. Signed-out users are sent to the welcome screen.
 */
public class RootActivity extends BaseActivity {

    /**
     * Created before the authentication check, because the trial date is recorded even for
     * signed-out users; it later supplies the stored user ID.
     */
    SettingHelper settingHelper;
    FancyCoverFlow coverFlow;
    GarageCoverFlowAdapter adapter;
    /**
     * The adapter receives this same list in bindWidget, so showVehicles refills it in place and
     * then notifies the adapter; it is never reassigned.
     */
    List<Vehicle> vehicles = new ArrayList<>();
    /**
     * Null before the first load and whenever the garage is empty; hasVehicle relies on this to
     * decide whether an action may go ahead.
     */
    Vehicle selectedVehicle;
    /**
     * Created only once the user is known to be signed in; deleteVehicle uses it for the delete
     * request.
     */
    AQuery aQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settingHelper = new SettingHelper(this);
        // The trial period runs from the app's first start.
        if (!settingHelper.hasStartTrialDate()) {
            settingHelper.startTrialDate();
        }

        // Signed-out users get the welcome screen; finish and return keep the rest of onCreate
        // from running, so no layout, cover flow or aQuery is set up.
        if (!new ApiAuthentication(this).isAuthenticated()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_root);
        aQuery = new AQuery(this);
        bindWidget();

        // The vehicle forms come back with this flag after the first vehicle is added.
        if (savedInstanceState == null && getIntent().getBooleanExtra("commandOpenTutorial", false)) {
            // The savedInstanceState check limits this to a fresh create: a recreated activity,
            // for example after rotation, carries the same intent extra and would otherwise open
            // the tutorial again.
            startActivity(new Intent(this, TutorialActivity.class));
        }
    }

    private void bindWidget() {
        coverFlow = (FancyCoverFlow) findViewById(R.id.RootActivity_cover_flow);
        adapter = new GarageCoverFlowAdapter(this, vehicles);
        coverFlow.setAdapter(adapter);
        // Scrolling the cover flow changes the selection, which updates selectedVehicle;
        // onNothingSelected leaves the previous selection as it was.
        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectVehicle(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Reloaded on every return, so added, edited and deleted vehicles show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            loadVehicles();
        }
    }

    /**
     * Asks for the vehicles of the user ID stored in settings; the list on screen changes only
     * when a successful answer is parsed.
     */
    private void loadVehicles() {
        new VehicleManager(this).getVehiclesForUserID(settingHelper.getUserID());
    }

    /**
     * Has the AQuery callback signature and handles a vehicle-list answer. A null json means the
     * request failed and only logs the status code; success false or a JSONException leaves the
     * list and selection unchanged.
     */
    public void callback(String url, JSONObject json, AjaxStatus status) {
        if (json != null) {
            try {
                if (json.getBoolean("success")) {
                    // The "response" array becomes a Vehicle array that replaces the whole garage.
                    showVehicles(ApiSerializer.getVehicleFromJson(json.getJSONArray("response")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("callback", "Error:" + status.getCode());
        }
    }

    /**
     * An empty list clears the selection and shows the first-vehicle dialog, so each resume with
     * an empty garage shows it again.
     */
    private void showVehicles(Vehicle[] list) {
        vehicles.clear();
        Collections.addAll(vehicles, list);
        adapter.notifyDataSetChanged();
        if (vehicles.isEmpty()) {
            selectedVehicle = null;
            askForFirstVehicle();
            return;
        }
        // Keeps the selected position across reloads; after a delete it may be past the end.
        int position = Math.min(Math.max(coverFlow.getSelectedItemPosition(), 0), vehicles.size() - 1);
        coverFlow.setSelection(position);
        // Called directly as well as through setSelection, because the selection listener need not
        // fire when the position does not change, and selectedVehicle must still point at the
        // reloaded object.
        selectVehicle(position);
    }

    /**
     * Precondition: position lies within vehicles; the adapter is told the position so it can mark
     * the selected item.
     */
    private void selectVehicle(int position) {
        selectedVehicle = vehicles.get(position);
        adapter.setSelectItem(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * The first vehicle's form returns here with commandOpenTutorial, which opens the tutorial.
     */
    private void askForFirstVehicle() {
        // Option order matters: onClick maps index 0 to a bike and any other index to a car.
        String[] types = {getString(R.string.option_bike), getString(R.string.option_car)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.home_add_first_vehicle)
                .setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openVehicleForm(which == 0 ? Vehicle.VehicleType.VehicleTypeBike
                                : Vehicle.VehicleType.VehicleTypeCar, null, true);
                    }
                })
                .show();
    }

    /**
     * vehicle is null when adding a new one; the type goes as the server code from getType, 1 for
     * a bike and 2 for a car.
     */
    private void openVehicleForm(Vehicle.VehicleType type, Vehicle vehicle, boolean firstVehicle) {
        Intent intent = new Intent(this, EditVehicleActivity.class);
        intent.putExtra("vehicleType", type.getType());
        intent.putExtra("vehicle", vehicle);
        // The forms stay open when the extra is present but false, so it is put only when true.
        if (firstVehicle) {
            intent.putExtra("commandOpenTutorial", true);
        }
        startActivity(intent);
    }

    /**
     * The modes need a vehicle; without one the user is asked to add it.
     */
    private boolean hasVehicle() {
        // Has a side effect: without a selected vehicle it opens the first-vehicle dialog and then
        // reports false.
        if (selectedVehicle == null) {
            askForFirstVehicle();
        }
        return selectedVehicle != null;
    }

    /**
     * Public with a single View parameter, the form Android requires for click handlers named by
     * android:onClick in a layout; vehicles added here are never flagged as the first one.
     */
    public void addBike(View view) {
        openVehicleForm(Vehicle.VehicleType.VehicleTypeBike, null, false);
    }

    public void addCar(View view) {
        openVehicleForm(Vehicle.VehicleType.VehicleTypeCar, null, false);
    }

    public void editVehicle(View view) {
        if (hasVehicle()) {
            openVehicleForm(selectedVehicle.getVehicleType(), selectedVehicle, false);
        }
    }

    public void deleteVehicle(View view) {
        if (!hasVehicle()) {
            return;
        }
        // Held in a final local so the confirmation deletes the vehicle named in the dialog, even
        // if the selection changes while the dialog is open.
        final Vehicle vehicle = selectedVehicle;
        new AlertDialog.Builder(this)
                .setTitle(R.string.home_delete_vehicle)
                .setMessage(getString(R.string.home_delete_confirmation, vehicle.getName()))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.home_delete_vehicle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = new VehicleManager(getBaseContext()).getDeleteUrl(vehicle.getVehicleID());
                        // The answer is only checked for null: a null json shows the status code
                        // in a toast, and in every case the garage is reloaded so it reflects the
                        // server's state.
                        aQuery.delete(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                if (json == null) {
                                    Toast.makeText(RootActivity.this, "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                                }
                                loadVehicles();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Race gets the whole Vehicle as a Serializable extra, whereas startPlay passes only its ID.
     */
    public void race(View view) {
        if (hasVehicle()) {
            Intent intent = new Intent(this, TrackSelectActivity.class);
            intent.putExtra("vehicle", selectedVehicle);
            startActivity(intent);
        }
    }

    public void accelerate(View view) {
        startPlay("accelerate");
    }

    public void brake(View view) {
        startPlay("brake");
    }

    private void startPlay(String mode) {
        if (hasVehicle()) {
            Intent intent = new Intent(this, PlaySelectActivity.class);
            intent.putExtra("mode", mode);
            intent.putExtra("vehicleID", selectedVehicle.getVehicleID());
            startActivity(intent);
        }
    }

    /**
     * Free ride, leaderboards, teams, settings and tutorial open without checking for a vehicle.
     */
    public void freeRide(View view) {
        startActivity(new Intent(this, FreeRideActivity.class));
    }

    public void leaderboards(View view) {
        startActivity(new Intent(this, WorldLeaderboardActivity.class));
    }

    public void teams(View view) {
        startActivity(new Intent(this, TeamActivity.class));
    }

    public void settings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void tutorial(View view) {
        startActivity(new Intent(this, TutorialActivity.class));
    }
}
