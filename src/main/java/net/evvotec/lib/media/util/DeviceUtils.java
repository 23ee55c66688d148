/*
 * Classifies the device as tablet, large tablet or TV from the screen configuration and display
 * density, and uses that result to lock the activity's orientation. isTablet and isTabletLarge
 * both test isAndroidTV first, and lockDeviceOrientation goes through isTablet, so the TV and size
 * rules decide which lock is applied; default flag values come from FrameworkManager. Other
 * helpers compute the long-to-short screen aspect ratio, build layout params matching a view's
 * parent type, and report network type, memory limits and whether the device is on a fixed list
 * for MPEG-2 hardware decoding. Every method taking an Activity or Context, except
 * getVmMemorySizeClass, returns a fallback or does nothing on null.
 */
package net.evvotec.lib.media.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.util.AQUtility;

import net.evvotec.lib.media.FrameworkManager;

public class DeviceUtils {
    /**
     * Is this a tablet? By UI character
     * @param context
     * @return tablet status
     */
    public static boolean isTablet(Activity context) {
        // FrameworkManager.isForceUseLargeTablet() becomes useSizeOnly, so when it is set only
        // XLARGE screens at a listed density, or TVs, count.
        return isTablet(context, FrameworkManager.isForceUseLargeTablet());
    }

    /**
     * Is this a tablet? By Size and UI character
     * @param context
     * @return tablet status
     */
    public static boolean isTablet(Activity context, boolean useSizeOnly) {
        // A TV always counts as a tablet; otherwise either the large-tablet test or a smallest
        // width of at least 533dp decides, e.g. 600dp gives true and 411dp gives false.
        if (context == null)
            return false;
        else if (DeviceUtils.isAndroidTV(context)) {
            return true;
        }
        else if (useSizeOnly) {
            return isTabletLarge(context);
        }
        else {
            Configuration configuration = context.getResources().getConfiguration();
            return (configuration.smallestScreenWidthDp >= 533);
        }
    }
    
    /**
     * Is it tablet small?
     * @param context
     * @return
     */
    public static boolean isTabletSmall(Activity context) {
        if (context == null)
            return false;
        
    	Configuration configuration = context.getResources().getConfiguration();
    	// Needs a smallest width from 533dp up to, but not including, 768dp, and one of the five
    	// listed densities; any other density returns false even inside that width range.
    	boolean bIsTablet = (configuration.smallestScreenWidthDp >= 533 && configuration.smallestScreenWidthDp < 768);
    	if (bIsTablet) {
    		//check dpi=160, 240, 213, 320, 480
        	DisplayMetrics metrics = new DisplayMetrics();
        	context.getWindowManager().getDefaultDisplay().getMetrics(metrics);        	
    		int densityDpi = metrics.densityDpi;
    		if (densityDpi == DisplayMetrics.DENSITY_MEDIUM || densityDpi == DisplayMetrics.DENSITY_HIGH 
    				|| densityDpi == DisplayMetrics.DENSITY_TV 
    				|| densityDpi == DisplayMetrics.DENSITY_XHIGH
    				|| densityDpi == DisplayMetrics.DENSITY_HIGH * 2) {
    			return true;
    		}
    		else 
    			return false;
    	}
    	else
    		return false;
    }    

