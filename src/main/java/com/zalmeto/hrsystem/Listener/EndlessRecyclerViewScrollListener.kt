/*
 * Tracks paging across scroll events. Each call compares the layout manager's item count with the
 * count last seen, to learn when a requested page has arrived. Once no page is pending and the
 * last visible row nears the end, it advances the page and calls onLoadMore. resetState puts every
 * counter back to its start.
 */
package com.zalmeto.hrsystem.Listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Calls onLoadMore with the next page when the list is scrolled near its end.
abstract class EndlessRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    private val visibleThreshold = 5
    private var currentPage = 0
    private var previousTotalItemCount = 0
    /**
     * Starts true, so the first batch of items is treated as a pending page until the count rises
     * above zero.
     */
    private var loading = true
    private val startingPageIndex = 0

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        // A smaller count means the list was replaced, so paging restarts at page 0 and, if the
        // list is empty, waits for items again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = startingPageIndex
            previousTotalItemCount = totalItemCount
            if (totalItemCount == 0) loading = true
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        // With 20 items, last visible position 15 gives 15+5=20, which is not above 20; position
        // 16 gives 21, so currentPage becomes 1 and page 1 is requested.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    fun resetState() {
        currentPage = startingPageIndex
        previousTotalItemCount = 0
        loading = true
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}
