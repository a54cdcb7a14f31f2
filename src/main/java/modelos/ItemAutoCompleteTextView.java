/*
 * Simple id and name pair mapped for Gson; the constructor sets only the name and leaves id null.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

public class ItemAutoCompleteTextView {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    public ItemAutoCompleteTextView(String name)
    {
        this.name = name;
    }
}
