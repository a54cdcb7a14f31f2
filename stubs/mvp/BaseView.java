// Stand-in for the MercadoPago checkout SDK's view contract (served by no public registry; named here as the
// app's shrunken code names it): a screen driven by a presenter.
package mvp;

public interface BaseView {
}
