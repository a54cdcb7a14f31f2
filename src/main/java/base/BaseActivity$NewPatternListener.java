/*
 * Opens PatronActivity so the user can define a new pattern after the old one was deleted. It
 * reaches the activity through the delete listener's optionListener.
 */
package base;

import android.content.DialogInterface;
import android.content.Intent;

import com.gartevik.glisergo.PatronActivity;

public final class BaseActivity$NewPatternListener implements DialogInterface.OnClickListener {
    public final BaseActivity$DeletePatternListener deleteListener;

    public BaseActivity$NewPatternListener(BaseActivity$DeletePatternListener baseActivity$DeletePatternListener) {
        this.deleteListener = baseActivity$DeletePatternListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.deleteListener.optionListener.activity, PatronActivity.class);
        // Passes the same "tipo" 0 and user extras that BaseActivity$PatternOptionListener sends
        // when it starts a new pattern.
        intent.putExtra("tipo", 0);
        intent.putExtra("usuario", this.deleteListener.optionListener.activity.usuario);
        // Started for a result with the activity's requestCodePatron, so the activity's result
        // handling can tell this screen's answer apart.
        this.deleteListener.optionListener.activity.startActivityForResult(intent, this.deleteListener.optionListener.activity.requestCodePatron);
    }
}
