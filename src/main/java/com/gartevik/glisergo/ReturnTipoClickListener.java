/*
 * Ends CatalogoBaseActivity with RESULT_OK and returns its documentType under "tipo".
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class ReturnTipoClickListener implements View.OnClickListener {

    public final CatalogoBaseActivity activity;

    public ReturnTipoClickListener(CatalogoBaseActivity catalogoBaseActivity) {
        this.activity = catalogoBaseActivity;
    }

    @Override
    public final void onClick(View view) {
        final Intent data = new Intent();
        final CatalogoBaseActivity activity = this.activity;
        // The caller reads the type from the "tipo" extra of the result Intent.
        data.putExtra("tipo", activity.documentType);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
