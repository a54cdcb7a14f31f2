/*
 * Gives ComprobantePadreModel's data its own type and Creator without adding fields, so parceling
 * delegates entirely to the parent's constructor and writeToParcel, and a Parcel written by either
 * reads back through new ComodatoModel(in).
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class ComodatoModel extends ComprobantePadreModel {

    public ComodatoModel(){
        super();

    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ComodatoModel> CREATOR = new Parcelable.Creator() {
        public ComodatoModel createFromParcel( Parcel in) {
            return new ComodatoModel(in);
        }

        public ComodatoModel[] newArray(int size) {

            return new ComodatoModel[size];
        }
    };

    public ComodatoModel(Parcel parcel) {
        super(parcel);
    }
}
