/*
 * Holds a team's ID, name and nationality, plus a picture URI built from the ID.
 */
package com.draranor.app.model

import android.net.Uri
import com.draranor.app.helper.SettingHelper

import java.io.Serializable
import java.net.MalformedURLException

class Team : Serializable{
    var id: Int = 0
    var name: String? = null
    var nationality: String? = null

    val pictureUri: Uri?
        get() {
            // This uses the same URL scheme as MyTeam, so id 7 gives
            // "…example-bucket/teams/000007-sm.jpg".
            val urlString = String.format("%s%06d-sm.jpg", SettingHelper.pictureHost + "example-bucket/teams/", this.id)

            var picUrl: Uri? = null
            try {
                picUrl = Uri.parse(urlString)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            return picUrl
        }
}
