/*
 * Dialog button listener whose click does nothing, so tapping only triggers the dialog's default
 * dismissal.
 */
package dialogs;

import android.content.DialogInterface;

public final class NoOpClickListener4 implements DialogInterface.OnClickListener{

    public NoOpClickListener4(){
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // nothing to do.
    }
}
