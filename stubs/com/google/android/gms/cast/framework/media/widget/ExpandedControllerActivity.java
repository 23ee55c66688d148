// Stand-in for the Cast framework's full-screen remote control (com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity),
// the base of the app's expanded controls screen. It controls the media of the current cast
// session; with no cast device there is none, so it closes at once, as the real one does.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() == null) finish();
    }
}
