/*
 * Names the team endpoints: the get methods send requests through the inherited get, while the url
 * methods only build addresses with getUrlString for callers that send their own request.
 */
package com.draranor.app.apimanager

import android.content.Context

class TeamManager(context: Context) : ApiManager(context) {

    fun getTeams() {
        get("teams", "")
    }

    fun getMyTeams() {
        get("me/teams", "")
    }

    fun getTeamInvites() {
        get("me/teams/invite", "")
    }

    fun getCreateUrl() : String {
        return getUrlString("me/teams", "")
    }

    fun getUpdateUrl(teamMemberID : Int) : String {
        return getUrlString("me/teams/${teamMemberID}", "")
    }

    fun getJoinUrl(teamID : Int) : String {
        return getUrlString("me/teams/${teamID}/join", "")
    }
}
