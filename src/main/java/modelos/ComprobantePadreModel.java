/*
 * Holds the header data of a document: state, totals, dates, delivery details, client, user,
 * product lines, a preview image and server status fields. Screens and storage read and update it
 * through getters and setters. Amounts, the discount and most flags are kept as text, while
 * totalitems, modifbonifica and reenvio are ints. The Parcel constructor and writeToParcel must
 * move GenericModel's part and then every field in the same order, nesting cliente and usuario as
 * Parcelables and the product lines as a typed array. markFinalized, markAuthorized and
 * clearDiscount each set a fixed value on state, estadoautoriza and discount.
 */
package modelos;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ComprobantePadreModel extends GenericModel {

    /**
     * state is read by getEstado and written by setEstado and markFinalized; markFinalized sets it
     * to "finalizado".
     */
    @SerializedName("state")
    protected String state;
    /**
     * The total is kept as text, and a new instance holds "0".
     */
    @SerializedName("totalCost")
    protected String totalCost;
    @SerializedName("comment")
    protected String comment;
    @SerializedName("label1")
    protected String label1;
    @SerializedName("condition")
    protected String condition;
    /**
     * The discount is text: it holds "0" on construction and becomes empty after clearDiscount.
     */
    @SerializedName("discount")
    protected String discount;
    /**
     * sheepingAddress and domicilioentrega are separate fields with their own accessors, so
     * setting one leaves the other unchanged.
     */
    @SerializedName("sheepingAddress")
    protected String sheepingAddress;
    @SerializedName("sheepingDate")
    protected String sheepingDate;
    @SerializedName("date")
    protected String date;
    @SerializedName("cliente")
    protected ClienteModel cliente;
    @SerializedName("usuario")
    protected UsuarioModel usuario;
    /**
     * Product lines. A new instance holds an empty array, but setProductMinModel can store any
     * array, null included.
     */
    @SerializedName("productMinModel")
    protected ProductMinModel[] productMinModel;
    @SerializedName("domicilioentrega")
    protected String domicilioentrega;
    @SerializedName("id")
    protected String id;
    @SerializedName("idinterno")
    protected String idinterno;
    /**
     * The item count is stored on its own; setTotalItems never checks it against
     * productMinModel.length.
     */
    @SerializedName("totalitems")
    protected int totalitems;
    /**
     * The no-arg constructor does not set bonifica, bonificaprice or modifbonifica, so the two
     * strings start null and modifbonifica starts at 0.
     */
    @SerializedName("bonifica")
    protected String bonifica;
    @SerializedName("bonificaprice")
    protected String bonificaprice;
    @SerializedName("modifbonifica")
    protected int modifbonifica;
    @SerializedName("empresainterna")
    protected String empresainterna;
    @SerializedName("mensaje")
    protected String mensaje;
    @SerializedName("reenvio")
    protected int reenvio;
    @SerializedName("com_server")
    protected String com_server;
    @SerializedName("comentariointerno")
    protected String comentariointerno;
    @SerializedName("pendiente")
    protected String pendiente;
    @SerializedName("codtra")
    protected String codtra;
    @SerializedName("formnuecli")
    protected String formnuecli;
    @SerializedName("numero")
    protected String numero;
    /**
     * Starts empty, and markAuthorized sets it to "1".
     */
    @SerializedName("estadoautoriza")
    protected String estadoautoriza;
    @SerializedName("mensajeserver")
    protected String mensajeserver;
    /**
     * Preview image bytes. The no-arg constructor leaves this null, and writeByteArray with
     * createByteArray carries that null through a parcel.
     */
    @SerializedName("imagenPreview")
    protected byte[] imagenPreview;

    /**
     * Field order here must match writeToParcel exactly. The first nine strings are read first,
     * then the nested cliente and usuario, the product array through ProductMinModel.CREATOR, the
     * image bytes, and finally the remaining fields. Each readParcelable uses that type's class
     * loader so the right Parcelable class is found.
     */
    public ComprobantePadreModel(Parcel in) {
        super(in);
        this.state = in.readString();
        this.totalCost = in.readString();
        this.date = in.readString();
        this.condition = in.readString();
        this.discount = in.readString();
        this.sheepingAddress = in.readString();
        this.sheepingDate = in.readString();
        this.comment = in.readString();
        this.label1 = in.readString();
        this.cliente = in.readParcelable(ClienteModel.class.getClassLoader());
        this.usuario = in.readParcelable(UsuarioModel.class.getClassLoader());
        this.productMinModel = in.createTypedArray(ProductMinModel.CREATOR);
        this.imagenPreview = in.createByteArray();

        this.domicilioentrega = in.readString();
        this.id = in.readString();
        this.idinterno = in.readString();
        this.totalitems = in.readInt();
        this.bonifica = in.readString();
        this.bonificaprice = in.readString();
        this.modifbonifica = in.readInt();
        this.empresainterna = in.readString();
        this.mensaje = in.readString();
        this.reenvio = in.readInt();
        this.com_server = in.readString();
        this.comentariointerno = in.readString();
        this.pendiente = in.readString();
        this.codtra = in.readString();
        this.formnuecli = in.readString();
        this.numero = in.readString();
        this.estadoautoriza = in.readString();
        this.mensajeserver = in.readString();
    }

    /**
     * Leaves discount as an empty string rather than the "0" a new instance starts with. Code that
     * reads it as a number must handle both.
     */
    public void clearDiscount() {
        this.discount = "";
    }

    /**
     * Sets estadoautoriza to "1", which getEstadoAutoriza then returns.
     */
    public void markAuthorized(String idInterno) {
        this.estadoautoriza = "1";
    }

    public void markFinalized() {
        this.state = "finalizado";
    }

    /**
     * Mirrors the Parcel constructor. A null cliente, usuario or product array is written as null
     * and comes back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.state);
        dest.writeString(this.totalCost);
        dest.writeString(this.date);
        dest.writeString(this.condition);
        dest.writeString(this.discount);
        dest.writeString(this.sheepingAddress);
        dest.writeString(this.sheepingDate);
        dest.writeString(this.comment);
        dest.writeString(this.label1);
        dest.writeParcelable(this.cliente, flags);
        dest.writeParcelable(this.usuario, flags);
        dest.writeTypedArray(this.productMinModel, flags);
        dest.writeByteArray(this.imagenPreview);

        dest.writeString(this.domicilioentrega);
        dest.writeString(this.id);
        dest.writeString(this.idinterno);
        dest.writeInt(this.totalitems);
        dest.writeString(this.bonifica);
        dest.writeString(this.bonificaprice);
        dest.writeInt(this.modifbonifica);
        dest.writeString(this.empresainterna);
        dest.writeString(this.mensaje);
        dest.writeInt(this.reenvio);
        dest.writeString(this.com_server);
        dest.writeString(this.comentariointerno);
        dest.writeString(this.pendiente);
        dest.writeString(this.codtra);
        dest.writeString(this.formnuecli);
        dest.writeString(this.numero);
        dest.writeString(this.estadoautoriza);
        dest.writeString(this.mensajeserver);
    }

    /**
     * New documents start with non-null cliente and usuario and an empty product array, so those
     * can be read without null checks. The amounts start as the text "0". date holds
     * Date.toString() of the creation moment, in the EEE MMM dd HH:mm:ss zzz yyyy form. That is
     * not the yyyy-MM-dd form used by the date comparisons in the other models.
     */
    public ComprobantePadreModel() {
        super();
        this.state = "";
        this.totalCost = "0";
        this.comment = "";
        this.label1 = "";
        this.condition = "";
        this.discount = "0";
        this.sheepingAddress = "";
        this.sheepingDate = "";
        this.date = new Date().toString();
        this.cliente = new ClienteModel();
        this.usuario = new UsuarioModel();
        this.productMinModel = new ProductMinModel[]{};

        this.domicilioentrega = "";
        this.id = "";
        this.idinterno = "";
        this.totalitems = 0;
        this.empresainterna = "";
        this.mensaje = "";
        this.reenvio = 0;
        this.com_server = "";
        this.comentariointerno = "";
        this.pendiente = "";
        this.codtra = "";
        this.formnuecli = "";
        this.numero = "";
        this.estadoautoriza = "";
        this.mensajeserver = "";
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDomicilioEntrega(String domicilioEntrega) {
        this.domicilioentrega = domicilioEntrega;
    }

    public void setEmpresaInterna(String empresaInterna) {
        this.empresainterna = empresaInterna;
    }

    /**
     * Returns the held ClienteModel itself, so changes made through it change this document's
     * client.
     */
    public ClienteModel getCliente() {
        return cliente;
    }

    public void setFormNueCli(String formNueCli) {
        this.formnuecli = formNueCli;
    }

    public String getCodtra() {
        return this.codtra;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComServer() {
        return this.com_server;
    }

    public void setIdInterno(String idInterno) {
        this.idinterno = idInterno;
    }

    public void setLabel1(String lbl1) {
        this.label1 = lbl1;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getComentarioInterno() {
        return this.comentariointerno;
    }

    public void setMensajeServer(String mensajeServer) {
        this.mensajeserver = mensajeServer;
    }

    public String getComment() {
        return comment;
    }

    public void setModifBonifica(int modifBonifica) {
        this.modifbonifica = modifBonifica;
    }

    public String getCondition() {
        return condition;
    }

    public String getDate() {
        return date;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getDomicilioEntrega() {
        return domicilioentrega;
    }

    public void setPendiente(String pendiente) {
        this.pendiente = pendiente;
    }

    public String getEmpresaInterna() {
        return empresainterna;
    }

    /**
     * Stores the caller's array, not a copy, so later edits to that array show up here.
     */
    public void setProductMinModel(ProductMinModel[] productMinModel) {
        this.productMinModel = productMinModel;
    }

    /**
     * getEstado and setEstado are the accessor pair for the state field under a different name.
     */
    public String getEstado() {
        return this.state;
    }

    public void setEstado(String estado) {
        this.state = estado;
    }

    public String getEstadoAutoriza() {
        return this.estadoautoriza;
    }

    public void setReenvio(int reenvio) {
        this.reenvio = reenvio;
    }

    public String getFormNueCli() {
        return formnuecli;
    }

    public void setSheepingAddress(String sheepingAddress) {
        this.sheepingAddress = sheepingAddress;
    }

    public String getId() {
        return id;
    }

    public void setSheepingDate(String sheepingDate) {
        this.sheepingDate = sheepingDate;
    }

    public String getIdInterno() {
        return this.idinterno;
    }

    public String getLabel1() {
        return this.label1;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setTotalItems(int totalitems) {
        this.totalitems = totalitems;
    }

    public void setUsuario(UsuarioModel usuario) {
        this.usuario = usuario;
    }

    public String getMensajeServer() {
        return this.mensajeserver;
    }

    public String getNumero() {
        return numero;
    }

    public String getPendiente() {
        return this.pendiente;
    }

    /**
     * Returns the stored array itself, so writing into it changes this model.
     */
    public ProductMinModel[] getProductMinModel() {
        return productMinModel;
    }

    public int getReenvio() {
        return reenvio;
    }

    public String getSheepingAddress() {
        return sheepingAddress;
    }

    public String getSheepingDate() {
        return sheepingDate;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public UsuarioModel getUsuario() {
        return usuario;
    }

    public void setBonifica(String bonifica) {
        this.bonifica = bonifica;
    }

    public void setBonificaPrice(String bonificaprice) {
        this.bonificaprice = bonificaprice;
    }

    public void setCliente(ClienteModel cliente) {
        this.cliente = cliente;
    }

    public void setCodtra(String codtra) {
        this.codtra = codtra;
    }

    public void setComServer(String com_server) {
        this.com_server = com_server;
    }

    public void setComentarioInterno(String comentariointerno) {
        this.comentariointerno = comentariointerno;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
