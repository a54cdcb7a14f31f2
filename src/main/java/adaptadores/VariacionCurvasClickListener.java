package adaptadores;

import android.app.AlertDialog;
import android.view.View;

import java.util.Map;

import modelos.VariacionModel;

/**
 * Curve icon of a VariacionArrayAdapter row: shows how many of each curve were ordered for the
 * variation (ProductMinModel.getCurvasMap), one line per curve.
 */
public final class VariacionCurvasClickListener implements View.OnClickListener {
    public final VariacionArrayAdapter adapter;
    public final VariacionModel variacion;

    public VariacionCurvasClickListener(VariacionArrayAdapter adapter, VariacionModel variacion) {
        this.adapter = adapter;
        this.variacion = variacion;
    }

    @Override
    public void onClick(View view) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> curva : adapter.product.getCurvasMap(variacion.getCodigo()).entrySet()) {
            text.append(curva.getKey()).append(": ").append(curva.getValue()).append("\n");
        }
        new AlertDialog.Builder(adapter.context).setTitle(variacion.getName()).setMessage(text.toString())
                .setPositiveButton("Aceptar", null).show();
    }
}
