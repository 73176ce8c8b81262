/*
 * Static helpers shared by the app's screens: unit conversions, activity and device checks, the
 * daily check for notification re-registration, intents that open a user's profile, and styled
 * one-line metadata for comments and news items. The two metadata builders share append, which
 * adds one piece of text and spans only that piece.
 */
package com.elnovik.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import com.elnovik.R;
import com.elnovik.model.Comment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.model.RelatedItems;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.customtabs.CustomTabActivityHelper;
import com.google.gson.Gson;

import java.util.Locale;

public class CommonUtilities {

    /** Flurry refuses event names longer than this. */
    private static final int MAX_EVENT_NAME = 255;

    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    public static int getSizeInDp(Context context, int dp) {
        // Converts dp to pixels for the screen's density and truncates toward zero; at density
        // 2.0, 8 dp gives 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float pixelsToSp(Context context, float px) {
        // Divides by the scaled density, so 32 px at a scaled density of 2.0 gives 16.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed exists only from API 17, so older devices rely on the null and isFinishing
        // checks.
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    public static String getAndroidUniqueID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package name cannot be found, 0 is returned in place of a version
            // code.
            return 0;
        }
    }

    public static String getShortAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    /** The notification id is registered again once a day. */
    public static boolean shouldRegisterForGCM(Context context) {
        // True when no registration time is stored (read as 0) or the stored one is more than a
        // day old; RegisterNotificationIdTaskV7 writes that time.
        return CacheUtil.isCacheExpired("gcm_registration_time", DateUtils.DAY_IN_MILLIS);
    }

    public static boolean isValidFlurryTopic(String topic, Context context) {
        // A null or empty topic, or one longer than MAX_EVENT_NAME characters, is refused.
        return !TextUtils.isEmpty(topic) && topic.length() <= MAX_EVENT_NAME;
    }

    /** Server text may carry simple HTML markup; null becomes empty. */
    public static CharSequence safeMark(String text) {
        return text == null ? "" : Html.fromHtml(text);
    }

    public static void readArticle(Activity activity, String url) {
        CustomTabActivityHelper.readArticle(activity, url);
    }

    /**
     * The profile of the identity the user comments as, stored as JSON under "login_identity";
     * while not signed in, the profile tutorial with its sign-in page.
     */
    public static Intent generateUserProfileIntent(Context context) {
        if (!CommentsManager.isLoggedIn()) {
            return new Intent().setClassName(context, "com.elnovik.CreateUserProfileActivity");
        }
        // With nothing stored, "{}" parses to an identity whose fields keep their defaults, and
        // those values go into the extras.
        LoginIdentity identity = new Gson().fromJson(SharedPreference.readString("login_identity", "{}"), LoginIdentity.class);
        return profileIntent(context, identity.displayName, identity.networkName, identity.userName, identity.serverKey);
    }

    public static Intent generateUserProfileIntent(Context context, Comment comment) {
        // The comment's authorNetworkID is passed as the server key extra.
        return profileIntent(context, comment.displayName, comment.networkName, comment.userName, comment.authorNetworkID);
    }

    private static Intent profileIntent(Context context, String displayName, String networkName, String userName, String serverKey) {
        return new Intent().setClassName(context, "com.elnovik.UserProfileActivity")
                .putExtra("bundle_display_name", displayName)
                .putExtra("bundle_network_name", networkName)
                .putExtra("bundle_username", userName)
                .putExtra("bundle_server_key", serverKey);
    }

    /** "Name · 5 minutes ago", the name in bold. */
    public static CharSequence getCommentMetadataText(Comment comment, Context context) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        append(text, comment.displayName, new StyleSpan(Typeface.BOLD));
        // Only the name carries the bold span; the separator and the time relative to now are
        // appended unstyled after it.
        return text.append(" · ").append(DateUtils.getRelativeTimeSpanString(comment.time));
    }

    /**
     * "Source · 5 minutes ago" in the two colours; in a cluster with other sources, "+N" follows
     * the source.
     */
    public static CharSequence getMetadataText(Context context, boolean isShowingCluster, RelatedItems item,
                                               int sourceColor, int timeColor, int otherSources) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        append(text, item.associatedSource, new ForegroundColorSpan(sourceColor));
        if (isShowingCluster && otherSources > 0) {
            // Example: source "Daily" shown as a cluster with three other sources gives "Daily +3
            // · 5 minutes ago", with "Daily +3" in sourceColor and the rest in timeColor.
            append(text, " +" + otherSources, new ForegroundColorSpan(sourceColor));
        }
        append(text, " · " + DateUtils.getRelativeTimeSpanString(item.time), new ForegroundColorSpan(timeColor));
        return text;
    }

    private static void append(SpannableStringBuilder builder, String text, Object span) {
        // The start is taken before appending, so the span covers only the new text. Null text
        // appends nothing and sets a zero-length span, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted later at either edge out of the span.
        int start = builder.length();
        builder.append(text == null ? "" : text);
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
