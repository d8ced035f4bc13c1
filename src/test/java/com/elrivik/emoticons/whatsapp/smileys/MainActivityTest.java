/*
 * Robolectric tests that drive MainActivity through its own views and menu: category icons that
 * refill the sticker grid, the enlarged sticker with its back, forward and share buttons, and the
 * share-app and rate items. setUp gives each test a freshly set-up activity and its grid, and
 * tearDown destroys the ImageLoader singleton so no loader state outlives the test. Category
 * changes are counted under contAd in the activity's "prefs" file, which the interstitial checks
 * read. Waits for images that are loaded off the main thread go through Device.idleUntil.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application id used to build the expected store links; it has to match the package the app
     * reports.
     */
    private static final String PACKAGE = "com.elrivik.emoticons.whatsapp.smileys";

    private MainActivity main;
    private GridView grid;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = (GridView) main.findViewById(R.id.gridSmileys);
    }

    @After
    public void tearDown() {
        // The ImageLoader singleton outlives the activity, so it is destroyed here rather than
        // left set up for the next test.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Reads every grid item's name in adapter order; the cast holds only while the grid adapter
     * serves StickerImage items.
     */
    private String[] names() {
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((StickerImage) grid.getAdapter().getItem(i)).getName();
        }
        return names;
    }

    private SharedPreferences prefs() {
        return main.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private void tapMenu(int id) {
        // onCreateOptionsMenu has to fill the RoboMenu first, otherwise findItem has nothing to
        // find for the id.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(id));
    }

    @Test
    public void opensOnEmotionsAndLoadsEachCategory() {
        // The activity opens on the emotions category: 72 items named sticker_emotion_1 to
        // sticker_emotion_72, each with a non-zero drawable id.
        String[] names = names();
        assertEquals(72, names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals("sticker_emotion_" + (i + 1), names[i]);
            assertTrue(((StickerImage) grid.getAdapter().getItem(i)).getResId() != 0);
        }
        View banner = ((android.view.ViewGroup) main.findViewById(R.id.rlBanner)).getChildAt(0);
        assertTrue(banner instanceof AdView);

        int[] icons = {R.id.ivSquares, R.id.ivAnimals, R.id.ivLove, R.id.ivColors, R.id.ivHand, R.id.ivGummy,
                R.id.ivSmalls, R.id.ivYolks, R.id.ivBirthday, R.id.ivHallowen, R.id.ivXmas, R.id.ivEmotions};
        String[] prefixes = {"sticker_square_", "sticker_smileys_1_animals_", "sticker_love_", "sticker_colors_",
                "sticker_hand_", "sticker_gummy_", "sticker_small_", "sticker_yolks_", "sticker_birthday_",
                "sticker_hallowen_", "sticker_xmas_", "sticker_emotion_"};
        int[] counts = {72, 54, 42, 78, 178, 39, 44, 36, 25, 30, 102, 72};
        // Each click must load its own category: for the hand icon the grid holds 178 items, the
        // last is named sticker_hand_178, and the clicked icon gets the #8898bb background.
        for (int c = 0; c < icons.length; c++) {
            View icon = main.findViewById(icons[c]);
            icon.performClick();
            assertEquals(counts[c], grid.getAdapter().getCount());
            assertEquals(prefixes[c] + counts[c], names()[counts[c] - 1]);
            assertEquals(Color.parseColor("#8898bb"), ((ColorDrawable) icon.getBackground()).getColor());
        }
        // Only the current icon stays highlighted: emotions was clicked last, so the xmas icon
        // clicked before it is back to transparent.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) main.findViewById(R.id.ivXmas).getBackground()).getColor());

        // Clicking the category already shown keeps the same adapter instance and leaves the
        // contAd counter where it was.
        Object adapter = grid.getAdapter();
        int count = prefs().getInt("contAd", 0);
        main.findViewById(R.id.ivEmotions).performClick();
        assertTrue(adapter == grid.getAdapter());
        assertEquals(count, prefs().getInt("contAd", 0));
    }

    @Test
    public void fifthCategoryChangeShowsTheInterstitialThenLoadsTheGrid() {
        int[] icons = {R.id.ivSquares, R.id.ivAnimals, R.id.ivLove, R.id.ivColors};
        // The first four category changes raise contAd from 1 to 4 without an interstitial.
        for (int c = 0; c < icons.length; c++) {
            main.findViewById(icons[c]).performClick();
            assertEquals(c + 1, prefs().getInt("contAd", 0));
        }
        // The stand-in interstitial closes at once, so the grid is loaded by its listener.
        main.findViewById(R.id.ivHand).performClick();
        // The fifth change resets contAd to 0; the -1 default makes a removed key fail instead of
        // passing as zero.
        assertEquals(0, prefs().getInt("contAd", -1));
        // The 178 hand stickers are in place with no idling, because the InterstitialAd in stubs/
        // calls onAdClosed from inside show() on the same thread.
        assertEquals(178, grid.getAdapter().getCount());
        assertEquals("sticker_hand_1", names()[0]);
    }

    /** Taps the view and waits until the enlarged sticker shows another image. */
    private void tapAndWaitForImage(View view) throws Exception {
        final ImageView big = (ImageView) main.findViewById(R.id.ivBigSticker);
        // The drawable is compared by reference, so any new drawable set on the enlarged view ends
        // the wait, even one for the same sticker.
        final Drawable before = big.getDrawable();
        view.performClick();
        Device.idleUntil(() -> big.getDrawable() != before);
    }

    private void showCell(boolean last) throws Exception {
        if (last) {
            // Selecting the last item scrolls it into view; the idle lets the grid lay out, so
            // getChildAt, which counts only visible children, reaches that cell.
            grid.setSelection(grid.getAdapter().getCount() - 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        tapAndWaitForImage(grid.getChildAt(last ? grid.getChildCount() - 1 : 0));
    }

    /** Shares the enlarged sticker and returns the intent that the chooser offers. */
    private Intent share() {
        main.findViewById(R.id.btnShareSmiley).performClick();
        // With pref_key_default_app set to an installed package, the share button starts an
        // ACTION_CHOOSER at once, and the send intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String sharedName(Intent send) {
        // Returns the file name of the shared stream, for example smiley_sticker_emotion_1.png for
        // the first emotion sticker.
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
    }

    @Test
    public void enlargesAStickerAndStepsWithinTheCategory() throws Exception {
        // A share target is installed and stored as the default so that every share() call below
        // skips the app-picking dialog.
        Device.installShareTarget(main, "com.whatsapp", "WhatsApp");
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_key_default_app", "com.whatsapp").commit();
        View sticker = main.findViewById(R.id.rlSticker);
        assertEquals(View.GONE, sticker.getVisibility());

        showCell(false);
        assertEquals(View.VISIBLE, sticker.getVisibility());
        // Back on the first sticker stays on it, so no image change is awaited and the share still
        // names sticker 1.
        main.findViewById(R.id.btnBack).performClick();
        assertEquals("smiley_sticker_emotion_1.png", sharedName(share()));
        tapAndWaitForImage(main.findViewById(R.id.btnForward));
        assertEquals("smiley_sticker_emotion_2.png", sharedName(share()));
        tapAndWaitForImage(main.findViewById(R.id.btnBack));
        assertEquals("smiley_sticker_emotion_1.png", sharedName(share()));

        showCell(true);
        // Forward on the last sticker does not wrap around: the share still names sticker 72.
        main.findViewById(R.id.btnForward).performClick();
        assertEquals("smiley_sticker_emotion_72.png", sharedName(share()));

        // The ivNine view closes the enlarged sticker.
        main.findViewById(R.id.ivNine).performClick();
        assertEquals(View.GONE, sticker.getVisibility());
        showCell(false);
        // The first back press only closes the enlarged sticker; the second, with nothing
        // enlarged, finishes the activity.
        main.onBackPressed();
        assertEquals(View.GONE, sticker.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sharesThroughThePickedAppThenStraightThere() throws Exception {
        // Mounted external storage lets the sticker be written under
        // getExternalFilesDir(DIRECTORY_PICTURES), which is checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Device.installShareTarget(main, "com.whatsapp", "WhatsApp");
        showCell(false);

        // With no default app stored, sharing first opens a dialog listing the share targets, each
        // row showing the label and an icon on its left.
        main.findViewById(R.id.btnShareSmiley).performClick();
        ListAdapter apps = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals(1, apps.getCount());
        TextView row = (TextView) apps.getView(0, null, null);
        assertEquals("WhatsApp", row.getText().toString());
        assertNotNull(row.getCompoundDrawables()[0]);
        // Picking a row stores its package as pref_key_default_app and starts the chooser, whose
        // send intent is pinned to that package.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("com.whatsapp", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_key_default_app", null));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        File pic = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), pic.getParentFile());
        // The first four bytes of the written file must be the PNG signature.
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(pic)) {
            in.read(magic);
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, magic);

        // The second share goes straight to the stored package, with no dialog.
        assertEquals("com.whatsapp", share().getPackage());

        // A stored default whose package is not installed starts nothing and shows a toast naming
        // the missing app instead.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_key_default_app", "com.facebook.orca").commit();
        main.findViewById(R.id.btnShareSmiley).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Facebook Messenger is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSharesTheAppAndRatesIt() {
        tapMenu(R.id.action_share_app);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, send.getStringExtra(Intent.EXTRA_TEXT));

        tapMenu(R.id.action_rate_us);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), rate.getData());

    }
}
