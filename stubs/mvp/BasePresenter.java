// Stand-in for the MercadoPago checkout SDK's presenter base (served by no public registry; named here as the
// app's shrunken code names it): holds the view it drives while attached.
package mvp;

public class BasePresenter<V extends BaseView, R> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
