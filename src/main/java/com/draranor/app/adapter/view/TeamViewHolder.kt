/*
 * Caches the image, name, nationality image, member status text and join layout of one team row,
 * each looked up by id once per inflated row and cast to its widget type.
 */
package com.draranor.app.adapter.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.draranor.app.R

class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val teamImageView: ImageView = itemView.findViewById(R.id.team_image) as ImageView
    val teamNameTextView: TextView = itemView.findViewById(R.id.team_name) as TextView
    val teamNationalityImageView: ImageView = itemView.findViewById(R.id.team_nationality) as ImageView
    val teamMemberStatusTextView: TextView = itemView.findViewById(R.id.team_member_status_text_view) as TextView
    val teamMemberStatusJoinLayout: LinearLayout = itemView.findViewById(R.id.team_member_status_join_layout) as LinearLayout

    /**
     * Clears images and texts and hides the status text and join layout, so a reused row shows
     * nothing of the previous team until binding code fills in and reveals the parts the new team
     * needs.
     */
    fun resetView() {
        teamImageView.setImageDrawable(null)
        teamNameTextView.text = null
        teamNationalityImageView.setImageDrawable(null)
        teamMemberStatusTextView.text = null
        teamMemberStatusTextView.visibility = View.GONE
        teamMemberStatusJoinLayout.visibility = View.GONE
    }
}
