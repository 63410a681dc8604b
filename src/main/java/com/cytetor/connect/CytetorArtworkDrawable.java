package com.cytetor.connect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public final class CytetorArtworkDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // The shorter side keeps the card square-ish in non-square bounds; at the intrinsic
        // 300x450 size is 300, so cardHalf is 81, radius 24 and shadow 10.5.
        float size = Math.min(bounds.width(), bounds.height());

        paint.setShader(new LinearGradient(
                bounds.left, bounds.top, bounds.right, bounds.bottom,
                Color.rgb(39, 24, 43), Color.rgb(102, 43, 91), Shader.TileMode.CLAMP));
        canvas.drawRect(bounds, paint);

        // A set shader overrides the paint colour, so it must be cleared before each solid-colour
        // draw.
        paint.setShader(null);
        paint.setColor(Color.argb(alpha, 72, 29, 68));
        float cardHalf = size * 0.27f;
        float radius = size * 0.08f;
        float shadow = size * 0.035f;
        // The shadow is the same card rectangle shifted right and down by the shadow offset, drawn
        // first so the lit card covers all but its lower-right edge.
        canvas.drawRoundRect(cx - cardHalf + shadow, cy - size * 0.33f + shadow,
                cx + cardHalf + shadow, cy + size * 0.21f + shadow, radius, radius, paint);
        // The gradient runs a little beyond the card's top and bottom (0.34 and 0.22 against 0.33
        // and 0.21), so the card never shows the clamped end colours.
        paint.setShader(new LinearGradient(cx, cy - size * 0.34f, cx, cy + size * 0.22f,
                Color.rgb(251, 201, 228), Color.rgb(145, 67, 133), Shader.TileMode.CLAMP));
        canvas.drawRoundRect(cx - cardHalf, cy - size * 0.33f,
                cx + cardHalf, cy + size * 0.21f, radius, radius, paint);

        paint.setShader(null);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create("sans-serif-black", Typeface.BOLD));
        paint.setTextSize(size * 0.20f);
        paint.setColor(Color.argb(alpha, 255, 255, 255));
        // The caption baseline sits at 0.39 of size below centre, clear of the card's bottom edge
        // at 0.21.
        canvas.drawText("CP", cx, cy - size * 0.03f, paint);
        paint.setTextSize(size * 0.095f);
        paint.setColor(Color.argb(alpha, 248, 191, 221));
        canvas.drawText("Connect Pro", cx, cy + size * 0.39f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // setColor in draw replaces the paint's alpha, so the value is kept here and folded into
        // each solid colour.
        this.alpha = alpha;
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public int getIntrinsicWidth() {
        // Together with the height this gives a 2:3 portrait aspect.
        return 300;
    }

    @Override
    public int getIntrinsicHeight() {
        return 450;
    }
}
