/*
 * Lets the user search the team list, open a team's profile and join a team. onResume starts two
 * TeamManager requests, one for the user's teams and one for all teams, and prepares the search
 * field. callback takes a URL and its JSON reply and tells the two replies apart by whether the
 * URL contains "me". The user's teams refill myTeams and myTeamIDs for the adapter, and the full
 * list refills teams. The query listener narrows teams into teamsFilter. Clicks index into
 * teamsFilter, so it must always hold the rows the adapter shows. A join posts through AQuery and
 * refetches both lists when any JSON comes back.
 */
package com.draranor.app.team

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.androidquery.AQuery
import com.androidquery.callback.AjaxCallback
import com.androidquery.callback.AjaxStatus
import com.draranor.app.BaseActivity
import com.draranor.app.R
import com.draranor.app.adapter.TeamAdapter
import com.draranor.app.apimanager.ApiSerializer
import com.draranor.app.apimanager.TeamManager
import com.draranor.app.helper.TypefaceUtil
import com.draranor.app.model.MyTeam
import com.draranor.app.model.Team
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class TeamSearchActivity : BaseActivity(), TeamAdapter.OnTeamClickListener, TeamAdapter.OnJoinClickListener {

    private var progressBar: ProgressBar? = null
    private var searchView: SearchView? = null
    private var teamRecycler: RecyclerView? = null
    private var teamAdapter: TeamAdapter? = null
    private val teams: ArrayList<Team> = ArrayList()
    // The list the adapter shows: teams, or the search result while a query is typed
    private var teamsFilter: List<Team> = teams
    /**
     * Kept parallel to myTeams and rebuilt from it in callback; the same list objects are handed
     * to the adapter in onCreate.
     */
    private var myTeamIDs = ArrayList<Int>()
    private var myTeams = ArrayList<MyTeam>()
    private var aQuery: AQuery? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        TypefaceUtil.overrideFont(applicationContext, "SERIF", "fonts/SourceSansPro-Regular.ttf")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_search)
        progressBar = findViewById(R.id.progress_bar) as ProgressBar
        searchView = findViewById(R.id.team_search_view) as SearchView
        teamRecycler = findViewById(R.id.team_recycler) as RecyclerView
        teamRecycler!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        teamAdapter = TeamAdapter()
        teamAdapter!!.setOnTeamClickListener(this)
        teamAdapter!!.setOnJoinClickListener(this)
        teamAdapter!!.setMyTeams(myTeamIDs, myTeams)
        teamAdapter!!.setTeams(teams)
        teamRecycler!!.adapter = teamAdapter
        aQuery = AQuery(this)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate reloads both lists each time the screen returns to
        // the foreground, for example after a join or after coming back from a profile.
        getTeamsFromService()
        searchView!!.setOnQueryTextListener(onQueryTextListener)
        searchView!!.isActivated = true
        searchView!!.queryHint = resources.getString(R.string.search_query_hint)
        // Opens the search field already expanded, so the user can type at once.
        searchView!!.onActionViewExpanded()
        searchView!!.requestFocus()
    }


    private fun getTeamsFromService() {
        progressBar!!.visibility = View.VISIBLE
        // The progress bar shown above is hidden only when the full team list arrives in
        // setDataToAdapter, or when a join reply comes in.
        TeamManager(this).getMyTeams()
        TeamManager(this).getTeams()
    }

    fun callback(url: String, json: JSONObject?, status: AjaxStatus) {
        if (json != null) {
            // A reply with "success" missing or false is dropped without changing any list.
            val isSuccess = json.optBoolean("success", false)
            if (isSuccess) {
                // A URL containing "me" anywhere is treated as the user's-teams reply; every other
                // URL is treated as the full list.
                if (url.indexOf("me") != -1) {
                    // A malformed "response" array yields null, which leaves the current lists
                    // untouched.
                    val teams = try {
                        ApiSerializer.getMyTeamFromJson(json.getJSONArray("response"))
                    } catch (error: JSONException) {
                        error.printStackTrace()
                        null
                    }
                    if (teams != null) {
                        if (myTeams.isNotEmpty()) {
                            myTeams.clear()
                        }
                        myTeams.addAll(teams)
                        myTeamIDs.clear()
                        // For example, user teams with IDs 3 and 7 give myTeamIDs [3, 7].
                        for (myTeam in myTeams) {
                            myTeamIDs.add(myTeam.teamID)
                        }
                        teamAdapter!!.setMyTeams(myTeamIDs, myTeams)
                        // The statuses may arrive after the team list, so the rows are redrawn
                        teamAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    val allTeams = try {
                        ApiSerializer.getTeamFromJson(json.getJSONArray("response"))
                    } catch (error: JSONException) {
                        error.printStackTrace()
                        null
                    }
                    if (allTeams != null) {
                        setDataToAdapter(allTeams)
                    }
                }
            }
        }
    }

    fun setDataToAdapter(allTeams: Array<Team>) {
        if (teams.isNotEmpty()) {
            teams.clear()
        }
        teams.addAll(allTeams)
        // Resetting the filter means click positions refer to the full list again after a reload.
        teamsFilter = teams
        teamAdapter!!.setTeams(teams)
        progressBar!!.visibility = View.GONE
    }

    private val onQueryTextListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(query: String): Boolean {
            // An empty query restores the full list.
            if (!TextUtils.isEmpty(query)) {
                val filter = ArrayList<Team>()
                for (team in teams) {
                    // The match is a case-insensitive substring test, so the query "rid" matches
                    // "Night Riders". Every team must have a name, or the !! throws.
                    val text = team.name!!.lowercase()
                    if (text.indexOf(query.lowercase()) != -1) {
                        filter.add(team)
                    }
                }
                teamsFilter = filter
                // The cast holds because filter was built as an ArrayList just above.
                teamAdapter!!.setTeams(teamsFilter as ArrayList<Team>)
                teamAdapter!!.notifyDataSetChanged()
            } else {
                teamsFilter = teams
                teamAdapter!!.setTeams(teams)
                teamAdapter!!.notifyDataSetChanged()
            }
            // Returning false leaves the SearchView's default handling in place.
            return false
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            return false
        }

    }

    override fun onTeamClickListener(position: Int) { // get position
        val teamProfileIntent = Intent(this, TeamProfileActivity::class.java)
        // The position comes from the adapter, which shows teamsFilter, so the same list is
        // indexed here.
        teamProfileIntent.putExtra("teamID", teamsFilter[position].id)
        startActivity(teamProfileIntent)
    }

    override fun onJoinClickListener(position: Int) {
        progressBar!!.visibility = View.VISIBLE
        val team: Team = teamsFilter[position]
        val teamID = team.id
        postTeamJoin(teamID)
    }

    fun postTeamJoin(teamID: Int) {
        val url: String = TeamManager(this).getJoinUrl(teamID)
        // The map is empty; the join is identified only by the URL that getJoinUrl builds.
        val param: Map<String, Any?> = HashMap<String, Any?>()
        aQuery!!.ajax(url, param, JSONObject::class.java, object : AjaxCallback<JSONObject?>() {
            override fun callback(url: String?, json: JSONObject?, status: AjaxStatus?) {
                progressBar!!.visibility = View.GONE
                // Any non-null JSON counts as success here, whatever its "success" field says.
                // Both lists are then refetched so the join state is redrawn.
                if (json != null) {
                    getTeamsFromService()
                } else {
                    Toast.makeText(
                        this@TeamSearchActivity,
                        "Join team status error: " + status!!.code,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })
    }

}
