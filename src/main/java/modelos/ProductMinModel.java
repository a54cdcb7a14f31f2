/*
 * Holds one product as a model that Gson fills from JSON keys and that can be parcelled, on top of
 * GenericModel, and keeps its ordered quantity in two linked fields. number_curvas holds "0", a
 * plain number, or a JSON array of entries keyed by "variacion" and/or "curva" with "cantidad"
 * values, and number holds the total derived from it. updateNumber turns number_curvas into
 * number, weighting curva quantities by the matching CurvaModel. removeVariacion edits the array
 * and then calls updateNumber, so the two stay in step. The quantity queries read number_curvas
 * afresh on every call, together with the curvas and variaciones lists, and writeToParcel and the
 * Parcel constructor must keep one shared field order.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initialized fields give the defaults that every instance built through the no-arg constructor
 * starts from. The fields without an initializer, from rubro down, stay null or 0 until they are
 * set, read from a Parcel or filled from JSON.
 */
public class ProductMinModel extends GenericModel {

    @SerializedName("subCategory") private String subCategory = "";
    /**
     * preciolista, priceoriginal and stock are held as text with "0" as the default, not as
     * numbers; toProductModel hands preciolista on as the ProductModel's price.
     */
    @SerializedName("preciolista") private String preciolista = "0";
    @SerializedName("priceoriginal") private String priceoriginal = "0";
    @SerializedName("stock") private String stock = "0";
    @SerializedName("isnew") private boolean isnew = false;
    @SerializedName("fecmodpre") private String fecmodpre = "";
    @SerializedName("fecmodsto") private String fecmodsto = "";
    @SerializedName("estrella") private String estrella = "0";
    @SerializedName("tiempo_rep") private int tiempo_rep = 0;
    @SerializedName("adicional1") private String adicional1 = "";
    @SerializedName("posicion") private String posicion = "";
    @SerializedName("fechaentrega") private String fechaentrega = "";
    /**
     * writeToParcel never writes this field, so an instance rebuilt from a Parcel always starts
     * with seleccionado false, whatever the sender held.
     */
    @SerializedName("seleccionado") private boolean seleccionado = false;
    @SerializedName("grupo_dto") public String grupo_dto = "";

    @SerializedName("cod_alfa") private String cod_alfa = "";
    @SerializedName("fecultcomp") private String fecultcomp = "";
    @SerializedName("auxiliar") private String auxiliar = "";
    @SerializedName("cmp") private String cmp = "";
    @SerializedName("ocp") private String ocp = "";
    @SerializedName("apboni") private String apboni = "";
    @SerializedName("dpa") private String dpa = "";
    @SerializedName("desprea") private String desprea = "0";

    @SerializedName("dto_m") private double dto_m = 0;
    @SerializedName("prove") private String prove = "0";
    @SerializedName("bulto") private String bulto = "0";
    @SerializedName("dtocli") private double dtocli = 0;
    @SerializedName("precli") private String precli = "";
    @SerializedName("cant_remi") private double cant_remi = 0;
    @SerializedName("u_medida") private String u_medida = "";
    @SerializedName("u_precio") private double u_precio = 0;
    @SerializedName("u_cantidad") private double u_cantidad = 0;
    @SerializedName("u_sum_precio") private double u_sum_precio = 0;
    @SerializedName("u_sum_cantidad") private double u_sum_cantidad = 0;
    @SerializedName("scan") public boolean scan = false;
    @SerializedName("orden") private int orden = 0;

    @SerializedName("idpromo") private String idpromo = "";
    @SerializedName("cantpromo") private double cantpromo = 0;
    @SerializedName("dtopromo") private double dtopromo = 0;
    @SerializedName("productpromo") private String productpromo = "";
    @SerializedName("fromdestino") public boolean fromdestino = false;
    @SerializedName("auxcantpromo") public double auxcantpromo = 0;
    @SerializedName("tipoincremento") public String tipoincremento = "";
    @SerializedName("asociado_a") public String asociado_a = "";
    @SerializedName("enpromocion") public boolean enpromocion = false;
    @SerializedName("titlepromo") private String titlepromo = "";

    /**
     * The source of every quantity method. "0" means no quantity data, and hasCurvasData also
     * treats "" as none. Otherwise it is a JSON array: with both lists, entries carry "variacion"
     * plus a "curvas" text that is itself an array of "curva"/"cantidad" pairs; with curvas only,
     * entries carry "curva" and "cantidad"; with variaciones only, "variacion" and "cantidad";
     * with neither, the whole text is a single number.
     */
    @SerializedName("number_curvas") private String number_curvas = "";
    /**
     * Each CurvaModel's id is matched against the "curva" keys in number_curvas, and its
     * getTotalCantidad is the weight getCurvaValue applies to that curva's cantidad.
     */
    @SerializedName("curvas") private ArrayList<CurvaModel> curvas = new ArrayList<>();
    /**
     * Matched by getCodigo against the "variacion" keys in number_curvas; getVariacionesFromCurvas
     * writes into the number field of these same objects, not of copies.
     */
    @SerializedName("variaciones") private ArrayList<VariacionModel> variaciones = new ArrayList<>();

    @SerializedName("media") private ArrayList<Media> media = new ArrayList<>();

