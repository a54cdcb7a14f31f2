/*
 * Model extending GenericModel with a concept, type, code, name and percentage, each bound to a
 * br_ JSON key. It parcels the parent's fields first and then its own in a fixed order. The name
 * is read-only: getName returns br_name and setName always throws.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BonificacionRecargo extends GenericModel {


    public BonificacionRecargo() {

    }

    @SerializedName("br_concept")
    private String br_concept;

    @SerializedName("br_type")
    private String br_type;

    @SerializedName("br_code")
    private String br_code;

    @SerializedName("br_name")
    private String br_name;

    @SerializedName("br_percentage")
    private Double br_percentage;

    /**
     * Parameter order is concept, type, name, code, percentage, unlike the field order; the
     * assignments go by name, so each field still gets its matching argument.
     */
    public BonificacionRecargo(String br_concept, String br_type, String br_name, String br_code, Double br_percentage) {
        this.br_concept = br_concept;
        this.br_name = br_name;
        this.br_code = br_code;
        this.br_type = br_type;
        this.br_percentage = br_percentage;
    }

    /**
     * Reads after the parent constructor, in the order writeToParcel writes: concept, type, code,
     * name, percentage.
     */
    public BonificacionRecargo(Parcel in) {
        super(in);
        br_concept = in.readString();
        br_type = in.readString();
        br_code = in.readString();
        br_name = in.readString();
        br_percentage = in.readDouble();
    }

    public static final Parcelable.Creator<BonificacionRecargo> CREATOR = new Parcelable.Creator<BonificacionRecargo>() {
        public BonificacionRecargo createFromParcel(Parcel in) {
            return new BonificacionRecargo(in);
        }

        public BonificacionRecargo[] newArray(int size) {
            return new BonificacionRecargo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(br_concept);
        dest.writeString(br_type);
        dest.writeString(br_code);
        dest.writeString(br_name);
        // writeDouble unboxes br_percentage, so a null percentage makes this throw
        // NullPointerException.
        dest.writeDouble(br_percentage);
    }

    public String getBrConcept() {
        return this.br_concept;
    }

    public String getBrType() {
        return this.br_type;
    }

    @Override
    public String getName() {
        return br_name;
    }

    public Double getBrPercentage() {
        return this.br_percentage;
    }

    @Override
    public void setName(String name) {
        // throw null raises a NullPointerException, so the name can only come from the
        // constructor, a Parcel or Gson.
        throw null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
