/*
 * Describes a moving range as a start and an end StaticRangeData and records which axis they
 * share. In `DataSource`, isXSame is true when both ranges cover the same x values, and isYSame
 * when they cover the same y values. Nothing changes these fields after construction.
 */
package com.pelvoFen.archery.data;

public class DynamicLinearRangeData extends RangeData {
    private StaticRangeData start;
    private StaticRangeData end;

    // type
    private boolean isXSame = false;
    private boolean isYSame = false;

    public DynamicLinearRangeData(StaticRangeData start, StaticRangeData end, boolean isXSame, boolean isYSame){
        this.start = start;
        this.end = end;
        this.isXSame = isXSame;
        this.isYSame = isYSame;
    }

    public StaticRangeData getStart(){
        return this.start;
    }

    public StaticRangeData getEnd(){
        return this.end;
    }

    public boolean getIsXSame(){
        return this.isXSame;
    }

    public boolean getIsYSame(){
        return this.isYSame;
    }
}
