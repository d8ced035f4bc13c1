/*
 * Robolectric test that the launcher intent opens SplashActivity and that its button stays
 * invisible until SPLASH_TIME_OUT has passed. It also checks that each tap opens MainActivity
 * while the stored show flag flips.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void buttonShowsAfterTheDelayAndTapsAlternateWithTheInterstitial() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(new ComponentName(app, SplashActivity.class), launch.getComponent());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        View button = splash.findViewById(R.id.angry_btn);
        // After half the timeout the button is still invisible; the second half makes it visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.SPLASH_TIME_OUT / 2));
        assertEquals(View.INVISIBLE, button.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.SPLASH_TIME_OUT / 2));
        assertEquals(View.VISIBLE, button.getVisibility());

        ComponentName main = new ComponentName(app, MainActivity.class);
        // The flag reads true, false, true after the three taps; the !show default makes a missing
        // key fail.
        for (boolean show : new boolean[]{true, false, true}) {
            button.performClick();
            // With the flag set, the stand-in interstitial shows and closes at once, and its
            // listener opens MainActivity.
            assertEquals(main, shadowOf(splash).getNextStartedActivity().getComponent());
            assertEquals(show, splash.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("show", !show));
        }
        // Each tap started exactly one activity, so none is left queued.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
