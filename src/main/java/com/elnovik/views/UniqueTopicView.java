package com.elnovik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * The one topic an article is about, checked while the reader follows it.
 */
public class UniqueTopicView extends CheckedTextView {

    private String mUniqueTopic;

    public UniqueTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getUniqueTopic() {
        return mUniqueTopic;
    }

    public void setUniqueTopic(String uniqueTopic) {
        mUniqueTopic = uniqueTopic;
        setText(uniqueTopic);
    }
}
