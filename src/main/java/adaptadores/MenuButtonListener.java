/*
 * Handles taps on one main-menu button. A single click on an enabled item ("1") opens its action
 * and stores the item's colour in the PREF_COLOR_ICONO preferences, keyed by the action. A single
 * click on any other item shows an info dialog. A double click toggles the item as a favourite,
 * but only for an enabled item that is not "mis favoritos" and whose getMosf() is "0".
 */
package adaptadores;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartevik.glisergo.R;

import app.clicks.ClickCallback;
import helper.HelperApp;

import modelos.BotonMenuPrincipalModel;

/** Click and bind callback for a main-menu button. */
public final class MenuButtonListener implements ClickCallback {
    public final MenuAdapter adapter;
    public final modelos.BotonMenuPrincipalModel item;
    public final MenuAdapter.MenuViewHolder holder;

    public MenuButtonListener(MenuAdapter adapter,
                       modelos.BotonMenuPrincipalModel item,
                       MenuAdapter.MenuViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onSingleClick() {
        if (item.getHab().equals("1")) {
            HelperApp.openAction(item.getAcc(),
                    "",
                    adapter.context,
                    adapter.user,
                    R.layout.main_act,
                    null,
                    item.getTitC());
            SharedPreferences p = adapter.context.getSharedPreferences("PREF_COLOR_ICONO",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor e = p.edit();
            e.putString(item.getAcc(), item.getCol());
            // apply() writes asynchronously, so the stored colour may land after the action has
            // already opened.
            e.apply();
        } else {
            MenuAdapter.showInfoDialog(adapter, item);
        }
    }

    @Override
    public void onDoubleClick() {
        if (item.getHab().equals("1")) {
            // A double click on a disabled item does nothing.
            if (!item.getAcc().equals("mis favoritos") && item.getMosf().equals("0"))
                HelperApp.toggleFavorite(holder.actionImage,
                        holder.starImage,
                        item.getAcc(),
                        item.getAcc(),
                        adapter.user.getPermisos().codigoempresa,
                        "999",
                        adapter.context,
                        adapter.user,
                        item.getCol(),
                        item.getTit());
        }
    }
}
