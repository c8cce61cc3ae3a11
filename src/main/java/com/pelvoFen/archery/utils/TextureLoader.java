/*
 * Keeps the AssetManager, which the activity sets before any asset call, and a map from asset path
 * to GL texture id. loadTextureFromAsset returns the cached id, or else decodes and uploads the
 * image and caches it. unloadTexture deletes one id and forgets its path, and clear forgets every
 * path without any GL call. The GL calls here need the thread that holds the current context.
 */
package com.pelvoFen.archery.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Uploads images as GL textures. Asset textures are kept one per path until unloaded or cleared.
 */
public class TextureLoader {
    private static final String TAG = "TextureLoader";

    private static AssetManager assetManager;
    private static HashMap<String, Integer> textures = new HashMap<>();

    public static void setAssetManager(AssetManager assets) {
        assetManager = assets;
    }

    /**
     * A folder that cannot be listed is logged and gives an empty array, so BunchTextureLoader's
     * loops do nothing.
     */
    public static String[] listAssets(String folder) {
        try {
            return assetManager.list(folder);
        } catch (IOException e) {
            Log.e(TAG, "cannot list " + folder, e);
            return new String[0];
        }
    }

    public static int loadTextureFromAsset(String path) {
        Integer texture = textures.get(path);
        if (texture != null) {
            return texture;
        }
        // On a read failure -1 is returned and nothing is cached, so a later call tries the file
        // again.
        try (InputStream in = assetManager.open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            texture = loadTexture(bitmap);
            // GL keeps its own copy after texImage2D, so the bitmap can be freed right away.
            bitmap.recycle();
        } catch (IOException e) {
            Log.e(TAG, "cannot load " + path, e);
            return -1;
        }
        textures.put(path, texture);
        return texture;
    }

    public static int loadTexture(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        // Linear filtering and clamping to the edge, so sampling near a sheet's border does not
        // wrap round to the far side.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }

    public static void unloadTexture(String path) {
        // Removing the path first means a path that is not cached makes no GL call.
        Integer texture = textures.remove(path);
        if (texture != null) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    /**
     * Forgets every id without deleting it: a new GL context has already made them invalid.
     */
    public static void clear() {
        textures.clear();
    }
}