    /**
     * From here down no field has an initializer, so Strings start null and numbers 0;
     * getDescuentos is the only getter in the class that turns a null into an empty string.
     */
    @SerializedName("rubro") private String rubro;
    @SerializedName("subrubro") private String subrubro;
    @SerializedName("descuentos") private String descuentos;
    @SerializedName("dto") private double dto;
    @SerializedName("dto1") private double dto1;
    @SerializedName("dto2") private double dto2;
    @SerializedName("dto3") private double dto3;
    @SerializedName("dto4") private double dto4;
    /**
     * Kept as an int; toProductModel turns it into a boolean that is true only for the value 1.
     */
    @SerializedName("modifdto") private int modifdto;
    @SerializedName("modifprecio") private int modifprecio;
    @SerializedName("impinternos") private double impinternos;
    @SerializedName("iva") private double iva;
    @SerializedName("iva2") private double iva2;
    @SerializedName("iva_importe") private String iva_importe;
    @SerializedName("especie") private String especie;
    @SerializedName("subespecie") private String subespecie;
    @SerializedName("incremento") public String incremento;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first because the Parcel constructor calls super(in) before
        // reading anything; a Parcel stores no field names, so position alone decides where each
        // value lands on the way back.
        super.writeToParcel(dest, flags);
        dest.writeString(this.subCategory);
        dest.writeString(this.preciolista);
        dest.writeString(this.priceoriginal);
        dest.writeString(this.stock);

        dest.writeString(this.rubro);
        dest.writeString(this.subrubro);
        dest.writeString(this.descuentos);

        dest.writeDouble(this.dto);
        dest.writeDouble(this.dto1);
        dest.writeDouble(this.dto2);
        dest.writeDouble(this.dto3);
        dest.writeDouble(this.dto4);
        dest.writeInt(this.modifdto);
        dest.writeInt(this.modifprecio);

        // Booleans travel as one byte, 1 for true and 0 for false; the reader maps any non-zero
        // byte back to true.
        dest.writeByte((byte) (this.isnew ? 1 : 0));
        dest.writeDouble(this.impinternos);
        dest.writeDouble(this.iva);
        dest.writeDouble(this.iva2);
        dest.writeString(this.iva_importe);

        dest.writeString(this.especie);
        dest.writeString(this.subespecie);

        dest.writeString(this.fecmodpre);
        dest.writeString(this.fecmodsto);
        dest.writeString(this.estrella);
        dest.writeInt(this.tiempo_rep);
        dest.writeString(this.adicional1);
        dest.writeString(this.posicion);
        dest.writeString(this.fechaentrega);

        dest.writeString(this.grupo_dto);
        dest.writeString(this.cod_alfa);
        dest.writeString(this.fecultcomp);
        dest.writeString(this.incremento);

        dest.writeString(this.auxiliar);
        dest.writeString(this.cmp);
        dest.writeString(this.ocp);
        dest.writeString(this.apboni);
        dest.writeString(this.dpa);
        dest.writeString(this.desprea);

        dest.writeDouble(this.dto_m);
        dest.writeString(this.prove);
        dest.writeString(this.bulto);
        dest.writeDouble(this.dtocli);
        dest.writeString(this.precli);
        dest.writeDouble(this.cant_remi);
        dest.writeString(this.u_medida);
        // u_cantidad goes out before u_precio, unlike the declaration order; the Parcel
        // constructor reads them in this same order, so a reorder has to be made on both sides
        // together.
        dest.writeDouble(this.u_cantidad);
        dest.writeDouble(this.u_precio);
        dest.writeDouble(this.u_sum_cantidad);
        dest.writeDouble(this.u_sum_precio);
        dest.writeByte((byte) (this.scan ? 1 : 0));
        dest.writeInt(this.orden);

        dest.writeString(this.idpromo);
        // dtopromo is written before cantpromo, again opposite to the declarations, and the reader
        // follows this order.
        dest.writeDouble(this.dtopromo);
        dest.writeDouble(this.cantpromo);
        dest.writeString(this.productpromo);
        dest.writeByte((byte) (this.fromdestino ? 1 : 0));
        dest.writeDouble(this.auxcantpromo);
        dest.writeString(this.tipoincremento);
        dest.writeString(this.asociado_a);
        dest.writeByte((byte) (this.enpromocion ? 1 : 0));
        dest.writeString(this.titlepromo);

        dest.writeString(this.number_curvas);
        // writeTypedList has each element write itself; the constructor rebuilds them with
        // CurvaModel.CREATOR, VariacionModel.CREATOR and Media.CREATOR in the same sequence:
        // curvas, variaciones, media.
        dest.writeTypedList(this.curvas);
        dest.writeTypedList(this.variaciones);

