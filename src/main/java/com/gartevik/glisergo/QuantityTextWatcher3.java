/*
 * Reacts to edits of the wizard's fourth discount field. It swaps the field's input filters
 * through the wizard's lastDto4Index counter and trims values above 100. Above 99.99 it zeroes and
 * disables the other four discount fields and labels a duplicate as a gift; otherwise it rebuilds
 * the wizard's discountSummary. It then marks the field against that summary and, whenever the
 * quantity field has a value, recomputes the price shown in tvPrecioFinal.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;


import helper.DecimalInputFilter;
import helper.HelperApp;

import modelos.ProductMinModel;

/**
 * Watches the fourth discount field of the product dialog and keeps the other
 * discount fields, the discount summary and the final price up to date.
 */
public final class QuantityTextWatcher3 implements TextWatcher
{
	public final boolean duplicate;
	public final int position;
	public final TextView messageView;
	public final Wizard_order_3_det wizard;
	public final Context context;
	public final ProductMinModel product;
	public final View rootView;

	public QuantityTextWatcher3(Wizard_order_3_det wizard, boolean duplicate, TextView messageView, Wizard_order_3_det context, ProductMinModel product, View rootView) {
		this.wizard = wizard;
		this.duplicate = duplicate;
		// position is fixed at -1, so the position == 1 tests below never hold and only duplicate
		// chooses the message.
		this.position = -1;
		this.messageView = messageView;
		this.context = context;
		this.product = product;
		this.rootView = rootView;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public final void afterTextChanged(Editable s)
	{
		if (s.length() > 0)
		{
			String contenidoActual = wizard.dto4Field.getText().toString();

			final char primerCaracter = UiHelpers.charFromEditableEnd(s, 1, contenidoActual);

			// A dot resets the counter and puts the field's decimal filter back in place of the length
			// lock. Each later change while the text holds a dot raises it by one, and at 2 the length
			// is locked to the current length.
			if (primerCaracter == '.')
			{
				wizard.lastDto4Index = 0;
				wizard.dto4Field.setFilters(new InputFilter[]{new DecimalInputFilter()});
			}

			// While the counter is negative nothing in this block changes it, so the length lock
			// stays off until a dot resets it to 0.
			if (wizard.lastDto4Index >= 0 && contenidoActual.contains("."))
			{
				if (wizard.lastDto4Index == 2)
				{
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(s.length());
					wizard.dto4Field.setFilters(FilterArray);
				}
				wizard.lastDto4Index++;
			}

			contenidoActual = wizard.dto4Field.getText().toString();


			// A lone dot is cleared and treated as 0; setText inside a TextWatcher runs this
			// watcher again with empty text, which skips this block and only refreshes the price.
			if (contenidoActual.equals("."))
			{
				wizard.dto4Field.setText("");
				contenidoActual = "0";
			}

			final double valorConvertido = HelperApp.parseDouble(contenidoActual, true);
			if (valorConvertido > 100)
			{

				AppUtils.setTextTrimmed(wizard.dto4Field, 1, contenidoActual, 0);

				wizard.dto4Field.selectAll();

				contenidoActual = wizard.dto4Field.getText().toString();
			}

			// Rechecked on the possibly trimmed text: a value of 100 disables the other discounts,
			// while 99.99 does not.
			if (HelperApp.parseDouble(contenidoActual, true) > 99.99)
			{
				wizard.dto1Field.setText(String.valueOf(0));

				wizard.dto2Field.setText(String.valueOf(0));

				wizard.dto3Field.setText(String.valueOf(0));

				wizard.dto5Field.setText(String.valueOf(0));

				wizard.dto1Field.setEnabled(false);
				wizard.dto2Field.setEnabled(false);
				wizard.dto3Field.setEnabled(false);
				wizard.dto5Field.setEnabled(false);

				if (duplicate || position == 1)
				{
					messageView.setText("Producto Duplicado | REGALO");
				}
			}
			else
			{
				wizard.discountSummary = HelperApp.buildDiscountKey(wizard.usuario, wizard.quantityField, wizard.dto1Field, wizard.dto2Field, wizard.dto3Field, wizard.dto4Field, wizard.dto5Field);

				if (duplicate || position == 1)
				{
					messageView.setText("Producto Duplicado");
				}
			}


			HelperApp.markDiscountField(wizard.dto4Field, wizard.discountSummary, "4");
		}

		// Runs on every change, including when the discount field is emptied, as long as the
		// quantity field has a value.
		if (HelperApp.hasValue(wizard.quantityField))
		{
			HelperApp.updateFinalPrice(context, product,
				wizard.cliente,
				wizard.codigoEmpresa,
				(TextView) rootView.findViewById(R.id.tvPrecioFinal),
				AppUtils.parseDoubleText(wizard.quantityField),
				wizard.discountPct1,
				wizard.dto1Field,
				wizard.dto2Field,
				wizard.dto3Field,
				wizard.dto4Field,
				wizard.dto5Field);
		}
	}
}
