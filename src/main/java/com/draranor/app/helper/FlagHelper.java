/*
 * Finds a drawable named after the lower-cased country code, e.g. DE gives drawable/de;
 * getIdentifier returns 0 when none exists.
 */
package com.draranor.app.helper;

import android.content.Context;

import java.util.Locale;

public class FlagHelper {

	public static int getFlag(String countryCode, Context context) {
		String resourceName = countryCode.toLowerCase(Locale.ROOT);
		int resId = context.getResources().getIdentifier("drawable/"+resourceName, null, context.getPackageName());
		return resId;
		
	}

}
