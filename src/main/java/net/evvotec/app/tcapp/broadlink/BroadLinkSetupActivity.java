/*
 * Lists the BroadLink devices known to the shared BLRemote and lets the user mark one as the
 * default device. onCreate initialises the SDK if needed, binds an adapter to the device list, and
 * wires the rows, the search text and a device-change listener; onResume starts a search when the
 * list is empty. A search probes the LAN, shows the working bar and refreshes the list after eight
 * seconds. The device manager's change callback also triggers a refresh. Tapping a row or its
 * check icon opens a confirmation dialog that sets or clears the default device, redraws the rows
 * and sends an analytics event.
 */
package net.evvotec.app.tcapp.broadlink;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.TCAnalytic;
import net.evvotec.app.tcapp.broadlink.util.BLLocalDeviceManager;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

public class BroadLinkSetupActivity extends AppCompatActivity implements CommonAppInterface {
    private static final String TAG = "BroadLink";
    private ListView mDeviceListView;
    private TextView mTextViewSearch;
    private List<BLDNADevice> mDevices = new ArrayList<>();
    private DeviceAdapter mDeviceAdapter;
    private BLRemote mBLRemote;
    private AQuery aq;
    private TCAnalytic mTCAnalytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Utils.isTabletLarge(this)) {
            Utils.lockDeviceOrientation(this);
        }

        setContentView(R.layout.activity_broadlink_setup);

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

        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(R.id.text_search_broadlink).typeface(MyApplication.FONT_MAIN_REGULAR);

        mBLRemote = BLRemote.Companion.getInstant(this);
        // Initialisation happens only when BLRemote reports the SDK is not yet set up, so
        // reopening this screen does not repeat it.
        if (!mBLRemote.isSdkInitialized()) {
            mBLRemote.sdkInit();
        }
        mTextViewSearch = (TextView) findViewById(R.id.text_search_broadlink);
        mDeviceListView = (ListView) findViewById(R.id.device_list);
        mDevices = mBLRemote.getAllDeviceList();
        mDeviceAdapter = new DeviceAdapter(this, mDevices);
        mDeviceListView.setAdapter(mDeviceAdapter);
        setDeviceListListeners();
        mTCAnalytic = TCAnalytic.Companion.getInstant(this);
        mTCAnalytic.sendScreens(getString(R.string.screen_broadlink));
    }

    @Override
    public void onResume(){
        super.onResume();

        // Triggers the search text's click handler, so a probe starts automatically on each resume
        // for as long as no devices are listed.
        if(mDevices.isEmpty()) {
            mTextViewSearch.performClick();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu's one item, action_easy_config, opens the easy config screen.
        getMenuInflater().inflate(R.menu.broadlink_setup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu action, including home, first hides the warning bar.
        hideWarning();

        switch (item.getItemId()) {
            case R.id.action_easy_config:
                Globals.startBroadLinkEasyConfigActivity(this);
                // Breaks to the superclass call after starting the easy config screen instead of
                // returning true like the home case.
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each BLDNADevice to a row with model name, MAC, LAN address, a type-based image and a
     * check icon marking the default device.
     */
    private class DeviceAdapter extends ArrayAdapter<BLDNADevice> {

        private class ViewHolder {
            TextView name;
            TextView mac;
            TextView ip;
            ImageView image;
            ImageView iconChecked;
        }

        public DeviceAdapter(Context context, List<BLDNADevice> devices) {
            // Resource id 0 because getView always inflates its own row layout rather than using
            // ArrayAdapter's default view.
            super(context, 0, devices);
        }

        @Override
        @NonNull
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

            final ViewHolder holder;

            // A fresh row is inflated and its child views are cached in a ViewHolder kept as the
            // view tag; recycled rows read the tag back and skip the lookups and font setup.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView =getLayoutInflater().inflate(
                        R.layout.listview_broadlink_device_item, null);
                holder.name = (TextView)convertView.findViewById(R.id.device_name);
                holder.mac = (TextView)convertView.findViewById(R.id.device_mac);
                holder.ip = (TextView)convertView.findViewById(R.id.device_id);
                holder.image = (ImageView) convertView.findViewById(R.id.device_image);
                holder.iconChecked = (ImageView) convertView.findViewById(R.id.icon_checked);
                MyApplication.setupFont(holder.name, MyApplication.FONT_FAMILY_MAIN);
                MyApplication.setupFont(holder.mac, MyApplication.FONT_FAMILY_MAIN);
                MyApplication.setupFont(holder.ip, MyApplication.FONT_FAMILY_MAIN);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final BLDNADevice device = getItem(position);
            // A null item gets labels with no values and the unchecked icon.
            if (device == null) {
                holder.name.setText("Model: ");
                holder.mac.setText("MAC: ");
                holder.ip.setText("LAN Address: ");

                holder.iconChecked.setImageDrawable(getResources().getDrawable(R.drawable.circle_broadlink));

            } else {
                if(device.getName() != null) {
                    device.setName(BLRemote.Companion.getDeviceNameByType(device.getType()));
                }
                holder.name.setText("Model: " + device.getName());
                holder.mac.setText("MAC: " + device.getMac());
                holder.ip.setText("LAN Address: " + device.getLanaddr());
                // Icon state and click handler are set only when BLRemote returns a non-null
                // my-device list. The selected flag is captured at bind time, so a click acts on
                // the state drawn when the row was last bound.
                if(mBLRemote.getMyDeviceList() != null) {
                    final boolean selected = mBLRemote.isDefaultDevice(device);
                    holder.iconChecked.setImageDrawable(getResources().getDrawable(selected ? R.drawable.circle_broadlink_checked: R.drawable.circle_broadlink));
                    holder.iconChecked.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BLDNADevice selectedDevice = mDevices.get(position);
                            if(selected) {
                                confirmCancelDefaultDevice(selectedDevice);
                            } else {
                                confirmSetDefaultDevice(selectedDevice);
                            }
                        }
                    });
                }

                // BLRemote picks the image resource from the device type.
                int deviceImageResId = BLRemote.Companion.getDeviceImageResIdByType(device.getType());
                holder.image.setImageResource(deviceImageResId);
            }

            return convertView;
        }
    }


    /**
     * Wires three listeners: row taps, the search text, and the device manager's change callback.
     */
    private void setDeviceListListeners() {

        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                BLDNADevice device = mDevices.get(position);
                // The default check is made at tap time, so the dialog chosen matches BLRemote's
                // current state rather than the icon drawn.
                if(mBLRemote.isDefaultDevice(device)) {
                    confirmCancelDefaultDevice(device);
                } else {
                    confirmSetDefaultDevice(device);
                }
            }

        });
        mTextViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The working bar stays up for the whole fixed eight-second wait. The refresh runs
                // even if the probe found nothing, and in that case it shows the no-device toast.
                showWorkingBar();
                mBLRemote.deviceManager().probeDeviceList();

                // give the LAN probe time before refreshing the list
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideWorkingBar();
                        refreshDeviceList();
                    }
                }, 8000L);
            }
        });

        mBLRemote.deviceManager().setDeviceListener(new BLLocalDeviceManager.DeviceListener() {
            @Override
            public void deviceChange() {
                // runOnUiThread makes the refresh run on the UI thread whatever thread
                // deviceChange is called from.
                BroadLinkSetupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceList();

                    }
                });
            }
        });

    }

    /**
     * Re-reads the list from BLRemote, shows a long toast when it is empty, then asks the adapter
     * to redraw.
     */
    private void refreshDeviceList() {
        mDevices = mBLRemote.getAllDeviceList();
        if(mDevices.size() == 0) {
            Toast.makeText(this, R.string.msg_broadlink_no_device_available, Toast.LENGTH_LONG).show();
        }
        mDeviceAdapter.notifyDataSetChanged();
    }



    public void confirmSetDefaultDevice(final BLDNADevice device) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage("เลือก " + device.getName() + " เป็นอุปกรณ์หลักในการส่ง IR ?");
        // Not cancelable, so back or an outside tap can't close the dialog; only its two buttons
        // can.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.alert_title_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                mBLRemote.setDefaultDevice(device);
                // Redrawing makes each row's check icon re-query isDefaultDevice, so the newly
                // chosen device shows as checked.
                mDeviceAdapter.notifyDataSetChanged();

                String category = getResources().getString(R.string.set_broadlink_device_action);
                // Action text joins name and DID with a comma, e.g. name X and DID Y give "SET
                // Default BroadLink X,Y".
                String action = "SET Default BroadLink " + device.getName() + "," + device.getDid();
                String eventName = "SetDefaultDevice";

                mTCAnalytic.sendEvents(getResources().getString(R.string.screen_broadlink), category, eventName, action, "", "", "", "", 0);
            }
        });

        alertDialog.setNegativeButton(R.string.alert_title_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Does nothing beyond the dismissal AlertDialog performs for any button press.
                return;
            }
        });
        alertDialog.show();
    }

    /**
     * Returns true when the device was the default and the dialog was shown, not when the user
     * confirmed. A device that is not the default gets no dialog and false. The callers here
     * ignore the result.
     */
    public boolean confirmCancelDefaultDevice(final BLDNADevice device) {
        boolean canceled = false;
        if (mBLRemote.isDefaultDevice(device)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setMessage("ยกเลิก " + device.getName() + " เป็นอุปกรณ์หลักในการส่ง IR ?");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.alert_title_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    // No explicit dismiss here; the button press closes the dialog either way.
                    mBLRemote.removeDefaultDevice(device);
                    mDeviceAdapter.notifyDataSetChanged();
                    String category = getResources().getString(R.string.unset_broadlink_device_action);
                    String action = "UNSET Default BroadLink " + device.getName() + "," + device.getDid();
                    String eventName = "CancelDefaultDevice";

                    mTCAnalytic.sendEvents(getResources().getString(R.string.screen_broadlink), category, eventName, action, "", "", "", "", 0);
                }
            });

            alertDialog.setNegativeButton(R.string.alert_title_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    return;
                }
            });
            alertDialog.show();
            canceled = true;
        }
        return canceled;
    }

    public void showWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).visible();
        if (aq.id(R.id.progressbar_indeterminate).getProgressBar() != null) {
            // SRC_IN keeps the drawable's shape and replaces its colour with orange; the null
            // check skips tinting when no ProgressBar is found at that id.
            aq.id(R.id.progressbar_indeterminate).getProgressBar().getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_IN);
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
        // Separates having no network at all, which shows the offline message, from a network that
        // is up while the request failed.
        if (!Utils.isNetworkOnline(this)) {
            warningNoConnection();
        } else {
            aq.id(R.id.text_warning).text(R.string.title_connection_failed);
            aq.id(R.id.warning_bar).visible();
        }

    }

    @Override
    public void hideWarning() {
        // invisible keeps the bar's space in the layout, whereas the progress bars use gone and
        // free theirs.
        aq.id(R.id.warning_bar).invisible();

    }

    @Override
    public void showWorkingBar() {
        // The working bar is two views, the indeterminate bar and progressbar_loading, always
        // shown and hidden together.
        showWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).visible();
    }

    @Override
    public void hideWorkingBar() {
        hideWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).gone();
    }

    @Override
    public void showAlertDialog(int title, int message) {
        Utils.showAlertDialog(this, title, message);
    }

    @Override
    public void showAlertDialog(int title, String message) {
        Utils.showAlertDialog(this, title, message);
    }


}
