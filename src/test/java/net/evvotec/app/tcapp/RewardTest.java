/*
 * Robolectric tests cover the rewards screens against the local server and Firebase. home creates
 * a member with a balance in users_point and opens Home; launch and detail start RewardActivity
 * from Home, and next waits for the intent of a given screen. Redeem flows click through dialogs
 * with ok, read their messages with dialogText, fill the shipment form with fillAddress or the
 * server profile with completeProfile, then check balances, result codes and Firestore documents.
 * Other tests check act progress, start points at sign-in, live-minute points and the reward codes
 * that ActDataModel stores.
 */
package net.evvotec.app.tcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import net.evvotec.app.tcapp.Login.LoginActivity;
import net.evvotec.app.tcapp.Login.LoginTest;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Reward;
import net.evvotec.app.tcapp.WebAPIs.request.SetMemberInfoRequest;
import net.evvotec.app.tcapp.model.ActItem;

import okio.Buffer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Rewards: the list with the member's points, the detail from a feed card, and redeem of each type. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** Signs a new member in, with the points that the backend keeps in users_point, and opens Home. */
    private static HomeActivity home(String email, long points) throws Exception {
        // The task's result is read at once, so the user creation must already be complete; an
        // unfinished task throws.
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").getResult().getUser().getUid();
        Globals.setFirebaseUID(uid);
        // The balance goes where the backend keeps it: users_point/<uid>, field "point".
        FirebaseFirestore.getInstance().collection("users_point").document(uid).set(Collections.singletonMap("point", points));
        // Cleared so member data cached by an earlier test are not shown for this member.
        AppDataModel.Companion.getInstance().clearGetMember();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestApp.idle(1000);
        return home;
    }

    /**
     * Up to 50 tries: an intent for another screen is skipped without waiting, and only an empty
     * queue waits 100 ms. Fails naming the screen if it never starts.
     */
    private static Intent next(Activity from, Class<?> screen) throws Exception {
        for (int i = 0; i < 50; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) return next;
            if (next == null) TestApp.idle(100);
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** The feed card's path: the reward as the server lists it opens the detail. */
    private static RewardActivity detail(Activity home, int id) throws Exception {
        // Starts the detail for every listed reward with that id; if none matches, next fails.
        for (Reward r : WebAppServer.INSTANCE.createService().getRewardList(new JSONObject()).execute().body().getData())
            if (r.getRewardId() == id) Globals.startRewardActivityForRewardDetail(home, r);
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, next(home, RewardActivity.class)).setup().get();
        TestApp.idle(1000);
        return reward;
    }

    private static String dialogText() {
        // The message view of the latest dialog, found by the framework id android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void ok() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        // Framework and support AlertDialog each declare their own getButton, so the dialog's type
        // picks the cast; any other dialog type fails with ClassCastException.
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        b.performClick();
        // The idle lets the click's server call and any dialog that follows come in.
        TestApp.idle(1000);
    }

    /** Fills the shipment form: names, address, phone, and the first province, city and district. */
    private static void fillAddress(RewardShipmentActivity a) throws Exception {
        TestApp.idle(1000);
        ((TextView) a.findViewById(R.id.text_shipment_first_name)).setText("สมชาย");
        ((TextView) a.findViewById(R.id.text_shipment_last_name)).setText("ใจดี");
        ((TextView) a.findViewById(R.id.text_shipment_address)).setText("1 ถนนราชดำเนิน");
        ((TextView) a.findViewById(R.id.text_shipment_post_code)).setText("10200");
        ((TextView) a.findViewById(R.id.text_shipment_phone)).setText("0812345678");
        // Item 1 of each spinner, in order; the idle after each lets the page react before the
        // next spinner is set.
        for (int id : new int[]{R.id.spinner_shipment_province, R.id.spinner_shipment_city, R.id.spinner_shipment_district}) {
            ((Spinner) a.findViewById(id)).setSelection(1);
            TestApp.idle(1000);
        }
    }

    /** Gives the signed-in member a complete profile on the server. */
    private static void completeProfile() throws Exception {
        SetMemberInfoRequest profile = new SetMemberInfoRequest();
        profile.setFirebaseUid(Globals.getFirebaseUID());
        profile.setFirstName("สมชาย");
        profile.setLastName("ใจดี");
        profile.setContactAddress("1 ถนนราชดำเนิน");
        profile.setProvince("กรุงเทพมหานคร");
        profile.setCity("เขตพระนคร");
        profile.setDistrict("พระบรมมหาราชวัง");
        profile.setZip("10200");
        profile.setPhoneNo("0812345678");
        // The reply is not checked; the profile is on the server before any redeem starts.
        WebAppServer.INSTANCE.createService().SetMember(profile).execute();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void listShowsPointsAndRefusesRewardsBeyondThem() throws Exception {
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class,
                next(launch(home("reward-list@example.com", 120)), RewardActivity.class)).setup().get();
        TestApp.idle(2000);
        assertEquals("คะแนนปัจจุบัน 120 คะแนน", ((TextView) reward.findViewById(R.id.text_act_current_point)).getText().toString());
        RecyclerView list = reward.findViewById(R.id.recycler_view_reward);
        assertEquals(3, list.getAdapter().getItemCount());
        StringBuilder states = new StringBuilder();
        // Each of the three cards is bound in a fresh holder and reduced to title=first line of
        // the redeem text, with "!" when the redeem view has a click listener.
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, 0);
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(card, i);
            TextView redeem = card.itemView.findViewById(R.id.text_reward_redeem);
            states.append(((TextView) card.itemView.findViewById(R.id.text_reward_title)).getText())
                    .append('=').append(redeem.getText().toString().split("\n")[0]).append(redeem.hasOnClickListeners() ? "!" : "").append(' ');
        }
        // At 120 points only the coupon is redeemable; the other two say Not enough points and
        // take no click.
        assertEquals("บัตรชมคอนเสิร์ต=Not enough points คูปองส่วนลด=Redeem! เสื้อยืดที่ระลึก=Not enough points ", states.toString());

        // The how-to link opens the acts screen, which lists two acts.
        reward.findViewById(R.id.text_act_howto_get_point).performClick();
        ActActivity acts = Robolectric.buildActivity(ActActivity.class, next(reward, ActActivity.class)).setup().get();
        TestApp.idle(1000);
        RecyclerView actList = acts.findViewById(R.id.recyclerView);
        assertEquals(2, actList.getAdapter().getItemCount());

        // The list asked for its reward type as plain JSON.
        Buffer body = new Buffer();
        // The tabs are child fragments of the fragment tagged reward_main.
        // callFromReloadRewardList builds the Retrofit call, and its request body is written out
        // without the call being sent.
        for (Fragment tab : reward.getSupportFragmentManager().findFragmentByTag("reward_main").getChildFragmentManager().getFragments())
            if (tab instanceof RewardFeedFragment) ((RewardFeedFragment) tab).callFromReloadRewardList().request().body().writeTo(body);
        assertEquals("{\"id_reward_type\":0}", body.readUtf8());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void actProgressShownStaysWhenTheActListChanges() throws Exception {
        // An empty UID and an act change reproduce a sign-out before this member signs in.
        Globals.setFirebaseUID("");   // signed out first, as at a sign-out
        ActDataModel.Companion.getInstance().raiseActChange();
        home("reward-progress@example.com", 0);
        FirebaseFirestore.getInstance().collection("users_act").document(Globals.getFirebaseUID()).collection("acts")
                .document("a2").collection("done").document("1").set(Collections.singletonMap("timestamp", 1L));   // one of three
        ActActivity acts = Robolectric.buildActivity(ActActivity.class).setup().get();
        DatabaseReference list = FirebaseDatabase.getInstance().getReference("act");
        list.child("a2").child("remark").setValue("ครั้งละ 10 นาที");   // the list changes
        try {
            TestApp.idle(1000);
            RecyclerView actList = acts.findViewById(R.id.recyclerView);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < actList.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder card = actList.getAdapter().createViewHolder(actList, 0);
                ((RecyclerView.Adapter<RecyclerView.ViewHolder>) actList.getAdapter()).bindViewHolder(card, i);
                shown.append(((TextView) card.itemView.findViewById(R.id.text_view_num_act)).getText()).append(' ');
            }
            // The shown text is the assertion message, so a failure prints what the cards showed.
            assertTrue(shown.toString(), shown.toString().contains("1/3"));
        } finally {
            // Restores the remark so later tests see the act list as before.
            list.child("a2").child("remark").setValue("");
        }
    }

    @Test
    public void signingInShowsTheNewMembersStartPointsAndADoneActAddsItsOwn() throws Exception {
        Globals.setFirebaseUID("");
        // Home is built while signed out, so it is in place when the sign-in completes.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("reward-new@example.com", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginTest.click(login, R.id.emailSignInGroup);
        LoginTest.type(login, R.id.emailEditText, "reward-new@example.com");
        LoginTest.type(login, R.id.passwordEditText, "secret1");
        LoginTest.click(login, R.id.loginButton);
        TestApp.idle(1000);
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, next(launch(home), RewardActivity.class)).setup().get();
        // A member created this way starts with 300 points.
        assertEquals("คะแนนปัจจุบัน 300 คะแนน", ((TextView) reward.findViewById(R.id.text_act_current_point)).getText().toString());

        // A step of the act "a1" (done once, 10 points): the app adds its points at once, the backend to users_point.
        ActItem act = new ActItem();
        act.setKey("a1");
        // Reports a step of a1 for this member: 300 + 10 = 310, both in Globals and in
        // users_point.
        ActDataModel.Companion.getInstance().setActProgress(act, Globals.getFirebaseUID());
        TestApp.idle(500);
        assertEquals(310, Globals.getUserCurrentPoint());
        assertEquals(310L, FirebaseFirestore.getInstance().collection("users_point").document(Globals.getFirebaseUID())
                .get().getResult().getData().get("point"));
    }

    /** One real minute: live minutes are counted by the app's minute timer. */
    @Test
    public void liveMinutesCountOnTheChannelSwitchedToAndOnceAfterAShortStop() throws Exception {
        home("reward-live@example.com", 0);
        ActDataModel acts = ActDataModel.Companion.getInstance();
        // Channel 3 is live before the two acts are written.
        acts.setLivePlaying("ช่อง 3", true);
        DatabaseReference list = FirebaseDatabase.getInstance().getReference("act");
        list.child("live2").setValue(act("play_live", "", 2, 20));     // two live minutes, 20 points
        list.child("ch7").setValue(act("play_live_channel", "ช่อง 7", 1, 5));   // one minute of channel 7, 5 points
        try {
            TestApp.idle(1000);
            acts.setLivePlaying("ช่อง 3", false);   // a short stop, then live again
            acts.setLivePlaying("ช่อง 3", true);
            acts.setLivePlaying("ช่อง 7", true);    // and a switch to channel 7
            // 63 s of wall time, so the minute timer fires once with a little margin.
            for (long end = System.currentTimeMillis() + 63000; System.currentTimeMillis() < end; ) TestApp.idle(100);
            // 5 points: the one-minute act of channel 7 is done, while live2 needs two minutes and
            // adds none of its 20 within one.
            assertEquals(5L, FirebaseFirestore.getInstance().collection("users_point").document(Globals.getFirebaseUID())
                    .get().getResult().getData().get("point"));
        } finally {
            // Stops playing and removes both acts even when the assertion fails.
            acts.setLivePlaying("ช่อง 7", false);
            list.child("live2").removeValue();
            list.child("ch7").removeValue();
        }
    }

    /**
     * One act as stored under act/<key> in the Realtime Database: its type, channel, rule and
     * points.
     */
    private static Map<String, Object> act(String type, String channel, int rule, int point) {
        Map<String, Object> act = new HashMap<>();
        act.put("type", type);
        act.put("channel", channel);
        act.put("rule", rule);
        act.put("point", point);
        return act;
    }

    private static Activity launch(HomeActivity home) {
        // Returns Home so next reads the started intent from its shadow.
        Globals.startRewardActivity(home);
        return home;
    }

    @Test
    public void ticketAsksForTheProfileThenRedeemsUntilPointsRunShort() throws Exception {
        HomeActivity home = home("reward-ticket@example.com", 300);
        RewardActivity reward = detail(home, 1);
        reward.findViewById(R.id.text_reward_redeem).performClick();
        ok();   // "complete your profile first"
        RewardShipmentActivity profile = Robolectric.buildActivity(RewardShipmentActivity.class,
                next(reward, RewardShipmentActivity.class)).setup().get();
        fillAddress(profile);
        // Saving stores the profile; after its dialog the shipment screen finishes.
        profile.findViewById(R.id.button_save).performClick();
        TestApp.idle(1000);
        ok();
        assertTrue(profile.isFinishing());

        // The second redeem finds the profile complete and asks for confirmation.
        reward.findViewById(R.id.text_reward_redeem).performClick();
        ok();   // confirm
        assertEquals(reward.getString(R.string.msg_reward_redeem_success), dialogText());
        ok();
        assertEquals(2006, shadowOf(reward).getResultCode());
        // 300 − 100: the server charged 200 points for this reward.
        assertEquals(100, Globals.getUserCurrentPoint());   // the balance that the server lowered

        // With 100 points left the third redeem fails with the try-again message.
        reward.findViewById(R.id.text_reward_redeem).performClick();
        ok();   // the server holds 100 points now
        assertEquals(reward.getString(R.string.msg_reward_redeem_failed_try_again), dialogText());
    }

    @Test
    public void couponShowsItsCodeCountingDownAndIsReusedWhileValid() throws Exception {
        HomeActivity home = home("reward-coupon@example.com", 300);
        // A complete profile means no profile prompt before the redeem.
        completeProfile();
        RewardActivity reward = detail(home, 2);
        reward.findViewById(R.id.text_reward_redeem).performClick();
        ok();
        Intent shown = next(reward, RewardCodeActivity.class);
        // 900 s, fifteen minutes of validity.
        assertEquals(900, shown.getIntExtra(RewardCodeActivity.Companion.getEXTRA_SEC(), 0));
        RewardCodeActivity code = Robolectric.buildActivity(RewardCodeActivity.class, shown).setup().get();
        // The code is RW2- and six digits, shown with the profile's first and last name.
        assertTrue(((TextView) code.findViewById(R.id.text_reward_code)).getText().toString().matches("RW2-\\d{6}"));
        assertEquals("สมชาย ใจดี", ((TextView) code.findViewById(R.id.text_reward_name)).getText().toString());
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) TestApp.idle(100);   // the server's clock runs
        String left = ((TextView) code.findViewById(R.id.text_reward_countdown)).getText().toString();
        // About three seconds after 15:00 the countdown reads 14:5x.
        assertTrue(left, left.matches("Valid for 14:5\\d"));

        // A second redeem while the code is valid opens the code screen again without any new
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        reward.findViewById(R.id.text_reward_redeem).performClick();
        assertNotNull(next(reward, RewardCodeActivity.class));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aCodeStoredAgainForTheSameRewardOutlivesTheOldCountdown() throws Exception {
        ActDataModel model = ActDataModel.Companion.getInstance();
        // A code with one second to live, then a new one for the same reward with 900.
        model.storeRewardCode(2, "RW2-000001", 1);
        ActDataModel.RewardCode again = model.storeRewardCode(2, "RW2-000002", 900);
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; ) TestApp.idle(100);
        // After 4 s the old one-second countdown has run out, yet the newer code is still the one
        // stored.
        assertSame(again, model.getRewardCode(2));
    }

    @Test
    public void giftIsShippedToTheAddressGiven() throws Exception {
        HomeActivity home = home("reward-gift@example.com", 300);
        RewardActivity reward = detail(home, 3);
        reward.findViewById(R.id.text_reward_redeem).performClick();
        RewardShipmentActivity ship = Robolectric.buildActivity(RewardShipmentActivity.class,
                next(reward, RewardShipmentActivity.class)).setup().get();
        // Sending the empty form shows the required-fields message.
        ship.findViewById(R.id.button_send).performClick();
        assertEquals(ship.getString(R.string.msg_reward_redeem_required_fields), dialogText());
        ok();
        ship.findViewById(R.id.button_reward_shipment_address).performClick();
        fillAddress(ship);
        ship.findViewById(R.id.button_send).performClick();
        TestApp.idle(1000);
        assertEquals(ship.getString(R.string.msg_reward_redeem_success), dialogText());
        ok();
        assertEquals(2006, shadowOf(ship).getResultCode());
        // users_address now holds the first province, city and district chosen in the spinners.
        assertEquals("กรุงเทพมหานคร เขตพระนคร พระบรมมหาราชวัง", address(Globals.getFirebaseUID()));
    }

    @Test
    public void giftOffersTheStoredShipmentAddressAndShipsToTheEditedProfileAddress() throws Exception {
        HomeActivity home = home("reward-gift-profile@example.com", 300);
        completeProfile();
        // An address stored for this member in users_address, which the shipment-address button
        // loads.
        Map<String, Object> before = new HashMap<>();   // where an earlier gift went
        before.put("first_name", "สมหญิง");
        before.put("contact_address", "9 ถนนสีลม");
        FirebaseFirestore.getInstance().collection("users_address").document(Globals.getFirebaseUID()).set(before);
        RewardActivity reward = detail(home, 3);
        reward.findViewById(R.id.text_reward_redeem).performClick();
        RewardShipmentActivity ship = Robolectric.buildActivity(RewardShipmentActivity.class,
                next(reward, RewardShipmentActivity.class)).setup().get();
        TestApp.idle(1000);
        ship.findViewById(R.id.button_reward_shipment_address).performClick();
        TestApp.idle(1000);
        assertEquals("สมหญิง", ((TextView) ship.findViewById(R.id.text_shipment_first_name)).getText().toString());
        assertEquals("9 ถนนสีลม", ((TextView) ship.findViewById(R.id.text_shipment_address)).getText().toString());

        // The profile button loads the server profile that completeProfile set; 3 s lets its reply
        // come.
        ship.findViewById(R.id.button_reward_profile_address).performClick();
        TestApp.idle(3000);
        assertEquals("สมชาย", ((TextView) ship.findViewById(R.id.text_shipment_first_name)).getText().toString());
        ((TextView) ship.findViewById(R.id.text_shipment_address)).setText("2 ถนนพระอาทิตย์");
        ship.findViewById(R.id.button_send).performClick();
        TestApp.idle(1000);
        assertEquals(ship.getString(R.string.msg_reward_redeem_success), dialogText());
        assertEquals("2 ถนนพระอาทิตย์", FirebaseFirestore.getInstance().collection("users_address").document(Globals.getFirebaseUID())
                .get().getResult().getData().get("contact_address"));
    }

    private static String address(String uid) {
        // Joins province, city and district with spaces; a missing field reads "null", and a
        // missing document leaves getData null, which throws.
        java.util.Map<String, Object> a = FirebaseFirestore.getInstance().collection("users_address").document(uid).get().getResult().getData();
        return a.get("province") + " " + a.get("city") + " " + a.get("district");
    }
}
