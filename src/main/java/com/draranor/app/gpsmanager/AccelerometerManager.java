/*
 * Wraps one Android motion sensor and forwards each reading to a single
 * AccelerometerManagerListener, with gravity removed. The constructor picks the sensor, start
 * registers this object for events at normal delay, and stop unregisters it. Readings from a raw
 * accelerometer pass through a low-pass filter kept in the gravity field, so that state carries
 * from one event to the next. onSensorChanged calls the listener without a null check, so a
 * listener must be set before start.
 */
package com.draranor.app.gpsmanager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Prefers the linear acceleration sensor, which leaves gravity out, and falls back to the raw
 * accelerometer when there is none.
 */
public class AccelerometerManager implements IAccelerometerManager, SensorEventListener {
    protected SensorManager sensorManager;
    protected Sensor sensor;
    protected AccelerometerManagerListener listener;
    private static final String TAG = "AccelerometerManager";

    public AccelerometerManager(Context context) {
        //  - Initialize the sensor manager
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        if (sensor == null) {
            Log.d("startMotionUpdates", "use TYPE_ACCELEROMETER");
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    public AccelerometerManager(Context context, AccelerometerManagerListener listener) {
        this(context);
        this.listener = listener;
    }

    @Override
    public AccelerometerManagerListener getListener() {
        return listener;
    }

    @Override
    public void setListener(AccelerometerManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void stop() {
        try {
            sensorManager.unregisterListener(this);
        }
        catch (NullPointerException e) {}
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d("onSensorChanged", event.toString());

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // With alpha 0.8, each event moves the gravity estimate 20% of the way toward the raw
        // reading: from gravity 0 and x 9.8, gravity becomes 1.96 and x is reported as 7.84.
        final float alpha = 0.8f;

        if(event.sensor.getType() != Sensor.TYPE_LINEAR_ACCELERATION){
            // Low-pass filter isolates gravity, which is then removed from the raw reading
            gravity[0] = alpha * gravity[0] + (1 - alpha) * x;
            gravity[1] = alpha * gravity[1] + (1 - alpha) * y;
            gravity[2] = alpha * gravity[2] + (1 - alpha) * z;

            x -= gravity[0];
            y -= gravity[1];
            z -= gravity[2];
        }

        listener.onAccelerometerChanged(x, y, z);
    }

    /**
     * Starts at zero and is never reset by start or stop, so the first raw readings after
     * construction still carry most of gravity until the filter settles.
     */
    float[] gravity = new float[3];

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d("onAccuracyChanged", sensor.toString());
    }
}
