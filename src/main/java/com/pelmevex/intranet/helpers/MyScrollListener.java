/*
 * Calls back when the last adapter row is at least partly visible. The check runs on every scroll
 * callback, so the same bottom can be reported several times.
 */
package com.pelmevex.intranet.helpers;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Tells its listener when the last row of the list comes into view.
 */
public class MyScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager manager;
    private final MyScrollInterface listener;

    public interface MyScrollInterface {
        void onBottomReached();
    }

    public MyScrollListener(LinearLayoutManager manager, MyScrollInterface listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = manager.getItemCount();
        // An empty list never reports the bottom: with no rows, findLastVisibleItemPosition gives
        // -1, which would equal count - 1.
        if (count > 0 && manager.findLastVisibleItemPosition() == count - 1)
            listener.onBottomReached();
    }
}
