/*
 * Callback that hands a changed speed value to its implementer.
 */
package com.draranor.app.speedometer;

public interface SpeedChangeListener {

    public void onSpeedChanged(float speed);
}
