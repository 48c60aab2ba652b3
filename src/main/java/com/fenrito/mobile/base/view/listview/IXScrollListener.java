package com.fenrito.mobile.base.view.listview;

import android.view.View;

/**
 * Callback for scrolling of the list view.
 */
public interface IXScrollListener {
    /**
     * Called while the list view scrolls, with the view that is scrolling.
     */
    void onXScrolling(View view);
}
