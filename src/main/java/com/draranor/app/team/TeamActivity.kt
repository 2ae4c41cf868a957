/*
 * Lists the user's teams in a RecyclerView and lets the user open a team, accept a pending
 * membership, or reject one after confirming. The list reloads in onResume through
 * TeamManager.getMyTeams, and callback parses the JSON reply into MyTeam objects. Those objects
 * replace the contents of myTeams, the same list the adapter holds. Accepting or rejecting posts
 * to a TeamManager update URL with AQuery and reloads the list when a reply arrives. The menu
 * opens team search, and the manage button opens a web page outside the app.
 */
package com.draranor.app.team

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.androidquery.AQuery
import com.androidquery.callback.AjaxCallback
import com.androidquery.callback.AjaxStatus
import com.draranor.app.BaseActivity
import com.draranor.app.R
import com.draranor.app.adapter.MyTeamAdapter
import com.draranor.app.apimanager.ApiSerializer
import com.draranor.app.apimanager.TeamManager
import com.draranor.app.helper.TypefaceUtil
import com.draranor.app.model.MyTeam

import org.json.JSONException
import org.json.JSONObject

class TeamActivity : BaseActivity(), MyTeamAdapter.OnTeamClickListener, MyTeamAdapter.OnTeamLongClickListener, MyTeamAdapter.OnAcceptClickListener, View.OnClickListener{

    private var myTeamRecycler: RecyclerView? = null
    private var myTeamAdapter: MyTeamAdapter? = null
    private var progressBar: ProgressBar? = null

    /**
     * This one list instance is shared with the adapter, and click positions are looked up in it,
     * so it is refilled in place rather than reassigned.
     */
    private val myTeams = ArrayList<MyTeam>()
    private var aQuery: AQuery? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The font override comes before super.onCreate and setContentView so the inflated views
        // pick it up.
        TypefaceUtil.overrideFont(applicationContext, "SERIF", "fonts/SourceSansPro-Regular.ttf")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team)
        this.progressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        this.myTeamRecycler = findViewById<View>(R.id.my_team_recycler) as RecyclerView
        myTeamRecycler!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        this.myTeamAdapter = MyTeamAdapter()
        myTeamAdapter!!.setOnTeamClickListener(this)
        myTeamAdapter!!.setOnTeamLongClickListener(this)
        myTeamAdapter!!.setOnAcceptClickListener(this)
        // The adapter gets an empty list first; it fills once the service reply arrives.
        myTeamAdapter!!.setMyTeams(myTeams)
        myTeamRecycler!!.setAdapter(myTeamAdapter)
        findViewById<AppCompatButton>(R.id.manageTeamButton).setOnClickListener(this)
        aQuery = AQuery(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.manageTeamButton) {
            initManageTeams()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also refreshes the list after returning from the profile,
        // search or browser screens.
        getTeamsFromService()
    }

    private fun getTeamsFromService() {
        TeamManager(this).getMyTeams()
    }

    // call back method of getting data from service
    fun callback(url: String, json: JSONObject?, status: AjaxStatus) {
        // The list is left as it is when the reply is null, "success" is false or missing, or the
        // "response" array is absent or fails to parse.
        if (json != null && json.optBoolean("success", false)) {
            var teams: Array<MyTeam>? = null
            try {
                teams = ApiSerializer.getMyTeamFromJson(json.getJSONArray("response"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            if (teams != null) {
                setDataToAdapter(teams)
            }
        }
    }

    /**
     * The new teams are copied into the shared list and the adapter is handed that list again, so
     * positions and the displayed rows stay in step.
     */
    fun setDataToAdapter(myTeams: Array<MyTeam>) {
        if (!this.myTeams.isEmpty()) {
            this.myTeams.clear()
        }

        this.myTeams.addAll(myTeams)
        myTeamAdapter!!.setMyTeams(this.myTeams)
    }

    override fun onTeamClickListener(position: Int) {
        val teamProfileIntent = Intent(this, TeamProfileActivity::class.java)
        // The team ID is passed to the profile screen as the "teamID" extra.
        teamProfileIntent.putExtra("teamID", myTeams[position].teamID)
        startActivity(teamProfileIntent)
    }

    override fun onTeamLongClickListener(position: Int) {
        // The team is captured before the dialog opens, so the reject targets this member even if
        // the list reloads while the dialog is showing.
        val myTeam = myTeams[position]
        val alertDialog = AlertDialog.Builder(this@TeamActivity).create()
        alertDialog.setMessage(resources.getString(R.string.reject_confirmation))
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.reject)) { dialog, which ->
            progressBar!!.visibility = View.VISIBLE
            postTeamMemberAccept(myTeam.teamMemberID, 0)// 0 = reject
            alertDialog.dismiss()
        }
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.app_cancel)) { dialog, which -> alertDialog.dismiss() }
        alertDialog.show()
    }

    override fun onAcceptClickListener(position: Int) {
        progressBar!!.visibility = View.VISIBLE
        val myTeam = myTeams[position]
        postTeamMemberAccept(myTeam.teamMemberID, 1) // 1 = accept
    }

    /**
     * The accept flag goes to the service as 1 for accept and 0 for reject.
     */
    fun postTeamMemberAccept(teamMemberID: Int, accept: Int) {
        val urlString = TeamManager(this@TeamActivity).getUpdateUrl(teamMemberID)
        val params = HashMap<String, Any>()
        params["accept"] = accept

        aQuery!!.ajax(urlString, params, JSONObject::class.java, object : AjaxCallback<JSONObject>() {
            override fun callback(url: String?, json: JSONObject?, status: AjaxStatus?) {
                progressBar!!.visibility = View.GONE
                if (json != null) {
                    // Any non-null JSON reply triggers a reload, whatever its contents, so the
                    // rows show the server's updated statuses.
                    getTeamsFromService()
                } else {
                    // A null reply leaves the list unchanged and shows the AjaxStatus code in a
                    // long toast.
                    Toast.makeText(this@TeamActivity, "Accept/Reject team member status error: " + status!!.getCode(), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.team, menu)
        // Returning true makes the inflated team menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_search_team -> {
                val searchTeamIntent = Intent(baseContext, TeamSearchActivity::class.java)
                startActivity(searchTeamIntent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    /**
     * The manage-teams page opens in an external app through an ACTION_VIEW intent, not in a
     * WebView inside the app.
     */
    private fun initManageTeams() {
        val manageTeamsUrl = "https://sportsapp.example/teams/add"

        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(manageTeamsUrl)))
    }
}
