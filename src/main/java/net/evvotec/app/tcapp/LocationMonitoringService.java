/*
 * Reads the stored coordinates from Globals, asks the platform Geocoder for one address, joins its
 * lines with commas and stores the text back in Globals. IntentService runs each start on a worker
 * thread, one at a time, so the blocking lookup stays off the main thread.
 */
package net.evvotec.app.tcapp;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Started by Home once a location fix is stored: turns the stored latitude and longitude into the
 * address that Globals keeps (LOCATION_ADDRESS), on a worker thread.
 */
public class LocationMonitoringService extends IntentService {

    private static final String TAG = "LocationMonitoring";

    public LocationMonitoringService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String latitude = Globals.getLocationLatitude();
        String longitude = Globals.getLocationLongitude();
        // Nothing is stored when either coordinate is empty or the device has no geocoder backend,
        // and the previous address stays as it is.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude) || !Geocoder.isPresent()) {
            return;
        }
        try {
            // Coordinates that don't parse as numbers, and lookup errors, land in the catch below
            // and leave the stored address unchanged.
            List<Address> addresses = new Geocoder(this).getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder fullAddress = new StringBuilder();
                // getMaxAddressLineIndex is -1 when there are no lines, which stores an empty
                // string; two lines A and B give "A, B".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) fullAddress.append(", ");
                    fullAddress.append(address.getAddressLine(i));
                }
                Globals.setLocationAddress(fullAddress.toString());
            }
        } catch (Exception e) {
            Log.w(TAG, "No address for the location: " + e.getMessage());
        }
    }
}
