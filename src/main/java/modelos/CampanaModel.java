/*
 * Carries one row of campaign data as seven strings that can pass between Android components as a
 * Parcelable and sort by linea. filterFromCursor turns matching rows of a database cursor into
 * instances by reading columns by position. The Parcel constructor reads fields back in exactly
 * the order writeToParcel writes them.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CampanaModel implements Parcelable, Comparable {

    @SerializedName("cliente")
    private String cliente;

    @SerializedName("linea")
    private String linea;

    @SerializedName("cantidad")
    private String cantidad;

    @SerializedName("cantidadvendida")
    private String cantidadvendida;

    @SerializedName("id")
    private String id;

    @SerializedName("empresa")
    private String empresa;

    @SerializedName("campanasid")
    private String campanasid;

    /**
     * Reads cliente, linea, cantidad, cantidadvendida, id, empresa and campanasid in that order,
     * matching writeToParcel; a mismatch would put values into the wrong fields without any error.
     */
    public CampanaModel(Parcel in) {
        this.cliente = in.readString();
        this.linea = in.readString();
        this.cantidad = in.readString();
        this.cantidadvendida = in.readString();
        this.id = in.readString();
        this.empresa = in.readString();
        this.campanasid = in.readString();
    }

    public static final Creator<CampanaModel> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new CampanaModel(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new CampanaModel[size];
        }
    };

    public CampanaModel() {
        
    }

    public final String getCantidad() {
        return this.cantidad;
    }

    public final String getCantidadvendida() {
        return this.cantidadvendida;
    }

    public final String getLinea() {
        return this.linea;
    }

    /**
     * Columns are taken by index, so the cursor must have id at 0, campanasid at 2, cliente at 3,
     * linea at 4, cantidad at 5, cantidadvendida at 6 and empresa at 8; columns 1 and 7 are
     * ignored. For cid "3" and clnt "C1", a row with empresa "3" and cliente "C1" is kept, and one
     * with empresa "4" is skipped.
     */
    public static ArrayList<CampanaModel> filterFromCursor(Cursor c, String cid, String clnt) {
        ArrayList<CampanaModel> list = new ArrayList();

        try {
            // An empty cursor fails moveToFirst and yields an empty list.
            if (c.moveToFirst()) {
                do {
                    String id = c.getString(0);
                    String campanasid = c.getString(2);
                    String cliente = c.getString(3);
                    String linea = c.getString(4);
                    String cantidad = c.getString(5);
                    String cantidadvendida = c.getString(6);
                    String empresa = c.getString(8);

                    // A null cid or a null cliente matches only a null value on the other side,
                    // so such rows are skipped without ending the scan.
                    if (TextUtils.equals(cid, empresa)) {
                        if (TextUtils.equals(cliente, clnt)) {
                            CampanaModel model = new CampanaModel();
                            model.campanasid = campanasid;
                            model.id = id;
                            model.cliente = cliente;
                            model.linea = linea;
                            model.cantidad = cantidad;
                            model.cantidadvendida = cantidadvendida;
                            model.empresa = empresa;
                            list.add(model);
                        }
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any exception ends the scan, but rows already collected are still returned; the
            // cursor is not closed here.
            e.printStackTrace();
        }

        return list;
    }


    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cliente);
        dest.writeString(this.linea);
        dest.writeString(this.cantidad);
        dest.writeString(this.cantidadvendida);
        dest.writeString(this.id);
        dest.writeString(this.empresa);
        dest.writeString(this.campanasid);
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * Uses String's case-sensitive lexicographic order, so "10" sorts before "9"; o must be a
     * CampanaModel, and linea on this side must be non-null.
     */
    public final int compareTo(Object o) {
        return this.linea.compareTo(((CampanaModel) o).linea);
    }


}
