// Stand-in for the MercadoPago checkout SDK's error helper (served by no public registry; named here
// as the app's shrunken code names it): shows a payment error to the user.
package errorhandling;

import android.app.Activity;
import android.widget.Toast;

import com.mercadopago.android.px.model.exceptions.MercadoPagoError;

public final class ErrorUtil {
    private ErrorUtil() {
    }

    public static void handleError(Activity activity, MercadoPagoError error) {
        String message = error == null ? null : error.getMessage();
        Toast.makeText(activity, message == null ? "Error" : message, Toast.LENGTH_LONG).show();
    }
}
