package modelos;

import com.google.gson.annotations.SerializedName;

/**
 * One order to prepare in the picking list, as the server lists it
 * (/apph/picking/consultar/comprobantes): its card shows titulo, empresa, estadonombre and fecha;
 * idweb, operacion and empresainterna ask for its detail.
 */
public class PickingPreviewModel {
    @SerializedName("id")
    public String id;
    @SerializedName("idweb")
    public String idweb;
    @SerializedName("titulo")
    public String titulo;
    @SerializedName("operacion")
    public String operacion;
    @SerializedName("empresa")
    public String empresa;
    @SerializedName("empresainterna")
    public String empresainterna;
    @SerializedName("estadonombre")
    public String estadonombre;
    @SerializedName("fecha")
    public String fecha;
}
