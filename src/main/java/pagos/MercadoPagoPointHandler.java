package pagos;

import android.app.Activity;
import android.content.Intent;

import com.gartevik.glisergo.ClienteGeneracionReciboActivity;

/**
 * Hands a card payment to a MercadoPago Point reader. There is no reader attached to this build,
 * so the payment is answered at once as not made: the activity gets request 888 with
 * result_status "CANCELED", the way a declined Point payment comes back.
 */
public class MercadoPagoPointHandler {

    /** The reader (device id) and the text shown on it. */
    public static class MercadoPagoPointRequest {
        public final String dispositivo;
        public final String descripcion;

        public MercadoPagoPointRequest(String dispositivo, String descripcion) {
            this.dispositivo = dispositivo;
            this.descripcion = descripcion;
        }
    }

    public static final int REQUEST_CODE = 888;
    public final MercadoPagoPointRequest request;

    public MercadoPagoPointHandler(MercadoPagoPointRequest request) {
        this.request = request;
    }

    public void iniciarPago(ClienteGeneracionReciboActivity activity) {
        Intent result = new Intent().putExtra("result_status", "CANCELED").putExtra("device", request.dispositivo);
        activity.onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, result);
    }
}
