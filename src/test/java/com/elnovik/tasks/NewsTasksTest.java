/*
 * Runs the cluster, item-extras, search and notification-registration tasks against a StubServer
 * started per test. Each helper clears the shared result field and starts a task whose listener
 * writes either the payload or the ERROR marker into it. The helper then waits through await,
 * which idles the main looper so the task's callback can run and fails if nothing arrived. Because
 * all helpers share the one result field, they must run one at a time.
 */
package com.elnovik.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.elnovik.nfa.AdsTest;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.model.Clusters;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.SearchArticleModel;
import com.elnovik.server.NewsApi;
import com.elnovik.server.StubServer;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NewsTasksTest {

    /**
     * A marker string that none of the payload types can equal, so assertEquals against it tells
     * an error from a result.
     */
    private static final Object ERROR = "error";

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Null means the current task has not answered yet; await polls until it is set.
     */
    private Object result;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        AdsTest.idleUntil(done);
        // idleUntil gives up silently after its timeout, so the failure is raised here.
        assertTrue("task did not finish", done.getAsBoolean());
    }

    private Object cluster(long relatedId) throws InterruptedException {
        // Cleared first, so a value left by an earlier call is not taken as this call's answer.
        result = null;
        new GetSingleClusterTask(new GetSingleClusterTask.GetSingleClusterTaskListener() {
            @Override
            public void onSuccess(Clusters clusters) {
                result = clusters;
            }

            @Override
            public void onError() {
                result = ERROR;
            }
        }, context).execute(relatedId);
        await(() -> result != null);
        return result;
    }

    private Object extras(long itemId) throws InterruptedException {
        result = null;
        new GetItemExtrasTask(new TaskListener<ItemMetadata>() {
            @Override
            public void onSuccess(ItemMetadata metadata) {
                result = metadata;
            }

            @Override
            public void onError() {
                result = ERROR;
            }
        }, context).execute(itemId);
        await(() -> result != null);
        return result;
    }

    private SearchArticleModel search(String query) throws InterruptedException {
        result = null;
        new GetSearchedArticleTask(context, new GetSearchedArticleTask.GetSearchArticles() {
            @Override
            public void onReceiveResult(SearchArticleModel searchArticlesList) {
                result = searchArticlesList;
            }

            @Override
            public void onReceiveError() {
                result = ERROR;
            }
        }).execute(query);
        await(() -> result != null);
        // If the search fails, ERROR is returned here and the cast throws ClassCastException
        // rather than a clear assertion failure.
        return (SearchArticleModel) result;
    }

    @Test
    public void clusterOfAnItemComesBackWithItsItemsAndExtras() throws Exception {
        // Item 202 belongs to cluster 2, which comes back with two related items, each with its
        // photo details.
        Clusters clusters = (Clusters) cluster(202);
        assertEquals(2, clusters.clusterID);
        assertEquals(2, clusters.getRelatedItems().size());
        assertEquals("Comet dust holds water ice", clusters.getRelatedItem(202).getTitle());
        assertEquals(600, clusters.getRelatedItem(202).getPhoto().getWidth());

        ItemMetadata metadata = (ItemMetadata) extras(202);
        assertEquals("Space", metadata.getUniqueTopic());
        assertTrue(metadata.getPreviewText().contains("frozen water"));
    }

    @Test
    public void unknownIdGivesOnError() throws Exception {
        // An id the server does not know leads both tasks to onError, not to an empty result.
        assertEquals(ERROR, cluster(999));
        assertEquals(ERROR, extras(999));
    }

    @Test
    public void searchReturnsMatchesForAWordAndNoneForAnother() throws Exception {
        SearchArticleModel found = search("Comet");
        assertEquals(2, found.items.size());
        assertEquals(201, found.items.get(0).getItemID());
        assertEquals(1, search("river farmers").items.size());
        // A query with no matches comes back as an empty list, not as an error.
        assertTrue(search("banana").items.isEmpty());
    }

    @Test
    public void registrationSendsTheIdAndFollowedTopics() throws Exception {
        // Science is followed and Sports is not, so only Science should be sent with the
        // registration.
        TopicDBAdapter.getInstance(context).updateOrCreate("Science", true, 0);
        TopicDBAdapter.getInstance(context).updateOrCreate("Sports", false, -1);
        RegisterNotificationIdTaskV7 task = new RegisterNotificationIdTaskV7(context);
        task.execute();
        // The task has no listener, so the test polls its AsyncTask status until it finishes.
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        String id = SharedPreference.readString("notification_id", "");
        // The stub server keeps each registration by its id, which the task stored under the
        // "notification_id" preference.
        assertEquals("[\"Science\"]", NewsApi.REGISTRATIONS.get(id).get("topics").toString());
        assertFalse(CommonUtilities.shouldRegisterForGCM(context));
    }
}
