/*
 * Checks the shared CastContext for a current session before creating the UIMediaController, and
 * disposes of the controller when the activity is destroyed.
 */
package net.evvotec.app.tcapp.Chromecast;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

/**
 * Full-screen controls of the media playing on the cast receiver, bound through a
 * UIMediaController. Without a running cast session there is nothing to control and it closes.
 */
public class ExpandedControlsActivity extends AppCompatActivity {

    private UIMediaController mMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It returns right after finish(), so no controller is created when there is no session.
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() == null) {
            finish();
            return;
        }
        mMediaController = new UIMediaController(this);
    }

    @Override
    protected void onDestroy() {
        // The controller is still null when onCreate finished early, so the null check guards
        // dispose().
        if (mMediaController != null) {
            mMediaController.dispose();
            mMediaController = null;
        }
        super.onDestroy();
    }
}
