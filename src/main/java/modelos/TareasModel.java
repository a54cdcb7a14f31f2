/*
 * Holds one CRM task as Gson-mapped string fields, plus its files and its nested client, user and
 * event models, and passes it between components as a Parcelable. writeToParcel writes the
 * inherited fields through GenericModel, then the task's own fields in a fixed order. readFrom
 * reads them back in that same order, and both the Parcel constructor and the copy constructor go
 * through it. The copy constructor reuses this write-then-read round trip to build an independent
 * copy. prepararEnvio and completarEnvio adjust fields that a send depends on, and most of the
 * remaining methods read or set one field each.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A task (tarea) of the CRM: what to do for a client, when, its state and its answer (observations,
 * signature, forms, attached files). Kept as JSON in the local tables and sent to /apph/.../tareas.
 */
public class TareasModel extends GenericModel implements Parcelable {
    /**
     * Each string field starts as an empty string, so a task that Gson builds through the
     * no-argument constructor keeps "" for any key missing from the JSON. A task read from a
     * parcel can hold null wherever null was written.
     */
    @SerializedName("id")
    private String id = "";
    @SerializedName("codigo")
    private String codigo = "";
    @SerializedName("numero")
    private String numero = "";
    @SerializedName("referencia")
    private String referencia = "";
    @SerializedName("titulo")
    private String titulo = "";
    @SerializedName("detalle")
    private String detalle = "";
    @SerializedName("fecha")
    private String fecha = "";
    @SerializedName("duracion")
    private String duracion = "";
    @SerializedName("color")
    private String color = "";
    @SerializedName("prioridad")
    private String prioridad = "";
    @SerializedName("tipo")
    private String tipo = "";
    @SerializedName("estado")
    private String estado = "";
    @SerializedName("estadodescripcion")
    private String estadoDescripcion = "";
    @SerializedName("estadoenvio")
    private String estadoEnvio = "";
    @SerializedName("idcliente")
    private String idCliente = "";
    @SerializedName("idsucursal")
    private String idSucursal = "";
    @SerializedName("iddomicilio")
    private String idDomicilio = "";
    @SerializedName("domicilio")
    private String domicilio = "";
    @SerializedName("nombrecliente")
    private String nombreCliente = "";
    @SerializedName("clientedescripcion")
    private String clienteDescripcion = "";
    @SerializedName("observacion")
    private String observacion = "";
    @SerializedName("observacioncierre")
    private String observacionCierre = "";
    @SerializedName("observacionfirma")
    private String observacionFirma = "";
    @SerializedName("firma")
    private String firma = "";
    @SerializedName("valoracion")
    private String valoracion = "";
    @SerializedName("comentariodinamico")
    private String comentarioDinamico = "";
    @SerializedName("formularios")
    private String formularios = "";
    @SerializedName("requiereformulario")
    private String requiereFormulario = "";
    @SerializedName("historialobservaciones")
    private String historialObservaciones = "";
    @SerializedName("accion")
    private String accion = "";
    @SerializedName("confir")
    private String confir = "";
    @SerializedName("conobs")
    private String conobs = "";
    @SerializedName("conval")
    private String conval = "";
    @SerializedName("mensaje")
    private String mensaje = "";
    @SerializedName("idd")
    private String idd = "";
    @SerializedName("guardarlocal")
    private String guardarLocal = "";
    /**
     * Unlike the strings it has no default, so it stays null until Gson, a parcel or setArchivos
     * fills it.
     */
    @SerializedName("archivos")
    private List<FileModel> archivos;

    /**
     * The nested models are written and read with their own Parcelable code, and they stay null
     * when neither the JSON nor the creating code supplies them.
     */
    @SerializedName("cliente")
    public ClienteModel clientemodel;

    @SerializedName("usuario")
    public UsuarioModel usuariomodel;

    @SerializedName("evento")
    public EventoModel eventoModel;

    // The task's preview as an image, only while it is being shared.
    public transient byte[] imagenPreview;

    /**
     * Gson builds instances through this constructor, which keeps the field defaults above; the
     * Parcelable path does not use it.
     */
    public TareasModel() {
    }

    /** A new task of that user. */
    public TareasModel(UsuarioModel usuario) {
        this.usuariomodel = usuario;
        // Only the inherited empresa is filled, from the user's permission codigoempresa. With a
        // null user or null permissions it keeps whatever the superclass holds.
        if (usuario != null && usuario.getPermisos() != null) setEmpresa(usuario.getPermisos().codigoempresa);
    }

