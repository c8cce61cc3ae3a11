/*
 * Plays a looping scripted path for one Thumb. A list of segments, each holding a graphic type, a
 * duration in milliseconds and start and end points, is stepped through with a linear Tween.
 * update advances the tween by the elapsed time and copies its position to the thumb. When a
 * segment ends, update picks the next one. After the last segment it wraps to index 2, so the
 * first two segments play only once. The Bundle constructor does not read the bundle, and
 * getDataBundle returns an empty one, so progress is not carried across a restore.
 */
package com.pelvoFen.archery.component.play;

import android.os.Bundle;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.Tween;

import java.util.ArrayList;

public class ThumbAnimator {

    private static final String TAG = "Thumb";

    private ArrayList<ThumbAnimationData> animationList = new ArrayList<ThumbAnimationData>();
    /**
     * This is an index into animationList for the segment the current tween is playing.
     */
    private int animationIndex = 0;

    // component
    private Thumb thumb;

    private Tween tween;

    public ThumbAnimator(GL2GameSurfaceRenderer glv) {
        init(glv);
    }
    public ThumbAnimator(GL2GameSurfaceRenderer glv, Bundle bundle) {

        init(glv);
    }

    public void init(GL2GameSurfaceRenderer glv){

        // Order matters here. Entries whose two points are equal act as pauses, and entries 0 and
        // 1 form an intro that the wrap in update never returns to.
        animationList.add(new ThumbAnimationData(0, 100,    new float[]{27, 392}, new float[]{27, 392}));
        animationList.add(new ThumbAnimationData(0, 500,    new float[]{27, 392}, new float[]{110, 343}));
        animationList.add(new ThumbAnimationData(0, 100,    new float[]{110, 343}, new float[]{110, 343}));
        animationList.add(new ThumbAnimationData(1, 100,    new float[]{118, 347}, new float[]{118, 347}));
        animationList.add(new ThumbAnimationData(1, 1000,   new float[]{118, 347}, new float[]{81, 368}));
        animationList.add(new ThumbAnimationData(1, 100,    new float[]{81, 368}, new float[]{81, 368}));
        animationList.add(new ThumbAnimationData(0, 1000,   new float[]{73, 364}, new float[]{73, 364}));
        animationList.add(new ThumbAnimationData(0, 400,    new float[]{73, 364}, new float[]{110, 343}));

        // The starting point (31, 395) lasts only until the first update copies the tween's
        // position.
        thumb = new Thumb(glv, 31, 395, true);


        start();
    }
    public void refreshTexture() {
        thumb.refreshTexture();
    }
    public Bundle getDataBundle(){
        Bundle bundle = new Bundle();

        return bundle;
    }

    private void start(){
        ThumbAnimationData data = animationList.get(animationIndex);
        tween = new Tween(data.start, data.end, data.duration, Tween.TYPE_LINEAR);

    }
    public void update(float deltaTime){

        // deltaTime is in seconds and is truncated to whole milliseconds, so 0.0167 s becomes 16
        // ms.
        tween.update((int)(deltaTime * 1000));
        thumb.x = tween.positions[0];
        thumb.y = tween.positions[1];

        // Time past a segment's end is not carried into the next segment. The new segment's start
        // point is applied at once and a fresh tween replaces the old one.
        if(tween.isMotionFinished){
            if(animationIndex < animationList.size() - 1){
                animationIndex++;
            }
            else{
                // For example, after index 7 finishes, playback resumes at the third entry
                // (110,343 hold).
                animationIndex = 2;
            }

            ThumbAnimationData data = animationList.get(animationIndex);
            // graphicType 0 shows the up image, and any other value shows the down image.
            if(data.graphicType == 0){
                thumb.setIsUp(true);
            }
            else{
                thumb.setIsUp(false);
            }
            thumb.x = data.start[0];
            thumb.y = data.start[1];

            tween = new Tween(data.start, data.end, data.duration, Tween.TYPE_LINEAR);

        }

    }
    public void draw(GL2GameSurfaceRenderer glv){

        thumb.draw(glv);
    }
}
