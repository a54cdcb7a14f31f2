/*
 * Holds a file's name and file value as a Gson-mapped pair that can travel through Java
 * serialization or an Android Parcel. The Parcel constructor reads the two strings in the same
 * order writeToParcel writes them: file first, then nombre.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileModel implements Serializable, Parcelable {

    @SerializedName("file")
    private String file;

    @SerializedName("nombre")
    private String nombre;

    /**
     * The argument order is nombre then file, which is the reverse of the Parcel order.
     */
    public FileModel(String nombre, String file) {
        this.nombre = nombre;
        this.file = file;
    }

    public static final Parcelable.Creator<FileModel> CREATOR = new Parcelable.Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel source) {
            return new FileModel(source);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.file);
        parcel.writeString(this.nombre);
    }

    /**
     * This must read in writeToParcel's order; swapping the two reads would exchange the name and
     * the file after a round trip.
     */
    public FileModel(Parcel parcel){
        this.file = parcel.readString();
        this.nombre = parcel.readString();
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getNombre() {
        return nombre;
    }
}
