package adaptadores;

import android.view.View;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import modelos.BotonMenuPrincipalModel;

/**
 * Listener para manejar el clic en un botón del menú.
 *
 * - Si el botón está habilitado (hab igual a "1") delega la ejecución a
 *   {@link HelperApp#openAction} para abrir la acción correspondiente.
 * - Si el botón está deshabilitado, delega en {@link MenuAdapter#showInfoDialog}.
 *
 * Asociado a los botones dentro de {@link MenuAdapter}.
 */

public final class MenuButtonClickListener implements View.OnClickListener {

    public final MenuAdapter owner;
    public final BotonMenuPrincipalModel model;

    public MenuButtonClickListener(MenuAdapter owner, BotonMenuPrincipalModel model) {
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        // Only the exact string "1" opens the action. Any other value, including empty, shows the
        // info dialog, and a null value throws.
        if (model.getHab().equals("1")) {
            HelperApp.openAction(
                    model.getAcc(),
                    "",
                    owner.context,
                    owner.user,
                    R.layout.main_act,
                    null,
                    model.getTitC()
            );
        } else {
            // Disabled buttons still respond, but only with the information dialog.
            MenuAdapter.showInfoDialog(owner, model);
        }
    }

}
