/*
 * Base for the play-screen tests, inheriting context, settings, server, signIn, settle and
 * waitFor. Before each test it adds a shadow accelerometer, declares GPS, grants the four
 * permissions the screens ask for and adds a vehicle for the signed-in user on the stub server.
 * Tests open screens with startFromCategoryList or start, and feed fixes with drive and samples
 * with shake. time and latitude are shared, so successive fixes continue one track; drive only
 * adds to time, so callers set it first.
 */
package com.draranor.app.play;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.draranor.app.AppTestBase;
import com.draranor.app.R;
import com.draranor.app.model.PlayCategory;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Drives the play screens as a rider would: the category list, GPS fixes and accelerometer samples. */
abstract class PlayTestBase extends AppTestBase {
    /**
     * Added to the sensor manager before each test; shake sends its events from this sensor, so
     * listeners registered on it receive them.
     */
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    int vehicleID;
    /**
     * Milliseconds stamp of the last fix; drive adds 1000 before each new one.
     */
    long time;
    double latitude = 13.7;

    @Before
    public void setUpDevice() {
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The vehicle belongs to the user signed in here, and its id goes to the select screen as
        // an extra.
        vehicleID = server.store.addVehicle(signIn(), 2, "My car", "Honda", "Civic", 2015);
    }

    /** Opens the category list for the mode, taps the category and opens the screen it starts. */
    Activity startFromCategoryList(String mode, int categoryID) throws Exception {
        Intent intent = new Intent(context, PlaySelectActivity.class)
                .putExtra("mode", mode).putExtra("vehicleID", vehicleID);
        PlaySelectActivity select = Robolectric.buildActivity(PlaySelectActivity.class, intent).setup().get();
        ListView list = select.findViewById(R.id.lv_play);
        waitFor(() -> list.getAdapter() != null);
        // Every row with a matching category is clicked. If none matches, nothing starts, and
        // start fails on the missing intent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PlayCategory) list.getAdapter().getItem(i)).getCategoryID() == categoryID) {
                list.performItemClick(null, i, i);
            }
        }
        Intent next = shadowOf(select).getNextStartedActivity();
        return start(next);
    }

    Activity start(Intent intent) throws Exception {
        // The class is looked up from the intent's component, so any screen can be opened this way
        // and callers cast the result.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** One good fix a second; the vehicle covers its speed in metres since the last fix. */
    void drive(float... speeds) {
        for (float speed : speeds) {
            time += 1000;
            // A speed in m/s over one second is that many metres; dividing by 110600 turns them
            // into degrees of latitude.
            latitude += speed / 110600.0;
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(100.5);
            fix.setAccuracy(5);
            fix.setTime(time);
            fix.setSpeed(speed);
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // Idling the main looper after each fix lets the screen handle it before the next one
            // is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void shake(float x, float y, float z) {
        // x, y and z become the event's values, sent from the registered accelerometer.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }

    /** Answers yes to the dialog on screen. */
    void confirm() {
        // Only the most recent alert dialog is answered, and the looper is then idled so the
        // click's work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        // The view must be a TextView; its current text is returned as a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
