// Stand-in for Google's datatransport Transformer (com.google.android.datatransport:transport-api,
// served by no public registry besides Google's own): turns a value into the payload sent.
package transport;

public interface PayloadTransformer {
    Object apply(Object value);
}
