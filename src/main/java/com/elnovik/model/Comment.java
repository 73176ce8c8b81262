package com.elnovik.model;

import java.util.List;

/**
 * A comment on a cluster; a reply has the id of the comment it answers as parentId.
 */
public class Comment {

    public long id;
    public long parentId;
    public String body;
    public String displayName;
    public String authorNetworkID;
    public String networkName;
    public String userName;
    public long time;
    public int upVotes;
    public int downVotes;
    public List<Badge> badges;

    public long getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAuthorNetworkID() {
        return authorNetworkID;
    }

    public int getUpVotes() {
        return upVotes;
    }

    public int getDownVotes() {
        return downVotes;
    }

    public boolean isReply() {
        return parentId != 0;
    }
}
