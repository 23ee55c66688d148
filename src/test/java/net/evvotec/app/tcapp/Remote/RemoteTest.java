/*
 * Drives the app's remote tab, the BroadLink setup and easy-config screens and the IR code
 * converter through Robolectric against the local test server. Each remote test first saves
 * STB/dish pairs for a member on the server, then walks splash to Home and selects the fifth tab,
 * keeping Home's controller in a shared static so a test can drive its lifecycle. Expected IR
 * output is built with the same TCRemote and HexToIRSignal conversion the app uses. Tests then
 * read back what went out: patterns the phone emitter recorded, codes a BroadLink device received,
 * the IR type, analytics hits and server state.
 */
package net.evvotec.app.tcapp.Remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;

import cn.com.broadlink.sdk.StandInDevices;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obd.infrared.InfraRed;
import com.obd.infrared.transmit.TransmitInfo;

import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.HomeActivity;
import net.evvotec.app.tcapp.Login.LoginActivity;
import net.evvotec.app.tcapp.MainActivity;
import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.TestApp;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Equipment;
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberEquipmentRequest;
import net.evvotec.app.tcapp.WebAPIs.request.SetDefaultEquipmentRequest;
import net.evvotec.app.tcapp.broadlink.BroadLinkEasyConfigActivity;
import net.evvotec.app.tcapp.broadlink.BroadLinkSetupActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * The remote tab (channel grid, keypad, power key, STB/dish choice, headset jack), the BroadLink
 * setup screen and the IR code tables, on the local server and the Firebase seed's stb/... codes.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the shared local backend once before any test in the class runs.
        TestApp.server();
    }

    /** Home as remoteTab last opened it. */
    private static ActivityController<HomeActivity> homeController;

    /** Signs in a member holding the given STB/dish pairs (the last one default), opens Home's remote tab. */
    private static Fragment remoteTab(String uid, int... stbDish) throws Exception {
        // Walks the varargs two at a time as (STB, dish), so an odd count would read past the end;
        // the guest test passes none and saves nothing.
        for (int i = 0; i < stbDish.length; i += 2) {
            WebAppServer.INSTANCE.createService()
                    .SetDefaultEquipment(new SetDefaultEquipmentRequest(uid, stbDish[i], stbDish[i + 1])).execute();
        }
        // Set before the splash is built so the whole startup runs as this member.
        Globals.setFirebaseUID(uid);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash decides the next screen itself; its intent, with whatever extras it carries,
        // is what Home is built from.
        Intent next = TestApp.awaitNextActivity(splash);
        homeController = Robolectric.buildActivity(HomeActivity.class, next).setup();
        HomeActivity home = homeController.get();
        // Idles let Home's asynchronous loading settle before the tab is picked and before the
        // fragment is read.
        TestApp.idle(500);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(4).select();
        TestApp.idle(2000);
        ViewPager pager = home.findViewById(R.id.view_pager);
        // getItem(4) is the adapter's fragment for the selected remote tab, and its view is the
        // one the tests click through.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(4);
    }

    /**
     * Runs a hex code through the app's own chain, reversed HexToIRSignal then TCRemote's transmit
     * data, so assertions compare against exactly what the emitter should receive.
     */
    private static int[] sent(String hex) {
        return TCRemote.Companion.getInstant(MyApplication.getAppContext()).getTransmitData(new HexToIRSignal(hex, true).getRcCodeData()).pattern;
    }

    /**
     * The remote button is clicked first so the keypad is showing when the key is looked up and
     * clicked.
     */
    private static void pressKey(View remote, int keyId) throws InterruptedException {
        remote.findViewById(R.id.remoteButton).performClick();
        TestApp.idle(300);
        remote.findViewById(keyId).performClick();
        TestApp.idle(500);
    }

    @Test
    public void channelGridKeypadAndPowerSendThroughThePhoneEmitterAndTheStbChoiceIsSaved() throws Exception {
        // With the phone emitter present and its record cleared, every remote key lands in
        // InfraRed's transmitted list for the assertions below.
        InfraRed.setEmitterPresent(true);
        InfraRed.clearTransmitted();
        // Channel 22 is stored without a logo; it can be chosen all the same.
        DatabaseReference logo = FirebaseDatabase.getInstance().getReference("stb/SatBox HD/จาน C-Band/ช่องบันเทิงสอง/url_image");
        // The logo stays removed only while the grid is built and checked, and is put back before
        // any channel is clicked.
        logo.setValue(null);
        View remote = remoteTab("remote-phone", 12, 2, 11, 1).getView();

        RecyclerView grid = remote.findViewById(R.id.recyclerView);
        // Three channels belong to the default (11, 1) pair, since that pair was saved last.
        assertEquals(3, grid.getAdapter().getItemCount());
        // The second cell is the channel without a logo: its button still works and no spinner
        // waits for an image.
        assertTrue(grid.getChildAt(1).findViewById(R.id.channelButton).isEnabled());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.channelProgressBar).getVisibility());
        logo.setValue("https://img.example/ch2.png");
        grid.getChildAt(0).findViewById(R.id.channelButton).performClick();   // channel 21, digit by digit
        TestApp.idle(1000);
        pressKey(remote, R.id.FiveButton);
        remote.findViewById(R.id.pwrButton).performClick();

        List<TransmitInfo> out = InfraRed.getTransmitted();
        // Four transmissions, in order: the clicked channel's two digits, the keypad's five, then
        // power.
        assertEquals(4, out.size());
        assertArrayEquals(sent("00FF02FD"), out.get(0).pattern);
        assertArrayEquals(sent("00FF01FE"), out.get(1).pattern);
        assertArrayEquals(sent("00FF05FA"), out.get(2).pattern);
        assertArrayEquals(sent("00FF0AF5"), out.get(3).pattern);

        // Choosing the other STB and dish saves them as the default and shows that pair's channels.
        remote.findViewById(R.id.channelButton).performClick();
        ((Spinner) remote.findViewById(R.id.STBSpinner)).setSelection(1);
        TestApp.idle(1000);
        ((Spinner) remote.findViewById(R.id.DISHSpinner)).setSelection(1);
        TestApp.idle(1500);
        // The second STB and dish together list two channels.
        assertEquals(2, grid.getAdapter().getItemCount());
        Equipment saved = WebAppServer.INSTANCE.createService()
                .GetMemberEquipment(new GetMemberEquipmentRequest("remote-phone")).execute().body().getMsgDesc();
        // Confirms on the server that the spinner choices became the member's default STB and
        // dish.
        assertEquals(Integer.valueOf(1), saved.getBrands().get(0).getStbs().get(1).getFlg_default());
        assertEquals(Integer.valueOf(1), saved.getDishs().get(1).getFlg_default());

        // Home sent to the background on the keypad and brought back: the remote button opens
        // the keypad again.
        remote.findViewById(R.id.remoteButton).performClick();
        TestApp.idle(300);
        // A full pause, stop, restart and resume mimics leaving Home and returning while the
        // keypad was the last view.
        homeController.pause().stop().restart().resume();
        TestApp.idle(1500);
        remote.findViewById(R.id.remoteButton).performClick();
        TestApp.idle(300);
        View five = remote.findViewById(R.id.FiveButton);
        // Null or hidden would mean the remote button no longer brings the keypad back.
        assertTrue(five != null && five.isShown());
    }

    @Test
    public void broadLinkSetupSetsTheFoundDeviceAsDefaultAndTheKeypadSendsThroughIt() throws Exception {
        InfraRed.setEmitterPresent(true);
        InfraRed.clearTransmitted();
        Fragment tab = remoteTab("remote-broadlink", 11, 1);
        // Globals starts the screen from the tab's activity, so Robolectric records the intent
        // there instead of running it.
        Globals.startBroadLinkSetupActivity(tab.getActivity());
        Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
        BroadLinkSetupActivity setup = Robolectric.buildActivity(BroadLinkSetupActivity.class, intent).setup().get();
        TestApp.idle(9000);   // the probe, then the screen's refresh
        // After the wait the header holds the screen_search string again.
        assertEquals(setup.getString(R.string.screen_search), ((TextView) setup.findViewById(R.id.text_search_broadlink)).getText().toString());
        ListView list = setup.findViewById(R.id.device_list);
        BLDNADevice device = (BLDNADevice) list.getAdapter().getItem(0);
        assertEquals("RM Mini", device.getName());
        list.performItemClick(null, 0, 0);
        // Confirming the dialog makes the chosen device the default.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(500);    // the device script download

        pressKey(tab.getView(), R.id.FiveButton);
        List<String> codes = StandInDevices.get(device.getDid()).getReceivedCodes();
        // The keypad's code arrives at the chosen device as its latest received code, and the
        // phone emitter stays silent even though it is present.
        assertEquals("26001a0005", codes.get(codes.size() - 1));
        assertTrue(InfraRed.getTransmitted().isEmpty());

        // The menu's easy config hands the phone's Wi-Fi to a new device that waits for it.
        ((Toolbar) setup.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_easy_config, 0);
        Intent easy = shadowOf(setup).getNextStartedActivity();
        assertEquals(BroadLinkEasyConfigActivity.class.getName(), easy.getComponent().getClassName());
        // Easy config reads the phone's Wi-Fi, so an active connected Wi-Fi network is set up
        // first.
        shadowOf((ConnectivityManager) setup.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StandInDevices.Device waiting = StandInDevices.add("34ea34b40002", "RM Pro", 10026);
        // A device marked as awaiting configuration is the one the easy-config send can reach.
        waiting.awaitingConfig = true;
        BroadLinkEasyConfigActivity config = Robolectric.buildActivity(BroadLinkEasyConfigActivity.class, easy).setup().get();
        ((TextView) config.findViewById(R.id.text_ssid)).setText("HomeWiFi");
        config.findViewById(R.id.button_easyconfig).performClick();
        TestApp.idle(1500);
        // The SSID typed on the screen is what the waiting device took.
        assertEquals("HomeWiFi", waiting.ssid);
        assertEquals("Configuration End", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headsetJackChoiceReachesTheRemoteWhichThenPlaysCodesToTheJack() throws Exception {
        // Without a phone emitter the remote starts with "No_IR" and only a headset plug can
        // change its output.
        InfraRed.setEmitterPresent(false);
        // Every media source reports a 100 ms duration, so codes played to the jack can prepare
        // and finish under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Fragment tab = remoteTab("remote-jack", 11, 1);
        TCRemote tcRemote = TCRemote.Companion.getInstant(tab.getActivity());
        assertEquals("No_IR", tcRemote.getIRType());

        // A plug broadcast with state 1 opens the choice dialog found below by its tag.
        tab.getActivity().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        TestApp.idle(300);
        DialogFragment choice = (DialogFragment) tab.getActivity().getSupportFragmentManager().findFragmentByTag("confirm_ir_module_dialog");
        ((AlertDialog) choice.getDialog()).getListView().performItemClick(null, 0, 0);   // "IR module"
        // Picking the first item switches the same TCRemote instance to the external module.
        assertEquals("Extarnal_IR", tcRemote.getIRType());

        pressKey(tab.getView(), R.id.FiveButton);
        List<Map<String, String>> hits = ((MyApplication) tab.getActivity().getApplication()).getDefaultTracker().getHits();
        // The latest analytics hit's label carries the STB, dish, IR type and an orientation flag
        // for the key just sent.
        assertEquals("SatBox HD,จาน C-Band,Extarnal_IR,UpSideDownView_No", hits.get(hits.size() - 1).get("&el"));

        tab.getActivity().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        TestApp.idle(300);
        // A state of 0 puts the IR type back to "No_IR".
        assertEquals("No_IR", tcRemote.getIRType());
    }

    @Test
    public void aGuestIsAskedToLogInFirst() throws Exception {
        // No STB/dish pairs are saved for this sign-in, and the tab is expected to show a login
        // prompt.
        Fragment tab = remoteTab("");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a pulse pattern as alternating mark and space lengths. A 9000/4500 leader comes
     * first, then for each bit a 560 mark and a space of 1690 for '1' or 560 for '0', then a
     * six-value trailer. Example: 8 bits give 2 + 16 + 6 = 24 entries.
     */
    private static int[] nec(String bits) {
        int[] out = new int[2 + bits.length() * 2 + 6];
        out[0] = 9000;
        out[1] = 4500;
        for (int i = 0; i < bits.length(); i++) {
            out[2 + 2 * i] = 560;
            out[3 + 2 * i] = bits.charAt(i) == '1' ? 1690 : 560;
        }
        // The trailer fills the last six slots after the bit pairs.
        System.arraycopy(new int[]{560, 40000, 9000, 4500, 560, 1}, 0, out, out.length - 6, 6);
        return out;
    }

    @Test
    public void hexCodeBecomesNecPulsePatternReversedWhenAsked() {
        // Without reversal "a5" reads digit by digit, a as 1010 and 5 as 0101.
        assertArrayEquals(nec("10100101"), new HexToIRSignal("a5", false).getRcCodeData());
        // "1C" is sent as "C1" with each digit's bits mirrored: C -> 0011, 1 -> 1000
        assertArrayEquals(nec("00111000"), new HexToIRSignal("1C", true).getRcCodeData());
    }
}
