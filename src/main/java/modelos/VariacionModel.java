/*
 * Holds one product variation: a product code, a variation code and an attributes string that the
 * matching and formatting methods parse as a JSON array of objects with "id", "value_id", "name"
 * and "value_name" keys. Each of these methods parses atributos again on every call and does not
 * cache the result. The Parcel form carries only the three fields declared here.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariacionModel extends GenericModel implements Parcelable {

    @SerializedName("codigoproducto")
    private String codigoproducto;
    @SerializedName("codigo")
    private String codigo;
    @SerializedName("atributos")
    private String atributos;

    public VariacionModel() {
    }
    public static final Creator<VariacionModel> CREATOR = new Creator<VariacionModel>() {
        @Override
        public VariacionModel createFromParcel(Parcel in) {
            return new VariacionModel(in);
        }

        @Override
        public VariacionModel[] newArray(int size) {
            return new VariacionModel[size];
        }
    };

    public String getAtributos() {
        return atributos;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCodigoproducto() {
        return codigoproducto;
    }

    public void setAtributos(String atributos) {
        this.atributos = atributos;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setCodigoproducto(String codigoproducto) {
        this.codigoproducto = codigoproducto;
    }

    /**
     * Maps each cursor row by column position: 0 is the product code, 1 is the code, 2 is the
     * attributes JSON and 3 is the inherited empresa. A null or empty cursor yields an empty list.
     */
    public static ArrayList<VariacionModel> listFromCursor(Cursor cur){
        ArrayList<VariacionModel> list = new ArrayList<>();
        if(null != cur && cur.moveToFirst()){
            do {
                VariacionModel model = new VariacionModel();
                model.setCodigoproducto(cur.getString(0));
                model.setCodigo(cur.getString(1));
                model.setAtributos(cur.getString(2));
                model.empresa = cur.getString(3);
                list.add(model);
            }while (cur.moveToNext());
        }
        return list;
    }

    /**
     * Returns true only when every requested key has an array element with a matching "id" and
     * "value_id". There is one slot per key, and the array is parsed again for each key. Example:
     * {"color":"red"} against [{"id":"color","value_id":"red"}] sets slot 0 to true, so the result
     * is true. An empty map leaves no slots and returns true.
     */
    public boolean matchesAttributes(HashMap<String,String> attributes){
        boolean matches = true;
        boolean[] coincidence = new boolean[attributes.size()];
        int index = 0;
        for(String key : attributes.keySet()){
            String value = attributes.get(key);
            try {
                JSONArray jsonArray = new JSONArray(getAtributos());
                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if(jsonObject.getString("id").equals(key)){
                        if (jsonObject.getString("value_id").equals(value))
                            coincidence[index] = true;
                    }
                }
                // The slot index advances only after a successful parse, so a key whose parse
                // throws leaves its slot unchanged.
                index++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (boolean b : coincidence)
            if(!b){
                matches = false;
                break;
            }else matches = true;
        return matches;
    }

    /**
     * Compares positionally: element i's "value_id" must equal values.get(i), so the list order
     * must follow the array order. An empty array returns true, and a parse failure returns false.
     */
    public boolean matchesValues(ArrayList<String> values){
        boolean matches = true;

        try {
            JSONArray jsonArray = new JSONArray(getAtributos());
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (!jsonObject.getString("value_id").equals(values.get(i)))
                        matches = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return matches;
    }

    /**
     * Puts a space before each "value_name" and another space after each one except the last.
     * Example: "S" and "Red" give " S  Red".
     */
    public String getValueNames(){
        StringBuilder builder = new StringBuilder();
        try {
            JSONArray jsonArray = new JSONArray(getAtributos());
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                builder.append(" ").append(jsonObject.getString("value_name"));
                if(i+1 != jsonArray.length()) builder.append(" ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Produces one "name: value_name" line per element, joined by newlines. On a parse error it
     * returns whatever was built before the failure.
     */
    public String getAttributeDescriptions(){
        StringBuilder builder = new StringBuilder();
        try {
            JSONArray jsonArray = new JSONArray(getAtributos());
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                builder.append(jsonObject.getString("name")).append(": ")
                        .append(jsonObject.getString("value_name"));
                if(i+1 != jsonArray.length()) builder.append("\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes only the three declared fields and nothing inherited; the Parcel constructor
        // reads them back in this same order.
        parcel.writeString(codigoproducto);
        parcel.writeString(codigo);
        parcel.writeString(atributos);
    }

    public VariacionModel(Parcel in) {
        codigoproducto = in.readString();
        codigo = in.readString();
        atributos = in.readString();
    }
}
