package com.elnovik.nfa;

import com.elnovik.utilities.SharedPreference;

/**
 * Counts impressions of an ad unit, or of one network in an ad unit, in SharedPreference. The
 * count starts over when the cap's period has passed since the first impression counted. No cap
 * means no limit.
 */
public class CapLimiter {

    private final String mKey;
    private final CapLimit mCap;

    public CapLimiter(String adUnit, CapLimit cap) {
        this(adUnit, "", cap);
    }

    public CapLimiter(String adUnit, String networkName, CapLimit cap) {
        mKey = "CAP_" + adUnit + "_" + networkName;
        mCap = cap;
    }

    public boolean hasReachedCap() {
        return mCap != null && getCount() >= mCap.getImpressions();
    }

    public void recordImpression() {
        int count = getCount();
        if (count == 0) {
            SharedPreference.writeLong(mKey + "_START", System.currentTimeMillis());
        }
        SharedPreference.writeInteger(mKey, count + 1);
    }

    private int getCount() {
        long start = SharedPreference.readLong(mKey + "_START", 0);
        boolean expired = mCap != null && System.currentTimeMillis() - start >= mCap.getPeriodMillis();
        return expired ? 0 : SharedPreference.readInteger(mKey, 0);
    }
}
