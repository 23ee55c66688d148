/*
 * Keeps this device's messaging token registered under Realtime Database paths. A refreshed token
 * goes through onTokenRefresh to updateFCMToken, which moves the stored token to the new one under
 * the general node "msg_token/0" and under the signed-in user's node "msg_token/<uid>". It then
 * reads that user's node once and passes the snapshot to updateFCMTokenToGroup. That method asks
 * the web API for the user's program types and copies every token under the user's node into, or
 * deletes it from, each "msg_token/<program type id>" node. The static stored token is shared by
 * all these steps and must be set through setFcmDeviceToken first; it is replaced only after the
 * API reply is handled.
 */
package net.evvotec.app.tcapp;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType;
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberInterestedRequest;
import net.evvotec.app.tcapp.WebAPIs.response.GetMemberInterestedResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FcmInstanceIDService";

    /**
     * Last known token, used as the key to delete when a new token arrives; while it is empty,
     * updateFCMToken writes nothing at all.
     */
    private static String mFcmDeviceToken = "";
    private static final String PREF_FCM_DEVICE_TOKEN = "FcmDeviceToken";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        updateFCMToken(token);
    }

    public static String getFcmDeviceToken() {
        return mFcmDeviceToken;
    }

    public static void setFcmDeviceToken(String fcmDeviceToken) {
        mFcmDeviceToken = fcmDeviceToken;
    }

    // --------------------------------------------------------------------------------------------
    public static void updateFCMToken(final String newToken) {

        // With no previous token there is no entry to move, so even the new token is not written
        // here.
        if (mFcmDeviceToken.isEmpty()) return;

        {
            // General
            if (newToken != null)
            {
                // The old key is removed before the new key is set to "0", so when old and new are
                // the same token the later write leaves the entry in place.
                DatabaseReference ref = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/0/" + mFcmDeviceToken);
                ref.removeValue();

                ref = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/0/" + newToken);
                ref.setValue("0");
            }
            else
            {
                // A null token re-registers the stored token, so callers can pass null to rewrite
                // the existing entries without changing them.
                DatabaseReference ref = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/0/" + mFcmDeviceToken);
                ref.setValue("0");
            }
        }


        // Group
        final String fuid = Globals.getFirebaseUID();
        // Without a user id the per-user and group steps are skipped; the general node has already
        // been written.
        if (fuid.isEmpty()) return;

        {
            if (newToken != null)
            {
                DatabaseReference refNew = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/" + fuid + "/" + mFcmDeviceToken);
                refNew.removeValue();

                refNew = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/" + fuid + "/" + newToken);
                refNew.setValue("0");
            }
            else {
                DatabaseReference refNew = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/" + fuid + "/" + mFcmDeviceToken);
                refNew.setValue("0");
            }

            // The user's node is read once rather than listened to; every key in the snapshot is
            // treated as a token of this user and copied into the group nodes.
            DatabaseReference myRef = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/" + fuid);

            // Read from the database
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    updateFCMTokenToGroup(newToken, dataSnapshot, fuid);
                }

                // A failed read skips the group step, so the stored token also stays at its old
                // value.
                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                }
            });
        }
    }

    private static void updateFCMTokenToGroup(final String newToken, DataSnapshot dataSnapshot, final String fuid) {
        Callback<GetMemberInterestedResponse> apiCallback = new Callback<GetMemberInterestedResponse>() {
            @Override
            public void onResponse(Call<GetMemberInterestedResponse> call, Response<GetMemberInterestedResponse> response) {

                try {
                    // Work proceeds only on an HTTP success with a body, a non-null list and a
                    // message code other than 1; otherwise no group is touched and the stored
                    // token is not replaced.
                    if (response.isSuccessful() && (response.body() != null)
                            && (response.body().getMsgDesc() != null)
                            && (response.body().getMsgCode() != 1)) {

                        for (int idx = 0; idx < response.body().getMsgDesc().size(); idx++) {
                            ProgramType member = response.body().getMsgDesc().get(idx);

                            if (newToken != null)
                            {
                                // The old token is removed from every listed group, whether the
                                // group is then joined or left.
                                DatabaseReference refNew = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/" + member.getProgram_type_id() + "/" + mFcmDeviceToken);
                                refNew.removeValue();
                            }

                            // Program type 7 with selected "1" gets every key of msg_token/<uid>
                            // set under msg_token/7; any other value deletes those keys there. A
                            // null selected value throws, ends the loop and is logged below.
                            if (member.getSelected().equals("1")) //Add to group
                            {
                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                    String msgToken = postSnapshot.getKey();
                                    DatabaseReference refEdit = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/" + member.getProgram_type_id() + "/" + msgToken);
                                    refEdit.setValue("0");
                                }
                            }
                            else //Remove from group
                            {
                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                    String msgToken = postSnapshot.getKey();
                                    DatabaseReference refEdit = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/" + member.getProgram_type_id() + "/" + msgToken);
                                    refEdit.removeValue();
                                }
                            }
                        }

                        // The stored token changes only here, so every removal above still uses
                        // the old token as its key.
                        if (newToken != null) {
                            mFcmDeviceToken = newToken;
                        }
                    }
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "updateFCMTokenToGroup " + ex.getMessage());
                }
            }

            // On a network failure nothing is written and the old token is kept, so the next call
            // removes the same old key.
            @Override
            public void onFailure(Call<GetMemberInterestedResponse> call, Throwable t) {
            }
        };

        // Building the service and the request is guarded too, so a failure there is only logged.
        try {
            GetMemberInterestedRequest newRequest = new GetMemberInterestedRequest(fuid);
            Call<GetMemberInterestedResponse> call = WebAppServer.INSTANCE.createService().GetMemberInterested(newRequest);
            call.enqueue(apiCallback);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "updateFCMTokenToGroup " + ex.getMessage());
        }
    }
}
