/*
 * Carries a summary record as a Parcelable. It holds an id, a name, a date range, an amount, a due
 * date, a count, and client and company codes, all as text. compareTo orders by fecdes ascending
 * and ComprobanteResumenModelComparator orders by venc ascending. Both parse yyyy-MM-dd and treat
 * unparseable dates as equal.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class ComprobanteResumenModel implements Parcelable, Comparable {

    /**
     * Rebuilds an instance through the Parcel constructor, which reads the thirteen strings in the
     * order writeToParcel writes them.
     */
    public static final Creator<ComprobanteResumenModel> CREATOR = new Creator<ComprobanteResumenModel>() {
        @Override
        public ComprobanteResumenModel createFromParcel(Parcel in) {
            return new ComprobanteResumenModel(in);
        }

        @Override
        public ComprobanteResumenModel[] newArray(int size) {
            return new ComprobanteResumenModel[size];
        }
    };
    @SerializedName("id")
    public String id;
    @SerializedName("nom")
    public String nom;
    @SerializedName("fecdes")
    public String fecdes;
    @SerializedName("fechas")
    public String fechas;
    @SerializedName("imp")
    public String imp;
    @SerializedName("venc")
    public String venc;
    @SerializedName("cantcomp")
    public String cantcomp;
    @SerializedName("decdesc")
    public String decdesc;
    @SerializedName("cliente")
    public String cliente;
    @SerializedName("empresas")
    public String empresas;
    @SerializedName("empresa")
    public String empresa;
    @SerializedName("empresainterna")
    public String empresainterna;
    @SerializedName("tipo")
    public String tipo;

    /**
     * Every field starts as an empty string, imp and cantcomp included, so a new instance has no
     * null fields.
     */
    public ComprobanteResumenModel() {
        super();
        this.id = "";
        this.nom = "";
        this.fecdes = "";
        this.fechas = "";
        this.imp = "";
        this.venc = "";
        this.cantcomp = "";
        this.decdesc = "";
        this.cliente = "";
        this.empresas = "";
        this.empresa = "";
        this.empresainterna = "";
        this.tipo = "";
    }

    /**
     * Reads the strings in writeToParcel's order; swapping any two lines on either side would
     * shift values into the wrong fields.
     */
    public ComprobanteResumenModel(Parcel in) {
        id = in.readString();
        nom = in.readString();
        fecdes = in.readString();
        fechas = in.readString();
        imp = in.readString();
        venc = in.readString();
        cantcomp = in.readString();
        decdesc = in.readString();
        cliente = in.readString();
        empresas = in.readString();
        empresa = in.readString();
        empresainterna = in.readString();
        tipo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(nom);
        parcel.writeString(fecdes);
        parcel.writeString(fechas);
        parcel.writeString(imp);
        parcel.writeString(venc);
        parcel.writeString(cantcomp);
        parcel.writeString(decdesc);
        parcel.writeString(cliente);
        parcel.writeString(empresas);
        parcel.writeString(empresa);
        parcel.writeString(empresainterna);
        parcel.writeString(tipo);
    }

    /**
     * Ascending by fecdes read as yyyy-MM-dd. A pair with an unparseable date compares as equal.
     */
    @Override
    public int compareTo(Object other) {
        String comparatee = this.fecdes;
        String comparater = ((ComprobanteResumenModel) other).fecdes;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // An empty fecdes, as on a new instance, fails to parse and makes the pair compare as
            // equal.
            return sdf.parse(comparatee).compareTo(sdf.parse(comparater));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sorts earliest due date first, by venc read as yyyy-MM-dd, unlike the newest-first
     * comparator in ComprobanteModel. Unparseable dates compare as equal.
     */
    public static class ComprobanteResumenModelComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            ComprobanteResumenModel comp1 = (ComprobanteResumenModel) o1;
            ComprobanteResumenModel comp2 = (ComprobanteResumenModel) o2;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Both venc values must parse for a real ordering. An empty venc throws
                // ParseException, which returns 0 and leaves that pair in its current relative
                // position.
                return sdf.parse(comp1.venc).compareTo(sdf.parse(comp2.venc));
            } catch (ParseException e) {
                return 0;
            }
        }
    }

}