        dest.writeTypedList(this.media);
    }

    /**
     * number starts as "0", the same text removeVariacion writes when the last entry is removed;
     * updateNumber instead stores a decimal such as "0.0".
     */
    public ProductMinModel() {
        super(0);
        number = "0";
    }

    /**
     * Reads the values back in the order writeToParcel wrote them, after super(in) has consumed
     * GenericModel's share. Adding a field means inserting a write and a read at the same position
     * on both sides, or every later value shifts.
     */
    public ProductMinModel(Parcel in) {
        super(in);
        this.subCategory = in.readString();
        this.preciolista = in.readString();
        this.priceoriginal = in.readString();
        this.stock = in.readString();
        this.rubro = in.readString();
        this.subrubro = in.readString();
        this.descuentos = in.readString();
        this.dto = in.readDouble();
        this.dto1 = in.readDouble();
        this.dto2 = in.readDouble();
        this.dto3 = in.readDouble();
        this.dto4 = in.readDouble();
        this.modifdto = in.readByte();
        this.modifprecio = in.readByte();
        this.isnew = in.readByte() != 0;
        this.impinternos = in.readDouble();
        this.iva = in.readDouble();
        this.iva2 = in.readDouble();
        this.iva_importe = in.readString();
        this.especie = in.readString();
        this.subespecie = in.readString();
        this.fecmodpre = in.readString();
        this.fecmodsto = in.readString();
        this.estrella = in.readString();
        this.tiempo_rep = in.readInt();
        this.adicional1 = in.readString();
        this.posicion = in.readString();
        this.fechaentrega = in.readString();
        this.grupo_dto = in.readString();
        this.cod_alfa = in.readString();
        this.fecultcomp = in.readString();
        this.incremento = in.readString();
        this.auxiliar = in.readString();
        this.cmp = in.readString();
        this.ocp = in.readString();
        this.apboni = in.readString();
        this.dpa = in.readString();
        this.desprea = in.readString();

        this.dto_m = in.readDouble();
        this.prove = in.readString();
        this.bulto = in.readString();
        this.dtocli = in.readDouble();
        this.precli = in.readString();
        this.cant_remi = in.readDouble();
        this.u_medida = in.readString();
        this.u_cantidad = in.readDouble();
        this.u_precio = in.readDouble();
        this.u_sum_cantidad = in.readDouble();
        this.u_sum_precio = in.readDouble();
        this.scan = in.readByte() != 0;
        this.orden = in.readInt();

        this.idpromo = in.readString();
        this.dtopromo = in.readDouble();
        this.cantpromo = in.readDouble();
        this.productpromo = in.readString();
        this.fromdestino = in.readByte() != 0;
        this.auxcantpromo = in.readDouble();
        this.tipoincremento = in.readString();
        this.asociado_a = in.readString();
        this.enpromocion = in.readByte() != 0;
        this.titlepromo = in.readString();

        this.number_curvas = in.readString();
        // createTypedArrayList builds new ArrayLists through the element CREATORs, so the rebuilt
        // product does not share these lists with the instance that was written.
        this.curvas = in.createTypedArrayList(CurvaModel.CREATOR);
        this.variaciones = in.createTypedArrayList(VariacionModel.CREATOR);
        this.media = in.createTypedArrayList(Media.CREATOR);
    }

    /**
     * The platform looks up this static CREATOR to rebuild parcelled instances and arrays;
     * createFromParcel only delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ProductMinModel> CREATOR = new Parcelable.Creator<ProductMinModel>() {
        @Override
        public ProductMinModel createFromParcel(Parcel source) {
            return new ProductMinModel(source);
        }

        @Override
        public ProductMinModel[] newArray(int size) {
            return new ProductMinModel[size];
        }
    };

    public final String getCodAlfa() {
        return cod_alfa;
    }

    public final String getGrupoDto() {
        return grupo_dto;
    }

    public final String getSubespecie() {
        return subespecie;
    }

    public final void setEspecie(String especie) {
        this.especie = especie;
    }

    public final void setSubespecie(String subespecie) {
        this.subespecie = subespecie;
    }

    public final void setPreciolista(String preciolista) {
        this.preciolista = preciolista;
    }

    public final String getStock() {
        return stock;
    }

    public final void setStock(String stock) {
        this.stock = stock;
    }

    public final String getPreciolista() {
        return preciolista;
    }

    public final String getPriceoriginal() {
        return priceoriginal;
    }

    public final void setPriceoriginal(String priceoriginal) {
        this.priceoriginal = priceoriginal;
    }

    public final String getRubro() {
        return rubro;
    }

    public final void setRubro(String rubro) {
        this.rubro = rubro;
    }

    public final String getSubrubro() {
        return subrubro;
    }

    public final void setSubrubro(String subrubro) {
        this.subrubro = subrubro;
    }

    public final String getDescuentos() {
        // A null descuentos, which is the state until one is set or read, comes back as "" so
        // toProductModel hands an empty string, not null, to the ProductModel.
        return descuentos == null ? "" : descuentos;
    }

    public final void setDescuentos(String descuentos) {
        this.descuentos = descuentos;
    }

    public final double getDto() {
        return dto;
    }

    public final void setDto(double dto) {
        this.dto = dto;
    }

    public final double getDto1() {
        return dto1;
    }

    public final void setDto1(double dto1) {
        this.dto1 = dto1;
    }

    public final double getDto2() {
        return dto2;
    }

    public final void setDto2(double dto2) {
        this.dto2 = dto2;
    }

    public final double getDto3() {
        return dto3;
    }

    public final void setDto3(double dto3) {
        this.dto3 = dto3;
    }

    public final double getDto4() {
        return dto4;
    }

    public final void setDto4(double dto4) {
        this.dto4 = dto4;
    }

    public final int getModifdto() {
        return modifdto;
    }

    public final void setModifdto(int modifdto) {
        this.modifdto = modifdto;
    }

    public final boolean hasCurvas() {
        // Looks only at the curvas list, not at number_curvas; hasCurvasData answers whether
        // quantity text is present.
        return curvas.size() > 0;
    }

    public final boolean hasVariaciones() {
        // Looks only at the variaciones list; updateNumber picks its JSON layout from this
        // together with hasCurvas.
        return variaciones.size() > 0;
    }

    public final void setModifprecio(int modifprecio) {
        this.modifprecio = modifprecio;
    }

    public final void setIsnew(boolean isnew) {
        this.isnew = isnew;
    }

    public final double getImpinternos() {
        return impinternos;
    }

    public final void setImpinternos(double impinternos) {
        this.impinternos = impinternos;
    }

    public final double getIva2() {
        return iva2;
    }

    public final void setIva2(double iva2) {
        this.iva2 = iva2;
    }

    public final double getIva() {
        return iva;
    }

    public final void setIva(double iva) {
        this.iva = iva;
    }

    public final void setIvaImporte(String iva_importe) {
        this.iva_importe = iva_importe;
    }

    public final String getEspecie() {
        return especie;
    }

    public final boolean isNew() {
        return isnew;
    }

    public final int getModifprecio() {
        return modifprecio;
    }

    public final String getAdicional1() {
        return adicional1;
    }

    public final String getFechaentrega() {
        return fechaentrega;
    }

    public final void setFecmodpre(String fecmodpre) {
        this.fecmodpre = fecmodpre;
    }

    public final void setFecmodsto(String fecmodsto) {
        this.fecmodsto = fecmodsto;
    }

    public final void setEstrella(String estrella) {
        this.estrella = estrella;
    }

    public final void setAdicional1(String adicional1) {
        this.adicional1 = adicional1;
    }

    public final void setFechaentrega(String fechaentrega) {
        this.fechaentrega = fechaentrega;
    }

    public final String getPosicion() {
        return posicion;
    }

    public final void setPosicion(String posicion) {
        this.posicion = posicion;
    }

    public final boolean isSeleccionado() {
        return this.seleccionado;
    }

    public final void setSeleccionado(boolean selected) {
        this.seleccionado = selected;
    }

    public final void setFecultcomp(String fecultcomp) {
        this.fecultcomp = fecultcomp;
    }

    public final int getTiempoRep() {
        return tiempo_rep;
    }

    public final void setTiempoRep(int tiempo_rep) {
        this.tiempo_rep = tiempo_rep;
    }

    public final String getIncremento() {
        return incremento;
    }

    public final String getAuxiliar() {
        return auxiliar;
    }

    public final void setCodAlfa(String codAlfa) {
        this.cod_alfa = codAlfa;
    }

    public final void setAuxiliar(String auxiliar) {
        this.auxiliar = auxiliar;
    }

    public final void setCmp(String cmp) {
        this.cmp = cmp;
    }

    public final void setOcp(String ocp) {
        this.ocp = ocp;
    }

    public final String getApboni() {
        return apboni;
    }

    public final void setApboni(String apboni) {
        this.apboni = apboni;
    }

    public final String getDpa() {
        return dpa;
    }

    public final void setDpa(String dpa) {
        this.dpa = dpa;
    }

    public final String getDesprea() {
        return desprea;
    }

    public final void setDesprea(String desprea) {
        this.desprea = desprea;
    }

    public final double getDtoM() {
        return dto_m;
    }

    public final void setDtoM(double dto_m) {
        this.dto_m = dto_m;
    }

    public final void setProve(String prove) {
        this.prove = prove;
    }

    public final String getBulto() {
        return bulto;
    }

    public final void setBulto(String bulto) {
        this.bulto = bulto;
    }

    public final double getDtocli() {
        return dtocli;
    }

    public final void setDtocli(double dtocli) {
        this.dtocli = dtocli;
    }

    public final String getPrecli() {
        return precli;
    }

    public final void setPrecli(String precli) {
        this.precli = precli;
    }

    public final double getCantRemi() {
        return cant_remi;
    }

    public final void setCantRemi(double cant_remi) {
        this.cant_remi = cant_remi;
    }

    public final String getUMedida() {
        return u_medida;
    }

    public final void setUMedida(String u_medida) {
        this.u_medida = u_medida;
    }

    public final double getUCantidad() {
        return u_cantidad;
    }

    public final void setUCantidad(double u_cantidad) {
        this.u_cantidad = u_cantidad;
    }

    public final void setUPrecio(double u_precio) {
        this.u_precio = u_precio;
    }

    public final double getUSumPrecio() {
        return u_sum_precio;
    }

    public final void setUSumPrecio(double u_sum_precio) {
        this.u_sum_precio = u_sum_precio;
    }

    public final double getUSumCantidad() {
        return u_sum_cantidad;
    }

    public final void setUSumCantidad(double u_sum_cantidad) {
        this.u_sum_cantidad = u_sum_cantidad;
    }

    public final boolean isScan() {
        return scan;
    }

    public final void setOrden(int orden) {
        this.orden = orden;
    }

    public final String getIdpromo() {
        return idpromo;
    }

    public final void setIdpromo(String idpromo) {
        this.idpromo = idpromo;
    }

    public final double getDtopromo() {
        return dtopromo;
    }

    public final void setDtopromo(double dtopromo) {
        this.dtopromo = dtopromo;
    }

    public final void setCantpromo(double cantpromo) {
        this.cantpromo = cantpromo;
    }

    public final String getProductpromo() {
        return productpromo;
    }

    public final void setProductpromo(String productpromo) {
        this.productpromo = productpromo;
    }

    public final boolean isEnpromocion(){ return enpromocion; }

    public final String getTitlepromo() { return titlepromo; }

    public final void setTitlepromo(String titlepromo) { this.titlepromo = titlepromo; }

    public final String getNumberCurvas() { return number_curvas; }

    public final void setNumberCurvas(String curvas) { this.number_curvas = curvas; }

    /**
     * Returns the live list itself, so changes made through it reach this product and any copy
     * sharing it.
     */
    public final ArrayList<CurvaModel> getCurvas() { return curvas; }

    public final void setCurvas(ArrayList<CurvaModel> curvas) { this.curvas = curvas; }

    public final ArrayList<VariacionModel> getVariaciones() { return variaciones; }

    public final void setVariaciones(ArrayList<VariacionModel> variaciones) { this.variaciones = variaciones; }

    public final void setMedia(ArrayList<Media> media){
        this.media = media;
    }

    /**
     * Builds a fresh ProductModel field by field: preciolista becomes price, modifdto becomes a
     * boolean, and the other values keep their names. GenericModel fields such as name, number,
     * enable and sourceImage are read straight from the instance, the rest mostly through getters.
     * curvas, variaciones and media are handed over through the ProductModel setters.
     */
    public static ProductModel toProductModel(ProductMinModel productMinModel) {
        ProductModel productModel = new ProductModel();
        productModel.price = productMinModel.getPreciolista();
        productModel.description = productMinModel.description;
        productModel.priceoriginal = productMinModel.priceoriginal;
        productModel.identificador = productMinModel.identificador;
        productModel.name = productMinModel.name;
        productModel.numberorigin = productMinModel.numberorigin;
        productModel.number = productMinModel.number;
        productModel.descuentos = productMinModel.getDescuentos();
        productModel.dto = productMinModel.getDto();
        productModel.dto1 = productMinModel.getDto1();
        productModel.dto2 = productMinModel.getDto2();
        productModel.dto3 = productMinModel.getDto3();
        productModel.dto4 = productMinModel.getDto4();
        // Only 1 maps to true; 0, 2 or -1 all give false.
        productModel.modifdto = (productMinModel.getModifdto() == 1);
        productModel.rubro = productMinModel.getRubro();
        productModel.subrubro = productMinModel.getSubrubro();
        productModel.stock = productMinModel.getStock();
        productModel.isnew = productMinModel.isnew;//boolean
        productModel.impinternos = productMinModel.getImpinternos();
        productModel.iva_importe = productMinModel.iva_importe;
        productModel.iva = productMinModel.getIva();
        productModel.modifprecio = productMinModel.getModifprecio();//int
        productModel.especie = productMinModel.getEspecie();
        productModel.subespecie = productMinModel.getSubespecie();
        productModel.enable = productMinModel.enable;

        productModel.setFecmodpre(productMinModel.fecmodpre);
        productModel.setFecmodsto(productMinModel.fecmodsto);
        productModel.setEstrella(productMinModel.estrella);
        productModel.setTiempoRep(productMinModel.getTiempoRep());
        productModel.setAdicional1(productMinModel.getAdicional1());

        productModel.setPosicion(productMinModel.getPosicion());
        productModel.setFechaentrega(productMinModel.getFechaentrega());

        productModel.grupo_dto = productMinModel.getGrupoDto();
        productModel.setCodAlfa(productMinModel.getCodAlfa());
        productModel.setFecultcomp(productMinModel.fecultcomp);

        productModel.incremento = productMinModel.getIncremento();

        productModel.empresa = productMinModel.empresa;

        productModel.setAuxiliar(productMinModel.getAuxiliar());
        productModel.setCmp(productMinModel.cmp);
        productModel.setOcp(productMinModel.ocp);
        productModel.setApboni(productMinModel.getApboni());
        productModel.setDpa(productMinModel.getDpa());
        productModel.setDesprea(productMinModel.getDesprea());

        productModel.setDtoM(productMinModel.getDtoM());
        productModel.setProve(productMinModel.prove);
        productModel.setBulto(productMinModel.getBulto());
        productModel.setDtocli(productMinModel.getDtocli());
        productModel.setPrecli(productMinModel.getPrecli());

        productModel.iva2 = productMinModel.getIva2();

        productModel.sourceImage = productMinModel.sourceImage;
        productModel.setCantRemi(productMinModel.getCantRemi());
        productModel.setUMedida(productMinModel.getUMedida());
        productModel.setUCantidad(productMinModel.getUCantidad());//double
        productModel.setUPrecio(productMinModel.u_precio);//double
        productModel.setUSumCantidad(productMinModel.getUSumCantidad());//double
        productModel.setUSumPrecio(productMinModel.getUSumPrecio());//double

        productModel.scan = productMinModel.isScan();//boolean
        productModel.keyToFilter = productMinModel.keyToFilter;

        productModel.setOrden(productMinModel.orden);

        productModel.setIdpromo(productMinModel.getIdpromo());
        productModel.setDtopromo(productMinModel.getDtopromo());
        productModel.setCantpromo(productMinModel.cantpromo);
        productModel.setProductpromo(productMinModel.getProductpromo());
        productModel.fromdestino = productMinModel.fromdestino;//boolean
        productModel.auxcantpromo = productMinModel.auxcantpromo;//double
        productModel.tipoincremento = productMinModel.tipoincremento;
        productModel.asociado_a = productMinModel.asociado_a;
        productModel.enpromocion = productMinModel.isEnpromocion();
        productModel.setTitlepromo(productMinModel.getTitlepromo());

        productModel.setNumberCurvas(productMinModel.getNumberCurvas());
        productModel.setCurvas(productMinModel.getCurvas());
        productModel.setVariaciones(productMinModel.getVariaciones());

        productModel.setMedia(productMinModel.media);
        return productModel;
    }

    /**
     * The copy starts from the no-arg constructor. Any field not assigned below keeps that
     * constructor's defaults: empty media list, unselected.
     */
    public final ProductMinModel copy() {
        ProductMinModel productMinModel = new ProductMinModel();

        // The inherited GenericModel fields are set first; assigning number here overwrites the
        // "0" the no-arg constructor put there.
        productMinModel.image = this.image;
        productMinModel.sourceImage = this.sourceImage;

        productMinModel.enable = this.enable;
        productMinModel.name = this.name;
        productMinModel.description = this.description;
        productMinModel.number = this.number;
        productMinModel.numberorigin = this.numberorigin;
        productMinModel.identificador = this.identificador;
        productMinModel.empresa = this.empresa;

        productMinModel.subCategory = this.subCategory;
        productMinModel.setPreciolista(this.preciolista);
        productMinModel.setPriceoriginal(this.priceoriginal);
        productMinModel.setStock(this.stock);

        productMinModel.setRubro(this.rubro);
        productMinModel.setSubrubro(this.subrubro);
        productMinModel.setDescuentos(this.descuentos);
        productMinModel.setDto(this.dto);
        productMinModel.setDto1(this.dto1);
        productMinModel.setDto2(this.dto2);
        productMinModel.setDto3(this.dto3);
        productMinModel.setDto4(this.dto4);
        productMinModel.setModifdto(this.modifdto);//int
        productMinModel.setModifprecio(this.modifprecio);//int

        productMinModel.setIsnew(this.isnew);//boolean
        productMinModel.setImpinternos(this.impinternos);
        productMinModel.setIva(this.iva);
        productMinModel.setIva2(this.iva2);
        productMinModel.setIvaImporte(this.iva_importe);

        productMinModel.setEspecie(this.especie);
        productMinModel.setSubespecie(this.subespecie);

        productMinModel.setFecmodpre(this.fecmodpre);
        productMinModel.setFecmodsto(this.fecmodsto);
        productMinModel.setEstrella(this.estrella);
        productMinModel.setTiempoRep(this.tiempo_rep);
        productMinModel.setAdicional1(this.adicional1);

        productMinModel.setPosicion(this.posicion);
        productMinModel.setFechaentrega(this.fechaentrega);

        productMinModel.grupo_dto = this.grupo_dto;
        productMinModel.setCodAlfa(this.cod_alfa);
        productMinModel.setFecultcomp(this.fecultcomp);

        productMinModel.incremento = this.incremento;

        productMinModel.setAuxiliar(this.auxiliar);
        productMinModel.setCmp(this.cmp);
        productMinModel.setOcp(this.ocp);
        productMinModel.setApboni(this.apboni);
        productMinModel.setDpa(this.dpa);
        productMinModel.setDesprea(this.desprea);

        productMinModel.setDtoM(this.dto_m);
        productMinModel.setProve(this.prove);
        productMinModel.setBulto(this.bulto);
        productMinModel.setDtocli(this.dtocli);
        productMinModel.setPrecli(this.precli);

        productMinModel.setCantRemi(this.cant_remi);
        productMinModel.setUMedida(this.u_medida);
        productMinModel.setUCantidad(this.u_cantidad);//double
        productMinModel.setUPrecio(this.u_precio);//double
        productMinModel.setUSumCantidad(this.u_sum_cantidad);//double
        productMinModel.setUSumPrecio(this.u_sum_precio);//double
        productMinModel.scan = this.scan;//boolean

        productMinModel.setOrden(this.orden);

        productMinModel.setIdpromo(this.idpromo);
        productMinModel.setDtopromo(this.dtopromo);
        productMinModel.setCantpromo(this.cantpromo);
        productMinModel.setProductpromo(this.productpromo);
        productMinModel.fromdestino = this.fromdestino;//boolean
        productMinModel.auxcantpromo = this.auxcantpromo;//double
        productMinModel.tipoincremento = this.tipoincremento;
        productMinModel.asociado_a = this.asociado_a;
        productMinModel.enpromocion = this.enpromocion;//boolean
        productMinModel.setTitlepromo(this.titlepromo);

        productMinModel.setNumberCurvas(this.number_curvas);
        // setCurvas and setVariaciones store these same list objects, so the copy and the original
        // share them; a change to a VariacionModel in one, such as the number written by
        // getVariacionesFromCurvas, is seen in the other.
        productMinModel.setCurvas(this.curvas);
        productMinModel.setVariaciones(this.variaciones);

        return productMinModel;
    }

    /**
     * Without variaciones a product counts as 1 unit. With variaciones the count is the number of
     * entries in number_curvas, for example two variacion entries give 2. If number_curvas is not
     * a JSON array, as with "0", the JSONException path returns 0.
     */
    public final int countUnits() {
        int count = 1;
        boolean hasVariaciones = variaciones != null && variaciones.size() > 0;
        if (hasVariaciones) {
            try {
                JSONArray idCurvas = new JSONArray(number_curvas);
                count = idCurvas.length(); // es la cantidad de items para un solo producto
            } catch (JSONException e) {
                e.printStackTrace();
                count = 0;
            }
        }
        return count;
    }

    /**
     * Recomputes number from number_curvas. With both lists it adds cantidad ×
     * getCurvaValue(curva) across every variacion's curvas; with curvas only it does the same over
     * the top-level entries; with variaciones only it adds the raw cantidades; with neither it
     * parses the text as one number. Example: [{"curva":"c1","cantidad":"2"}] with c1's total
     * cantidad 6 gives 2 × 6 = 12.
     */
    public final void updateNumber() {
        // "0" skips every branch and leaves newNumber at 0, so number becomes "0.0".
        boolean hasCurvas = !number_curvas.equals("0");
        double newNumber = 0;
        if (hasCurvas) {
            if (hasCurvas()) { // ahora por cada curva hay una cantidad
                if (hasVariaciones()) {
                    try {
                        JSONArray idCurvas = new JSONArray(number_curvas);
                        for (int i = 0; i < idCurvas.length(); i++) {
                            JSONObject jobj = idCurvas.getJSONObject(i);
                            // The "curvas" value is read as text and parsed again as its own array
                            // of curva and cantidad pairs.
                            JSONArray jsonArray = new JSONArray(jobj.getString("curvas"));
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject o = jsonArray.getJSONObject(j);
                                double cantidad = Double.parseDouble(o.getString("cantidad"));
                                String id_curva = o.getString("curva");
                                // A curva id missing from the curvas list weighs 0 and adds
                                // nothing to the total.
                                double peso = getCurvaValue(id_curva);
                                newNumber = newNumber + (cantidad * peso);
                            }
                        }
                    } catch (JSONException e) {
                        // On a JSON error the sum gathered so far is kept and still written to
                        // number below; a non-numeric cantidad throws NumberFormatException out of
                        // the method, since only JSONException is caught.
                        e.printStackTrace();
                    }
                } else { // tiene curvas sin variacion
                    try {
                        JSONArray idCurvas = new JSONArray(number_curvas);
                        for (int i = 0; i < idCurvas.length(); i++) {
                            JSONObject jobj = idCurvas.getJSONObject(i);
                            double cantidad = Double.parseDouble(jobj.getString("cantidad"));
                            String id_curva = jobj.getString("curva");
                            double peso = getCurvaValue(id_curva);
                            newNumber = newNumber + (cantidad * peso);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else { // no tiene curvas, sino variaciones con cantidades en number
                if (hasVariaciones()) {
                    try {
                        JSONArray idvariacion = new JSONArray(number_curvas);
                        for (int i = 0; i < idvariacion.length(); i++) {
                            JSONObject o = idvariacion.getJSONObject(i);
                            // No curva weights here: each variacion entry's cantidad is added as
                            // it stands, so 3 and 2 give 5.
                            newNumber = newNumber + Double.parseDouble(o.getString("cantidad"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else { // no tiene nada, solo number
                    // An empty number_curvas adds nothing. A non-numeric one makes parseDouble
                    // throw NumberFormatException. No catch in this method handles it.
                    if (!number_curvas.isEmpty()) {
                        newNumber = newNumber + Double.parseDouble(number_curvas);
                    }
                }
            }
        }
        // String.valueOf on a double keeps a decimal part, so 12 is stored as "12.0" and 0 as
        // "0.0".
        number = String.valueOf(newNumber);
    }

    /**
     * Scans every curva without stopping, so when two share an id the later one's getTotalCantidad
     * wins; an id with no match yields 0.
     */
    public final double getCurvaValue(String id_curva) {
        double value = 0;
        for (CurvaModel curvaModel : curvas) {
            if (curvaModel.getId().equals(id_curva)) {
                value = curvaModel.getTotalCantidad();
            }
        }
        return value;
    }

    /**
     * Returns the VariacionModels named in number_curvas, in the array's order, after writing each
     * one's number: the entry's "curvas" text when present, otherwise its "cantidad". These are
     * the objects held in the variaciones list, so their number fields change in place. Codes with
     * no matching variacion are skipped; a code listed twice adds the same object twice, holding
     * the later value. A JSON error returns what was gathered so far.
     */
    public final ArrayList<VariacionModel> getVariacionesFromCurvas() {
        ArrayList<VariacionModel> vars = new ArrayList<>();
        try {
            JSONArray idvariacion = new JSONArray(number_curvas);
            for (int i = 0; i < idvariacion.length(); i++) {
                JSONObject o = idvariacion.getJSONObject(i);
                String codigo = o.getString("variacion");
                // find the variacion
                VariacionModel variacionModel = null;
                // The first VariacionModel with an equal codigo is taken; the break stops the
                // search there.
                for (VariacionModel v : variaciones) {
                    if (v.getCodigo().equals(codigo)) {
                        variacionModel = v;
                        break;
                    }
                }
                if (variacionModel != null) {

                    boolean has_curvas = (o.has("curvas"));
                    if (has_curvas) {
                        String jsoncurva_cantidad = o.getString("curvas");
                        variacionModel.number = jsoncurva_cantidad;
                    } else {
                        variacionModel.number = o.getString("cantidad");
                    }
                    vars.add(variacionModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vars;
    }

    /**
     * Maps curva id to cantidad text for the entries whose "variacion" equals idvariacion and that
     * carry "curvas". Example: "curvas" of [{"curva":"c1","cantidad":"2"}] gives {c1=2}. A
     * repeated curva id keeps its last cantidad, and several entries for the same variacion merge
     * into one map. "0", or entries lacking a "variacion" key, end in the JSONException path and
     * give an empty or partial map.
     */
    public final HashMap<String, String> getCurvasMap(String idvariacion) {
        HashMap<String, String> values = new HashMap<>();
        try {
            JSONArray idcurvas = new JSONArray(number_curvas);
            for (int i = 0; i < idcurvas.length(); i++) {
                JSONObject o = idcurvas.getJSONObject(i);
                boolean eq = o.getString("variacion").equals(idvariacion);
                if (eq && (o.has("curvas"))) {
                    JSONArray curvas_cantidad = new JSONArray(o.getString("curvas"));
                    for (int j = 0; j < curvas_cantidad.length(); j++) {
                        JSONObject ob = curvas_cantidad.getJSONObject(j);
                        values.put(ob.getString("curva"), ob.getString("cantidad"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Answers false when number_curvas is "0". For any other text with an empty variaciones list,
     * every id counts as present. Otherwise the id must equal some entry's "variacion"; a parse
     * error before a match leaves the answer false.
     */
    public final boolean hasVariacion(String idvariacion) {
        boolean has = false;
        boolean hasCurvas = !number_curvas.equals("0");

        if (hasCurvas) { // si hay curvas, deberia cotejar el codigo con estas
            if (variaciones.size() != 0) { // es una variacion que tiene curvas
                try {
                    JSONArray idvariaciones = new JSONArray(number_curvas);
                    for (int i = 0; i < idvariaciones.length(); i++) {
                        JSONObject o = idvariaciones.getJSONObject(i);
                        if (o.getString("variacion").equals(idvariacion)) {
                            has = true;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else has = true; // es curvas no mas, no tocar
        }
        return has;
    }

    /**
     * Only "" and "0" count as no data; any other text counts as data, even text that is not valid
     * JSON.
     */
    public final boolean hasCurvasData(){
        if(number_curvas.equals("")){
            return false;
        }else {
            return !number_curvas.equals("0");
        }
    }

    /**
     * Adds every cantidad without curva weights. It needs a non-empty curvas list and
     * number_curvas other than "0", so a product with only variaciones gets 0 here even when
     * number_curvas holds cantidades. Example: one variacion with curvas cantidades 2 and 1 and
     * another with 3 give 6.
     */
    public final double sumAllCantidades() {
        double cantidad = 0;
        boolean hasCurvas = hasCurvas() && !number_curvas.equals("0");
        if (hasCurvas) {
            if (variaciones.size() > 0) { // tiene curvas con variaciones
                try {
                    JSONArray curvas_variaciones_canties = new JSONArray(number_curvas);
                    for (int j = 0; j < curvas_variaciones_canties.length(); j++) {
                        JSONObject ob = curvas_variaciones_canties.getJSONObject(j);
                        // Each entry must carry a "curvas" text in this layout; one without it
                        // raises JSONException and the sum gathered so far is returned.
                        JSONArray curvas_canties = new JSONArray(ob.getString("curvas"));
                        for (int k = 0; k < curvas_canties.length(); k++) {
                            JSONObject curva_cantie = curvas_canties.getJSONObject(k);
                            cantidad += Double.parseDouble(curva_cantie.getString("cantidad"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else { // es cantidades directas con curvas
                try {
                    JSONArray curvas_variaciones_canties = new JSONArray(number_curvas);
                    for (int j = 0; j < curvas_variaciones_canties.length(); j++) {
                        JSONObject ob = curvas_variaciones_canties.getJSONObject(j);
                        double cantisinpeso = Double.parseDouble(ob.getString("cantidad"));
                        cantidad += (cantisinpeso);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return cantidad;
    }

    /**
     * Weighted quantity of one variacion. It needs a non-empty variaciones list and number_curvas
     * other than "0", otherwise it returns 0. With curvas, each cantidad is multiplied by
     * getCurvaValue: cantidad 3 of a curva whose total is 4 gives 12. Without curvas the entry's
     * own cantidad is returned as it stands.
     */
    public final double getCantidadByVariacion(String idvariacion) {
        double cantidad = 0;
        boolean hasCurvas = !number_curvas.equals("0");
        if (hasCurvas) {
            if (variaciones.size() > 0) { // tiene curvas con variaciones
                try {
                    JSONArray idvariaciones = new JSONArray(number_curvas);
                    for (int i = 0; i < idvariaciones.length(); i++) {
                        JSONObject o = idvariaciones.getJSONObject(i);
                        if (o.getString("variacion").equals(idvariacion)) {
                            // The layout follows the curvas list: with curvas the entry holds a
                            // "curvas" text, without them a direct "cantidad".
                            if (hasCurvas()) { // con curvas
                                JSONArray curvas_cantidad = new JSONArray(o.getString("curvas"));
                                for (int j = 0; j < curvas_cantidad.length(); j++) {
                                    JSONObject ob = curvas_cantidad.getJSONObject(j);
                                    double cantisinpeso = Double.parseDouble(ob.getString("cantidad"));
                                    double valor_curva = getCurvaValue(ob.getString("curva"));
                                    cantidad += (cantisinpeso * valor_curva);
                                }
                            } else {
                                // Assignment, not addition: when several entries share the id, the
                                // last one's cantidad is the result.
                                cantidad = Double.parseDouble(o.getString("cantidad"));
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return cantidad;
    }

    /**
     * Unweighted sum of one variacion's curvas cantidades: cantidades 3 and 2 give 5 whatever the
     * curva totals. It needs a non-empty curvas list, number_curvas other than "0" and a non-empty
     * variaciones list; if any of these fails it returns 0.
     */
    public final double sumCantidadByVariacion(String idvariacion) {
        double cantidad = 0;
        boolean hasCurvas = hasCurvas();
        if (hasCurvas) {
            boolean hasData = (!number_curvas.equals("0"));
            boolean hasVariaciones = (variaciones.size() > 0);
            if (hasData && hasVariaciones) { // tiene curvas con variaciones
                try {
                    JSONArray idvariaciones = new JSONArray(number_curvas);
                    for (int i = 0; i < idvariaciones.length(); i++) {
                        JSONObject o = idvariaciones.getJSONObject(i);
                        if (o.getString("variacion").equals(idvariacion)) {
                            // The matching entry must carry "curvas"; without it a JSONException
                            // ends the loop and the sum so far is returned.
                            JSONArray curvas_cantidad = new JSONArray(o.getString("curvas"));
                            for (int j = 0; j < curvas_cantidad.length(); j++) {
                                JSONObject ob = curvas_cantidad.getJSONObject(j);
                                double cantisinpeso = Double.parseDouble(ob.getString("cantidad"));
                                cantidad += (cantisinpeso);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return cantidad;
    }

    /**
     * Removes the entry whose "variacion" equals idvariacion from number_curvas and returns true
     * only when that empties the array. If no entry matches, nothing changes and the result is
     * false; if the text is not a JSON array, the catch leaves both fields as they were.
     */
    public final boolean removeVariacion(String idvariacion) {
        boolean variVacia = false;
        try {
            JSONArray idvariaciones = new JSONArray(number_curvas);
            for (int i = 0; i < idvariaciones.length(); i++) {
                JSONObject o = idvariaciones.getJSONObject(i);
                String variacion = o.getString("variacion");
                if (variacion.equals(idvariacion)) {
                    idvariaciones.remove(i);
                    if (idvariaciones.length() == 0) {
                        variVacia = true;
                        // number_curvas goes back to "0" so hasCurvasData, hasVariacion and the
                        // quantity methods all read the product as having no data; number gets
                        // "0", not "0.0".
                        number_curvas = "0";
                        number = "0";
                    } else {
                        // The shortened array is written back before updateNumber runs, because
                        // updateNumber parses number_curvas itself, not this local array.
                        number_curvas = idvariaciones.toString();
                        updateNumber();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return variVacia;
    }

    /** The client's price (precli) as a number; 0 when it is empty or not a number. */
    public final double getPrecli2() {
        try {
            return Double.parseDouble(precli);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * How many curvas were ordered: the sum of the "cantidad" of every curva in number_curvas,
     * not weighted by the curva's units (updateNumber does that). 0 without curva data.
     */
    public final double getCantidadCurvas() {
        double total = 0;
        // Both checks must pass: the curvas list must be non-empty and number_curvas must hold
        // text other than "" or "0".
        if (!hasCurvas() || !hasCurvasData()) return 0;
        try {
            JSONArray entries = new JSONArray(number_curvas);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // Entries with a "curvas" text are summed curva by curva; other entries add their
                // own cantidad. Example: a "curvas" with cantidades 2 and 1 plus an entry with
                // cantidad 4 give 7.
                if (entry.has("curvas")) {
                    JSONArray curvasJson = new JSONArray(entry.getString("curvas"));
                    for (int j = 0; j < curvasJson.length(); j++) {
                        total += Double.parseDouble(curvasJson.getJSONObject(j).getString("cantidad"));
                    }
                } else {
                    total += Double.parseDouble(entry.getString("cantidad"));
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return total;
    }
}
