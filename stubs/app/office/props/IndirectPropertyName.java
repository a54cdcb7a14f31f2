// Stand-in for Apache POI's HPSF IndirectPropertyName (org.apache.poi.hpsf; named here as the app's
// code names it): the name of a property stored elsewhere, as a code page string.
package app.office.props;

public class IndirectPropertyName {
    public final CodePageString name;

    public IndirectPropertyName(byte[] data, int offset) {
        name = new CodePageString(data, offset);
    }
}
