/*
 * Carries a record of text fields plus a nested ComodatoModel, filled by Gson through
 * SerializedName keys and passed between Android components as a Parcelable. No constructor is
 * declared, so every field starts null. The Creator builds an empty instance and fills its fields
 * directly, in the same order writeToParcel writes them, ending with the nested model.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Implements Parcelable directly instead of extending GenericModel. writeToParcel and the Creator
 * therefore handle every field themselves, and no parent data comes first in the Parcel.
 */
public class ComodatoConsultaModel implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("numero")
    private String numero;
    @SerializedName("fecha")
    private String fecha;
    @SerializedName("vendcod")
    private String vendcod;
    @SerializedName("vendnom")
    private String vendnom;
    @SerializedName("clicod")
    private String clicod;
    @SerializedName("clinom")
    private String clinom;
    @SerializedName("empresa")
    private String empresa;
    @SerializedName("empresainterna")
    private String empresainterna;
    @SerializedName("estado")
    private String estado;
    @SerializedName("estadoautoriza")
    private String estadoautoriza;
    @SerializedName("estadodetalle")
    private String estadodetalle;
    @SerializedName("checks")
    private String checks;
    /**
     * Nested model that nothing here gives a default, so it can be null. It is written with
     * writeParcelable, which stores its class name ahead of its data.
     */
    @SerializedName("comodatoModel")
    private ComodatoModel comodatoModel;

    // ================== getters y setters =================

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getVendcod() {
        return vendcod;
    }

    public void setVendcod(String vendcod) {
        this.vendcod = vendcod;
    }

    public String getVendnom() {
        return vendnom;
    }

    public void setVendnom(String vendnom) {
        this.vendnom = vendnom;
    }

    public String getClicod() {
        return clicod;
    }

    public void setClicod(String clicod) {
        this.clicod = clicod;
    }

    public String getClinom() {
        return clinom;
    }

    public void setClinom(String clinom) {
        this.clinom = clinom;
    }

    public String getEmpresaInterna() {
        return empresainterna;
    }

    public void setEmpresaInterna(String empresainterna) {
        this.empresainterna = empresainterna;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
    public String getChecks() {
        return checks;
    }

    public void setChecks(String checks) {
        this.checks = checks;
    }
    public ComodatoModel getComodatoModel() {
        return comodatoModel;
    }

    public void setComodatoModel(ComodatoModel comodatoModel) {
        this.comodatoModel = comodatoModel;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getEstadoAutoriza() {
        return estadoautoriza;
    }

    public void setEstadoAutoriza(String estadoautoriza) {
        this.estadoautoriza = estadoautoriza;
    }

    public String getEstadoDetalle() {
        return estadodetalle;
    }

    public void setEstadoDetalle(String estadodetalle) {
        this.estadodetalle = estadodetalle;
    }

    // ==================== parcelable ================

    public static final Parcelable.Creator<EncuestaModel> CREATOR = new Parcelable.Creator() {
        // Assigns straight into the private fields of a fresh instance, which the nested Creator
        // class is allowed to do. The sequence must match writeToParcel one for one; a missing or
        // swapped read shifts every value after it.
        public ComodatoConsultaModel createFromParcel(Parcel in) {
            ComodatoConsultaModel m = new ComodatoConsultaModel();
            m.id = in.readString();
            m.numero = in.readString();
            m.fecha = in.readString();
            m.vendcod = in.readString();
            m.vendnom = in.readString();
            m.clicod = in.readString();
            m.clinom = in.readString();
            m.empresa = in.readString();
            m.empresainterna = in.readString();
            m.estado = in.readString();
            m.estadoautoriza = in.readString();
            m.estadodetalle = in.readString();
            m.checks = in.readString();
            // ComodatoModel's class loader lets the Parcel resolve the stored class name and call
            // that class's CREATOR. If null was written, comodatoModel comes back null.
            m.comodatoModel = in.readParcelable(ComodatoModel.class.getClassLoader());
            return m;
        }

        public ComodatoConsultaModel[] newArray(int size) {

            return new ComodatoConsultaModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are among the parceled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Writes the thirteen strings in declaration order and the nested model last. The flags
        // argument i is used only when writing the nested model.
        parcel.writeString(id);
        parcel.writeString(numero);
        parcel.writeString(fecha);
        parcel.writeString(vendcod);
        parcel.writeString(vendnom);
        parcel.writeString(clicod);
        parcel.writeString(clinom);
        parcel.writeString(empresa);
        parcel.writeString(empresainterna);
        parcel.writeString(estado);
        parcel.writeString(estadoautoriza);
        parcel.writeString(estadodetalle);
        parcel.writeString(checks);
        parcel.writeParcelable(comodatoModel, i);
    }
}
