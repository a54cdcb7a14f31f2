/*
 * Gathers the views of an edit form: a type spinner, an image, an active switch, an identifier
 * text, text fields for names, phone, mail, code, ID number and password, a show-password icon and
 * a save button. Each view is found once at construction, so code that fills or reads the form
 * works through these fields. Six TextInputLayout wrappers are held as separate fields next to the
 * input fields.
 */
package viewholders;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.gartevik.glisergo.R;

/**
 * holder que contiene los componentes de la pantalla de edicion
 */
public final class EditFormHolder extends RecyclerView.ViewHolder {

    public final Spinner typeSpinner;
    public final ImageView imageView;
    public final SwitchCompat activeSwitch;
    public final TextView identifierText;
    public final EditText companyNameEdit;
    public final EditText businessNameEdit;
    public final EditText nameEdit;
    public final EditText surnameEdit;
    public final EditText phoneEdit;
    public final AutoCompleteTextView emailEdit;
    public final EditText codeEdit;
    public final EditText nationalIdEdit;
    public final EditText passwordEdit;
    public final ImageView showPasswordIcon;
    public final Button saveButton;
    public final TextInputLayout companyNameLayout;
    public final TextInputLayout businessNameLayout;
    public final TextInputLayout nameLayout;
    public final TextInputLayout surnameLayout;
    public final TextInputLayout cuitLayout;
    public final TextInputLayout nationalIdLayout;

    public EditFormHolder(View view) {
        super(view);

        // None of these lookups is guarded. A view whose type differs from its cast throws
        // ClassCastException from the constructor, while an absent ID only leaves that field null.
        typeSpinner = (Spinner) view.findViewById(R.id.tipo);
        imageView = (ImageView) view.findViewById(R.id.image);
        activeSwitch = (SwitchCompat) view.findViewById(R.id.activo);
        identifierText = (TextView) view.findViewById(R.id.identificador);
        companyNameEdit = (EditText) view.findViewById(R.id.nombre_empresa);
        businessNameEdit = (EditText) view.findViewById(R.id.razon_social);
        nameEdit = (EditText) view.findViewById(R.id.nombre);
        surnameEdit = (EditText) view.findViewById(R.id.apellido);
        phoneEdit = (EditText) view.findViewById(R.id.telefono);
        // The mail field is cast to AutoCompleteTextView, so the layout must give it that type,
        // not a plain EditText.
        emailEdit = (AutoCompleteTextView) view.findViewById(R.id.mail);
        codeEdit = (EditText) view.findViewById(R.id.cod);
        nationalIdEdit = (EditText) view.findViewById(R.id.dni);
        passwordEdit = (EditText) view.findViewById(R.id.clave);
        showPasswordIcon = (ImageView) view.findViewById(R.id.verclave);
        saveButton = (Button) view.findViewById(R.id.btnsave);

        // These six TextInputLayout fields are kept apart from the EditText fields above.
        companyNameLayout = (TextInputLayout) view.findViewById(R.id.input_nombre_empresa);
        businessNameLayout = (TextInputLayout) view.findViewById(R.id.input_razon_social);
        nameLayout = (TextInputLayout) view.findViewById(R.id.input_nombre);
        surnameLayout = (TextInputLayout) view.findViewById(R.id.input_apellido);
        cuitLayout = (TextInputLayout) view.findViewById(R.id.input_cuit);
        nationalIdLayout = (TextInputLayout) view.findViewById(R.id.input_dni);
    }
}
