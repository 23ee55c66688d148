/*
 * An activity that hosts the reminder fragment under a toolbar with an up button, and provides the
 * shared UI callbacks its fragments call: a warning bar for connection problems, indeterminate and
 * loading progress bars, alert dialogs and snackbars. Orientation is locked except on large
 * tablets, and the screen is reported to analytics on each resume.
 */
package net.evvotec.app.tcapp;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

public class ReminderActivity extends AppCompatActivity implements CommonAppInterface, OnFragmentInteractionListener {
    private static final String TAG = "Reminder";
    private TCAnalytic mTCAnalytic;

    private AQuery aq;
    /**
     * Keeps the last snackbar shown so hideSnackbar can dismiss it; null until the first one is
     * shown.
     */
    private Snackbar mSnackbar = null;

    private ReminderFragment mReminderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only large tablets may rotate; every other device has its orientation locked before the
        // layout is set.
        if (!Utils.isTabletLarge(this)) {
            Utils.lockDeviceOrientation(this);
        }

        setContentView(R.layout.activity_reminder);
        mTCAnalytic = TCAnalytic.Companion.getInstant(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }

        aq = new AQuery(this);
        aq.id(R.id.warning_bar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the warning bar fades it out and leaves it invisible.
                aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible();
            }
        });

        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looked up in the layout once at creation; getReminderFragment returns this same
        // reference.
        mReminderFragment = (ReminderFragment)fragmentManager.findFragmentById(R.id.fragment_reminder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, so returning to this screen counts as a new view.
        mTCAnalytic.sendScreens(getString(R.string.screen_reminder));
    }

    @Override
    public void onLowMemory() {
        // Frees AQuery's in-memory bitmap cache when the system runs low on memory.
        BitmapAjaxCallback.clearCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // reset warning status
        hideWarning();

        // check home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button behaves exactly like the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public ReminderFragment getReminderFragment() {
        return mReminderFragment;
    }

    public void showWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).visible();

        // tint the indeterminate drawable orange
        if (aq.id(R.id.progressbar_indeterminate).getProgressBar() != null) {
            aq.id(R.id.progressbar_indeterminate).getProgressBar().getIndeterminateDrawable()
                    .setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_IN);
        }
    }

    public void hideWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).gone();
    }

    @Override
    public void warningNoConnection() {
        aq.id(R.id.text_warning).text(R.string.title_device_offline);
        aq.id(R.id.warning_bar).visible();
    }

    @Override
    public void warningConnectionFailed() {
        // Chooses the message: with no network, the offline text is shown; with a network, the
        // connection-failed text is shown.
        if (!Utils.isNetworkOnline(ReminderActivity.this)) {
            warningNoConnection();
        } else {
            aq.id(R.id.text_warning).text(R.string.title_connection_failed);
            aq.id(R.id.warning_bar).visible();
        }
    }

    @Override
    public void hideWarning() {
        // INVISIBLE keeps the bar's space in the layout, unlike the progress bars, which use GONE.
        aq.id(R.id.warning_bar).invisible();
    }

    @Override
    public void onWarningConnectionFailed() {
        warningConnectionFailed();
    }


    @Override
    public void showWorkingBar() {
        // The working bar is shown as both progress bars together, and hideWorkingBar removes
        // both.
        showWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).visible();
    }

    @Override
    public void hideWorkingBar() {
        hideWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).gone();
    }

    @Override
    public void showAlertDialog(int resIdMessage, int iconResId) {
        Utils.showAlertDialog(this, resIdMessage, iconResId);
    }

    @Override
    public void showAlertDialog(int iconResId, String msg) {
        Utils.showAlertDialog(this, iconResId, msg);
    }

    @Override
    public void showSnackbar(int resIdText, int actionResId) {
        // Uses LENGTH_LONG as the duration, with no click listener.
        showSnackbar(resIdText, actionResId, Snackbar.LENGTH_LONG, null);
    }

    @Override
    public void showSnackbar(int resIdText, int actionResId, int duration, View.OnClickListener onClickListener) {
        // Replaces the stored reference without dismissing an earlier snackbar.
        mSnackbar = Utils.getSnackbar(this, resIdText, actionResId, duration, onClickListener);
        mSnackbar.show();
    }

    @Override
    public void hideSnackbar() {
        // Does nothing if no snackbar has been shown yet.
        if (mSnackbar != null)
            mSnackbar.dismiss();
    }
}
