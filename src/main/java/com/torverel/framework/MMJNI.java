/*
 * Holds the integer codes the Java side passes to native code through NotifyCallback, along with
 * position tags, ad type ids and fixed ad sizes, and it starts the native side. onCreate measures
 * the display, sets the static IsTablet flag, and hands the activity, root container and flag to
 * the native init. The cross-promo web view reports when it is shown and closed through
 * NotifyCallback, using two of these codes.
 */
package com.torverel.framework;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

// Bridge between the Java side and the native game code
public class MMJNI
{
    /**
     * Callback codes run from 0 to 29 without gaps or repeats, and they are the only values the
     * Java side passes to NotifyCallback; the native side must read each number the same way.
     */
    public static final int SDK_INITIALIZED = 0;
    public static final int BANNER_LOADED = 1;
    public static final int BANNER_LOADFAILED = 2;
    public static final int BANNER_CLICKED = 3;
    public static final int BANNER_EXPANDED = 4;
    public static final int BANNER_COLLAPSED = 5;
    public static final int REMOVE_ADS_CLICKED = 6;
    public static final int HOUSE_ADS_CLICKED = 7;
    public static final int INTERSTITIALS_LOADED = 8;
    public static final int INTERSTITIALS_LOADFAILED = 9;
    public static final int INTERSTITIALS_CLICKED = 10;
    public static final int INTERSTITIALS_SHOWN = 11;
    public static final int INTERSTITIALS_CLOSED = 12;
    public static final int REWARDEDVID_LOADED = 13;
    public static final int REWARDEDVID_LOADFAILED = 14;
    public static final int REWARDEDVID_CLICKED = 15;
    public static final int REWARDEDVID_REWARDED = 16;
    public static final int REWARDEDVID_NOTREWARDED = 17;
    public static final int REWARDEDVID_SHOWN = 18;
    public static final int REWARDEDVID_CLOSED = 19;
    public static final int REWARDEDVID_PLAYBACKERROR = 20;
    public static final int GDPR_CONSENT_RESULT = 21;
    public static final int GDPR_CONSENT_SHOWAGAIN = 22;
    public static final int FIREBASE_CONFIG_FETCHED = 23;
    public static final int FIREBASE_CONFIG_FETCH_FAILED = 24;
    public static final int ONESIGNAL_ACCEPTED = 25;
    public static final int ONESIGNAL_REFUSED = 26;
    public static final int IMAGE_DOWNLOADED = 27;
    public static final int CROSS_PROMO_WEB_VIEW_SHOWN = 28;
    public static final int CROSS_PROMO_WEB_VIEW_CLOSED = 29;


    // Position tags
    public static final int BOTTOM = -1000;
    public static final int CENTER = -1001;
    public static final int TOP = -1002;
    public static final int LEFT = -1003;
    public static final int RIGHT = -1004;

    // Ad type ids
    public static final int EXTRA_BANNER = 0;
    public static final int EXTRA_MRECT = 1;
    public static final int EXTRA_INTERSTITIAL = 2;
    public static final int EXTRA_REWARDEDVIDEO = 3;

    // Predefined ad sizes
    public static final Point ADSIZE_BANNER_SIZE = new Point(320, 50);
    public static final Point ADSIZE_LARGE_BANNER_SIZE = new Point(728, 90);
    public static final Point ADSIZE_MRECT_SIZE = new Point(300, 250);
    public static final Point ADSIZE_REWARDED_VIDEO_SIZE = new Point(480, 320);

    /**
     * Written only by onCreate, so it reads false until onCreate has run.
     */
    public static boolean IsTablet = false;

    /**
     * Must run before anything relies on IsTablet or on the native side being set up.
     */
    public static void onCreate(Activity activity, ViewGroup rootContainer) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Compute screen size in inches
        float screenWidth = metrics.widthPixels / metrics.xdpi;
        float screenHeight = metrics.heightPixels / metrics.ydpi;
        // The diagonal is in inches, from pixels divided by dots per inch on each axis. For
        // example, 1200 by 1920 pixels at 240 dpi gives 5.0 by 8.0 inches and a diagonal of about
        // 9.43, while 720 by 1280 at 320 dpi gives 2.25 by 4.0 and about 4.59.
        double screenDiagonal = Math.sqrt((screenWidth * screenWidth) + (screenHeight * screenHeight));

        // Diagonals of 6.5 inches or more count as tablets, so the first example above is a tablet
        // and the second is not.
        IsTablet = screenDiagonal >= 6.5;

        init(activity, rootContainer, IsTablet);
    }
    /**
     * A native method must be bound before it is called, or the call throws UnsatisfiedLinkError.
     */
    public static native void init(Activity activity, ViewGroup rootContainer, boolean isTablet);

    /**
     * Takes one of the callback codes above.
     */
    public static native void NotifyCallback(int callback);
}
