package com.elnovik.model;

/**
 * An identity the user can comment as: a social network account, or anonymous with a nickname.
 */
public class LoginIdentity extends JsonParcelable {

    public static final Creator<LoginIdentity> CREATOR = creator(LoginIdentity.class);
    public static final String NETWORK_ANONYMOUS = "Anonymous";

    public String networkName;
    public String userName;
    public String displayName;
    /** The key the profile server knows the user by. */
    public String serverKey;

    public boolean isAnonymous() {
        return NETWORK_ANONYMOUS.equals(networkName);
    }
}
