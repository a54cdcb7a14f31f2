/*
 * Handles a tap on a variation row according to its action code. Code 0 asks for confirmation and
 * hands the deletion to a dialog button listener built from the product adapter, the row position
 * and the variation code. Any other code passes the variation straight to the product adapter's
 * listener as a change. Both paths reach the product adapter by casting this adapter's listener to
 * ProductListAdapter.VariationListenerImpl, which supplies the adapter and the row position.
 */
package adaptadores;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import modelos.VariacionModel;

/**
 * Listener para manejar clics sobre una {@link VariacionModel}.
 *
 * - Caso 0 (Eliminar): despliega un diálogo de confirmación para eliminar
 *   la variación seleccionada; en caso afirmativo invoca la acción de eliminación
 *   en el adaptador.
 * - Otro caso: invoca al listener del adaptador con la posición y la variación.
 */
public final class VariacionClickListener implements View.OnClickListener {

    public final VariacionArrayAdapter owner;
    public final VariacionModel variacion;
    /**
     * 0 selects the delete confirmation; every other value selects the change path.
     */
    public final int action;

    public VariacionClickListener(VariacionArrayAdapter owner, VariacionModel variacion, int action) {
        this.action = action;
        this.owner = owner;
        this.variacion = variacion;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                VariationListener owner = this.owner.listener;
                final String variacionCode = variacion.getCodigo();

                // Throws ClassCastException unless the adapter's listener is this implementation.
                // The position used below also comes from it, not from this listener.
                ProductListAdapter.VariationListenerImpl impl =
                        (ProductListAdapter.VariationListenerImpl) owner;

                ProductListAdapter adapter = impl.adapter;
                Context context = adapter.context;

                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setIcon(R.mipmap.ic_warning_black_24dp);
                dialog.setCustomTitle(HelperApp.createDialogTitle(
                        context,
                        "Confirmación",
                        false,
                        false
                ));

                dialog.setMessage("¿Desea eliminar esta variacion?");
                // Not cancelable, so back presses and taps outside do not dismiss it; only a
                // button closes it.
                dialog.setCancelable(false);

                int position = impl.position;

                dialog.setPositiveButton(
                        "Confirmar",
                        new ActionDialogClickListener(
                                adapter,
                                position,
                                variacionCode
                        )
                );

                dialog.setNegativeButton("Cancelar", new EmptyDialogClickListener());

                Dialog dialog1 = dialog.create();

                // The message view is looked up only after show(), because an AlertDialog builds
                // its content views when it is shown.
                dialog1.show();

                TextView textView = dialog1.findViewById(android.R.id.message);
                Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
                textView.setTypeface(Typeface.DEFAULT);

                break;
            default:
                // Same cast as in case 0; the adapter listener receives the position held by the
                // listener implementation together with this variation.
                impl = (ProductListAdapter.VariationListenerImpl) this.owner.listener;
                adapter = impl.adapter;
                adapter.listener.changeVariation(impl.position, variacion);
                break;
        }
    }
}
