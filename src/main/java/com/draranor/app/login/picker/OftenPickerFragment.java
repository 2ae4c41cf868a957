/*
 * Shows a titled list dialog of choices. A caller sets the click callback and an arguments bundle
 * holding "often" and "title", and onCreateDialog then builds an AlertDialog from them.
 */
package com.draranor.app.login.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class OftenPickerFragment extends DialogFragment {

    String[] often;
    String title;

    DialogInterface.OnClickListener onOftenClick;

    public void setCallBack(DialogInterface.OnClickListener onOftenClick) {
        this.onOftenClick = onOftenClick;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // Dereferences args directly, so a null bundle throws; the dialog later reads these
        // fields, not getArguments().
        often = args.getStringArray("often");
        title = args.getString("title");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The callback's which argument is the index of the tapped row in often.
        builder.setTitle(title)
               .setItems(often, onOftenClick);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
