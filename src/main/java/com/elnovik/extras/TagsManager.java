package com.elnovik.extras;

import static com.elnovik.utilities.LogUtils.LOGE;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.model.Tag;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.views.TagView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The tags readers vote on articles with, in the app's language. A story's count of a tag is the
 * sum over its items, and a device votes a tag on a story once.
 */
public class TagsManager {

    private static final String TAG = "TagsManager";
    private static final Gson GSON = new Gson();
    private static TagsManager sInstance;
    private static String sBaseUrl;

    static {
        updateURLs();
    }

    private final Context mContext;
    private volatile Tags mTags;

    /** What the service sends: the tag names, counts by item and tag, this device's "itemId:tag" votes. */
    private static class Tags {
        List<String> names = new ArrayList<>();
        Map<Long, Map<String, Integer>> items = new HashMap<>();
        Set<String> voted = new HashSet<>();
    }

    public interface TagsActionsListener {
        void onItemTagged(long itemId, Tag tag);
    }

    private TagsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static TagsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagsManager(context);
        }
        return sInstance;
    }

    public static void updateURLs() {
        sBaseUrl = "tags/" + Locale.getDefault().getLanguage() + "/";
    }

    /** True once the tags of the app's language are fetched. */
    public static boolean canShowTags() {
        return sInstance != null && sInstance.mTags != null;
    }

    public void fetchTags() {
        String device = Uri.encode(CommonUtilities.getAndroidUniqueID(mContext));
        new HTTPSConnection(mContext).getDataAsync(sBaseUrl + "items?device=" + device, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "fetching tags: " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    mTags = GSON.fromJson(response.body().string(), Tags.class);
                }
            }
        });
    }

    /** Tags are by language: the ones shown are dropped and those of the new language fetched. */
    public void onLanguageChanged() {
        mTags = null;
        fetchTags();
    }

    private static Set<Long> story(long itemId, List<Long> itemsIds) {
        Set<Long> ids = new LinkedHashSet<>(itemsIds);
        ids.add(itemId);
        return ids;
    }

    /** Every tag, counted over the story's items; none before the tags are fetched. */
    public List<Tag> getItemsTags(long itemId, List<Long> itemsIds) {
        List<Tag> result = new ArrayList<>();
        Tags tags = mTags;
        for (String name : tags == null ? new ArrayList<String>() : tags.names) {
            Tag tag = new Tag();
            tag.name = name;
            for (long id : story(itemId, itemsIds)) {
                Map<String, Integer> counts = tags.items.get(id);
                if (counts != null && counts.containsKey(name)) {
                    tag.count += counts.get(name);
                }
            }
            result.add(tag);
        }
        return result;
    }

    public boolean isTagVoted(Tag tag, long itemId, List<Long> itemsIds) {
        Tags tags = mTags;
        for (long id : story(itemId, itemsIds)) {
            if (tags != null && tags.voted.contains(id + ":" + tag.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Counts the vote here at once and sends it; false when this device already voted it on the story. */
    public boolean voteTag(long itemId, List<Long> itemsIds, Tag tag) {
        Tags tags = mTags;
        if (tags == null || isTagVoted(tag, itemId, itemsIds)) {
            return false;
        }
        tags.voted.add(itemId + ":" + tag.getName());
        if (!tags.items.containsKey(itemId)) {
            tags.items.put(itemId, new HashMap<String, Integer>());
        }
        Map<String, Integer> counts = tags.items.get(itemId);
        counts.put(tag.getName(), (counts.containsKey(tag.getName()) ? counts.get(tag.getName()) : 0) + 1);
        final JsonObject body = new JsonObject();
        body.addProperty("itemId", itemId);
        body.addProperty("tag", tag.getName());
        body.addProperty("device", CommonUtilities.getAndroidUniqueID(mContext));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new HTTPSConnection(mContext).postData(sBaseUrl + "vote", body.toString());
                } catch (IOException e) {
                    LOGE(TAG, "voting a tag: " + e.getMessage());
                }
            }
        });
        return true;
    }

    /** The view of the tag's slot among the given ones, or null when none is for it. */
    public static TagView getAssociatedTagView(Tag tag, List<TagView> tagViews) {
        for (TagView view : tagViews) {
            if (view.getTagName().equals(tag.getName())) {
                return view;
            }
        }
        return null;
    }
}
