/*
 * Tests the profile screens reached from AboutActivity: editing the profile with a photo, a birth
 * year and a Thai province, city and district; changing the password; and editing the member's
 * equipment. signIn() creates a fresh Auth account and puts it into Globals as the login screen
 * would, so each test starts as a new member. The edit screens are driven through their layout's
 * data binding or through LoginTest's helpers. Every save is checked by reading the member back
 * from the server and then by reopening the screen.
 */
package net.evvotec.app.tcapp.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;

import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.Login.LoginTest;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.TestApp;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Member;
import net.evvotec.app.tcapp.WebAPIs.datamodel.STB;
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberEquipmentRequest;
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberInfoRequest;
import net.evvotec.app.tcapp.databinding.ActivityProfileEditBinding;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

/** The member's profile: edit with photo and Thai address, read back; change password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** Signs up a new email account in Auth and in Globals, as the login screen leaves them. */
    private static String signIn(String password) {
        String email = UUID.randomUUID() + "@example.com";
        // The new account's UID is the key for everything the tests later read back from the
        // server.
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).getResult().getUser().getUid();
        Globals.setFirebaseUID(uid);
        Globals.setEmail(email);
        // Records the email-and-password provider, as an email sign-in would.
        Globals.setSignInProviderID(Globals.PROVIDER_PASSWORD);
        return uid;
    }

    private static Intent aboutIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        return intent.putExtra("AUDIENCE_INFO", "TAG_AUDIENCE_EQUIPMENT");
    }

    private static ProfileActivity openProfile(AboutActivity about) throws Exception {
        // Tapping edit only starts the profile intent; the intent is captured and built as a real
        // activity, and the idle lets it load the member's saved data.
        about.findViewById(R.id.button_edit_profile).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        TestApp.idle(2000);
        return profile;
    }

    private static ActivityProfileEditBinding binding(Activity a) {
        // The layout uses data binding, so the binding is fetched from the content view's first
        // child to reach its views as fields.
        return DataBindingUtil.getBinding(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static void pick(Spinner spinner, int position) throws InterruptedException {
        // Calls the selection listener directly, with the position used as both position and id
        // and no view, the same call a user's pick would cause; the idle lets the dependent list
        // below load.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        TestApp.idle(1000);
    }

    @Test
    public void editedProfileWithPhotoAndThaiAddressIsReadBack() throws Exception {
        String uid = signIn("secret1");
        // Camera permission is granted so that tapping the photo starts a capture intent instead
        // of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Globals.cameraPermission);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent()).setup().get();
        ProfileActivity profile = openProfile(about);
        ActivityProfileEditBinding b = binding(profile);
        b.nameEditText.setText("Malee");
        b.firstNameEditText.setText("Malee");
        b.lastNameEditText.setText("Jaidee");
        b.yearButton.performClick();   // the calendar
        DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 here is the third month; later only the year is
        // checked.
        calendar.updateDate(1985, 2, 7);
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Province -> cities -> districts, each list from the Thai address server.
        assertEquals("กรุงเทพมหานคร", b.provinceSpinner.getAdapter().getItem(1));
        // Each pick loads the next list, so the city and district items are only checked after the
        // idle inside pick.
        pick(b.provinceSpinner, 1);
        assertEquals("เขตดุสิต", b.citySpinner.getAdapter().getItem(2));
        pick(b.citySpinner, 2);
        assertEquals("วชิรพยาบาล", b.districtSpinner.getAdapter().getItem(2));
        pick(b.districtSpinner, 2);

        b.profileImage.performClick();
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The capture result comes back as a Bitmap in the data extra, the thumbnail form a camera
        // capture returns when no output file is given.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        b.saveButton.performClick();
        // Saving runs asynchronously, and the idle covers it before the server is read.
        TestApp.idle(2000);

        Member saved = WebAppServer.INSTANCE.createService().GetMember(new GetMemberInfoRequest(uid)).execute().body().getMsgDesc();
        assertEquals("Malee", saved.getDspName());
        assertEquals("เขตดุสิต", saved.getCity());
        assertEquals("วชิรพยาบาล", saved.getDistrict());
        // The stored photo URI must contain the member's folder and the file prefix; if it does
        // not, the assertion message prints the URI.
        assertTrue(saved.getPhotoUri(), saved.getPhotoUri().contains("users/" + uid + "/img_profiles_"));
        // Globals are updated with the same URI the server holds.
        assertEquals(saved.getPhotoUri(), Globals.getUserProfileImg());

        // Opened again, the screen shows what was saved.
        ActivityProfileEditBinding again = binding(openProfile(about));
        TestApp.idle(1500);
        assertEquals("Jaidee", again.lastNameEditText.getText().toString());
        // The year button shows only the year of the chosen date.
        assertEquals("1985", again.yearButton.getText().toString());
        // The spinner positions match the earlier picks, so the saved names were mapped back to
        // their positions.
        assertEquals(1, again.provinceSpinner.getSelectedItemPosition());
        assertEquals(2, again.citySpinner.getSelectedItemPosition());
    }

    @Test
    public void passwordChangesOnlyWithTheCurrentOne() throws Exception {
        signIn("secret1");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent()).setup().get();
        // The change-password form opens inside About itself, so its fields are looked up on the
        // About activity.
        about.findViewById(R.id.button_change_password).performClick();
        TestApp.idle(500);
        LoginTest.type(about, R.id.currentpasswordEditText, "wrong");
        LoginTest.type(about, R.id.newpasswordEditText, "secret2");
        LoginTest.type(about, R.id.password2EditText, "secret2");
        LoginTest.click(about, R.id.saveButton);
        // A wrong current password fails with Auth's own message, shown as a toast.
        assertEquals("The credential is invalid for this user.", ShadowToast.getTextOfLatestToast());

        // Only the current password is corrected; the new and confirm fields keep their earlier
        // text.
        LoginTest.type(about, R.id.currentpasswordEditText, "secret1");
        LoginTest.click(about, R.id.saveButton);
        assertEquals(about.getString(R.string.msg_password_changed), ShadowToast.getTextOfLatestToast());
        // After a successful change, Globals hold the new password.
        assertEquals("secret2", Globals.getPassword());
    }

    @Test
    public void audienceInfoEditsTheEquipmentThatAboutLists() throws Exception {
        String uid = signIn("secret1");
        // The controller is kept so that About can be paused and resumed later to reload its list.
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class, aboutIntent()).setup();
        AboutActivity about = controller.get();
        about.findViewById(R.id.button_edit_equipment).performClick();
        AudienceInfoActivity edit = Robolectric.buildActivity(AudienceInfoActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        TestApp.idle(1500);
        // On the brand list the second brand is picked, then its first two boxes on the box list.
        LoginTest.clickItem(edit, R.id.recycler1View, 1, R.id.brandButton);
        LoginTest.clickItem(edit, R.id.recycler2View, 0, R.id.stbButton);
        LoginTest.clickItem(edit, R.id.recycler2View, 1, R.id.stbButton);
        LoginTest.click(edit, R.id.nextButton);
        // On the dish step the second dish is picked.
        LoginTest.clickItem(edit, R.id.recycler2View, 1, R.id.dishButton);
        LoginTest.click(edit, R.id.nextButton);
        Globals.setFirebaseUID("");   // the server answers the save with an error code
        // With no UID the save fails: the screen stays open and shows the connection-failed toast,
        // and the UID is put back before the retry.
        LoginTest.click(edit, R.id.nextButton);
        Globals.setFirebaseUID(uid);
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.title_connection_failed), ShadowToast.getTextOfLatestToast());
        LoginTest.click(edit, R.id.nextButton);
        TestApp.idle(1000);
        // The retry succeeds, and the screen ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The first of two boxes becomes the default, the one whose codes the remote sends.
        List<STB> boxes = WebAppServer.INSTANCE.createService().GetMemberEquipment(new GetMemberEquipmentRequest(uid))
                .execute().body().getMsgDesc().getBrands().get(0).getStbs();
        assertEquals(Integer.valueOf(1), boxes.get(0).getFlg_default());
        assertEquals(Integer.valueOf(0), boxes.get(1).getFlg_default());

        // Pausing and resuming About makes it read the equipment again, and after the idle its
        // list shows four rows.
        controller.pause().resume();
        TestApp.idle(1500);
        RecyclerView list = about.findViewById(R.id.recycler_view_equipment);
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
