/*
 * Replacement for the maker's app rater (k.gcm.lib), which no registry serves: rating now opens
 * this app's store page.
 */
package k.gcm.lib.apprater;

import android.app.Activity;

import k.gcm.lib.Utils;

public final class AppRater {

    private AppRater() {
    }

    public static void rateNow(Activity activity) {
        Utils.openStorePage(activity, activity.getPackageName());
    }
}
