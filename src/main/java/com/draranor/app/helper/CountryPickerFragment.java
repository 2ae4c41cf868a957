/*
 * Shows a titled list dialog of country names. The names and title come from the argument bundle
 * under the keys countries and title, and the listener given to setCallBack receives the tapped
 * index.
 */
package com.draranor.app.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class CountryPickerFragment extends DialogFragment {
	
	DialogInterface.OnClickListener onCountryClick;
	String[] countries;
	String title;
	
	public void setCallBack(DialogInterface.OnClickListener onCountryClick) { 
		this.onCountryClick = onCountryClick;
	}

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		this.countries = bundle.getStringArray("countries");
		this.title = bundle.getString("title");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		
	    // Set the dialog title
	    builder.setTitle(title)
	    .setItems(countries, this.onCountryClick);
	    return builder.create();
	}

}
