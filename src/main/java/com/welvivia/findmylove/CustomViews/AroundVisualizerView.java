package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welvivia.findmylove.R;

/**
 * Draws the audio waveform last captured by the player's Visualizer (VisualizerCaptureListener
 * stores it in bytes and invalidates the view).
 */
public class AroundVisualizerView extends View {

    /**
     * Waveform samples as the Visualizer gives them: unsigned 8-bit, 128 is silence.
     */
    public byte[] bytes;
    public float[] points;
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AroundVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        linePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length < 2) {
            return;
        }
        if (points == null || points.length < (bytes.length - 1) * 4) {
            points = new float[(bytes.length - 1) * 4];
        }
        float width = getWidth();
        float height = getHeight();
        // One line segment per pair of neighbouring samples, across the full width.
        for (int i = 0; i < bytes.length - 1; i++) {
            points[i * 4] = width * i / (bytes.length - 1);
            points[i * 4 + 1] = height / 2 + ((byte) (bytes[i] + 128)) * (height / 2) / 128;
            points[i * 4 + 2] = width * (i + 1) / (bytes.length - 1);
            points[i * 4 + 3] = height / 2 + ((byte) (bytes[i + 1] + 128)) * (height / 2) / 128;
        }
        canvas.drawLines(points, 0, (bytes.length - 1) * 4, linePaint);
    }
}
