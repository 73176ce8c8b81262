// Stand-in for the Amplitude Android SDK (com.amplitude.api.Amplitude), which no registry serves.
package com.amplitude.api;

public class Amplitude {

    private static final AmplitudeClient sInstance = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return sInstance;
    }
}
