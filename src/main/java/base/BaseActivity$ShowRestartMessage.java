/*
 * Runnable that shows a long toast telling the user to sign in again before the changes take
 * effect.
 */
package base;

import android.widget.Toast;

public final class BaseActivity$ShowRestartMessage implements Runnable {
    public final BaseActivity activity;
    public final String message;

    public BaseActivity$ShowRestartMessage(BaseActivity baseActivity) {
        this.activity = baseActivity;
        // The text is fixed here, so every instance shows the same message.
        this.message = "Deberá volver a ingresar para que se apliquen los cambios.";
    }

    @Override
    public final void run() {
        // Run on the main thread, since Toast needs a looper.
        Toast.makeText(this.activity, this.message, Toast.LENGTH_LONG).show();
    }
}
