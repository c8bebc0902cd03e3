/*
 * Turns touch gestures on the wheel view into scrolling: a touch-down stops any running scroll
 * task, and a fling starts a smooth scroll driven by the vertical velocity.
 */
package in.shopview.rpsarcade.DateTimeWheel.DateWheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class LoopViewGestureListener extends
        GestureDetector.SimpleOnGestureListener {
    LoopViewGestureListener(final LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final boolean onDown(final MotionEvent e) {
        // Cancelling here lets a new touch interrupt an ongoing fling or settle animation
        // immediately.
        loopView.cancelFuture();
        // Returning true claims the gesture, so the detector goes on to report later events such
        // as the fling.
        return true;
    }

    /**
     * Only the vertical velocity moves the wheel. The horizontal velocity is ignored.
     */
    @Override
    public final boolean onFling(final MotionEvent e1,
                                 final MotionEvent e2, final float velocityX, final float velocityY) {
        loopView.smoothScroll(velocityY);
        return true;
    }

    final LoopView loopView;
}
