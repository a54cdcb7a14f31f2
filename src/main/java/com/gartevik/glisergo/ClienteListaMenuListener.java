/*
 * Reacts to the client list's floating action menu opening or closing and to its search view
 * closing, updating fields and views of the ClienteLista it was built with.
 */
package com.gartevik.glisergo;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionMenu;

import modelos.ClienteModel;

public final class ClienteListaMenuListener implements FloatingActionMenu.OnMenuToggleListener, SearchView.OnCloseListener {
    public final ClienteLista listActivity;

    public ClienteListaMenuListener(ClienteLista listActivity) {
        this.listActivity = listActivity;
    }

    /**
     * Clears the code-search flag and drops the search filter, reloading the clients, except while sincronizando is true.
     */
    @Override
    public final boolean onClose() {
        this.listActivity.buscandoCodigo = false;
        if (!this.listActivity.sincronizando) {
            this.listActivity.quitarFiltroBusqueda();
        }
        // Returning false lets the SearchView go on with its own close handling after this code.
        return false;
    }

    @Override
    public final void onMenuToggle(boolean isMenuOpened) {
        if (isMenuOpened) {
            // fabBuscar is hidden exactly when contadorText is gone.
            if (this.listActivity.contadorText.getVisibility() == View.GONE) {
                this.listActivity.fabBuscar.setVisibility(View.GONE);
            } else {
                this.listActivity.fabBuscar.setVisibility(View.VISIBLE);

            }


        } else {
            ClienteModel selected = ClienteLista.selectedCliente;
            // Closing the menu hides the whole floating menu view, not only its expanded items,
            // and turns the activity's menu items back on with setMenuItemsVisible(true).
            this.listActivity.setMenuItemsVisible(true);
            this.listActivity.menuFlotante.setVisibility(View.GONE);
        }
    }
}
