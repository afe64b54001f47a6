/*
 * Limits swiping in a list to chosen adapter positions and forwards each swipe by its direction.
 * getMovementFlags is asked for each row and grants left and right swipes only to positions in the
 * set. Dragging is never granted, so onMove does no reordering. The set holds indexes, so after
 * rows are inserted, removed or reloaded the caller must clear it and register the current
 * positions again.
 */
package com.pelmevex.intranet.helpers;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Swipe support for a list: only the rows registered with addPositionWithMovement swipe, left or
 * right, and each swipe goes to the listener with the row's position.
 */
public class MyItemTouchHelper extends ItemTouchHelper.Callback {
    private final ItemTouchHelperListener listener;
    private final Set<Integer> positions = new HashSet<>();

    public MyItemTouchHelper(ItemTouchHelperListener listener) {
        this.listener = listener;
    }

    public void addPositionWithMovement(int position) {
        positions.add(position);
    }

    public void clearPositionsWithMovement() {
        positions.clear();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipe = positions.contains(viewHolder.getAdapterPosition()) ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(0, swipe);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Only LEFT and RIGHT are ever granted, so any other direction here is a right swipe.
        if (direction == ItemTouchHelper.LEFT)
            listener.onSwipeToLeft(viewHolder.getAdapterPosition());
        else
            listener.onSwipeToRight(viewHolder.getAdapterPosition());
    }
}
