/*
 * Describes one line of a picking order: the expected quantity in number, the quantity picked so
 * far as text in cant_pick, and codes, prices and barcodes that come from JSON through Gson.
 * isCantPickEmpty and getCantPick normalise the picked quantity. getStatusIcon and getStatusColor
 * compare it with number to choose an icon and a tint, and the icon method takes its tint from the
 * color method. Instances travel inside PickingModel parcels through CREATOR, and the parcel
 * constructor reads the fields in the order writeToParcel writes them.
 */
package modelos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.gartevik.glisergo.R;

public class ProductPickingModel implements Parcelable, Cloneable {

    @SerializedName("identificador")
    public String identificador;
    @SerializedName("detalle")
    public String detalle;
    @SerializedName("cod_alfa")
    public String cod_alfa;
    @SerializedName("preciolista")
    public String preciolista;
    @SerializedName("dto")
    public String dto;
    @SerializedName("dto1")
    public String dto1;
    @SerializedName("dto2")
    public String dto2;
    @SerializedName("impinternos")
    public String impinternos;
    @SerializedName("iva")
    public String iva;
    @SerializedName("preciooriginal")
    public String preciooriginal;
    @SerializedName("preciofinal")
    public String preciofinal;
    @SerializedName("number")
    public int number;
    @SerializedName("origin")
    public int origin;
    @SerializedName("cant_pick")
    public String cant_pick;
    @SerializedName("rubro")
    public String rubro;
    @SerializedName("subrubro")
    public String subrubro;
    @SerializedName("grupo_dto")
    public String grupo_dto;
    @SerializedName("codbarra1")
    public String codbarra1;
    @SerializedName("codbarra2")
    public String codbarra2;
    @SerializedName("cantcodbarra1")
    public String cantcodbarra1;
    @SerializedName("cantcodbarra2")
    public String cantcodbarra2;
    @SerializedName("info")
    public String info;
    @SerializedName("fecha")
    public String fecha;

    /**
     * Codes 1, 2 and 3 to compare with origin. They are static but not final.
     */
    public static int ORIGEN_MANUAL=1;
    public static int ORIGEN_CAMARA=2;
    public static int ORIGEN_SCANNER=3;

    public static final Parcelable.Creator<ProductPickingModel> CREATOR = new Parcelable.Creator<ProductPickingModel>() {public ProductPickingModel createFromParcel(Parcel in) {return new ProductPickingModel(in);}public ProductPickingModel[] newArray(int size) {return new ProductPickingModel[size];}};

    /**
     * No base class state is read here, so the parcel holds only these fields, in the same order
     * as in writeToParcel.
     */
    public ProductPickingModel(Parcel in) {
        identificador=in.readString();
        detalle=in.readString();
        cod_alfa=in.readString();
        preciolista=in.readString();
        dto=in.readString();
        dto1=in.readString();
        dto2=in.readString();
        impinternos=in.readString();
        iva=in.readString();
        preciooriginal=in.readString();
        preciofinal=in.readString();
        number=in.readInt();
        origin=in.readInt();
        cant_pick=in.readString();
        rubro=in.readString();
        subrubro=in.readString();
        grupo_dto=in.readString();
        codbarra1=in.readString();
        codbarra2=in.readString();
        cantcodbarra1=in.readString();
        cantcodbarra2=in.readString();
        info=in.readString();
        fecha=in.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(identificador);
        parcel.writeString(detalle);
        parcel.writeString(cod_alfa);
        parcel.writeString(preciolista);
        parcel.writeString(dto);
        parcel.writeString(dto1);
        parcel.writeString(dto2);
        parcel.writeString(impinternos);
        parcel.writeString(iva);
        parcel.writeString(preciooriginal);
        parcel.writeString(preciofinal);
        parcel.writeInt(number);
        parcel.writeInt(origin);
        parcel.writeString(cant_pick);
        parcel.writeString(rubro);
        parcel.writeString(subrubro);
        parcel.writeString(grupo_dto);
        parcel.writeString(codbarra1);
        parcel.writeString(codbarra2);
        parcel.writeString(cantcodbarra1);
        parcel.writeString(cantcodbarra2);
        parcel.writeString(info);
        parcel.writeString(fecha);
    }

    /**
     * Treats "0" and the empty string alike as nothing picked. cant_pick must be non-null because
     * equals is called on it.
     */
    public final boolean isCantPickEmpty(){
        boolean isEmpty=false;
        if(cant_pick.equals("0") || cant_pick.equals("")){isEmpty=true;}
        return isEmpty;
    }


    /**
     * Maps both empty forms to "0" and returns any other text unchanged; for example, "" becomes
     * "0" and "4" stays "4".
     */
    public final String getCantPick(){
        String cantidad=cant_pick;
        if(isCantPickEmpty()){cantidad="0";}
        return cantidad;
    }

    /**
     * With number=5: "" or "0" gives the unchecked outline icon; "-1" or "7" gives the remove
     * icon; "5" gives the check icon; "3" gives the info icon. Any other non-integer text makes
     * parseInt throw NumberFormatException.
     */
    public final Drawable getStatusIcon(Context context){
        Drawable item;
        final int groen=1;final int yellow=3;final int red=4;
        int type=groen;
        if(isCantPickEmpty()){
            type=red;
            item=context.getResources().getDrawable(R.drawable.baseline_radio_button_unchecked_50);
        }else{
            if(getCantPick().equals("-1")){type=red;}
            else if(Integer.parseInt(getCantPick())>number){type=red;}
            else if(Integer.parseInt(getCantPick())==number){type=groen;}else{type=yellow;}
            switch (type){
                case groen:{item=context.getResources().getDrawable(R.drawable.baseline_check_circle_50);break;}
                case yellow:{item=context.getResources().getDrawable(R.drawable.baseline_info_50);break;}
                case red:{item=context.getResources().getDrawable(R.drawable.baseline_remove_circle_50);break;}
                default:{item=context.getResources().getDrawable(R.drawable.baseline_radio_button_unchecked_50);}
            }
        }
        // The tint comes from getStatusColor, so the icon and the color follow the same quantity
        // rules. An empty quantity gets the grey tint.
        int colorCode=getStatusColor();
        item.setTint(colorCode);
        return item;
    }
    /**
     * With number=5: "5" gives green "#CCFF90", "3" gives yellow "#FFFF8D", and "-1" or "7" gives
     * red "#FF8A80". For an empty quantity the switch is never reached, so the final return gives
     * "#f5f5f5".
     */
    public final int getStatusColor(){
        //Verde: check_circle
        final int groen=1;final int blue=2;final int yellow=3;final int red=4;
        int type=groen;
        if(isCantPickEmpty()){
            type=blue;
        }else{
            if(getCantPick().equals("-1")){type=red;}
            else if(Integer.parseInt(getCantPick())>number){type=red;}
            else if(Integer.parseInt(getCantPick())==number){type=groen;}else{type=yellow;}
            switch (type){
                case groen:{return Color.parseColor("#CCFF90");}
                case yellow:{return Color.parseColor("#FFFF8D");}
                case red:{return Color.parseColor("#FF8A80");}
                default:{return Color.parseColor("#f5f5f5");}
            }
        }
        return Color.parseColor("#f5f5f5");
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    /**
     * Copies only identificador and the detalle text (as description); every other ProductModel
     * field keeps the value its no-argument constructor gives.
     */
    public final ProductModel toProductModel(){
        ProductModel productModel= new ProductModel();
        productModel.identificador=this.identificador;
        productModel.description=this.detalle;
        return productModel;
    }
}
