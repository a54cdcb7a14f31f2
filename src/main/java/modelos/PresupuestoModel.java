/*
 * Represents a sales quote that is built on the device, converted to and from JSON through Gson's
 * SerializedName keys, and passed between Android components as a Parcelable. It embeds a client,
 * a user, an array of products and a list of discount or surcharge entries, each identified by a
 * concept code. The parcel constructor and writeToParcel process the base class first and then the
 * fields in one fixed order, which differs from the declaration order and ends with estado, so
 * both methods must be edited together. The no-argument constructor produces an empty quote, and
 * the methods near the end treat the entry list as a table keyed by concept.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class PresupuestoModel extends GenericModel {
    @SerializedName("state")
    public String state;
    @SerializedName("totalCost")
    public String totalCost;
    @SerializedName("comment")
    public String comment;
    @SerializedName("label1")
    public String label1;
    @SerializedName("condition")
    public String condition;
    @SerializedName("discount")
    public String discount;
    @SerializedName("sheepingAddress")
    public String sheepingAddress;
    @SerializedName("sheepingFinalAddress")
    public String sheepingFinalAddress;
    @SerializedName("sheepingDate")
    public String sheepingDate;
    @SerializedName("date")
    public String date;
    @SerializedName("cliente")
    public ClienteModel cliente;
    @SerializedName("usuario")
    public UsuarioModel usuario;
    @SerializedName("productMinModel")
    public ProductMinModel[] productMinModel;
    @SerializedName("nroPresupuesto")
    public String nroPresupuesto;
    @SerializedName("domicilioentrega")
    public String domicilioentrega;
    @SerializedName("domiciliofinal")
    public String domiciliofinal;
    @SerializedName("id")
    public String id;
    @SerializedName("idinterno")
    public String idinterno;
    @SerializedName("totalitems")
    public int totalitems;
    @SerializedName("empresainterna")
    private String empresainterna;
    @SerializedName("mensaje")
    private String mensaje;
    @SerializedName("reenvio")
    private int reenvio;
    @SerializedName("com_server")
    private String com_server;
    @SerializedName("comentariointerno")
    private String comentariointerno;
    @SerializedName("passdtomax")
    private String passdtomax;
    @SerializedName("pendiente")
    private String pendiente;
    @SerializedName("codtra")
    private String codtra;
    @SerializedName("formnuecli")
    private String formnuecli;
    /**
     * Raw image bytes. The no-argument constructor does not set this field, so it starts as null;
     * writeByteArray and createByteArray carry a null array across a parcel as null.
     */
    @SerializedName("imagenPreview")
    public byte[] imagenPreview;
    @SerializedName("bonifica")
    private String bonifica;
    @SerializedName("bonificaprice")
    private String bonificaprice;
    @SerializedName("modifbonifica")
    private int modifbonifica;
    /**
     * The methods below use this list as a table keyed by concept. getBonificacionesRecargo hands
     * out this same list, so changes a caller makes to it change the quote.
     */
    @SerializedName("boniRec")
    private ArrayList<BonificacionRecargo> boniRec=new ArrayList<>();
    /**
     * Text that starts as "[]", both here and in the no-argument constructor, rather than null.
     */
    @SerializedName("promociones")
    private String promociones="[]";
    @SerializedName("camposdinamicos")
    private String camposdinamicos="";
    public static final Parcelable.Creator<PresupuestoModel> CREATOR = new Parcelable.Creator<PresupuestoModel>() {public PresupuestoModel createFromParcel(Parcel in) {return new PresupuestoModel(in);}public PresupuestoModel[] newArray(int size) {return new PresupuestoModel[size];}};

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public final int describeContents() {
        return 0;
    }



    /**
     * The read order must match writeToParcel exactly. Note that date is read third here although
     * it is declared after sheepingDate.
     */
    public PresupuestoModel(Parcel in) {
        super(in);
        state=in.readString();
        totalCost=in.readString();
        date=in.readString();
        condition=in.readString();
        discount=in.readString();
        sheepingAddress=in.readString();
        sheepingFinalAddress=in.readString();
        sheepingDate=in.readString();
        comment=in.readString();
        label1=in.readString();
        // Passing ClienteModel's class loader lets the framework resolve the class name that
        // writeParcelable stored; a null client written earlier comes back as null.
        cliente=in.readParcelable(ClienteModel.class.getClassLoader());
        usuario=in.readParcelable(UsuarioModel.class.getClassLoader());
        productMinModel=in.createTypedArray(ProductMinModel.CREATOR);
        imagenPreview=in.createByteArray();
        nroPresupuesto=in.readString();
        domicilioentrega=in.readString();
        domiciliofinal=in.readString();
        id=in.readString();
        idinterno=in.readString();
        totalitems=in.readInt();
        bonifica=in.readString();
        // Builds a new ArrayList that replaces the one from the field initializer. The result is
        // null if a null list was written.
        boniRec=in.createTypedArrayList(BonificacionRecargo.CREATOR);
        bonificaprice=in.readString();
        // writeToParcel stores this value as an int, and it is read back as an int.
        modifbonifica=in.readInt();
        empresainterna=in.readString();
        mensaje=in.readString();
        // This is read as an int like modifbonifica.
        reenvio=in.readInt();
        com_server=in.readString();
        comentariointerno=in.readString();
        passdtomax=in.readString();
        pendiente=in.readString();
        codtra=in.readString();
        formnuecli=in.readString();
        promociones=in.readString();
        camposdinamicos=in.readString();
        // estado is declared at the end of the class and is also the last value in the parcel, so
        // any new field must be added before or after it in both methods in the same way.
        estado=in.readInt();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // These writes mirror the reads in the parcel constructor one for one.
        super.writeToParcel(dest, flags);
        dest.writeString(state);
        dest.writeString(totalCost);
        dest.writeString(date);
        dest.writeString(condition);
        dest.writeString(discount);
        dest.writeString(sheepingAddress);
        dest.writeString(sheepingFinalAddress);
        dest.writeString(sheepingDate);
        dest.writeString(comment);
        dest.writeString(label1);
        dest.writeParcelable(cliente,flags);
        dest.writeParcelable(usuario,flags);
        dest.writeTypedArray(productMinModel,flags);
        dest.writeByteArray(imagenPreview);
        dest.writeString(nroPresupuesto);
        dest.writeString(domicilioentrega);
        dest.writeString(domiciliofinal);
        dest.writeString(id);
        dest.writeString(idinterno);
        dest.writeInt(totalitems);
        dest.writeString(bonifica);
        dest.writeTypedList(boniRec);
        dest.writeString(bonificaprice);
        dest.writeInt(modifbonifica);
        dest.writeString(empresainterna);
        dest.writeString(mensaje);
        dest.writeInt(reenvio);
        dest.writeString(com_server);
        dest.writeString(comentariointerno);
        dest.writeString(passdtomax);
        dest.writeString(pendiente);
        dest.writeString(codtra);
        dest.writeString(formnuecli);
        dest.writeString(promociones);
        dest.writeString(camposdinamicos);
        dest.writeInt(estado);
    }



    /**
     * super(0) supplies the base class value. bonifica, bonificaprice, modifbonifica,
     * imagenPreview and estado are not assigned here, so they keep the Java defaults of null or 0.
     */
    public PresupuestoModel() {
        //Default constructor
        super(0);
        state="";
        totalCost="0";
        comment="";
        label1="";
        condition="";
        discount="0";
        sheepingAddress="";
        sheepingFinalAddress="";
        sheepingDate="";
        // Stores the text form from Date.toString of the moment of creation, not a number of
        // milliseconds.
        date=new Date().toString();
        cliente=new ClienteModel();
        usuario=new UsuarioModel();
        // Uses an empty array instead of null, so a new quote can be looped over and parcelled
        // with zero products.
        productMinModel=new ProductMinModel[0];
        nroPresupuesto="";
        domicilioentrega="";
        domiciliofinal="";
        id="";
        idinterno="";
        totalitems=0;
        empresainterna="";
        mensaje="";
        reenvio=0;
        com_server="";
        comentariointerno="";
        passdtomax="";
        pendiente="";
        codtra="";
        formnuecli="";
        // Recreates the list even though the field initializer already made one, so a new quote
        // always starts with no entries.
        boniRec=new ArrayList<>();
        promociones="[]";
        camposdinamicos="";
    }

    public final void setBonifica(String bonifica){this.bonifica=bonifica;}
    public final String getBonifica(){return this.bonifica;}

    public final void setBonificaPrice(String bonificaprice){this.bonificaprice=bonificaprice;}

    //Campos Dinámicos
    public final void setCamposDinamicos(String camposDinamicos){this.camposdinamicos=camposDinamicos;}
    public final String getCamposDinamicos(){return camposdinamicos;}

    //Getters and Setters
    public final void setPromociones(String promociones){this.promociones=promociones;}
    public final String getPromociones(){return promociones;}


    //Getters and Setters
    public final ClienteModel getCliente(){return this.cliente;}
    public final UsuarioModel getUsuario(){return this.usuario;}
    public final String getCodtra(){return codtra;}
    public final void setCodtra(String codtra){this.codtra=codtra;}
    public final String getComServer(){return com_server;}
    public final void setComServer(String comServer){this.com_server=comServer;}
    public final String getComentarioInterno(){return comentariointerno;}
    public final void setComentarioInterno(String comentariointerno){this.comentariointerno=comentariointerno;}
    public final String getEmpresaInterna(){return this.empresainterna;}
    public final void setEmpresaInterna(String empresainterna){this.empresainterna=empresainterna;}
    public final String getMensaje(){return this.mensaje;}
    public final void setMensaje(String mensaje){this.mensaje=mensaje;}
    public final void setReenvio(int reenvio){this.reenvio=reenvio;}
    public final String getPassdtomax(){return this.passdtomax;}
    public final void setPassdtomax(String passdtomax){this.passdtomax=passdtomax;}
    public final String getPendiente(){return this.pendiente;}
    public final void setPendiente(String pendiente){this.pendiente=pendiente;}
    public final void setModifBonifica(int modifbonifica){this.modifbonifica=modifbonifica;}
    public final void setId(String id){this.id=id;}
    public final String getId(){return this.id;}
    public final void setFormNuecli(String formnuecli){this.formnuecli=formnuecli;}
    public final String getFormNuecli(){return this.formnuecli;}
    public final String getSheepingDate(){return sheepingDate;}
    public final String getDomicilioFinal(){return domiciliofinal;}
    public final String getDomicilioEntrega(){return domicilioentrega;}
    public final String getNroPresupuesto(){return nroPresupuesto;}
    public final String getTotalCost(){return totalCost;}
    public final String getDate(){return date;}
    public final String getCondition(){return condition;}
    public final String getLabel1(){return label1;}
    public final ProductMinModel[] getProductMinModel(){return productMinModel;}
    public final int getTotalItems(){return totalitems;}
    public final String getComment(){return comment;}

    /**
     * The index advances only when nothing is removed, because remove shifts later entries left.
     * For example, with concepts [002, 002, 001]: i=0 removes, i=0 removes again, i=0 keeps 001,
     * then i=1 ends the loop.
     */
    public final void removeBonificacion002(){ //Quita las bonificaciones con concepto 002.
        int i=0;
        while(i<boniRec.size()){
            if("002".equals(boniRec.get(i).getBrConcept())){
                boniRec.remove(i);
            }else{
                i++;
            }
        }
    }
    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList<BonificacionRecargo> getBonificacionesRecargo(){
        return this.boniRec;
    }
    /**
     * Returns the last entry whose concept equals bRC, or null when none matches.
     */
    public final BonificacionRecargo findBonificacionRecargo(String bRC) {
        // When bRC is null the loop never matches, so the method returns null.
        BonificacionRecargo item=null;
        for(int i=0;i<boniRec.size();i++){
            if(bRC!=null && bRC.equals(boniRec.get(i).getBrConcept())){ item=boniRec.get(i);}
        }
        return item;
    }
    /**
     * Every entry whose concept equals the new one's is replaced by the same object; if none
     * matches, the entry is appended. For example, putting concept 003 into [001, 003] gives [001,
     * new], while concept 004 gives [001, 003, new]. An entry with a null concept is always
     * appended.
     */
    public final void putBonificacionRecargo(BonificacionRecargo bonificacionRecargo){
        Boolean encontro=false;
        for(int i=0;i<boniRec.size();i++){
            if(bonificacionRecargo.getBrConcept()!=null && bonificacionRecargo.getBrConcept().equals(boniRec.get(i).getBrConcept())){
                //Elemento encontrado, se reemplaza el elemento
                boniRec.set(i,bonificacionRecargo);
                encontro=true;
            }
        }
        if(!encontro){
            boniRec.add(bonificacionRecargo);
        }
    }

    /** The send state the quote is serialized with (1 when it is sent again from its preview). */
    @SerializedName("estado")
    private int estado;

    /**
     * The value set here is parcelled last and sent under the key estado.
     */
    public void setEstado(int estado) {
        this.estado = estado;
    }
}
