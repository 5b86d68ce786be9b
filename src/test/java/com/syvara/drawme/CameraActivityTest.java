/*
 * Drives CameraActivity under Robolectric with shadowed cameras, whose list comes from
 * ShadowCamera.addCameraInfo. One test opens the front camera, feeds the preview surface through
 * its callbacks, pauses and resumes, and takes a picture to the EXTRA_OUTPUT file. It then checks
 * that an output path that can't be written gives a cancelled result. The other test swaps in a
 * Camera.open that always throws and checks the toast the user sees.
 */
package com.syvara.drawme;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    // A camera that another app holds.
    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        /**
         * Throws for every cameraId, so under this shadow no camera is ever opened.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    public void frontCameraTakesOnePictureToTheOutputUri() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The same name and directory that MainGUActivity reads for a camera result.
        File out = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "camera.jpg");
        Intent intent = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity activity = controller.get();
        // With a back camera at id 0 and a front one at id 1, id 1 shows that the front camera was
        // chosen.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.mSurfaceView).getFakeSurfaceHolder();
        // The fake holder does not fire its callbacks on its own, so each registered one is called
        // here to create a 320x480 surface.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 480);
        }
        // The expected preview rotation for a front camera whose sensor reports 270, as addCamera
        // sets.
        assertEquals(90, shadowOf(activity.mCamera).getDisplayOrientation());
        // The surface outlives this pause: the new camera previews on it.
        controller.pause().resume();
        // Read again after resume, since the resumed activity previews through a newly opened
        // camera.
        ShadowCamera camera = shadowOf(activity.mCamera);
        assertTrue(camera.isPreviewing());

        activity.findViewById(R.id.takephotobutton).performClick();
        // A single click must write the file, release the camera and finish the activity.
        assertTrue(out.exists() && camera.isReleased() && activity.isFinishing());
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());

        // camera.jpg is no folder, so this picture can't be written.
        intent = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(out, "x.jpg")));
        // A fresh activity; the camera infos added above still apply within this test.
        activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        activity.findViewById(R.id.takephotobutton).performClick();
        // A failed write must report RESULT_CANCELED rather than RESULT_OK.
        assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void cameraThatCannotBeOpenedIsToldInAToast() {
        // One front camera at id 0, which the CameraInUse shadow then refuses to open.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Robolectric.buildActivity(CameraActivity.class).setup().get().findViewById(R.id.takephotobutton).performClick();
        // The text is compared exactly, so any change to the message's wording breaks this.
        assertEquals("error accessing the camera (does not exist or is in use by an other app?)", ShadowToast.getTextOfLatestToast());
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Every added camera reports 270, and the 90 asserted above depends on it.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(id, info);
    }
}
