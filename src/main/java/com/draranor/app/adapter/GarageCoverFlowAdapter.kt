/*
 * Supplies the views for a cover-flow carousel of vehicles, one item per entry in vehicles. A
 * caller marks one position as selected through setSelectItem. getCoverFlowItem then draws that
 * item full size with its name, and draws every other item padded smaller with its name hidden.
 */
package com.draranor.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter

import com.draranor.app.R
import com.draranor.app.extentions.setImageVehicle
import com.draranor.app.model.Vehicle

class GarageCoverFlowAdapter(val context: Context, var vehicles: List<Vehicle>) : FancyCoverFlowAdapter() {
    /**
     * Position drawn as the highlighted item. It starts at the first vehicle and changes only
     * through setSelectItem, so a new value shows only once items are built again.
     */
    internal var selected: Int = 0
    fun setSelectItem(position: Int) {
        selected = position
    }
    override fun getCount(): Int {
        return if (vehicles ==  null || vehicles.isEmpty()) {
            0
        }
        else {
            vehicles.size
        }
    }
    override fun getItem(position: Int): Vehicle {
        return vehicles[position]
    }
    override fun getItemId(position: Int): Long {
        return vehicles[position].vehicleID.toLong()
    }
    /**
     * Inflates a fresh layout on every call rather than using reusableView, so each view starts
     * with the name visible and no padding before the selection check below.
     */
    override fun getCoverFlowItem(position: Int, reusableView: View?, parent: ViewGroup): View {
        val vehicle = vehicles[position]
        val view =  LayoutInflater.from(context).inflate(R.layout.listview_garage, parent, false)
        val vehicleImageView = view.findViewById<View>(R.id.img_vehicle) as ImageView
        val vehicleNameTextView = view.findViewById<View>(R.id.name_vehicle) as TextView
        vehicleNameTextView.visibility = View.VISIBLE
        vehicleNameTextView.text = vehicle.name
        vehicleImageView.setImageVehicle(context, vehicle)
        // Items other than the selected one are shrunk by padding and shown without a name
        if(selected != position) {
            vehicleImageView.setPadding(context.resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin),
                    context.resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin),
                    context.resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin),
                    context.resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin))
            // INVISIBLE rather than GONE keeps the space the name takes in the layout. For
            // example, with selected at 2, the item at 0 shows only its padded image.
            vehicleNameTextView.visibility = View.INVISIBLE
        }
        return view
    }
}
