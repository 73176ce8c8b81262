/*
 * Builds a row of three equal-width tabs from the parallel TYPES and TITLES arrays. Each
 * perspective's type number is used as its tab's view id, so selection and clicks find tabs by
 * type. mSelected holds the type of the single selected tab.
 */
package com.elnovik.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovik.R;

/**
 * The row of feed perspectives: 101 major, 102 newest (the default) and 103 discussed. A tap on
 * another one selects it and tells the listener.
 */
public class PerspectivesView extends LinearLayout implements View.OnClickListener {

    /**
     * Each type doubles as its tab's view id, so the numbers must differ from other ids in this
     * view; TITLES holds the label at the same index.
     */
    private static final int[] TYPES = {101, 102, 103};
    private static final int[] TITLES = {R.string.perspective_major, R.string.perspective_newest,
            R.string.perspective_discussed};

    private OnPerspectiveChangedListener mListener;
    private int mSelected = 102;

    public PerspectivesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < TYPES.length; i++) {
            TextView item = new TextView(context);
            item.setId(TYPES[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(ContextCompat.getColorStateList(context, R.color.perspective_text));
            item.setSelected(TYPES[i] == mSelected);
            item.setOnClickListener(this);
            // A width of 0 with weight 1 splits the row equally among the tabs.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        updateTitles();
    }

    /** Sets the titles in the current language. */
    public void updateTitles() {
        for (int i = 0; i < TYPES.length; i++) {
            ((TextView) findViewById(TYPES[i])).setText(TITLES[i]);
        }
    }

    public void setListener(OnPerspectiveChangedListener listener) {
        mListener = listener;
    }

    public int getSelectedPerspective() {
        return mSelected;
    }

    @Override
    public void onClick(View v) {
        // A tap on the tab already selected changes nothing and does not call the listener.
        if (v.getId() == mSelected) {
            return;
        }
        // The old tab is found by the id held in mSelected. For example, moving from 102 to 103
        // clears tab 102 and marks tab 103.
        findViewById(mSelected).setSelected(false);
        v.setSelected(true);
        mSelected = v.getId();
        if (mListener != null) {
            mListener.onPerspectiveChanged(mSelected);
        }
    }

    public interface OnPerspectiveChangedListener {
        void onPerspectiveChanged(int type);
    }
}
