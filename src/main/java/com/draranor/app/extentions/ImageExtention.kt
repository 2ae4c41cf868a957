/*
 * Loads a vehicle's picture into an ImageView with Picasso, choosing the placeholder drawable from
 * the vehicle type code.
 */
package com.draranor.app.extentions

import android.content.Context
import android.widget.ImageView

import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.draranor.app.R
import com.draranor.app.model.Vehicle

fun ImageView.setImageVehicle(context: Context, vehicle: Vehicle) {
    // Load vehicle picture (1 = bike, 2 = car)
    when (vehicle.vehicleType.type) {
        // Any type code other than 1 or 2 matches no branch, so the view is left unchanged.
        1 -> {
            // NO_CACHE makes Picasso skip its disk cache and fetch from the network, and the
            // vehicleID tag lets these requests be paused or cancelled as a group.
            Picasso.with(context).load(vehicle.pictureUrl.toString())
                    .placeholder(R.drawable.bike_placeholder)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .tag(vehicle.vehicleID)
                    .into(this);
        }
        2 -> {
            Picasso.with(context).load(vehicle.pictureUrl.toString())
                    .placeholder(R.drawable.car_placeholder)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .tag(vehicle.vehicleID)
                    .into(this);
        }
    }
}
