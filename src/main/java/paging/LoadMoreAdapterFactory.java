package paging;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes the "loading more" row that FooterLoadingAdapter shows under a list while its next page
 * loads.
 */
public interface LoadMoreAdapterFactory {
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    /** Called each time the row is shown. */
    void onBindViewHolder();
}
