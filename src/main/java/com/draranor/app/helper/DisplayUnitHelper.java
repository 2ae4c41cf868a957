/*
 * Formats speeds and distances as text in kilometres or miles, reading the unit setting again on
 * each call.
 */
package com.draranor.app.helper;

import android.content.Context;

import com.draranor.app.R;

public class DisplayUnitHelper {

	public static String getDisplaySpeedUnit(Context context, double speedInMps) {
		String unit = "";
		SettingHelper settingHelper = new SettingHelper(context);
		if (settingHelper.getSettingDisplayUnitKm()) {
			// 3.6 turns metres per second into km/h and 2.23694 into mph, and %.0f rounds; e.g. 10
			// m/s gives 36 or 22.
			unit = String.format("%.0f ", speedInMps*3.6f) + context.getString(R.string.app_kph);
		} else {
			unit = String.format("%.0f ", speedInMps*2.23694f) + context.getString(R.string.app_mph);
		}
		return unit;
	}
	
	
	public static String getDisplaySpeedUnit(Context context, float speedInMps) {
		String unit = "";
		SettingHelper settingHelper = new SettingHelper(context);
		if (settingHelper.getSettingDisplayUnitKm()) {
			unit = String.format("%.0f ", speedInMps*3.6f) + context.getString(R.string.app_kph);
		} else {
			unit = String.format("%.0f ", speedInMps*2.23694f) + context.getString(R.string.app_mph);
		}
		return unit;
	}

	public static String getDisplayDistanceUnit(Context context, long distanceInM) {
		String unit = "";
		SettingHelper settingHelper = new SettingHelper(context);
		if (settingHelper.getSettingDisplayUnitKm()) {
			// 0.001 and 0.000621371 turn metres into kilometres or miles at one decimal; e.g. 1500
			// gives 1.5 or 0.9.
			unit = String.format("%.1f ", distanceInM*0.001f) + context.getString(R.string.app_km);
		} else {
			unit = String.format("%.1f ", distanceInM*0.000621371f) + context.getString(R.string.app_m);
		}
		return unit;
	}

}
