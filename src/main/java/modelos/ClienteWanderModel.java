/*
 * Holds a customer record that Gson fills through its SerializedName keys and that Android passes
 * between components as a Parcelable. The no-argument constructor gives every text field except
 * pendiente a non-null start, sets reenvio and referencia to "0", and creates an empty
 * delivery-address array and an empty contact. The Parcel constructor and writeToParcel move the
 * same fields in the same order, after the parent class handles its own share. Contact data lives
 * in a nested ContactoWanderModel that the Contacto-prefixed accessors reach through. The marcar
 * methods raise pendiente and reenvio to "1".
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The GenericModel parent's constructor and writeToParcel run before this class's own, so the
 * parent's fields sit at the start of the Parcel, ahead of the fields declared here.
 */
public class ClienteWanderModel extends GenericModel implements Comparable {
    @SerializedName("cuit")
    private String cuit;
    @SerializedName("condicion_impositiva")
    private String condicion_impositiva;
    @SerializedName("tipo_negocio")
    private String tipo_negocio;
    @SerializedName("zona")
    private String zona;
    @SerializedName("condicion_crediticia")
    private String condicion_crediticia;
    @SerializedName("domicilio")
    private String domicilio;
    @SerializedName("localidad")
    private String localidad;
    @SerializedName("provincia")
    private String provincia;
    @SerializedName("pais")
    private String pais;
    @SerializedName("codigo_postal")
    private String codigoPostal;
    @SerializedName("telefono")
    private String telefono;
    @SerializedName("mail")
    private String mail;
    @SerializedName("latitud")
    private String latitud;
    @SerializedName("longitud")
    private String longitud;
    @SerializedName("domicilios_entrega")
    private DomicilioEntregaModel[] domiciliosEntrega;
    @SerializedName("constancia_afip")
    private String constancia_afip;
    @SerializedName("filename_constancia_afip")
    private String filename_constancia_afip;
    @SerializedName("constancia_iibb")
    private String constancia_iibb;
    @SerializedName("filename_constancia_iibb")
    private String filename_constancia_iibb;
    /**
     * The Contacto-prefixed accessors delegate to this object. The default constructor creates it,
     * but after unparceling it holds whatever readParcelable returned, which is null if null was
     * written.
     */
    @SerializedName("contacto")
    private ContactoWanderModel contacto;
    @SerializedName("idweb")
    private String idweb;
    @SerializedName("comentariointerno")
    private String comentariointerno;
    @SerializedName("fechagestion")
    private String fechagestion;
    @SerializedName("idusuario")
    private String idusuario;
    /**
     * The default constructor never assigns this field. It stays null until setPendiente or
     * marcarPendiente runs, or until a Parcel supplies a value.
     */
    @SerializedName("pendiente")
    private String pendiente;
    @SerializedName("reenvio")
    private String reenvio;
    @SerializedName("referencia")
    private String referencia;

    // ================ constructor ===========

    public ClienteWanderModel(){
        // Passes 0 to the GenericModel constructor. The assignments that follow start the text
        // fields as empty strings, so getters on a fresh object return "" rather than null.
        super(0);
        cuit="";
        condicion_impositiva="";
        tipo_negocio="";
        zona="";
        condicion_crediticia="";
        domicilio="";
        localidad="";
        provincia="";
        pais="";
        codigoPostal="";
        telefono="";
        mail="";
        latitud="";
        longitud="";
        domiciliosEntrega=new DomicilioEntregaModel[]{};
        constancia_afip="";
        filename_constancia_afip="";
        constancia_iibb="";
        filename_constancia_iibb="";
        contacto=new ContactoWanderModel();
        idweb="";
        // identificador is inherited from GenericModel. It is reset here and travels through the
        // Parcel alongside this class's own fields.
        identificador="";
        comentariointerno="";
        fechagestion="";
        idusuario="";
        // reenvio starts at "0", the value marcarReenvio turns into "1". referencia also starts at
        // "0" instead of empty.
        reenvio="0";
        referencia="0";
    }

    // ================ getters ===================


    public String getCodigoPostal() {
        return codigoPostal;
    }

    public String getComentarioInterno() {
        return comentariointerno;
    }

    public String getCondicionImpositiva() {
        return condicion_impositiva;
    }

