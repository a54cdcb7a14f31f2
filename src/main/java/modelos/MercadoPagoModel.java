package modelos;

import bb.b_2;

import java.io.Serializable;

/**
 * Fields are package-private with no accessors, so only code in the modelos package reads them.
 */
public class MercadoPagoModel implements Serializable {
    @b_2("id")
    String id;
    @b_2("empresa")
    String empresa;
    @b_2("nombre")
    String nombre;
    @b_2("accesstoken")
    String accesstoken;
}
