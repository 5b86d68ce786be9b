package com.syvara.gu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

/**
 * The picture that the app draws on, and the camera apps that the last camera choice found.
 */
public class Pictures {
    public static String cameraPackList = "";
    // null until a picture is loaded.
    public static Bitmap picture;

    // Loads the picture from a content or file uri; one that can't be read leaves none.
    public static void load(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            picture = null;
            Log.d("glsupport", "can't load picture " + uri + ": " + e);
        }
    }
}
