package com.elnovik.model;

import java.util.List;

/**
 * A reader's public profile: tagline, reputation points and badges.
 */
public class UserProfile extends JsonParcelable {

    public static final Creator<UserProfile> CREATOR = creator(UserProfile.class);

    public String userName;
    public String networkName;
    public String tagline;
    public int totalPoints;
    public List<Badge> badges;
}
