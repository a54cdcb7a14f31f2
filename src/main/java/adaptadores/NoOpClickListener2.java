/*
 * View click listener whose click handler does nothing.
 */
package adaptadores;

import android.view.View;

public final class NoOpClickListener2 implements View.OnClickListener {
    public NoOpClickListener2() {
    }

    @Override
    public final void onClick(View v) {
    }
}
