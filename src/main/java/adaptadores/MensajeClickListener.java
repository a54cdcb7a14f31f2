package adaptadores;

import android.content.Context;
import android.view.View;

import helper.HelperApp;

/**
 * The info icon beside a form: shows its informative message. option tells the screens apart
 * where a caller needs it.
 */
public final class MensajeClickListener implements View.OnClickListener {
    public final int option;
    public final Context context;
    public final String mensaje;

    public MensajeClickListener(int option, Context context, String mensaje) {
        this.option = option;
        this.context = context;
        this.mensaje = mensaje;
    }

    @Override
    public void onClick(View view) {
        HelperApp.createMessageDialog(context, mensaje, "Entendido", "").show();
    }
}
