/*
 * Builds the dialog text from the curve's JSON detail array when the button is tapped.
 */
package adaptadores;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import modelos.CurvaModel;

/**
 * Info button of a CurvaAdapter row: shows what the curve is made of (its detalle, a JSON array
 * of objects such as {"cantidad":"2", ...}), one line per entry.
 */
public final class CurvaInfoClickListener implements View.OnClickListener {
    public final CurvaAdapter adapter;
    public final CurvaModel curva;

    public CurvaInfoClickListener(CurvaAdapter adapter, CurvaModel curva) {
        this.adapter = adapter;
        this.curva = curva;
    }

    @Override
    public void onClick(View view) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray detalle = new JSONArray(curva.getDetalle());
            for (int i = 0; i < detalle.length(); i++) {
                JSONObject item = detalle.getJSONObject(i);
                for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Keys of one object are joined with two spaces, and a newline follows the
                    // last one, so {"cantidad":"2","talle":"M"} gives "cantidad: 2  talle: M". An
                    // empty object adds nothing.
                    text.append(key).append(": ").append(item.optString(key)).append(keys.hasNext() ? "  " : "\n");
                }
            }
        } catch (JSONException e) {
            // A parse failure keeps the lines built so far, and the dialog still opens with them.
            e.printStackTrace();
        }
        // A null listener on the positive button means the tap only dismisses the dialog.
        new AlertDialog.Builder(adapter.context).setTitle(curva.getName()).setMessage(text.toString())
                .setPositiveButton("Aceptar", null).show();
    }
}
