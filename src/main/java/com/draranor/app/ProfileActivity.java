/*
 * Shows and edits the signed-in user's profile: name, birth date, country and home track. On
 * creation it binds the fields, then starts a user request and a track-list request. The user
 * response fills the form through updateProfileView, and the track response builds the name,
 * location labels used by the home-track picker. Clicks or focus on the country, date and
 * home-track fields open pickers whose choices go into both the field and the shared user object,
 * and each click or focus change first copies the typed name into user. Saving posts the user's
 * fields, and the activity closes once the server reports success.
 */
package com.draranor.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.draranor.app.apimanager.ApiSerializer;
import com.draranor.app.apimanager.TrackManager;
import com.draranor.app.apimanager.UserManager;
import com.draranor.app.dialogs.DatePickerDialogFragment;
import com.draranor.app.dialogs.interfaces.OnPickDateListener;
import com.draranor.app.helper.Country;
import com.draranor.app.login.picker.CountryPickerFragment;
import com.draranor.app.login.picker.OftenPickerFragment;
import com.draranor.app.model.Track;
import com.draranor.app.model.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, focus and date-pick listener, so one set of handlers serves all the
 * fields, dispatching on view id.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,OnPickDateListener {


    private ProgressBar mProgressBar;
    private EditText mNameEditText;
    private EditText mDateEditText;
    private EditText mCountryEditText;
    private EditText mHomeTrackEditText;
    /**
     * Null until a successful user response. Every handler that writes to it checks for null
     * first, so picks made before loading show in the fields but are not kept.
     */
    private User user = null;
    DateTime pickUserDate;
    private AQuery mAQuery;
    /**
     * Snapshot of stockTracks taken each time the track picker opens; the picker's which positions
     * index into it.
     */
    String trackNames[];
    /**
     * Country names loaded once in onCreate; the country picker's positions index into this array.
     */
    String countries[];
    /**
     * Set by each track response as a fixed-size list view over the parsed array; null until one
     * arrives.
     */
    List<Track> tracks;
    /**
     * One label per parsed track, in the form name, location and in track order. Non-empty means
     * some track response has brought tracks.
     */
    List<String> stockTracks;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.countries = Country.allCountryNames(this);
        stockTracks = new ArrayList<>();
        this.mAQuery = new AQuery(this);
        // bindWidgetView must run before loadProfile, which shows mProgressBar; mAQuery must also
        // exist before the track request that loadProfile issues.
        bindWidgetView();
        loadProfile();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen without saving.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // The name field has no listener of its own, so its text is read here, before any picker
        // opens or a save is posted.
        if (user != null) user.setName(String.valueOf(mNameEditText.getText()));
        switch (v.getId()) {
            case R.id.profile_country:
                onClickCountry();
                hideKeyboard();
                break;
            case R.id.profile_home_track:
                onClickHomeTrack();
                hideKeyboard();
                break;
            case R.id.profile_date:
                onClickDateOfBirth();
                break;
            case R.id.profile_button_save:
                // Nothing to save until the profile has loaded
                if (user == null) break;
                hideKeyboard();
                onClickSaveProfile();
                // The spinner shown here is hidden again in callbackUpdate.
                mProgressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus moving to another field also keeps the typed name, the same way a click does.
        if (user != null) user.setName(String.valueOf(mNameEditText.getText()));
        switch (v.getId()) {
            case R.id.profile_country:
                if (hasFocus) {
                    hideKeyboard();
                    onClickCountry();
                } else {
                    hideKeyboard();
                }
                break;
            case R.id.profile_home_track:
                if (hasFocus) {
                    hideKeyboard();
                    onClickHomeTrack();
                } else {
                    hideKeyboard();
                }
                break;
            case R.id.profile_date:
                // The date field opens its dialog on focus but does not hide the keyboard, unlike
                // the two picker fields.
                if (hasFocus){
                    onClickDateOfBirth();
                }
                break;
        }
    }

    private void onClickHomeTrack(){
        // The picker opens once any track label is loaded. Otherwise the list is fetched, and the
        // fetch callback calls this method again if it brought any track.
        if (stockTracks.size() > 0) {

            // toArray fills the array sized to the list, so trackNames indexes match the picker's
            // `which` positions.
            this.trackNames = new String[stockTracks.size()];
            this.trackNames = stockTracks.toArray(trackNames);

            OftenPickerFragment oftenPickerFragment = new OftenPickerFragment();
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.title_activity_track_select));
            args.putStringArray("often", trackNames);

            oftenPickerFragment.setArguments(args);
            oftenPickerFragment.setCallBack(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mHomeTrackEditText.setText(trackNames[which]);
                                                    // tracks is non-null here because labels are only
                                                    // added to stockTracks after tracks has been
                                                    // assigned.
                                                    for (Track track:tracks){

                                                        // Finds the chosen track by rebuilding the same
                                                        // name, location label. If several tracks share a
                                                        // label, the last one in the list sets the home
                                                        // track.
                                                        if (user != null && String.format("%s, %s",track.getName(),track.getLocation()).equals(trackNames[which])){
                                                            user.setHomeTrack(track.getTrackID());
                                                        }
                                                    }
                                                }

                                            }
            );
            oftenPickerFragment.show(getSupportFragmentManager(), "Often Picker");

        }else{
            // Tracks not loaded yet: fetch them, then reopen the picker
            mProgressBar.setVisibility(View.VISIBLE);
            updateTracksData();
        }

    }

    /**
     * Sends the same request as getTracksData, but on success it reopens the home-track picker
     * instead of filling the field. Its labels are appended to stockTracks.
     */
    private  void updateTracksData() {

        TrackManager trackManager = new TrackManager(getBaseContext());
        String url = trackManager.getAllTracksUrlString();

        mAQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("url", url);


                if (json != null) {
                    try {

                        Track[] retrievedTracks = ApiSerializer.getTracksFromJson(json.getJSONArray("response"));
                        tracks = Arrays.asList(retrievedTracks);

                        for (Track track:tracks){
                            stockTracks.add(String.format("%s, %s",track.getName(),track.getLocation()));
                        }
                        // On this second call onClickHomeTrack takes its first branch and shows
                        // the picker.
                        if (!stockTracks.isEmpty()) onClickHomeTrack();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.wtf(getPackageName(), "Error:" + status.getCode());
                }

                // Runs whether the response parsed or not, so the spinner shown by
                // onClickHomeTrack is cleared either way.
                mProgressBar.setVisibility(View.GONE);

            }

        });

    }



    private void onClickCountry() {

        CountryPickerFragment countryPickerFragment = new CountryPickerFragment();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.label_country));
        args.putStringArray("countries", countries);

        countryPickerFragment.setArguments(args);
        countryPickerFragment.setCallBack(new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  mCountryEditText.setText(countries[which]);

                                                  // The field shows the country name, while user
                                                  // stores the code looked up from that name.
                                                  if (user != null) user.setNationality(Country.codeFromName(ProfileActivity.this,countries[which]));

                                              }

                                          }
        );
        countryPickerFragment.show(getSupportFragmentManager(), "Country Picker");
    }


    private void onClickDateOfBirth() {
        // With a stored birth date the dialog opens on it; otherwise the no-argument dialog is
        // used.
        if (user != null && user.getDateOfBirth() != null) {

            Calendar c = new GregorianCalendar();
            c.setTime(user.getDateOfBirth());

            DateTime userDate = new DateTime(c.getTime());

            pickUserDate = userDate;

            // The Date to Calendar to DateTime to Date conversions keep the same instant, so the
            // dialog starts on the stored date.
            DatePickerDialogFragment dialog = DatePickerDialogFragment.Companion.newInstance(new Date(userDate.getMillis()));
            dialog.show(getSupportFragmentManager(), "DateDialog");
        }else {
            DatePickerDialogFragment dialog = new DatePickerDialogFragment();
            dialog.show(getSupportFragmentManager(), "DateDialog");
        }

    }


    @Override
    public void onPickerDateListener(@NotNull DateTime date) {
        if (user != null) {

            pickUserDate = date;

            // Joda months run 1 to 12 and Calendar months 0 to 11, so a pick of 3 March gives
            // month 2, which is Calendar.MARCH. The time is local midnight of that day.
            Calendar c = new GregorianCalendar(date.getYear(),
                    date.getMonthOfYear() - 1, date.getDayOfMonth());
            user.setDateOfBirth(c.getTime());
        }

        // Refreshes every field from user, so the date field shows the new date. Before the user
        // has loaded, nothing changes and the picked date is not shown.
        updateProfileView();


    }

    private void updateProfileView(){
        if (user != null) {
            // Default date style for the device's default locale.
            DateFormat formatter = SimpleDateFormat.getDateInstance();

            mNameEditText.setText(user.getName());
            // A user who has not given a birth date yet has none to show
            if (user.getDateOfBirth() != null) mDateEditText.setText(formatter.format(user.getDateOfBirth()));
            mCountryEditText.setText(Country.nameFromCode(this, user.getNationality()));
            // The track list may have arrived before the user
            if (tracks != null) {
                for (Track track : tracks) {
                    // Matches by id; if several tracks match, the last one's label stays in the
                    // field.
                    if (track.getTrackID() == user.getHomeTrack()) {
                        mHomeTrackEditText.setText(String.format("%s, %s", track.getName(), track.getLocation()));
                    }
                }
            }
        }
    }

    /**
     * The user and track requests run independently. The home-track field is filled by whichever
     * of the two arrives last.
     */
    private void loadProfile() {
        // This spinner is hidden by the track response in getTracksData, not by the user response.
        mProgressBar.setVisibility(View.VISIBLE);

        UserManager userManager = new UserManager(this);

        userManager.getMeWithSuccess();

        getTracksData();
    }

    private void bindWidgetView() {
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mNameEditText = (EditText) findViewById(R.id.profile_name);
        mDateEditText = (EditText) findViewById(R.id.profile_date);
        mCountryEditText = (EditText) findViewById(R.id.profile_country);
        mHomeTrackEditText = (EditText) findViewById(R.id.profile_home_track);

        ((Button) findViewById(R.id.profile_button_save)).setOnClickListener(this);
        // Each picker field gets both listeners: a tap on an already-focused field opens its
        // picker through onClick, while moving focus in opens it through onFocusChange.
        mDateEditText.setOnClickListener(this);
        mDateEditText.setOnFocusChangeListener(this);
        mCountryEditText.setOnClickListener(this);
        mCountryEditText.setOnFocusChangeListener(this);
        mHomeTrackEditText.setOnClickListener(this);
        mHomeTrackEditText.setOnFocusChangeListener(this);
    }

    /**
     * Handles a user response. Only when success is true is user replaced from the response object
     * and the form refilled. A null body, a missing success key or a false flag leaves user
     * unchanged, and the spinner is not touched here.
     */
    public void callback(String url, JSONObject json, AjaxStatus status) {

        if (json != null) {

            //successful ajax call, show status code and json content

            Log.d("callback", status.getCode() + ":" + json.toString());

            try {
                boolean success = json.getBoolean("success");
                if (success) {
                    user = ApiSerializer.getUserFromJson(json.getJSONObject("response"));
                    updateProfileView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles the save response. The spinner is cleared first, then the screen closes only on
     * success; on failure or with no body the form stays open so the user can save again.
     */
    public void callbackUpdate(String url, JSONObject json, AjaxStatus status) {

        mProgressBar.setVisibility(View.GONE);

        if (json != null) {
            //successful ajax call, show status code and json content
            Log.d("callbackUpdate", status.getCode() + ":" + json.toString());
            try {
                boolean success = json.getBoolean("success");
                if (success) {
                    finish();
                } else {
                    Log.d("callbackUpdate", "FAIL");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches all tracks at load time and fills stockTracks. When user is already known, it also
     * fills the home-track field.
     */
    private  void getTracksData() {

        TrackManager trackManager = new TrackManager(getBaseContext());
        String url = trackManager.getAllTracksUrlString();

        mAQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("url", url);


                if (json != null) {
                    try {

                        Track[] retrievedTracks = ApiSerializer.getTracksFromJson(json.getJSONArray("response"));
                        tracks = Arrays.asList(retrievedTracks);

                        for (Track track:tracks){

                            stockTracks.add(String.format("%s, %s",track.getName(),track.getLocation()));

                           // This match runs when user is already set; otherwise updateProfileView fills the field.
                           if (user != null && track.getTrackID() == user.getHomeTrack()){
                               mHomeTrackEditText.setText(String.format("%s, %s",track.getName(),track.getLocation()));
                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.wtf(getPackageName(), "Error:" + status.getCode());
                }



                // The spinner from loadProfile is hidden here whether or not the response parsed.
                mProgressBar.setVisibility(View.GONE);

            }

        });

    }

    private void hideKeyboard() {
        // Only hide the keyboard when some view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The focused view supplies the window token that hideSoftInputFromWindow needs, which
            // is why a focused view is required.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void onClickSaveProfile() {
        UserManager userManager = new UserManager(this);

        // onClick calls this only once user is loaded. The name comes from the edit text through
        // the sync at the start of onClick.
        userManager.postUpdateWithSuccess(user.getName(), user.getNationality(), user.getDateOfBirth(), user.getHomeTrack());
    }
}
