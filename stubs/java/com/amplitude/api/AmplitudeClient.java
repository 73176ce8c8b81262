// Stand-in for the Amplitude Android SDK's client (com.amplitude.api.AmplitudeClient): it keeps
// the events logged in this process instead of sending them.
package com.amplitude.api;

import android.app.Application;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AmplitudeClient {

    public final List<String> events = new ArrayList<>();

    public AmplitudeClient enableForegroundTracking(Application application) {
        return this;
    }

    public AmplitudeClient trackSessionEvents(boolean trackingSessionEvents) {
        return this;
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        events.add(eventType);
    }
}
