/*
 * Lets the user send Wi-Fi credentials to a BroadLink device through the SDK's easy config.
 * onResume registers a connectivity receiver and, while Wi-Fi is connected, fills the SSID field
 * with the current network and the password last saved for it. The receiver repeats that fill on
 * each connectivity change until onDestroy unregisters it. Pressing the config button builds a
 * config param from the two fields and stores the password under the SSID. It then hands the param
 * to the shared BLRemote with this activity as listener, and easyConfigStart and easyConfigEnd
 * show and dismiss a progress dialog.
 */
package net.evvotec.app.tcapp.broadlink;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;

import com.androidquery.AQuery;

import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.TCAnalytic;
import net.evvotec.app.tcapp.broadlink.util.BLUtils;
import net.evvotec.util.Utils;

public class BroadLinkEasyConfigActivity extends AppCompatActivity implements BLRemote.EasyConfigListener {
    private static final String TAG = "BroadLinkEasyConfig";
    private AQuery aq;
    private TextView mSSIDTextView;
    private EditText mPasswordTextView;

    private BLRemote mBLRemote;

    private ProgressDialog mProgressDialog;

    /**
     * Created in onCreate but held only around the startEasyConfig call; a MulticastLock lets the
     * Wi-Fi stack deliver multicast packets to the app while it is held.
     */
    private WifiManager.MulticastLock mMulticastLock;
    private WifiBroadcastReceiver mWifiBroadcastReceiver;

    /**
     * Private preferences file used as a map from SSID string to the last password entered for it;
     * written in deviceEasyConfig and read in initWiFiSSIDView.
     */
    private SharedPreferences mWiFiPreferences;
    private TCAnalytic mTCAnalytic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Utils.isTabletLarge(this)) {
            Utils.lockDeviceOrientation(this);
        }

        setContentView(R.layout.activity_broadlink_easy_config);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }

        aq = new AQuery(this);
        aq.id(R.id.warning_bar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible();
            }
        });



        mSSIDTextView = (TextView) findViewById(R.id.text_ssid);
        mPasswordTextView = (EditText) findViewById(R.id.text_password);

        aq.id(R.id.button_easyconfig).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceEasyConfig();
            }
        });

        mBLRemote = BLRemote.Companion.getInstant(this);
        mWiFiPreferences = getSharedPreferences("SHARED_PRE_WIFI_FILE", Context.MODE_PRIVATE);

        WifiManager manager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = manager.createMulticastLock("BroadLinkMulticastLock");

        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(R.id.title_ssid).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(R.id.title_password).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(R.id.text_ssid).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(R.id.text_password).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(R.id.button_easyconfig).typeface(MyApplication.FONT_MAIN_BOLD);

        mTCAnalytic = TCAnalytic.Companion.getInstant(this);
        mTCAnalytic.sendScreens(getString(R.string.screen_broadlink_easy_config));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check inside registerBroadcastReceiver keeps repeated resumes from adding a
        // second receiver; removal happens only in onDestroy, so the receiver stays active while
        // the activity is paused.
        registerBroadcastReceiver();
        // Runs on every resume, so text the user typed is replaced by the current SSID and its
        // stored password whenever Wi-Fi is connected and the SSID is non-empty.
        if (BLUtils.isWifiConnect(this)) {
            initWiFiSSIDView();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }





    /**
     * A new dialog is built on each start; cancelling it with back calls cancelEasyConfig on
     * BLRemote.
     */
    @Override
    public void easyConfigStart() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Configuration...");
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mBLRemote.cancelEasyConfig();
            }
        });
        mProgressDialog.show();
    }

    @Override
    public void easyConfigEnd() {
        // The toast appears only once easyConfigStart has created a dialog; the field is never
        // cleared, so later calls dismiss that same dialog again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            BLUtils.toastShow(this,"Configuration End");

        }
    }

    /**
     * Does nothing but toast when Wi-Fi is down. The SSID sent is whatever the field shows, which
     * initWiFiSSIDView sets from the current network.
     */
    public void deviceEasyConfig() {

        if (BLUtils.isWifiConnect(this)) {
            String ssid = mSSIDTextView.getText().toString();
            String password = mPasswordTextView.getText().toString();

            BLDeviceConfigParam configParam = new BLDeviceConfigParam();
            configParam.setSsid(ssid);
            configParam.setPassword(password);
            configParam.setGatewayaddr(BLUtils.getGateWay(getApplicationContext()));
            configParam.setVersion(2);
            // remember the password for this SSID
            SharedPreferences.Editor editor = mWiFiPreferences.edit();
            // An empty password is stored as well and replaces any earlier entry for this SSID;
            // apply writes to disk asynchronously.
            editor.putString(ssid, password);
            editor.apply();
            mMulticastLock.acquire();
            mBLRemote.startEasyConfig(configParam, this);
            mMulticastLock.release();
        } else {
            BLUtils.toastShow(this, "Please Connect to WIFI");
        }
    }

    public void registerBroadcastReceiver() {
        if (mWifiBroadcastReceiver == null) {
            mWifiBroadcastReceiver = new WifiBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            // Every connectivity change, not only Wi-Fi ones, triggers a re-read of the SSID.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(mWifiBroadcastReceiver, filter);
        }
    }

    public void unregisterReceiver() {
        if (mWifiBroadcastReceiver != null) {
            unregisterReceiver(mWifiBroadcastReceiver);
            mWifiBroadcastReceiver = null;
        }
    }


    /**
     * Inner class so it can call initWiFiSSIDView on the activity; it ignores the intent's extras
     * and re-checks the Wi-Fi state itself.
     */
    class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (BLUtils.isWifiConnect(BroadLinkEasyConfigActivity.this)) {
                initWiFiSSIDView();
            }
        }

    }

    public void initWiFiSSIDView() {
        String wifissid = BLUtils.getWIFISSID(getApplicationContext());
        if (BLUtils.isWifiConnect(this)
                && !TextUtils.isEmpty(wifissid)) {
            mSSIDTextView.setText(wifissid);
            // getString returns null when no password was saved for this SSID, and setText(null)
            // leaves the field empty.
            mPasswordTextView.setText(mWiFiPreferences.getString(wifissid, null));
        }
    }
}
