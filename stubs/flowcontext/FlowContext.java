// Stand-in for the MercadoPago checkout SDK's tracking flow context (served by no public registry;
// named here as the app's shrunken code names it): the one context of the current checkout flow.
package flowcontext;

public final class FlowContext {
    private static final FlowContext INSTANCE = new FlowContext();

    private FlowContext() {
    }

    public static FlowContext getInstance() {
        return INSTANCE;
    }
}
