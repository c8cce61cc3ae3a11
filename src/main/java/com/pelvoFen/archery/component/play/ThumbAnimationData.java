package com.pelvoFen.archery.component.play;

/**
 * One step of the thumb hint: the graphic to show and a move from start to end over duration ms.
 */
public class ThumbAnimationData {
    public int graphicType;
    public int duration;
    public float[] start;
    public float[] end;

    public ThumbAnimationData(int graphicType, int duration, float[] start, float[] end) {
        this.graphicType = graphicType;
        this.duration = duration;
        this.start = start;
        this.end = end;
    }
}
