// Stand-in for Apache POI's HPSF VersionedStream (org.apache.poi.hpsf; named here as the app's code
// names it): a 16-byte version GUID, then the name of the stream.
package app.office.props;

public class VersionedStream {
    public final ClassIdValue versionGuid;
    public final IndirectPropertyName streamName;

    public VersionedStream(byte[] data, int offset) {
        versionGuid = new ClassIdValue(data, offset);
        streamName = new IndirectPropertyName(data, offset + 16);
    }
}
