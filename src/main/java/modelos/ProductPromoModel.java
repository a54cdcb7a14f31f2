/*
 * Carries one promotional product record, with every value held as text, and moves it between
 * Android components as a Parcel. Gson fills the fields from JSON through the no-argument
 * constructor, matching keys by the SerializedName annotations. The Parcel constructor and
 * writeToParcel must handle the 25 fields in the same order, because Parcel stores values by
 * position and not by name. No getters or setters are declared, so once built the values are
 * reached only through parceling.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductPromoModel implements Parcelable {
    /**
     * Every field starts as an empty string, so a key missing from the JSON leaves an empty value
     * rather than null; an explicit JSON null still stores null.
     */
    @SerializedName("empresa")
    private String empresa = "";
    @SerializedName("mostrar")
    private String mostrar = "";
    @SerializedName("codigo")
    private String codigo = "";
    @SerializedName("detalle")
    private String detalle = "";
    @SerializedName("cod_alfa")
    private String cod_alfa = "";
    @SerializedName("rubro")
    private String rubro = "";
    @SerializedName("imagen")
    private String imagen =  "";
    @SerializedName("iva")
    private String iva = "";
    @SerializedName("unidades")
    private String unidades = "";
    @SerializedName("i_int_mont")
    private String i_int_mont = "";
    @SerializedName("stock")
    private String stock= "";
    @SerializedName("grupo_dto")
    private String grupo_dto = "";
    @SerializedName("estrella")
    private String estrella = "";
    @SerializedName("filtroa")
    private String filtroa = "";
    @SerializedName("filtrob")
    private String filtrob = "";
    @SerializedName("fecultcomp")
    private String fecultcomp = "";
    @SerializedName("auxiliar")
    private String auxiliar = "";
    @SerializedName("cmp")
    private String cmp = "";
    @SerializedName("ocp")
    private String ocp = "";
    @SerializedName("apboni")
    private String apboni = "";
    @SerializedName("dpa")
    private String dpa = "";
    @SerializedName("dto_m")
    private String dto_m = "";
    @SerializedName("tiempo_rep")
    private String tiempo_rep = "";
    @SerializedName("subrubro")
    private String subrubro = "";
    @SerializedName("impinterno")
    private String impinterno = "";

    /**
     * Android looks up this public static CREATOR to rebuild instances, one at a time or as an
     * array, when a Parcel is unpacked.
     */
    public static final Creator<ProductPromoModel> CREATOR = new Creator<ProductPromoModel>() {
        @Override
        public ProductPromoModel createFromParcel(Parcel in) {
            return new ProductPromoModel(in);
        }

        @Override
        public ProductPromoModel[] newArray(int size) {
            return new ProductPromoModel[size];
        }
    };

    public ProductPromoModel(){

    }
    /**
     * The reads follow writeToParcel field by field; inserting or moving one read without the
     * matching write shifts every later value into the wrong field.
     */
    public ProductPromoModel(Parcel in) {
        this.empresa = in.readString();
        this.mostrar = in.readString();
        this.codigo = in.readString();
        this.detalle =in.readString();
        this.cod_alfa =in.readString();
        this.rubro =in.readString();
        this.imagen =in.readString();
        this.iva =in.readString();
        this.unidades =in.readString();
        this.i_int_mont =in.readString();
        this.stock =in.readString();
        this.grupo_dto =in.readString();
        this.estrella =in.readString();
        this.filtroa =in.readString();
        this.filtrob =in.readString();
        this.fecultcomp =in.readString();
        this.auxiliar =in.readString();
        this.cmp =in.readString();
        this.ocp =in.readString();
        this.apboni =in.readString();
        this.dpa =in.readString();
        this.dto_m =in.readString();
        this.tiempo_rep =in.readString();
        this.subrubro =in.readString();
        this.impinterno =in.readString();
    }

    /**
     * Zero marks that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Adding a field means adding a write here and a read at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(empresa);
        dest.writeString(mostrar);
        dest.writeString(codigo);
        dest.writeString(detalle);
        dest.writeString(cod_alfa);
        dest.writeString(rubro);
        dest.writeString(imagen);
        dest.writeString(iva);
        dest.writeString(unidades);
        dest.writeString(i_int_mont);
        dest.writeString(stock);
        dest.writeString(grupo_dto);
        dest.writeString(estrella);
        dest.writeString(filtroa);
        dest.writeString(filtrob);
        dest.writeString(fecultcomp);
        dest.writeString(auxiliar);
        dest.writeString(cmp);
        dest.writeString(ocp);
        dest.writeString(apboni);
        dest.writeString(dpa);
        dest.writeString(dto_m);
        dest.writeString(tiempo_rep);
        dest.writeString(subrubro);
        dest.writeString(impinterno);
    }

}
