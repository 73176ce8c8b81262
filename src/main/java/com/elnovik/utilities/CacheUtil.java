package com.elnovik.utilities;

public class CacheUtil {

    /** True when the time stored under key (millis) is more than cacheTime ago, or none is stored. */
    public static boolean isCacheExpired(String key, long cacheTime) {
        return DateTimeUtil.millisSince(SharedPreference.readLong(key, 0)) > cacheTime;
    }
}
