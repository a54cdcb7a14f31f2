/*
 * Click listener whose onClick body is empty, so a click has no effect.
 */
package adaptadores;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {}
}
