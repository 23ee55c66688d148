/*
 * Runs the app's start path: the splash screen loads the channel list from the local server and
 * then starts Home. The Intent the splash starts is captured and used to build Home. The test then
 * checks Home's tabs and prints the toolbar title and each tab's fragment class, with the selected
 * tab in brackets.
 */
package net.evvotec.app.tcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as the README's start command runs it: the splash loads the channel list and
 * opens Home, which is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void splashLoadsChannelsAndOpensHome() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash only moves on after its network calls answer, so the looper is run until an
        // Intent appears, or null after the time limit.
        Intent next = TestApp.awaitNextActivity(splash);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so a missing extra fails here just as a reported failure would.
        assertFalse(next.getBooleanExtra("EXTRA_NOTIFY_NETWORK_FAILED", true));
        // The channel cache must be filled by the time Home is started.
        assertTrue(Globals.getChannelHolderCacheSize() > 0);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TestApp.idle(2000);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(5, tabs.getTabCount());

        ViewPager pager = home.findViewById(R.id.view_pager);
        StringBuilder shown = new StringBuilder("Home \"" + home.getSupportActionBar().getTitle() + "\", tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            String name = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName();
            // A line might read Home "X", tabs: [A] B C D E, where A is the selected tab.
            shown.append(i == tabs.getSelectedTabPosition() ? " [" + name + "]" : " " + name);
        }
        System.out.println(shown);
    }
}
