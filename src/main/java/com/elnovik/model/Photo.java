package com.elnovik.model;

/**
 * An item's photo. Type 0 is a wide cover, 1 is no usable image, 2 is too small to show.
 */
public class Photo {

    public String url;
    public int width;
    public int height;
    public int type;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getType() {
        return type;
    }
}
