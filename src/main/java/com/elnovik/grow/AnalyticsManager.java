package com.elnovik.grow;

import com.amplitude.api.Amplitude;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends analytics events to Amplitude while it is enabled (the "amplitude_enabled" setting).
 */
public class AnalyticsManager {

    private static final String TAG = "Analytics";

    public static boolean isAmplitudeEnabled() {
        return SharedPreference.readBoolean("amplitude_enabled", true);
    }

    public static void log(String event, EventParameter... parameters) {
        JSONObject properties = new JSONObject();
        try {
            for (EventParameter parameter : parameters) {
                properties.put(parameter.name, parameter.value);
            }
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, e.toString());
        }
        LogUtils.LOGI(TAG, event + " " + properties);
        if (isAmplitudeEnabled()) {
            Amplitude.getInstance().logEvent(event, properties);
        }
    }

    /** An event that earned revenue, the price in dollars as text. */
    public static void logRevenue(String event, String price) {
        log(event, EventParameter.from("revenue", price));
    }
}
