package dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import helper.HelperApp;

/**
 * Diálogo de progreso "por favor espere" con soporte opcional cancelable.
 * Puede mostrar mensajes especiales según el estado de conectividad.
 */
public final class ProgressWaitDialog extends ProgressDialog {

    public final Context context;
    public final String title;
    public final boolean reducedConnectivity;
    public DialogCancelListener cancelCallback;

    /**
     * When reducedConnectivity is false, the longer slow-connection message is never shown.
     */
    public ProgressWaitDialog(Context context, String title, boolean reducedConnectivity) {
        super(context);
        this.context = context;
        this.title = title;
        this.reducedConnectivity = reducedConnectivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Configurar título
        setCustomTitle(HelperApp.createDialogTitle(context, title, false, false));
        setTitle(title);

        // Mensaje principal
        String message = reducedConnectivity && HelperApp.isConnectionReduced(context)
                ? "Conectividad reducida, éste proceso puede demorar más de lo habitual. Por favor espera..."
                : "Por favor espera...";

        setMessage(message);
        // Back and outside touches cannot close it. Only the optional Cancelar button can.
        setCancelable(false);

        // Botón de cancelar (opcional)
        if (cancelCallback != null) {
            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the callback runs, so the callback sees it
                    // already closed.
                    dismiss();
                    cancelCallback.onCancel();
                }
            });
        }

        // Title, message and button are set before super.onCreate so ProgressDialog builds its
        // view with them.
        super.onCreate(savedInstanceState);
    }

    /** Establece el callback que se ejecuta si el usuario toca "Cancelar". */
    public void setCancelCallback(DialogCancelListener callback) {
        this.cancelCallback = callback;
    }
}
