package net.evvotec.app.tcapp.Remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obd.infrared.InfraRed;
import com.obd.infrared.transmit.TransmitInfo;

import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.HomeActivity;
import net.evvotec.app.tcapp.MainActivity;
import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.TestApp;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.request.SetDefaultEquipmentRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The remote tab (channel grid, keypad, power key, STB/dish choice, headset jack) and the
 * BroadLink setup screen, on the local server and the Firebase seed's stb/... codes.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** Signs in a member holding the given STB/dish pairs (the last one default), opens Home's remote tab. */
    private static Fragment remoteTab(String uid, int... stbDish) throws Exception {
        for (int i = 0; i < stbDish.length; i += 2) {
            WebAppServer.INSTANCE.createService()
                    .SetDefaultEquipment(new SetDefaultEquipmentRequest(uid, stbDish[i], stbDish[i + 1])).execute();
        }
        Globals.setFirebaseUID(uid);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = TestApp.awaitNextActivity(splash);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TestApp.idle(500);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(4).select();
        TestApp.idle(2000);
        ViewPager pager = home.findViewById(R.id.view_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(4);
    }

    private static int[] sent(String hex) {
        return TCRemote.Companion.getInstant(MyApplication.getAppContext()).getTransmitData(new HexToIRSignal(hex, true).getRcCodeData()).pattern;
    }

    @Test
    public void channelGridAndKeypadSendThroughThePhoneEmitter() throws Exception {
        InfraRed.setEmitterPresent(true);
        InfraRed.clearTransmitted();
        View remote = remoteTab("remote-phone", 11, 1).getView();

        RecyclerView grid = remote.findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.channelButton).performClick();   // channel 21
        TestApp.idle(1000);
        remote.findViewById(R.id.remoteButton).performClick();
        TestApp.idle(300);
        remote.findViewById(R.id.FiveButton).performClick();
        remote.findViewById(R.id.pwrButton).performClick();

        List<TransmitInfo> out = InfraRed.getTransmitted();
        assertEquals(4, out.size());
        assertArrayEquals(sent("00FF02FD"), out.get(0).pattern);
        assertArrayEquals(sent("00FF01FE"), out.get(1).pattern);
        assertArrayEquals(sent("00FF05FA"), out.get(2).pattern);
        assertArrayEquals(sent("00FF0AF5"), out.get(3).pattern);
    }
}
