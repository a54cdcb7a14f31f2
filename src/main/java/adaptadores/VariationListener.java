package adaptadores;

import modelos.VariacionModel;

/**
 * Told by VariacionArrayAdapter when the user picks a variation of a product row.
 */
public interface VariationListener {
    void changeVariation(VariacionModel variacion);
}
