/*
 * Shows a world leaderboard menu as one RecyclerView list with three sections: two fixed best-lap
 * entries, the play categories and the tracks. onCreate attaches an empty adapter and starts two
 * independent AQuery requests. Each response is parsed into a field and calls refreshRecyclerView,
 * which rebuilds the shared IndexPath from the current section sizes and notifies the adapter. The
 * adapter resolves every flat position through that IndexPath, both to choose a row layout and to
 * bind it. The row holders resolve their position again on tap to open a more detailed leaderboard
 * activity.
 */
package com.draranor.app.leaderboard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.apimanager.ApiSerializer;
import com.draranor.app.apimanager.PlayCategoryManager;
import com.draranor.app.apimanager.TrackManager;
import com.draranor.app.helper.IndexPath;
import com.draranor.app.helper.SettingHelper;
import com.draranor.app.model.PlayCategory;
import com.draranor.app.model.Track;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorldLeaderboardActivity extends BaseActivity {
    private LeaderBoardAdapter mLeaderboardAdapter;
    private RecyclerView mLeaderboardRecycler;
    ProgressBar loadingProgress;
    /**
     * Null until the first response arrives; getItemCount returns 0 while it is null, so the list
     * stays empty instead of resolving positions against missing data.
     */
    IndexPath indexPath;
    /**
     * Set by the play-category response and left unchanged (null on first load) if parsing fails;
     * read for section 1 sizes, binding and taps.
     */
    List<PlayCategory> playCategory;
    /**
     * Set by the tracks response under the same rules as playCategory, and read for section 2.
     */
    List<Track> tracks;
    AQuery aQuery;
    SettingHelper settingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_lreaderboard);
        loadingProgress = (ProgressBar) findViewById(R.id.progress);
        mLeaderboardRecycler = (RecyclerView) findViewById(R.id.leaderboard_recycler);
        // The adapter is attached before any data exists; it reports zero items until
        // refreshRecyclerView builds indexPath.
        mLeaderboardRecycler.setLayoutManager(new LinearLayoutManager(this));
        mLeaderboardAdapter = new LeaderBoardAdapter();
        mLeaderboardRecycler.setAdapter(mLeaderboardAdapter);
        settingHelper = new SettingHelper(this);
        aQuery = new AQuery(this);
        // The two requests run independently and may complete in either order; each callback
        // refreshes with whatever both fields hold at that moment, so the list is complete only
        // after the later one answers.
        getPlayModesData();
        getTracksData();
    }

    private void getPlayModesData() {
        PlayCategoryManager playCategoryManager = new PlayCategoryManager(getBaseContext());
        String playCategoryUrl = playCategoryManager.getPlayCategoryUrlString();
        aQuery.ajax(playCategoryUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Hidden on this response whatever its outcome, so the spinner disappears as soon
                // as either request answers, even while the other is still pending.
                loadingProgress.setVisibility(View.GONE);
                if (json != null) {
                    try {
                        // The payload's list sits under the "response" key; a missing key or a
                        // value that is not an array throws JSONException.
                        PlayCategory[] retrievedPlayCategories = ApiSerializer.getPlayCategoryFromJson(json.getJSONArray("response"));
                        playCategory = Arrays.asList(retrievedPlayCategories);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(WorldLeaderboardActivity.this, "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                    }
                    // Runs even after a parse failure, so the other section still shows; this
                    // section then keeps its previous list, or 0 rows if it was never loaded.
                    refreshRecyclerView();
                } else {
                    // A missing response body reaches here; a body that fails to parse shows the
                    // same message above.
                    Toast.makeText(WorldLeaderboardActivity.this, "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getTracksData() {
        TrackManager trackManager = new TrackManager(getBaseContext());
        String allTracksUrl = trackManager.getAllTracksUrlString();
        aQuery.ajax(allTracksUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("url", url);
                loadingProgress.setVisibility(View.GONE);
                if (json != null) {
                    try {
                        // Same parsing and error handling as the play-category request, but
                        // filling tracks.
                        Track[] retrievedTracks = ApiSerializer.getTracksFromJson(json.getJSONArray("response"));
                        tracks = Arrays.asList(retrievedTracks);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(WorldLeaderboardActivity.this, "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                    }
                    refreshRecyclerView();
                } else {
                    Toast.makeText(WorldLeaderboardActivity.this, "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void refreshRecyclerView() {
        // Section sizes in display order: best lap is fixed at 2 rows (championship and teams, see
        // BestLapHolder.bindView), then categories, then tracks, with 0 for a list not yet loaded.
        // For example, 3 categories and no tracks yet gives [2, 3, 0].
        List<Integer> sectionArray = Arrays.asList(2,
                (playCategory != null) ? playCategory.size() : 0, (tracks != null) ? tracks.size() : 0);
        indexPath = new IndexPath(sectionArray);
        // A full reset is used because both list sizes, and so every later position, may change
        // between calls.
        mLeaderboardAdapter.notifyDataSetChanged();
    }


    class LeaderBoardAdapter extends RecyclerView.Adapter {
        /**
         * The view types are distinct non-zero values, so none of them equals the 0 that the super
         * getItemViewType returns.
         */
        private static final int SECTION = 11;
        private static final int BEST_LAP_ROW = 12;
        private static final int PLAY_MODE_ROW = 13;
        private static final int TRACK_ROW = 14;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == SECTION) {
                View sectionHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_section, parent, false);
                return new SectionHolder(sectionHolderView);
            } else if (viewType == BEST_LAP_ROW) {
                View bestLapHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_best_lap, parent, false);
                return new BestLapHolder(bestLapHolderView);
            } else if (viewType == PLAY_MODE_ROW) {
                View playModeHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_play_category, parent, false);
                return new PlayModeHolder(playModeHolderView);
            }
            // Any other view type, including the super fallback from getItemViewType, gets the
            // track row layout.
            View trackHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_track, parent, false);
            return new TrackHolder(trackHolderView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each flat adapter position maps to a section and row; a row of -1 marks that
            // section's header.
            IndexPath indexPaths = indexPath.getIndexPath(position);
            // Binding needs the mapped position and the holder class to agree; if they disagree
            // the holder keeps whatever it showed before.
            if (indexPaths.getRow() == -1 && holder instanceof SectionHolder) {
                SectionHolder sectionHolder = (SectionHolder) holder;
                switch (indexPaths.getSection()) {
                    case 0:
                        sectionHolder.sectionTitleText.setText("BEST LAP");
                        break;
                    case 1:
                        sectionHolder.sectionTitleText.setText("Acceleration Contests");
                        break;
                    case 2:
                        sectionHolder.sectionTitleText.setText("TRACKS");
                        break;
                }
            } else if (indexPaths.getSection() == 0 && holder instanceof BestLapHolder) {
                setBestLapRowView(indexPaths.getRow(), (BestLapHolder) holder);
            } else if (indexPaths.getSection() == 1 && holder instanceof PlayModeHolder) {
                // The row indexes the list directly, so indexPath must be rebuilt whenever the
                // list changes, which both callbacks do through refreshRecyclerView.
                PlayCategory category = playCategory.get(indexPaths.getRow());
                setPlayModeRowView(category, (PlayModeHolder) holder);
            } else if (indexPaths.getSection() == 2 && holder instanceof TrackHolder) {
                Track track = tracks.get(indexPaths.getRow());
                setTrackRowView(track, (TrackHolder) holder);
            }
        }

        private void setBestLapRowView(int row, BestLapHolder holder) {
            holder.bindView(row);
        }

        private void setPlayModeRowView(PlayCategory playCategory, PlayModeHolder playCategoryHolder) {
            playCategoryHolder.playModeText.setText(playCategory.getName());
            // The category supplies its thumbnail as a drawable resource ID, not a URL.
            playCategoryHolder.iconImage.setImageResource(playCategory.getThumbnailImage());
        }

        private void setTrackRowView(Track track, TrackHolder trackHolder) {
            trackHolder.trackNameLabel.setText(track.getName());
            trackHolder.trackLocationLabel.setText(track.getLocation());
            if (track.getPictureUrl() != null) {
                // The cached placeholder bitmap is shown while the picture loads, and its width
                // sets the target width for the loaded image; the fallback resource is used if the
                // download fails.
                Bitmap bp = aQuery.getCachedImage(R.drawable.track_placeholder);
                String url = track.getPictureUrl().toString();
                ImageOptions options = new ImageOptions();
                options.animation = AQuery.FADE_IN;
                options.preset = bp;
                options.fallback = R.drawable.track_placeholder;
                options.targetWidth = bp.getWidth();
                aQuery.id(trackHolder.trackImageView).image(url, options);
            } else {
                // Recycled holders get the placeholder explicitly here, otherwise a previous
                // track's picture would remain on a track that has none.
                aQuery.id(trackHolder.trackImageView).image(R.drawable.track_placeholder);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Must map positions exactly as onBindViewHolder does, so the holder created for a
            // type passes that method's instanceof checks.
            IndexPath indexPaths = indexPath.getIndexPath(position);
            if (indexPaths.getRow() == -1) {
                return SECTION;
            } else {
                switch (indexPaths.getSection()) {
                    case 0:
                        return BEST_LAP_ROW;
                    case 1:
                        return PLAY_MODE_ROW;
                    case 2:
                        return TRACK_ROW;
                }
            }
            // Reached only for a section above 2, which refreshRecyclerView never creates.
            return super.getItemViewType(position);
        }


        @Override
        public int getItemCount() {
            if (indexPath == null) {
                return 0;
            }
            return indexPath.getTotalIndexPathSize();
        }

        class SectionHolder extends RecyclerView.ViewHolder {
            private TextView sectionTitleText;

            public SectionHolder(View itemView) {
                super(itemView);
                sectionTitleText = (TextView) itemView.findViewById(R.id.section_text);
            }

        }

        class PlayModeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView playModeText;
            private ImageView iconImage;

            public PlayModeHolder(View itemView) {
                super(itemView);
                playModeText = (TextView) itemView.findViewById(R.id.tv_play_category);
                iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);
                // Set once here because every play-category row opens the same screen and only the
                // selected item differs.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is resolved at tap time rather than stored at bind time, so it
                // follows the holder's current layout position after a data refresh.
                IndexPath indexPaths = indexPath.getIndexPath(getLayoutPosition());
                PlayCategory category = playCategory.get(indexPaths.getRow());
                Intent intent = new Intent(WorldLeaderboardActivity.this, PlayModeLeaderboardActivity.class);
                // The selected category's ID and name travel to the next screen as intent extras.
                intent.putExtra("playCategoryID", category.getCategoryID());
                intent.putExtra("playCategoryName", category.getName());
                startActivity(intent);
            }
        }

        class TrackHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView trackNameLabel;
            private TextView trackLocationLabel;
            private ImageView trackImageView;

            public TrackHolder(View itemView) {
                super(itemView);
                trackNameLabel = (TextView) itemView.findViewById(R.id.track_name_label);
                trackLocationLabel = (TextView) itemView.findViewById(R.id.track_location_label);
                trackImageView = (ImageView) itemView.findViewById(R.id.track_image);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Same tap-time lookup as PlayModeHolder, here against section 2 and the tracks
                // list.
                IndexPath indexPaths = indexPath.getIndexPath(getLayoutPosition());
                Track track = tracks.get(indexPaths.getRow());
                Intent intent = new Intent(WorldLeaderboardActivity.this, TrackLeaderboardActivity.class);
                intent.putExtra("trackID", track.getTrackID());
                intent.putExtra("trackName", track.getName());
                startActivity(intent);
            }
        }

        class BestLapHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView sessionTextView;
            private ImageView logoImageView;

            /**
             * No listener is set here because each of the two rows chooses its own target in
             * bindView.
             */
            BestLapHolder(View itemView) {
                super(itemView);
                sessionTextView = (TextView) itemView.findViewById(R.id.best_lap_session_tv);
                logoImageView = (ImageView) itemView.findViewById(R.id.best_lap_logo_iv);
            }

            @Override
            public void onClick(View v) {
                Intent bestLapsIntent = new Intent(WorldLeaderboardActivity.this, BestLapChampionshipActivity.class);
                startActivity(bestLapsIntent);
            }

            void bindView(int position) {
                // Row 0 opens the best-lap championship with this holder as the listener, and row
                // 1 installs a separate listener for the teams leaderboard. The listener is reset
                // on every bind because a recycled holder may previously have served the other
                // row.
                switch (position) {
                    case 0:
                        logoImageView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.logo_blue_no_text));
                        sessionTextView.setText(getString(R.string.title_activity_best_lap_championship));
                        itemView.setOnClickListener(this);
                        break;
                    case 1:
                        logoImageView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.team_icon_720));
                        sessionTextView.setText(getString(R.string.label_teams));
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent teamIntent = new Intent(WorldLeaderboardActivity.this, TeamsLeaderBoardActivity.class);
                                startActivity(teamIntent);
                            }
                        });
                        break;
                }
            }
        }
    }
}
