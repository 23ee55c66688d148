/*
 * Robolectric tests walk Home's toolbar search into the results list and on to a topic page, open
 * the web view screen, and list the member's own communities. Each test builds one activity, reads
 * the Intent it started from its shadow, and builds the next screen from that Intent. TestApp.idle
 * lets answers from the shared local server reach the main looper before any list is counted. The
 * expected counts come from that server's data: one program matching the query, and one community
 * for a member who joined only id 2.
 */
package net.evvotec.app.tcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import net.evvotec.app.tcapp.Login.LoginTest;
import net.evvotec.app.tcapp.Search.SearchActivity;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.request.AddMemberInterestedRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/** Search from Home's search box, the web view, and the member's own communities. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before any screen is built, so the server URL property already points at the local
        // server when the first request is made.
        TestApp.server();
    }

    @Test
    public void searchFindsAProgramByTitleAndRefusesABlankQuery() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Gives Home's start-up requests time to answer before its toolbar menu is read.
        TestApp.idle(1000);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // A whitespace-only query must start no activity at all.
        box.setQuery("   ", true);
        assertNull(shadowOf(home).getNextStartedActivity());
        // The spaces around the query must be trimmed before it is put in the extra, as the next
        // assertion expects.
        box.setQuery(" ฟุตบอล ", true);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals("ฟุตบอล", search.getStringExtra(Globals.EXTRA_TOPIC_TITLE));

        // The captured Intent is passed to SearchActivity, so the results screen gets the same
        // extras a real start would.
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        TestApp.idle(1500);
        RecyclerView list = results.findViewById(R.id.recycler_view_search);
        assertEquals(1, list.getAdapter().getItemCount());
        LoginTest.clickItem(results, R.id.recycler_view_search, 0, R.id.container);
        Intent page = shadowOf(results).getNextStartedActivity();
        assertEquals(TopicPageActivity.class.getName(), page.getComponent().getClassName());
        // The program's full title only begins with the query, so only the prefix is checked.
        assertTrue(page.getStringExtra("EXTRA_TOPIC_TITLE").startsWith("ฟุตบอลสด"));
    }

    @Test
    public void webViewOpensTheLink() {
        // A bare Activity is enough to launch from, because only the Intent it starts is read.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is true here, and the navigator layout is expected to be visible.
        Globals.startWebViewActivity(home, "Shop", "https://shop.example/", true);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("https://shop.example/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.layout_navigator).getVisibility());
    }

    @Test
    public void yourCommunityListsOnlyJoinedOnes() throws Exception {
        // A fresh random UID keeps interests saved by earlier runs against the same server out of
        // the count.
        String uid = UUID.randomUUID().toString();
        Globals.setFirebaseUID(uid);
        // The join is executed before the screen opens, so the server already holds it when the
        // list loads.
        WebAppServer.INSTANCE.createService().AddMemberInterested(new AddMemberInterestedRequest(uid, new ArrayList<>(Collections.singletonList(2)))).execute();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.startYourCommunityActivity(home);
        YourCommunityActivity mine = Robolectric.buildActivity(YourCommunityActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestApp.idle(1500);
        RecyclerView list = mine.findViewById(R.id.recycler_view_community);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
