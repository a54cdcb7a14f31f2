/*
 * Holds one remisión as an Android Parcelable that Gson fills and writes through the
 * @SerializedName keys, with client, user and Comprobante2Model sub-models nested inside and a
 * list of BonificacionRecargo entries keyed by concept. The no-argument constructor gives most
 * strings empty text and the list an empty ArrayList. The Parcel constructor and writeToParcel
 * move the GenericModel part first and then the same fields in the same order, so the two must be
 * edited together. putBonificacionRecargo and findBonificacionRecargo share the boniRec list: the
 * first inserts or replaces by concept and the second looks entries up by concept.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Modelo para el guardado de Remisiones.
 */
public class RemisionesModel extends GenericModel implements Parcelable
{
    @SerializedName("id")
    private String id;
    @SerializedName("idweb")
    private String idweb;
    @SerializedName("operacion")
    private int operacion;
    @SerializedName("date")
    private String date;
    @SerializedName("clientemodel")
    private ClienteModel clientemodel;
    @SerializedName("usuariomodel")
    private UsuarioModel usuariomodel;
    @SerializedName("comprobante2Model")
    private Comprobante2Model comprobante2Model;
    @SerializedName("comment")
    private String comment;
    @SerializedName("comentariointerno")
    private String comentariointerno;
    @SerializedName("com_server")
    private String com_server;
    @SerializedName("pendiente")
    private String pendiente;
    @SerializedName("idinterno")
    private String idinterno;
    @SerializedName("empresainterna")
    private String empresainterna;
    @SerializedName("numero")
    private String numero;
    @SerializedName("generadoEn")
    private String generadoEn;
    @SerializedName("label1")
    private String label1;
    @SerializedName("sheepingAddress")
    private String sheepingAddress;
    @SerializedName("sheepingDate")
    private String sheepingDate;
    @SerializedName("domicilioentrega")
    private String domicilioentrega;
    @SerializedName("condition")
    private String condition;
    @SerializedName("codtra")
    private String codtra;
    /**
     * totalCost and the fields from clientenombre onward are public, so callers read and assign
     * them directly; of these, only totalCost also has a getter.
     */
    @SerializedName("totalCost")
    public String totalCost;
    /**
     * Ordered list changed in place by putBonificacionRecargo; entries are matched by calling
     * equals on each stored concept, so every stored entry needs a non-null concept.
     */
    @SerializedName("boniRec")
    private ArrayList<BonificacionRecargo> boniRec;
    @SerializedName("clientenombre")
    public String clientenombre;
    @SerializedName("estadonom")
    public String estadonom;
    @SerializedName("clienteid")
    public int clienteid;
    @SerializedName("estado")
    public int estado;
    @SerializedName("rws_lat")
    public String rws_lat;
    @SerializedName("rws_lng")
    public String rws_lng;

    /**
     * Gson uses a no-argument constructor when one exists, so these values remain for any key
     * absent from the JSON. date, the three nested models, comment, comentariointerno, com_server,
     * pendiente and fechasync are not set here and start as null.
     */
    public RemisionesModel() {
        this.id = "";
        this.idweb = "";
        this.operacion = 0;
        this.idinterno = "";
        this.empresainterna = "";
        this.numero = "";
        this.generadoEn = "";
        this.label1 = "";
        this.sheepingAddress = "";
        this.sheepingDate = "";
        this.domicilioentrega = "";
        this.condition = "";
        this.codtra = "";
        this.totalCost = "";
        this.boniRec = new ArrayList<>();
        this.clienteid = 0;
        this.estado = 0;
        this.clientenombre = "";
        this.estadonom = "";
        this.rws_lat = "";
        this.rws_lng = "";
    }