    /**
     * Is it tablet large?
     * @param context
     * @return
     */
    public static boolean isTabletLarge(Activity context) {
        if (context == null)
            return false;
        
    	if (DeviceUtils.isAndroidTV(context)) {
    		return true;
    	}
    	else {
        	Configuration configuration = context.getResources().getConfiguration();
            // Only the XLARGE screen-size bucket qualifies, and then only at MEDIUM, HIGH, TV or
            // XHIGH density; a TV returns true before either test.
            boolean bIsTablet = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
            if (bIsTablet) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);                
                        int densityDpi = metrics.densityDpi;
                        if (densityDpi == DisplayMetrics.DENSITY_MEDIUM || densityDpi == DisplayMetrics.DENSITY_HIGH 
                                        || densityDpi == DisplayMetrics.DENSITY_TV 
                                        || densityDpi == DisplayMetrics.DENSITY_XHIGH
                                        ) {
                                return true;
                        }
                        else
                                return false;
            }
            else {
                    return false;
            }
    	}

    }
    
    /**
     * Is this Android TV?
     * @param context
     * @return true if it is android TV
     */
    public static boolean isAndroidTV(Activity context) {
        if (context == null)
            return false;
        
    	Configuration configuration = context.getResources().getConfiguration();        	
    	// Two shapes match: a smallest width in [530, 550) dp at TV or XHIGH density, or a
    	// smallest width of exactly 720 or 1080 dp at MEDIUM density. For example 540dp at XHIGH
    	// returns true, while 720dp at HIGH returns false.
    	boolean bIsAndroidTVSmall = (configuration.smallestScreenWidthDp >= 530 && configuration.smallestScreenWidthDp < 550);
    	boolean bIsAndroidTV720 = (configuration.smallestScreenWidthDp == 720);
    	boolean bIsAndroidTV1080 = (configuration.smallestScreenWidthDp == 1080);
    	DisplayMetrics metrics = new DisplayMetrics();
    	context.getWindowManager().getDefaultDisplay().getMetrics(metrics);        	
    	int screenDpi = metrics.densityDpi;
    	if (bIsAndroidTVSmall && (screenDpi == DisplayMetrics.DENSITY_TV || screenDpi == DisplayMetrics.DENSITY_XHIGH)) {
    		return true;
    	}
		else if ((bIsAndroidTV720 || bIsAndroidTV1080) && screenDpi == DisplayMetrics.DENSITY_MEDIUM) {
			return true;
		}
		else {
			return false;
		}
    }

    
    
    /** Is this full screen device? True when the screen aspect ratio is above 1.8.
     * @param context
     * @return
     */
    public static boolean isFullViewDisplay(Activity context) {
        if (context == null)
            return false;
        
        // The limit is strict: a 2160x1080 screen gives 2.0 and qualifies, while 1920x1080 gives
        // about 1.78 and does not.
        return (DeviceUtils.getScreenAspectRatio(context) > 1.8f);
    }

    
    
    /**
     * Set keep screen on.  Device won't sleep when this is set true.
     * @param context
     * @param keepOn
     */
    public static void setKeepScreenOn(Activity context, boolean keepOn) {
        if (context == null)
            return;
        
        // The flag is set on this activity's window, so it lasts only as long as that window or
        // until a call with keepOn false.
        if (keepOn)
            context.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else 
            context.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
    }

    
    
    /**
     * Lock orientation - default per context
     * @param context
     */
    public static void lockDeviceOrientation(Activity context) {
        // FrameworkManager.isForceTabletUsePortraitLayout() becomes forcePortrait.
        lockDeviceOrientation(context, FrameworkManager.isForceTabletUsePortraitLayout()); 
    }
    
    /**
     * Lock orientation to landscape on tablets, otherwise to portrait
     * @param context
     */
    public static void lockDeviceOrientation(Activity context, boolean forcePortrait) {
        if (context == null)
            return;
        
        // This uses the one-argument isTablet, so FrameworkManager's large-tablet flag also
        // affects which lock is chosen; non-tablets and forced-portrait tablets get portrait.
        if (DeviceUtils.isTablet(context) && !forcePortrait)
            DeviceUtils.lockDeviceOrientationLandscape(context);
        else 
            DeviceUtils.lockDeviceOrientationPortrait(context);
    }
    
    public static void lockDeviceOrientationLandscape(Activity context) { 
        if (context == null)
            return;
        
        // From API 18 the USER_ variant still turns between the two landscape directions but
        // honours the user's rotation lock; older versions fall back to SENSOR_LANDSCAPE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        else
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
    }
    
    public static void lockDeviceOrientationPortrait(Activity context) {
        if (context == null)
            return;
        
        // The same API split as the landscape lock, applied to the two portrait directions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        else 
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
    }
    
    public static void unlockDeviceOrientation(Activity context) {
        if (context == null)
            return;
        
        // SCREEN_ORIENTATION_USER hands the choice back to the user's rotation preference, undoing
        // either lock above.
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
    

    
    
    
    
    public static final String getScreenOrientation(Context context) {
        if (context == null)
            return "portrait";
        
        // Labels come from the display's rotation away from its natural orientation, not from its
        // width and height, so a display whose natural orientation is landscape reports "portrait"
        // at ROTATION_0; unknown values also map to "portrait".
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (rotation) {
                case Surface.ROTATION_0:
                        return "portrait";
                case Surface.ROTATION_90:                
                        return "landscape";
                case Surface.ROTATION_180:
                        return "reverse_portrait";
                case Surface.ROTATION_270:
                        return "reverse_landscape";
                default:
                        return "portrait";
        }
    }
    
    
    /**
     * Get aspect ratio of the screen
     * @param activity
     * @return aspect ratio of screen
     */
    public static float getScreenAspectRatio(Activity activity) {
        if (activity == null)
            return 1f;
        
        DisplayMetrics metrics = new DisplayMetrics();
        float aspectRatio = 1.0f;
        // getRealMetrics measures the full display including system bars; the older path measures
        // only the app area and is corrected below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
        else {
             activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
             // When SYSTEM_UI_FLAG_FULLSCREEN is not set, add an estimated 32dp status bar height
             if ((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                 metrics.heightPixels += AQUtility.dip2pixel(activity, 32);
        }

        // Dividing the longer side by the shorter keeps the result at or above 1 in either
        // orientation, e.g. 1080x2340 gives about 2.17.
        if(metrics.widthPixels > metrics.heightPixels)
            aspectRatio = ((float) metrics.widthPixels) / metrics.heightPixels;
        else 
            aspectRatio = ((float) metrics.heightPixels) / metrics.widthPixels;     
        
        return aspectRatio;
    }
    
    /**
     * Builds params of the parent's own LayoutParams class. FrameLayout is tested first, so a
     * parent subclassing it gets FrameLayout params; a detached view or any other parent type
     * throws, and only a null view returns null.
     */
    public static ViewGroup.LayoutParams getLayoutParamsBasedOnParent(View view, int width, int height) throws IllegalArgumentException {
        if (view == null) return null;
           
        ViewGroup.LayoutParams layoutParams = null;
        
        ViewParent viewParent = view.getParent();
        if(viewParent instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
        }
        else if(viewParent instanceof RelativeLayout) {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
        }
        else if(viewParent instanceof LinearLayout) {
            layoutParams = new LinearLayout.LayoutParams(width, height);
        }
        else {
            throw new IllegalArgumentException("The PARENT of a FrameLayout container used by the EvvotecMediaFramework must be a LinearLayout, FrameLayout, or RelativeLayout.  Please ensure that the container is inside one of these three supported view groups.");
        }
        
        return layoutParams;
    }
    
    
    /**
     * Get current network type as String The possible value are "unknown", "wifi", and "mobile"
     * 
     * @return 
     */
    public static String getCurrentNetworkType(Context context) {
        if (context == null)
            return "unknown";
        
        // Only the active network is inspected; no active network, or a type other than Wi-Fi or
        // mobile, leaves "unknown".
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        String strType = "unknown";
        if (activeNetwork != null) {
                int nType = activeNetwork.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                        strType = "wifi";
                }
                else if (nType == ConnectivityManager.TYPE_MOBILE) {
                        strType = "mobile";
                }
        }
        return strType;
        
    }
    
    
    
	/**
	 * @return VM heap size in Mib
	 */
    public static int getVmHeapSize() {
       // maxMemory is in bytes, so dividing by 1 MiB and truncating gives, for example, 256 for
       // 268435456 bytes.
       return (int) (Runtime.getRuntime().maxMemory() / (1024l * 1024l));
    }
	
	/**
	 * The VM memory size.
	 * 
	 * @param context
	 * @return VM default (standard) memory size in Mib
	 */
    public static int getVmMemorySizeClass(Context context) {
       // Reports the device's standard per-app memory class in megabytes, which is not raised by a
       // large-heap request the way maxMemory can be.
       final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
       return activityManager.getMemoryClass();
    }
    
    public static boolean supportHardwareDecoderMPEG2() {
        // True when the lowercased board equals one of two fixed strings or the lowercased,
        // trimmed model contains one of four fixed substrings; every other device returns false.
        String strDeviceModel = android.os.Build.MODEL.toLowerCase().trim();
        return (android.os.Build.BOARD.toLowerCase().equals("msm8916") 
        		|| android.os.Build.BOARD.toLowerCase().equals("msm8939") 
        		|| strDeviceModel.contains("asus_ze550k")
        		|| strDeviceModel.contains("asus_z00l")
        		|| strDeviceModel.contains("asus_zc550k")
        		|| strDeviceModel.contains("sm-a500f")
        		);
    }    
    
    /**
     * get proportion between num1 to num2
     * 
     * @param num1
     * @param num2
     * @return
     */
    public static float getAspectRatio(float num1, float num2) {
        float retval = 1.0f;
        // Returns num1/num2, but 1.0 when either value is zero, which avoids division by zero, or
        // when both are equal; e.g. (16, 9) gives about 1.78 and (16, 0) gives 1.0.
        if ((num1 != num2) && (num1 != 0) && (num2 != 0)) {
                retval = (num1 / num2);
        }
        return retval;
    }


    
}
