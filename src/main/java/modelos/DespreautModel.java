/*
 * Holds a line of codigo, detalle, cant, unidades and an int bulto, plus a listaprecio that is set
 * separately; all fields are Gson-mapped.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

public class DespreautModel {

    @SerializedName("codigo")
    private String codigo;
    @SerializedName("detalle")
    private String detalle;
    @SerializedName("cant")
    private String cant;
    @SerializedName("unidades")
    private String unidades;
    @SerializedName("bulto")
    private int bulto;
    @SerializedName("listaprecio")
    private String listaprecio;

    /**
     * The argument order puts the int bulto before unidades, unlike the field order; listaprecio
     * stays null until setListaprecio is called.
     */
    public DespreautModel(String codigo, String detalle, String cantidad, int bulto, String unidades) {
        this.codigo = codigo;
        this.detalle = detalle;
        this.cant = cantidad;
        this.unidades = unidades;
        this.bulto = bulto;
    }

    public int getBulto() {
        return bulto;
    }
    public String getCant() {
        return cant;
    }
    public String getCodigo() {
        return codigo;
    }
    public String getDetalle() { return detalle; }
    public String getListaprecio() {
        return this.listaprecio;
    }
    public String getUnidades() {
        return unidades;
    }

    /**
     * Apart from listaprecio, cant is the only value that can change after construction.
     */
    public void setCant(String cant) {
        this.cant = cant;
    }
    public void setListaprecio(String listaprecio) {
        this.listaprecio = listaprecio;
    }
}
