/*
 * Represents an entry with an id and a JSON array of detail items that each carry a cantidad;
 * entries are loaded from a database cursor and are parcelable. fromCursor fills instances from
 * fixed columns. getTotalCantidad parses detalle again on every call to sum the quantities.
 * writeToParcel pairs with the Parcel constructor by field order.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CurvaModel extends GenericModel {
    public int describeContents() { return 0;  }

    @SerializedName("id")
    private String id;

    @SerializedName("nombre")
    private String name;

    @SerializedName("detalle")
    private String detalle;

    public static final Parcelable.Creator<CurvaModel> CREATOR = new Parcelable.Creator() {
        public CurvaModel createFromParcel(Parcel parcel) { return new CurvaModel(parcel); }
        public CurvaModel[] newArray(int size) { return new CurvaModel[size]; }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.name);
        out.writeString(this.detalle);
    }

    public CurvaModel () {

    }

    public CurvaModel (Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.detalle = in.readString();
    }

    public String getDetalle() {
        return this.detalle;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sums in an int and widens the result to double. Example: detalle
     * [{"cantidad":"2"},{"cantidad":"3"}] gives 5.0. Malformed JSON prints the trace and returns
     * the sum so far, while a non-numeric cantidad throws an uncaught NumberFormatException.
     */
    public double getTotalCantidad() {
        int total = 0;
        try {
            JSONArray itemdetalle = new JSONArray(this.getDetalle());
            for (int j=0; j<itemdetalle.length(); j++) {
                total += Integer.parseInt(itemdetalle.getJSONObject(j).getString("cantidad"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * A null cursor gives an empty list. id and name both come from column 0, detalle from column
     * 1 and empresa from column 4; the cursor is left open.
     */
    public static ArrayList<CurvaModel> fromCursor(Cursor cursor) {
        ArrayList<CurvaModel> items = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CurvaModel item = new CurvaModel();
                item.id = cursor.getString(0);
                item.name = cursor.getString(0);
                item.detalle = cursor.getString(1);
                item.empresa = cursor.getString(4);
                items.add(item);
            } while(cursor.moveToNext());
        }
        return items;
    }

}
