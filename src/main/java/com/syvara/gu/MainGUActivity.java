package com.syvara.gu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import static android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
import static android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;

/**
 * Base of the app's activity: the GL surface with the banner under it, the interstitial, billing,
 * and the pictures that come back from the gallery and the camera.
 */
public abstract class MainGUActivity extends Activity {
    public static String INTERSTITIAL_AD_UNIT_ID;

    public InAppBilling iab;
    public AdView adView;
    public GUSurfaceView guSurfaceView;
    public InterstitialAd interstitialAd;

    public abstract void initIAB();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppInfo.AppName);

        guSurfaceView = new GUSurfaceView(this);
        // No banner unit id is given, so the banner is not loaded.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(guSurfaceView, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        layout.addView(adView, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        setContentView(layout);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());

        initIAB();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        // The gallery's pick, or the camera's picture, which is always camera.jpg in the external cache.
        if (requestCode == 94125 && data != null && data.getData() != null)
            Pictures.load(this, data.getData());
        else if (requestCode == 94126)
            Pictures.load(this, Uri.fromFile(new File(getExternalCacheDir(), "camera.jpg")));
        else
            return;
        guSurfaceView.requestRender();
    }

    @Override
    protected void onResume() {
        super.onResume();
        guSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        guSurfaceView.onPause();
        super.onPause();
    }
}
