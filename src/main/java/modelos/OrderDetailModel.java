package modelos;

import bb.b_2;

import java.util.ArrayList;

/**
 * Quantity and total start as "0", and products as an empty list.
 */
public class OrderDetailModel extends GenericModel {

    @b_2("quantity")
    private String quantity="0";
    @b_2("totalPrice")
    private String totalPrice="0";
    @b_2("products")
    private ArrayList<ProductModel> products=new ArrayList<ProductModel>();
}
