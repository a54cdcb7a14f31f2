/*
 * Carries one promotion, with its id, company, date range, active flag, content, image, order and
 * texts, filled by Gson from JSON and passed between components as a Parcel. The Parcel
 * constructor and writeToParcel list the fields in one fixed order, and both must keep it. The
 * getters expose only some of the fields.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromocionModel implements Parcelable {
    /**
     * These String fields have no initial value, so a key absent from the JSON leaves null, and
     * that null survives parceling.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("empresa")
    private String empresa;
    @SerializedName("desde")
    private String desde;
    @SerializedName("hasta")
    private String hasta;
    @SerializedName("activo")
    private String activo;
    @SerializedName("promo")
    private String promo;
    @SerializedName("img")
    private String img;
    /**
     * A missing orden key leaves the int at 0.
     */
    @SerializedName("orden")
    private int orden;
    @SerializedName("titulo")
    private String titulo;
    @SerializedName("descripcion")
    private String descripcion;

    public static final Creator<PromocionModel> CREATOR = new Creator<PromocionModel>() {
        @Override
        public PromocionModel createFromParcel(Parcel in) {
            return new PromocionModel(in);
        }

        @Override
        public PromocionModel[] newArray(int size) {
            return new PromocionModel[size];
        }
    };

    public String getDescripcion() {
        return descripcion;
    }

    public String getDesde() {
        return desde;
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getPromo() {
        return promo;
    }

    public String getTitulo() {
        return titulo;
    }

    /**
     * The read sequence must mirror writeToParcel exactly; orden is read with readInt between img
     * and titulo because it was written with writeInt at that spot.
     */
    public PromocionModel(Parcel in) {
        id = in.readString();
        empresa = in.readString();
        desde = in.readString();
        hasta = in.readString();
        activo = in.readString();
        promo = in.readString();
        img = in.readString();
        orden = in.readInt();
        titulo = in.readString();
        descripcion = in.readString();
    }

    public PromocionModel(){

    }

    /**
     * The flags argument is not used, since only strings and one int are written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.empresa);
        parcel.writeString(this.desde);
        parcel.writeString(this.hasta);
        parcel.writeString(this.activo);
        parcel.writeString(this.promo);
        parcel.writeString(this.img);
        parcel.writeInt(this.orden);
        parcel.writeString(this.titulo);
        parcel.writeString(this.descripcion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
