/*
 * Handles the "SI" answer when the user confirms removing the unlock pattern. It clears the
 * pattern on the activity's user, saves that user through AppDatabase and shows a short toast. It
 * then asks in a second dialog whether to define a new pattern. "SI" goes to
 * BaseActivity$NewPatternListener, which reaches the activity through this listener's
 * optionListener, and "NO" does nothing.
 */
package base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

public final class BaseActivity$DeletePatternListener implements DialogInterface.OnClickListener {
    public final BaseActivity$PatternOptionListener optionListener;

    public BaseActivity$DeletePatternListener(BaseActivity$PatternOptionListener baseActivity$PatternOptionListener) {
        this.optionListener = baseActivity$PatternOptionListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppDatabase db = AppDatabase.getInstance(this.optionListener.activity);
        // The user object is changed in place, so the activity sees the cleared pattern before the
        // save below.
        this.optionListener.activity.usuario.setPattern("");
        db.saveUsuario(this.optionListener.activity.usuario);
        Toast.makeText(this.optionListener.activity, "Patrón eliminado correctamente", Toast.LENGTH_SHORT).show();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.optionListener.activity);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this.optionListener.activity.getApplicationContext(), "Confirmación", false, false));
        builder.setMessage("¿Desea definir un patrón nuevo?");
        // Not cancelable, so the dialog can only be left through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("SI", new BaseActivity$NewPatternListener(this));
        builder.setNegativeButton("NO", new BaseActivity$KeepPatternListener());
        Dialog progressDialog = builder.create();
        progressDialog.show();
        // The message view is only looked up after show(), because the dialog builds its content
        // views when it is first shown.
        TextView messageText = (TextView) progressDialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(this.optionListener.activity.getAssets(), "fonts/coolvetica_rg.ttf");
        messageText.setTypeface(Typeface.DEFAULT);
    }
}
