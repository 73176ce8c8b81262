package com.elnovik.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of article titles and previews; their size follows the reader's font steps.
 */
public class TextViewPlus extends TextView {

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
