/*
 * Binds a list of teams to RecyclerView rows with each team's picture, name and flag, plus either
 * a join button or the user's membership status. setMyTeams supplies the IDs of teams the user
 * belongs to along with their membership records, and setTeams supplies the rows and redraws. A
 * team whose ID is missing from myTeamIDs gets the join button. Otherwise its status is looked up
 * in myTeams and shown as a label.
 */
package com.draranor.app.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.draranor.app.R
import com.draranor.app.adapter.view.TeamViewHolder
import com.draranor.app.helper.FlagHelper
import com.draranor.app.model.MyTeam
import com.draranor.app.model.Team

class TeamAdapter: RecyclerView.Adapter<TeamViewHolder>() {
    private var teams = ArrayList<Team>()
    /**
     * IDs of the user's teams. Whether a team's ID is in this list alone decides if its row shows
     * join or status.
     */
    private var myTeamIDs = ArrayList<Int>()
    private var teamClickListener: OnTeamClickListener? = null
    private var joinClickListener: OnJoinClickListener? = null
    private var myTeams = ArrayList<MyTeam>()
    /**
     * Does not redraw, so it should come before setTeams. Otherwise rows already drawn keep their
     * old join or status state until they are rebound.
     */
    fun setMyTeams(myTeamIDs: ArrayList<Int>,myTeams: ArrayList<MyTeam>) {
        this.myTeamIDs = myTeamIDs
        this.myTeams = myTeams
    }
    fun setTeams(teams: ArrayList<Team>) {
        this.teams = teams
        notifyDataSetChanged()
    }
    fun setOnTeamClickListener(teamClickListener: OnTeamClickListener) {
        this.teamClickListener = teamClickListener
    }
    fun setOnJoinClickListener(joinClickListener: OnJoinClickListener) {
        this.joinClickListener = joinClickListener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        val layout = R.layout.recyclerview_team
        val itemView = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return TeamViewHolder(itemView)
    }
    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        holder.resetView()
        val context = holder.itemView.context
        val team = teams[position]
        // Clearing matters on recycled holders, where the previous team's image or a pending Glide
        // load would otherwise remain.
        if (team.pictureUri != null) {
            Glide.with(context).load(team.pictureUri).into(holder.teamImageView)
        } else {
            Glide.clear(holder.teamImageView)
            holder.teamImageView.setImageDrawable(null)
        }
        holder.teamNameTextView.text = team.name
        holder.teamNationalityImageView.setImageResource(FlagHelper.getFlag(team.nationality, context))
        // The listener is dereferenced with !!, so it has to be registered before any row is
        // tapped. The callback receives the position captured at bind time.
        holder.itemView.setOnClickListener {
            teamClickListener!!.onTeamClickListener(position)
        }
        // Both views are set explicitly in each branch, so a recycled row never shows join and
        // status together.
        if(!myTeamIDs.contains(team.id)) {
            holder.teamMemberStatusTextView.visibility = View.GONE
            holder.teamMemberStatusJoinLayout.visibility = View.VISIBLE
            holder.teamMemberStatusJoinLayout.setOnClickListener {
                joinClickListener!!.onJoinClickListener(position)
            }
        }
        else {
            holder.teamMemberStatusJoinLayout.visibility = View.GONE
            holder.teamMemberStatusTextView.visibility = View.VISIBLE
            // Every ID in myTeamIDs needs a matching myTeams entry, since first() throws when
            // nothing matches. With several matches, the earliest wins. For example, if team 7 is
            // listed with status Member, the label shows the member string.
            val status = myTeams.filter { it.teamID == team.id }.first().teamMemberStatus
            when (status) {
                null -> {
                    holder.teamMemberStatusTextView.text = ""
                }
                MyTeam.TeamMemberStatus.TeamMemberStatusTeamManager -> {
                    holder.teamMemberStatusTextView.text = context.resources.getString(R.string.team_manager)
                }
                MyTeam.TeamMemberStatus.TeamMemberStatusMember -> {
                    holder.teamMemberStatusTextView.text = context.resources.getString(R.string.member)
                }
                MyTeam.TeamMemberStatus.TeamMemberStatusInvited -> {
                    holder.teamMemberStatusTextView.text = context.resources.getString(R.string.invited)
                }
                MyTeam.TeamMemberStatus.TeamMemberStatusRequested -> {
                    holder.teamMemberStatusTextView.text = context.resources.getString(R.string.requested)
                }
                else -> {
                    // A null or unlisted status leaves the label blank.
                    holder.teamMemberStatusTextView.text = ""
                }
            }
        }
    }
    override fun getItemCount(): Int {
        return teams.size
    }
    interface OnTeamClickListener {
        fun onTeamClickListener(position: Int)
    }
    interface OnJoinClickListener {
        fun onJoinClickListener(position: Int)
    }
}
