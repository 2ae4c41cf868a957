/*
 * Shows two tutorial videos as a thumbnail and a title each, and opens the chosen video's link
 * when a thumbnail is clicked. onCreate inflates the layout and then fills the views from three
 * parallel arrays, loading thumbnails through Picasso. playVideo maps the clicked view's id to a
 * URL index and starts a view intent for it. onStart reports a "Tutorial" screen view to Google
 * Analytics, and onStop tells EasyTracker the activity stopped.
 */
package com.draranor.app.tutorial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.squareup.picasso.Picasso;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;

/**
 * An activity class for displaying tutorial videos from youtube
 *
 */
public class TutorialActivity extends BaseActivity {

    ImageView ivVideo1;
    ImageView ivVideo2;
    ImageView ivVideo3;

    TextView title1Text;
    TextView title2Text;

    /**
     * URLs, thumbnails and titles are parallel arrays: the same index describes one video, so all
     * three must keep the same order and length.
     */
    String[] videoURLs =  new String[] { "https://www.youtube.com/watch?v=92Xo9ZwbCz4",
            "https://www.youtube.com/watch?v=whkz62IGlIs" };

    String[] videoThumbnails = new String[] { "http://img.youtube.com/vi/92Xo9ZwbCz4/hqdefault.jpg",
            "http://img.youtube.com/vi/whkz62IGlIs/hqdefault.jpg"};

    String[] videoTitles = new String[] { "Overview of the World Motor Racing Club",
                                            "World Motor Racing Club AccelerationTest 0-50 kph" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Must run after setContentView, because findViewById only finds views in the layout that
        // has been inflated.
        bindWidget();
    }

    private void bindWidget() {

        ivVideo1 = (ImageView) findViewById(R.id.iv_video1);
        ivVideo2 = (ImageView) findViewById(R.id.iv_video2);

        title1Text = (TextView) findViewById(R.id.tx_video1);
        title2Text = (TextView) findViewById(R.id.tx_video2);

        // Title 0 goes to the first thumbnail's text and title 1 to the second, matching the array
        // order.
        title1Text.setText(videoTitles[0]);
        title2Text.setText(videoTitles[1]);

        // Set up the video thumbnail images
        Picasso.with(this)
                .load(videoThumbnails[0])
                .into(ivVideo1);

        // Loads the second thumbnail asynchronously, the same way as the first.
        Picasso.with(this)
                .load(videoThumbnails[1])
                .into(ivVideo2);

    }

    /**
     * A method to launch a video in an URI.
     *
     * @param view the clicked video thumbnail
     */
    public void playVideo(View view) {

        Intent intent = null;

        // The clicked view's id picks the URL index: clicking iv_video1 opens videoURLs[0], and
        // clicking iv_video2 opens videoURLs[1].
        switch (view.getId()) {

            case R.id.iv_video1:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURLs[0]));
                break;
            case R.id.iv_video2:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURLs[1]));
                break;
        }

        // ACTION_VIEW with a web URI lets the system choose an app that can open the link.
        startActivity(intent);

    }

    @Override
    protected void onStart() {
        super.onStart();

        Tracker t = EasyTracker.getInstance(this);
        // The screen name is set on the tracker before the hit is sent, so the app view below is
        // recorded under "Tutorial".
        t.set(Fields.SCREEN_NAME, "Tutorial");
        t.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }


}
