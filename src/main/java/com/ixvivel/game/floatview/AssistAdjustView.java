/*
 * Shows an editable list of (x, percent) pairs as side-by-side bars, lets a tap select one, and
 * reports each selection change through SelectionListener. Each pair's first value divided by 10
 * is the pixel x where its bar begins, though the first bar always begins at 0. A bar runs to the
 * next pair's start, or to the right edge for the last pair, and the second value sets its height.
 * The edit methods change points and selected, redraw, and set dirty, which toIntArray clears when
 * it exports the list. A separate orange bar on the centre line shows the span between
 * setAssistStart and setAssistEnd.
 */
package com.ixvivel.game.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

public class AssistAdjustView extends AppCompatImageView {
    /**
     * Receives the new selected index after a tap, add or remove; -1 means nothing is selected.
     */
    public interface SelectionListener {
        void onSelected(int index);
    }

    public final Paint paint = new Paint();
    public boolean whiteMode = false;

    /**
     * Each pair is (start x in tenths of a pixel, height percent). removePoint and some addPoint
     * paths replace the list instead of changing it, so a reference held elsewhere goes stale.
     */
    public ArrayList<Pair<Integer, Integer>> points = new ArrayList<>();
    public final RectF rect = new RectF();

    /**
     * Index into points of the highlighted bar, or -1 for none.
     */
    public int selected = -1;

    /**
     * Set by each edit method and cleared only by toIntArray, so it tells whether the list changed
     * since the last export.
     */
    public boolean dirty = false;
    /**
     * Assist times use the same scale as x values, so a span of 1000 draws a 100-pixel bar.
     */
    public long assistStart = 0;
    public long assistEnd = 0;
    public int lightColor, darkColor, selectedColor, assistColor;

    public SelectionListener callback = null;

    public AssistAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        lightColor = Color.parseColor("#80ffffff");
        darkColor = Color.parseColor("#60ffffff");
        selectedColor = Color.parseColor("#ff00b1ff");

