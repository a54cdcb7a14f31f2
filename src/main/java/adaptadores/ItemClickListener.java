/*
 * Click handler for a detail card. It forwards the card holder, and the position captured when the
 * listener was created, to the document list adapter's showFragment.
 */
package adaptadores;

import android.view.View;

import viewholders.DetailCardHolder;

public final class ItemClickListener implements View.OnClickListener {
    public final DocumentListAdapter adapter;
    public final DetailCardHolder item;
    public final int position;

    public ItemClickListener(DocumentListAdapter adapterVar, DetailCardHolder detailCardHolder, int i) {
        adapter = adapterVar;
        item = detailCardHolder;
        position = i;
    }

    @Override
    public final void onClick(View view) {
        adapter.showFragment(item, position);
    }
}
