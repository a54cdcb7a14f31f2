/*
 * Holds one order as a Gson-mapped data object that can also travel between Android components as
 * a Parcelable. Gson fills the annotated fields by their JSON keys. The Parcel constructor and
 * writeToParcel copy the same fields in one fixed sequence after the GenericModel part, so the two
 * must stay in step field for field. The BonificacionRecargo list is kept keyed by its concept
 * through addBoniRec, findBoniRec and removeBoniRecDefault. The other members are plain accessors
 * over the fields, and PendingModel decodes this class from stored JSON to list pending orders.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class PedidoModel extends GenericModel {

    /**
     * Android rebuilds orders from a Parcel through this creator, which hands the Parcel to the
     * Parcel constructor; newArray only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<PedidoModel> CREATOR = new Parcelable.Creator<PedidoModel>() {
        @Override
        public PedidoModel createFromParcel(Parcel in) {
            return new PedidoModel(in);
        }

        @Override
        public PedidoModel[] newArray(int size) {
            return new PedidoModel[size];
        }
    };

    @SerializedName("state")
    public String state = "";

    /**
     * Amounts such as totalCost and discount are held as text and default to "0", so an order
     * built empty still carries a numeric-looking value; PendingModel copies totalCost into the
     * pending row's number.
     */
    @SerializedName("totalCost")
    public String totalCost = "0";

    @SerializedName("comment")
    public String comment = "";

    @SerializedName("label1")
    public String label1 = "";

    @SerializedName("nombreEmpresa")
    public String nombreEmpresa = "";

    @SerializedName("condition")
    public String condition = "";

    @SerializedName("discount")
    public String discount = "0";

    @SerializedName("sheepingAddress")
    public String sheepingAddress = "";

    @SerializedName("sheepingFinalAddress")
    public String sheepingFinalAddress = "";

    @SerializedName("sheepingDate")
    public String sheepingDate = "";

    /**
     * Stamped with the device's Date.toString() when the object is built; JSON or a Parcel that
     * carries a date overwrites it afterwards.
     */
    @SerializedName("date")
    public String date = new Date().toString();

    /**
     * cliente, usuario and productMinModel start as empty objects and a zero-length array, so a
     * freshly built order hands out non-null values until JSON or a Parcel replaces them.
     */
    @SerializedName("cliente")
    public ClienteModel cliente = new ClienteModel();

    @SerializedName("usuario")
    public UsuarioModel usuario = new UsuarioModel();

    @SerializedName("productMinModel")
    public ProductMinModel[] productMinModel = new ProductMinModel[0];

    /**
     * No initializer, so it is null until set; Parcel's writeByteArray and createByteArray carry a
     * null array through as null.
     */
    @SerializedName("imagenPreview")
    public byte[] imagenPreview;

    /**
     * PendingModel shows this value as the name of a pending order row.
     */
    @SerializedName("nroPedido")
    public String nroPedido = "";

    @SerializedName("remitir")
    private String remitir = "0";

    @SerializedName("data_remi")
    private String data_remi = "0";

    @SerializedName("domicilioentrega")
    public String domicilioentrega = "";

    @SerializedName("domiciliofinal")
    public String domiciliofinal = "";

    @SerializedName("id")
    public String id = "";

    @SerializedName("idinterno")
    public String idinterno = "";

    @SerializedName("totalitems")
    public int totalitems = 0;

    /**
     * bonifica and bonificaprice have no initializer and stay null until set; Parcel's writeString
     * and readString carry null through unchanged.
     */
    @SerializedName("bonifica")
    private String bonifica;

    @SerializedName("bonificaprice")
    private String bonificaprice;

    @SerializedName("modifbonifica")
    private int modifbonifica;

    @SerializedName("empresainterna")
    private String empresainterna = "";

    /**
     * Goes through the Parcel as a byte, 1 for true and 0 for false, and is read back as true for
     * any non-zero byte.
     */
    @SerializedName("isacopio")
    private boolean isacopio = false;

    @SerializedName("mensaje")
    private String mensaje = "";

    @SerializedName("reenvio")
    private int reenvio = 0;

    @SerializedName("passtockpedfc")
    private String passtockpedfc = "";

    @SerializedName("com_server")
    private String com_server = "";

    @SerializedName("comentariointerno")
    private String comentariointerno = "";

    @SerializedName("trazabilidad")
    private String trazabilidad = "";

    @SerializedName("passdtomax")
    private String passdtomax = "";

    @SerializedName("pendiente")
    private String pendiente = "";

    @SerializedName("estadoautoriza")
    private String estadoautoriza = "0";

    @SerializedName("estadodetalle")
    private String estadodetalle = "";

    @SerializedName("obsautoriza")
    private String obsautoriza = "";

    @SerializedName("detalle")
    private String detalle = "";

    @SerializedName("user")
    private String user = "";

    @SerializedName("codtra")
    private String codtra = "";

    @SerializedName("formnuecli")
    private String formnuecli = "";

    @SerializedName("color")
    private String color = "";

    /**
     * Orders built on the device default to the text "APP"; JSON or a Parcel that carries an
     * origen replaces it.
     */
    @SerializedName("origen")
    private String origen = "APP";

    /**
     * When filled only through addBoniRec, it holds at most one entry per non-null concept;
     * entries with a null concept can repeat.
     */
    @SerializedName("boniRec")
    private ArrayList<BonificacionRecargo> boniRec = new ArrayList<>();

    /**
     * Defaults to the text of an empty JSON array and is kept as a string, never parsed in this
     * class.
     */
    @SerializedName("promociones")
    private String promociones = "[]";

    @SerializedName("camposdinamicos")
    private String camposdinamicos = "";

    /**
     * Used when an order is built in code; Gson also uses a no-arg constructor when one exists, so
     * fields absent from the JSON keep the defaults set above.
     */
    public PedidoModel(){
        super(0);
    }

    /**
     * Reads the fields in exactly the sequence writeToParcel writes them, after GenericModel has
     * read its own part; adding or moving a field in one method but not the other shifts every
     * later read onto the wrong value.
     */
    public PedidoModel(Parcel in) {

        super(in);

        this.state = in.readString();
        this.totalCost = in.readString();
        this.date = in.readString();
        this.condition = in.readString();
        this.discount = in.readString();
        this.sheepingAddress = in.readString();
        this.sheepingFinalAddress = in.readString();
        this.sheepingDate = in.readString();
        this.comment = in.readString();
        this.label1 = in.readString();
        this.nombreEmpresa = in.readString();

        // The class loaders let the Parcel find the concrete classes of the nested objects while
        // reading them back.
        this.cliente = in.readParcelable(ClienteModel.class.getClassLoader());
        this.usuario = in.readParcelable(UsuarioModel.class.getClassLoader());
        // Each element is rebuilt through ProductMinModel.CREATOR, and the array length comes from
        // the Parcel.
        this.productMinModel = in.createTypedArray(ProductMinModel.CREATOR);

        this.imagenPreview = in.createByteArray();

        this.nroPedido = in.readString();
        this.domicilioentrega = in.readString();
        this.domiciliofinal = in.readString();
        this.id = in.readString();
        this.idinterno = in.readString();
        this.totalitems = in.readInt();
        this.bonifica = in.readString();
        this.bonificaprice = in.readString();
        this.modifbonifica = in.readInt();
        this.empresainterna = in.readString();
        this.isacopio = in.readByte() != 0;
        this.mensaje = in.readString();
        this.reenvio = in.readInt();
        this.passtockpedfc = in.readString();
        this.com_server = in.readString();
        this.comentariointerno = in.readString();
        this.trazabilidad = in.readString();
        this.passdtomax = in.readString();
        this.pendiente = in.readString();
        this.estadoautoriza = in.readString();
        this.estadodetalle = in.readString();
        this.obsautoriza = in.readString();
        this.detalle = in.readString();
        this.user = in.readString();
        this.codtra = in.readString();
        this.formnuecli = in.readString();
        this.color = in.readString();
        this.origen = in.readString();
        // Rebuilt as a new list through BonificacionRecargo.CREATOR, replacing the empty list that
        // the field initializer set before this body ran.
        this.boniRec = in.createTypedArrayList(BonificacionRecargo.CREATOR);
        this.remitir = in.readString();
        this.data_remi = in.readString();
        this.promociones = in.readString();
        this.camposdinamicos = in.readString();

    }

    /**
     * Zero means the parcelled contents hold no file descriptors needing special handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The superclass part goes first because the Parcel constructor calls super(in) before
        // reading any field of this class.
        super.writeToParcel(dest, flags);

        dest.writeString(this.state);
        dest.writeString(this.totalCost);
        dest.writeString(this.date);
        dest.writeString(this.condition);
        dest.writeString(this.discount);
        dest.writeString(this.sheepingAddress);
        dest.writeString(this.sheepingFinalAddress);
        dest.writeString(this.sheepingDate);
        dest.writeString(this.comment);
        dest.writeString(this.label1);
        dest.writeString(this.nombreEmpresa);
        dest.writeParcelable(this.cliente, flags);
        dest.writeParcelable(this.usuario, flags);
        // Pairs with createTypedArray in the constructor: elements are written without their class
        // name, so the reader must know them to be ProductMinModel.
        dest.writeTypedArray(this.productMinModel, flags);
        dest.writeByteArray(imagenPreview);
        dest.writeString(this.nroPedido);
        dest.writeString(this.domicilioentrega);
        dest.writeString(this.domiciliofinal);
        dest.writeString(this.id);
        dest.writeString(this.idinterno);
        dest.writeInt(this.totalitems);
        dest.writeString(this.bonifica);
        dest.writeString(this.bonificaprice);
        dest.writeInt(this.modifbonifica);
        dest.writeString(this.empresainterna);
        dest.writeByte((byte) (this.isacopio ? 1 : 0));
        dest.writeString(this.mensaje);
        dest.writeInt(this.reenvio);
        dest.writeString(this.passtockpedfc);
        dest.writeString(this.com_server);
        dest.writeString(this.comentariointerno);
        dest.writeString(this.trazabilidad);
        dest.writeString(this.passdtomax);
        dest.writeString(this.pendiente);
        dest.writeString(this.estadoautoriza);
        dest.writeString(this.estadodetalle);
        dest.writeString(this.obsautoriza);
        dest.writeString(this.detalle);
        dest.writeString(this.user);
        dest.writeString(this.codtra);
        dest.writeString(this.formnuecli);
        dest.writeString(this.color);
        dest.writeString(this.origen);
        // Pairs with createTypedArrayList and BonificacionRecargo.CREATOR in the constructor.
        dest.writeTypedList(boniRec);
        dest.writeString(this.remitir);
        dest.writeString(this.data_remi);
        dest.writeString(this.promociones);
        dest.writeString(this.camposdinamicos);

    }

    /**
     * Replaces every entry whose concept equals the new one's and appends only when nothing
     * matched. A null concept never matches, so such an entry is always appended. Example: with
     * concepts [001, 002], adding a 002 entry overwrites index 1 and the size stays 2; adding a
     * 003 entry then makes the size 3.
     */
    public void addBoniRec(BonificacionRecargo BoniRec){
        int actualizado=0;
        for (int i = 0; i < boniRec.size(); i++) {
            if (BoniRec.getBrConcept() != null && BoniRec.getBrConcept().equals(boniRec.get(i).getBrConcept())) {
                boniRec.set(i, BoniRec);
                actualizado = 1;
            }
        }
        if (actualizado==0){
            boniRec.add(BoniRec);
        }
    }

    /**
     * Scans the whole list without stopping, so when several entries share the concept the last
     * one is returned; a null concept or no match gives null.
     */
    public BonificacionRecargo findBoniRec(String concept){
        BonificacionRecargo brModal = null;
        for (int i = 0; i < boniRec.size(); i++) {
            if (concept != null && concept.equals(boniRec.get(i).getBrConcept())) {
                brModal = boniRec.get(i);
            }
        }
        return brModal;
    }


    /**
     * Drops every entry whose concept is "002" and leaves the list unchanged when there is none.
     * It walks from the end so a removal never shifts an entry that is still to be checked.
     * Example: concepts [002, 001, 002] lose index 2, keep index 1, lose index 0, leaving [001].
     */
    public void removeBoniRecDefault(){
        for (int i = boniRec.size() - 1; i >= 0; i--) {
            if ("002".equals(boniRec.get(i).getBrConcept())) {
                boniRec.remove(i);
            }
        }
    }


    /**
     * Returns the array itself, so changing its elements changes this order.
     */
    public ProductMinModel[] getProductMinModel() {
        return productMinModel;
    }

    public String getPromociones() {
        return promociones;
    }

    public int getReenvio() {
        return reenvio;
    }

    public String getRemitir() {
        return remitir;
    }

    public String getSheepingDate() {
        return sheepingDate;
    }

    /**
     * The total is text; callers that need a number must parse it.
     */
    public String getTotalCost() {
        return totalCost;
    }

    public int getTotalitems() {
        return totalitems;
    }

    public String getTrazabilidad() {
        return trazabilidad;
    }

    /**
     * Returns the field itself, so changes made through it alter this order's list directly and
     * bypass the replace-by-concept rule of addBoniRec.
     */
    public ArrayList<BonificacionRecargo> getBoniRec() {
        return boniRec;
    }

    public String getUser() {
        return user;
    }

    public UsuarioModel getUsuario() {
        return usuario;
    }

    public boolean isIsacopio() {
        return isacopio;
    }

    public String getBonifica() {
        return bonifica;
    }

    public void setBonifica(String pBonifica) {
        this.bonifica = pBonifica;
    }

    public String getCamposdinamicos() {
        return camposdinamicos;
    }

    public void setBonificaprice(String bonificaprice) {
        this.bonificaprice = bonificaprice;
    }

    public ClienteModel getCliente() {
        return cliente;
    }

    public String getCodtra() {
        return codtra;
    }

    public void setCamposdinamicos(String camposdinamicos) {
        this.camposdinamicos = camposdinamicos;
    }

    public String getColor() {
        return color;
    }

    public void setCodtra(String codtra) {
        this.codtra = codtra;
    }

    public String getComServer() {
        return com_server;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getComentariointerno() {
        return comentariointerno;
    }

    public void setComServer(String pComServer) {
        this.com_server = pComServer;
    }

    public String getComment() {
        return comment;
    }

    public void setComentariointerno(String comentariointerno) {
        this.comentariointerno = comentariointerno;
    }

    public String getCondition() {
        return condition;
    }

    /**
     * The JSON key for this value is "data_remi", and it travels through the Parcel right after
     * remitir.
     */
    public void setDataRemi(String data_remi) {
        this.data_remi = data_remi;
    }

    public String getDataRemi() {return data_remi; }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getDate() {
        return date;
    }

    public void setEmpresainterna(String empresainterna) {
        this.empresainterna = empresainterna;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setEstadoautoriza(String estadoautoriza) {
        this.estadoautoriza = estadoautoriza;
    }

    public void setEstadodetalle(String estadodetalle) {
        this.estadodetalle = estadodetalle;
    }

    public String getDomiciliofinal() {
        return domiciliofinal;
    }

    public void setFormnuecli(String formnuecli) {
        this.formnuecli = formnuecli;
    }

    public String getDomicilioentrega() {
        return domicilioentrega;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmpresainterna() {
        return empresainterna;
    }

    public void setIsacopio(boolean pIsacopio) {
        this.isacopio = pIsacopio;
    }

    public String getEstadoautoriza() {
        return estadoautoriza;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getEstadodetalle() {
        return estadodetalle;
    }

    public void setModifbonifica(int modifbonifica) {
        this.modifbonifica = modifbonifica;
    }

    public void setNroPedido(String nroPedido) {
        this.nroPedido = nroPedido;
    }

    public void setObsautoriza(String obsautoriza) {
        this.obsautoriza = obsautoriza;
    }

    public String getFormnuecli() {
        return formnuecli;
    }

    public void setPassdtomax(String passdtomax) {
        this.passdtomax = passdtomax;
    }

    public String getId() {
        return id;
    }

    public void setPasstockpedfc(String passtockpedfc) {
        this.passtockpedfc = passtockpedfc;
    }

    /**
     * Stores the argument in the pendiente field, which Gson maps to the JSON key "pendiente".
     */
    public void setPendiente(String pendienteAutoriza) {
        this.pendiente = pendienteAutoriza;
    }

    public void setPromociones(String promociones) {
        this.promociones = promociones;
    }

    public void setReenvio(int reenvio) {
        this.reenvio = reenvio;
    }


    public void setRemitir(String remitir) {
        this.remitir = remitir;
    }

    public void setTrazabilidad(String trazabilidad) {
        this.trazabilidad = trazabilidad;
    }

    public String getIdinterno() {
        return idinterno;
    }

    public String getLabel1() {
        return label1;
    }

    public String getMensaje() {
        return mensaje;
    }

    public int getModifbonifica() {
        return modifbonifica;
    }

    public String getNroPedido(){
        return this.nroPedido;
    }

    public String getObsautoriza() {
        return obsautoriza;
    }

    public String getPassdtomax() {
        return passdtomax;
    }

    public String getPendiente() {
        return pendiente;
    }

    /** The supervisor password that validated a discount of this order. */
    @SerializedName("password")
    private String password = "";

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    /** The code the user typed to confirm the order before it is sent. */
    @SerializedName("confirmation_code")
    private String confirmationCode = "";

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    /** The server's answer to the last send; cleared ("") before the order is sent again. */
    @SerializedName("resultado")
    private String resultado = "";

    /** The send state the order is serialized with (1 when it is sent again from its preview). */
    @SerializedName("estado")
    private int estado;

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }
}
