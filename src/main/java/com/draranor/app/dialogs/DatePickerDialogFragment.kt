/*
 * Shows a date picker and passes a chosen date that is not in the future to a listener.
 * newInstance stores the start date as epoch millis in the arguments; onAttach finds an
 * OnPickDateListener; onCreateDialog builds a HoloDatePickerDialog starting at that date; and
 * onDateSet, called by the dialog, turns the picked values into a Joda DateTime. When
 * DateHelper.isLocaleTH() is true, picker years are 543 above calendar years and are converted
 * back on pick.
 */
package com.draranor.app.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.ContextThemeWrapper
import android.widget.DatePicker
import android.widget.Toast

import com.draranor.app.R
import com.draranor.app.dialogs.interfaces.OnPickDateListener
import com.draranor.app.helper.DateHelper
import com.draranor.app.views.HoloDatePickerDialog

import java.util.Calendar
import java.util.Date

import org.joda.time.DateTime

class DatePickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var date: Date? = null
    internal var context: Context? = null
    private var onPickDateListener: OnPickDateListener? = null

    /**
     * Tries the activity, then the target fragment, then the context, keeping the first that
     * implements the listener; a failed cast is caught and printed, and if none fits the dialog is
     * dismissed and a ClassCastException is thrown.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.context = context
        if (onPickDateListener == null) {
            try {
                onPickDateListener = activity as OnPickDateListener?
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }

        }
        if (onPickDateListener == null) {
            try {
                onPickDateListener = targetFragment as OnPickDateListener?
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }

        }
        if (onPickDateListener == null) {
            try {
                onPickDateListener = context as OnPickDateListener
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }

        }

        if (onPickDateListener == null) {
            dismiss()
        }

        if (onPickDateListener == null) {
            throw ClassCastException("Must implement " + OnPickDateListener::class.java.simpleName + ".")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (arguments != null) {
            // A missing key gives 0, so the picker starts at the epoch date; with no arguments at
            // all, date stays null and the picker starts today.
            val millis = arguments!!.getLong(ARG_DATE, 0)
            date = Date(millis)
        }
        val startCalendar = Calendar.getInstance()
        date?.let { startCalendar.time = it }

        // For example, 15 March 2020 becomes 15 March 2563 when the check is true; month and day
        // stay the same.
        startCalendar.set(if (DateHelper.isLocaleTH()) startCalendar.get(java.util.Calendar.YEAR) + 543 else startCalendar.get(java.util.Calendar.YEAR), startCalendar.get(java.util.Calendar.MONTH), startCalendar.get(java.util.Calendar.DATE))

        val contextThemeWrapper = ContextThemeWrapper(getContext(), R.style.ThemeDatePickerHolo)
        val maxCalendar = Calendar.getInstance()
        maxCalendar.set(if (DateHelper.isLocaleTH()) maxCalendar.get(java.util.Calendar.YEAR) + 543 else maxCalendar.get(java.util.Calendar.YEAR), maxCalendar.get(java.util.Calendar.MONTH), maxCalendar.get(java.util.Calendar.DATE))
        val datePickerDialog: DatePickerDialog = HoloDatePickerDialog(contextThemeWrapper, this, startCalendar.get(java.util.Calendar.YEAR), startCalendar.get(java.util.Calendar.MONTH), startCalendar.get(java.util.Calendar.DATE))
        datePickerDialog.setTitle("")

        val datePicker = datePickerDialog.datePicker
        datePicker.maxDate = maxCalendar.timeInMillis
        datePicker.updateDate(startCalendar.get(java.util.Calendar.YEAR), startCalendar.get(java.util.Calendar.MONTH), startCalendar.get(java.util.Calendar.DATE))

        return datePickerDialog
    }

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Calendar months are zero-based while Joda months start at 1, so a picked March (2)
        // becomes 3.
        val month: Int = monthOfYear + 1

        val gregorianYear: Int
        if (DateHelper.isLocaleTH()) {
            gregorianYear = year - 543
        } else {
            gregorianYear = year
        }

        // Midnight of the picked day in the default time zone; only a day whose start is not after
        // now reaches the listener, and a later day shows a toast instead.
        val dateByJoda = DateTime(gregorianYear, month, dayOfMonth, 0, 0)
        if (dateByJoda.millis <= System.currentTimeMillis()) {
            onPickDateListener!!.onPickerDateListener(dateByJoda)
        } else {
            Toast.makeText(activity, getString(R.string.check_your_date), Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private val ARG_DATE = "date"

        /**
         * The date travels as millis in the arguments Bundle, so it is still there when the
         * fragment is recreated and onCreateDialog reads it back.
         */
        fun newInstance(date: Date): DatePickerDialogFragment {
            val fragment = DatePickerDialogFragment()
            val args = Bundle()
            args.putLong(ARG_DATE, date.getTime())
            fragment.arguments = args
            return fragment
        }
    }

}
