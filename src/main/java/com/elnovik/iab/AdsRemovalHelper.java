package com.elnovik.iab;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;
import com.elnovik.R;

/**
 * Asks the billing service whether the ads-removal item is paid: "EVENT_AD_REMOVAL_PURCHASED" is
 * sent once when it is, so screens rebuild their ads.
 */
public class AdsRemovalHelper {

    private static final String SKU = "remove_ads";
    /** Whether this process has already told the screens that the item is paid. */
    private static boolean sPaidAnnounced;
    private final Context mContext;
    private final InAppBilling mBilling;

    public AdsRemovalHelper(Context context) {
        mContext = context;
        mBilling = new InAppBilling(context);
    }

    public boolean showAds() {
        return !mBilling.isPurchased(SKU);
    }

    public void checkAdRemovalStatus() {
        if (!showAds() && !sPaidAnnounced) {
            sPaidAnnounced = true;
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("EVENT_AD_REMOVAL_PURCHASED"));
        }
    }

    public void purchase() {
        if (!mBilling.purchase(SKU)) {
            Toast.makeText(mContext, R.string.remove_ads_not_completed, Toast.LENGTH_LONG).show();
        }
        checkAdRemovalStatus();
    }
}
