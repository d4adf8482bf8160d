package com.wb.goog.warnerbrosVOD.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Draws a vertical gradient over a picture, so that text laid on it stays readable.
 */
public class BitmapShadower {

    /**
     * Returns a copy of source with a gradient from colorStart to colorEnd drawn over it, running
     * down at x from y0 to y1 (fractions of the height: 0 is the top, 1 the bottom).
     */
    public static Bitmap getShadowedBitmap(Bitmap source, int colorStart, int colorEnd, float x, float y0, float y1) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int height = result.getHeight();
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(x, y0 * height, x, y1 * height, colorStart, colorEnd, Shader.TileMode.CLAMP));
        new Canvas(result).drawRect(0, 0, result.getWidth(), height, paint);
        return result;
    }
}
