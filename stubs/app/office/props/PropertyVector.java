// Stand-in for Apache POI's HPSF Vector (org.apache.poi.hpsf; named here as the app's code names it):
// the values of a vector property, all of one element type.
package app.office.props;

public class PropertyVector {
    public final short elementType;
    /** The PropertyValue elements. */
    public Object[] values;

    public PropertyVector(short elementType) {
        this.elementType = elementType;
    }
}
