/*
 * Holds a CurvaModel and a quantity, both private and never set here.
 */
package modelos;

public class RenglonCurvaModel {

    private CurvaModel curva;

    private double cantidad;

    public RenglonCurvaModel(){}
}
