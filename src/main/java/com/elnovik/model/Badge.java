package com.elnovik.model;

/**
 * A profile badge: its type, the subsystem it was earned in, the level owned (0 when not owned)
 * and whether it has gone dusty from inactivity.
 */
public class Badge {

    public static final int TYPE_READER = 1;
    public static final int TYPE_SUPER_FAN = 2;

    public int type;
    public int subsystem;
    public int ownedLevel;
    public boolean dusty;

    public boolean isSuperFan() {
        return type == TYPE_SUPER_FAN;
    }

    public int getSubsystem() {
        return subsystem;
    }
}
