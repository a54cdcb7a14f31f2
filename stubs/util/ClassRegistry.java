// Stand-in for Apache POI's POILogFactory (org.apache.poi.util; named here as the app's shrunken
// code names it): a logger per class.
package util;

public final class ClassRegistry {
    private ClassRegistry() {
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }
}
