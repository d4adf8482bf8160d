package com.wb.goog.warnerbrosVOD.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of a poster and keeps a transparent margin around it.
 */
public class PosterTransformation implements Transformation {

    private final String mKey;
    private final int mRadius;
    private final int mMargin;

    public PosterTransformation(String key, int radius, int margin) {
        this.mKey = "poster" + key + "(" + radius + "," + margin + ")";
        this.mRadius = radius;
        this.mMargin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(mMargin, mMargin, source.getWidth() - mMargin,
                source.getHeight() - mMargin), mRadius, mRadius, paint);
        // A new bitmap is returned, so Picasso expects the source to be recycled here.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return mKey;
    }
}
