/*
 * Fills the client form of AMClienteWanderActivity from a Volley JSON response that carries
 * taxpayer data from AFIP. When errorGetData is false, it turns the first true flag among EsRI,
 * EsMonotributo, EsExento and EsConsumidorFinal into a tax condition label. It then copies the
 * name and fiscal address fields, skipping any whose text is "null", and finally clears errors and
 * dismisses progressDialog2. On an error flag or a JSONException it also clears errors and
 * dismisses the dialog, then shows a toast.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import helper.HelperApp;

import org.json.JSONException;
import org.json.JSONObject;

// Completa el formulario del cliente con los datos del contribuyente devueltos por AFIP.
public final class AMClienteAfipResponseListener implements com.android.volley.Response.Listener {

    public final AMClienteWanderActivity activity;

    public AMClienteAfipResponseListener(AMClienteWanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        // The response must be a JSONObject. Any other type throws ClassCastException, and the
        // JSONException handler below does not catch it.
        JSONObject jsonResponse = (JSONObject) response;
        try {
            if (!jsonResponse.getBoolean("errorGetData")) {
                JSONObject contribuyente = jsonResponse.getJSONObject("Contribuyente");
                JSONObject domicilioFiscal = contribuyente.getJSONObject("domicilioFiscal");
                String condImp;
                // The flags are checked in order, so a taxpayer with both EsRI and EsMonotributo
                // true gets "IVA Responsable Inscripto". With none true, the field is cleared to
                // "". A missing key throws and jumps to the catch block.
                if (contribuyente.getBoolean("EsRI")) {
                    condImp = "IVA Responsable Inscripto";
                } else if (contribuyente.getBoolean("EsMonotributo")) {
                    condImp = "Responsable Monotributo";
                } else if (contribuyente.getBoolean("EsExento")) {
                    condImp = "IVA Sujeto Exento";
                } else if (contribuyente.getBoolean("EsConsumidorFinal")) {
                    condImp = "Consumidor Final";
                } else {
                    condImp = "";
                }
                activity.condicionImpositiva.setText(condImp);
                // For a JSON null, org.json getString returns the text "null". This check
                // therefore leaves the field's current text in place when the value is absent.
                if (!contribuyente.getString("nombre").equals("null")) {
                    activity.nombreCliente.setText(contribuyente.getString("nombre"));
                }
                if (!domicilioFiscal.getString("direccion").equals("null")) {
                    String direccion = domicilioFiscal.getString("direccion");
                    // replaceAll treats each entry of caracteresEspeciales as a regular
                    // expression, so regex metacharacters in an entry act as patterns and are not
                    // matched literally.
                    for (int x = 0; x < activity.caracteresEspeciales.length; x++) {
                        direccion = direccion.replaceAll(activity.caracteresEspeciales[x], "");
                    }
                    // If the address still contains '&' after stripping, it is not used. The field
                    // is emptied and marked so the user types the address by hand.
                    if (direccion.contains("&")) {
                        activity.domicilio.setText("");
                        activity.domicilio.setError("Ingrese el domicilio");
                    } else {
                        activity.domicilio.setText(direccion);
                    }
                }
                if (!domicilioFiscal.getString("localidad").equals("null")) {
                    activity.localidad.setText(domicilioFiscal.getString("localidad"));
                }
                if (!domicilioFiscal.getString("nombreProvincia").equals("null")) {
                    String nombrePro = domicilioFiscal.getString("nombreProvincia");
                    // Only a name found in activity.provincias is written. Otherwise the field is
                    // emptied, marked with an empty error and the user is told to pick the
                    // province manually.
                    if (activity.provincias.contains(nombrePro)) {
                        activity.provincia.setText(nombrePro);
                    } else {
                        activity.provincia.setText("");
                        activity.provincia.setError("");
                        HelperApp.showMessage(activity, "La provincia " + nombrePro + " no se encuentra entre las opciones disponibles. Por favor, selecciona la correcta.");
                    }
                }
                // The country is set to ARGENTINA on every successful lookup, whatever the
                // response contains.
                activity.pais.setText("ARGENTINA");
                if (!domicilioFiscal.getString("codPostal").equals("null")) {
                    activity.codigoPostal.setText(domicilioFiscal.getString("codPostal"));
                }
                activity.locationSet = false;
                activity.clearErrors();
                activity.progressDialog2.dismiss();
            } else {
                activity.clearErrors();
                activity.progressDialog2.dismiss();
                // If errorMessage is missing, getString throws and control moves to the catch
                // block, which still dismisses the dialog.
                Log.e("Consulta AFIP", jsonResponse.getString("errorMessage"));
                Toast.makeText(activity, "Error al conectarse con AFIP.", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException ex) {
            // Fields written before the failing key keep their new values; only the dialog and
            // errors are reset here.
            ex.printStackTrace();
            activity.clearErrors();
            activity.progressDialog2.dismiss();
            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