    /** A copy of another task. */
    public TareasModel(TareasModel otra) {
        // The other task is written to a pooled parcel and read back into this object, so its file
        // list and nested models are rebuilt rather than shared. imagenPreview is not in the
        // parcel and stays null in the copy.
        Parcel parcel = Parcel.obtain();
        otra.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; without rewinding, readFrom would
        // start reading past everything just written.
        parcel.setDataPosition(0);
        readFrom(parcel);
        // Returns the parcel to the pool, so it must not be touched after this call.
        parcel.recycle();
    }

    /**
     * Used by CREATOR when the system rebuilds a task from a parcel.
     */
    public TareasModel(Parcel in) {
        readFrom(in);
    }

    /**
     * Parcels are positional, so these reads must follow writeToParcel exactly. The first nine
     * must match, in count and order, what GenericModel.writeToParcel writes for the inherited
     * fields, and the rest must match the writes that follow it. Adding, removing or reordering a
     * field on only one side shifts every later value into the wrong field.
     */
    private void readFrom(Parcel in) {
        sourceImage = in.readString();
        enable = in.readString();
        name = in.readString();
        description = in.readString();
        number = in.readString();
        numberorigin = in.readString();
        identificador = in.readString();
        keyToFilter = in.readString();
        empresa = in.readString();
        id = in.readString();
        codigo = in.readString();
        numero = in.readString();
        referencia = in.readString();
        titulo = in.readString();
        detalle = in.readString();
        fecha = in.readString();
        duracion = in.readString();
        color = in.readString();
        prioridad = in.readString();
        tipo = in.readString();
        estado = in.readString();
        estadoDescripcion = in.readString();
        estadoEnvio = in.readString();
        idCliente = in.readString();
        idSucursal = in.readString();
        idDomicilio = in.readString();
        domicilio = in.readString();
        nombreCliente = in.readString();
        clienteDescripcion = in.readString();
        observacion = in.readString();
        observacionCierre = in.readString();
        observacionFirma = in.readString();
        firma = in.readString();
        valoracion = in.readString();
        comentarioDinamico = in.readString();
        formularios = in.readString();
        requiereFormulario = in.readString();
        historialObservaciones = in.readString();
        accion = in.readString();
        confir = in.readString();
        conobs = in.readString();
        conval = in.readString();
        mensaje = in.readString();
        idd = in.readString();
        guardarLocal = in.readString();
        // Creates a new list from the count that writeTypedList wrote, or returns null when a null
        // list was written.
        archivos = in.createTypedArrayList(FileModel.CREATOR);
        // Each nested model is read with its own class's loader so the parcel can find its
        // CREATOR; a null written by writeParcelable comes back as null.
        clientemodel = in.readParcelable(ClienteModel.class.getClassLoader());
        usuariomodel = in.readParcelable(UsuarioModel.class.getClassLoader());
        eventoModel = in.readParcelable(EventoModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The inherited fields go first, which is why readFrom reads them before the task's own
        // fields.
        super.writeToParcel(parcel, flags);
        parcel.writeString(id);
        parcel.writeString(codigo);
        parcel.writeString(numero);
        parcel.writeString(referencia);
        parcel.writeString(titulo);
        parcel.writeString(detalle);
        parcel.writeString(fecha);
        parcel.writeString(duracion);
        parcel.writeString(color);
        parcel.writeString(prioridad);
        parcel.writeString(tipo);
        parcel.writeString(estado);
        parcel.writeString(estadoDescripcion);
        parcel.writeString(estadoEnvio);
        parcel.writeString(idCliente);
        parcel.writeString(idSucursal);
        parcel.writeString(idDomicilio);
        parcel.writeString(domicilio);
        parcel.writeString(nombreCliente);
        parcel.writeString(clienteDescripcion);
        parcel.writeString(observacion);
        parcel.writeString(observacionCierre);
        parcel.writeString(observacionFirma);
        parcel.writeString(firma);
        parcel.writeString(valoracion);
        parcel.writeString(comentarioDinamico);
        parcel.writeString(formularios);
        parcel.writeString(requiereFormulario);
        parcel.writeString(historialObservaciones);
        parcel.writeString(accion);
        parcel.writeString(confir);
        parcel.writeString(conobs);
        parcel.writeString(conval);
        parcel.writeString(mensaje);
        parcel.writeString(idd);
        parcel.writeString(guardarLocal);
        // A null list is written as a marker that createTypedArrayList turns back into null.
        parcel.writeTypedList(archivos);
        // flags is passed on so the nested models see the same write context as this task.
        parcel.writeParcelable(clientemodel, flags);
        parcel.writeParcelable(usuariomodel, flags);
        parcel.writeParcelable(eventoModel, flags);
    }

    /**
     * Parcelable requires this static field; the system uses it to rebuild tasks from parcels and
     * to make arrays of them.
     */
    public static final Creator<TareasModel> CREATOR = new Creator<TareasModel>() {
        @Override
        public TareasModel createFromParcel(Parcel in) {
            return new TareasModel(in);
        }

        @Override
        public TareasModel[] newArray(int size) {
            // Only allocates the array; every slot starts as null.
            return new TareasModel[size];
        }
    };

    /** Clears the answer of an earlier send before the task is sent again. */
    public void prepararEnvio() {
        // Both are reset to "" rather than null, so code reading them afterwards sees the same
        // value as in a freshly built task.
        mensaje = "";
        estadoEnvio = "";
    }

    /** Fills the client's id and name from its model, when the form set one. */
    public void completarEnvio() {
        // With no client model, the idCliente and nombreCliente already set are kept. With one,
        // both are overwritten, even when the model's values are null or empty.
        if (clientemodel != null) {
            idCliente = clientemodel.getIdentificador();
            nombreCliente = clientemodel.getName();
        }
    }

    public List<FileModel> getArchivos() {
        return archivos;
    }

    public void setArchivos(List<FileModel> archivos) {
        // Stores a copy, so later changes to the caller's list do not reach the task; getArchivos,
        // in contrast, hands out the stored list itself.
        this.archivos = archivos == null ? null : new ArrayList<>(archivos);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getReferencia() {
        return referencia;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getDuracion() {
        return duracion;
    }

    public String getColor() {
        return color;
    }

    public String getPrioridad() {
        return prioridad;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setEstadoDescripcion(String estadoDescripcion) {
        this.estadoDescripcion = estadoDescripcion;
    }

    public String getEstadoEnvio() {
        return estadoEnvio;
    }

    public void setEstadoEnvio(String estadoEnvio) {
        this.estadoEnvio = estadoEnvio;
    }

    public String getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }

    public String getIdSucursal() {
        return idSucursal;
    }

    public String getIdDomicilio() {
        return idDomicilio;
    }

    public void setIdDomicilio(String idDomicilio) {
        this.idDomicilio = idDomicilio;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public void setDomicilio(String domicilio) {
        this.domicilio = domicilio;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
    }

    public void setClienteDescripcion(String clienteDescripcion) {
        this.clienteDescripcion = clienteDescripcion;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public void setObservacionCierre(String observacionCierre) {
        this.observacionCierre = observacionCierre;
    }

    public String getObservacionFirma() {
        return observacionFirma;
    }

    public void setObservacionFirma(String observacionFirma) {
        this.observacionFirma = observacionFirma;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public String getValoracion() {
        return valoracion;
    }

    public void setValoracion(String valoracion) {
        this.valoracion = valoracion;
    }

    public String getComentarioDinamico() {
        return comentarioDinamico;
    }

    public void setComentarioDinamico(String comentarioDinamico) {
        this.comentarioDinamico = comentarioDinamico;
    }

    public String getFormularios() {
        return formularios;
    }

    public void setFormularios(String formularios) {
        this.formularios = formularios;
    }

    public String getRequiereFormulario() {
        return requiereFormulario;
    }

    public String getHistorialObservaciones() {
        return historialObservaciones;
    }

    public String getAccion() {
        return accion;
    }

    public String getConfir() {
        return confir;
    }

    public String getConobs() {
        return conobs;
    }

    public String getConval() {
        return conval;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setIdd(String idd) {
        this.idd = idd;
    }

    public void setGuardarLocal(String guardarLocal) {
        this.guardarLocal = guardarLocal;
    }

    /** The task's summary for the long-press dialog: its title and, below, its detail. */
    public String getResumen() {
        // Plain concatenation: titulo "Visita" and detalle "Cambiar filtro" give "Visita\nCambiar
        // filtro", and a null part appears as the text "null".
        return titulo + "\n" + detalle;
    }
}
