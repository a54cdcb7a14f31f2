/*
 * Handles clicks in Wizard_order_2_pro, taking a branch from an action code set at construction.
 * Code 0 builds a non-cancelable information AlertDialog with a title from
 * HelperApp.createDialogTitle, an info icon and a long guide text that embeds the wizard's current
 * filter labels. Any other code works on wizard state: it raises isLoaded2, calls resetFilters(4),
 * then lowers the flag again, so resetFilters sees the flag set only during that call.
 */
package com.gartevik.glisergo;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import helper.HelperApp;

/**
 * Click handler for the product wizard. Action 0 shows the usage guide dialog; any other value
 * clears every filter.
 */
public final class WizardHelpClickListener implements View.OnClickListener {

    public final int action;
    public final Wizard_order_2_pro wizard;

    public WizardHelpClickListener(final Wizard_order_2_pro wizard, final int action) {

        this.action = action;
        this.wizard = wizard;
    }

    @Override
    public final void onClick(View v) {

        // action is final, so a given listener takes the same branch on every click.
        switch (this.action) {

            case 0:

                final String titulo = "Información";
                // The filter labels are read at click time; with filterLabel2 "A" and
                // filterLabel22 "B", the line reads "Para filtrar los items por A y B
                // utilizar...".
                final String mensaje2 =
                    "Guía de uso:" + "\n" +
                    "\n" +
                    "\n" +
                    "- Para acceder a la opción de búsqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha." + "\n" +
                    "Los criterios de búsqueda pueden ser: por código o nombre." + "\n" +
                    "\n" +
                    "- Para añadir una unidad al producto, tocar sobre el mismo" + "\n" +
                    "\n" +
                    "- Para añadir mas de una unidad al producto, mantener presionado sobre el mismo. Luego el producto quedará añadido al pedido automáticamente." + "\n" +
                    "Si el producto ya esta añadio al pedido se podrá elegir entre agregar un nuevo producto, similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podrá modificar el precio." + "\n" +
                    "\n" +
                    "- Para añadir el producto al pedido, deslizar hacía la derecha." + "\n" +
                    "\n" +
                    "- Para descartar un producto, deslizar hacia la izquierda." + "\n" +
                    "\n" +
                    "- Para ordenar los items alfabéticamente y por código, utilizar el botón de menú ubicado en la parte inferior izquierda." + "\n" +
                    "\n" +
                    "- Para filtrar los items por stock utilizar el botón de menú ubicado en la parte inferior izquierda." + "\n" +
                    "\n" +
                    "- Para filtrar los items por " + wizard.filterLabel2 + " y " + wizard.filterLabel22 + " utilizar el botón de menú ubicado en la parte inferior izquierda." + "\n" +
                    "\n" +
                    "- Para visualiar todos los productos agregados al pedido, presione sobre la cantidad de items que figura en la parte superior derecha. También se mostrán los productos a los cuales se les cambió la cantidad." + "\n" +
                    "Presione nuevamente para visualizar la lista original." + "\n" +
                    "\n" +
                    "- Si posee los permisos adecuados, podrá modificar los descuentos manteniendo presionado sobre un item hasta que aparezca la ventana para cargar los mismos.";

                final String positiveTitleMensaje = "Entendido";
                final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(wizard);

                alertDialogBuilder.setCustomTitle(HelperApp.createDialogTitle(wizard, titulo, false, false));
                alertDialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                alertDialogBuilder.setMessage(mensaje2);
                // Only the Entendido button closes the guide; the back key and outside touches do
                // not.
                alertDialogBuilder.setCancelable(false);
                // NoOpClickListener8 handles the button, and the dialog closes through the
                // button's default dismissal.
                alertDialogBuilder.setPositiveButton(positiveTitleMensaje, new NoOpClickListener8());

                // create alert dialog
                final android.app.AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

                // The message view is looked up after show(), when the dialog's content is in
                // place, and is then given the default typeface.
                final TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
                final Typeface faceB = Typeface.createFromAsset(wizard.getAssets(), "fonts/coolvetica_rg.ttf");

                messageView.setTypeface(Typeface.DEFAULT);

                break;

            default:
                // Every filter is cleared: isLoaded2 asks resetFilters for the full reset.
                wizard.isLoaded2 = true;
                wizard.resetFilters(4);
                // If resetFilters throws, this line is skipped and the flag is left true.
                wizard.isLoaded2 = false;
        }
    }
}
