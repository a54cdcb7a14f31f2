// Stand-in for PatternLockView (com.andrognito.patternlockview, served by no public registry the
// build reaches): a 3x3 grid of dots; the dots touched in one stroke are the pattern, reported to
// the listeners when the finger lifts.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 touch grid where each cell the stroke enters adds its dot once, in order, and listeners
 * hear of the start, each new dot, the lift and a clear.
 */
public class PatternLockView extends View {

    public static class PatternViewMode {
        public static final int CORRECT = 0;
        public static final int AUTO_DRAW = 1;
        public static final int WRONG = 2;
    }

    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * DOT_COUNT + column;
        }
    }

    /**
     * Fixed at three here, where the library lets the dot count be set.
     */
    static final int DOT_COUNT = 3;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getDotCount() {
        return DOT_COUNT;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        listeners.remove(listener);
    }

    public void setViewMode(int patternViewMode) {
        viewMode = patternViewMode;
        invalidate();
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        viewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener l : listeners) {
            l.onCleared();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = PatternViewMode.CORRECT;
                for (PatternLockViewListener l : listeners) {
                    l.onStarted();
                }
                touch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                touch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                touch(event.getX(), event.getY());
                List<Dot> done = getPattern();
                for (PatternLockViewListener l : listeners) {
                    l.onComplete(done);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Any point inside a cell picks its dot, unlike the library, which only counts touches near
     * the dot's centre.
     */
    private void touch(float x, float y) {
        float cellW = getWidth() / (float) DOT_COUNT;
        float cellH = getHeight() / (float) DOT_COUNT;
        if (cellW <= 0 || cellH <= 0) {
            return;
        }
        int column = (int) (x / cellW);
        int row = (int) (y / cellH);
        if (row < 0 || row >= DOT_COUNT || column < 0 || column >= DOT_COUNT) {
            return;
        }
        for (Dot d : pattern) {
            if (d.row == row && d.column == column) {
                return;
            }
        }
        pattern.add(new Dot(row, column));
        invalidate();
        List<Dot> progress = getPattern();
        for (PatternLockViewListener l : listeners) {
            l.onProgress(progress);
        }
    }

    /**
     * Draws the dots only, with no line joining the pattern as the library draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / (float) DOT_COUNT;
        float cellH = getHeight() / (float) DOT_COUNT;
        float radius = Math.min(cellW, cellH) / 8;
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean selected = false;
                for (Dot d : pattern) {
                    selected |= d.row == row && d.column == column;
                }
                paint.setColor(!selected ? Color.GRAY : viewMode == PatternViewMode.WRONG ? Color.RED : Color.WHITE);
                canvas.drawCircle(cellW * (column + 0.5f), cellH * (row + 0.5f), selected ? radius * 1.5f : radius, paint);
            }
        }
    }
}
