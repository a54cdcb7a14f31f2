/*
 * Holds a single category name, set once by the constructor and never changed.
 */
package modelos;

public class CategoriaModel {
    private String name;

    public CategoriaModel(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
}
