/*
 * Long-pressing a detail card passes the holder and the position stored at construction to
 * DocumentListAdapter.showFragment, which does the work. False is returned, so the press counts as
 * not handled.
 */
package adaptadores;

import android.view.View;

import viewholders.DetailCardHolder;

public final class DelegatingLongClickListener implements View.OnLongClickListener {

    public final DocumentListAdapter owner;
    public final int position;
    public final DetailCardHolder holder;

    public DelegatingLongClickListener(DocumentListAdapter documentListAdapter,
                                DetailCardHolder detailCardHolder, int position) {
        this.owner = documentListAdapter;
        this.holder = detailCardHolder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {

        owner.showFragment(holder, position);

        return false;
    }
}
