package com.syvara.gu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * The app's GL surface. Its renderer is a plain stand-in for the engine's: it shows the current
 * picture, or the raw placeholder while there is none.
 */
public class GUSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    // The app's R.raw, through which art is looked up by name.
    public static Class<?> resourcesClass;

    private int width, height;
    // The placeholder, and the bitmap now in the texture.
    private Bitmap placeholder, shown;

    public GUSurfaceView(Context context) {
        super(context);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 1);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        shown = null;
        try {
            placeholder = BitmapFactory.decodeResource(getResources(), resourcesClass.getField("placeholder").getInt(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Bitmap bitmap = Pictures.picture != null ? Pictures.picture : placeholder;
        if (bitmap != shown) {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // The whole bitmap, rows flipped as GL counts them, over the whole surface.
            int[] crop = {0, bitmap.getHeight(), bitmap.getWidth(), -bitmap.getHeight()};
            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
            shown = bitmap;
        }
        ((GL11Ext) gl).glDrawTexiOES(0, 0, 0, width, height);
    }
}
