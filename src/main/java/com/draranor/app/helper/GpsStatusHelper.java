/*
 * Maps either a raw accuracy value or a RaceManager availability grade to a status text and a
 * coloured status icon, loading strings and drawables from the context.
 */
package com.draranor.app.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.draranor.app.R;
import com.draranor.app.gpsmanager.RaceManager;

public class GpsStatusHelper {

	Context context;
	boolean showAccuracy = false;
	
	public GpsStatusHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Accuracy 0 counts as no fix, so only values in (0, 25] give the initial text.
	 */
	public String getStatusString(float accuracy) {
		
		String result = "";
		if (accuracy <= 25 && accuracy != 0) {
			result = context.getString(R.string.gps_status_initial);
		} else {
			result = context.getString(R.string.gps_status_waiting);
		}
		
		// When showAccuracy is set, the raw value is put in front, e.g. (12.0) before the text.
		if (showAccuracy) {
			result = "(" + accuracy + ")" + result;
		}
		
		return result;
	}
	
	public Drawable getStatusImageDrawable(float accuracy) {
		
		Drawable result = null;
		// Green for (0, 25], yellow above 25, red for 0 or negative values.
		if (accuracy <= 25 && accuracy != 0) {
			result = context.getResources().getDrawable(R.drawable.ic_gps_status_green);
		} else if (accuracy > 25) {
			result = context.getResources().getDrawable(R.drawable.ic_gps_status_yellow);
		} else {
			result = context.getResources().getDrawable(R.drawable.ic_gps_status_red);
		}
		return result;
		
	}
	
	public String getStatusString(RaceManager.LocationAvailability availability) {
		
		String result = "";
		// Anything other than GOOD or POOR, including null, falls through to the none text.
		if (availability == RaceManager.LocationAvailability.GOOD) {
			result = context.getString(R.string.gps_status_good);
		} else if (availability == RaceManager.LocationAvailability.POOR) {
			result = context.getString(R.string.gps_status_poor);
		} else {
			result = context.getString(R.string.gps_status_none);
		}
				
		return result;
		
	}
	
	public Drawable getStatusImageDrawable(RaceManager.LocationAvailability availability) {
		
		Drawable result = null;
		if (availability == RaceManager.LocationAvailability.GOOD) {
			result = context.getResources().getDrawable(R.drawable.ic_gps_status_green);
		} else if (availability == RaceManager.LocationAvailability.POOR) {
			result = context.getResources().getDrawable(R.drawable.ic_gps_status_yellow);
		} else {
			result = context.getResources().getDrawable(R.drawable.ic_gps_status_red);
		}
		return result;
		
	}
	
}
