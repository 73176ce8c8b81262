/*
 * Stand-in for roughike BottomBar (com.roughike.bottombar), which no registry serves: a small
 * working bottom navigation bar, only the members the app calls.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tab: its icon above its title, and a badge with the count when it is above 0. */
public class BottomBarTab extends LinearLayout {

    final TextView title;
    final TextView badge;

    BottomBarTab(Context context, int id, CharSequence text, int icon) {
        super(context);
        setId(id);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setText(text);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.WHITE, Color.LTGRAY}));
        title.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(Color.RED);
        badge.setVisibility(GONE);
        addView(title);
        addView(badge);
    }

    public void setBadgeCount(int count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
