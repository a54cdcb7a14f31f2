/*
 * Handles the reply for the most-bought products. On res "1" with a non-empty productos array, it
 * turns each product that has a non-empty codigo into a ProductoMasComprado with Gson. It also
 * builds an SQL-escaped, comma-separated list of the codes and hands both to the context, which
 * must implement HelperApp.HelperCallback. Other outcomes show a toast, and the progress dialog is
 * dismissed after the try block, whatever happens inside it.
 */
package helper;

import android.database.DatabaseUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.HashMap;

import modelos.ProductoMasComprado;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductsResponseListener implements Response.Listener {
	public final HelperApp app;

	@Override
	public void onResponse(Object response) {
		JSONObject jsonObject = (JSONObject)response;
		try {
			if (jsonObject.has("res") && jsonObject.getString("res").equals("1") && jsonObject.has("productos")) {
				JSONArray productos = jsonObject.getJSONArray("productos");
				if (productos.length() != 0) {
					try {
						HashMap<String, ProductoMasComprado> products = new HashMap<>();
						Gson gson = new Gson();
						JSONObject producto;
						String codigo, codesList = "";
						for (int i = 0; i < productos.length(); i++) {
							producto = productos.getJSONObject(i);
							codigo = producto.getString("codigo");
							if (codigo != null && !codigo.equals("")) {
								// quoted, comma-separated list of product codes
								codesList += DatabaseUtils.sqlEscapeString(codigo) + ",";
								// A duplicate codigo overwrites the earlier map entry but still
								// appears twice in the code list.
								products.put(codigo, gson.fromJson(producto.toString(), ProductoMasComprado.class));
							}
						}
						if (codesList.equals("")) {
							Toast.makeText(this.app.context, "No se pudieron obtener los productos más comprados.", Toast.LENGTH_SHORT).show();
						} else {
							// Drops the trailing comma: codes A1 and B2 give "'A1','B2'," and then
							// "'A1','B2'".
							codesList = codesList.substring(0, codesList.length() - 1);
							((HelperApp.HelperCallback) this.app.context).onMostBoughtLoaded(codesList, products);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this.app.context, "No se pudieron obtener los productos más comprados.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this.app.context, "No existen productos más comprados.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this.app.context, "No se pudieron obtener los productos más comprados.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.app.progressDialog.dismiss();
	}

	public ProductsResponseListener(HelperApp app) {
		this.app = app;
	}
}
