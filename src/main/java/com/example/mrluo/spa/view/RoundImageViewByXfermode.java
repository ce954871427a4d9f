/*
 * Clips the image to the largest centred circle. It draws the image into an offscreen layer, then
 * erases everything outside the circle with a DST_OUT paint and an inverse-filled path.
 */
package com.example.mrluo.spa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its current image cut to a circle (avatars).
 */
public class RoundImageViewByXfermode extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        outside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer confines DST_OUT to this view's own pixels; without it, the erase
        // would also cut through whatever was drawn beneath the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // everything outside the circle is cleared from the layer
        outside.reset();
        // The radius is half the shorter side: a 200x120 view gets radius 60, centred at (100,
        // 60).
        outside.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.drawPath(outside, paint);
        canvas.restoreToCount(layer);
    }
}
