/*
 * Handles the catalog page's two buttons, chosen by action: 0 loads stored per-variant curve
 * quantities into the page's curves and opens a quantity dialog, and any other value renders each
 * curve's size breakdown as HTML tables in an info dialog. Both branches read the product, curves
 * and context held by the CatalogPageFragment.
 */
package ui;

import adaptadores.VariantGridAdapter;

import android.view.View;
import android.view.WindowManager;

import dialogs.InfoDialog;
import dialogs.QuantityDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import modelos.CurvaModel;
import modelos.VariacionModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final CatalogPageFragment screen;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                VariacionModel variacion = null;

                // With variants, the one selected in the grid is used, or the first when no
                // adapter exists yet; without variants, variacion stays null and no stored
                // quantities are applied.
                if (screen.product.getVariaciones().size() > 0) {
                    VariantGridAdapter adapter = screen.variantAdapter;
                    variacion = screen.product.getVariacion(adapter != null ? adapter.selectedPosition : 0);
                }

                // A count of "0" means nothing is stored, so the JSON is not parsed.
                if (!screen.product.getNumberCurvas().equals("0")) {
                    if (variacion != null) {
                        try {
                            // Expected shape: an array of objects with "variacion" and "curvas",
                            // where "curvas" is itself a string holding an array of objects with
                            // "curva" and "cantidad".
                            JSONArray jsonArrayCount = new JSONArray(screen.product.getNumberCurvas());

                            for (int i = 0; i < jsonArrayCount.length(); i++) {
                                JSONObject data = jsonArrayCount.getJSONObject(i);

                                if (data.getString("variacion").equals(variacion.getCodigo())) {
                                    if (data.has("curvas")) {
                                        JSONArray curvas = new JSONArray(data.getString("curvas"));
                                        // Entries match curves by position, not by search: with
                                        // curves [A, B] and stored entries [A, C], only A gets its
                                        // quantity, and the loop stops at the shorter list.
                                        for (int j = 0; j < curvas.length() && j < screen.curves.size(); j++) {
                                            data = curvas.getJSONObject(j);
                                            if (data.getString("curva").equals(screen.curves.get(j).getId())) {
                                                screen.curves.get(j).setNumber(data.getString("cantidad"));
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error stops the loop; quantities already set stay, and the
                            // dialog below still opens.
                            e.printStackTrace();
                        }
                    }
                }

                QuantityDialog dialog = new QuantityDialog(this.screen.context, this.screen.product, this.screen.user, this.screen.client, variacion, this.screen.validateQuantity, this.screen.incrementFlag);
                dialog.listener = new VariationQuantityListener(this.screen, dialog);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The dialog's current window attributes are copied so that only width and height
                // change; they are applied after show().
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // Neither the back key nor a touch outside dismisses the dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                dialog.getWindow().setAttributes(lp);

                break;
            }

            default: {
                StringBuilder content = new StringBuilder("<html><body><head><style>table, th, td {border: 1px solid black;text-align: center} table {width: 100%; border-collapse: collapse;}</style></head>");

                Iterator<CurvaModel> iterator = screen.curves.iterator();

                while (iterator.hasNext()) {
                    CurvaModel item = iterator.next();

                    content.append("<p>");
                    content.append(item.getId());
                    content.append("<p><table>");

                    try {
                        // Each curve's detail is an array of objects with "talle" and "cantidad";
                        // an entry missing either is printed and skipped.
                        JSONArray curvas = new JSONArray(item.getDetalle());

                        Map<String, String> unsortedTest = new HashMap<>();

                        for (int i = 0; i < curvas.length(); i++) {
                            try {
                                JSONObject data = curvas.getJSONObject(i);
                                // A repeated size keeps the last quantity read.
                                unsortedTest.put(data.getString("talle"), data.getString("cantidad"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Sizes sorted by name
                        Map<String, String> test = new TreeMap<>(unsortedTest);

                        // The TreeMap orders sizes as strings, so "10" comes before "8"; the
                        // header and body rows below walk the same key order, which keeps each
                        // quantity under its size.
                        StringBuilder header = new StringBuilder("<thead><tr>");
                        header.append("<th>");
                        header.append("Talle");
                        header.append("</th>");

                        StringBuilder body = new StringBuilder("<tbody><tr>");
                        body.append("<th>");
                        body.append("Cant.");
                        body.append("</th>");

                        for (String my_key : test.keySet()) {
                            header.append("<th>");
                            header.append(my_key);
                            header.append("</th>");

                            body.append("<td>");
                            body.append(test.get(my_key));
                            body.append("</td>");
                        }

                        header.append("</tr></thead>");
                        body.append("</tr></tbody>");
                        content.append(header);
                        content.append(body);

                        content.append("</table>");

                        content.append("<br>");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                content.append("</html></body>");

                new InfoDialog(this.screen.context, "CURVAS", content.toString()).show();

                break;
            }
        }
    }

    public ActionClickListener(CatalogPageFragment screen, int action) {
        this.action = action;
        this.screen = screen;
    }

}
