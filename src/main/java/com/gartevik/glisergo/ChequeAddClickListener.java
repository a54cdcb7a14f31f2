package com.gartevik.glisergo;

import android.app.Activity;
import android.view.View;

import dialogs.AppDialogs;

/**
 * Listener para el FAB (boton flotante) de la lista de cheques que muestra el dialog de AppDialogs.
 */
public final class ChequeAddClickListener implements View.OnClickListener
{
    /**
     * This activity is the context the help dialog is built with.
     */
    public final Activity activity;

    /**
     * Constructor
     *
     * @param activity Activity donde se encuentra la lista de cheques.
     */
    public ChequeAddClickListener(Activity activity)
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
        // Shows the usage help dialog. No cheque is added from this click.
        new AppDialogs(activity).showUsageHelp();
    }
}
