/*
 * An ArrayList of strings with no added behavior, visible only inside modelos.
 */
package modelos;

import java.util.ArrayList;

class CuentascStringList extends ArrayList<String> {
    public CuentascStringList () {
        super();
    }
}
