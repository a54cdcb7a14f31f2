/*
 * Builds and shows one of two read-only dialogs for the activity's order, chosen by the mode fixed
 * at construction. Mode 0 computes totals with HelperApp.calculateTotals on a new list of the
 * items and fills an information dialog with subtotal, item count or detail, net, tax lines, total
 * and the bonification rows allowed by the order's records and the user's permissions. Any other
 * mode groups the items by totalizer, sorts each group, and sums amounts, item counts and boxes
 * per group and per consecutive run of names, listing them as labels in the header and body
 * layouts. Both dialogs close only through their single button.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import helper.HelperApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modelos.IvaModel;
import modelos.ProductMinModel;

/**
 * Click listener of the order detail screen.
 * Mode 0 shows the order information dialog, any other mode shows the totals per totalizer.
 */
public final class TotalsDialogListener implements View.OnClickListener
{
	public final int mode;
	public final Wizard_order_3_det activity;

	public TotalsDialogListener(Wizard_order_3_det activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public final void onClick(View v)
	{
		var activity = this.activity;
		switch (mode) {
			case 0: // dialogInfoTotal
			{
				final var screen = Wizard_order_3_det.screenName;

				LayoutInflater inflater = LayoutInflater.from(activity);
				// The layout is inflated anew on each click, so nothing set on these views carries
				// over from an earlier dialog.
				final View dialogo_info_details = inflater.inflate(R.layout.dialog_infototal, null);

				final TextView tvTotalActual = (TextView) dialogo_info_details.findViewById(R.id.preview_total);
				final TextView boniText = (TextView) dialogo_info_details.findViewById(R.id.bonificaporc_txt);
				final TextView boniValue = (TextView) dialogo_info_details.findViewById(R.id.preview_bonificaporc);
				final TextView cantItemsValue = (TextView) dialogo_info_details.findViewById(R.id.preview_items);
				final TextView textCantItems = (TextView) dialogo_info_details.findViewById(R.id.items_txt);
				final TextView tvSubtotal = (TextView) dialogo_info_details.findViewById(R.id.preview_subtotal);
				final TextView tvNeto = (TextView) dialogo_info_details.findViewById(R.id.preview_neto);
				final TextView tvImpInt = (TextView) dialogo_info_details.findViewById(R.id.preview_impinternos);
				final TextView tvIva = (TextView) dialogo_info_details.findViewById(R.id.preview_iva21_imp);
				final TextView ivaTxt = (TextView) dialogo_info_details.findViewById(R.id.iva_imp_txt2);

				// The net and subtotal rows are made visible before the company-type check, which
				// may hide the bonification and IVA rows.
				StringViewUtils.setViewsVisibility(dialogo_info_details, R.id.li_neto, View.VISIBLE, R.id.li_subtotal, View.VISIBLE);
				((TextView) dialogo_info_details.findViewById(R.id.total_txt)).setText(String.format("TOTAL %s", activity.currency.getAcronym()));

				final LinearLayout li_bonif_cond = (LinearLayout) dialogo_info_details.findViewById(R.id.li_bonificacion_cond);
				final TextView bonifica_cond_txt = (TextView) dialogo_info_details.findViewById(R.id.tw_bonifica_cond);
				final TextView bonifica_cond_value = (TextView) dialogo_info_details.findViewById(R.id.tw_bonifica_cond_value);

				// For company types containing "cliente dos" or "cliente tres" but not
				// "clienteuno", the bonification and IVA rows start hidden; the bonification row
				// can still be shown again below when a general bonification applies, since that
				// step runs later.
				if (!activity.tipoEmpresa.contains("clienteuno"))
				{
					if (activity.tipoEmpresa.contains("cliente dos") || activity.tipoEmpresa.contains("cliente tres"))
					{
						StringViewUtils.setViewsVisibility(dialogo_info_details, R.id.libon, View.GONE, R.id.li_iva, View.GONE);
					}
				}

				// BUILD TOTALES
				final Hashtable<String, Object> totales = HelperApp.calculateTotals(activity, new ArrayList<>(activity.items), activity.bonificaciones, false, false, activity.currency.getSymbol());

				// Each amount is shown as the currency symbol followed by the formatted number.
				final StringBuilder subtotalText = new StringBuilder();
				tvSubtotal.setText(subtotalText.append(activity.currency.getSymbol()).append(HelperApp.formatNumber(activity, (Double) totales.get("KEY_SUBTOTAL"))).toString());

				// A single curve product is enough to switch the items row to the "Detalle:" label
				// with the detail text built from KEY_Q.
				boolean haveSupply = false;
				for (ProductMinModel item : activity.items)
				{
					if (item.hasCurvas())
					{
						haveSupply = true;
						break;
					}
				}
				if (haveSupply)
				{
					textCantItems.setText("Detalle:");
					cantItemsValue.setText(HelperApp.buildItemsSummary(String.valueOf(totales.get("KEY_Q")), activity.items));
				}
				else
				{
					cantItemsValue.setText(String.valueOf(totales.get("KEY_Q")));
				}
				// KEY_IVA_TYPE chooses the layout: IVA_2 shows the amount without tax as both net
				// and total and hides the tax row; any other value lists each tax rate.
				String tipo_iva = (String) totales.get("KEY_IVA_TYPE");

				if (tipo_iva.equals("IVA_2"))
				{
					final StringBuilder netoText = new StringBuilder();
					tvNeto.setText(netoText.append(activity.currency.getSymbol()).append(HelperApp.formatNumber(activity, (Double) totales.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P"))).toString());
					final StringBuilder totalText = new StringBuilder();
					tvTotalActual.setText(totalText.append(activity.currency.getSymbol()).append(HelperApp.formatNumber(activity, (Double) totales.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P"))).toString());
					dialogo_info_details.findViewById(R.id.li_iva).setVisibility(View.GONE);
				}
				else if (!tipo_iva.equals("IVA_2"))
				{
					boolean ivaHasNot0 = false;
					// Each rate adds one line to the title view and one to the value view, joined
					// by newlines, so with two rates both views hold two lines that line up; "%%"
					// prints a literal percent sign.
					ArrayList<IvaModel> ivas = (ArrayList<IvaModel>) totales.get("KEY_IVA_ALL");

					String ivaTitulo = "";
					String ivaValores = "";
					for (int i = 0; i < ivas.size(); i++) {
						if (i > 0)
						{
							ivaTitulo = UiHelpers.concatTwo(ivaTitulo, "\n");
							ivaValores = UiHelpers.concatTwo(ivaValores, "\n");
						}
						ivaTitulo = StringViewUtils.appendFormattedArgs("IVA %s%%:",
							new Object[] {HelperApp.formatNumber(activity, ivas.get(i).getPercentage())},
							StringViewUtils.newBuilder(ivaTitulo));
						ivaValores = StringViewUtils.appendFormattedArgs(activity.currency.getSymbol() + "%s",
							new Object[] {HelperApp.formatNumber(activity, ivas.get(i).getValue())},
							StringViewUtils.newBuilder(ivaValores));
						if (ivas.get(i).getPercentage() != 0) ivaHasNot0 = true;
					}

					ivaTxt.setText(ivaTitulo);
					tvIva.setText(ivaValores);

					// When every rate is 0 both tax views are hidden, while the row around them
					// keeps its visibility.
					if (!ivaHasNot0)
					{
						ivaTxt.setVisibility(View.GONE);
						tvIva.setVisibility(View.GONE);
					}

					final StringBuilder netoText = new StringBuilder();
					tvNeto.setText(netoText.append(activity.currency.getSymbol()).append(HelperApp.formatNumber(activity, (Double) totales.get("KEY_NETO"))).toString());
					final StringBuilder totalText = new StringBuilder();
					tvTotalActual.setText(totalText.append(activity.currency.getSymbol()).append(HelperApp.formatNumber(activity, (Double) totales.get("KEY_TOTAL"))).toString());
				}


				// Without an order object both bonification rows keep the visibility set by the
				// layout and the company-type check.
				if (activity.pedido != null)
				{
					// && binds tighter than ||, so the general bonification shows when any of
					// records 001, 101 or 201 exists and its matching permission is not "0".
					if (activity.pedido.findBoniRec("001") != null && !activity.usuario.getPermisos().p_pedidos_bonificacion.equals("0") || activity.pedido.findBoniRec("101") != null && !activity.usuario.getPermisos().getBonificacion2().equals("0") || activity.pedido.findBoniRec("201") != null && !activity.usuario.getPermisos().getBonificacion3().equals("0"))
					{
						// a general bonification applies to the order
						dialogo_info_details.findViewById(R.id.libon).setVisibility(View.VISIBLE);

						// BUILD TEXT
						boniText.setText(boniText.getText().toString().replace("%s", activity.buildBonifText()));
						final StringBuilder boniGenText = new StringBuilder();
						boniValue.setText(boniGenText.append(activity.currency.getSymbol()).append(HelperApp.formatNumber(activity, (Double) totales.get("KEY_BONI_GEN"))).toString());
					}
					else
					{
						dialogo_info_details.findViewById(R.id.libon).setVisibility(View.GONE);
					}
					// The sale-condition row needs record 002 with a nonzero percentage and a tax
					// type other than IVA_2; type "B" labels it a bonification, any other type a
					// surcharge, and its amount is shown without sign.
					if (activity.pedido.findBoniRec("002") != null && activity.pedido.findBoniRec("002").getBrPercentage() != 0 && !tipo_iva.equals("IVA_2"))
					{
						li_bonif_cond.setVisibility(View.VISIBLE);
						String bonifRecargo = "Rec. Cond. Venta (%s%%): ";
						if (activity.pedido.findBoniRec("002").getBrType().equals("B"))
						{
							bonifRecargo = "Boni. Cond. Venta (%s%%): ";
						}
						bonifica_cond_txt.setText(String.format(bonifRecargo, HelperApp.formatNumber(activity, activity.pedido.findBoniRec("002").getBrPercentage())));
						UiHelpers.formatToView("%s",
							new Object[] {HelperApp.formatNumber(activity, Math.abs((double) totales.get("KEY_BONI_COND")))},
							new StringBuilder().append(activity.currency.getSymbol()),
							bonifica_cond_value);
					}
					else
					{
						li_bonif_cond.setVisibility(View.GONE);
					}
				}

				AlertDialog.Builder dialogo_info = new AlertDialog.Builder(activity);
				dialogo_info.setView(dialogo_info_details);
				dialogo_info.setIcon(R.mipmap.ic_info_outline_black_24dp);
				dialogo_info.setCustomTitle(HelperApp.createDialogTitle(activity, "Información", false, false));
				// The back key and outside touches do not close the dialog; the positive button,
				// whose listener does nothing, closes it through the dialog's default behaviour.
				dialogo_info.setCancelable(false);
				dialogo_info.setPositiveButton(activity.getString(R.string.txt_bonificacion_info_btn1), new NoOpClickListener6());
				final Dialog dialog = dialogo_info.create();


				// BUILD AND SHOW ALTERT
				dialog.show();

				// The message view is looked up only after show and is null-checked before its
				// typeface is set.
				TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
				Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
				if (messageText != null) messageText.setTypeface(Typeface.DEFAULT);
				break;
			}
			default: // dialogTotales
				{
					final var screen1 = Wizard_order_3_det.screenName;

					LayoutInflater inflaterTotales = LayoutInflater.from(activity);
					final View dialog_totales = inflaterTotales.inflate(R.layout.cantidad_importe_cajas, null);

					LinearLayout li_header = (LinearLayout) dialog_totales.findViewById(R.id.li_header);
					LinearLayout li_body = (LinearLayout) dialog_totales.findViewById(R.id.li_body);

					// Array de totales y mapeo de items por totalizador
					final ArrayList<String> categorias = new ArrayList<>(); // header
					final ArrayList<Double> totalesPorCategoria = new ArrayList<>(); //total de cada totalizador
					final ArrayList<Double> subTotalesPorCategoria = new ArrayList<>(); // unidades/bultos de cada totalizador
					final ArrayList<List<ProductMinModel>> itemsPorTotalizador = new ArrayList<>(); //body
					final ArrayList<String> cajasPorCategoria = new ArrayList<>(); //campos
					final ArrayList<Integer> cantidadTotalPorTotalizador = new ArrayList<>(); //cant. de cada item


					int cant_items_total = 0;

					LinkedHashMap<String, List<ProductMinModel>> totalizadores = new LinkedHashMap<>();
					// Only element 0 of the returned array, the grouped map, is used; it replaces
					// the empty map that was passed in.
					final Object[] Bs = activity.helperApp.groupProducts(totalizadores, activity.items, activity.totalizadorMode, activity.camposTotalizadores);

					totalizadores = (LinkedHashMap<String, List<ProductMinModel>>) Bs[0];

					// mapa holds the key of the tt-th group, and nuevo_orden_por_totalizador holds
					// the run lines of group tt, stored only when its last run has a non-empty
					// name.
					LinkedHashMap<Integer, String> mapa = new LinkedHashMap();

					LinkedHashMap<Integer, List<String>> nuevo_orden_por_totalizador = new LinkedHashMap<>();

					for (int tt = 0; tt < totalizadores.size(); tt++)
					{
						List<ProductMinModel> reg = new ArrayList<>();
						int cnt = 0;
						// Walks the entries up to the tt-th one, relying on the LinkedHashMap's
						// insertion order so that index tt matches the category lists filled
						// below.
						for (Map.Entry<String, List<ProductMinModel>> entry : totalizadores.entrySet())
						{
							if (cnt == tt)
							{
								reg = entry.getValue();

								mapa.put(tt, entry.getKey());
								break;
							}
							cnt++;
						}

						String a1 = "";
						if (totalizadores.size() > 0)
						{
							// The group title comes from the group's first product, so each group
							// must hold at least one product.
							a1 = HelperApp.getGroupTitle(totalizadores.get(mapa.get(tt)).get(0), activity.totalizadorMode, activity.camposTotalizadores);
						}
						// reg is the list stored in the map, so this sorts it in place. Sorting by
						// the totalizer level makes items that share a name adjacent, since the grouping below
						// merges only consecutive runs.
						Collections.sort(reg, activity.comparatorByTotalizador);

						categorias.add(a1);
						itemsPorTotalizador.add(reg);
						// The box sum is kept as a number for the grand total and as formatted
						// text for the category.
						final double cajas = HelperApp.sumBoxes(activity, reg);
						subTotalesPorCategoria.add(cajas);
						cajasPorCategoria.add(activity.formatCajas(cajas));

						ArrayList<ProductMinModel> agrupado = new ArrayList<ProductMinModel>();
						ArrayList<String> detallado = new ArrayList<String>();
						double precio_acum_agrup = 0;
						double mm = 0;
						double mmTOTAL = 0;
						String nombre_ind = "";
						String NOMBRE_IND = "";
						String aagrupar = "";
						for (int i = 0; i < reg.size(); i++)
						{
							NOMBRE_IND = "";
							// NOMBRE_IND is the run name: mode "1" takes the header value for the
							// character at index 1 of camposTotalizadores, mode "2" the one at
							// index 2, and any other mode leaves it empty.
							if (!activity.totalizadorMode.equals(""))
							{
								switch (activity.totalizadorMode)
								{
									case "1":
										NOMBRE_IND = HelperApp.getHeaderValue(activity.camposTotalizadores.substring(1, 2), reg.get(i));
										break;
									case "2":
										NOMBRE_IND = HelperApp.getHeaderValue(activity.camposTotalizadores.substring(2, 3), reg.get(i));
										break;
								}
							}

							// Curve products and products with variations count their units;
							// plain items count as 1.
							if (reg.get(i).hasCurvas())
							{
								cantidadTotalPorTotalizador.add(reg.get(i).countUnits());
								cant_items_total = cant_items_total + reg.get(i).countUnits();
							}
							else
							{
								if (reg.get(i).getVariaciones().size() == 0)
								{
									cantidadTotalPorTotalizador.add(1);
									cant_items_total++;
								}
								else
								{
									cantidadTotalPorTotalizador.add(reg.get(i).countUnits());
									cant_items_total = cant_items_total + reg.get(i).countUnits();
								}
							}
							// The first item opens the first run, so it never triggers a flush.
							if (i == 0)
							{
								nombre_ind = NOMBRE_IND;
							}

							if (NOMBRE_IND.equals(nombre_ind))
							{
								agrupado.add(reg.get(i));
							}
							else
							{
								// A name change flushes the previous run before this item's amount
								// is added, so that run's total excludes it and the new run starts
								// with this item. Names A, A, B flush run A when B arrives and
								// flush run B after the loop.
								aagrupar = StringViewUtils.newBuilderPair(nombre_ind, ": ").append(activity.currency.getSymbol()).append(HelperApp.formatNumber(activity, precio_acum_agrup)).append(" | ").append(activity.buildItemsCountText(agrupado)).append(activity.formatCajas(HelperApp.sumBoxes(activity, agrupado))).toString();
								detallado.add(aagrupar);
								precio_acum_agrup = 0;
								agrupado = new ArrayList<ProductMinModel>();
								agrupado.add(reg.get(i));
							}

							// The amount is number times description, both parsed as numbers; for
							// example "10" and "3" give 30. An item whose text does not parse adds
							// nothing to either total.
							try
							{
								mm = Double.parseDouble(reg.get(i).getNumber()) * Double.parseDouble(reg.get(i).getDescription());

								mmTOTAL = mm + mmTOTAL;
								precio_acum_agrup = precio_acum_agrup + mm;
							}
							catch (Exception _ex)
							{
							}
							nombre_ind = NOMBRE_IND;
						}
						// mmTOTAL restarts for each group, so this is the group's own amount,
						// while cant_items_total keeps counting across all groups.
						totalesPorCategoria.add(mmTOTAL);

						// Flushes the last run; when its name is empty, for instance in any mode
						// other than "1" or "2", no run lines are stored for the group.
						if (!nombre_ind.equals(""))
						{
							aagrupar = StringViewUtils.newBuilderPair(nombre_ind, ": ").append(activity.currency.getSymbol()).append(HelperApp.formatNumber(activity, precio_acum_agrup)).append(" | ").append(activity.buildItemsCountText(agrupado)).append(activity.formatCajas(HelperApp.sumBoxes(activity, agrupado))).toString();
							detallado.add(aagrupar);

							nuevo_orden_por_totalizador.put(tt, detallado);
						}
					}

					// construccion textview header, body y footer del dialog totalizadores
					double TOT = 0;
					double CJS = 0;
					// TOT and CJS accumulate the per-group amounts and box counts for the closing
					// TOTAL line.
					for (int i = 0; i < categorias.size(); i++)
					{
						TOT += totalesPorCategoria.get(i);
						CJS += subTotalesPorCategoria.get(i);
						final String desc_completa = categorias.get(i) + ": " + activity.currency.getSymbol() + HelperApp.formatNumber(activity, totalesPorCategoria.get(i)) + " | " + activity.buildItemsCountText(itemsPorTotalizador.get(i)) + activity.formatCajas(HelperApp.sumBoxes(activity, itemsPorTotalizador.get(i)));

						// The same category line goes to the header and, with different layout
						// arguments, to the body, where its run lines follow it.
						activity.addLabel(li_header, desc_completa, 13, Typeface.BOLD, 0, 0);

						activity.addLabel(li_body, desc_completa, 12, Typeface.BOLD, 10, 20);

						if (nuevo_orden_por_totalizador.get(i) != null)
						{
							for (String linea : nuevo_orden_por_totalizador.get(i))
							{
								activity.addLabel(li_body, linea, 10, Typeface.NORMAL, 30, 0);
							}
						}
					}
					// The closing line shows the grand amount, the item count gathered above,
					// where curve or variation products add their units, and the formatted box
					// sum.
					activity.addLabel(li_header, "TOTAL: " + activity.currency.getSymbol() + HelperApp.formatNumber(activity, TOT) + " | Items: " + cant_items_total + activity.formatCajas(CJS), 13, Typeface.BOLD, 0, 10);

					if (!activity.tipoEmpresa.contains("opcion1"))
					{
						activity.tipoEmpresa.contains("rwsdemo");
					}

					AlertDialog.Builder dialogo_aaa = new AlertDialog.Builder(activity);
					dialogo_aaa.setView(dialog_totales);
					dialogo_aaa.setIcon(R.mipmap.ic_info_outline_black_24dp);
					dialogo_aaa.setCustomTitle(HelperApp.createDialogTitle(activity, "TOTALES", false, false));
					dialogo_aaa.setCancelable(false);


					// As in mode 0, only this button closes the dialog, and its listener does
					// nothing more.
					dialogo_aaa.setPositiveButton(activity.getString(R.string.txt_bonificacion_info_btn1), new NoOpDialogListenerThree());

					final Dialog dialogg = dialogo_aaa.create();
					dialogg.show();

					Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
					TextView messageText = (TextView) dialogg.findViewById(android.R.id.message);
					if (messageText != null) messageText.setTypeface(Typeface.DEFAULT);
				}
				break;
		}
	}
}
