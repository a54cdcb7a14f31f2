/*
 * Describes one media item: a URL, a thumbnail URL, a URL id, an observation, the product code and
 * name it belongs to, and an image flag. The item moves through Parcels, Java serialization, Gson
 * field names and a hand-built JSONObject. toJson uses its own key names for the product fields,
 * so its output differs from the Gson names there.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Media implements Serializable, Parcelable{
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @SerializedName("url")
    private String url;

    /**
     * Parceled as a single byte, 1 for true and 0 for false.
     */
    @SerializedName("isimage")
    private boolean isimage;

    @SerializedName("obs")
    private String obs;

    @SerializedName("productcodigo")
    private String productcodigo;

    @SerializedName("productname")
    private String productname;

    /**
     * Has no getter or setter here; it is filled from a Parcel or by Gson, and emitted by toJson
     * and writeToParcel.
     */
    @SerializedName("url_thumb")
    private String url_thumb;

    @SerializedName("url_id")
    private String url_id;

    public Media(){}

    /**
     * Reads the seven values in writeToParcel's order; the flag comes back true for any non-zero
     * byte.
     */
    public Media(Parcel in) {
        url = in.readString();
        isimage = in.readByte() != 0;
        obs = in.readString();
        productcodigo = in.readString();
        productname = in.readString();
        url_thumb = in.readString();
        url_id = in.readString();
    }

    /**
     * Maps productcodigo to "codigo" and productname to "nombre"; the other keys match the Gson
     * names. With org.json, put with a null value removes the key, so null fields are left out of
     * the result. A JSONException is only printed, and the object built so far is still returned.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("codigo",productcodigo);
            json.put("nombre",productname);
            json.put("obs",obs);
            json.put("isimage",isimage);
            json.put("url",url);
            json.put("url_thumb",url_thumb);
            json.put("url_id",url_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    //region Setters Getters

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public String getProductcodigo() {
        return productcodigo;
    }

    public void setProductcodigo(String productcodigo) {
        this.productcodigo = productcodigo;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlId() {
        return url_id;
    }

    public void setUrlId(String url_id) {
        this.url_id = url_id;
    }

    public boolean isImage() {
        return isimage;
    }

    /**
     * Sets isimage, pairing with isImage.
     */
    public void setImage(boolean image) {
        isimage = image;
    }

    //endregion

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.url);
        // Encodes the flag as 1 or 0 because the constructor reads it back with readByte.
        parcel.writeByte((byte) (this.isimage ? 1 : 0));
        parcel.writeString(this.obs);
        parcel.writeString(this.productcodigo);
        parcel.writeString(this.productname);
        parcel.writeString(this.url_thumb);
        parcel.writeString(this.url_id);
    }
}
