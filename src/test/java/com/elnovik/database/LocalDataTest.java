/*
 * Exercises the local database adapters on the Robolectric application context. TopicDBAdapter's
 * follow state is keyed by name and grouped by a type number. RelatedItemDBAdapter stores a
 * cluster parsed from JSON with Gson and reads an item back together with its cluster. Clusters'
 * blocked-source filtering and item-to-show ordering are checked as well. getInstance is called
 * again and again, and the assertions rely on each call seeing the same stored rows.
 */
package com.elnovik.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.Topic;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void topicsFollowAndUnfollowByType() {
        TopicDBAdapter topics = TopicDBAdapter.getInstance(context);
        // Arguments are name, followed and type. Type 0 holds followed topics, and the list keeps
        // insertion order: Sports, then Tech.
        topics.updateOrCreate("Sports", true, 0);
        topics.updateOrCreate("Tech", true, 0);
        assertEquals("[Sports, Tech]", names(topics.getTopicsByType(0)));

        // Unfollowing updates the one row: it leaves type 0 and keeps its name.
        TopicDBAdapter.getInstance(context).updateOrCreate("Sports", false, -1);
        assertEquals("[Tech]", names(topics.getTopicsByType(0)));
        assertEquals("[Sports]", names(topics.getTopicsByType(-1)));
        assertFalse(topics.getTopicsByName("Sports").isFollowed());
        assertTrue(topics.getTopicsByName("Tech").isFollowed());
        assertNull(topics.getTopicsByName("Weather"));

        // A name with a quote is a value, not SQL.
        topics.updateOrCreate("Rock 'n' roll", true, 0);
        assertTrue(topics.getTopicsByName("Rock 'n' roll").isFollowed());
        // After initTopicsLocale("he"), type 0 still lists Tech and the quoted name. Sports,
        // unfollowed earlier, does not come back.
        topics.initTopicsLocale("he");
        assertEquals("[Tech, Rock 'n' roll]", names(topics.getTopicsByType(0)));
    }

    @Test
    public void storedItemOpensWithItsClusterAndBlockedSourcesAreLeftOut() {
        // Lenient JSON with bare keys and single quotes builds cluster 7 with items 1, 2 and 3
        // from sources A, B and C.
        Clusters cluster = new Gson().fromJson("{clusterID: 7, items: [{itemID: 1, associatedSource: 'A'},"
                + " {itemID: 2, associatedSource: 'B'}, {itemID: 3, associatedSource: 'C'}]}", Clusters.class);
        RelatedItemDBAdapter.getInstance(context).storeCluster(cluster);
        RelatedItems item = RelatedItemDBAdapter.getInstance(context).getRelatedItemsWithServerId(3);
        assertEquals(7, item.clusters.clusterID);
        // The item read back holds its cluster, and that cluster hands back the very same object
        // for id 3. Id 4 was never stored, so it gives null.
        assertSame(item, item.clusters.getRelatedItem(3));
        assertNull(RelatedItemDBAdapter.getInstance(context).getRelatedItemsWithServerId(4));

        // The blocked source's item stays out unless it is the item shown, which comes first.
        Clusters shown = item.clusters;
        // Blocking C drops item 3, leaving 2. Making item 3 the item to show puts it back first,
        // for 3 in all. Passing null to setRelatedItems keeps those 3.
        shown.filterBlockedSources(Collections.singleton("C"));
        assertEquals(2, shown.getRelatedItems().size());
        shown.setItemToShow(3);
        assertEquals(3, shown.getRelatedItems().get(0).getItemID());
        assertEquals(3, shown.getRelatedItems().size());
        shown.setRelatedItems(null);
        assertEquals(3, shown.getRelatedItems().size());
        // Storing a cluster puts nothing into the sources table.
        assertTrue(SourceDBAdapter.getInstance(context).getAllSourcesNames().isEmpty());
    }

    /**
     * Joins topic names as "[a, b]" so whole lists compare in one assertion; an empty list gives
     * "[]".
     */
    private static String names(List<Topic> topics) {
        StringBuilder names = new StringBuilder();
        for (Topic topic : topics) {
            names.append(names.length() == 0 ? "" : ", ").append(topic.getTopicName());
        }
        return "[" + names + "]";
    }
}
