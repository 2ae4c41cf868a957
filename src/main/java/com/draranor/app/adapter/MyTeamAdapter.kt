/*
 * Binds a list of the user's teams to RecyclerView rows showing each team's picture, name, flag
 * and membership status. setMyTeams swaps in the whole list and redraws. Click, long-click and
 * accept callbacks are registered separately and each receives the row position. An invited
 * membership turns the row into an accept prompt with long-press enabled, while every other status
 * shows a text label and leaves long-press unconsumed.
 */
package com.draranor.app.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.draranor.app.R
import com.draranor.app.adapter.view.MyTeamViewHolder
import com.draranor.app.helper.FlagHelper
import com.draranor.app.model.MyTeam

class MyTeamAdapter : RecyclerView.Adapter<MyTeamViewHolder>() {
    private var myTeams = ArrayList<MyTeam>()
    private var myTeamClickListener: OnTeamClickListener? = null
    private var myTeamLongClickListener: OnTeamLongClickListener? = null
    private var acceptClickListener: OnAcceptClickListener? = null
    /**
     * Stores the caller's list itself, not a copy, and notifyDataSetChanged then rebinds every
     * visible row from it.
     */
    fun setMyTeams(myTeams: ArrayList<MyTeam>) {
        this.myTeams = myTeams
        notifyDataSetChanged()
    }
    fun setOnTeamClickListener(myTeamClickListener: OnTeamClickListener) {
        this.myTeamClickListener = myTeamClickListener
    }
    fun setOnTeamLongClickListener(myTeamLongClickListener: OnTeamLongClickListener) {
        this.myTeamLongClickListener = myTeamLongClickListener
    }
    fun setOnAcceptClickListener(acceptClickListener: OnAcceptClickListener) {
        this.acceptClickListener = acceptClickListener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyTeamViewHolder {
        val layout = R.layout.recyclerview_my_team
        val itemView = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return MyTeamViewHolder(itemView)
    }
    override fun onBindViewHolder(holder: MyTeamViewHolder, position: Int) {
        holder.resetView()
        val context = holder.itemView.context
        val myTeam = myTeams[position]
        // Rows are recycled, so for a team without a picture this clears any pending Glide load
        // and any image left from the team this holder last showed.
        if (myTeam.pictureUri != null) {
            Glide.with(context).load(myTeam.pictureUri).into(holder.myTeamImageView)
        } else {
            Glide.clear(holder.myTeamImageView)
            holder.myTeamImageView.setImageDrawable(null)
        }
        holder.myTeamNameTextView.text = myTeam.name
        holder.myTeamNationalityImageView.setImageResource(FlagHelper.getFlag(myTeam.nationality, context))
        // The listener is dereferenced with !!, so it has to be registered before any row is
        // tapped. The lambda captures the position as bound, and that is the value the callback
        // receives.
        holder.itemView.setOnClickListener {
            myTeamClickListener!!.onTeamClickListener(position)
        }
        // Invited rows show the accept layout and make a long press call the long-click listener,
        // returning true so the press is consumed.
        if(myTeam.teamMemberStatus == MyTeam.TeamMemberStatus.TeamMemberStatusInvited) {
            holder.myTeamMemberStatusAcceptLayout.visibility = View.VISIBLE
            holder.myTeamMemberStatusAcceptLayout.setOnClickListener {
                acceptClickListener!!.onAcceptClickListener(position)
            }
            holder.itemView.setOnLongClickListener {
                myTeamLongClickListener!!.onTeamLongClickListener(position)
                true
            }
        }
        else {
            holder.myTeamMemberStatusTextView.visibility = View.VISIBLE

            // Invited is handled above, so in this branch a null or any other unlisted status
            // leaves the label blank.
            when (myTeam.teamMemberStatus) {
                null -> {
                    holder.myTeamMemberStatusTextView.text = ""
                }
                MyTeam.TeamMemberStatus.TeamMemberStatusTeamManager -> {
                    holder.myTeamMemberStatusTextView.text = context.resources.getString(R.string.team_manager)
                }
                MyTeam.TeamMemberStatus.TeamMemberStatusMember -> {
                    holder.myTeamMemberStatusTextView.text = context.resources.getString(R.string.member)
                }
                MyTeam.TeamMemberStatus.TeamMemberStatusRequested -> {
                    holder.myTeamMemberStatusTextView.text = context.resources.getString(R.string.requested)
                }
                else -> {
                    holder.myTeamMemberStatusTextView.text = ""
                }
            }

            // Overwrites any long-click listener this recycled holder kept from an invited row.
            // Returning false leaves the press unhandled.
            holder.itemView.setOnLongClickListener {
                return@setOnLongClickListener false
            }
        }
    }
    override fun getItemCount(): Int {
        return myTeams.size
    }
    /**
     * Positions passed to these callbacks index the list given to setMyTeams.
     */
    interface OnTeamClickListener {
        fun onTeamClickListener(position: Int)
    }
    interface OnTeamLongClickListener {
        fun onTeamLongClickListener(position: Int)
    }
    interface OnAcceptClickListener {
        fun onAcceptClickListener(position: Int)
    }
}
