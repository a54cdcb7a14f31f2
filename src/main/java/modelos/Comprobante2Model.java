/*
 * Holds a flat record of mostly text fields, an amount, counts and a list of BonificacionRecargo
 * entries, filled by Gson through SerializedName keys and passed between Android components as a
 * Parcelable. The GenericModel parent writes and reads its own share first. The default
 * constructor gives each text field a non-null start and zeroes the numbers, while remitir,
 * deta_remi and cobro keep their field initializers. writeToParcel and the Parcel constructor
 * mirror each other field by field, and cobro stays outside that pairing.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Comprobante2Model extends GenericModel {
    @SerializedName("tipo")
    public String tipo;
    @SerializedName("id")
    public String id;
    @SerializedName("idweb")
    public String idweb;
    @SerializedName("nro")
    public String nro;
    @SerializedName("tiponom")
    public String tiponom;
    @SerializedName("json")
    public String json;
    @SerializedName("jsonTodos")
    public String jsonTodos;
    @SerializedName("formulario")
    public String formulario;
    /**
     * Private with no accessor in this class. Gson still fills it by reflection, and it crosses a
     * Parcel through writeTypedList and createTypedArrayList with BonificacionRecargo.CREATOR.
     */
    @SerializedName("boniRec")
    private ArrayList<BonificacionRecargo> boniRec = new ArrayList<>();

    @SerializedName("vendedorname")
    public String vendedorname;
    @SerializedName("vendedorid")
    public String vendedorid;

    @SerializedName("clienteid")
    public String clienteid;
    @SerializedName("clientenombre")
    public String clientenombre;

    @SerializedName("fecha")
    public String fecha;
    @SerializedName("hora")
    public String hora;

    @SerializedName("empresainterna")
    public String empresainterna;
    /**
     * Boxed Double, unlike the primitive doubles below. It can hold null if JSON supplies an
     * explicit null, which matters when writeToParcel runs.
     */
    @SerializedName("importe")
    public Double importe;

    @SerializedName("empresanombre")
    public String empresanombre;
    @SerializedName("precios")
    public int precios;
    @SerializedName("operacion")
    public int operacion;
    @SerializedName("listapre")
    public String listapre;
    @SerializedName("version")
    public String version;
    @SerializedName("bonifica")
    public String bonifica;
    @SerializedName("categoria")
    public String categoria;
    @SerializedName("comment")
    public String comment;
    @SerializedName("comentariointerno")
    public String comentariointerno;

    @SerializedName("com_server")
    public String com_server;
    @SerializedName("codtra")
    public String codtra;
    @SerializedName("condition")
    public String condition;
    @SerializedName("domi")
    public String domi;
    @SerializedName("fechaentrega")
    public String fechaentrega;
    @SerializedName("remitossolicitar")
    public String remitossolicitar;
    /**
     * The "0" initializer runs before every constructor body. Unlike most fields, the default
     * constructor never reassigns it, so it stays "0" until set or unparceled.
     */
    @SerializedName("remitir")
    public String remitir="0";
    @SerializedName("deta_remi")
    public String deta_remi="0";
    @SerializedName("estado")
    public String estado;
    @SerializedName("estadonom")
    public String estadonom;
    @SerializedName("items")
    public double items;
    /**
     * Package-private, with only a getter here. It starts empty and is parceled, unlike cobro.
     */
    @SerializedName("cobrar")
    String cobrar="";

    @SerializedName("cantprod")
    public double cantprod;

    /**
     * Gson creates objects through this no-argument constructor. Keys missing from the JSON
     * therefore keep these "" and 0 defaults instead of null.
     */
    public Comprobante2Model() {
        super();
        id="";
        idweb="";
        importe=0.00;
        nro="";
        tipo="";
        tiponom="";
        fecha="";
        hora="";
        vendedorname="";
        vendedorid="";
        json="";
        jsonTodos="";
        formulario="";

        clienteid="";
        clientenombre="";
        empresainterna="";
        empresanombre="";

        precios=0;
        operacion=0;
        listapre="";
        version="";
        bonifica="";
        categoria="";
        comment="";
        comentariointerno="";

        com_server="";
        codtra="";
        condition="";
        boniRec=new ArrayList<>();
        domi="";
        fechaentrega="";
        remitossolicitar="";
        estado="";
        estadonom="";
        items=0.00;
        cobrar="";

        cantprod=0.00;

    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Writes parent fields first, then this class's fields in an order that differs from their
        // declarations (id before tipo, importe after hora). The Parcel constructor must follow
        // this order exactly.
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(idweb);
        dest.writeString(nro);
        dest.writeString(tipo);
        dest.writeString(tiponom);
        dest.writeString(fecha);
        dest.writeString(hora);
        // writeDouble unboxes importe, so it must be non-null here, or a NullPointerException is
        // thrown. The constructor's 0.00 keeps that true until a caller or a JSON null changes it.
        dest.writeDouble(importe);
        dest.writeString(vendedorname);
        dest.writeString(vendedorid);
        dest.writeString(json);
        dest.writeString(jsonTodos);
        dest.writeString(formulario);
        dest.writeString(clienteid);
        dest.writeString(clientenombre);
        dest.writeString(empresainterna);
        dest.writeString(empresanombre);
        dest.writeInt(precios);
        dest.writeInt(operacion);
        dest.writeString(listapre);
        dest.writeString(version);
        dest.writeString(bonifica);
        dest.writeString(categoria);
        dest.writeString(comment);
        dest.writeString(comentariointerno);
        dest.writeString(com_server);
        dest.writeString(codtra);
        dest.writeString(condition);
        // writeTypedList stores the size and then each element without class names. The reader
        // relies on BonificacionRecargo.CREATOR to rebuild them.
        dest.writeTypedList(boniRec);
        dest.writeString(domi);
        dest.writeString(fechaentrega);
        dest.writeString(remitossolicitar);
        dest.writeString(remitir);
        dest.writeString(deta_remi);
        dest.writeString(estado);
        dest.writeString(estadonom);
        dest.writeDouble(items);
        dest.writeString(cobrar);
        dest.writeDouble(cantprod);
    }

    /**
     * Raw Creator that routes to the Parcel constructor. newArray serves typed-array reads of this
     * type.
     */
    public static final Parcelable.Creator<Comprobante2Model> CREATOR = new Parcelable.Creator() {
        public Comprobante2Model createFromParcel( Parcel in) {
            return new Comprobante2Model(in);
        }

        public Comprobante2Model[] newArray(int size) {
            return new Comprobante2Model[size];
        }
    };

    /**
     * Field initializers run after super(parcel) and before these reads. cobro is never read here,
     * so every unparceled copy gets "" back, whatever the original held.
     */
    public Comprobante2Model(Parcel parcel) {
        super(parcel);

        id=parcel.readString();
        idweb=parcel.readString();
        nro=parcel.readString();
        tipo=parcel.readString();
        tiponom=parcel.readString();
        fecha=parcel.readString();
        hora=parcel.readString();
        // readDouble returns a primitive that is autoboxed into importe. It is therefore never
        // null right after unparceling.
        importe=parcel.readDouble();
        vendedorname=parcel.readString();
        vendedorid=parcel.readString();
        json=parcel.readString();
        jsonTodos=parcel.readString();
        formulario=parcel.readString();
        clienteid=parcel.readString();
        clientenombre=parcel.readString();
        empresainterna=parcel.readString();
        empresanombre=parcel.readString();
        precios=parcel.readInt();
        operacion=parcel.readInt();
        listapre=parcel.readString();
        version=parcel.readString();
        bonifica=parcel.readString();
        categoria=parcel.readString();
        comment=parcel.readString();
        comentariointerno=parcel.readString();
        com_server=parcel.readString();
        codtra=parcel.readString();
        condition=parcel.readString();
        // createTypedArrayList returns null when a null list was written. boniRec can therefore be
        // null here, even though both initializers start it empty.
        boniRec=parcel.createTypedArrayList(BonificacionRecargo.CREATOR);
        domi=parcel.readString();
        fechaentrega=parcel.readString();
        remitossolicitar=parcel.readString();
        remitir=parcel.readString();
        deta_remi=parcel.readString();
        estado=parcel.readString();
        estadonom=parcel.readString();
        items=parcel.readDouble();
        cobrar=parcel.readString();
        cantprod=parcel.readDouble();

    }

    // ================= getters =======================

    public String getClienteId() {
        return clienteid;
    }

    public String getCobrar(){
        return cobrar;
    }

    public String getEstado() {
        return estado;
    }

    public String getFormulario() {
        return formulario;
    }

    public String getJson() {
        return json;
    }

    public String getJsonTodos() {
        return jsonTodos;
    }

    public String getNro() {
        return nro;
    }

    public String getTipo() {
        return tipo;
    }

    public String getVendedorId() {
        return vendedorid;
    }

    // ============== setters ==================

    public void setJson(String json) {
        this.json = json;
    }

    public void setJsonTodos(String json) {
        this.jsonTodos = json;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parceled contents include no file descriptors.
        return 0;
    }

    /** Non-empty when the document can be collected ("Cobrar" among a remision's options). Not parceled. */
    @SerializedName("cobro")
    public String cobro = "";

    public String getCobro() {
        return cobro;
    }
}