    /**
     * Rebuilds the object from a Parcel filled by writeToParcel. super(in) must consume the
     * GenericModel part first, and each read below must match the type and position of its write,
     * otherwise every later field is read from the wrong offset.
     */
    public RemisionesModel(Parcel in) {
        super(in);
        id = in.readString();
        idweb = in.readString();
        operacion = in.readInt();
        date = in.readString();
        // Nested models are read with a class loader so the Parcel can locate their CREATOR; a
        // null written by writeParcelable comes back as null.
        clientemodel = in.readParcelable(ClienteModel.class.getClassLoader());
        usuariomodel = in.readParcelable(UsuarioModel.class.getClassLoader());
        comprobante2Model = in.readParcelable(Comprobante2Model.class.getClassLoader());
        comment = in.readString();
        comentariointerno = in.readString();
        com_server = in.readString();
        pendiente = in.readString();
        idinterno = in.readString();
        empresainterna = in.readString();
        numero = in.readString();
        generadoEn = in.readString();
        label1 = in.readString();
        sheepingAddress = in.readString();
        sheepingDate = in.readString();
        domicilioentrega = in.readString();
        condition = in.readString();
        codtra = in.readString();
        totalCost = in.readString();
        // Rebuilds the list through BonificacionRecargo.CREATOR; if a null list was written, this
        // returns null, not an empty list.
        boniRec = in.createTypedArrayList(BonificacionRecargo.CREATOR);
        clientenombre = in.readString();
        estadonom = in.readString();
        clienteid = in.readInt();
        estado = in.readInt();
        rws_lat = in.readString();
        rws_lng = in.readString();
    }

    /**
     * Android calls this to unparcel, for example when the model travels in an Intent extra or
     * Bundle; newArray only allocates an empty array of the requested size.
     */
    public static final Creator<RemisionesModel> CREATOR = new Creator<RemisionesModel>() {
        @Override
        public RemisionesModel createFromParcel(Parcel in) {
            return new RemisionesModel(in);
        }

        @Override
        public RemisionesModel[] newArray(int size) {
            return new RemisionesModel[size];
        }
    };

    // ********************************************************************************************//
    // Getters y Setters para BonificacionRecargo
    // ********************************************************************************************//
    public ArrayList<BonificacionRecargo> getBoniRec() {
        // Returns the live list, not a copy, so additions or removals by the caller change this
        // model and what is later parcelled.
        return boniRec;
    }

    /**
     * Replaces every entry whose concept equals the new one's, or appends the new entry when none
     * matches. The loop does not stop at the first hit, so existing duplicates are all overwritten
     * with the same object. Example: with concepts [A, B], putting a new B sets index 1 and size
     * stays 2; putting C appends it at index 2 and size becomes 3.
     */
    public void putBonificacionRecargo (BonificacionRecargo boniRec){

        Boolean encontro = false;
        for (int i = 0; i < this.boniRec.size(); ++i) {
            if (this.boniRec.get(i).getBrConcept().equals(boniRec.getBrConcept())) {
                this.boniRec.set(i,boniRec);
                encontro = true;
            }
        }

        if (!encontro) {

            this.boniRec.add(boniRec);
        }
    }

    /**
     * Scans the whole list and returns the last entry whose concept equals brConcept, or null when
     * the list is empty or nothing matches; a null brConcept matches nothing, so callers must
     * check the result for null.
     */
    public BonificacionRecargo findBonificacionRecargo (String brConcept){

        BonificacionRecargo bonificacionRecargo = null;
        for (int i = 0; i < this.boniRec.size(); ++i){
            if (this.boniRec.get(i).getBrConcept().equals(brConcept))
                bonificacionRecargo = this.boniRec.get(i);
        }

        return bonificacionRecargo;
    }
    // ********************************************************************************************//

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdWeb() {
        return idweb;
    }

