package com.elrivik.emoticons.whatsapp.smileys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * What the tests set up on the device that Robolectric plays, and how they wait for it.
 */
final class Device {

    /** Runs the main looper until work done on other threads (ImageLoader, timers, fetches) has reached it. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Installs an app that takes shared images. */
    static void installShareTarget(Context context, String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(pkg);
    }
}
