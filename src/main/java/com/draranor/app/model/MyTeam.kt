/*
 * Holds the current user's membership in one team, with the member status and a derived team
 * picture URI.
 */
package com.draranor.app.model

import android.net.Uri
import com.draranor.app.helper.SettingHelper

import java.io.Serializable
import java.net.MalformedURLException

class MyTeam : Serializable {
    var teamID: Int = 0
    var name: String? = null
    var nationality: String? = null
    var teamMemberID: Int = 0
    var teamMemberStatus: TeamMemberStatus? = null

    val pictureUri: Uri?
        get() {
            // The ID is zero-padded to six digits, so teamID 42 gives
            // "…example-bucket/teams/000042-sm.jpg" after pictureHost.
            val urlString = String.format("%s%06d-sm.jpg", SettingHelper.pictureHost + "example-bucket/teams/", this.teamID)

            var picUrl: Uri? = null
            try {
                picUrl = Uri.parse(urlString)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            return picUrl
        }

    /**
     * The manager is code 100, while the member, invited and requested states use codes in the
     * 200s.
     */
    enum class TeamMemberStatus private constructor(val status: Int) {
        TeamMemberStatusTeamManager(100),
        TeamMemberStatusMember(200),
        TeamMemberStatusInvited(201),
        TeamMemberStatusRequested(202)
    }
}
