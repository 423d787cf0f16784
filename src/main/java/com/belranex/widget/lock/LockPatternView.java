/*
 * Turns finger movement over a square grid into an ordered node pattern. onTouchEvent adds each
 * node the finger comes within reach of to the shared selection list, and onDraw draws lines
 * between consecutive selected nodes under the node circles. Node centres are worked out from the
 * view's current width and height, so touch hits and drawing agree at any size. On lift, a
 * non-empty selection is turned into a base-36 string for the listener, then cleared when
 * autoClear is set; clearPattern also resets it.
 */
package com.belranex.widget.lock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of sideNodeCount x sideNodeCount nodes that the finger connects. When the finger lifts, the
 * pattern is reported with one character per node (1-9, then a-z), in the order they were touched.
 */
public class LockPatternView extends View {
    private final int sideNodeCount;
    private final float nodeSize, nodeAreaExpand, lineWidth;
    private final int colorInner, colorOutter, colorNodeOn, lineColor;
    private boolean autoClear;
    /**
     * Node indices in touch order, row-major from 0 to sideNodeCount squared minus 1; the contains
     * checks keep each node in it at most once.
     */
    private final List<Integer> selected = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternCompleteListener listener;

    public interface OnPatternCompleteListener {
        void onPatternComplete(String password);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
        sideNodeCount = a.getInt(R.styleable.LockPatternView_sideNodeCount, 3);
        nodeSize = a.getDimension(R.styleable.LockPatternView_nodeSize, 24 * density);
        nodeAreaExpand = a.getDimension(R.styleable.LockPatternView_nodeAreaExpand, 12 * density);
        lineWidth = a.getDimension(R.styleable.LockPatternView_lineWidth, 4 * density);
        colorInner = a.getColor(R.styleable.LockPatternView_colorInner, Color.GRAY);
        colorOutter = a.getColor(R.styleable.LockPatternView_colorOutter, Color.LTGRAY);
        colorNodeOn = a.getColor(R.styleable.LockPatternView_colorNodeOn, Color.BLUE);
        lineColor = a.getColor(R.styleable.LockPatternView_lineColor, Color.BLUE);
        autoClear = a.getBoolean(R.styleable.LockPatternView_autoClear, true);
        a.recycle();
    }

    public void setAutoClear(boolean autoClear) {
        this.autoClear = autoClear;
    }

    public void setOnPatternCompleteListener(OnPatternCompleteListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        selected.clear();
        invalidate();
    }

    private float centerX(int node) {
        // The column is node % sideNodeCount, and the centre sits half a cell into it: with width
        // 300 and 3 nodes a side, node 4 is column 1, giving 300 * 1.5 / 3 = 150.
        return getWidth() * (node % sideNodeCount + 0.5f) / sideNodeCount;
    }

    private float centerY(int node) {
        // The row comes from integer division, so node 4 in a 3-wide grid is row 1 and gets the
        // same half-cell offset vertically.
        return getHeight() * (node / sideNodeCount + 0.5f) / sideNodeCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts an empty pattern, dropping one that was kept because
                // autoClear is off.
                selected.clear();
                // falls through: the first touch may already hit a node
            case MotionEvent.ACTION_MOVE:
                // A hit counts up to the drawn node radius plus the extra margin: the defaults
                // 24dp and 12dp give 12 + 12 = 24dp from the centre.
                float reach = nodeSize / 2 + nodeAreaExpand;
                // Only the event's current point is tested, not its batched history points; when
                // several unselected nodes are in reach at once, they are added in index order.
                for (int node = 0; node < sideNodeCount * sideNodeCount; node++) {
                    if (!selected.contains(node)
                            && Math.hypot(event.getX() - centerX(node), event.getY() - centerY(node)) <= reach) {
                        selected.add(node);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!selected.isEmpty() && listener != null) {
                    StringBuilder password = new StringBuilder();
                    // forDigit with radix 36 maps node 0 to '1', node 8 to '9' and node 9 to 'a';
                    // distinct characters hold for at most 35 nodes, as forDigit gives the null
                    // character for 36.
                    for (int node : selected) password.append(Character.forDigit(node + 1, 36));
                    listener.onPatternComplete(password.toString());
                }
                // With autoClear off, the finished pattern stays drawn until the next touch-down
                // or clearPattern.
                if (autoClear) selected.clear();
                break;
        }
        // Every event redraws, even one that changed nothing; returning true keeps the gesture's
        // later events coming to this view.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paint keeps its default fill style, so the stroke width only shapes the lines, not
        // the circles.
        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        // Lines are drawn first so the node circles cover their ends.
        for (int i = 1; i < selected.size(); i++) {
            int from = selected.get(i - 1), to = selected.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        for (int node = 0; node < sideNodeCount * sideNodeCount; node++) {
            paint.setColor(colorOutter);
            canvas.drawCircle(centerX(node), centerY(node), nodeSize / 2, paint);
            // The inner dot, a quarter of nodeSize in radius, is the only part that shows whether
            // a node is selected.
            paint.setColor(selected.contains(node) ? colorNodeOn : colorInner);
            canvas.drawCircle(centerX(node), centerY(node), nodeSize / 4, paint);
        }
    }
}
