// Stand-in for the Play Store in-app billing service: nothing is sold; every purchase answers not completed (unpaid).
package com.android.vending.billing;

import android.app.Activity;

public class InAppBilling {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String productId, boolean purchased);
    }

    public static void purchase(Activity activity, String productId, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(productId, false);
    }
}
