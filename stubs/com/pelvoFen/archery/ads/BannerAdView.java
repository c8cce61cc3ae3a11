/*
 * Stand-in for a banner ad service, which is not rebuilt here: a plain box with the word "Ad".
 */
package com.pelvoFen.archery.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {
    public BannerAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 213, 79));
        setPadding(140, 20, 140, 20);
    }
}
