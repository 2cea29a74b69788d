package com.briverel.gcprint.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A custom view that draws a progress bar indicating how much material is left.
 */
public class MaterialsProgressBar extends View {

    private double value;
    private int color;

    public MaterialsProgressBar(Context context) {
        super(context);
        init();
    }

    public MaterialsProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public MaterialsProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    // Sets the current value of the Material Progress Bar
    public void setValue(double value) {
        // Expected as a fraction from 0 to 1; no redraw is requested, so callers must invalidate
        // the view.
        this.value = value;
    }

    // Returns the current value of the Material Progress Bar
    public double getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect bounds = new Rect();
        getDrawingRect(bounds);
        RectF rect = new RectF(bounds);

        Paint paint = new Paint();

        // Half the height, so the ends and the knob form full semicircles.
        float radius = getHeight() / 2.0F;
        // Clamped so the knob stays within one radius of each edge, e.g. width 200, height 20,
        // value 0.5 gives 90, and value 0 gives 10.
        float progressX = Math.min(Math.max((float) (rect.width() * value) - radius, rect.left + radius), rect.right - radius);

        paint.setStyle(Paint.Style.FILL);

        // Draw bar Right to Rounded Position
        rect.left = progressX - radius;
        // The grey track is drawn first so the coloured fill drawn next covers the overlap.
        rect.right = bounds.right;
        paint.setColor(Color.parseColor("#EBEBEB"));
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Draw bar Left to Rounded Position
        rect.left = bounds.left;
        rect.right = progressX + radius;
        paint.setColor(getColor());
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Draw Circle at the Rounded Position
        canvas.drawCircle(progressX, getHeight() / 2.0F, radius, paint);

        // Draw a light gray border around the edge
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#CCCCCC"));
        paint.setStrokeWidth(3);

        rect = new RectF(bounds);
        // Inset by half the stroke so the 3 px border is not clipped at the view edge.
        rect.inset(paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2);

        canvas.drawRoundRect(rect, radius, radius, paint);

        // Draw Circle Border at the Rounded Position
        canvas.drawCircle(progressX, getHeight() / 2.0F, radius - paint.getStrokeWidth() / 2, paint);
    }
}