    public void setIdWeb(String idweb) {
        this.idweb = idweb;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ClienteModel getClienteModel() {
        return clientemodel;
    }

    public void setClienteModel(ClienteModel clientemodel) {
        this.clientemodel = clientemodel;
    }

    public UsuarioModel getUsuarioModel() {
        return usuariomodel;
    }

    public void setUsuarioModel(UsuarioModel usuariomodel) {
        this.usuariomodel = usuariomodel;
    }

    public Comprobante2Model getComprobante2Model() {
        return comprobante2Model;
    }

    public void setComprobante2Model(Comprobante2Model comprobante2Model) {
        this.comprobante2Model = comprobante2Model;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComentarioInterno() {
        return comentariointerno;
    }

    public void setComentarioInterno(String comentariointerno) {
        this.comentariointerno = comentariointerno;
    }

    public String getComServer() {
        return com_server;
    }

    public void setComServer(String com_server) {
        this.com_server = com_server;
    }

    public String getPendiente() {
        return pendiente;
    }

    public void setPendiente(String pendiente) {
        this.pendiente = pendiente;
    }

    public String getIdInterno() {
        return idinterno;
    }

    public void setIdInterno(String idinterno) {
        this.idinterno = idinterno;
    }

    /**
     * empresainterna and generadoEn have setters but no getters, so their values leave the object
     * only through Gson and writeToParcel.
     */
    public void setEmpresaInterna(String empresainterna) {
        this.empresainterna = empresainterna;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setGeneradoEn(String generadoEn) {
        this.generadoEn = generadoEn;
    }

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public String getSheepingAddress() {
        return sheepingAddress;
    }

    public void setSheepingAddress(String sheepingAddress) {
        this.sheepingAddress = sheepingAddress;
    }

    public String getSheepingDate() {
        return sheepingDate;
    }

    public void setSheepingDate(String sheepingDate) {
        this.sheepingDate = sheepingDate;
    }

    public String getDomicilioEntrega() {
        return domicilioentrega;
    }

    public void setDomicilioEntrega(String domicilioentrega) {
        this.domicilioentrega = domicilioentrega;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /** When the remito was read from the server (not sent back, not parcelled). */
    public transient String fechasync;

    /**
     * Because this field is skipped by both Gson and the Parcel, an unparcelled copy has it null
     * and needs this setter again.
     */
    public void setFechaSync(String fechasync) {
        this.fechasync = fechasync;
    }

    public String getCodtra() {
        return codtra;
    }

    public void setCodtra(String codtra) {
        this.codtra = codtra;
    }

    public String getTotalCost() {
        return totalCost;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the GenericModel part first, then every instance field except fechasync in the
        // fixed order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(idweb);
        dest.writeInt(operacion);
        dest.writeString(date);
        // writeParcelable stores the nested class name before its data, which is why the reader
        // needs a class loader; flags are passed on so nested models get the caller's write
        // options.
        dest.writeParcelable(clientemodel, flags);
        dest.writeParcelable(usuariomodel, flags);
        dest.writeParcelable(comprobante2Model, flags);
        dest.writeString(comment);
        dest.writeString(comentariointerno);
        dest.writeString(com_server);
        dest.writeString(pendiente);
        dest.writeString(idinterno);
        dest.writeString(empresainterna);
        dest.writeString(numero);
        dest.writeString(generadoEn);
        dest.writeString(label1);
        dest.writeString(sheepingAddress);
        dest.writeString(sheepingDate);
        dest.writeString(domicilioentrega);
        dest.writeString(condition);
        dest.writeString(codtra);
        dest.writeString(totalCost);
        // writeTypedList stores the size and each element without class names, which matches
        // createTypedArrayList with BonificacionRecargo.CREATOR on the read side.
        dest.writeTypedList(boniRec);
        dest.writeString(clientenombre);
        dest.writeString(estadonom);
        dest.writeInt(clienteid);
        dest.writeInt(estado);
        dest.writeString(rws_lat);
        dest.writeString(rws_lng);
    }

    /**
     * operacion has no getter; it starts at 0 and travels as an int in the Parcel.
     */
    public void setOperacion(int operacion) {
        this.operacion = operacion;
    }
}
