/*
 * Validates and sends one payment method card from the MedioCobroE screen. When online, it reads
 * the card's fields from the row at position and checks them in a fixed order that depends on the
 * selected type. It stops at the first failing field, setting an error and focus there. When all
 * checks pass, it copies the values into the MedioCobroEModel at the same position and starts
 * ServiceSendMedioCobroE with it.
 */
package adaptadores;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.gartevik.glisergo.MedioCobroE;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import modelos.MedioCobroEModel;

import servicios.ServiceSendMedioCobroE;

public final class SaveMedioCobroClickListener implements View.OnClickListener {
    public final PaymentMethodAdapter adapter;
    public final int position;

    public SaveMedioCobroClickListener(PaymentMethodAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        Toast aviso;

        // The adapter's context is cast to MedioCobroE, so this listener works only with an
        // adapter built on that activity.
        final MedioCobroE activity = (MedioCobroE)this.adapter.context;

        if (HelperApp.isOnline(activity, true)) {
            // the row of this position, as laid out (its button was pressed, so it is on screen).
            final View childView = activity.recyclerView.getLayoutManager().findViewByPosition(position);

            final Spinner tipo = childView.findViewById(R.id.tipo);
            final EditText nombre_empresa = childView.findViewById(R.id.nombre_empresa);
            final EditText razon_social = childView.findViewById(R.id.razon_social);
            final EditText nombre = childView.findViewById(R.id.nombre);
            final EditText apellido = childView.findViewById(R.id.apellido);
            final AutoCompleteTextView mail = childView.findViewById(R.id.mail);
            final EditText telefono = childView.findViewById(R.id.telefono);
            final EditText cod = childView.findViewById(R.id.cod);
            final EditText dni = childView.findViewById(R.id.dni);
            final EditText clave = childView.findViewById(R.id.clave);

            // The else-if chain reports one rule at a time, so at most one field shows an error
            // per press. For example, with type 0, an empty nombre_empresa is reported even if
            // mail is also invalid.
            boolean ok = true;

            // Type position 0 requires the company name, razon_social and a valid CUIT, and type 1
            // requires nombre, apellido and dni. Every type requires a valid mail, telefono and
            // clave.
            if (UiHelpers.isTextEmpty(nombre_empresa) && tipo.getSelectedItemPosition() == 0) {
                ok = false;
                nombre_empresa.setError("Debe ingresar un valor");
                nombre_empresa.requestFocus();
            } else if (UiHelpers.textEquals(razon_social, "") && tipo.getSelectedItemPosition() == 0) {
                ok = false;
                razon_social.setError("Debe ingresar un valor");
                razon_social.requestFocus();
            } else if (UiHelpers.textEquals(nombre, "") && tipo.getSelectedItemPosition() == 1) {
                ok = false;
                nombre.setError("Debe ingresar un valor");
                nombre.requestFocus();
            } else if (UiHelpers.textEquals(apellido, "") && tipo.getSelectedItemPosition() == 1) {
                ok = false;
                apellido.setError("Debe ingresar un valor");
                apellido.requestFocus();
            } else if (!HelperApp.isValidCuit(cod.getText().toString().replace("-", "")) && tipo.getSelectedItemPosition() == 0) {
                ok = false;
                cod.setError("El cuit ingresado no es válido");
                cod.requestFocus();
            } else if (UiHelpers.textEquals(dni, "") && tipo.getSelectedItemPosition() == 1) {
                ok = false;
                dni.setError("Debe ingresar un valor");
                dni.requestFocus();
            } else if (!Patterns.EMAIL_ADDRESS.matcher(mail.getText().toString()).matches()) {
                ok = false;
                mail.setError("El mail ingresado no es válido");
                mail.requestFocus();
            } else if (UiHelpers.textEquals(telefono, "")) {
                ok = false;
                telefono.setError("Debe ingresar un valor");
                telefono.requestFocus();
            } else if (UiHelpers.textEquals(clave, "")) {
                ok = false;
                clave.setError("Debe ingresar un valor");
                clave.requestFocus();
            }

            // The model in activity.paymentMethods is changed in place before sending, so the
            // screen's list keeps the entered values whatever the service then does.
            if (ok) {
                Intent intent = new Intent((Context)activity, ServiceSendMedioCobroE.class);
                // Sends the payment method at this position with what was entered in its card.
                MedioCobroEModel medio = activity.paymentMethods.get(position);
                // The spinner position is stored as the tipo, and the CUIT is stored as typed,
                // with dashes if any.
                medio.setTipo(tipo.getSelectedItemPosition());
                medio.setActivo(((CompoundButton) childView.findViewById(R.id.activo)).isChecked());
                medio.setNombreempresa(nombre_empresa.getText().toString());
                medio.setRazon(razon_social.getText().toString());
                medio.setNombre(nombre.getText().toString());
                medio.setApellido(apellido.getText().toString());
                medio.setMail(mail.getText().toString());
                medio.setTelefono(telefono.getText().toString());
                medio.setCuit(cod.getText().toString());
                medio.setDni(dni.getText().toString());
                medio.setClave(clave.getText().toString());
                // The model travels as the "mediocobroe" extra, and the toast only says that
                // sending has started.
                intent.putExtra("mediocobroe", medio);
                activity.startService(intent);
                aviso = Toast.makeText((Context)activity, "Enviando datos", Toast.LENGTH_LONG);
                aviso.show();
            }
        } else {
            // When offline, nothing is validated or changed; only the connection message is shown.
            aviso = Toast.makeText((Context)activity, activity.getString(R.string.conexion), Toast.LENGTH_LONG);
            aviso.show();

        }
    }

}
