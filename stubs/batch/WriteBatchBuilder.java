// Stand-in for the MercadoPago checkout SDK's review screen configuration (served by no public registry; named here as the
// app's shrunken code names it): which parts of the review screen are shown.
package batch;

import java.util.LinkedHashSet;
import java.util.Set;

public class WriteBatchBuilder {
    private final Set<String> renderModes = new LinkedHashSet<>();

    public Set<String> getRenderModes() {
        return renderModes;
    }
}
