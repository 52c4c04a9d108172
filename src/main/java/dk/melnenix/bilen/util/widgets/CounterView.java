package dk.melnenix.bilen.util.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import dk.melnenix.bilen.R;

/**
 * A percentage that counts up to the last progress it was given: a ring that fills and the number
 * in its middle. ReportingFragment shows the upload of a report with it.
 */
public class CounterView extends View {

    /**
     * One percentage point per step: counting from 0 to 100 takes about 1.5 s.
     */
    private static final int STEP_DELAY_MS = 15;

    /**
     * The last progress given, the value the count rises to.
     */
    private int progress = 0;

    /**
     * The value drawn now.
     */
    private int shownProgress = 0;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private final Runnable countStep = new Runnable() {

        @Override
        public void run() {
            // One step per run; the chain stops by itself once the shown value reaches progress.
            if (shownProgress < progress) {
                shownProgress++;
                invalidate();
                postDelayed(this, STEP_DELAY_MS);
            }
        }
    };

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFEEEEEE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(getResources().getColor(R.color.color_pink_selected));
        textPaint.setColor(getResources().getColor(R.color.color_dark_text));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Starts the count again from the given percentage.
     */
    public void setStartPercentage(int percentage) {
        // The pending step is dropped, so an earlier count does not go on from the new start.
        removeCallbacks(countStep);
        progress = percentage;
        shownProgress = percentage;
        invalidate();
    }

    /**
     * Sets the progress the count rises to; a lower progress is shown at once.
     */
    public void updateProgress(int percentage) {
        progress = percentage;
        // Dropped before posting, so only one step chain runs; two chains would count at double
        // speed.
        removeCallbacks(countStep);
        if (shownProgress > progress) {
            shownProgress = progress;
            invalidate();
        } else {
            // Posting at equal values costs one empty run.
            post(countStep);
        }
    }

    /**
     * @return the last progress given, which the count may still be rising to
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Ends the count at once on the last progress given.
     */
    public void setTimeToLastValue() {
        removeCallbacks(countStep);
        shownProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring fits the smaller side, centred, and is inset by one stroke. Example: 240 x 300
        // px gives size 240 and stroke 20.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        ringRect.set((getWidth() - size) / 2f + stroke, (getHeight() - size) / 2f + stroke,
                (getWidth() + size) / 2f - stroke, (getHeight() + size) / 2f - stroke);

        // A percentage: the ring is full at 100.
        int percent = Math.max(0, Math.min(100, shownProgress));
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        // Starts at twelve o'clock, 3.6 degrees per percent: 50 draws 180 degrees.
        canvas.drawArc(ringRect, -90, percent * 3.6f, false, progressPaint);

        textPaint.setTextSize(size / 4f);
        // ascent is negative, so this shift puts the middle of the text on the view's centre.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
