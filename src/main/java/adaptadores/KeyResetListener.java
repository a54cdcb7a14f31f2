/*
 * Every key event on the view it is attached to marks the owning DespreautAdapter as unchanged.
 * onKey returns false, so the key still goes on to the view's normal handling.
 */
package adaptadores;

import android.view.KeyEvent;
import android.view.View;

public final class KeyResetListener implements View.OnKeyListener {
    public final DespreautAdapter owner;

    public KeyResetListener(DespreautAdapter despreautAdapter) {
        this.owner = despreautAdapter;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        this.owner.cambiado = false;
        return false;
    }
}
