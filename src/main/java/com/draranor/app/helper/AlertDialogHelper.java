/*
 * Shows an alert with a fixed title, the given message resource and one OK button that runs the
 * callback.
 */
package com.draranor.app.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.draranor.app.R;

public class AlertDialogHelper {

	public static void showError(Context context, int errorMessage, DialogInterface.OnClickListener callback) {
		new AlertDialog.Builder(context).setTitle(R.string.dialog_sorry)
        .setMessage(errorMessage)
        .setNegativeButton(android.R.string.ok, callback)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
	}

	
}
