package com.ab.view.listener;

/**
 * Stand-in for AndBase's AbOnListViewListener (andbase.jar is not served by any registry):
 * the pull-to-refresh list's callbacks, as the app calls them.
 */
public interface AbOnListViewListener {

    /** pulled down at the top and released */
    void onRefresh();

    /** reached the end of the list */
    void onLoadMore();
}
