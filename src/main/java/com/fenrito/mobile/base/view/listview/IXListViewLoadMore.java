package com.fenrito.mobile.base.view.listview;

/**
 * implements this interface to get loadMore event
 */
public interface IXListViewLoadMore {
    /**
     * 加载更多
     */
    void onLoadMore();
}
