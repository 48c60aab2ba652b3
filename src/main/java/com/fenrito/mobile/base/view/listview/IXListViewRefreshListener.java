package com.fenrito.mobile.base.view.listview;

/**
 * implements this interface to get refresh event.
 */
public interface IXListViewRefreshListener {
    /**
     * 执行刷新
     */
    void onRefresh();
}
