/*
 * Draws a ring sized by the view's shorter side and centred in it: a faint full track, a white arc
 * for the progress, and the percentage text in the middle. Every setter clamps or stores its value
 * and then redraws.
 */
package com.briverel.gcprint.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100) and shows the percentage
 * in its centre.
 */
public class GCDonutProgress extends View {

    private int progress = 0;
    private int textColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GCDonutProgress(Context context) {
        super(context);
    }

    public GCDonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GCDonutProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getProgress() {
        return progress;
    }

    // Also the "progress" property that ObjectAnimator animates
    public void setProgress(int progress) {
        // Values outside 0 to 100 are clamped, so 150 shows as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float size = Math.min(getWidth(), getHeight());
        // The stroke is an eighth of the side, and the oval is inset by half a stroke so the line
        // stays inside the view. In a 200x300 view: size 200, stroke 25, oval 12.5 to 187.5,
        // shifted down by 50.
        float stroke = size / 8.0F;
        RectF ring = new RectF(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ring.offset((getWidth() - size) / 2, (getHeight() - size) / 2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#44FFFFFF"));
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // The sweep starts at -90 degrees, the top; progress 25 sweeps 90 degrees.
        canvas.drawArc(ring, -90, 360 * progress / 100.0F, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size / 4.0F);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline by half of descent plus ascent centres the text vertically on the
        // view's middle.
        canvas.drawText(progress + "%", getWidth() / 2.0F, getHeight() / 2.0F - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
