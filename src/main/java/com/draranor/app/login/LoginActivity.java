/*
 * Sign-in and registration screen, entered from the welcome screen with the "agree" extra. E-mail
 * sign-in and registration go to AuthenticationManager. Facebook login goes through
 * FacebookManager, whose onSuccess stores the Facebook token and authenticates with the "facebook"
 * provider. callback handles server answers: on failure it shows an error chosen by status code.
 * On success it stores the app token, user ID and login status, then either goes home or, for a
 * Facebook user missing nationality or date of birth, switches the form into completion mode. The
 * pickers fill nationality, dateOfBirth and visits, which register requires in both modes.
 */
package com.draranor.app.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.analytics.tracking.android.EasyTracker;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.apimanager.ApiSerializer;
import com.draranor.app.apimanager.AuthenticationManager;
import com.draranor.app.apimanager.FacebookManager;
import com.draranor.app.apimanager.UserManager;
import com.draranor.app.dialogs.DatePickerDialogFragment;
import com.draranor.app.dialogs.interfaces.OnPickDateListener;
import com.draranor.app.helper.AlertDialogHelper;
import com.draranor.app.helper.Country;
import com.draranor.app.helper.SettingHelper;
import com.draranor.app.login.picker.CountryPickerFragment;
import com.draranor.app.login.picker.OftenPickerFragment;
import com.draranor.app.model.User;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign in with e-mail or Facebook, or register. A Facebook user without nationality or date of
 * birth completes them here before going home. Every response arrives in callback.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, OnPickDateListener,
        FacebookManager.FacebookManagerListener {

    SettingHelper settingHelper;
    CallbackManager callbackManager;
    View layoutAccount;
    TextView tvLabel;
    EditText etEmail, etPassword, etName, etCountry, etDate, etVisits;
    Button btnRegister;
    /**
     * Display names from Country; the picker's index points into this array, and the picked name
     * is turned back into a code.
     */
    String[] countries;
    /**
     * Both stay null until picked; nationality holds the country code and dateOfBirth the server's
     * yyyy-MM-dd string, not what the fields show.
     */
    String nationality, dateOfBirth;
    /**
     * Stays NONE_VISITS until the visits picker is used, and register treats that value as not
     * filled in.
     */
    int visits = UserManager.NONE_VISITS;
    /**
     * Set only in callback and never cleared; it changes both what register checks and where it
     * sends the data.
     */
    boolean completingFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Signing in needs the terms accepted on the welcome screen
        if (!getIntent().getBooleanExtra("agree", false)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            // Returning right after finish keeps setContentView and the view lookups from running
            // on this path.
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        settingHelper = new SettingHelper(this);
        // Must exist before the Facebook button is used, because the login call and
        // onActivityResult share it.
        callbackManager = CallbackManager.Factory.create();
        countries = Country.allCountryNames(this);

        layoutAccount = findViewById(R.id.login_layout_account);
        tvLabel = (TextView) findViewById(R.id.login_label);
        etEmail = (EditText) findViewById(R.id.login_email);
        etPassword = (EditText) findViewById(R.id.login_password);
        etName = (EditText) findViewById(R.id.login_name);
        etCountry = (EditText) findViewById(R.id.login_country);
        etDate = (EditText) findViewById(R.id.login_date);
        etVisits = (EditText) findViewById(R.id.login_visits);
        btnRegister = (Button) findViewById(R.id.login_button_register);
        // One listener serves all six views; tapping the country, date and visits fields opens
        // their pickers.
        for (int id : new int[] { R.id.login_button_sign_in, R.id.login_button_facebook, R.id.login_button_register,
                R.id.login_country, R.id.login_date, R.id.login_visits }) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button_sign_in:
                signIn();
                break;
            case R.id.login_button_facebook:
                // The activity is passed as the listener, so the login's outcome arrives in
                // onSuccess, onCancel or onError.
                FacebookManager.INSTANCE.callFacebookLogin(this, callbackManager, this);
                break;
            case R.id.login_button_register:
                register();
                break;
            case R.id.login_country:
                onClickCountry();
                break;
            case R.id.login_date:
                // The picked date comes back through onPickerDateListener, which this activity
                // implements.
                new DatePickerDialogFragment().show(getSupportFragmentManager(), "DateDialog");
                break;
            case R.id.login_visits:
                onClickVisits();
                break;
        }
    }

    private void signIn() {
        String email = etEmail.getText().toString().trim();
        // The e-mail is trimmed but the password is not, so spaces around the password count as
        // part of it.
        String password = etPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            AlertDialogHelper.showError(this, R.string.login_error_empty, null);
            return;
        }
        new AuthenticationManager(this).authenticate(email, password);
    }

    /**
     * Registers a new user, or, for a Facebook user, sends the missing profile fields.
     */
    private void register() {
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        // Worked example: in completion mode, an empty name, e-mail and password pass as long as
        // nationality, date and visits are picked; otherwise all six must be filled.
        if (nationality == null || dateOfBirth == null || visits == UserManager.NONE_VISITS
                || (!completingFacebook && (name.isEmpty() || email.isEmpty() || password.isEmpty()))) {
            AlertDialogHelper.showError(this, R.string.login_error_empty, null);
        } else if (completingFacebook) {
            // Sends only the three missing profile fields for the Facebook user.
            new UserManager(this).postUpdateFacebookWithSuccess(nationality, dateOfBirth, visits);
        } else {
            new AuthenticationManager(this).register(email, password, name, nationality, dateOfBirth, visits);
        }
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
                etCountry.setText(countries[which]);
                // The field shows the country's name while nationality keeps its code.
                nationality = Country.codeFromName(LoginActivity.this, countries[which]);
            }
        });
        countryPickerFragment.show(getSupportFragmentManager(), "Country Picker");
    }

    private void onClickVisits() {
        final String[] often = getResources().getStringArray(R.array.login_visits);
        OftenPickerFragment oftenPickerFragment = new OftenPickerFragment();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.login_hint_visits));
        args.putStringArray("often", often);
        oftenPickerFragment.setArguments(args);
        oftenPickerFragment.setCallBack(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etVisits.setText(often[which]);
                // The stored value is the picker index, so the order of the login_visits array
                // decides the number sent to the server.
                visits = which;
            }
        });
        oftenPickerFragment.show(getSupportFragmentManager(), "Often Picker");
    }

    @Override
    public void onPickerDateListener(@NotNull DateTime date) {
        // The server reads dates as yyyy-MM-dd
        dateOfBirth = date.toString("yyyy-MM-dd");
        // The field shows the date in the device's format, while dateOfBirth keeps the server
        // format; for example, 5 March 1990 becomes "1990-03-05".
        etDate.setText(DateFormat.getDateInstance().format(date.toDate()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login result to the SDK; without it the Facebook listener methods
        // would not be called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(@NotNull LoginResult loginResult) {
        String token = loginResult.getAccessToken().getToken();
        // The Facebook login status is stored before authenticating because callback reads it to
        // decide whether the profile must be completed.
        settingHelper.setFacebookToken(token);
        settingHelper.setFacebookLoginStatus(true);
        new AuthenticationManager(this).authenticateProvider("facebook", token);
    }

    @Override
    public void onCancel() {
        AlertDialogHelper.showError(this, R.string.login_facebook_cancelled, null);
    }

    @Override
    public void onError(@NotNull FacebookException exception) {
        Log.d("facebook login", String.valueOf(exception.getMessage()));
        AlertDialogHelper.showError(this, R.string.login_facebook_error, null);
    }

    /**
     * Answers auth and register with the user, its id and a session token; answers me (the
     * Facebook profile completion) with the user.
     */
    public void callback(String url, JSONObject json, AjaxStatus status) {
        // Worked example: a 401 shows the wrong-password message; any other code, or a success
        // flag that is false, shows the generic failure message.
        if (json == null || !json.optBoolean("success")) {
            Log.d("callback", "Error:" + status.getCode());
            AlertDialogHelper.showError(this, status.getCode() == 401
                    ? R.string.login_error_wrong_password : R.string.login_error_failed, null);
            return;
        }
        // An answer whose URL ends in "me" is the profile completion, which stores no tokens again
        // and goes straight home.
        if ("me".equals(Uri.parse(url).getLastPathSegment())) {
            goHome();
            return;
        }
        try {
            JSONObject response = json.getJSONObject("response");
            // Token, user ID and login status are stored before choosing the next step, so the
            // completion path already runs signed in.
            settingHelper.setAppToken(response.getString("auth_token"));
            settingHelper.setUserID(String.valueOf(response.getInt("id")));
            settingHelper.setLoginStatus(true);

            User user = ApiSerializer.getUserFromJson(response);
            // Only a Facebook login is asked to complete its profile; an e-mail user with the same
            // gaps goes home.
            if (settingHelper.getFacebookLoginStatus()
                    && (TextUtils.isEmpty(user.getNationality()) || user.getDateOfBirth() == null)) {
                completingFacebook = true;
                // Hides the account fields and the name and relabels the button, so the next
                // register call takes the completion branch.
                layoutAccount.setVisibility(View.GONE);
                etName.setVisibility(View.GONE);
                tvLabel.setText(R.string.login_label_complete);
                btnRegister.setText(R.string.login_button_continue);
            } else {
                goHome();
            }
        } catch (JSONException e) {
            // A malformed answer is only logged: no message is shown, and any settings written
            // before the failure stay.
            e.printStackTrace();
        }
    }

    private void goHome() {
        Intent intent = new Intent(this, RootActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task, so pressing back from home returns neither to
        // this screen nor to the welcome screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
