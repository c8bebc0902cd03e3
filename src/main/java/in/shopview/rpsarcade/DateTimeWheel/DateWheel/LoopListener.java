/*
 * Callback for when a wheel settles on an item, given by index.
 */
package in.shopview.rpsarcade.DateTimeWheel.DateWheel;

public interface LoopListener {
    void onItemSelect(int index);
}