    public String getConstanciaAfip() {
        return constancia_afip;
    }

    public String getConstanciaIibb() {
        return constancia_iibb;
    }

    public String getCuit() {
        return cuit;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public DomicilioEntregaModel[] getDomiciliosEntrega() {
        // Returns the array itself, not a copy. Any change a caller makes to its elements shows up
        // in this model and in the next writeToParcel.
        return domiciliosEntrega;
    }

    public String getFechaGestion(){
        return fechagestion;
    }

    public String getFilenameConstanciaAfip() {
        return filename_constancia_afip;
    }

    public String getFilenameConstanciaIibb() {
        return filename_constancia_iibb;
    }

    public String getIdUsuario() {
        return idusuario;
    }

    public String getIdWeb() {
        return idweb;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLocalidad() {
        return localidad;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getMail() {
        return mail;
    }

    public String getPais() {
        return pais;
    }

    public String getPendiente() {
        return pendiente;
    }

    public void setPendiente(String pendiente) {
        this.pendiente = pendiente;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getReferencia() {
        return referencia;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getTipoNegocio() {
        return tipo_negocio;
    }

    public String getZona() {
        return zona;
    }

    // ================ setters ===================

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public void setComentarioInterno(String comentario) {
        this.comentariointerno = comentario;
    }

    public void setCondicionImpositiva(String condicionImpositiva) {
        this.condicion_impositiva = condicionImpositiva;
    }

    public void setConstanciaAfip(String constancia_afip) {
        this.constancia_afip = constancia_afip;
    }

    public void setConstanciaIibb(String constancia_iibb) {
        this.constancia_iibb = constancia_iibb;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public void setDomicilio(String domicilio) {
        this.domicilio = domicilio;
    }

    public void setDomiciliosEntrega(DomicilioEntregaModel[] domiciliosEntrega) {
        this.domiciliosEntrega = domiciliosEntrega;
    }

    public void setFechaGestion(String fechagestion){
        this.fechagestion=fechagestion;
    }

    public void setFilenameConstanciaAfip(String filenameConstanciaAfip) {
        this.filename_constancia_afip = filenameConstanciaAfip;
    }

    public void setFilenameConstanciaIibb(String filenameConstanciaIibb) {
        this.filename_constancia_iibb = filenameConstanciaIibb;
    }

    public void setIdUsuario(String idUsuario) {
        this.idusuario = idUsuario;
    }

    public void setIdWeb(String idWeb) {
        this.idweb = idWeb;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setTipoNegocio(String tipoNegocio) {
        this.tipo_negocio = tipoNegocio;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }

    // =================== setters de campos variables ==========

    public void setContactoResponsablePago(String dato) {
        // Every contact setter and getter forwards to the nested contacto and needs it non-null.
        // That holds after the default constructor but depends on the Parcel data after
        // unparceling.
        contacto.setResponsablePago(dato);
    }

    public void setContactoSexo(String dato) {
        contacto.setSexo(dato);
    }

    public void setContactoTelefono(String dato) {
        contacto.setTelefonoContacto(dato);
    }

    public void setContactoDiasHorarios(String dato){
        contacto.setDiasHorarios(dato);
    }

    public void setContactoDni(String dato){
        contacto.setDni(dato);
    }

    public void setContactoFechaNac(String dato){
        contacto.setFechaNac(dato);
    }

    public void setContactoImagenDni(String dato){
        contacto.setImagenDni(dato);
    }

    public void setContactoNombre(String dato){
        contacto.setNombre(dato);
    }

    public void setContactoApellido(String dato){
        contacto.setApellido(dato);
    }

    public String getContactoApellido() {
        return contacto.getApellido();
    }

    public void setContactoDato(String dato) {
        contacto.setApellido(dato);
    }

    // ========= getters de campos variables ===============

    public String getContactoResponsablePago() {
        return contacto.getResponsablePago();
    }

    public String getContactoId() {
        return contacto.getApellido();
    }
    public String getContactoSexo() {
        return contacto.getSexo();
    }
    public String getContactoDiasHorarios() {
        return contacto.getDiasHorarios();
    }
    public String getContactoDni() {
        return contacto.getDni();
    }
    public String getContactoFechaNac() {
        return contacto.getFechaNac();
    }
    public String getContactoImagenDni() {
        return contacto.getImagenDni();
    }
    public String getContactoNombre() {
        return contacto.getNombre();
    }

    public String getContactoTelefono() {
        return contacto.getTelefonoContacto();
    }

    // ================== comparator, parcelable ==============

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    /**
     * Android uses this raw Creator to rebuild instances. createFromParcel routes to the Parcel
     * constructor below, and newArray sizes the arrays used by typed-array reads.
     */
    public static final Parcelable.Creator<ClienteWanderModel> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new ClienteWanderModel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new ClienteWanderModel[i];
        }
    };
    /**
     * Reads fields in exactly the order writeToParcel writes them, after super consumes the
     * parent's share. The tail order (idusuario, reenvio, idweb, identificador, fechagestion,
     * comentariointerno, referencia, pendiente) differs from the declarations, so adding or moving
     * a field means changing both methods in step, or every later value lands in the wrong field.
     */
    public ClienteWanderModel(Parcel parcel) {
        super(parcel);
        cuit = parcel.readString();
        condicion_impositiva = parcel.readString();
        tipo_negocio = parcel.readString();
        zona = parcel.readString();
        condicion_crediticia = parcel.readString();
        domicilio = parcel.readString();
        localidad = parcel.readString();
        provincia = parcel.readString();
        pais = parcel.readString();
        codigoPostal = parcel.readString();
        telefono = parcel.readString();
        mail = parcel.readString();
        latitud = parcel.readString();
        longitud = parcel.readString();
        // createTypedArray returns null when a null array was written. domiciliosEntrega can
        // therefore be null after unparceling, even though the default constructor makes it empty.
        domiciliosEntrega = parcel.createTypedArray(DomicilioEntregaModel.CREATOR);
        constancia_afip = parcel.readString();
        filename_constancia_afip = parcel.readString();
        constancia_iibb = parcel.readString();
        filename_constancia_iibb = parcel.readString();
        // ContactoWanderModel's class loader lets the Parcel locate the nested type named in the
        // stream and build it through that type's Creator.
        contacto = parcel.readParcelable(ContactoWanderModel.class.getClassLoader());
        idusuario = parcel.readString();
        reenvio = parcel.readString() ;
        idweb = parcel.readString();
        identificador = parcel.readString();
        fechagestion=parcel.readString();
        comentariointerno=parcel.readString();
        referencia=parcel.readString();
        pendiente=parcel.readString();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The parent writes first, matching the Parcel constructor, where super(parcel) reads
        // first.
        super.writeToParcel(dest, flags);
        dest.writeString(cuit);
        dest.writeString(condicion_impositiva);
        dest.writeString(tipo_negocio);
        dest.writeString(zona);
        dest.writeString(condicion_crediticia);
        dest.writeString(domicilio);
        dest.writeString(localidad);
        dest.writeString(provincia);
        dest.writeString(pais);
        dest.writeString(codigoPostal);
        dest.writeString(telefono);
        dest.writeString(mail);
        dest.writeString(latitud);
        dest.writeString(longitud);
        // writeTypedArray stores the length and then each element without class names. That is why
        // the reading side must name DomicilioEntregaModel.CREATOR explicitly.
        dest.writeTypedArray(domiciliosEntrega, flags);
        dest.writeString(constancia_afip);
        dest.writeString(filename_constancia_afip);
        dest.writeString(constancia_iibb);
        dest.writeString(filename_constancia_iibb);
        // writeParcelable stores the class name before the object, so readParcelable can find the
        // matching Creator with the class loader it is given.
        dest.writeParcelable(contacto, flags);
        dest.writeString(idusuario);
        dest.writeString(reenvio);
        dest.writeString(idweb);
        dest.writeString(identificador);
        dest.writeString(fechagestion);
        dest.writeString(comentariointerno);
        dest.writeString(referencia);
        dest.writeString(pendiente);
    }

    // ================= resto de metodos ============

    public void marcarPendiente(String valor){
        pendiente ="1";
    }

    public void marcarReenvio(){
        // The flag stays "1" from here on. Only a fresh default instance or a Parcel carrying
        // another value brings back "0".
        reenvio="1";
    }

}
