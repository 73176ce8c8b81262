package com.elnovik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elnovik.extras.TagsManager;
import com.elnovik.model.Tag;

/**
 * One tag of an article with its vote count; the tag's name is the view's android:tag. Selected
 * once the reader voted it; a tap votes.
 */
public class TagView extends TextView implements View.OnClickListener {

    private final Tag mTag = new Tag();
    private long mItemId;
    private TagsManager.TagsActionsListener mListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTag.name = String.valueOf(getTag());
        setOnClickListener(this);
    }

    public String getTagName() {
        return mTag.name;
    }

    public void init(long itemId, int count, boolean voted) {
        mItemId = itemId;
        mTag.count = count;
        setText(mTag.name + " " + count);
        setSelected(voted);
    }

    public void setCountTextColor(int color) {
        setTextColor(color);
    }

    public void setListener(TagsManager.TagsActionsListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemTagged(mItemId, mTag);
        }
    }
}
