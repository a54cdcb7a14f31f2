package com.gartevik.glisergo;

// Al pulsar el botón del diálogo vuelve a lanzar el escáner de códigos de barras.
public final class RemisionCancelListener implements android.content.DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1_remision wizard;

    public RemisionCancelListener(Wizard_order_2_pro_p1_remision w) { this.wizard = w; }

    @Override public final void onClick(android.content.DialogInterface dialog, int id) {
        // Reopens the scanner from this button, so the user can scan again.
        wizard.launchBarcodeScanner();
    }
}
