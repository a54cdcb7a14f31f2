/*
 * Declares an empty class with no fields, constructors or methods.
 */
package modelos;

public class OpcionesModel {
}
