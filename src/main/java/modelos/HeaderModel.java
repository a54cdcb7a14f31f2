package modelos;

import bb.b_2;

import java.util.ArrayList;

/**
 * Plain field holder with no accessors. headers starts as an empty list, not null.
 */
public class HeaderModel {
    @b_2("headers")
    private ArrayList<String> headers = new ArrayList<>();

    @b_2("name")
    private String name;

    @b_2("type")
    private String type;

    @b_2("field")
    private String field;

    @b_2("large")
    private String large;

    @b_2("table")
    private String table;


}
