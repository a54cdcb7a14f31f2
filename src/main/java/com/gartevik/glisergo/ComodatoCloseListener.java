/*
 * Dialog button listener that closes the ComodatoConsultar screen by finishing it, whatever button
 * index is passed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ComodatoCloseListener implements DialogInterface.OnClickListener {
				public final ComodatoConsultar consultar;

				public ComodatoCloseListener(ComodatoConsultar comodatoConsultar) {
								consultar = comodatoConsultar;
				}

				@Override
				public final void onClick(DialogInterface dialogInterface, int i) {
								consultar.finish();
				}
}
