/*
 * Keeps static ad settings: an enabled flag that loadAdsSetting reads from a boolean app resource
 * and isEnabled reports, plus a counter that cycles through five values.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import main.common.mathlab.pro.R;

import purchase.PurchaseFragment;

public class AdsManager {

    private static boolean adsEnabled;

    private static final Integer maxCounter = 5;

    private static Integer counter = 0;

    public static boolean isEnabled() {
        return adsEnabled;
    }

    public static void prepare() {
    }

    public static void prepareContext(Context context) {
    }

    public static void prepareActivity(Activity activity) {
    }

    public static void prepareWith(Context context, PurchaseFragment fragment) {
    }

    public static void releaseActivity(Activity activity) {
    }

    public static void incrementCounter() {
        counter++;
        // Wraps the counter so it cycles 0, 1, 2, 3, 4, and the fifth increment after a reset
        // brings it back to 0.
        if (counter == maxCounter) {
            counter = 0;
        }
    }

    public static void loadAdsSetting(Activity activity) {
        boolean showAds = activity.getResources().getBoolean(R.bool.show_ads);
        adsEnabled = showAds;
    }
}
