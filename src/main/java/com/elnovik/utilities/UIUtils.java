/*
 * Static helpers for views: platform and orientation checks, list text sizes from stored
 * preferences, system bar heights, two-line title spans, start margins and tints. The list helpers
 * read SharedPreference, so they need its init first. The rest read only the given context, view
 * or theme.
 */
package com.elnovik.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class UIUtils {

    public static boolean isLollipopAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The feed's list mode, 0 expanded or 1 collapsed. */
    public static int getListMode(Context context) {
        return SharedPreference.readInteger("list_mode", 0);
    }

    /** A list row's text size in sp: the dimension plus the font step stored for the list mode. */
    public static float getListTextSize(Context context, int dimenRes) {
        // The step comes from a separate key per list mode, so collapsed and expanded rows scale
        // apart; with a 14sp dimension and a stored step of 2, the result is 16sp.
        int step = SharedPreference.readInteger(getListMode(context) == 1 ? "font_size_collapsed" : "font_size", 0);
        return CommonUtilities.pixelsToSp(context, context.getResources().getDimensionPixelSize(dimenRes)) + step;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the platform's own dimension up by name; an id of 0 means the resource is missing,
        // so the height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getToolbarHeight(Activity activity) {
        // Resolves actionBarSize from the activity's theme, giving 0 when the theme leaves it
        // unset; recycle returns the array to its pool and must follow the read.
        TypedArray attrs = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = attrs.getDimensionPixelSize(0, 0);
        attrs.recycle();
        return height;
    }

    /** Title over subtitle on two lines; the title scaled by titleScale, bold if asked. */
    public static Spannable getTitleSubtitleSpannable(String title, String subtitle, boolean boldTitle, float titleScale) {
        SpannableString text = new SpannableString(title + "\n" + subtitle);
        // Both spans cover only the title's characters: for "News" they run from 0 to 4, leaving
        // the newline and the subtitle at normal size and weight.
        text.setSpan(new RelativeSizeSpan(titleScale), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (boldTitle) {
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** The start margin in dp: the left margin, or the right one in RTL. */
    public static void setStartMargin(Context context, ViewGroup view, int dp) {
        // The cast needs a parent whose layout params carry margins, and setLayoutParams is what
        // makes the view lay out again.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        MarginLayoutParamsCompat.setMarginStart(params, CommonUtilities.getSizeInDp(context, dp));
        view.setLayoutParams(params);
    }

    public static void tintImageView(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void tintDrawables(TextView view, int color) {
        for (Drawable drawable : view.getCompoundDrawables()) {
            // Compound drawables come as four slots, left, top, right and bottom, and any of them
            // may be null; mutate keeps the filter off other users of the same drawable.
            if (drawable != null) drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Tints an image (other views: the background) by a colour state list, so states differ. */
    public static void tintViewWithColorStateList(View view, int colorStateListRes) {
        ColorStateList tint = ContextCompat.getColorStateList(view.getContext(), colorStateListRes);
        if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, tint);
        } else {
            ViewCompat.setBackgroundTintList(view, tint);
        }
    }
}
