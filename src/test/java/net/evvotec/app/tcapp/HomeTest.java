/*
 * Checks Home on its own and the splash that leads into it, under Robolectric with the shared test
 * server. home() builds Home directly from an intent with the network-failed flag set to false,
 * skipping the splash. It keeps whatever UID and instruction state the earlier steps left, which
 * the guest and first-run checks depend on. Drawer checks compare the rows' action strings rather
 * than their titles, and writes under disable_menu in the Firebase database change those rows
 * while Home is open. The last test replaces the server URL property with a local HTTP server,
 * first to get an error reply and then to get no reply at all.
 */
package net.evvotec.app.tcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import net.evvotec.app.jarvis.TVGuideSingleViewFragment;
import net.evvotec.app.tcapp.Login.LoginActivity;
import net.evvotec.app.tcapp.Remote.RemoteMainFragment;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.adapter.MenuItemModel;
import net.evvotec.widget.ConfirmExitDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Home: its tabs, drawer, search box, dialogs and back key; and the splash's ways into it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** Home as the splash opens it. */
    private static HomeActivity home() throws InterruptedException {
        // Because the splash is skipped, its extra is put by hand; false means the connection
        // warning is not requested.
        Intent intent = new Intent(MyApplication.getAppContext(), HomeActivity.class);
        intent.putExtra(HomeActivity.EXTRA_NOTIFY_NETWORK_FAILED, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Gives Home time to load its tabs and show any dialog before the caller looks.
        TestApp.idle(1500);
        return home;
    }

    /**
     * Joins every drawer row's action with single spaces and trims the end, so a test compares the
     * whole list and its order as one string; an empty menu gives "".
     */
    private static String drawerActions(HomeActivity home) {
        ListView list = home.findViewById(R.id.menu_listview);
        StringBuilder actions = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) actions.append(((MenuItemModel) list.getItemAtPosition(i)).action).append(' ');
        return actions.toString().trim();
    }

    /**
     * Clicks every row whose action matches, through the ListView's shadow so that the item click
     * listener runs; an action that no row has clicks nothing.
     */
    private static void clickDrawerRow(HomeActivity home, String action) {
        ListView list = home.findViewById(R.id.menu_listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItemModel) list.getItemAtPosition(i)).action.equals(action)) shadowOf(list).performItemClick(i);
        }
    }

    @Test
    public void tabsAndDrawerForGuestAndMember() throws Exception {
        HomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.view_pager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        // Five tabs in a fixed order: feed, communities, live, TV guide and remote; FeedTest
        // relies on the first three positions.
        assertEquals(5, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof FeedTopicFragment);
        assertTrue(tabs.getItem(1) instanceof CommunityFragment);
        assertTrue(tabs.getItem(2) instanceof LiveTabFragment);
        assertTrue(tabs.getItem(3) instanceof TVGuideSingleViewFragment);
        assertTrue(tabs.getItem(4) instanceof RemoteMainFragment);

        // A guest: the login row, and a row that needs a member asks to log in first.
        assertEquals("profile reminder your_community reward broadlink terms", drawerActions(home));
        // With no member signed in, the drawer's login row shows the log-in title.
        assertEquals(home.getString(R.string.title_menu_login), ((TextView) home.findViewById(R.id.row_login_title)).getText().toString());
        clickDrawerRow(home, "reminder");
        // The reminder row needs a member, so a guest's tap shows an AlertDialog instead of the
        // reminders screen, and its positive button leads to LoginActivity.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(login);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The database can take the reward row away, and give it back.
        FirebaseDatabase.getInstance().getReference("disable_menu/reward").setValue(true);
        // The short idle lets the database change reach Home before the rows are read again.
        TestApp.idle(200);
        assertEquals("profile reminder your_community broadlink terms", drawerActions(home));
        // Writing null deletes the key, and the reward row comes back.
        FirebaseDatabase.getInstance().getReference("disable_menu/reward").setValue(null);
        TestApp.idle(200);
        assertTrue(drawerActions(home).contains("reward"));

        // A member: the logout row; a member's row opens its screen; logout signs out.
        Globals.setFirebaseUID("home-member-1");
        // The drawer is rebuilt explicitly after the UID changes, before the logout title is
        // checked.
        home.doUpdateDrawerMenu();
        assertEquals(home.getString(R.string.title_menu_logout), ((TextView) home.findViewById(R.id.row_login_title)).getText().toString());
        clickDrawerRow(home, "reminder");
        assertEquals(ReminderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // For a member the login row acts as logout: it clears the stored UID and opens
        // LoginActivity.
        home.findViewById(R.id.menu_login_item).performClick();
        assertEquals("", Globals.getFirebaseUID());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void instructionOnFirstRunThenAnnouncementOnceADay() throws Exception {
        // This relies on the instruction not having been marked as shown yet: the first Home shows
        // the instruction dialog and holds back the announcement.
        HomeActivity first = home();
        DialogFragment instruction = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("instruction_dialog");
        assertTrue(instruction instanceof InstructionDialogFragment);
        assertNull(first.getSupportFragmentManager().findFragmentByTag("announcement_dialog"));
        instruction.dismiss();
        TestApp.idle(100);
        // Dismissing the dialog is what records that the instruction has been seen.
        assertTrue(Globals.getAlreadyShowInstruction());

        // The second Home, with the instruction done, shows the announcement; a third one built
        // right after it shows none, because it was already shown that day.
        HomeActivity next = home();
        assertNotNull(next.getSupportFragmentManager().findFragmentByTag("announcement_dialog"));
        HomeActivity sameDay = home();
        assertNull(sameDay.getSupportFragmentManager().findFragmentByTag("announcement_dialog"));
    }

    @Test
    public void backFinishesOnAPhone() throws Exception {
        HomeActivity home = home();
        // The back key goes straight to onKeyDown, so the activity's own handling decides; on a
        // phone the activity finishes at once.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-mdpi")
    public void backOnATabletAsksToConfirmTheExit() throws Exception {
        HomeActivity home = home();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle(200);
        // On a tablet the first back only shows the confirmation dialog tagged exit_dialog, and
        // the activity stays open.
        assertFalse(home.isFinishing());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("exit_dialog") instanceof ConfirmExitDialog);
    }

    /** The splash against a server that answers with an error code, then against none at all. */
    @Test
    public void splashOnAnErrorReplyAndWithTheServerDown() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A well-formed reply with HTTP status 200 but a non-zero msgCode, carrying one
            // channel with id 987.
            byte[] b = "{\"msgCode\":1,\"msgDesc\":[{\"id_channel\":\"987\",\"nam_channel_th\":\"X\"}]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The current server URL is saved so the finally block can restore it for the other tests.
        String setting = System.getProperty(WebAppServer.SERVER_URL_PROPERTY);
        Intent next;
        try {
            System.setProperty(WebAppServer.SERVER_URL_PROPERTY, url);
            next = TestApp.awaitNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
            // A reply did arrive, so the splash does not flag a network failure, but the channel
            // in an error reply is not stored.
            assertFalse(next.getBooleanExtra(HomeActivity.EXTRA_NOTIFY_NETWORK_FAILED, true));
            assertNull(Globals.getChannelHolder(987));

            // With the server stopped, nothing answers, and the splash passes the failure flag on
            // to Home.
            server.stop(0);
            next = TestApp.awaitNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
            assertTrue(next.getBooleanExtra(HomeActivity.EXTRA_NOTIFY_NETWORK_FAILED, false));
        } finally {
            server.stop(0);
            System.setProperty(WebAppServer.SERVER_URL_PROPERTY, setting);
        }
        // Home, told so, shows the connection warning.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The warning bar starts invisible and appears only after a delay, which is why it is
        // checked both before and after the idle.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.warning_bar).getVisibility());
        TestApp.idle(1200);
        assertEquals(View.VISIBLE, home.findViewById(R.id.warning_bar).getVisibility());
    }
}
