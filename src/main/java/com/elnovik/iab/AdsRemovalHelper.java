package com.elnovik.iab;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;
import com.elnovik.R;
import com.elnovik.utilities.SharedPreference;

/**
 * Keeps whether the ads-removal item is paid: "EVENT_AD_REMOVAL_PURCHASED" is sent when it
 * becomes paid, so screens rebuild their ads.
 */
public class AdsRemovalHelper {

    private static final String SKU = "remove_ads";
    private final Context mContext;
    private final InAppBilling mBilling;

    public AdsRemovalHelper(Context context) {
        mContext = context;
        mBilling = new InAppBilling(context);
    }

    public boolean showAds() {
        return !SharedPreference.readBoolean("ads_removed", false);
    }

    public void checkAdRemovalStatus() {
        setPaid(mBilling.isPurchased(SKU));
    }

    public void purchase() {
        if (!mBilling.purchase(SKU)) {
            Toast.makeText(mContext, R.string.remove_ads_not_completed, Toast.LENGTH_LONG).show();
        }
        checkAdRemovalStatus();
    }

    private void setPaid(boolean paid) {
        if (paid == showAds()) {
            SharedPreference.writeBoolean("ads_removed", paid);
            if (paid) {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("EVENT_AD_REMOVAL_PURCHASED"));
            }
        }
    }
}
