package com.gartevik.glisergo;

import android.app.Activity;
import android.view.View;

import dialogs.AppDialogs;

/**
 * Listener para el FAB (boton flotante) de la lista de descuentos que muestra el dialog de AppDialogs.
 */
public final class DescuentoAddClickListener implements View.OnClickListener
{
    /**
     * This activity is the context the help dialog is built with.
     */
    public final Activity activity;

    /**
     * Constructor
     *
     * @param activity Activity donde se encuentra la lista de descuentos.
     */
    public DescuentoAddClickListener(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Muestra el dialog de AppDialogs.
     *
     * @param v View
     */
    @Override
    public final void onClick(View v)
    {
        // Shows the usage help dialog. No discount is added from this click.
        new AppDialogs(activity).showUsageHelp();
    }
}
