/*
 * onSpeedChanged clamps the value it is given and calls invalidate. onDraw then paints a grey
 * full-length arc and, over the same oval, a coloured arc whose sweep is proportional to the
 * stored speed.
 */
package com.draranor.app.speedometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.draranor.app.R;

/**
 * Dial that shows the speed it is given: a 270 degree scale from 0 to MAX_SPEED, filled up to the
 * current speed. The unit is whatever the caller passes (km/h or mph); the number is shown by a
 * separate label.
 */
public class Speedometer extends View implements SpeedChangeListener {

    private static final float MAX_SPEED = 300;
    /**
     * Canvas angles run clockwise from three o'clock. So the scale starts at the lower left and
     * its 270 degree sweep ends at the lower right, leaving the bottom open.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private float speed = 0;
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp converted to pixels, shared by both arcs.
        float strokeWidth = 12 * getResources().getDisplayMetrics().density;
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeWidth(strokeWidth);
        scalePaint.setColor(Color.LTGRAY);
        speedPaint.setStyle(Paint.Style.STROKE);
        speedPaint.setStrokeWidth(strokeWidth);
        speedPaint.setColor(getResources().getColor(R.color.ColorPrimary));
    }

    @Override
    public void onSpeedChanged(float speed) {
        // For example, 350 is kept as 300 and fills the whole arc; -5 is kept as 0.
        this.speed = Math.max(0, Math.min(speed, MAX_SPEED));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is a square centred in the view and inset by half the stroke, so the thick line
        // is not clipped. For example, a 400 by 300 view with a 24 px stroke gives an oval from
        // (62, 12) to (338, 288).
        float inset = scalePaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, scalePaint);
        // For example, a speed of 150 sweeps 135 of the 270 degrees.
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * speed / MAX_SPEED, false, speedPaint);
    }
}
