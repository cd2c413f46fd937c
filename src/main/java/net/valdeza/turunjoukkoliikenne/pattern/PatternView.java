package net.valdeza.turunjoukkoliikenne.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3 x 3 grid of dots the user draws a validation pattern over. The cells a stroke crosses are
 * kept in order; when the finger lifts, the listener is told. The pattern reads as the cells'
 * numbers 1 to 9, row by row ("147" is a vertical stroke down the left column).
 */
public class PatternView extends View {

    private static final int SIZE = 3;

    private final Grid grid = new Grid(SIZE, SIZE);
    private final StringBuilder pattern = new StringBuilder();
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Runnable listener;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternDetectedListener(Runnable listener) {
        this.listener = listener;
    }

    public String getPatternString() {
        return pattern.toString();
    }

    public void clearPattern() {
        pattern.setLength(0);
        grid.clearMarks();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clearPattern();
        }
        int x = (int) (event.getX() * SIZE / Math.max(getWidth(), 1));
        int y = (int) (event.getY() * SIZE / Math.max(getHeight(), 1));
        if (x >= 0 && x < SIZE && y >= 0 && y < SIZE) {
            Cell cell = grid.getCell(y, x);
            if (!grid.isMarked(cell)) {
                grid.setMarked(cell, true);
                pattern.append(y * SIZE + x + 1);
                invalidate();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.run();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) SIZE;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                dot.setColor(grid.isMarkedAt(y, x) ? Color.rgb(0, 120, 200) : Color.GRAY);
                canvas.drawCircle((x + 0.5f) * step, (y + 0.5f) * step, step / 8, dot);
            }
        }
    }
}
