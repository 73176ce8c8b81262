package com.elnovik;

import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovik.nfa.AdsTest;
import com.elnovik.server.StubServer;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: the server stand-in, the app pointed at it, the main screen as the launcher opens it,
 * and what that screen shows. Run it with: mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static final List<ActivityController<MainActivity>> LAUNCHED = new ArrayList<>();

    /** MainActivity as the launcher opens it on a device (which has an id), once its feed has come and its sign-in is done. */
    public static MainActivity launch() throws InterruptedException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-1");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        LAUNCHED.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        MainActivity activity = LAUNCHED.get(LAUNCHED.size() - 1).get();
        BooleanSupplier ready = () -> feed(activity).getCount() > 0
                && (CommentsManager.isLoggedIn() || CommentsManager.isLoggedInSilently());
        AdsTest.idleUntil(ready);
        assertTrue("the feed and the sign-in", ready.getAsBoolean());
        return activity;
    }

    /** Destroys what launch opened, so its receivers stop. */
    public static void close() {
        for (ActivityController<MainActivity> controller : LAUNCHED) {
            controller.pause().stop().destroy();
        }
        LAUNCHED.clear();
    }

    public static ListView feed(MainActivity activity) {
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag("perspective").getView().findViewById(R.id.list);
    }

    /** The texts of a row's views, such as the bottom tabs. */
    public static String texts(ViewGroup row) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView text = (TextView) (row.getChildAt(i) instanceof TextView ? row.getChildAt(i)
                    : ((ViewGroup) row.getChildAt(i)).getChildAt(0));
            texts.append(i > 0 ? " | " : "").append(text.getText());
        }
        return texts.toString();
    }

    @Test
    public void showMainScreen() throws Exception {
        StubServer server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        MainActivity activity = launch();
        ListView feed = feed(activity);
        System.out.println("Toolbar:      " + activity.getToolbar().getTitle());
        System.out.println("Perspectives: " + texts((ViewGroup) activity.findViewById(R.id.perspectives)));
        System.out.println("Bottom tabs:  " + texts((ViewGroup) activity.findViewById(R.id.bottomBar)));
        for (int i = 0; i < feed.getCount(); i++) {
            System.out.println("Feed:         " + feed.getItemAtPosition(i));
        }
        close();
        server.stop();
        assertTrue(feed.getCount() > 0);
    }
}
