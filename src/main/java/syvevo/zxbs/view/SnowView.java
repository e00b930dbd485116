/*
 * A full-view snow animation: a fixed set of white circles with random size, opacity, speed and
 * heading drift downward and restart above the top once they leave past a side or the bottom.
 * onSizeChanged builds the flakes for the current size, and each onDraw moves and draws every
 * flake, then posts a runnable that invalidates the view, so frames keep coming on their own.
 * SnowRandom supplies all the random values, and each Snowflake keeps its own position and motion.
 */
package syvevo.zxbs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SnowView extends View {
    private static final int FLAKE_COUNT = 40;
    private static final int FLAKE_INTERVAL_MS = 5;

    private final SnowRandom random = new SnowRandom();
    private Snowflake[] snowflakes;
    private Context context;

    public SnowView(Context context) {
        super(context);
        this.context = context;
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SnowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Rebuilds every flake for the given size and discards old positions. next() is 0 to 255, so
     * values below 150 become a partly see-through alpha and the rest give full opacity.
     */
    protected void initSnowflakes(int viewWidth, int viewHeight) {
        snowflakes = new Snowflake[FLAKE_COUNT];
        for (int i = 0; i < FLAKE_COUNT; i++) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(0xffffffff);
            p.setStyle(Paint.Style.FILL);
            int tmp = random.next();
            if (tmp < 150)
                p.setAlpha(tmp);
            else
                p.setAlpha(0xff);
            snowflakes[i] = Snowflake.create(viewWidth, viewHeight, p, context);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            initSnowflakes(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Snowflake snow : snowflakes) {
            snow.draw(canvas);
        }
        // Every draw schedules the next frame 5 ms later, so drawing keeps repeating for as long
        // as the view draws. View.postDelayed also works while the view is not attached.
        postDelayed(frameRunnable, FLAKE_INTERVAL_MS);
    }

    /**
     * Created once, so every frame posts the same runnable. It only invalidates, which leads to
     * the next onDraw.
     */
    private Runnable frameRunnable = new SnowFrameRunnable(this);

    static class SnowFrameRunnable implements Runnable {
        private final SnowView view;

        SnowFrameRunnable(SnowView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.invalidate();
        }
    }

    /** Random numbers for the flakes; next() gives 0 to 255. */
    static class SnowRandom {
        private static final java.util.Random RANDOM = new java.util.Random();

        int next() {
            return RANDOM.nextInt(256);
        }

        float between(float lower, float upper) {
            return lower + RANDOM.nextFloat() * (upper - lower);
        }
    }

    /** One flake that drifts down at its own speed and angle, and starts over at the top. */
    static class Snowflake {
        private static final float ANGLE_RANGE = 0.1f;
        private final SnowRandom random = new SnowRandom();
        private final int width, height;
        private final float size;
        private final Paint paint;
        private float x, y, speed, angle;

        private Snowflake(int width, int height, float size, Paint paint) {
            this.width = width;
            this.height = height;
            this.size = size;
            this.paint = paint;
            // The first position is anywhere in the view, so the flakes start spread out rather
            // than all at the top.
            x = random.between(0, width);
            y = random.between(0, height);
            reset();
        }

        static Snowflake create(int width, int height, Paint paint, Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            // The radius is 2 to 5 dp in pixels: with density 2 it falls between 4 and 10 px.
            float size = new SnowRandom().between(2 * density, 5 * density);
            return new Snowflake(width, height, size, paint);
        }

        private void reset() {
            speed = random.between(2, 4);
            // PI/2 points straight down on the canvas, where y grows downward. The heading is off
            // from that by at most 0.1 rad.
            angle = (float) (Math.PI / 2) + random.between(-ANGLE_RANGE, ANGLE_RANGE);
        }

        void draw(Canvas canvas) {
            // Each frame the heading wanders by up to 0.01 rad, giving a slow sway. With angle
            // PI/2 and speed 3, cos gives 0 and sin gives 1, so the flake moves 3 px down.
            angle += random.between(-ANGLE_RANGE, ANGLE_RANGE) / 10;
            x += (float) (Math.cos(angle) * speed);
            y += (float) (Math.sin(angle) * speed);
            // A flake fully past the left, right or bottom edge restarts at a random x just above
            // the top, with a new speed and heading.
            if (x < -size || x > width + size || y > height + size) {
                x = random.between(0, width);
                y = -size;
                reset();
            }
            canvas.drawCircle(x, y, size, paint);
        }
    }
}
