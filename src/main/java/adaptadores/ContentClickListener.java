/*
 * Forwards a click to the survey adapter's listener as onClickContent, passing the clicked view
 * unchanged.
 */
package adaptadores;

import android.view.View;

public final class ContentClickListener implements View.OnClickListener {
    public final EncuestaAdapter2 adapter;
    public ContentClickListener(EncuestaAdapter2 adapter) { this.adapter = adapter; }

    @Override
    public final void onClick(View view) {
        this.adapter.listener.onClickContent(view);
    }
}
