/*
 * Stand-in for the Play Store's in-app billing service, which needs the store app: it answers
 * unpaid. Only test code sets it paid.
 */
package com.android.vending.billing;

import android.content.Context;

public class InAppBilling {

    public static boolean sPaid;

    public InAppBilling(Context context) {
    }

    public boolean isPurchased(String sku) {
        return sPaid;
    }

    /** The purchase flow; true when the item ends up paid. */
    public boolean purchase(String sku) {
        return sPaid;
    }
}
