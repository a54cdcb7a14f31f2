/*
 * Empty interface with no methods; implementing it only marks a type.
 */
package adaptadores;

public interface SelectionListener {

}
