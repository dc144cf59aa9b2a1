/*
 * Draws a RelativeLayout with its four corners cut round. Each draw renders the children into an
 * offscreen ARGB bitmap, erases the corners with a cached alpha mask, and copies the result onto
 * the real canvas. The corner radius is fixed at 10 dp. The mask is built once, at the size of the
 * first canvas drawn, and is reused after that.
 */
package com.solvevia.vietidsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class RoundedCornerLayout extends RelativeLayout {

    private float cornerRadius;
    private Paint paint;
    private Paint clearPaint;
    private Bitmap maskBitmap;

    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The radius is 10 dp converted to pixels, so a display with density 3.0 gets 30 px. The
        // attrs and defStyleAttr arguments are not read.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // CLEAR wipes destination pixels, so drawing the mask with this paint erases the parts of
        // the child image that the mask covers.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Layouts skip drawing by default, and this flag lets the masking draw run.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new full-size bitmap is allocated on every draw call, and the children are drawn into
        // it instead of straight to the screen.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        super.draw(bitmapCanvas);

        // The mask is created lazily and never rebuilt, so its size stays that of the first
        // canvas.
        if (maskBitmap == null) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }

        bitmapCanvas.drawBitmap(maskBitmap, 0, 0, clearPaint);
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    private Bitmap createMask(int width, int height) {
        // The mask is filled fully opaque and then the rounded rectangle is cleared from it, so
        // only the four corner areas outside the curve stay opaque.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF maskRect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, paint);

        return mask;
    }
}
