/*
 * Checks how MainActivity gets pictures into Pictures.picture: the gallery chooser and its results
 * under request code 94125, and the camera file under 94126. It also checks which camera intent
 * takeCameraPicture starts once the camera permission is granted, and what Pictures.cameraPackList
 * records. Each test starts with picture cleared and a fresh activity. picture() writes a 3x2 PNG,
 * so a width of 3 shows that the file was really decoded.
 */
package com.syvara.drawme;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvara.gu.Pictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    MainActivity activity;

    @Before
    public void launch() {
        // Static, so it would otherwise carry a picture over from an earlier test.
        Pictures.picture = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void picturesFromTheGalleryAndTheCameraAreLoaded() throws IOException {
        activity.showImagePicker();
        // The started intent is a chooser that wraps the actual pick in EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(94125, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Intent picked = new Intent().setData(Uri.fromFile(picture(new File(activity.getCacheDir(), "picked.png"))));
        // A cancelled result and an OK result with null data are both ignored, so picture stays
        // null.
        activity.onActivityResult(94125, RESULT_CANCELED, picked);
        activity.onActivityResult(94125, RESULT_OK, null);
        assertNull(Pictures.picture);
        // Only an OK result with a uri loads; the 3-pixel width proves the PNG was decoded.
        activity.onActivityResult(94125, RESULT_OK, picked);
        assertEquals(3, Pictures.picture.getWidth());

        Pictures.picture = null;
        // Must match the file that MainGUActivity reads for 94126, because that result carries no
        // data.
        picture(new File(activity.getExternalCacheDir(), "camera.jpg"));
        activity.onActivityResult(94126, RESULT_OK, null);
        assertEquals(3, Pictures.picture.getWidth());
    }

    // FileProvider keeps its roots for the process, and each test has its own external cache:
    // every camera choice that makes a content uri stays in this one test.
    @Test
    public void cameraChoiceGoesToTheBestKnownAppOrTheFallback() {
        // Until the camera is granted, only the permission request starts.
        activity.takeCameraPicture(0);
        // Without the permission, the only request started is the permission dialog, under 437182.
        assertEquals(437182, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the deferred camera request goes ahead.
        activity.onRequestPermissionsResult(437182, null, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent plain = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, plain.getAction());
        // No capture apps are registered yet, so the intent names no package and cameraPackList is
        // just "D:".
        assertNull(plain.getPackage());
        // The plain capture intent gets a content uri, not a file uri.
        assertEquals("content", ((Uri) plain.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        assertEquals("D:", Pictures.cameraPackList);

        // Among these three packages, com.android.camera is the one picked and recorded.
        Intent best = chooseCamera(1, "com.android.camera", "com.lge.camera", "com.android.gallery3d");
        assertEquals("com.android.camera", best.getPackage());
        assertEquals("content://com.syvara.drawme.fileprovider/camera/camera.jpg",
                best.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        assertEquals("D:com.android.camera", Pictures.cameraPackList);

        // Without com.android.camera, the intent targets com.lge.camera over the gallery package.
        assertEquals("com.lge.camera", chooseCamera(1, "com.lge.camera", "com.android.gallery3d").getPackage());

        // An unrecognised package leads to CameraActivity with a file uri, and cameraPackList
        // starts with ";" rather than "D:".
        Intent fallback = chooseCamera(1, "org.example.snap");
        assertEquals(CameraActivity.class.getName(), fallback.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(activity.getExternalCacheDir(), "camera.jpg")),
                fallback.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(";org.example.snap", Pictures.cameraPackList);
    }

    /**
     * sysCameraOnly is passed straight to takeCameraPicture; every call here passes 1.
     */
    private Intent chooseCamera(int sysCameraOnly, String... packages) {
        List<ResolveInfo> infos = new ArrayList<>();
        for (String p : packages) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = p;
            infos.add(info);
        }
        // Sets the packages that the package manager reports for the capture intent.
        shadowOf(activity.getPackageManager()).setResolveInfosForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), infos);
        activity.takeCameraPicture(sysCameraOnly);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Every camera choice, including the fallback, must use 94126, the code that
        // MainGUActivity handles.
        assertEquals(94126, started.requestCode);
        return started.intent;
    }

    private static File picture(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 3x2 ARGB bitmap; PNG is lossless, so the quality of 100 does not change the
            // decoded size.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
