package modelos;

import bb.b_2;

import java.io.Serializable;

/**
 * Fields are package-private with no accessors, so only modelos code reads them.
 */
public class Pantalla  implements Serializable {

    @b_2("id")
    String id;
    @b_2("empresa")
    String empresa;
    @b_2("nombre")
    String nombre;
    @b_2("botones")
    String botones;
    @b_2("anterior")
    String anterior;
}
