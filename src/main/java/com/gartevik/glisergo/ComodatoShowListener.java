/*
 * Validates the quantity typed into the comodato quantity dialog before it is applied to the
 * order. Once the dialog shows, onShow takes over the positive button's clicks, so the dialog
 * closes only when the code dismisses it after a valid entry. The check reads the wizard's
 * quantity field, selected row, adapter items and its validarCantidadCmd and unidadesPackCmd
 * settings. A valid nonzero quantity goes to updateQuantity with the texts captured at
 * construction, and a zero quantity goes with the wizard's current discount fields. Invalid input
 * sets an error on the field, keeps the dialog open and shows a toast.
 */
package com.gartevik.glisergo;

import java.math.BigDecimal;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;


import modelos.ProductMinModel;

/**
 * Installs the validation of the entered quantity on the positive button of the comodato quantity dialog.
 */
public final class ComodatoShowListener implements DialogInterface.OnShowListener
{
	public final Wizard_order_3_det_comodato wizard;
	/**
	 * Texts captured when the listener is built; they reach updateQuantity only when the quantity
	 * is nonzero.
	 */
	public final String boxCount, unitCount, priceText, discountText, totalText;

	public ComodatoShowListener(Wizard_order_3_det_comodato wizard, String boxCount, String unitCount,
	                     String priceText, String discountText, String totalText) {
		this.wizard = wizard;
		this.boxCount = boxCount;
		this.unitCount = unitCount;
		this.priceText = priceText;
		this.discountText = discountText;
		this.totalText = totalText;
	}

	/**
	 * Accepts anything Double.parseDouble accepts, which includes forms such as "1e3" and text
	 * with surrounding spaces, not only plain digits.
	 */
	private static boolean esNumero(String texto)
	{
		try
		{
			Double.parseDouble(texto);
			return true;
		}
		catch (NumberFormatException _ex)
		{
			return false;
		}
	}

	@Override
	public final void onShow(DialogInterface dialogo)
	{
		// Setting a listener on the button fetched after the dialog is shown replaces the default
		// handler, which would dismiss the dialog on every click.
		Button btn_ok = wizard.dialogo.getButton(DialogInterface.BUTTON_POSITIVE);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v)
			{
				boolean wantToCloseDialog = false;
				final var wizard = ComodatoShowListener.this.wizard;

				final String cantidad = wizard.cantidadEdit.getText().toString();

				final TextView identificador = (TextView) wizard.selectedView.findViewById(R.id.identificador);

				{
					// Starts valid, so the multiple check rejects only when it runs and fails; a
					// parse error in either case is logged and leaves the quantity valid.
					boolean cantidadBulto = true;
					if (wizard.validarCantidadCmd.equals("1") && !cantidad.isEmpty() && esNumero(cantidad))
					{
						String idBulto = identificador.getText().toString();

						for (ProductMinModel detalleProducto : wizard.adapter.items)
						{
							if (detalleProducto.getName() != null && detalleProducto.getIdentificador() != null)
							{
								if (detalleProducto.getIdentificador().equals(idBulto))
								{
									double cant = Double.parseDouble(cantidad);

									// unidades por bulto

									switch (wizard.unidadesPackCmd)
									{
										case "1":// incremento unidad
											try
											{
												double incremento = Double.parseDouble(detalleProducto.incremento);
												// The remainder is taken with BigDecimal to avoid
												// binary rounding: 7.5 with increment 2.5 leaves 0
												// and passes, 7 with 2.5 leaves 2 and fails, and an
												// increment of 0 always fails.
												cantidadBulto = incremento != 0 && BigDecimal.valueOf(cant).remainder(BigDecimal.valueOf(incremento)).signum() == 0;
											}
											catch (Exception _ex)
											{
												Log.e("Wizard2", "No se pudo optener el incremento unidad");
											}
											break;
										case "2": //incremento bulto
											try
											{
												// Plain double remainder: 12 with a bulto of 6
												// passes and 13 fails; a bulto of 0 gives NaN, which
												// compares as nonzero, so the quantity fails.
												cantidadBulto = !(cant % Double.parseDouble(detalleProducto.getBulto()) != 0);
											}
											catch (Exception _ex)
											{
												Log.e("Wizard2", "No se pudo optener el incremento bulto");
											}
											break;
										default:
											cantidadBulto = true;
											break;
									}
									// Only the first item whose identifier matches the selected
									// row is checked.
									break;
								}
							}
						}
					}

					if (!cantidadBulto || cantidad.isEmpty() || !esNumero(cantidad) || Double.parseDouble(cantidad) < 0)
					{
						wizard.cantidadEdit.setError("Debe ingresar una cantidad válida");
						wizard.cantidadEdit.requestFocus();
						wantToCloseDialog = true;
					}
					else
					{
						try
						{
							if (Double.parseDouble(cantidad) != 0)
							{
								wizard.updateQuantity(0, cantidad, boxCount, unitCount, priceText, discountText, totalText);

								wizard.dialogo.dismiss();
								wizard.dialogo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							}
							else
							{
								wizard.updateQuantity(0, cantidad, wizard.dto1Edit.getText().toString(), wizard.dto2Edit.getText().toString(), wizard.dto3Edit.getText().toString(), wizard.dto4Edit.getText().toString(), wizard.dto5Edit.getText().toString());

								wizard.dialogo.dismiss();
								wizard.dialogo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							}
						}
						catch (Exception ex)
						{
							// A failure here is only logged; the dialog stays open and no toast is
							// shown.
							Log.e("Wizard2", "No se pudo convertir a entero");
						}
					}
				}
				if (wantToCloseDialog)
				{
					Toast.makeText(wizard, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
