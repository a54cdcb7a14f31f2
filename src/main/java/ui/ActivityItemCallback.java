/*
 * Connects the "Mis Actividades" row of the main menu to two gestures through ClickCallback. A
 * single click opens the "mis actividades" screen, and a double click toggles that entry as a
 * favorite. Both use the user and activity of the owning DynamicMenuFragment.
 */
package ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.clicks.ClickCallback;

import com.gartevik.glisergo.R;

import helper.HelperApp;

public final class ActivityItemCallback implements ClickCallback {
    public final DynamicMenuFragment fragment;
    public final View itemView;

    public ActivityItemCallback(DynamicMenuFragment fragment, View realitem) {
        this.itemView = realitem;
        this.fragment = fragment;
    }

    @Override
    public void onSingleClick() {
        HelperApp.openAction(
                "mis actividades",
                "",
                (AppCompatActivity) fragment.getActivity(),
                fragment.user,
                R.layout.main_act,
                null,
                null
        );
    }

    @Override
    public void onDoubleClick() {
        // Passes the row's own icon and star views, found from itemView, along with a fixed code
        // "999" and a fixed colour for this entry.
        HelperApp.toggleFavorite(
                itemView.findViewById(R.id.imgAccion), itemView.findViewById(R.id.imgEstrella),
                "mis actividades",
                "mis actividades",
                fragment.user.getPermisos().codigoempresa,
                "999",
                (AppCompatActivity) fragment.getActivity(),
                fragment.user,
                "#f89e20",
                "Mis Actividades"
        );
    }
}
