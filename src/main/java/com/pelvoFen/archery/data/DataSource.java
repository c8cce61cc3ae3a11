/*
 * Builds the fixed list of levels in memory and keeps one setting, the object sound switch, in
 * private SharedPreferences. The preference file is named by R.string.saved_pref. The constructor
 * generates the levels and then loads the saved sound value, which replaces the default of true.
 * The setter updates the field and writes it to storage at once.
 */
package com.pelvoFen.archery.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;

import com.pelvoFen.archery.R;

import java.util.ArrayList;

public class DataSource {
    /**
     * The order of the adds sets each level's index; `generateLevels` adds 13 entries.
     */
    public ArrayList<LevelData> levels = new ArrayList<>();
    private boolean isObjectSoundOn = true;
    private Context context;

    public DataSource(Context context){
        this.context = context;
        this.generateLevels();
        this.getPrefEditor();
        this.loadSavedPrefs();
    }

    public boolean getIsObjectSoundOn(){
        return this.isObjectSoundOn;
    }

    public void setIsObjectSoundOn(boolean isObjectSoundOn){
        this.isObjectSoundOn = isObjectSoundOn;
        SharedPreferences.Editor editor = this.getPrefEditor();
        // This key must match the one read in `loadSavedPrefs`.
        editor.putBoolean("isObjectSoundOn", this.isObjectSoundOn);
        // `commit` writes to storage before it returns, unlike `apply`.
        editor.commit();
    }

    private void loadSavedPrefs(){
        SharedPreferences sharedPref = this.context.getSharedPreferences(this.context.getString(R.string.saved_pref), Context.MODE_PRIVATE);
        // When nothing has been saved yet the value falls back to true, the same as the field's
        // initial value.
        this.isObjectSoundOn = sharedPref.getBoolean("isObjectSoundOn", true);
    }

    private SharedPreferences.Editor getPrefEditor(){
        SharedPreferences sharedPref = this.context.getSharedPreferences(this.context.getString(R.string.saved_pref), Context.MODE_PRIVATE);
        return sharedPref.edit();
    }

    private void generateLevels() {
        LevelData levelData;
        // Static
        StaticRangeData staticRangeData = new StaticRangeData(new PointF(500, 50), new PointF(640, 300));
        levelData = new LevelData(LevelData.BOARD_TYPE_STATIC, staticRangeData, 0.0f, false);
        levels.add(levelData);

        staticRangeData = new StaticRangeData(new PointF(640, 50), new PointF(780, 300));
        levelData = new LevelData(LevelData.BOARD_TYPE_STATIC, staticRangeData, 0.0f, false);
        levels.add(levelData);

        staticRangeData = new StaticRangeData(new PointF(780, 50), new PointF(920, 300));
        levelData = new LevelData(LevelData.BOARD_TYPE_STATIC, staticRangeData, 0.0f, false);
        levels.add(levelData);

        // Dynamic
        // X dynamic, Y static
        StaticRangeData start = new StaticRangeData(new PointF(500, 50), new PointF(500, 300));
        StaticRangeData end = new StaticRangeData(new PointF(640, 50), new PointF(640, 300));
        DynamicLinearRangeData dynamicLinearRangeData = new DynamicLinearRangeData(start, end, false, true);
        levelData = new LevelData(LevelData.BOARD_TYPE_DYNAMIC_LINEAR, dynamicLinearRangeData, 50.0f, true);
        levels.add(levelData);

        start = new StaticRangeData(new PointF(640, 50), new PointF(640, 300));
        end = new StaticRangeData(new PointF(780, 50), new PointF(780, 300));
        dynamicLinearRangeData = new DynamicLinearRangeData(start, end, false, true);
        levelData = new LevelData(LevelData.BOARD_TYPE_DYNAMIC_LINEAR, dynamicLinearRangeData, 50.0f, true);
        levels.add(levelData);

        start = new StaticRangeData(new PointF(780, 50), new PointF(780, 300));
        end = new StaticRangeData(new PointF(920, 50), new PointF(920, 300));
        dynamicLinearRangeData = new DynamicLinearRangeData(start, end, false, true);
        levelData = new LevelData(LevelData.BOARD_TYPE_DYNAMIC_LINEAR, dynamicLinearRangeData, 50.0f, true);
        levels.add(levelData);

        // X static, Y dynamic
        start = new StaticRangeData(new PointF(500, 50), new PointF(640, 50));
        end = new StaticRangeData(new PointF(500, 300), new PointF(640, 300));
        dynamicLinearRangeData = new DynamicLinearRangeData(start, end, true, false);
        levelData = new LevelData(LevelData.BOARD_TYPE_DYNAMIC_LINEAR, dynamicLinearRangeData, 50.0f,true);
        levels.add(levelData);

        start = new StaticRangeData(new PointF(640, 50), new PointF(780, 50));
        end = new StaticRangeData(new PointF(640, 300), new PointF(780, 300));
        dynamicLinearRangeData = new DynamicLinearRangeData(start, end, true, false);
        levelData = new LevelData(LevelData.BOARD_TYPE_DYNAMIC_LINEAR, dynamicLinearRangeData, 50.0f,true);
        levels.add(levelData);

        start = new StaticRangeData(new PointF(780, 50), new PointF(920, 50));
        end = new StaticRangeData(new PointF(780, 300), new PointF(920, 300));
        dynamicLinearRangeData = new DynamicLinearRangeData(start, end, true, false);
        levelData = new LevelData(LevelData.BOARD_TYPE_DYNAMIC_LINEAR, dynamicLinearRangeData, 50.0f,true);
        levels.add(levelData);

        // The last four levels reuse the 640–780 and 780–920 bands with y motion, at speed 100 and
        // then 150.
        start = new StaticRangeData(new PointF(640, 50), new PointF(780, 50));
        end = new StaticRangeData(new PointF(640, 300), new PointF(780, 300));
        dynamicLinearRangeData = new DynamicLinearRangeData(start, end, true, false);
        levelData = new LevelData(LevelData.BOARD_TYPE_DYNAMIC_LINEAR, dynamicLinearRangeData, 100.0f,true);
        levels.add(levelData);

        start = new StaticRangeData(new PointF(780, 50), new PointF(920, 50));
        end = new StaticRangeData(new PointF(780, 300), new PointF(920, 300));
        dynamicLinearRangeData = new DynamicLinearRangeData(start, end, true, false);
        levelData = new LevelData(LevelData.BOARD_TYPE_DYNAMIC_LINEAR, dynamicLinearRangeData, 100.0f,true);
        levels.add(levelData);

        start = new StaticRangeData(new PointF(640, 50), new PointF(780, 50));
        end = new StaticRangeData(new PointF(640, 300), new PointF(780, 300));
        dynamicLinearRangeData = new DynamicLinearRangeData(start, end, true, false);
        levelData = new LevelData(LevelData.BOARD_TYPE_DYNAMIC_LINEAR, dynamicLinearRangeData, 150.0f,true);
        levels.add(levelData);

        start = new StaticRangeData(new PointF(780, 50), new PointF(920, 50));
        end = new StaticRangeData(new PointF(780, 300), new PointF(920, 300));
        dynamicLinearRangeData = new DynamicLinearRangeData(start, end, true, false);
        levelData = new LevelData(LevelData.BOARD_TYPE_DYNAMIC_LINEAR, dynamicLinearRangeData, 150.0f,true);
        levels.add(levelData);
    }
}
