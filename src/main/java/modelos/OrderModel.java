/*
 * Represents one order: state, totals, date, condition, discount, comment and delivery fields as
 * strings, plus the vendor, the client and an array of product summaries. Gson maps it from JSON,
 * and it travels between Android components as a Parcel. The parcel holds the parent's data, then
 * eight strings, the client, the vendor and the product array. The Parcel constructor reads these
 * in that same order, so both methods must change together.
 */
package modelos;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OrderModel extends GenericModel {

    @SerializedName("state")
    public String state;
    @SerializedName("totalCost")
    public String totalCost;
    @SerializedName("date")
    public String date;
    @SerializedName("condition")
    public String condition;
    @SerializedName("discount")
    public String discount;
    @SerializedName("comment")
    public String comment;
    @SerializedName("sheepingAddress")
    public String sheepingAddress;
    @SerializedName("sheepingDate")
    public String sheepingDate;
    @SerializedName("vendor")
    public UsuarioModel vendor;
    @SerializedName("client")
    public ClienteModel client;
    @SerializedName("productMinModel")
    public ProductMinModel[] productMinModel;

    /**
     * Passes 0 to the parent and fills every field so that none is null: empty strings, "0" for
     * totalCost and discount, new client and vendor objects, and a zero-length product array. date
     * is the current time in Date.toString's default format.
     */
    public OrderModel() {
        super(0);
        this.state = "";
        this.totalCost = "0";
        this.comment = "";
        this.condition="";
        this.discount="0";
        this.sheepingAddress="";
        this.sheepingDate="";
        this.date=new Date().toString();
        this.client=new ClienteModel();
        this.vendor=new UsuarioModel();
        this.productMinModel=new ProductMinModel[0];
    }

    // Parcelling part
    public OrderModel(Parcel in) {
        // Reads the parent's data before this class's, as writeToParcel writes it first.
        super(in);
        this.state = in.readString();
        this.totalCost = in.readString();
        this.date = in.readString();
        this.condition = in.readString();
        this.discount = in.readString();
        this.sheepingAddress = in.readString();
        this.sheepingDate = in.readString();
        // comment is the last string read, matching its position after sheepingDate in
        // writeToParcel.
        this.comment = in.readString();
        // client is read before vendor, the reverse of their declaration order but the same as the
        // write order.
        this.client = in.readParcelable(ClienteModel.class.getClassLoader());
        this.vendor = in.readParcelable(UsuarioModel.class.getClassLoader());
        // Rebuilds the array through ProductMinModel's CREATOR from the length and elements
        // written by writeTypedArray.
        this.productMinModel=in.createTypedArray(ProductMinModel.CREATOR);
    }

    public static final Creator<OrderModel> CREATOR = new Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel in) {
            return new OrderModel(in);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };

    public void writeToParcel(Parcel arg, int flags) {
        super.writeToParcel(arg, flags);
        arg.writeString(state);
        arg.writeString(totalCost);
        arg.writeString(date);
        arg.writeString(condition);
        arg.writeString(discount);
        arg.writeString(sheepingAddress);
        arg.writeString(sheepingDate);
        arg.writeString(comment);
        arg.writeParcelable(this.client, flags);
        arg.writeParcelable(this.vendor, flags);
        // Writes the array length followed by each element.
        arg.writeTypedArray(this.productMinModel,flags);
    }

    public int describeContents() {
        return 0;
    }
}
