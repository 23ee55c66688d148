/*
 * Static entry points that build the library's public objects: media assets with an observer
 * attached, the panorama and VR views, and a check for a cached file for a URL asset. A license
 * key is kept in one static field shared by the whole process and set through registerLicenseKey.
 * assetFromUrlExists builds a path from the app's data directory and an MD5 hex name of the URL,
 * then only tests whether that file exists; it neither downloads nor opens anything.
 */
package com.garrabex.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.garrabex.android.lib.graphics.MediaAsset;
import com.garrabex.android.lib.graphics.PanoramaGLView;
import com.garrabex.android.lib.graphics.VrView;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PFObjectFactory {
    /**
     * Process-wide and unsynchronized; registerLicenseKey overwrites it, and it is non-null from
     * class load even before any registration.
     */
    public static String _licenseKey;

    static {
        _licenseKey = new String();
    }

    public static PFAsset assetFromUri(Context context, Uri uri, PFAssetObserver observer) {
        MediaAsset asset = new MediaAsset(context, uri);
        asset.a(observer);
        return asset;
    }

    public static PFAsset assetFromUrl(Activity context, String url, PFAssetObserver observer) {
        MediaAsset asset = new MediaAsset(context, url);
        asset.a(observer);
        return asset;
    }

    public static boolean assetFromUrlExists(Activity context, String url) {
        PackageManager m = context.getPackageManager();
        String s = context.getPackageName();
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("yourtag", "Error Package name not found ", e);
        }
        // Example: a data directory of /data/data/pkg gives /data/data/pkg/ followed by the 32 hex
        // digits of the URL's MD5 and .mp4; a null hash is written into the path as the text null.
        s += "/" + getMd5Hash(url) + ".mp4";
        Log.i("info", s);
        if (new File(s).exists()) {
            return true;
        }
        return false;
    }

    private static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 keeps the 16-byte digest positive so toString(16) prints plain hex with no
            // minus sign, but it drops leading zero digits.
            BigInteger number = new BigInteger(1, messageDigest);
            String hash = number.toString(16);
            // Left-pads back to 32 digits; for example, a digest whose first byte is 0x0a prints
            // as 31 digits starting with a and gains one leading zero.
            while (hash.length() < 32) {
                hash = "0" + hash;
            }
            return hash;
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getLocalizedMessage());
            return null;
        }
    }

    public static void registerLicenseKey(String key) {
        _licenseKey = key;
    }

    public static PFView view(Activity context) {
        return new PanoramaGLView(context);
    }

    public static PFView vr(Activity context) {
        // Switches off the global java.util.logging logger before the VR view is created, which
        // affects that logger for the whole process.
        Logger.getLogger("global").setLevel(Level.OFF);
        return new VrView(context);
    }
}
