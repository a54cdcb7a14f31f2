/*
 * Parcelable bank with a number and a name, both strings, plus a helper that turns the first two
 * columns of each cursor row into "first - second" labels.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BancoModel implements Parcelable {

    public BancoModel() {

    }

    @SerializedName("nroBanco")
    public String nroBanco;

    @SerializedName("nombre")
    public String nombre;

    /**
     * Reads nroBanco and then nombre, the order writeToParcel writes them; changing one order
     * without the other swaps the values.
     */
    public BancoModel(Parcel in) {
        nroBanco = in.readString();
        nombre = in.readString();
    }

    public static final Creator<BancoModel> CREATOR = new Creator<BancoModel>() {
        @Override
        public BancoModel createFromParcel(Parcel in) {
            return new BancoModel(in);
        }

        @Override
        public BancoModel[] newArray(int size) {
            return new BancoModel[size];
        }
    };

    /**
     * A null cursor, or one with no rows, gives an empty list. Otherwise each row becomes column
     * 0, " - " and column 1, so "11" and "Norte" give "11 - Norte". The cursor is left open and
     * positioned past its last row.
     */
    public static ArrayList<String> listBanks(Cursor _cursor) {
        ArrayList<String> toReturn = new ArrayList<String>() {
        };

        if (_cursor != null) {
            if (_cursor.moveToFirst()) {
                do {
                    toReturn.add(_cursor.getString(0) + " - " + _cursor.getString(1));
                } while (_cursor.moveToNext());
            }
        }

        return toReturn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nroBanco);
        dest.writeString(nombre);
    }

}
