/*
 * Carries a reduced expense record on top of GenericModel: date, cost centre, amount, comment and
 * a UsuarioModel under vendor. Its parcel holds the base data first, then the four strings, then
 * the nested model.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

	public class ExpenseModelMin extends GenericModel {

    @SerializedName("date")
    public String date;
    @SerializedName("centroGastos")
	public String centroGastos;
    @SerializedName("monto")
	public String monto;

    @SerializedName("comment")
    public String comment;




    /**
     * With no annotation, Gson maps this field under the key vendor, not usuario as in
     * ExpenseModel.
     */
    public UsuarioModel vendor;


    /**
     * Strings are written comment first, not in declaration order where date comes first; any
     * change must keep this sequence matched in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeString(comment);
        parcel.writeString(centroGastos);
        parcel.writeString(monto);
        parcel.writeString(date);

        // vendor may be null; readParcelable then returns null.
        parcel.writeParcelable(vendor,i);

    }

    public static final Parcelable.Creator<ExpenseModelMin> CREATOR =
            new Parcelable.Creator<ExpenseModelMin>() {
                public ExpenseModelMin createFromParcel(Parcel in) {
                    return new ExpenseModelMin(in);
                }

                public ExpenseModelMin[] newArray(int size) {
                    return new ExpenseModelMin[size];
                }
            };

    /**
     * Reads in writeToParcel's order.
     */
    public ExpenseModelMin(Parcel parcel) {
        super(parcel);

        comment = parcel.readString();
        centroGastos = parcel.readString();
        monto = parcel.readString();
        date = parcel.readString();

        vendor = parcel.readParcelable(UsuarioModel.class.getClassLoader());
    }

    /**
     * All fields start null because none has an initializer.
     */
    public ExpenseModelMin() {
    }

    public int describeContents() {
        return 0;
    }


}
