/*
 * Wraps another RecyclerView adapter and, while footerVisible is true, appends one extra row after
 * its items for a loading indicator. View types, ids, binding and holder creation for the other
 * positions go straight to the wrapped adapter. The footer row's holder is created and bound
 * through the LoadMoreAdapterFactory. Fast-scroll section letters come from the first character of
 * each product name.
 */
package helper;

import adaptadores.ProductAdapter;
import adaptadores.ProductAdapter4;
import adaptadores.ProductAdapter5;
import adaptadores.ProductListAdapter2;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import modelos.GenericModel;
import modelos.ProductModel;

import paging.LoadMoreAdapterFactory;

public final class FooterLoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    // View type reserved for the loading footer row
    private static final int FOOTER_ITEM_VIEW_TYPE = Integer.MAX_VALUE - 50;

    public final RecyclerView.Adapter wrappedAdapter;
    public final LoadMoreAdapterFactory footerCallbacks;
    /**
     * While true, the item count is one more than the wrapped adapter's; InfiniteScrollController
     * toggles it and then calls notifyDataSetChanged.
     */
    public boolean footerVisible = true;

    public FooterLoadingAdapter(RecyclerView.Adapter wrappedAdapter, LoadMoreAdapterFactory footerCallbacks) {
        this.wrappedAdapter = wrappedAdapter;
        this.footerCallbacks = footerCallbacks;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer gets a reserved view type so onCreateViewHolder can tell it apart from any
        // type the wrapped adapter returns.
        return isFooterPosition(position) ? FOOTER_ITEM_VIEW_TYPE : wrappedAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The footer has no stable id of its own and reports -1.
        return isFooterPosition(position) ? -1L : wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Example: 10 wrapped items give 11 rows with the footer shown and 10 without.
        return footerVisible ? wrappedAdapter.getItemCount() + 1 : wrappedAdapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooterPosition(position)) {
            // The factory's bind call takes neither the holder nor the position.
            footerCallbacks.onBindViewHolder();
        } else {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_ITEM_VIEW_TYPE) {
            return footerCallbacks.onCreateViewHolder(parent);
        } else {
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        // The stable-id setting is mirrored into the wrapped adapter so both report ids in the
        // same mode.
        wrappedAdapter.setHasStableIds(hasStableIds);
    }

    public boolean isFooterPosition(int position) {
        // The footer is always the last row, so with 10 wrapped items only position 10 is the
        // footer; when hidden, no position is.
        return footerVisible && position == lastPosition();
    }

    private int lastPosition() {
        return footerVisible ? getItemCount() - 1 : -1;
    }

    @Override
    public String getSectionName(int position) {
        // Positions at or past the wrapped count, the footer included, get an empty section name.
        // Only the four listed product adapters supply names; any other wrapped adapter falls back
        // to a new ProductModel.
        if (position < wrappedAdapter.getItemCount()) {
            GenericModel model = new ProductModel();

            if (wrappedAdapter instanceof ProductAdapter) {
                model = ((ProductAdapter) wrappedAdapter).products.get(position);
            } else if (wrappedAdapter instanceof ProductListAdapter2) {
                model = ((ProductListAdapter2) wrappedAdapter).products.get(position);
            } else if (wrappedAdapter instanceof ProductAdapter4) {
                model = ((ProductAdapter4) wrappedAdapter).products.get(position);
            } else if (wrappedAdapter instanceof ProductAdapter5) {
                model = ((ProductAdapter5) wrappedAdapter).products.get(position);
            }

            if (model.getName().length() > 0) {
                // The section is the name's first character, e.g. "Tornillo" gives "T".
                return model.getName().substring(0, 1);
            }
        }
        return "";
    }
}
