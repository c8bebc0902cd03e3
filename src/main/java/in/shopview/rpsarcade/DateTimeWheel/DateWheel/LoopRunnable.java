/*
 * Runnable that reports the wheel's current selection to its registered listener.
 */
package in.shopview.rpsarcade.DateTimeWheel.DateWheel;

final class LoopRunnable implements Runnable {
    LoopRunnable(final LoopView theLoopView) {
        loopView = theLoopView;
    }

    @Override
    public final void run() {
        // The listener and the index are both read when run executes, so they reflect the view's
        // state at that moment rather than when the task was created.
        LoopListener loopListener = loopView.loopListener;
        int selectedItem = loopView.getSelectedItem();
        loopView.arrayList.get(selectedItem);
        loopListener.onItemSelect(selectedItem);
    }

    final LoopView loopView;
}
