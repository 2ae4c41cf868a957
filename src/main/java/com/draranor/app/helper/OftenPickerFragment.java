/*
 * Shows a titled list dialog whose items come from the arguments bundle and whose clicks go to a
 * caller-supplied listener.
 */
package com.draranor.app.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class OftenPickerFragment extends DialogFragment {

    String title;
    String often[];
    DialogInterface.OnClickListener onOftenClick;

    /**
     * Call before the dialog is built, since setItems reads this field then.
     */
    public void setCallBack(DialogInterface.OnClickListener onOftenClick) {
        this.onOftenClick = onOftenClick;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Copies the items and title out as the bundle is set; a null bundle throws
        // NullPointerException.
        often = bundle.getStringArray("often");
        title = bundle.getString("title");
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
        .setItems(often, this.onOftenClick);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
