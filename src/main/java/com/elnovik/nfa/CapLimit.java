package com.elnovik.nfa;

/**
 * At most {@code impressions} impressions in a period of {@code hours} hours, as the ad config
 * gives it.
 */
public class CapLimit {

    private int impressions;
    private int hours;

    public CapLimit(int impressions, int hours) {
        this.impressions = impressions;
        this.hours = hours;
    }

    public int getImpressions() {
        return impressions;
    }

    public long getPeriodMillis() {
        return hours * 3600000L;
    }
}
