/*
 * Turns cursor rows whose second column holds a JSON object into condition entries, each with a
 * code, a name and either a discount or a surcharge percentage. fromCursor builds the list and
 * puts a zero-adjustment "Seleccionar" entry first. The adjustment getters and toString all prefer
 * the discount when it is positive and otherwise fall back to the surcharge.
 */
package modelos;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import helper.HelperApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionModel extends GenericModel {

    @SerializedName("id_rws")
    private Number id_rws;
    @SerializedName("codigo")
    private String codigo;

    @SerializedName("nombre")
    private String nombre;
    @SerializedName("descuento")
    private Double descuento;
    @SerializedName("recargo")
    private Double recargo;
    @SerializedName("option")
    private String option;
    @SerializedName("context")
    private Context context;

    /**
     * Returns "B" only for a positive discount; a null, zero or negative discount gives "R", even
     * when recargo is zero too.
     */
    public String getTipoAjuste() {
        return descuento != null && descuento > 0 ? "B" : "R";
    }

    /**
     * Example: descuento 5.0 gives "Descuento: 5.00%", and descuento 0 with recargo 3.5 gives
     * "Recargo: 3.50%"; a null recargo in that branch is printed by Formatter as "null".
     */
    public String getDescripcionAjuste() {
        return descuento != null && descuento > 0.0
                ? String.format("Descuento: %.2f%%", descuento)
                : String.format("Recargo: %.2f%%", recargo);
    }

    /**
     * Can return null when the discount is not positive and recargo is unset, so callers must
     * null-check before unboxing, as toString does.
     */
    public Double getValorAjuste() {
        return descuento != null && descuento > 0.0
                ? descuento
                : recargo;
    }

    public String getCodigo() {
        return codigo;
    }

    public Number getIdRws() {
        return id_rws;
    }

    public String getNombre() {
        return nombre;
    }

    /**
     * The cursor must be non-null; moveToFirst rewinds it and the method leaves it open. A
     * JSONException stops parsing, prints the trace and returns the rows already parsed, without
     * the placeholder.
     */
    public static ArrayList<ConditionModel> fromCursor(Cursor cursor) {
        ArrayList<ConditionModel> lista = new ArrayList<>();
        try {
            if( cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    String json_sql = cursor.getString(1);
                    JSONObject row = new JSONObject(cursor.getString(1));
                    ConditionModel model = new ConditionModel();
                    if( row.has("id_rws") && !row.isNull("id_rws") ) { model.id_rws = row.getInt("id_rws"); }
                    if( row.has("codigo") && !row.isNull("codigo") ) { model.codigo = row.getString("codigo"); }
                    if( row.has("id_rws") && !row.isNull("id_rws") ) { model.id_rws = row.getInt("id_rws"); }
                    if( row.has("nombre") && !row.isNull("nombre") ) { model.nombre = row.getString("nombre"); }
                    if( row.has("descuento") && !row.isNull("descuento") ) { model.descuento = row.getDouble("descuento"); }
                    if( row.has("recargo") && !row.isNull("recargo") ) { model.recargo = row.getDouble("recargo"); }
                    if (row.has("empresa") && !row.isNull("empresa")) { model.empresa = row.getString("empresa"); }
                    lista.add(model);
                } while (cursor.moveToNext());
                // An empty result set gets no placeholder, so the returned list can be empty.
                if (lista.size() > 0) {
                    // placeholder entry shown first in the selection list
                    ConditionModel option = new ConditionModel();
                    // The placeholder copies id_rws and empresa from the first parsed row.
                    option.id_rws = lista.get(0).id_rws;
                    option.codigo = "000";
                    option.nombre = "Seleccionar";
                    option.descuento = 0.0;
                    option.recargo = 0.0;
                    option.empresa = lista.get(0).empresa;
                    lista.add(0,option);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lista;
    }

    public String toString() {
        //retornar el nombre y la bonificacion, de ser 0% remover dicha informacion.
        ConditionModel model = this;

        // Example: the placeholder has both adjustments at 0.0, so it shows only "Seleccionar";
        // nombre "X" with descuento 10 shows "X (" plus the HelperApp-formatted 10 plus "%
        // bonifiación)".
        if (getValorAjuste() != null && getValorAjuste() > 0) {
            Double ajuste = getValorAjuste();
            String cadena = model.nombre + " (" + HelperApp.formatNumber(this.context, ajuste) + "% " + (model.descuento != null && model.descuento > 0 ? "bonifiación" : "recargo") + ")";
            return cadena;

        } else {

            return model.nombre;
        }
    }

}
