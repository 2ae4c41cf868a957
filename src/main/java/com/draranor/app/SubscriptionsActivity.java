/*
 * Subscription screen: each of three buttons starts an InAppBilling purchase for one product id,
 * and onPurchaseFinished stores the matching package flag in SettingHelper before redrawing the
 * status. updateView reads the subscription and trial state from SettingHelper alone, so the
 * screen shows whatever the settings hold at that moment.
 */
package com.draranor.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.google.analytics.tracking.android.EasyTracker;
import com.draranor.app.helper.AlertDialogHelper;
import com.draranor.app.helper.SettingHelper;

/**
 * Subscription packages A, B and C, sold under the product ids that name their settings keys
 * (wmrc.pack1 to wmrc.pack3), with the user's subscription state and the trial days left.
 */
public class SubscriptionsActivity extends BaseActivity implements View.OnClickListener,
        InAppBilling.OnPurchaseFinishedListener {

    SettingHelper settingHelper;
    TextView tvStatus, tvTrial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        setTitle(R.string.title_subscriptions);
        settingHelper = new SettingHelper(this);
        tvStatus = (TextView) findViewById(R.id.subscriptions_status);
        tvTrial = (TextView) findViewById(R.id.subscriptions_trial);
        findViewById(R.id.subscriptions_button_a).setOnClickListener(this);
        findViewById(R.id.subscriptions_button_b).setOnClickListener(this);
        findViewById(R.id.subscriptions_button_c).setOnClickListener(this);
        updateView();
    }

    /**
     * Runs on create and after each completed purchase, not on resume.
     */
    private void updateView() {
        tvStatus.setText(settingHelper.hasSubscription()
                ? R.string.subscriptions_subscribed : R.string.subscriptions_not_subscribed);
        // The remaining trial days fill the format argument of subscriptions_trial_days.
        tvTrial.setText(settingHelper.isTrialPeriod()
                ? getString(R.string.subscriptions_trial_days, settingHelper.getTrialPeriodRemainingDays())
                : getString(R.string.subscriptions_trial_over));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subscriptions_button_a:
                // Each product id here must match a case in onPurchaseFinished; an id missing
                // there would be bought without any package flag being set.
                InAppBilling.purchase(this, "wmrc.pack1", this);
                break;
            case R.id.subscriptions_button_b:
                InAppBilling.purchase(this, "wmrc.pack2", this);
                break;
            case R.id.subscriptions_button_c:
                InAppBilling.purchase(this, "wmrc.pack3", this);
                break;
        }
    }

    @Override
    public void onPurchaseFinished(String productId, boolean purchased) {
        // A cancelled or failed purchase shows an error and changes neither the settings nor the
        // view.
        if (!purchased) {
            AlertDialogHelper.showError(this, R.string.subscriptions_purchase_not_completed, null);
            return;
        }
        // An unrecognised product id sets no flag but still redraws the view.
        switch (productId) {
            case "wmrc.pack1":
                settingHelper.setPackageA(true);
                break;
            case "wmrc.pack2":
                settingHelper.setPackageB(true);
                break;
            case "wmrc.pack3":
                settingHelper.setPackageC(true);
                break;
        }
        updateView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
