/*
 * Stand-in for roughike BottomBar (com.roughike.bottombar), which no registry serves: a small
 * working bottom navigation bar, only the members the app calls.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