        assistColor = Color.parseColor("#ffffa500");
    }

    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }

    /**
     * Starting a new span zeroes assistEnd, which hides the assist bar in onDraw until
     * setAssistEnd gives a positive end.
     */
    public void setAssistStart(long position) {
        assistStart = position;
        assistEnd = 0;
        invalidate();
    }

    public void setAssistEnd(long position) {
        assistEnd = position;
        invalidate();
    }

    /**
     * While assistEnd is still 0 the result is the negated start.
     */
    public long getAssistTime() {
        return assistEnd - assistStart;
    }

    /**
     * Returns an n by 2 array with [i][0] the x value and [i][1] the percent, and marks the list
     * as exported by clearing dirty.
     */
    public final int[][] toIntArray() {
        dirty = false;
        if (points.isEmpty()) return new int[0][0];
        int[][] array = new int[points.size()][2];
        for (int i = 0; i < points.size(); ++i) {
            Pair<Integer, Integer> pair = points.get(i);
            array[i][0] = pair.first;
            array[i][1] = pair.second;
        }
        return array;
    }

    public final Pair<Integer, Integer> getPoint(int index) {
        return points.get(index);
    }

    /**
     * Replaces the pair at index: the add pushes the old pair to index + 1, which is then removed,
     * so index must be below size. The selection is left unchanged.
     */
    public final void insertPoint(int index, Integer timeDelta, Integer percent) {
        points.add(index, new Pair<>(timeDelta, percent));
        points.remove(index + 1);
        invalidate();
        this.dirty = true;
    }

    /**
     * Drops the pair at index, and each later pair takes its predecessor's x value while keeping
     * its own height. For [(0,a),(500,b),(1000,c)], removing 1 gives [(0,a),(500,c)], so bar c now
     * spans from 50 px to the right edge. The selection is always cleared and reported.
     */
    public final void removePoint(int index) {
        final ArrayList<Pair<Integer, Integer>> p = new ArrayList<>();
        for (int i = 0; i < index; ++i) {
            p.add(points.get(i));
        }
        int prevX = points.get(index).first;
        for (int i = index + 1; i < points.size(); ++i) {
            p.add(new Pair<>(prevX, points.get(i).second));
            prevX = points.get(i).first;
        }
        points = p;
        selected = -1;
        if (callback != null) callback.onSelected(selected);
        invalidate();
        dirty = true;
    }

    /**
     * With a bar past index 0 selected, inserts a 100 percent pair before it at the midpoint of
     * the two x values; 500 and 1000 give 750, and the unchanged selected index now points at the
     * new pair. With index 0 selected, prepends (0,100), moves every existing x right by 500 and
     * increments selected so it stays on the old first bar. With nothing selected, appends (0,100)
     * to an empty list, or a pair 500 past the last x, and selects it.
     */
    public final void addPoint() {
        if (selected >= 0) {
            final ArrayList<Pair<Integer, Integer>> p = new ArrayList<>();
            if (selected != 0) {
                for (int i = 0; i < points.size(); ++i) {
                    if (i == selected) {
                        int prevX = points.get(i - 1).first;
                        int activeX = points.get(i).first;
                        p.add(new Pair<>((prevX + activeX) / 2, 100));
                    }
                    p.add(points.get(i));
                }
                points = p;
            } else {
                p.add(new Pair<>(0, 100));
                for (int i = 0; i < points.size(); ++i) {
                    p.add(new Pair<>(points.get(i).first + 500, points.get(i).second));
                }
                points = p;
                selected = selected + 1;
            }
        } else if (points.isEmpty()) {
            points.add(new Pair<>(0, 100));
            selected = points.size() - 1;
        } else {
            points.add(new Pair<>(points.get(points.size() - 1).first + 500, 100));
            selected = points.size() - 1;
        }
        if (callback != null) callback.onSelected(selected);
        invalidate();
        this.dirty = true;
    }

    /**
     * Only enabling the mode swaps the light and dark bar colours to translucent black, and
     * nothing is redrawn here.
     */
    public void setWhiteMode(boolean whiteMode) {
        this.whiteMode = whiteMode;
        if (whiteMode) {
            lightColor = Color.parseColor("#80000000");
            darkColor = Color.parseColor("#60000000");
        }
    }

    public int getAdjustmentSize() {
        return points.size();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // With no points nothing is drawn, not even the centre line.
        if (points.isEmpty()) return;

        final int w = getWidth(), h = getHeight();
        int lightMode = 0;

        float prevX = 0;
        for (int i = 1; i < points.size(); ++i) {
            Pair<Integer, Integer> point = points.get(i);

            final Pair<Integer, Integer> p = points.get(i - 1);
            // Bars alternate light and dark so neighbours stay distinct, and the selected bar
            // overrides this with selectedColor.
            paint.setColor(lightMode == 0 ? lightColor : darkColor);
            lightMode = 1 - lightMode;
            if (i - 1 == selected)
                paint.setColor(selectedColor);
            // The top edge maps an absolute percent of 0..200 onto h..0. With h = 400, 100 gives
            // 200 (the centre line) and 50 gives 300.
            rect.set(prevX, h * (200.0f - Math.abs(p.second)) / 200.0f, point.first / 10.0f, h);
            // A zero percent gives a zero-height rect, so its top is raised one pixel to keep the
            // bar visible.
            if (rect.height() == 0) rect.top -= 1.0f;
            canvas.drawRect(rect, paint);

            prevX = point.first / 10.0f;
        }
        {
            // The last pair has no successor, so its bar runs to the view's right edge.
            final Pair<Integer, Integer> p = points.get(points.size() - 1);
            paint.setColor(lightMode == 0 ? lightColor : darkColor);
            if (points.size() - 1 == selected)
                paint.setColor(selectedColor);
            rect.set(prevX, h * (200.0f - Math.abs(p.second)) / 200.0f, w, h);
            if (rect.height() == 0) rect.top -= 1.0f;
            canvas.drawRect(rect, paint);
        }

        paint.setColor(whiteMode ? Color.GRAY : Color.WHITE);

        // The centre line lies at the top of a 100 percent bar.
        final float center = h / 2.0f;
        canvas.drawRect(0, center - 1.0f, w, center + 1.0f, paint);

        if (assistEnd > 0) {
            paint.setColor(assistColor);
            canvas.drawRect(0, center - 3.0f, (assistEnd - assistStart) / 10.0f, center + 3.0f, paint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled. Hit-testing uses screen coordinates, so each bar rect is
        // offset by the view's on-screen position to match getRawX and getRawY.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] pos = new int[2];
            getLocationOnScreen(pos);
            boolean invalidate = false;
            final int w = getWidth(), h = getHeight();
            float prevX = 0;
            for (int i = 1; i < points.size(); ++i) {
                Pair<Integer, Integer> point = points.get(i);

                rect.set(prevX, 0, point.first / 10.0f, h);
                rect.offset(pos[0], pos[1]);
                if (rect.contains(event.getRawX(), event.getRawY())) {
                    // Tapping the already selected bar clears the selection.
                    if (selected == i - 1) selected = -1;
                    else selected = i - 1;
                    invalidate = true;
                    break;
                }
                prevX = point.first / 10.0f;
            }
            // No earlier bar matched, so the last bar, reaching the right edge, is tested. With an
            // empty list a tap inside the view reports -1.
            if (!invalidate) {
                rect.set(prevX, 0, w, h);
                rect.offset(pos[0], pos[1]);
                if (rect.contains(event.getRawX(), event.getRawY())) {
                    if (selected == points.size() - 1) selected = -1;
                    else selected = points.size() - 1;
                    invalidate = true;
                }
            }
            if (invalidate) {
                invalidate();
                if (callback != null) callback.onSelected(selected);
            }
        }
        // The event still goes to the superclass, whose result is returned.
        return super.onTouchEvent(event);
    }
}
