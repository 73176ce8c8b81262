package com.elnovik.model;

/**
 * A tag readers vote on an item with, and its vote count.
 */
public class Tag {

    public String name;
    public int count;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
