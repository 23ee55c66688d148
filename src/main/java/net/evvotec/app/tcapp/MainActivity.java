/*
 * Splash screen: it goes full screen, initializes InMobi and shows its layout. On each resume it
 * initializes the Firebase database and Firestore and pushes the current FCM token. After 1500 ms
 * it requests the EPG channel list and initializes the reminder job. The response fills the
 * Globals channel cache when msgCode is 0 and then opens HomeActivity and closes the splash; the
 * network-failed extra is true when the request failed or returned an unsuccessful response or
 * empty body.
 */
package net.evvotec.app.tcapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.inmobi.sdk.InMobiSdk;

import net.evvotec.app.tcapp.WebAPIs.base.ServiceInterface;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.response.getEPGChannelResponse;
import net.evvotec.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *  There are 2 jobs during show splash screen:
 *  1. Pre-load channel list to cache in Globals
 *  2. Initialize the reminder job
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /**
     * Delay in milliseconds between onResume and the channel request.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 1500;

    @TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR2 )
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Utils.requestFullscreenNoTitle(this);

        // InMobi SDK initialization
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");

        setContentView(R.layout.activity_main);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Initialize Firebase database instances
        MyFirebaseDBUtil.INSTANCE.getDatabase();
        MyFirebaseDBUtil.INSTANCE.getFirestore();

        //=== update FCMToken when App resume ===
        try {

            // The token can be null before one has been issued, and only a non-null token is sent.
            // Any exception is ignored so the splash still moves on.
            String token = FirebaseInstanceId.getInstance().getToken();

            if (token != null) {
                MyFirebaseInstanceIDService.setFcmDeviceToken(token);
                MyFirebaseInstanceIDService.updateFCMToken(null);
            }
        }catch (Exception ex) {  }

        // Go to next activity
        Handler handler = new Handler();
        // Posted on every resume, so each return to this activity schedules a new channel request
        // and a new job initialization.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                checkLoadChannelList();

                //Initial Reminder Service Job (ReminderJobService)
                ReminderJobService scheduleJob = new ReminderJobService();
                // Runs right after the request is enqueued and does not wait for its response.
                scheduleJob.initializeJob();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    private void startHomeActivity() {
        startHomeActivity(false);
    }

    private void startHomeActivity(boolean networkFailed) {

        // Hides the spinner if the layout has one.
        if ( findViewById(R.id.progress_bar) != null ) {
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
        }

        Intent homeIntent = new Intent(MainActivity.this, HomeActivity.class);
        // HomeActivity reads this flag to decide whether to report a network problem.
        homeIntent.putExtra("EXTRA_NOTIFY_NETWORK_FAILED", networkFailed);

        startActivity(homeIntent);
        // finish removes the splash from the back stack, so Back from HomeActivity does not return
        // here.
        finish();
    }

    private void checkLoadChannelList() {

        // When Globals.isActivityValid rejects this activity, nothing is requested and this call
        // opens no HomeActivity.
        if( ! Globals.isActivityValid(this)) {
            return;
        }

        ServiceInterface serviceNewsSrv = WebAppServer.INSTANCE.createService();
        Call<getEPGChannelResponse> getEPGinfoCall = serviceNewsSrv.GetEPGChannel();

        getEPGinfoCall.enqueue(new Callback<getEPGChannelResponse>() {
            @Override
            public void onResponse(Call<getEPGChannelResponse> call, Response<getEPGChannelResponse> response) {

                // Any successful response with a body leads to HomeActivity with the flag false,
                // even when msgCode is not 0 and the cache was not built.
                if (response.isSuccessful() && response.body() != null) {

                    Integer msgCode = response.body().getMsgCode();
                    // Compares through equals on the boxed Integer, so a null msgCode simply skips
                    // the cache.
                    if (msgCode !=null && msgCode.equals(0)) {
                        Globals.buildChannelHolderCache(response.body().getMsgDesc());
                    }


                    startHomeActivity();

                    return;
                }

                startHomeActivity(true);
            }

            @Override
            public void onFailure(Call<getEPGChannelResponse> call, Throwable t) {
                startHomeActivity(true);
            }
        });
    }
}
