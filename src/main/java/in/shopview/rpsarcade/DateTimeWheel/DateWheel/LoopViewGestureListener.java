package in.shopview.rpsarcade.DateTimeWheel.DateWheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class LoopViewGestureListener extends
        GestureDetector.SimpleOnGestureListener {
    LoopViewGestureListener(final LoopView loopview) {
        loopView = loopview;
    }

    /**
     * A touch down stops any running scroll so the finger controls the wheel. Returning true
     * claims the gesture.
     */
    @Override
    public final boolean onDown(final MotionEvent motionevent) {
        loopView.cancelFuture();
        return true;
    }

    /**
     * Only the vertical velocity f1 moves the wheel. The horizontal velocity is ignored.
     */
    @Override
    public final boolean onFling(final MotionEvent motionevent,
                                 final MotionEvent motionevent1, final float f, final float f1) {
        loopView.smoothScroll(f1);
        return true;
    }

    final LoopView loopView;
}
