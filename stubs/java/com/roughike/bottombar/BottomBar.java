/*
 * Stand-in for roughike BottomBar (com.roughike.bottombar), which no registry serves: a small
 * working bottom navigation bar, only the members the app calls.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the tabs from an XML resource of tab elements (id, title and icon attributes), shows them
 * in a row, and tells the listener when a tap or setDefaultTab selects another tab.
 */
public class BottomBar extends LinearLayout implements View.OnClickListener {

    private OnTabSelectListener listener;
    private int selectedId;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setItems(int xmlRes) {
        removeAllViews();
        selectedId = 0;
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int id = parser.getAttributeResourceValue(null, "id", 0);
                    int title = parser.getAttributeResourceValue(null, "title", 0);
                    int icon = parser.getAttributeResourceValue(null, "icon", 0);
                    BottomBarTab tab = new BottomBarTab(getContext(), id, getResources().getText(title), icon);
                    tab.setOnClickListener(this);
                    addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad tab XML", e);
        } finally {
            parser.close();
        }
    }

    /** Selects the tab; when that changes the selection (new tabs have none), tells the listener. */
    public void setDefaultTab(int tabId) {
        boolean changed = tabId != selectedId;
        selectedId = tabId;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i).getId() == tabId);
        }
        if (changed && listener != null) {
            listener.onTabSelected(tabId);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int findPositionForTabWithId(int tabId) {
        return indexOfChild(findViewById(tabId));
    }

    public BottomBarTab getTabAtPosition(int position) {
        return (BottomBarTab) getChildAt(position);
    }

    @Override
    public void onClick(View tab) {
        setDefaultTab(tab.getId());
    }
}
