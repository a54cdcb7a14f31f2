/*
 * Holds an order summary from JSON: quantity and totalPrice strings defaulting to "0", and a
 * products list that starts empty.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderDetailModel extends GenericModel {

    @SerializedName("quantity")
    private String quantity="0";
    @SerializedName("totalPrice")
    private String totalPrice="0";
    @SerializedName("products")
    private ArrayList<ProductModel> products=new ArrayList<ProductModel>();
}
