/*
 * Dialog button listener that clears the date filter of EncuestaConsultarActivity. It sets the
 * filter button back to the accent colour, shows the full encuestas list again and empties both
 * date bounds.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EncuestaResetListener implements DialogInterface.OnClickListener {
				public final EncuestaConsultarActivity activity;

				public EncuestaResetListener(EncuestaConsultarActivity encuestaConsultarActivity) {
								activity = encuestaConsultarActivity;
				}

				@Override
				public final void onClick(DialogInterface dialogInterface, int i) {
								EncuestaConsultarActivity encuestaConsultarActivity = activity;
								encuestaConsultarActivity.filterDateButton.setColorNormalResId(R.color.colorAccent);
								encuestaConsultarActivity.showEncuestas(encuestaConsultarActivity.encuestas);
								encuestaConsultarActivity.fechaDesde = "";
								encuestaConsultarActivity.fechaHasta = "";
				}
}
