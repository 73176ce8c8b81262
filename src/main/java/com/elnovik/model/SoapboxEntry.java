package com.elnovik.model;

import java.util.List;

/**
 * A community entry, a post or a poll, and the network id of its author. A poll's options come
 * with their vote counts; vote (1 up, -1 down, 0 none), pollVote and reported are the user's own.
 */
public class SoapboxEntry extends JsonParcelable {

    public static final Creator<SoapboxEntry> CREATOR = creator(SoapboxEntry.class);
    public static final int TYPE_POST = 0;
    public static final int TYPE_POLL = 1;

    public long id;
    public int type;
    public String authorNetworkID;
    public String displayName;
    public String networkName;
    public String userName;
    public String text;
    public long time;
    public int upVotes;
    public int downVotes;
    public int commentCount;
    public List<String> options;
    public List<Integer> optionVotes;
    public int vote;
    public String pollVote;
    public boolean reported;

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
