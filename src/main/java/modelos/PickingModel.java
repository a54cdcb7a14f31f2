/*
 * Holds one picking order received as JSON through Gson, whose SerializedName keys map the payload
 * onto the fields, and carries it between Android components as a Parcelable. The parcel
 * constructor and writeToParcel handle the base class part first and then the same fields in the
 * same order, so a change to one must be matched in the other. Line items live in detalle as
 * ProductPickingModel objects, which are parcelled with that class's own CREATOR. Only the
 * comment, line items, id and finish date and time have setters; every other field is set by Gson
 * or by a parcel.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PickingModel extends GenericModel {
    @SerializedName("id")
    protected String id;
    @SerializedName("idweb")
    protected String idweb;
    @SerializedName("titulo")
    protected String titulo;
    @SerializedName("operacion")
    protected int operacion;
    @SerializedName("importe")
    protected String importe;
    @SerializedName("cli_cod")
    protected int cli_cod;
    @SerializedName("cli_nom")
    protected String cli_nom;
    @SerializedName("fecha")
    protected String fecha;
    @SerializedName("ven_cod")
    protected String ven_cod;
    @SerializedName("ven_nom")
    protected String ven_nom;
    @SerializedName("empresainterna")
    protected int empresainterna;
    @SerializedName("empresanombre")
    protected String empresanombre;
    @SerializedName("fechaentrega")
    protected String fechaentrega;
    @SerializedName("estadonombre")
    protected String estadonombre;
    @SerializedName("numero")
    protected String numero;
    @SerializedName("comment")
    protected String comment;
    @SerializedName("comentariointerno")
    protected String comentariointerno;
    @SerializedName("listapre")
    protected String listapre;
    @SerializedName("version")
    protected String version;
    @SerializedName("bonifica")
    protected String bonifica;
    @SerializedName("categoria")
    protected String categoria;
    @SerializedName("codtra")
    protected String codtra;
    @SerializedName("bonirec")
    protected String bonirec;
    @SerializedName("domi")
    protected String domi;
    @SerializedName("pickingsolicitar")
    protected String pickingsolicitar;
    @SerializedName("preparacio")
    protected int preparacio;
    /**
     * Line items of the order. This may be null, because writeTypedArray records a null array and
     * createTypedArray returns it as null, so callers of getDetalle must handle that case.
     */
    @SerializedName("detalle")
    protected ProductPickingModel[] detalle;
    @SerializedName("condition")
    protected String condition;
    @SerializedName("reenvio")
    protected int reenvio;
    @SerializedName("fechafinalizacion")
    protected String fechafinalizacion;
    @SerializedName("horafinalizacion")
    protected String horafinalizacion;
    /**
     * Android looks up this static field by name to rebuild instances. createFromParcel delegates
     * to the parcel constructor, and newArray only allocates an empty array of the requested size.
     */
    public final static Parcelable.Creator<PickingModel> CREATOR = new Parcelable.Creator<PickingModel>() {public PickingModel createFromParcel(Parcel in) {return new PickingModel(in);}public PickingModel[] newArray(int size) {return new PickingModel[size];}};

    //Constructor
    public PickingModel(Parcel in) {
        // The base class consumes its own values first because writeToParcel writes them first;
        // each read below depends on the parcel position being past them.
        super(in);
        id=in.readString();
        idweb=in.readString();
        titulo=in.readString();
        // Int fields are paired with readInt and writeInt. Reading one with readString would shift
        // every later field, so the type of each read must match its write.
        operacion=in.readInt();
        importe=in.readString();
        cli_cod=in.readInt();
        cli_nom=in.readString();
        fecha=in.readString();
        ven_cod=in.readString();
        ven_nom=in.readString();
        empresainterna=in.readInt();
        empresanombre=in.readString();
        fechaentrega=in.readString();
        estadonombre=in.readString();
        numero=in.readString();
        comment=in.readString();
        comentariointerno=in.readString();
        listapre=in.readString();
        version=in.readString();
        bonifica=in.readString();
        categoria=in.readString();
        codtra=in.readString();
        bonirec=in.readString();
        domi=in.readString();
        pickingsolicitar=in.readString();
        preparacio=in.readInt();
        // The array length is read first, then each element is rebuilt through
        // ProductPickingModel's parcel constructor.
        detalle=in.createTypedArray(ProductPickingModel.CREATOR);
        condition=in.readString();
        reenvio=in.readInt();
        fechafinalizacion=in.readString();
        horafinalizacion=in.readString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(idweb);
        dest.writeString(titulo);
        dest.writeInt(operacion);
        dest.writeString(importe);
        dest.writeInt(cli_cod);
        dest.writeString(cli_nom);
        dest.writeString(fecha);
        dest.writeString(ven_cod);
        dest.writeString(ven_nom);
        dest.writeInt(empresainterna);
        dest.writeString(empresanombre);
        dest.writeString(fechaentrega);
        dest.writeString(estadonombre);
        dest.writeString(numero);
        dest.writeString(comment);
        dest.writeString(comentariointerno);
        dest.writeString(listapre);
        dest.writeString(version);
        dest.writeString(bonifica);
        dest.writeString(categoria);
        dest.writeString(codtra);
        dest.writeString(bonirec);
        dest.writeString(domi);
        dest.writeString(pickingsolicitar);
        dest.writeInt(preparacio);
        // Writes the length and then each line item through ProductPickingModel.writeToParcel, or
        // a null marker when detalle is null.
        dest.writeTypedArray(detalle, flags);
        dest.writeString(condition);
        dest.writeInt(reenvio);
        dest.writeString(fechafinalizacion);
        dest.writeString(horafinalizacion);
    }



    //Getters y Setters
    public final int getReenvio(){return reenvio;}
    public final String getCliNom(){return cli_nom;}
    public final int getCliCod(){return cli_cod;}
    public final int getPreparacio(){return preparacio;}
    public final String getComment(){return comment;}
    public final void setComment(String comment){this.comment=comment;}
    public final String getComentarioInterno(){return comentariointerno;}
    public final ProductPickingModel[] getDetalle(){return detalle;}
    /**
     * Replaces the array reference itself, so the array the caller passes in becomes the one held
     * by this order.
     */
    public final void setDetalle(ProductPickingModel[] detalle){this.detalle=detalle;}
    public final String getFecha(){return fecha;}
    public final String getId(){return this.id;}
    public final void setId(String id){this.id=id;}
    public final String getIdWeb(){return this.idweb;}
    public final String getTitulo(){return this.titulo;}
    public final int getOperacion(){return this.operacion;}
    public final int getEmpresaInterna(){return this.empresainterna;}
    public final String getEmpresanombre(){return this.empresanombre;}
    public final String getNumero(){return this.numero;}
    public final String getFechaFinalizacion(){return fechafinalizacion;}
    public final void setFechaFinalizacion(String fecha){this.fechafinalizacion =fecha;}
    public final String getHoraFinalizacion(){return horafinalizacion;}
    public final void setHoraFinalizacion(String hora){this.horafinalizacion =hora;}

}
