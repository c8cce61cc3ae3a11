package com.pelvoFen.archery.data;

import android.graphics.PointF;

/**
 * A rectangle from start to end, in which a board is placed.
 */
public class StaticRangeData extends RangeData {
    private PointF start;
    private PointF end;

    public StaticRangeData(PointF start, PointF end){
        this.start = start;
        this.end = end;
    }

    public PointF getStart(){
        return this.start;
    }

    public PointF getEnd(){
        return this.end;
    }
}
