/*
 * Callbacks carrying list positions for left and right swipes and item moves.
 */
package com.pelmevex.intranet.helpers;

public interface ItemTouchHelperListener {
    void onSwipeToLeft(int pos);
    void onSwipeToRight(int pos);
    void onItemMove(int fromPos, int toPos);
}
