/*
 * Holds the shared local server and the looper helpers that the app's Robolectric tests use.
 * server() starts the server once per JVM and sets the system property that WebAppServer reads for
 * its base URL. idle and awaitNextActivity step the main looper in small slices, with short real
 * sleeps between them, so that replies posted from HTTP threads are handled.
 */
package net.evvotec.app.tcapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.server.LocalServer;

import java.time.Duration;

/**
 * What the app's tests share: one local server for the whole run, which the server setting points
 * at, and the main looper run while the app's HTTP calls answer on their own threads.
 */
public final class TestApp {
    /**
     * Shared by every test class in the run; server() is synchronized, so it is created only once.
     */
    private static LocalServer server;

    private TestApp() {
    }

    /** Starts the local server once and points the app's servers at it; call it in @BeforeClass. */
    public static synchronized LocalServer server() throws Exception {
        if (server == null) {
            // Port 0 is passed to the server; the address the app actually uses is read back from
            // baseUrl().
            server = LocalServer.start(0);
            System.setProperty(WebAppServer.SERVER_URL_PROPERTY, server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper for about the given time, letting network threads answer meanwhile. */
    public static void idle(long millis) throws InterruptedException {
        // Each turn advances 100 ms of looper time. For example, idle(1500) makes 15 turns, and
        // idle(150) rounds up to 2 turns.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives network threads wall-clock time to post their replies, since
            // advancing looper time alone does not run them.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the activity starts another one, for up to ten seconds. */
    public static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        Intent next = null;
        // At most 100 rounds of idle(100), which is ten seconds of looper time; if nothing starts,
        // null is returned.
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
