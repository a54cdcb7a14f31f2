/*
 * On click, saves through saveIfChanged, sets RESULT_OK only if registro.saved is true afterwards,
 * and finishes the activity in both cases.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.view.View;

public final class MotivoNoCompraListener implements View.OnClickListener {
    public final MotivoNoCompraRegistro registro;

    public MotivoNoCompraListener(MotivoNoCompraRegistro registro) {
        this.registro = registro;
    }

    @Override
    public void onClick(View v) {
        registro.saveIfChanged();
        if(registro.saved) {
            registro.setResult(Activity.RESULT_OK);
        }
        registro.finish();
    }
}
