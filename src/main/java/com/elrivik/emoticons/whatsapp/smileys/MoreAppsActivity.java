/*
 * Shows a list of other apps beneath a banner ad. onCreate places the banner first, then
 * initialises the shared image loader and asks Utils.requestMoreApps for the list. The listener
 * builds one adapter from the first list that arrives, and later lists only replace its contents,
 * so cached and refreshed results share that adapter. Refresh updates and the error dialog are
 * posted to the UI thread with runOnUiThread.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import k.gcm.lib.Utils;
import k.gcm.lib.adapter.MoreAppsAdapter;
import k.gcm.lib.model.MoreAppsModel;

@SuppressLint("InlinedApi")
public class MoreAppsActivity extends AppCompatActivity {

    private AdView adView;
    private ListView lvMoreApps;
    MoreAppsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreapp);

        // createAds looks up rlBanner, so it must run after setContentView has inflated the
        // layout.
        createAds();
        lvMoreApps = (ListView) findViewById(R.id.lvMoreApps);
        // The global ImageLoader is initialised before requestMoreApps, so it is ready before any
        // list reaches the adapter.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
        // Null marks that no list has arrived yet; the first callback with data creates the
        // adapter and later callbacks reuse it.
        adapter = null;
        Utils.requestMoreApps(this, new Utils.MoreAppsListener() {

            @Override
            public void onMoreApps(boolean fromCache, ArrayList<MoreAppsModel> list) {
                // fromCache is not checked, so cached and fresh lists are handled alike: the first
                // one builds the adapter and any later one replaces its contents.
                if (adapter == null) {
                    adapter = Utils.getDefaultAdapter(MoreAppsActivity.this, list, R.drawable.ic_launcher);
                    lvMoreApps.setAdapter(adapter);
                } else {
                    adapter.updateList(list);
                }
            }

            @Override
            public void onRefresh(final ArrayList<MoreAppsModel> list) {
                if (adapter == null) {
                    adapter = Utils.getDefaultAdapter(MoreAppsActivity.this, list, R.drawable.ic_launcher);
                    lvMoreApps.setAdapter(adapter);
                } else {
                    // Only an update to an adapter that already exists is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.updateList(list);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder;
                        // On Lollipop and newer the dialog uses the platform Material alert theme;
                        // older versions use the activity's default dialog theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(MoreAppsActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(MoreAppsActivity.this);
                        }
                        // The OK button has no listener, so it only dismisses the dialog, and the
                        // list keeps whatever it showed before.
                        builder.setTitle("Error")
                                .setMessage(getString(R.string.get_more_apps_error))
                                .setPositiveButton("Ok", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });

            }
        });
    }

    /**
     * Builds a smart-banner ad view in code, with its ad unit id taken from a string resource,
     * adds it to the rlBanner layout and starts loading a default ad request.
     */
    private void createAds() {
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.AD_UNIT_ID));

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlBanner);
        // Add the adView.
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

}
