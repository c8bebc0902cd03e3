/*
 * Draws a column of text items with the selected one centred between two lines, and turns touch
 * into scrolling. Drags change totalScrollY directly. A fling runs smoothScroll on a Timer thread,
 * which changes totalScrollY and sends messages to a main-thread handler to redraw or, once it
 * stops, to snap. The selected item is always worked out from initPosition and totalScrollY, so
 * setArrayList resets both.
 */
package in.shopview.rpsarcade.DateTimeWheel.DateWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A wheel of text items, scrolled by dragging and flinging. When it comes to rest it snaps to the
 * nearest item (MTimer) and then reports that item to its LoopListener (LoopRunnable).
 * totalScrollY is the distance scrolled from the initial item, in pixels; one item is
 * lineSpacingMultiplier * maxTextHeight high.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 5;
    /**
     * Message codes for the main-thread handler: redraw, end of a fling (start snapping), and
     * settled (redraw, then notify).
     */
    static final int MSG_INVALIDATE = 1000, MSG_FLING_ENDED = 2000, MSG_SETTLED = 3000;

    LoopListener loopListener;
    List<String> arrayList = new ArrayList<>();
    /**
     * The item height is this multiple of the text height, so 2.0 leaves a gap one text-height
     * tall between lines.
     */
    float lineSpacingMultiplier = 2.0F;
    int maxTextHeight;
    /**
     * Positive values scroll toward later items; it is reset to 0 whenever the items are replaced.
     */
    int totalScrollY;
    final Handler handler;

    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    private final GestureDetector gestureDetector;
    /**
     * A daemon timer (true), so it never keeps the process alive; only one task at a time is
     * tracked, in task.
     */
    private final Timer timer = new Timer(true);
    private TimerTask task;
    private int initPosition;
    private float lastY;

    public LoopView(Context context) {
        super(context);
        paintCenter.setColor(Color.parseColor("#333333"));
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setColor(Color.parseColor("#AFAFAF"));
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintLine.setColor(Color.parseColor("#D0D0D0"));
        setTextSize(16);
        gestureDetector = new GestureDetector(context, new LoopViewGestureListener(this));
        // Bound to the main looper, so code on the timer thread can ask for a redraw or a snap on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_INVALIDATE) {
                    invalidate();
                } else if (msg.what == MSG_FLING_ENDED) {
                    snapToItem();
                } else if (msg.what == MSG_SETTLED) {
                    invalidate();
                    if (loopListener != null) {
                        // Posted to the view's queue, so the LoopRunnable runs after this message
                        // has been handled, and only when a listener is set.
                        post(new LoopRunnable(LoopView.this));
                    }
                }
            }
        };
    }

    /**
     * The item nearest to the middle of the wheel.
     */
    public int getSelectedItem() {
        // The scroll is rounded to whole items: with item height 100 and totalScrollY 160, 1.6
        // rounds to 2, so initPosition 3 gives item 5 before clamping; an empty list gives 0.
        int index = initPosition + Math.round((float) totalScrollY / itemHeight());
        return Math.max(0, Math.min(arrayList.size() - 1, index));
    }

    public void setListener(LoopListener loopListener) {
        this.loopListener = loopListener;
    }

    /**
     * Sets the items and shows the one at position (clamped to the list).
     */
    public void setArrayList(List<String> items, int position) {
        cancelFuture();
        arrayList = items;
        // A position past either end is clamped: 30 in a 28-item list gives 27, and an empty list
        // gives 0.
        initPosition = Math.max(0, Math.min(position, items.size() - 1));
        totalScrollY = 0;
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paintCenter.setTextSize(px);
        // Outer items use 85% of the centre size; maxTextHeight takes the larger of the font's
        // ascent-to-descent height and the size itself, rounded up.
        paintOuter.setTextSize(px * 0.85F);
        Paint.FontMetrics metrics = paintCenter.getFontMetrics();
        maxTextHeight = (int) Math.ceil(Math.max(metrics.descent - metrics.ascent, px));
        // The measured height depends on maxTextHeight, so the view has to be laid out again.
        requestLayout();
    }

    private int itemHeight() {
        // Truncated to whole pixels: multiplier 2.0 and text height 37 give 74.
        return (int) (lineSpacingMultiplier * maxTextHeight);
    }

    /**
     * Keeps the wheel between its first and last item; true when it had to be stopped.
     */
    private boolean clampScroll() {
        // The bounds put the first item (min) or the last item (max) in the centre: initPosition
        // 2, 10 items and height 50 give min -100 and max 350.
        int min = -initPosition * itemHeight();
        int max = (arrayList.size() - 1 - initPosition) * itemHeight();
        if (totalScrollY < min || totalScrollY > max) {
            totalScrollY = Math.max(min, Math.min(max, totalScrollY));
            return true;
        }
        return false;
    }

    void cancelFuture() {
        if (task != null) {
            task.cancel();
            task = null;
            // purge removes the cancelled task from the timer's queue.
            timer.purge();
        }
    }

    private void snapToItem() {
        cancelFuture();
        // Passes how far the wheel sits past a whole item; Java's % keeps the sign of
        // totalScrollY, so -130 % 100 is -30.
        task = new MTimer(this, totalScrollY % itemHeight());
        // Runs at once and then every 10 ms on the timer thread.
        timer.schedule(task, 0, 10);
    }

    /**
     * Keeps scrolling after a fling, slowing down, then snaps to the nearest item.
     */
    void smoothScroll(float velocityY) {
        cancelFuture();
        // The velocity is negated so that an upward fling (negative velocityY) increases
        // totalScrollY, the same direction as an upward drag; the one-element array lets the
        // anonymous task change it.
        final float[] velocity = {-velocityY};
        task = new TimerTask() {
            @Override
            public void run() {
                // Each 10 ms tick moves velocity/100 pixels and keeps 90% of the speed, so 3000
                // px/s moves 30, then 27, and so on, until the speed drops below 100 or an end is
                // reached.
                totalScrollY += (int) (velocity[0] / 100);
                velocity[0] *= 0.9F;
                if (clampScroll() || Math.abs(velocity[0]) < 100) {
                    cancel();
                    // Stopping here hands control to the main thread, which snaps to the nearest
                    // item.
                    handler.sendEmptyMessage(MSG_FLING_ENDED);
                } else {
                    handler.sendEmptyMessage(MSG_INVALIDATE);
                }
            }
        };
        timer.schedule(task, 0, 10);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer thread when the view leaves the window; a cancelled Timer throws
        // IllegalStateException on any later schedule call.
        timer.cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read before the switch: true on ACTION_UP means the gesture listener handled the
        // release, which is taken as a fling that settles itself, so no snap starts below.
        boolean flung = gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up makes lastY - rawY positive and scrolls toward later items.
                totalScrollY += (int) (lastY - event.getRawY());
                lastY = event.getRawY();
                // Drags stop at the first and last items instead of going past them.
                clampScroll();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL always snaps, because flung can only be true on ACTION_UP.
                if (!flung) {
                    snapToItem();
                }
                break;
        }
        // Returns true for every event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits exactly five items; the width follows the parent's measure spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight() * VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (arrayList.isEmpty()) {
            return;
        }
        int itemHeight = itemHeight();
        // floorDiv rounds toward negative infinity, so offset stays within 0 to itemHeight-1 even
        // when scrolled backward: totalScrollY -30 with height 100 gives steps -1 and offset 70.
        int steps = Math.floorDiv(totalScrollY, itemHeight);
        int offset = totalScrollY - steps * itemHeight;
        int current = initPosition + steps;
        int selectedItem = getSelectedItem();
        // The centre slot is the third of five (5/2 = 2), so it starts two item heights from the
        // top.
        float centerTop = (VISIBLE_ITEMS / 2) * itemHeight;
        canvas.drawLine(0, centerTop, getWidth(), centerTop, paintLine);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, paintLine);
        // i runs from -3 to 3, one item beyond each end of the five visible slots, so items
        // sliding in at the edges are already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = current + i;
            if (index < 0 || index >= arrayList.size()) {
                continue;
            }
            float top = centerTop + i * itemHeight - offset;
            Paint paint = index == selectedItem ? paintCenter : paintOuter;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Centres the text vertically in its slot: ascent is negative, so subtracting half of
            // ascent+descent moves the baseline down.
            float baseline = top + itemHeight / 2F - (metrics.ascent + metrics.descent) / 2F;
            canvas.drawText(arrayList.get(index), getWidth() / 2F, baseline, paint);
        }
    }
}
