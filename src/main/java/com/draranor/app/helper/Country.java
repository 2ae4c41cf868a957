/*
 * Builds Country objects from the CountryCodes string array, each entry a comma-separated line,
 * and looks names and codes up in either direction. Every static method reads and splits the
 * resource again on each call. The name and code lookups ignore case and return an empty string
 * when nothing matches.
 */
package com.draranor.app.helper;

import android.content.Context;

import com.draranor.app.R;

import java.util.ArrayList;

public class Country {
	
	private String code;
	private String name;
	public Country(String code, String name) {
		this.code = code;
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
	
	public static ArrayList<Country> allCountries(Context context) {
		String[] countryStrings = context.getResources().getStringArray(R.array.CountryCodes);
		ArrayList<Country> returnArray = new ArrayList<Country>(countryStrings.length);
		for (int i = 0; i < countryStrings.length; i++) {
			String[] fields = countryStrings[i].split(",");
			// Field 0 becomes the name and field 2 the code.
			Country c = new Country(fields[2], fields[0]);
			returnArray.add(c);
		}
		return returnArray;
	}
	public static String[] allCountryNames(Context context) {
		ArrayList<Country> countries = allCountries(context);
		String[] returnArray = new String[countries.size()];
		for (int i = 0; i < countries.size(); i++) {
			returnArray[i] = countries.get(i).getName();
		}
		return returnArray;		
	}
	public static String codeFromName(Context context, String name) {
		String[] countryStrings = context.getResources().getStringArray(R.array.CountryCodes);		
		for (String countryString: countryStrings) {
			String[] fields = countryString.split(",");
			if (fields[0].equalsIgnoreCase(name)) {
				return fields[fields.length - 1];
			}
		}
		return "";
	}
	public static String nameFromCode(Context context, String code) {
		String[] countryStrings = context.getResources().getStringArray(R.array.CountryCodes);		
		for (String countryString: countryStrings) {
			String[] fields = countryString.split(",");
			if ((fields.length > 1) && fields[2].equalsIgnoreCase(code)) {
				return fields[0];
			}
		}
		return "";
	}
	/**
	 * Maps each letter to its Unicode regional indicator symbol, and the pair renders as a flag;
	 * e.g. US gives 0x1F1E6+20 then 0x1F1E6+18. Only upper-case two-letter codes produce those
	 * symbols.
	 */
	public static String emojiFromCode(String code) {
		if (code == null || code.length() != 2) return "";
		int aCode = (int)'A';
	    int firstLetter = Character.codePointAt(code, 0) - aCode + 0x1F1E6;
	    int secondLetter = Character.codePointAt(code, 1) - aCode + 0x1F1E6;
	    String emoji = new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
	    return emoji;
	}

}
