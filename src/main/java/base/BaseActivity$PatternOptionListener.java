/*
 * Reacts to a choice in the pattern options list shown by BaseActivity. Choice 0 opens
 * PatronActivity to define a pattern. Any other value opens a non-cancelable dialog asking the
 * user to confirm deleting the pattern. On "SI", BaseActivity$DeletePatternListener does the
 * deletion, and "NO" does nothing.
 */
package base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import com.gartevik.glisergo.PatronActivity;
import com.gartevik.glisergo.R;

import helper.HelperApp;

public final class BaseActivity$PatternOptionListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public BaseActivity$PatternOptionListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the list index. Every value other than 0 goes on to the delete confirmation,
        // and that includes negative button constants such as -1 for the positive button.
        if (which == 0) {
            Intent intent = new Intent(this.activity, PatronActivity.class);
            intent.putExtra("tipo", 0);
            intent.putExtra("usuario", this.activity.usuario);
            BaseActivity activity4 = this.activity;
            // The request code comes from the activity, so its result handling can match what
            // PatronActivity returns.
            activity4.startActivityForResult(intent, activity4.requestCodePatron);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this.activity.getApplicationContext(), "Confirmación", false, false));
        builder.setMessage("¿Está seguro que desea eliminar el patrón definido?");
        builder.setCancelable(false);
        builder.setPositiveButton("SI", new BaseActivity$DeletePatternListener(this));
        builder.setNegativeButton("NO", new BaseActivity$CancelPatternListener());
        Dialog progressDialog = builder.create();
        progressDialog.show();
        // The message view exists only after show(), so this lookup must stay after the call
        // above.
        TextView textView = (TextView) progressDialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(this.activity.getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
    }
}
