package com.elnovik.model;

/**
 * A community entry, a post or a poll, and the network id of its author.
 */
public class SoapboxEntry extends JsonParcelable {

    public static final Creator<SoapboxEntry> CREATOR = creator(SoapboxEntry.class);
    public static final int TYPE_POST = 0;
    public static final int TYPE_POLL = 1;

    public long id;
    public int type;
    public String authorNetworkID;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isPost() {
        return type == TYPE_POST;
    }

    public boolean isPoll() {
        return type == TYPE_POLL;
    }
}
