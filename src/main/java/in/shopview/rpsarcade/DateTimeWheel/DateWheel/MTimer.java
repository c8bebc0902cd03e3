/*
 * Timer task that snaps the wheel onto the nearest item after scrolling. On its first run it works
 * out the remaining distance. Each later run moves the view a tenth of what is left, and at least
 * one pixel. It changes totalScrollY on the view and sends an invalidate message to the view's
 * handler. When no distance remains, it cancels the view's future and sends the settled message.
 */
package in.shopview.rpsarcade.DateTimeWheel.DateWheel;

import java.util.TimerTask;

// Moves the wheel step by step until it rests on the nearest item.
final class MTimer extends TimerTask {
    int offset;
    int realOffset;
    int realTotalOffset;

    MTimer(final LoopView loopView, final int offset) {
        this.loopView = loopView;
        this.offset = offset;
        // Integer.MAX_VALUE marks that the distance to the nearest item has not been computed yet.
        realTotalOffset = Integer.MAX_VALUE;
        realOffset = 0;
    }

    @Override
    public final void run() {
        if (realTotalOffset == Integer.MAX_VALUE) {
            float itemHeight = loopView.lineSpacingMultiplier * loopView.maxTextHeight;
            // Wraps the offset into the range 0 to itemHeight, as long as it is no lower than
            // -itemHeight. With itemHeight 40, an offset of -10 becomes 30, which is past the half
            // height, so the total is +10. An offset of 15 gives a total of -15.
            offset = (int) ((offset + itemHeight) % itemHeight);
            if (offset > itemHeight / 2.0F) {
                realTotalOffset = (int) (itemHeight - offset);
            } else {
                realTotalOffset = -offset;
            }
        }
        // For example, 50 remaining gives a step of 5. Once the tenth rounds to 0, the step is
        // forced to ±1 so the loop still finishes.
        realOffset = (int) (realTotalOffset * 0.1F);
        if (realOffset == 0) {
            if (realTotalOffset < 0) {
                realOffset = -1;
            } else {
                realOffset = 1;
            }
        }
        // The check comes after the step is computed, so the run that reaches zero only reports
        // the settle and does not move the view.
        if (Math.abs(realTotalOffset) <= 0) {
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(LoopView.MSG_SETTLED);
            return;
        }
        loopView.totalScrollY += realOffset;
        loopView.handler.sendEmptyMessage(LoopView.MSG_INVALIDATE);
        realTotalOffset -= realOffset;
    }

    final LoopView loopView;
}
