/*
 * Adds endless loading to a RecyclerView. On each scroll, on every change in the list's adapter
 * and once at construction, it checks whether the last visible row is near the end; if so and no
 * selection mode is on, it calls the callbacks' onSelectionChanged to request more. When loading
 * is enabled it replaces the RecyclerView's adapter with a FooterLoadingAdapter wrapping the
 * original, forwards each change from the original to the wrapper, and on grids installs a span
 * lookup so the footer spans a full row. execute removes the scroll listener, the wrapper and the
 * span lookup again.
 */
package helper;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import paging.LoadMoreAdapterFactory;
import paging.LoadingSpanLookup;

public final class InfiniteScrollController extends ActionHandler {

    public final ActionCallbacks callbacks;
    public final RecyclerView recyclerView;
    /**
     * Slack added to the last visible position in checkLoadMore; fixed at 5 by the constructor.
     */
    public final int loadThreshold;

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkLoadMore();
        }
    };

    /**
     * Copies every change of the original adapter onto the wrapper, because the RecyclerView only
     * sees the wrapper. Each callback then recomputes footer visibility and whether to load more.
     */
    public final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapperAdapter.notifyDataSetChanged();
            refreshFooter(InfiniteScrollController.this);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
            refreshFooter(InfiniteScrollController.this);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
            refreshFooter(InfiniteScrollController.this);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
            refreshFooter(InfiniteScrollController.this);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapperAdapter.notifyItemMoved(fromPosition, toPosition);
            refreshFooter(InfiniteScrollController.this);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            refreshFooter(InfiniteScrollController.this);
        }
    };

    /**
     * Null when the constructor ran with canLoadMore false; the observer that uses it is
     * registered only in the other case.
     */
    public FooterLoadingAdapter wrapperAdapter;
    /**
     * Set only when loading is enabled on a GridLayoutManager; execute restores its delegate.
     */
    public HeaderAwareSpanSizeLookup spanLookup;

    /**
     * The RecyclerView must already have its adapter and layout manager: the adapter is read here
     * to be wrapped, and checkLoadMore reads the layout manager.
     */
    public InfiniteScrollController(RecyclerView recyclerView, ActionCallbacks callbacks, boolean canLoadMore, LoadMoreAdapterFactory adapterFactory, LoadingSpanLookup headerIndicator) {
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
        this.loadThreshold = 5;

        recyclerView.addOnScrollListener(scrollListener);
        if (canLoadMore) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            wrapperAdapter = new FooterLoadingAdapter(adapter, adapterFactory);
            // The observer goes on the original adapter, because data changes are still announced
            // there while the RecyclerView shows the wrapper.
            adapter.registerAdapterDataObserver(adapterObserver);
            recyclerView.setAdapter(wrapperAdapter);

            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // The grid's current lookup is kept as the delegate so all non-footer positions
                // keep their spans.
                spanLookup = new HeaderAwareSpanSizeLookup(((GridLayoutManager) recyclerView.getLayoutManager()).getSpanSizeLookup(), headerIndicator, wrapperAdapter);
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(spanLookup);
            }
        }
        // Checking once at start lets a list that is already short ask for more without any
        // scrolling.
        checkLoadMore();
    }

    @Override
    public void execute() {
        // Restores the original setup: the adapter is unwrapped only if the RecyclerView still
        // shows a FooterLoadingAdapter, and the grid lookup only if this controller installed one.
        recyclerView.removeOnScrollListener(scrollListener);

        if (recyclerView.getAdapter() instanceof FooterLoadingAdapter) {
            FooterLoadingAdapter wrapper = (FooterLoadingAdapter) recyclerView.getAdapter();
            wrapper.wrappedAdapter.unregisterAdapterDataObserver(adapterObserver);
            recyclerView.setAdapter(wrapper.wrappedAdapter);
        }

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            if (spanLookup != null) {
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(spanLookup.delegate);
            }
        }
    }

    public static void refreshFooter(InfiniteScrollController controller) {
        // The footer is hidden while a selection is active; notifyDataSetChanged runs only when
        // visibility actually flips.
        boolean newIsFooterVisible = !controller.callbacks.isSelectionActive();
        FooterLoadingAdapter wrapperAdapter = controller.wrapperAdapter;
        if (wrapperAdapter.footerVisible != newIsFooterVisible) {
            wrapperAdapter.footerVisible = newIsFooterVisible;
            wrapperAdapter.notifyDataSetChanged();
        }
        controller.checkLoadMore();
    }

    // Asks the callbacks for more items once the visible position is close to the end of the list.
    public void checkLoadMore() {
        // Number of attached child views, roughly the rows on screen, while itemCount is the
        // layout manager's total.
        int totalItemCount = recyclerView.getChildCount();
        int itemCount = recyclerView.getLayoutManager().getItemCount();
        int maxVisibleItem = 0;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
            maxVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof  StaggeredGridLayoutManager) {
            if (recyclerView.getLayoutManager().getChildCount() > 0) {
                StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int[] spans = sglm.findLastVisibleItemPositions(null);
                // Only the first span's last visible position is used; with no children the value
                // stays 0.
                maxVisibleItem = spans[0];
            }
        } else {
            throw new IllegalStateException("LayoutManager needs to subclass LinearLayoutManager or StaggeredGridLayoutManager");
        }

        // Example: 50 items, 10 on screen and last visible position 36 give 40 <= 41, so more is
        // requested; an empty list always requests.
        if ((itemCount - totalItemCount) <= (maxVisibleItem + this.loadThreshold) || itemCount == 0) {
            // The load request goes through onSelectionChanged and is skipped in multi-select or
            // while a selection is active.
            if (!callbacks.isMultiSelect() && !callbacks.isSelectionActive()) {
                callbacks.onSelectionChanged();
            }
        }
    }
}
