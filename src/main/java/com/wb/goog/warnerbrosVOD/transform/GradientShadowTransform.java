/*
 * A Picasso transformation that replaces each loaded bitmap with the one BitmapShadower returns
 * for two colours and three coordinates.
 */
package com.wb.goog.warnerbrosVOD.transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class GradientShadowTransform implements Transformation {

    private final String mKey;

    private final int mColorStart;
    private final int mColorEnd;

    private final float mX;
    private final float mY0;
    private final float mY1;

    public GradientShadowTransform(String key, int colorStart, int colorEnd, float x, float y0, float y1) {
        // Picasso caches by key, so the caller's key must differ whenever colours or coordinates
        // differ.
        this.mKey = "genericGradient" + key + "()";
        this.mColorStart = colorStart;
        this.mColorEnd = colorEnd;
        this.mX = x;
        this.mY0 = y0;
        this.mY1 = y1;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap newBitmap = BitmapShadower.getShadowedBitmap(source, mColorStart, mColorEnd, mX, mY0, mY1);
        // Picasso expects the source recycled when a different bitmap is returned; recycling it
        // when it is the result would break it.
        if (newBitmap != source) {
            source.recycle();
        }

        return newBitmap;
    }

    @Override
    public String key() {
        return mKey;
    }
}
