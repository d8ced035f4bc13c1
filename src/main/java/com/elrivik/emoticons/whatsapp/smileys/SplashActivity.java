/*
 * Shows a splash layout, starts OverlayService and starts loading an interstitial ad, then reveals
 * a button after a delay. Clicks alternate between showing the ad and opening MainActivity. The
 * flag that drives this is saved in the "prefs" file under "show", so the alternation carries
 * across launches. Closing the ad also opens MainActivity, so either path leads there.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity  extends Activity {
    private Button button;
    private InterstitialAd interstitialAd;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * True means the next click should show the ad if it has loaded.
     */
    private boolean showAd;

    /**
     * Delay in milliseconds before the button appears.
     */
    protected int SPLASH_TIME_OUT = 2500;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        startService(new Intent(this, OverlayService.class));

        createInterstitial();
        pref = getSharedPreferences("prefs", MODE_PRIVATE);
        editor = pref.edit();
        // Defaults to false, so the first click on a fresh install opens MainActivity directly and
        // stores true.
        showAd = pref.getBoolean("show", false);
        button = (Button) findViewById(R.id.angry_btn);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the ad has not loaded yet this falls to the else branch and keeps the flag
                // true, so the next click tries the ad again.
                if(interstitialAd.isLoaded() && showAd){
                    interstitialAd.show();
                    showAd = false;
                }else{
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    showAd = true;
                }
                editor.putBoolean("show", showAd);
                // commit writes synchronously on the UI thread before the click returns.
                editor.commit();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posted on every resume, so the button is revealed again 2.5 seconds after each return to
        // this screen.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                button.setVisibility(View.VISIBLE);
            }
        }, SPLASH_TIME_OUT);
    }

    private void createInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_UNIT_ID));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // onAdClosed is the only way to MainActivity on the click that shows the ad.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
        });
    }
}
