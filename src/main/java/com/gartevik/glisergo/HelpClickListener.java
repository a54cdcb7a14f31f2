/*
 * Click listener for the help button that opens an information dialog with usage steps for
 * selecting, editing and deleting one transfer at a time.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import dialogs.NoOpClickListener2;

/**
 * Listener del botón ayuda.
 */
public final class HelpClickListener implements View.OnClickListener
{
    /**
     * The activity serves as the dialog's context and as the source of the font assets.
     */
    public final Activity activity;

    public HelpClickListener ( Activity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick ( View view )
    {
        // Creando dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder ( activity );
        builder.setIcon ( R.mipmap.ic_info_outline_black_24dp );
        builder.setTitle ( "Modo de uso" )
                .setMessage ( "1- Seleccione la transferencia que desea editar o borrar.\n" +
                        "2- Edite o elimine la transferencia seleccionada mediante el menú superior.\n" +
                        "3- Para confirmar los cambios utilize la flecha ubicada en la parte superior izquierda.\n\n" +
                        "NOTA: Solo podrá seleccionarse de a una transferencia a la vez." );
        // The only button runs a listener with no action, so pressing it just dismisses the
        // dialog.
        builder.setPositiveButton ( "De acuerdo", new NoOpClickListener2 ( ) );

        Dialog dialog = builder.create ( );
        dialog.show( );


        // Cambiando fuente de mensaje.
        TextView messageText = (TextView)dialog.findViewById ( android.R.id.message );
        final Typeface myCustomFont = Typeface.createFromAsset ( activity.getAssets ( ), "fonts/coolvetica_rg.ttf" );
        messageText.setTypeface ( Typeface.DEFAULT );
    }
}
