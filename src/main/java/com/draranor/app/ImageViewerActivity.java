package com.draranor.app;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;
import com.draranor.app.helper.Country;
import com.draranor.app.helper.FlagHelper;

/**
 * Shows a leaderboard entry's vehicle picture with the rider's name, flag and country. Reads the
 * extras "imageName", "imageURL" and "country" (a nationality code).
 */
public class ImageViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        String country = getIntent().getStringExtra("country");

        ((TextView) findViewById(R.id.tv_image_name)).setText(getIntent().getStringExtra("imageName"));
        ((TextView) findViewById(R.id.tv_image_country)).setText(Country.nameFromCode(this, country));
        ((ImageView) findViewById(R.id.iv_image_flag)).setImageResource(FlagHelper.getFlag(country, this));

        // The placeholder stays when the picture can't be fetched.
        Picasso.with(this).load(getIntent().getStringExtra("imageURL"))
                .placeholder(R.drawable.logo_blue_no_text)
                .error(R.drawable.logo_blue_no_text)
                .into((ImageView) findViewById(R.id.iv_image));
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
