/*
 * Paints one of five clamped background themes into the drawable's bounds: a base fill, a theme
 * pattern, then a faint right-aligned watermark. onBoundsChange must run before draw, because it
 * sets the diagonal gradient on paint and builds the paths that themes 1 and 4 draw. Patterns are
 * described in a 1000 by 1000 unit square that draw scales onto the bounds. The alpha and colour
 * filter set by callers are folded into every paint through color().
 */
package com.cytetor.connect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/** Theme-specific backgrounds drawn without any external image. */
public final class CytetorBackgroundDrawable extends Drawable {
    /**
     * Index of the visual style, clamped to 0..4 by the constructor; 0 draws only the flat base
     * fill.
     */
    private final int theme;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint word = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shapes rebuilt on each bounds change; only themes 1 and 4 fill them.
     */
    private final Path[] paths = new Path[] { new Path(), new Path(), new Path() };
    private int alpha = 255;
    private ColorFilter colorFilter;

    public CytetorBackgroundDrawable(int theme) {
        this.theme = Math.max(0, Math.min(4, theme));
        word.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        word.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Gradient end colour for the bottom-right corner; theme 4 falls through to the last
        // colour.
        int baseBottom = theme == 1 ? Color.rgb(45, 26, 35)
                : theme == 2 ? Color.rgb(34, 31, 37)
                : theme == 3 ? Color.rgb(43, 29, 30)
                : Color.rgb(40, 25, 31);
        // A shader overrides the paint's colour, so draw's flat colour only shows for theme 0,
        // where the shader is cleared; the paint alpha still applies.
        paint.setShader(theme == 0 ? null : new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom,
                Color.rgb(16, 16, 18), baseBottom, Shader.TileMode.CLAMP));
        // Reset is required because the paths are reused; without it, shapes from earlier bounds
        // changes would pile up.
        for (Path path : paths) path.reset();
        if (theme == 1) {
            for (int i = 0; i < 3; i++) {
                Path path = paths[i];
                int offset = i * 90;
                // Coordinates run past 0..1000 so the waves and their fills reach beyond the
                // edges; the clip in draw trims them.
                path.moveTo(-100, 700f + offset);
                path.cubicTo(160, 380f + offset, 480, 1000f - offset, 1100, 340f + offset);
                path.lineTo(1100, 1200);
                path.lineTo(-100, 1200);
                path.close();
            }
        } else if (theme == 4) {
            // Three shapes along the edges leave the centre clear.
            paths[0].moveTo(0, 0);
            paths[0].lineTo(660, 0);
            paths[0].lineTo(140, 730);
            paths[0].lineTo(0, 880);
            paths[0].close();
            paths[1].moveTo(400, 1000);
            paths[1].lineTo(1000, 210);
            paths[1].lineTo(1000, 1000);
            paths[1].close();
            paths[2].moveTo(260, 0);
            paths[2].lineTo(310, 0);
            paths[2].lineTo(1000, 960);
            paths[2].lineTo(1000, 1000);
            paths[2].close();
        }
    }

    private void color(Paint target, int value) {
        target.setColor(value);
        // Scales the colour's own alpha by the drawable alpha, e.g. 24 with setAlpha(128) gives 24
        // * 128 / 255 = 12.
        target.setAlpha(Color.alpha(value) * alpha / 255);
        target.setColorFilter(colorFilter);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) return;
        color(paint, Color.rgb(16, 16, 18));
        canvas.drawRect(bounds, paint);
        if (theme == 0) return;

        int save = canvas.save();
        // The clip keeps oversized paths and rings inside the bounds before mapping the 1000-unit
        // square onto them.
        canvas.clipRect(bounds);
        canvas.translate(bounds.left, bounds.top);
        // For a 500 by 2000 pixel bound this scales x by 0.5 and y by 2, so patterns stretch
        // rather than keep their aspect.
        canvas.scale(bounds.width() / 1000f, bounds.height() / 1000f);
        ink.setStyle(Paint.Style.FILL);

        if (theme == 1) {
            for (int i = 0; i < 3; i++) {
                color(ink, Color.argb(15 + i * 6, 230, 143, 153));
                canvas.drawPath(paths[i], ink);
            }
        } else if (theme == 2) {
            ink.setStyle(Paint.Style.STROKE);
            ink.setStrokeWidth(1.2f);
            color(ink, Color.argb(18, 222, 191, 199));
            // Thirty-one steps, each drawing two opposite diagonals, give a crosshatch that starts
            // left of the view so the lines cover the whole square.
            for (int x = -1000; x <= 2000; x += 100) {
                canvas.drawLine(x, 0, x + 750, 1000, ink);
                canvas.drawLine(x, 1000, x + 750, 0, ink);
            }
        } else if (theme == 3) {
            // Concentric rings with a soft glow in the top-right corner.
            ink.setStyle(Paint.Style.STROKE);
            ink.setStrokeWidth(18f);
            for (int i = 0; i < 5; i++) {
                color(ink, Color.argb(10 + i * 3, 232, 150, 161));
                // Each ring grows by 115 units sideways and 110 vertically: ring 0 spans 120..820
                // by 240..940, and ring 4 spans -340..1280 by -200..1380.
                canvas.drawOval(120 - i * 115, 240 - i * 110, 820 + i * 115, 940 + i * 110, ink);
            }
            ink.setStyle(Paint.Style.FILL);
            color(ink, Color.argb(12, 249, 172, 153));
            canvas.drawCircle(910, 150, 240, ink);
        } else {
            // Only theme 4 reaches here, since theme 0 returned early; its third path is drawn
            // fainter.
            for (int i = 0; i < 3; i++) {
                color(ink, Color.argb(i == 2 ? 12 : 20, 224, 141, 155));
                canvas.drawPath(paths[i], ink);
            }
        }
        // Restoring first lets the watermark use pixel coordinates, unaffected by the unit
        // scaling.
        canvas.restoreToCount(save);

        // A subtle text watermark near the bottom-right corner.
        color(word, Color.argb(24, 244, 190, 220));
        // The text size follows the smaller limit; at 1080 by 1920 that is min(140.4, 172.8) =
        // 140.4 pixels.
        word.setTextSize(Math.min(bounds.width() * 0.13f, bounds.height() * 0.09f));
        canvas.drawText("Connect Pro", bounds.left + bounds.width() * 0.91f,
                bounds.top + bounds.height() * 0.90f, word);
    }

    @Override public void setAlpha(int value) { alpha = Math.max(0, Math.min(255, value)); invalidateSelf(); }
    @Override public void setColorFilter(ColorFilter colorFilter) { this.colorFilter = colorFilter; invalidateSelf(); }
    @Override public int getOpacity() { return alpha == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT; }
}
