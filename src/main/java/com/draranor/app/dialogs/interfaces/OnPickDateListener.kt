/*
 * Declares a callback that receives the date a user picked, as a Joda DateTime.
 */
package com.draranor.app.dialogs.interfaces

import org.joda.time.DateTime

interface OnPickDateListener {
    fun onPickerDateListener(dateTime: DateTime)
}
