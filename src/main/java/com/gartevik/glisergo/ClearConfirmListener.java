/*
 * Clears one section of the AMClienteWanderActivity client form after the user confirms. The
 * section title given at construction picks the branch. The company section clears its fields,
 * errors, both document uploads and the location. The contact section clears the contact fields
 * and the DNI image. Any other title reloads domicilios instead of clearing.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.view.View;

public final class ClearConfirmListener implements DialogInterface.OnClickListener {

    public final AMClienteWanderActivity activity;
    /**
     * Compared by exact string equality, so a title with different spelling or case falls to the
     * last branch.
     */
    public final String section;

    public ClearConfirmListener(final AMClienteWanderActivity amClienteWanderActivity, final String section) {
        this.activity = amClienteWanderActivity;
        this.section = section;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        if (this.section.equals("Datos de la empresa")) {
            this.activity.cuit.setText("");
            this.activity.nombreCliente.setText("");
            this.activity.domicilio.setText("");
            this.activity.localidad.setText("");
            this.activity.provincia.setText("");
            this.activity.pais.setText("");
            this.activity.codigoPostal.setText("");
            this.activity.condicionImpositiva.setText("");
            this.activity.tipoNegocio.setText("");
            this.activity.zona.setText("");
            this.activity.telefono.setText("");
            this.activity.email.setText("");
            this.activity.observaciones.setText("");
            // Error marks are cleared as well as text, so validation messages from before the
            // reset do not stay on empty fields.
            this.activity.cuit.setError(null);
            this.activity.nombreCliente.setError(null);
            this.activity.domicilio.setError(null);
            this.activity.localidad.setError(null);
            this.activity.provincia.setError(null);
            this.activity.pais.setError(null);
            this.activity.codigoPostal.setError(null);
            this.activity.condicionImpositiva.setError(null);
            this.activity.tipoNegocio.setError(null);
            this.activity.zona.setError(null);
            this.activity.telefono.setError(null);
            this.activity.email.setError(null);
            this.activity.observaciones.setError(null);
            this.activity.referencia.setError(null);
            // Each upload image goes back to its placeholder with tag "t". Its file name label is
            // emptied and hidden, and the matching document data and file name on cliente are
            // blanked. The same is done for AFIP and for IIBB.
            this.activity.imageAfip.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.activity, R.mipmap.upload_document));
            this.activity.imageAfip.setTag("t");
            this.activity.txtFileNameAfip.setText("");
            this.activity.txtFileNameAfip.setVisibility(View.GONE);
            this.activity.cliente.setConstanciaAfip("");
            this.activity.cliente.setFilenameConstanciaAfip("");
            this.activity.imageIibb.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.activity, R.mipmap.upload_document));
            this.activity.imageIibb.setTag("t");
            this.activity.txtFileNameIibb.setText("");
            this.activity.txtFileNameIibb.setVisibility(View.GONE);
            this.activity.cliente.setConstanciaIibb("");
            this.activity.cliente.setFilenameConstanciaIibb("");
            this.activity.referencia.setText("");
            // Latitude and longitude are blanked and both location flags reset, so the form acts
            // as if no position was ever set.
            this.activity.latitud = "";
            this.activity.longitud = "";
            this.activity.locationSet = false;
            this.activity.locationConfirmPending = false;
        }
        else if (this.section.equals("Datos de contacto")) {
            // The contact reset also blanks the DNI image stored on cliente, not just the picture
            // on screen.
            this.activity.imageDni.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.activity, R.mipmap.upload_dni_2));
            this.activity.imageDni.setTag("t");
            this.activity.cliente.setContactoImagenDni("");
            this.activity.dni.setText("");
            this.activity.nombreContacto.setText("");
            this.activity.apellidoContacto.setText("");
            this.activity.sexo.setText("");
            this.activity.fechaNacContacto.setText("");
            this.activity.telefonoContacto.setText("");
            this.activity.responsablePagos.setText("");
            this.activity.diasHorarios.setText("");
            this.activity.dni.setError(null);
            this.activity.nombreContacto.setError(null);
            this.activity.apellidoContacto.setError(null);
            this.activity.sexo.setError(null);
            this.activity.fechaNacContacto.setError(null);
            this.activity.telefonoContacto.setError(null);
            this.activity.responsablePagos.setError(null);
            this.activity.diasHorarios.setError(null);
        }
        else {
            // Any title other than the two above clears nothing and reloads the domicilios list.
            this.activity.loadDomicilios();
        }
    }
}
