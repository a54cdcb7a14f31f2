/*
 * Empty "no" handler; declining runs no code of its own.
 */
package dialogs;

import android.content.DialogInterface;

public final class WanderNoListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
