package com.elnovik.utilities;

import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageViewAspectRatioUtil {

    /** A wide cover (photo type 0) is 16:9 across the screen; other types wrap their content. */
    public static void updateLayoutParams(int photoType, ImageView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = photoType == 0
                ? view.getResources().getDisplayMetrics().widthPixels * 9 / 16
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }
}
