/*
 * Stand-in for the maker's push registration (k.gcm.lib), which needs Google's messaging
 * service and can't be had here: it registers nothing.
 */
package k.gcm.lib;

import android.content.Context;

public final class ServerUtilities {

    private ServerUtilities() {
    }

    public static void registerWithGCM(Context context) {
    }
}
