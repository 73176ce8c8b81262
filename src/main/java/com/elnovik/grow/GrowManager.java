package com.elnovik.grow;

import com.elnovik.utilities.SharedPreference;

/**
 * Counts the user's sessions, which growth features such as invites are offered by.
 */
public class GrowManager {

    public static void incSessionCount() {
        SharedPreference.writeInteger("session_count", SharedPreference.readInteger("session_count", 0) + 1);
    }
}
