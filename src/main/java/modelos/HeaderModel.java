/*
 * Gson-mapped description of a table header: a list of header texts plus name, type, field, large
 * and table strings. The class declares no accessors and no constructor beyond the default.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HeaderModel {
    @SerializedName("headers")
    private ArrayList<String> headers = new ArrayList<>();

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("field")
    private String field;

    @SerializedName("large")
    private String large;

    @SerializedName("table")
    private String table;


}
