/*
 * Each constant names a folder under the app's assets, one per screen or popup. loadTextures puts
 * every file listed in a folder through TextureLoader's per-path cache, and unloadTextures deletes
 * the same paths again. A folder's images therefore stay in GL memory from the first call until
 * the second, and the common folder can be loaded next to any other.
 */
package com.pelvoFen.archery;

import com.pelvoFen.archery.utils.TextureLoader;

/**
 * Loads and frees the images of one asset folder at a time, one folder per screen or popup.
 */
public class BunchTextureLoader {
    public static final String COMMON_TEXTURES_PATH = "img/common";
    public static final String START_SCREEN_TEXTURES_PATH = "img/start_screen";
    public static final String CREDIT_SCREEN_TEXTURES_PATH = "img/credit_screen";
    public static final String PLAY_SCREEN_TEXTURES_PATH = "img/play_screen";
    public static final String SCORE_SCREEN_TEXTURES_PATH = "img/score_screen";
    public static final String PAUSED_POPUP_TEXTURES_PATH = "img/paused_popup";
    public static final String QUIT_POPUP_TEXTURES_PATH = "img/quit_popup";
    public static final String MESSAGE_POPUP_TEXTURES_PATH = "img/message_popup";
    public static final String PROGRESS_POPUP_TEXTURES_PATH = "img/progress_popup";
    public static final String SETTINGS_POPUP_TEXTURES_PATH = "img/settings_popup";

    /**
     * A file already in the cache is not uploaded a second time, and a folder that cannot be
     * listed gives an empty list, so nothing loads.
     */
    public static void loadTextures(String folder) {
        for (String name : TextureLoader.listAssets(folder)) {
            TextureLoader.loadTextureFromAsset(folder + "/" + name);
        }
    }

    /**
     * Paths that were never loaded, or were already unloaded, are passed over by
     * TextureLoader.unloadTexture, so a second unload does nothing.
     */
    public static void unloadTextures(String folder) {
        for (String name : TextureLoader.listAssets(folder)) {
            TextureLoader.unloadTexture(folder + "/" + name);
        }
    }
}
