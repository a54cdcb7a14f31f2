/*
 * Opens a popup menu of authorization options, inflated from menu_opciones_autorizaciones, and
 * passes the chosen item to a PopupMenuItemListener.
 */
package adaptadores;

import android.view.View;
import android.widget.PopupMenu;

import com.gartevik.glisergo.R;

import modelos.AutorizacionModel;

public final class AutorizacionMenuListener implements View.OnClickListener {

    public final PushNotificationAdapter adapter;
    public final PushNotificationAdapter.PushNotificationViewHolder holder;

    @Override
    public final void onClick(View view) {
        // The popup is anchored to the holder's opciones view, so it appears beside the options
        // icon of the row that was tapped.
        final PopupMenu popupMenu = new PopupMenu(adapter.activity, holder.opciones);
        popupMenu.getMenuInflater().inflate(R.menu.menu_opciones_autorizaciones, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener());
        popupMenu.show();
    }

    public AutorizacionMenuListener(PushNotificationAdapter adapter, PushNotificationAdapter.PushNotificationViewHolder viewHolder, AutorizacionModel autorizacionModel) {
        this.adapter = adapter;
        this.holder = viewHolder;
    }



}
