/*
 * Runs a small capture screen on the legacy android.hardware.Camera API. onResume opens the first
 * front-facing camera, or the default one if there is none, and the SurfaceHolder callbacks attach
 * and configure the preview. The button starts takePicture, and onPictureTaken writes the JPEG and
 * finishes. The camera is held from onResume until onPause or the end of onPictureTaken; both
 * release it and null mCamera and mCameraInfo, which surfaceChanged and onClick check.
 * mSurfaceCreated outlives a pause so onResume can replay the surface callbacks itself.
 */
package com.syvara.drawme;

import android.app.Activity;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * In-app fallback camera. It shows a preview and takes one picture when the button is pressed. It
 * writes the JPEG to the EXTRA_OUTPUT uri of the starting intent and returns that intent, with
 * RESULT_OK once it is written.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, Camera.PictureCallback
{
    /**
     * Open camera, or null before onResume, after a release, or when opening threw.
     */
    Camera mCamera;
    /**
     * Info for the camera index last queried; surfaceChanged reads facing and orientation from it.
     */
    Camera.CameraInfo mCameraInfo;
    SurfaceView mSurfaceView;
    /**
     * Not reset in onPause, so it still tells onResume whether the kept surface exists.
     */
    boolean mSurfaceCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);

        Button btn = findViewById(R.id.takephotobutton);
        btn.setOnClickListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();

        try {
            mCamera = null;
            mCameraInfo = new Camera.CameraInfo();
            // The mCamera == null test ends the loop at the first front camera: with index 0 back
            // and 1 front, index 1 is opened and the loop stops.
            for (int camIdx = 0; camIdx < Camera.getNumberOfCameras() && mCamera == null; camIdx++) {
                Camera.getCameraInfo(camIdx, mCameraInfo);
                if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCamera = Camera.open(camIdx);
                }
            }
            // No front camera was found, so Camera.open() with no index opens the default camera.
            if (mCamera == null) {
                mCamera = Camera.open();
            }

            mSurfaceView = findViewById(R.id.camerasurfaceview);
        } catch (RuntimeException ignored) {
            Toast.makeText(this, "error accessing the camera (does not exist or is in use by an other app?)", Toast.LENGTH_LONG).show();
        }

        if (mSurfaceView != null) {
            SurfaceHolder holder = mSurfaceView.getHolder();
            holder.addCallback(this);
            // A surface kept over the pause gets no callbacks.
            if (mSurfaceCreated && mCamera != null) {
                surfaceCreated(holder);
                surfaceChanged(holder, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onPause(){
        // Releasing here frees the camera for other apps while paused; onResume opens it again.
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.release();
            mCameraInfo = null;
            mCamera = null;
        }

        super.onPause();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mCamera == null)
            return;
        Camera.Parameters parameters = mCamera.getParameters();
        // Uses whichever size the driver lists first and ignores w and h, which is why onResume
        // can pass zeros.
        Camera.Size previewSize = parameters.getSupportedPreviewSizes().get(0);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.set("orientation", "portrait");

        // Front images are mirrored, so the angle is reversed: orientation 270 gives 90, and 0
        // gives 0 because % 360 maps 360 back to 0.
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            mCamera.setDisplayOrientation((360 - mCameraInfo.orientation) % 360);
        else
            mCamera.setDisplayOrientation(mCameraInfo.orientation);
        // Rotation for the saved JPEG follows the sensor orientation, unlike the display angle set
        // above.
        parameters.setRotation(mCameraInfo.orientation);
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        mCamera.setParameters(parameters);

        // Preview starts only after the parameters are applied.
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set even when attaching the preview fails below, so it tracks the surface, not the
        // camera.
        mSurfaceCreated = true;

        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        } catch (Exception e) {
            Log.d("drawme", "can't set camera preview");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
    }

    @Override
    public void onClick(View v) {
        // With no camera open, the button does nothing and the activity stays open.
        if (mCamera != null)
            mCamera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The extra is used as a file path below, so it must be a file uri; MainActivity passes
        // one when it starts this activity.
        Uri uri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Log.d("glsupport-camera", "camerapath: " + uri.toString());

        File outFile = new File(uri.getPath());
        // Starts as success and drops to RESULT_CANCELED only if the write fails; the starting
        // intent is returned either way.
        int result = RESULT_OK;
        try (FileOutputStream outStream = new FileOutputStream(outFile)) {
            outStream.write(data);
            outStream.flush();
        }
        catch (Exception e)
        {
            Log.d("glsupport-camera", e.getLocalizedMessage());
            result = RESULT_CANCELED;
        }

        // Released at once because the activity is finishing; the later onPause then finds mCamera
        // null and skips.
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.release();
            mCameraInfo = null;
            mCamera = null;
        }

        setResult(result, getIntent());

        finish();
    }
}
