/*
 * Holds one level's settings: a board type constant, the range, a speed and a syncMove flag. In
 * `DataSource`, static levels take a StaticRangeData with speed 0, and dynamic linear levels take
 * a DynamicLinearRangeData with a speed of 50, 100 or 150.
 */
package com.pelvoFen.archery.data;

public class LevelData {
    public static final int BOARD_TYPE_STATIC = 0;
    public static final int BOARD_TYPE_DYNAMIC_LINEAR = 1;

    private int type = 0;

    RangeData range;

    // dynamic
    private float speed;
    private boolean syncMove = false;

    public LevelData(int type, RangeData range, float speed, boolean syncMove){
        this.type = type;
        this.range = range;
        this.speed = speed;
        this.syncMove = syncMove;
    }

    public int getType(){
        return this.type;
    }

    public RangeData getRange() {
        return this.range;
    }

    public float getSpeed() {
        return this.speed;
    }

    public boolean getSyncMove(){
        return this.syncMove;
    }
}
