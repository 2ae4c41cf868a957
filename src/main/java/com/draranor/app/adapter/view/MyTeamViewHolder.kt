/*
 * Holds the widgets of one row in the list of the user's own teams, each found by id once when the
 * holder is built and cast to its widget type, so binding code reuses them instead of searching
 * the layout again.
 */
package com.draranor.app.adapter.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.draranor.app.R

class MyTeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val myTeamImageView: ImageView = itemView.findViewById(R.id.my_team_image) as ImageView
    val myTeamNameTextView: TextView = itemView.findViewById(R.id.my_team_name) as TextView
    val myTeamNationalityImageView: ImageView = itemView.findViewById(R.id.my_team_nationality) as ImageView
    val myTeamMemberStatusTextView: TextView = itemView.findViewById(R.id.my_team_member_status_text_view) as TextView
    val myTeamMemberStatusAcceptLayout: LinearLayout = itemView.findViewById(R.id.my_team_member_status_accept_layout) as LinearLayout

    /**
     * Holders are recycled, so this should run before a new team is bound: it empties both images
     * and both texts and hides the status text and accept layout, leaving only what the next
     * binding turns back on.
     */
    fun resetView() {
        myTeamImageView.setImageDrawable(null)
        myTeamNameTextView.text = null
        myTeamNationalityImageView.setImageDrawable(null)
        myTeamMemberStatusTextView.text = null
        myTeamMemberStatusTextView.visibility = View.GONE
        myTeamMemberStatusAcceptLayout.visibility = View.GONE
    }
}
