/*
 * Shows a tabbed grid of sticker images by category, opens a tapped sticker in a large preview
 * with previous and next stepping, and shares it as a PNG file through an app that is chosen once
 * and then remembered. A tap on a category sets mCurrentPosition and calls loadSmileys, which
 * fills a fresh sorted set through StickersLoader and rebuilds the grid adapter. On the fifth
 * category switch since the last ad, or on a later switch if the ad has not loaded yet,
 * loadSmileys shows an interstitial instead, and that ad's close handler fills the same set and
 * rebuilds the grid. Preview bitmaps are cached by image URI in mSmileysLoaded, and sharing reads
 * from that cache, so a sticker can be shared only after its preview has loaded.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import k.gcm.lib.ServerUtilities;
import k.gcm.lib.apprater.AppRater;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Private preferences file named prefs, read and written through editor. Here it holds only
     * the contAd switch counter, which is kept apart from the default preferences that store the
     * share app.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private FloatingActionButton btnShare;

    /**
     * Stickers of the current category in the sorted set's order. The grid adapter and the preview
     * index mCurrentSmiley both refer to this array, and it is replaced on every category load.
     */
    private StickerImage[] mSmileys;
    private SmileysGridAdapter mAdapter;
    /**
     * Overlay that holds the large preview. It is VISIBLE while a sticker is previewed and is set
     * GONE on every grid reload, on back press and by ivNine.
     */
    private RelativeLayout rlSticker;
    // layout
    private ImageView ivEmotions, ivSquares, ivAnimals, ivLove, ivColors, ivHand, ivGummy, ivSmall, ivYolks,
            ivBirthday, ivHallowen, ivXmas, ivNine;
    private SquareImageView ivShowSmiley;
    private ImageView btnBack, btnForward;
    /**
     * Category tab that is currently highlighted. onClick compares view ids against it so that the
     * category already shown is not reloaded.
     */
    private ImageView ivActive;
    private GridView mGridView;
    private boolean isStart;
    /**
     * Category index from 0 to 11, in the order of the onClick switch. The switches in loadSmileys
     * and in the interstitial close handler map each index to the same StickersLoader method.
     */
    private int mCurrentPosition;
    private AdView adView;
    private DisplayImageOptions mOptions;
    private TreeMap<String, Bitmap> mSmileysLoaded;
    /**
     * Index into mSmileys of the sticker in the preview. showSmiley sets it, the back and forward
     * buttons move it, and the share button reads it.
     */
    private int mCurrentSmiley;
    private InterstitialAd interstitialMoreApps;

    /**
     * Interstitial shown between category switches. It is created and loaded in setupInter, and
     * its listener is replaced on each loadSmileys call.
     */
    private InterstitialAd interstitial;

    /**
     * Reads the remembered share package from the default shared preferences, not from pref. Null
     * means no app has been chosen yet or the choice was cleared.
     */
    private String getDefaultShareApp(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(SettingsActivity.KEY_PREF_DEFAULT_APP, null);
    }

    /**
     * Stores the chosen package with a synchronous commit. Passing null removes the key, which
     * makes shareSmiley prompt again.
     */
    private void setDefaultShareApp(Context context, String defaultAppShare) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SettingsActivity.KEY_PREF_DEFAULT_APP, defaultAppShare);
        editor.commit();
    }

    /**
     * Rebuilds the grid for mCurrentPosition; start is true only for the first load from onCreate.
     * The listener is attached before the switch so that, if an ad is shown, its close handler
     * fills this same set. In that case the set is still empty when the array and adapter are
     * built below, so the grid stays empty until the ad closes.
     */
    private void loadSmileys(boolean start) {
        final TreeSet<StickerImage> smileys = new TreeSet<StickerImage>(); // TreeSet keeps the smileys sorted
        final Context context = this;
        // create listener for the interstitial ads (adRequest)
        createInterListener(context, smileys);
        // The first load never shows an ad: the counter becomes -1 and is not persisted, because
        // the save at the end is skipped when start is true.
        if (start){
            contAd  = -1;
        }else{
            // Later loads resume from the stored count. Example: a stored 4 becomes 5 here, so the
            // ad is shown if it has loaded and 0 is saved. If it has not loaded, the stickers load
            // and 5 is saved, so the next switch, at 6, tries again.
            contAd = pref.getInt("contAd",0);
            contAd++;
        }
        // Each case shows the interstitial instead of loading when the ad is ready and the count
        // has reached 5. A position outside 0 to 11 loads nothing and leaves an empty grid.
        switch (mCurrentPosition){

            case 0:
                if (interstitial.isLoaded() && contAd>=5) {
                    interstitial.show();
                    contAd = 0;
                } else {
                    StickersLoader.loadEmotionsStickers(context, smileys);
                }
                break;
            case 1:
                if (interstitial.isLoaded() && contAd >=5) {
                    interstitial.show();
                    contAd = 0;
                } else {
                    StickersLoader.loadSquaresStickers(context, smileys);
                }
                break;
            case 2:
                if (interstitial.isLoaded() && contAd >=5) {
                    interstitial.show();
                    contAd = 0;
                } else {
                    StickersLoader.loadAnimalsStickers(context, smileys);
                }
                break;
            case 3:
                if (interstitial.isLoaded() && contAd >=5) {
                    interstitial.show();
                    contAd = 0;
                } else {
                    StickersLoader.loadLoveStickers(context, smileys);
                }
                break;
            case 4:
                if (interstitial.isLoaded() && contAd >=5) {
                    interstitial.show();
                    contAd = 0;

                } else {
                    StickersLoader.loadColorsStickers(context, smileys);
                }
                break;
            case 5:
                if (interstitial.isLoaded() && contAd >=5) {
                    interstitial.show();
                    contAd = 0;

                } else {
                    StickersLoader.loadHandsStickers(context, smileys);
                }
                break;
            case 6:
                if (interstitial.isLoaded() && contAd >=5) {
                    interstitial.show();
                    contAd = 0;

                } else {
                    StickersLoader.loadGummyStickers(context, smileys);
                }
                break;
            case 7:
                if (interstitial.isLoaded() && contAd >=5) {
                    interstitial.show();
                    contAd = 0;

                } else {
                    StickersLoader.loadSmallStickers(context, smileys);
                }
                break;
            case 8:
                if (interstitial.isLoaded() && contAd >=5) {
                    interstitial.show();
                    contAd = 0;

                } else {
                    StickersLoader.loadYolksStickers(context, smileys);
                }
                break;
            case 9:
                if (interstitial.isLoaded() && contAd >=5) {
                    interstitial.show();
                    contAd = 0;

                } else {
                    StickersLoader.loadBirthdayStickers(context, smileys);
                }
                break;
            case 10:
                if (interstitial.isLoaded() && contAd >=5) {
                    interstitial.show();
                    contAd = 0;

                } else {
                    StickersLoader.loadHallowenStickers(context, smileys);
                }
                break;
            case 11:
                if (interstitial.isLoaded() && contAd >=5) {
                    interstitial.show();
                    contAd = 0;

                } else {
                    StickersLoader.loadXmasStickers(context, smileys);
                }
                break;
        }


        // The sorted set is copied into an array so the adapter and the preview buttons can index
        // stickers by position.
        mSmileys = new StickerImage[smileys.size()];
        smileys.toArray(mSmileys);
        mAdapter = new SmileysGridAdapter(context, mSmileys);
        mGridView.setAdapter(mAdapter);
        // Any open preview is closed, because its index referred to the previous category's array.
        rlSticker.setVisibility(View.GONE);
        // The count is saved only for category switches. The value written is either the
        // incremented count or 0 after an ad.
        if (!start){
            editor.putInt("contAd", contAd);
            editor.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The grid displays its stickers through ImageLoader, so it is set up before loadSmileys.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
        // The interstitials are created here, before loadSmileys runs at the end of onCreate,
        // because loadSmileys calls setAdListener and isLoaded on interstitial.
        setupInter();
        setupInterMore();
        setupGMA();
        // pref and editor must exist before any category switch calls loadSmileys with start
        // false. The counter read here is overwritten with -1 by the first load.
        pref = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor= pref.edit();
        contAd = pref.getInt("contAd", 0);

        ActionBar ab= getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        // Preview images are cached on disk by ImageLoader and decoded as ARGB_8888, a format with
        // an alpha channel, before they are stored in mSmileysLoaded and later written as PNG when
        // sharing.
        mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        mSmileysLoaded = new TreeMap<String, Bitmap>();
        ivEmotions = (ImageView) findViewById(R.id.ivEmotions);
        ivSquares = (ImageView) findViewById(R.id.ivSquares);
        ivAnimals = (ImageView) findViewById(R.id.ivAnimals);
        ivLove = (ImageView) findViewById(R.id.ivLove);
        ivColors = (ImageView) findViewById(R.id.ivColors);
        ivHand = (ImageView) findViewById(R.id.ivHand);
        ivGummy = (ImageView) findViewById(R.id.ivGummy);
        ivSmall = (ImageView) findViewById(R.id.ivSmalls);
        ivYolks = (ImageView) findViewById(R.id.ivYolks);
        ivBirthday = (ImageView) findViewById(R.id.ivBirthday);
        ivHallowen = (ImageView) findViewById(R.id.ivHallowen);
        ivXmas = (ImageView) findViewById(R.id.ivXmas);
        rlSticker = (RelativeLayout) findViewById(R.id.rlSticker);
        ivShowSmiley = (SquareImageView) findViewById(R.id.ivBigSticker);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnForward = (ImageView) findViewById(R.id.btnForward);
        // The share button acts on the sticker currently in the preview, at index mCurrentSmiley.
        btnShare = (FloatingActionButton) findViewById(R.id.btnShareSmiley);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSmiley(mSmileys[mCurrentSmiley]);
            }
        });

        // ivNine only closes the preview; it is not one of the category tabs registered below.
        ivNine = (ImageView) findViewById(R.id.ivNine);
        ivNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSticker.setVisibility(View.GONE);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pre-decrement moves to the previous sticker only when one exists, so the
                // index stays at 0 or above. At the first sticker the click does nothing.
                if (mCurrentSmiley > 0) {
                    StickerImage image = mSmileys[--mCurrentSmiley];
                    String url;
                    // This URI format must match the one used as the key in mSmileysLoaded and in
                    // sharePicture.
                    if (image.isResource()) {
                        url = "drawable://" + image.getResId();
                    } else {
                        url = "file://" + image.getPath();
                    }
                    // On a cache miss, ImageLoader loads the image into the view and the bitmap is
                    // cached when loading completes. A failed load adds no entry, so sharing this
                    // sticker then does nothing.
                    if (!mSmileysLoaded.containsKey(url)) {
                        ImageLoader.getInstance().displayImage(url, ivShowSmiley, mOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);

                                mSmileysLoaded.put(imageUri, loadedImage);
                            }
                        });
                    } else {
                        // A cached bitmap is wrapped in a new drawable and set directly, without
                        // going through the loader.
                        Drawable d = new BitmapDrawable(getResources(), mSmileysLoaded.get(url));
                        ivShowSmiley.setImageDrawable(d);
                    }
                }
            }
        });
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only while a next index exists. For an array of 10 stickers, index
                // 9 is the last, and further clicks do nothing.
                if (mCurrentSmiley + 1 < mSmileys.length) {
                    StickerImage image = mSmileys[++mCurrentSmiley];
                    String url;
                    if (image.isResource()) {
                        url = "drawable://" + image.getResId();
                    } else {
                        url = "file://" + image.getPath();
                    }
                    if (!mSmileysLoaded.containsKey(url)) {
                        ImageLoader.getInstance().displayImage(url, ivShowSmiley, mOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);

                                mSmileysLoaded.put(imageUri, loadedImage);
                            }
                        });
                    } else {
                        Drawable d = new BitmapDrawable(getResources(), mSmileysLoaded.get(url));
                        ivShowSmiley.setImageDrawable(d);
                    }
                }
            }
        });
        // Emotions is the initial category and tab, matching position 0 in loadSmileys.
        mCurrentPosition = 0;
        ivActive = ivEmotions;
        // The grid view is looked up before loadSmileys runs, because loadSmileys sets its
        // adapter.
        mGridView = (GridView) findViewById(R.id.gridSmileys);

        ivEmotions.setOnClickListener(this);
        ivSquares.setOnClickListener(this);
        ivAnimals.setOnClickListener(this);
        ivLove.setOnClickListener(this);
        ivColors.setOnClickListener(this);
        ivHand.setOnClickListener(this);
        ivGummy.setOnClickListener(this);
        ivSmall.setOnClickListener(this);
        ivYolks.setOnClickListener(this);
        ivBirthday.setOnClickListener(this);
        ivHallowen.setOnClickListener(this);
        ivXmas.setOnClickListener(this);
        // The first load passes start as true, so no interstitial is shown and the stored counter
        // is left unchanged.
        isStart = true;
        loadSmileys(isStart);

    }

    @Override
    public void onBackPressed(){
        // Back first closes an open preview, and leaves the activity only when no preview is
        // shown.
        if(rlSticker.getVisibility()==View.VISIBLE){
            rlSticker.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After an item is handled, the call still falls through to the superclass, and its result
        // is returned.
        switch(item.getItemId()){
            case R.id.action_rate_us:
                AppRater.rateNow(this);
                break;
            case R.id.action_share_app:
                shareApp();
                break;
            case R.id.action_more_app:
                // Both paths end in MoreAppsActivity: directly when no ad is ready, or from the
                // ad's close handler set in setupInterMore.
                if (interstitialMoreApps.isLoaded()) {
                    interstitialMoreApps.show();
                } else {

                    startActivity(new Intent(this, MoreAppsActivity.class));
                }

                break;
            case R.id.settings:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the app's store page address from the running package name, so the address follows
     * the package id.
     */
    public String getMarketLink() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    /**
     * The chooser title is a formatted string filled with the app name. The subject extra carries
     * the plain app name, and the text carries the store address.
     */
    private void shareApp() {
        String msg =  getMarketLink();
        String subject = getString(R.string.share_app_title, getString(R.string.app_name));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(shareIntent, subject));
    }

    @Override
    public void onClick(View v) {

        // Maps each tab id to its category index. An id not listed here leaves mCurrentPosition
        // unchanged.
        switch (v.getId()) {
            case R.id.ivEmotions:
                mCurrentPosition = 0;
                break;
            case R.id.ivSquares:
                mCurrentPosition = 1;
                break;
            case R.id.ivAnimals:
                mCurrentPosition = 2;
                break;
            case R.id.ivLove:
                mCurrentPosition = 3;
                break;
            case R.id.ivColors:
                mCurrentPosition = 4;
                break;
            case R.id.ivHand:
                mCurrentPosition = 5;
                break;
            case R.id.ivGummy:
                mCurrentPosition = 6;
                break;
            case R.id.ivSmalls:
                mCurrentPosition = 7;
                break;
            case R.id.ivYolks:
                mCurrentPosition = 8;
                break;
            case R.id.ivBirthday:
                mCurrentPosition = 9;
                break;
            case R.id.ivHallowen:
                mCurrentPosition = 10;
                break;
            case R.id.ivXmas:
                mCurrentPosition = 11;
                break;
        }

        // Reloads only when a different tab is tapped: the new tab is highlighted, the old one is
        // cleared, and the counted load runs. Tapping the active tab does nothing.
        if (ivActive.getId() != v.getId()) {
            v.setBackgroundColor(Color.parseColor("#8898bb"));
            ivActive.setBackgroundColor(Color.TRANSPARENT);
            ivActive = (ImageView) v;

            isStart = false;
            loadSmileys(isStart);

        }

    }

    /**
     * Share the smiley with the default app, or let the user pick one if none is set
     *
     * @param smiley The smiley to share
     */
    public void shareSmiley(StickerImage smiley) {
        Intent sendIntent = null;
        String defApp = getDefaultShareApp(this);
        // Once a default app is stored, the selection dialog is shown again from here only after
        // shareWith finds that app uninstalled and clears it.
        if (defApp != null){
            sharePicture(smiley, defApp);
        }else{
            // With no stored app, this intent only serves to list the activities that accept an
            // image send; it is never started itself.
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            promptUserForSelection(sendIntent, smiley);
        }
    }

    /* prompt the user to choose which app he wants to use for sharing - Whatsapp, SMS, etc */
    public void promptUserForSelection(final Intent intent, final StickerImage smiley) {
        // Lists every activity that can handle the send intent, and each becomes a row with its
        // label, icon and package name. An empty result gives a dialog with no rows.
        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        // find the app name and icon for user selection
        ListItem[] items = new ListItem[resInfos.size()];
        int i = 0;
        for (ResolveInfo ri : resInfos) {
            CharSequence name = ri.loadLabel(pm);
            Drawable ico = ri.loadIcon(pm);
            items[i++] = new ListItem(name.toString(), ico, ri.activityInfo.packageName);
        }
        // adapter listing the apps
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(this, android.R.layout.select_dialog_item,
                android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                // icon for each app that can share the content
                // put the images side by side
                int dp32 = (int) (32 * getResources().getDisplayMetrics().density + 0.5f);
                // The icon size is 32 dp converted to pixels, rounded by adding 0.5 before
                // truncating: at density 2.0 that is 64.5, giving 64 px. The bounds must be set
                // because setCompoundDrawables uses the drawable's own bounds.
                items[position].icon.setBounds(0, 0, dp32, dp32);
                tv.setCompoundDrawables(items[position].icon, null, null, null);
                // add some padding between icons and text
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                // The padding is 5 dp, computed the same way: at density 1.5 it is 7.5 plus 0.5,
                // giving 8 px.
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.share_smiley));
        builder.setIcon(R.drawable.ic_launcher);
        // Cancelling stores no default, so the next share prompts again.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // nothing to do
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped app is stored as the default before sharing, so later shares skip
                // this dialog.
                setDefaultShareApp(MainActivity.this, items[which].packageName);
                dialog.dismiss();
                sharePicture(smiley, items[which].packageName);
            }
        });
        final AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Writes the sticker's cached preview bitmap to a PNG named after the sticker and hands the
     * file to shareWith. When no bitmap is cached for its URI, nothing is written or shared. Any
     * I/O error is caught, and the share ends silently.
     */
    public void sharePicture(StickerImage image, String defApp) {
        // save the smiley to a file so it can be shared
        File pic = new File((Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED) ? getExternalFilesDir(
                Environment.DIRECTORY_PICTURES) : Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)),
                "smiley_" + image.getName() + ".png");
        // The file above goes in the app's own pictures directory when external storage is
        // mounted, otherwise in the public pictures directory. An existing file with the same name
        // is overwritten by the stream below.
        Bitmap bm;
        String url;
        if (image.isResource()) {
            url = "drawable://" + image.getResId();
        } else {
            url = "file://" + image.getPath();
        }
        // The key is built exactly as in the preview code, so only stickers whose preview has
        // finished loading can be shared.
        bm = mSmileysLoaded.get(url);
        if (bm != null) {
            try {
                FileOutputStream fos = new FileOutputStream(pic);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                if (pic != null) {
                    shareWith(pic, defApp);
                }
            } catch (Exception e) {

            }
        }
    }

    /* share the file through a chooser, limited to the given app if one is set */
    public void shareWith(File media, String appPackage) {
        // Nothing happens if the file was not written.
        if (media != null && media.exists()) {
            try {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (appPackage != null) {
                    // This lookup throws NameNotFoundException when the package is not installed,
                    // which leads to the catch before any intent is sent. When the package is
                    // installed, setPackage restricts the chooser to that app.
                    getPackageManager().getPackageInfo(appPackage, PackageManager.GET_META_DATA);
                    shareIntent.setPackage(appPackage);
                }
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String ext = media.getPath().substring(media.getPath().lastIndexOf('.') + 1);
                String type = mime.getMimeTypeFromExtension(ext);
                if (type != null) {
                    shareIntent.setType(type);
                } else {
                    shareIntent.setType("image/*");
                }
                // The stream is a plain file URI that points at the written PNG.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
                // start the prompt activity
                startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_smiley)), 5);
            } catch (PackageManager.NameNotFoundException e) {

                // The default is cleared so that the next share offers the choice again. A message
                // is shown only for these three packages; for any other the share ends silently.
                setDefaultShareApp(this, null);
                if (TextUtils.equals(appPackage, "com.whatsapp")) {
                    Toast.makeText(this, getString(R.string.not_installed_app, "Whatsapp"), Toast.LENGTH_LONG).show();

                } else if (TextUtils.equals(appPackage, "com.facebook.orca")) {
                    Toast.makeText(this, getString(R.string.not_installed_app, "Facebook Messenger"), Toast.LENGTH_LONG).show();

                } else if (TextUtils.equals(appPackage, "com.facebook.android")) {
                    Toast.makeText(this, getString(R.string.not_installed_app, "Facebook"), Toast.LENGTH_LONG).show();

                }
            }
        }

    }


    public void showSmiley(String url, int position) {
        rlSticker.setVisibility(View.VISIBLE);
        mCurrentSmiley = position;
        if (!mSmileysLoaded.containsKey(url)) {
            ImageLoader.getInstance().displayImage(url, ivShowSmiley, mOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    mSmileysLoaded.put(imageUri, loadedImage);
                }
            });
        } else {
            Drawable d = new BitmapDrawable(getResources(), mSmileysLoaded.get(url));
            ivShowSmiley.setImageDrawable(d);
        }
    }

    /**
     * Calls ServerUtilities.registerWithGCM, then adds a smart-size banner to the rlBanner
     * container and requests its first ad.
     */
    private void setupGMA(){
        ServerUtilities.registerWithGCM(this);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.AD_UNIT_ID));
        RelativeLayout ll = (RelativeLayout) findViewById (R.id.rlBanner);
        ll.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * The more-apps interstitial is loaded at once and reloaded each time it closes, so a later
     * menu tap can show it again.
     */
    private void setupInterMore(){
        interstitialMoreApps = new InterstitialAd(this);
        interstitialMoreApps.setAdUnitId(getString(R.string.INTERSTITIAL_UNIT_ID));
        interstitialMoreApps.loadAd(new AdRequest.Builder().build());
        interstitialMoreApps.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialMoreApps.loadAd(new AdRequest.Builder().build());
                startActivity(new Intent(MainActivity.this, MoreAppsActivity.class));
            }
        });
    }

    /**
     * Category-switch counter for the interstitial: -1 after the first load, incremented on each
     * switch, reset to 0 when the ad is shown, and mirrored in pref under contAd.
     */
    private int contAd;
    /**
     * Creates and loads the category-switch interstitial without a listener; createInterListener
     * supplies one on each loadSmileys call.
     */
    private void setupInter(){


        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.INTERSTITIAL_UNIT_ID));
        interstitial.loadAd(new AdRequest.Builder().build());

    }
    /**
     * Replaces the interstitial's listener with one bound to the given set, so only the set from
     * the latest loadSmileys call is filled when an ad closes.
     */
    private void createInterListener(final Context context, final TreeSet<StickerImage> smileys ){
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A new ad is requested first, so that one may be ready by the next counted
                // switch.
                interstitial.loadAd(new AdRequest.Builder().build());
                // Uses mCurrentPosition at close time, which is the category whose load was
                // replaced by the ad, with the same mapping as loadSmileys.
                switch (mCurrentPosition){

                    case 0:
                        StickersLoader.loadEmotionsStickers(context, smileys);
                        break;
                    case 1:
                        StickersLoader.loadSquaresStickers(context, smileys);
                        break;
                    case 2:
                        StickersLoader.loadAnimalsStickers(context, smileys);
                        break;
                    case 3:
                        StickersLoader.loadLoveStickers(context, smileys);
                        break;
                    case 4:
                        StickersLoader.loadColorsStickers(context, smileys);
                        break;
                    case 5:
                        StickersLoader.loadHandsStickers(context, smileys);
                        break;
                    case 6:
                        StickersLoader.loadGummyStickers(context, smileys);
                        break;
                    case 7:
                        StickersLoader.loadSmallStickers(context, smileys);
                        break;
                    case 8:
                        StickersLoader.loadYolksStickers(context, smileys);
                        break;
                    case 9:
                        StickersLoader.loadBirthdayStickers(context, smileys);
                        break;
                    case 10:
                        StickersLoader.loadHallowenStickers(context, smileys);
                        break;
                    case 11:
                        StickersLoader.loadXmasStickers(context, smileys);
                        break;
                }


                // Repeats the grid rebuild from loadSmileys with the set that is now filled. The
                // counter is not touched here, because loadSmileys already saved 0.
                mSmileys = new StickerImage[smileys.size()];
                smileys.toArray(mSmileys);
                mAdapter = new SmileysGridAdapter(context, mSmileys);
                mGridView.setAdapter(mAdapter);
                rlSticker.setVisibility(View.GONE);

            }
        });

    }

}
