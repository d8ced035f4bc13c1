/*
 * Launches the app as its launcher would. The splash is idled past its timeout and its button
 * tapped, MainActivity is built from the intent that tap started, and one line describes the grid.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as its launcher does and prints what its first screen holds. Run with
 * mvn -q test -Dtest=StartApp (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The button is visible only after the full SPLASH_TIME_OUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.SPLASH_TIME_OUT));
        splash.findViewById(R.id.angry_btn).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gridSmileys);
        String first = ((StickerImage) grid.getAdapter().getItem(0)).getName();
        // The category is the text between sticker_ and the last underscore: sticker_emotion_1
        // gives emotion, so a start on that category prints MainActivity on emotion: 72 stickers
        // in the grid.
        System.out.println(main.getClass().getSimpleName() + " on " + first.substring("sticker_".length(), first.lastIndexOf('_'))
                + ": " + grid.getAdapter().getCount() + " stickers in the grid");
    }
}
