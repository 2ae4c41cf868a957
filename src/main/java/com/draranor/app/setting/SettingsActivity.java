/*
 * Shows the signed-in user's name and email and lets them change locally stored preferences:
 * display unit, vibration, speech, video recording and a pause length of 1, 3 or 5 seconds. Each
 * control is set from SettingHelper before its listener is attached, and each listener writes the
 * new value straight back. The profile is fetched in onCreate and again in every onResume, and
 * callback fills in the name and email on success. A failed answer with status 401 shows a dialog
 * whose only button signs the user out and restarts the app at RootActivity.
 */
package com.draranor.app.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.draranor.app.BaseActivity;
import com.draranor.app.ProfileActivity;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.SubscriptionsActivity;
import com.draranor.app.apimanager.ApiAuthentication;
import com.draranor.app.apimanager.ApiSerializer;
import com.draranor.app.apimanager.FacebookManager;
import com.draranor.app.apimanager.UserManager;
import com.draranor.app.helper.SettingHelper;
import com.draranor.app.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{


    SettingHelper settingHelper;
    TextView tvUsername,tvUserEmail,tvCurrentPackage, btnEditProfile;
    Switch swVibration, swSpeech, swDisplayUnit, swVideoRecord;
    RadioGroup rgPauseDuration;
    RadioButton rbPause1S, rbPause3S, rbPause5S;
    ApiAuthentication apiAuthentication;
    /**
     * Set only by a successful callback; setupProfileView reads it and so runs only after that
     * assignment.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The order matters: settingHelper must exist and the widgets must be bound before
        // settingUpWidget reads stored values into them.
        bindSharedPreferences();
        bindWidget();
        settingUpWidget();



        // onResume repeats this load, so the name and email are fetched again whenever the screen
        // comes back into view, such as after ProfileActivity closes.
        loadProfile();
    }


    private void loadProfile() {
        new UserManager(this).getMeWithSuccess();
    }

    private void setupProfileView() {
        tvUsername.setText(user.getName());
        tvUserEmail.setText(user.getEmail());
    }


    private void bindSharedPreferences() {
        settingHelper = new SettingHelper(this);
        apiAuthentication = new ApiAuthentication(this);
    }

    private void bindWidget() {
        tvUsername = (TextView) findViewById(R.id.SettingsActivity_tv_username);
        tvUserEmail = (TextView) findViewById(R.id.SettingsActivity_tv_user_email);

        swDisplayUnit = (Switch) findViewById(R.id.SettingsActivity_sw_display_unit);
        swVibration  = (Switch) findViewById(R.id.SettingsActivity_sw_vibration);
        swSpeech = (Switch) findViewById(R.id.SettingsActivity_sw_speech);
        swVideoRecord = (Switch) findViewById(R.id.sw_video_record);
        rgPauseDuration = (RadioGroup) findViewById(R.id.SettingsActivity_rg_pause_duration);
        rbPause1S = (RadioButton) findViewById(R.id.SettingsActivity_rb_pause_1s);
        rbPause3S = (RadioButton) findViewById(R.id.SettingsActivity_rb_pause_3s);
        rbPause5S = (RadioButton) findViewById(R.id.SettingsActivity_rb_pause_5s);
        btnEditProfile = (TextView) findViewById(R.id.SettingsActivity_tv_edit_profile);
        btnEditProfile.setOnClickListener(this);
    }

    /**
     * Each step checks its control from the stored value before attaching its listener, so
     * restoring the saved state never writes back; later user changes are saved immediately.
     */
    private void settingUpWidget() {

        settingUpDisplayUnit();

        settingUpVibration();

        settingUpSpeech();

        settingUpPauseDuration();

        settingUpVideoRecord();
    }

    /**
     * Only the stored values 1, 3 and 5 map to a button; any other value leaves all three
     * unchecked until the user picks one.
     */
    private void settingUpPauseDuration() {
        if (settingHelper.getSettingPauseDuration() == 1) {
            rbPause1S.setChecked(true);
        } else
        if (settingHelper.getSettingPauseDuration() == 3) {
            rbPause3S.setChecked(true);
        } else
        if (settingHelper.getSettingPauseDuration() == 5) {
            rbPause5S.setChecked(true);
        }
        rgPauseDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.SettingsActivity_rb_pause_1s:
                        settingHelper.setSettingPauseDuration(1);
                        break;
                    case R.id.SettingsActivity_rb_pause_3s:
                        settingHelper.setSettingPauseDuration(3);
                        break;
                    case R.id.SettingsActivity_rb_pause_5s:
                        settingHelper.setSettingPauseDuration(5);
                        break;
                    // Any other id, such as the -1 a RadioGroup reports when its check is cleared,
                    // leaves the stored duration unchanged.
                    default:break;
                }
            }
        });
    }

    private void settingUpSpeech() {

        swSpeech.setChecked(settingHelper.isSettingSpeech());

        swSpeech.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                   settingHelper.setSettingSpeech(true);
                } else {
                    settingHelper.setSettingSpeech(false);
                }
            }
        });
    }

    private void settingUpVibration() {
        swVibration.setChecked(settingHelper.isSettingVibration());

        swVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settingHelper.setSettingVibration(true);
                } else {
                    settingHelper.setSettingVibration(false);
                }
            }
        });
    }

    private void settingUpDisplayUnit() {
        // A checked switch means kilometres; unchecking it stores false for the km setting.
        swDisplayUnit.setChecked(settingHelper.getSettingDisplayUnitKm());

        swDisplayUnit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settingHelper.setSettingDisplayUnitKm(true);
                } else {
                    settingHelper.setSettingDisplayUnitKm(false);
                }
            }
        });
    }

    private void settingUpVideoRecord() {
        swVideoRecord.setChecked(settingHelper.isVideoRecord());

        swVideoRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settingHelper.setVideoRecord(true);
                } else {
                    settingHelper.setVideoRecord(false);
                }
            }
        });
    }

    public void subscribe(View view) {
        startActivity(new Intent(this,SubscriptionsActivity.class));
    }

    /**
     * The steps run in order: the Facebook session is logged out, stored authentication is
     * cleared, then RootActivity starts with CLEAR_TASK and NEW_TASK, which removes this and every
     * other activity in the task so Back cannot return to signed-in screens. The view argument is
     * never read, which lets the 401 dialog call this with null.
     */
    public void signout(View view) {
        FacebookManager.INSTANCE.callFacebookLogout(this);
        apiAuthentication.clear();
        Intent intent = new Intent(this, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Logs four of the five stored settings under one tag; the video-record flag is not included.
     */
    private void printSettings() {
        Log.i("WMRC","setting_display_unit_km_boolean:"+ String.valueOf(settingHelper.getSettingDisplayUnitKm()));
        Log.i("WMRC","setting_vibration_boolean:"+ String.valueOf(settingHelper.isSettingVibration()));
        Log.i("WMRC","setting_speech_boolean:"+ String.valueOf(settingHelper.isSettingSpeech()));
        Log.i("WMRC","setting_pause_duration_int:"+ String.valueOf(settingHelper.getSettingPauseDuration()));
    }

    //callback
    public void callback(String url, JSONObject json, AjaxStatus status) {
        if (json != null) {
            Log.d("callback", status.getCode()+":"+json.toString());
            try {
                // A success flag of false changes nothing on screen, and the previous name and
                // email stay visible.
                if (json.getBoolean("success")) {
                    JSONObject jsonObject = json.getJSONObject("response");
                    user = ApiSerializer.getUserFromJson(jsonObject);
                    setupProfileView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("callback","Error:"+status.getCode());

            // A 401 status is the only failure the user sees; other failed statuses are only
            // logged.
            if (status.getCode() == 401) {
                AlertDialog.Builder builder= new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_sorry)
                        .setMessage(R.string.dialog_login_expired)
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Passing null is allowed because signout does not read its
                                // argument.
                                signout(null);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadProfile();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tracker tracker = EasyTracker.getInstance(this);
        tracker.set(Fields.SCREEN_NAME,"Settings");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onClick(View v) {
        // The edit-profile label is the only view registered with this listener, and the id check
        // keeps other views from opening ProfileActivity.
        if (v.getId() == R.id.SettingsActivity_tv_edit_profile) {
            startActivity(new Intent(this,ProfileActivity.class));
        }
    }
}
