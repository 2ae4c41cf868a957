/*
 * Reports whether the default locale's country is Thailand.
 */
package com.draranor.app.helper

import java.util.Locale

class DateHelper {
    companion object {
        fun isLocaleTH(): Boolean {
            return Locale.getDefault().country.let {
                // Both letter cases are accepted for the country code.
                it == "th" || it == "TH"
            }
        }
    }
}
