package dialogs;

import android.content.DialogInterface;

// Botón "no" del diálogo de confirmación
public final class ConfirmNoClickListener implements DialogInterface.OnClickListener {
    /**
     * Declining only closes the confirmation, and nothing reaches SurveyListener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
