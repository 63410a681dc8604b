/*
 * Draws the splash bitmap and the "Connect Pro" label as one row centred in the view. onDraw sizes
 * the row from a font size, then scales it down uniformly if it is too wide for the view. A shadow
 * is applied only to the bitmap. The text gets eight darker offset copies beneath a vertical
 * gradient fill.
 */
package com.cytetor.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

/** Logo bitmap with the pink gradient text drawn on the right. */
public final class CytetorLogoView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Decoded once per view; a failed decode leaves this null and onDraw skips the bitmap.
     */
    private final Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.connect_pro_splash);

    public CytetorLogoView(Context context) {
        super(context);
        setContentDescription("Connect Pro");
        setFocusable(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // Size the logo and gap from the text size and fit the whole row into the width.
        float fontSize = Math.min(28f * density, getHeight() * 0.52f);
        paint.setTypeface(Typeface.create("sans-serif-black", Typeface.BOLD));
        paint.setTextSize(fontSize);
        float textWidth = paint.measureText("Connect Pro");
        float logoSize = fontSize * 1.18f;
        float gap = fontSize * 0.28f;
        float contentWidth = textWidth + logoSize + gap;
        // The fit leaves 8dp of margin on each side and never enlarges the row; the max(1) guard
        // prevents division by zero.
        float fit = Math.min(1f, (getWidth() - 16f * density) / Math.max(1f, contentWidth));

        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(fit, fit);
        float centredLeft = -contentWidth / 2f;
        // Ascent is negative, so this places the baseline so the glyphs sit vertically centred on
        // the origin.
        float baseline = -(paint.ascent() + paint.descent()) / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        paint.setFilterBitmap(true);
        paint.setShadowLayer(4f * density, 0f, 3f * density, Color.argb(150, 0, 0, 0));
        if (logo != null) {
            canvas.drawBitmap(logo, null,
                    new RectF(centredLeft, -logoSize / 2f, centredLeft + logoSize, logoSize / 2f),
                    paint);
        }
        // Cleared here so the shadow stays on the bitmap and does not reach the text.
        paint.clearShadowLayer();

        float textLeft = centredLeft + logoSize + gap;
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.rgb(68, 24, 65));
        // The offsets run from 8 × 0.72dp down to 0.72dp, so nearer copies overlap farther ones
        // and form a diagonal extrusion.
        for (int i = 8; i > 0; i--) {
            float shift = i * density * 0.72f;
            canvas.drawText("Connect Pro", textLeft + shift, baseline + shift, paint);
        }
        // The gradient spans one font size around the centre line, running from white at the top
        // to pink at the bottom.
        paint.setShader(new LinearGradient(0, -fontSize / 2f, 0, fontSize / 2f,
                Color.WHITE, Color.rgb(232, 159, 207), Shader.TileMode.CLAMP));
        canvas.drawText("Connect Pro", textLeft, baseline, paint);
        paint.setShader(null);
        canvas.restore();
    }
}
