/*
 * Shows a titled list dialog of country names. A caller sets the click callback and an arguments
 * bundle holding "countries" and "title", and onCreateDialog then builds an AlertDialog from them.
 */
package com.draranor.app.login.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class CountryPickerFragment extends DialogFragment {

    String[] countries;
    String title;

    DialogInterface.OnClickListener onCountryClick;

    public void setCallBack(DialogInterface.OnClickListener onCountryClick) {
        this.onCountryClick = onCountryClick;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // Dereferences args directly, so a null bundle throws; the dialog later reads these
        // fields, not getArguments().
        countries = args.getStringArray("countries");
        title = args.getString("title");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The callback's which argument is the index of the tapped row in countries.
        builder.setTitle(title)
               .setItems(countries, onCountryClick);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
