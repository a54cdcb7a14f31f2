package adaptadores;

import android.view.View;
import android.widget.CheckBox;

import dialogs.ClientSearchDialog;
import modelos.ClienteModel;

/**
 * Listener de clic para cada {@link CheckBox} en la lista de
 * clientes dentro de {@link ClienteBindingAdapter}.
 *
 * Al marcar o desmarcar un {@link CheckBox}, este listener
 * realiza las siguientes acciones:
 *
 * <ul>
 *   <li>Si el checkbox fue marcado, el cliente correspondiente se
 *   agrega a {@link ClienteBindingAdapter#selectedItems}.</li>
 *   <li>Si el checkbox fue desmarcado, el cliente se elimina de
 *   {@link ClienteBindingAdapter#selectedItems}.</li>
 * </ul>
 *
 * Finalmente, actualiza el estado del checkbox "Seleccionar todos" en
 * {@link ClientSearchDialog}:
 *
 * <ul>
 *   <li>Establece {@link ClientSearchDialog#selectAllChecked} a false.</li>
 *   <li>Asigna el valor del checkbox en {@link ClientSearchDialog#selectAllCheck} a false.</li>
 * </ul>
 */

public final class CheckBoxClickListener3 implements View.OnClickListener {

    public final ClienteModel item;
    public final ClienteBindingAdapter adapter;

    /**
     * The client bound to the row: the one its box adds or removes, wherever the row has moved since.
     */
    public CheckBoxClickListener3(ClienteBindingAdapter adapter, ClienteModel item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        CheckBox cb = (CheckBox) v;
        // The box's new state decides the operation: checked adds the client, unchecked removes it
        // by equality.
        if (cb.isChecked()) {
            adapter.selectedItems.add(item);
        } else {
            adapter.selectedItems.remove(item);
        }

        // --- Declaración explícita del listener ---
        ClientSearchDialog listener = adapter.listener;
        // This runs on every manual toggle, including a check, so any individual change turns
        // "select all" off in both the flag and the widget.
        listener.selectAllChecked = false;
        listener.selectAllCheck.setChecked(false);
    }

}
