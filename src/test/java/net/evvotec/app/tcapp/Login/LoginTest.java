/*
 * Walks the login screen under Robolectric against the shared test server and Firebase Auth. It
 * covers email sign-up through the equipment, dish and interest steps, email sign-in, sign-in
 * through the providers, and password reset. The helpers click, type and clickItem are public
 * because ProfileTest uses them to drive its own screens. Results are checked in the fragment
 * shown in login_container, in Globals, in toasts, and on the server by reading back the member's
 * saved equipment and interests. Each email is built from a random UUID, so every run signs up a
 * new account.
 */
package net.evvotec.app.tcapp.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.android.gms.common.api.GoogleApiClient;

import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.TestApp;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Equipment;
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType;
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberEquipmentRequest;
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberInterestedRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Sign-up with the new member's steps, sign-in by email and by the providers, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** Taps a view and lets the app answer. */
    public static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        // The 1500 ms idle after each tap gives server and Auth replies time to come back before
        // the caller asserts anything.
        TestApp.idle(1500);
    }

    /**
     * Sets the text in a single call; nothing is submitted until a button is clicked.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a row's button as the list shows it: a bound row of the adapter. */
    @SuppressWarnings("unchecked")
    public static void clickItem(Activity a, int list, int position, int button) throws InterruptedException {
        RecyclerView view = a.findViewById(list);
        RecyclerView.Adapter adapter = view.getAdapter();
        // A new holder is created and bound for the position instead of looking for an on-screen
        // row, so the tap works whether or not that row is laid out, and the click reaches the
        // listener the adapter set for that position.
        RecyclerView.ViewHolder row = adapter.createViewHolder(view, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.findViewById(button).performClick();
        TestApp.idle(300);
    }

    /**
     * The fragment currently in login_container shows which step the screen is on.
     */
    private static Fragment shown(LoginActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    @Test
    public void signUpPicksEquipmentDishAndInterestsThenSignsInAgain() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.SignUpButton);
        type(a, R.id.emailEditText, email);
        type(a, R.id.passwordEditText, "secret1");
        type(a, R.id.password2EditText, "secret1");
        type(a, R.id.dspNameEditText, "Somchai");
        click(a, R.id.nextButton);
        // The extra idle covers creating the account and the member record before the equipment
        // step is expected.
        TestApp.idle(3000);
        assertTrue(shown(a) instanceof LoginEquipment2Fragment);
        // Picks the first set-top box on the equipment step.
        clickItem(a, R.id.recycler2View, 0, R.id.stbButton);
        click(a, R.id.nextButton);
        assertTrue(shown(a) instanceof LoginDishFragment);
        clickItem(a, R.id.recycler2View, 0, R.id.dishButton);
        click(a, R.id.nextButton);
        assertTrue(shown(a) instanceof LoginInterestedFragment);
        // Picks the first interest; the next tap ends sign-up.
        clickItem(a, R.id.recyclerView, 0, R.id.interestedButton);
        click(a, R.id.nextButton);
        TestApp.idle(1500);

        // After the last step the activity finishes with RESULT_OK, and Globals hold the new
        // member's UID and display name.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String uid = Globals.getFirebaseUID();
        assertEquals("Somchai", Globals.getUserDSPName());
        // The server's copy of the equipment shows the picks as is_checked 1, on the first box of
        // the first brand and on the first dish.
        Equipment saved = WebAppServer.INSTANCE.createService().GetMemberEquipment(new GetMemberEquipmentRequest(uid)).execute().body().getMsgDesc();
        assertEquals(1, (int) saved.getBrands().get(0).getStbs().get(0).is_checked());
        assertEquals(1, (int) saved.getDishs().get(0).is_checked());
        // The first program type in the interests reply is marked as selected with the string "1".
        ProgramType first = WebAppServer.INSTANCE.createService().GetMemberInterested(new GetMemberInterestedRequest(uid)).execute().body().getMsgDesc().get(0);
        assertEquals("1", first.getSelected());

        // Signing in again: a wrong password is refused with Auth's message, the right one ends the screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This group opens the email form that holds the login button.
        click(again, R.id.emailSignInGroup);
        type(again, R.id.emailEditText, email);
        type(again, R.id.passwordEditText, "wrong");
        click(again, R.id.loginButton);
        // The toast shows Auth's own error text, and the screen stays open.
        assertEquals("The email or password is invalid.", ShadowToast.getTextOfLatestToast());
        assertTrue(!again.isFinishing());
        type(again, R.id.passwordEditText, "secret1");
        click(again, R.id.loginButton);
        assertTrue(again.isFinishing());
        // The right password ends the screen with the same UID that sign-up produced.
        assertEquals(uid, Globals.getFirebaseUID());
    }

    @Test
    public void providerSignInsStartANewMembersSteps() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The Twitter button completes a sign-in, records the provider id and, as for any new
        // member, moves on to the equipment step.
        click(a, R.id.twitterBtn);
        TestApp.idle(2000);
        assertEquals("twitter.com", Globals.getSignInProviderID());
        assertTrue(shown(a) instanceof LoginEquipment2Fragment);

        // The Facebook button opens the SDK's login screen; its answer reaches the host as a token.
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(b, R.id.fbBtn);
        assertEquals("com.facebook.FacebookActivity", shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // The host's callback is called directly with a token built from a random string, as the
        // SDK's login screen would hand one back, and sign-in continues from that token.
        b.onLoginFragmentLoginWithFacebook(new AccessToken(UUID.randomUUID().toString(), "app", "user", null, null, null, null, null, null));
        TestApp.idle(3000);
        assertEquals("facebook.com", Globals.getSignInProviderID());
        assertTrue(shown(b) instanceof LoginEquipment2Fragment);
    }

    @Test
    public void forgottenPasswordIsSentOnlyForAnAccount() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.emailSignInGroup);
        // The forgotten-password form reuses emailEditText for the address.
        click(a, R.id.forgetPasswordButton);
        type(a, R.id.emailEditText, email);
        click(a, R.id.sendButton);
        // The address is new, so Auth finds no account and its message is shown.
        assertEquals("There is no user record corresponding to this identifier.", ShadowToast.getTextOfLatestToast());

        // The account is then created in Auth for the same address, and the same send is tried
        // again.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        click(a, R.id.sendButton);
        assertEquals(a.getString(R.string.msg_reset_password_sent), ShadowToast.getTextOfLatestToast());
        // Once the reset mail is sent, the screen goes back to the main login step.
        assertTrue(shown(a) instanceof LoginMainFragment);
    }
}
