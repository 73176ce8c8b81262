package com.elnovik.utilities;

import android.content.res.Resources;
import android.text.format.DateUtils;

import com.elnovik.R;
import com.elnovik.extras.ElnoVikApplication;

public class DateTimeUtil {

    public static long millisSince(long time) {
        return System.currentTimeMillis() - time;
    }

    /**
     * The time left until banTime (epoch millis), in whole days, else hours, else minutes, at
     * least one minute. Example: 90 minutes left gives "1 hour".
     */
    public static String getBanTime(Long banTime) {
        long left = Math.max(banTime - System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        Resources res = ElnoVikApplication.getinstance().getResources();
        if (left >= DateUtils.DAY_IN_MILLIS) {
            int days = (int) (left / DateUtils.DAY_IN_MILLIS);
            return res.getQuantityString(R.plurals.core_days, days, days);
        }
        if (left >= DateUtils.HOUR_IN_MILLIS) {
            int hours = (int) (left / DateUtils.HOUR_IN_MILLIS);
            return res.getQuantityString(R.plurals.core_hours, hours, hours);
        }
        int minutes = (int) (left / DateUtils.MINUTE_IN_MILLIS);
        return res.getQuantityString(R.plurals.core_minutes, minutes, minutes);
    }
}
