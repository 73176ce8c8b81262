/*
 * Stand-in for the PacketZoom network accelerator (com.packetzoom.speed), which no registry
 * serves: initialising it does nothing, so requests go out as they are.
 */
package com.packetzoom.speed;

import android.content.Context;

public class PacketZoomClient {

    public static void init(Context context, String appId, String apiKey) {
    }
}
