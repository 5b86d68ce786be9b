/*
 * Sets the app-specific values of a shared base activity and adds the flows that leave the app:
 * in-app purchase, image picking and camera capture. Before the picker or the camera is started,
 * the static exitOnDestroy is set to false, and each return through onActivityResult sets it back
 * to true. Without the camera permission, capture takes two steps: takeCameraPicture saves the
 * caller's choice in anyCameraAllowed and asks for the permission, then onRequestPermissionsResult
 * calls it again with that choice restored. The capture picks a camera app by package-name
 * priority or falls back to CameraActivity, and keeps the output uri in takenImageURI.
 */
package com.syvara.drawme;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.syvara.gu.AppInfo;
import com.syvara.gu.GUSurfaceView;
import com.syvara.gu.InAppBilling;
import com.syvara.gu.MainGUActivity;
import com.syvara.gu.Pictures;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends MainGUActivity {
    /**
     * False while a picker or camera activity started here is pending; any activity result makes
     * it true again.
     */
    static boolean exitOnDestroy = true;
    /**
     * Holds the sysCameraOnly choice across the permission request: true means sysCameraOnly was
     * 0.
     */
    private static boolean anyCameraAllowed = false;
    /**
     * Static, so the capture target uri stays set after the capture activity returns.
     */
    private static Uri takenImageURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Flurry settings are applied before super.onCreate runs.
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "FLURRY_API_KEY");

        AppInfo.AppName = "Draw Me";
        GUSurfaceView.resourcesClass = R.raw.class;
        INTERSTITIAL_AD_UNIT_ID = "INTERSTITIAL_AD_UNIT_ID";

        super.onCreate(savedInstanceState);
    }

    public void initIAB() {
        // Replaces any earlier SKU list, so each call leaves exactly one product listed.
        InAppBilling.productSKUs = new ArrayList<>();
        InAppBilling.productSKUs.add("com.syvara.drawme.oneyearpremium");

        iab = new InAppBilling(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items to the menu.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("glsupport", "onactivityresult: " + Integer.toString(requestCode) + " " + Integer.toString(resultCode));

        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook session gets every result so its own login flow can complete.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode,
                    resultCode, data);
        }

        // Only request code 1001 is read as a purchase result; other codes get just the calls
        // above and the exitOnDestroy reset below.
        if (requestCode == 1001) {
            if (data == null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("Error: Empty response from Play Store.").setCancelable(false)
                        .setPositiveButton("OK", null);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return;
            }
            // A missing RESPONSE_CODE defaults to 0, so it is handled the same as a response code
            // of 0.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            if (responseCode == 0) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // The purchase is recorded only when both the response code is 0 and the activity
                // returned RESULT_OK.
                if (resultCode == RESULT_OK) {
                    InAppBilling.piap(purchaseData, dataSignature);
                    guSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                }
            }
        }

        exitOnDestroy = true;
    }

    @Override
    public void onDestroy() {
        Log.d("actv", "onDestroy");
        super.onDestroy();

        if (iab != null)
            iab.close();

        if (exitOnDestroy) ;
    }

    @Override
    public void onStop() {
        Log.d("actv", "onStop");

        // The ad view is paused before the base class stops and, in onResume, resumed after it
        // starts.
        if (adView != null)
            adView.pause();

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void getIAPData() {
        // getProducts runs on a new thread, so the caller returns without waiting for it.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (iab != null)
                    iab.getProducts();
            }
        };

        Thread th = new Thread(r);
        th.start();
    }

    public void showImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 94125);
        // Cleared after startActivityForResult so the pending chooser is known about until its
        // result arrives.
        exitOnDestroy = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or empty result does nothing; on grant, the saved flag becomes sysCameraOnly
        // again: true gives 0, false gives 1.
        if (requestCode == 437182 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            takeCameraPicture(anyCameraAllowed ? 0 : 1);
    }

    public void takeCameraPicture(int sysCameraOnly) {
        // Without the permission, the capture waits for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Saved before asking so onRequestPermissionsResult can repeat this call with the same
            // argument.
            anyCameraAllowed = sysCameraOnly == 0;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 437182);
            return;
        }

        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String defaultCameraPackage = "";
            int bestPriority = 0;
            PackageManager pm = getPackageManager();
            // Collects every resolved package, each prefixed by ";", and is replaced below by "D:"
            // plus the chosen package.
            Pictures.cameraPackList = "";
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(cameraIntent, 0);
            // Pick the best known camera app; higher priority wins.
            for (int j = 0; j < resolveInfos.size(); j++) {
                String p = resolveInfos.get(j).activityInfo.packageName;
                Pictures.cameraPackList = Pictures.cameraPackList + ";" + p;

                // Top tier is set without a priority check, so among top-tier packages the last
                // one resolved wins.
                if (p.equals("com.google.android.camera")
                        || p.equals("com.android.camera")
                        || p.equals("com.google.android.GoogleCamera")
                        || p.equals("com.sec.android.app.camera")) {
                    defaultCameraPackage = p;
                    bestPriority = 10;
                }

                // The bestPriority < 9 check keeps a top-tier pick: with com.android.camera2 then
                // com.android.camera resolved, the result is 9 and then 10, ending on
                // com.android.camera.
                if ((p.equals("com.htc.camera")
                        || p.equals("com.htc.camera2")
                        || p.equals("com.sec.android.camera")
                        || p.equals("com.motorola.camera")
                        || p.equals("com.asus.camera")
                        || p.equals("com.acer.camera")
                        || p.equals("com.sonyericsson.android.camera")
                        || p.equals("com.oneplus.camera")
                        || p.equals("com.htc.camera")
                        || p.equals("com.zte.camera")
                        || p.equals("com.lge.camera")
                        || p.equals("com.huawei.camera")
                        || p.equals("jp.kyocera.camera")
                        || p.equals("zte.com.cn.camera")
                        || p.equals("com.cyngn.cameranext")
                        || p.equals("com.android.camera2")
                        || p.equals("com.myos.camera")
                        || p.equals("com.meizu.media.camera")
                        || p.equals("com.bq.camerabq")
                        || p.equals("com.android.camerabq")
                        || p.equals("com.amazon.camera")
                        || p.equals("com.motorola.cameraone")
                        || p.equals("com.tct.camera")
                )
                        && (bestPriority < 9)) {
                    defaultCameraPackage = p;
                    bestPriority = 9;
                }
                // Packages in both this list and the one above already hold priority 9, so this
                // branch skips them.
                if ((p.equals("com.cyngn.cameranext")
                        || p.equals("com.android.camera2")
                        || p.equals("com.lenovo.scgmtk")
                        || p.equals("com.oppo.camera")
                        || p.equals("com.google.android.gallery3d")
                        || p.equals("com.android.gallery3d")
                )
                        && (bestPriority < 8)) {
                    defaultCameraPackage = p;
                    bestPriority = 8;
                }
            }
            boolean usingFallbackCamera = false;
            // The in-app camera is used only when no listed package resolved and sysCameraOnly is
            // nonzero; with sysCameraOnly 0 the intent stays open to any handler.
            if ((defaultCameraPackage == "") && (sysCameraOnly != 0)) {
                cameraIntent = new Intent(this, CameraActivity.class);
                usingFallbackCamera = true;
            } else {
                Pictures.cameraPackList = "D:" + defaultCameraPackage;
                if (sysCameraOnly != 0) {
                    cameraIntent.setPackage(defaultCameraPackage);
                }
            }

            // From API 23 on, other apps get a FileProvider content uri; CameraActivity gets a
            // file uri because it builds a File from uri.getPath().
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !usingFallbackCamera) {
                // Both branches write to camera.jpg in the external cache, so each capture
                // replaces the previous one.
                File image = new File(getExternalCacheDir(), "camera.jpg");
                takenImageURI = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), image);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takenImageURI);
            } else {
                File image = new File(getExternalCacheDir(), "camera.jpg");
                takenImageURI = Uri.fromFile(image);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takenImageURI);
            }


            startActivityForResult(cameraIntent, 94126);
            exitOnDestroy = false;
        } catch (Exception e) {
            // Some exceptions have no message, so a fixed text is shown in the toast instead.
            String s = e.getLocalizedMessage();
            if (s == null)
                s = "error at takeCameraPicture";
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        }
    }

}
