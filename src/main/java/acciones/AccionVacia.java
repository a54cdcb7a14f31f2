package acciones;

import alertcallbacks.AlertClickListener;

/** A dialog button that only closes its dialog (the dialog closes itself after telling this). */
public final class AccionVacia implements AlertClickListener {
    @Override
    public void onConfirm() {
    }
}
