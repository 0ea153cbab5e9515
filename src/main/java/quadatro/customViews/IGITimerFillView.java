package quadatro.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.igotitinc.igilibraryv2.R;

import java.util.Date;

/**
 * A thin bar that fills from left to right as time passes from startDate to endDate, redrawn every
 * stepInterval milliseconds while started.
 */
public class IGITimerFillView extends View {

    public Date startDate;
    public Date endDate;
    public long stepInterval = 1000;

    private final Paint fillPaint = new Paint();
    private boolean running = false;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (running) {
                postDelayed(this, stepInterval);
            }
        }
    };

    public IGITimerFillView(Context context) {
        super(context);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.quadatro_timer_fill));
        setMinimumHeight((int) (6 * context.getResources().getDisplayMetrics().density));
    }

    public boolean isInitialized() {
        return startDate != null && endDate != null;
    }

    public void start() {
        if (!isInitialized()) {
            return;
        }
        running = true;
        removeCallbacks(step);
        post(step);
    }

    /**
     * Stops the bar and empties it.
     */
    public void reset() {
        running = false;
        removeCallbacks(step);
        invalidate();
    }

    /**
     * The share of the time between startDate and endDate that has passed, from 0 to 1.
     */
    float fraction() {
        long total = endDate.getTime() - startDate.getTime();
        if (total <= 0) {
            return 1f;
        }
        float passed = (float) (System.currentTimeMillis() - startDate.getTime()) / total;
        return Math.max(0f, Math.min(1f, passed));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running && isInitialized()) {
            canvas.drawRect(0, 0, getWidth() * fraction(), getHeight(), fillPaint);
        }
    }
}
