/*
 * Handles a click on a dialog's item list by dispatching on kind to one of four actions on the
 * target activity, with i as the chosen item. Kind 0 writes the chosen postal code into a cheque
 * form. Kind 1 runs the chosen action from a client's option menu, such as pinning, sharing,
 * statistics or surveys. Kind 2 opens the products of a picking. Any other kind deletes the
 * pending budget, stores it as a report and reopens it in an editing screen. The target activity's
 * fields are read and changed directly, and several branches also use static lists and values
 * shared across screens.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import adaptadores.ClientAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.widget.Toast;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import base.BaseActivity;

import com.google.gson.Gson;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.PickingModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONObject;

import config.CommonUtils;

public final class ItemClickHandler implements DialogInterface.OnClickListener {
   /**
    * Selects the branch: 0 for the cheque postal code, 1 for the client menu, 2 for picking, and
    * any other value for budget re-editing. It also fixes what target and payload must be, since
    * each branch casts them and a mismatch throws ClassCastException.
    */
   public final int kind;
   public final AppCompatActivity target;
   public final Object payload;

   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
      switch (this.kind) {
         case 0:
            {
               ClienteEreciboMediopagoCheque cheque = (ClienteEreciboMediopagoCheque) this.target;
               List opciones = (List) this.payload;
               // The payload is the list of offered postal codes and i is the chosen row. The
               // layout's error is cleared before the chosen value fills the field.
               cheque.postalCodeLayout.setError(null);
               cheque.postalCodeInput.setText((CharSequence) opciones.get(i));
               break;
            }
         case 1:
            {
               ClienteLista target = (ClienteLista) this.target;
               ClienteModel cliente2 = (ClienteModel) this.payload;
               // The option is resolved by its text from camposBusqueda at the clicked index, so
               // the dialog's items must follow that array's order. A label not matched below does
               // nothing.
               final String opcion = target.camposBusqueda[i];
               switch (opcion) {
                  case "Llamar":
                     // Llamar and Administrar contactos both store the clicked client and differ
                     // only in the flag passed to mostrarContactos.
                     target.clienteSeleccionado = cliente2;
                     target.mostrarContactos(true);
                     break;
                  case "Administrar contactos":
                     target.clienteSeleccionado = cliente2;
                     target.mostrarContactos(false);
                     break;
                  case "Domicilios de Entrega":
                     target.abrirDomicilios(cliente2);
                     break;
                  case "Anclar Cliente":
                     {
                        // Pins are matched by identificador, so a client already in the static
                        // clientesAnclados list is neither added nor stored twice. The toast below
                        // still appears in that case.
                        boolean yaAnclado = false;
                        for (int index = 0; index < ClienteLista.clientesAnclados.size(); index++) {
                           if (((ClienteModel) ClienteLista.clientesAnclados.get(index)).getIdentificador().equals(cliente2.getIdentificador())) {
                              yaAnclado = true;
                              break;
                           }
                        }

                        if (!yaAnclado) {
                           ClienteLista.clientesAnclados.add(cliente2);
                           // The list adapter is rebuilt from the pinned clients only, and the
                           // list is made visible.
                           target.listaClientes.setAdapter(new ClientAdapter(target.codigoEmpresa, ClienteLista.clientesAnclados));
                           target.listaClientes.setVisibility(View.VISIBLE);

                           Cursor cursor = null;
                           try {
                              AppDatabase db = AppDatabase.getInstance(target);
                              cursor = db.queryClient(cliente2.getIdentificador(), target.codigoEmpresa);
                              // The stored client row must exist. Its column 1 holds the client
                              // JSON, which gets "anclado": true before being saved. With no row,
                              // the pin lives only in memory.
                              if (cursor != null && cursor.moveToFirst()) {
                                 String datosCliente = cursor.getString(1);
                                 JSONObject json = new JSONObject(datosCliente);
                                 json.put("anclado", true);
                                 String clientId = cliente2.getIdentificador();
                                 String datos = json.toString();
                                 String nombre = cliente2.getName();
                                 String empresa = target.codigoEmpresa;
                                 String usuarioId = target.usuario.getIdentificador();
                                 // Only the first element of the prepared array is used. The
                                 // binding order is id, JSON, name, user id, then company, and
                                 // clearBindings leaves the statement ready for reuse.
                                 SQLiteStatement statement = (SQLiteStatement) HelperApp.prepareInsertStatement(db, "clientesanclados")[0];
                                 statement.bindString(1, clientId);
                                 statement.bindString(2, datos);
                                 statement.bindString(3, nombre);
                                 statement.bindString(4, usuarioId);
                                 statement.bindString(5, empresa);
                                 statement.executeInsert();
                                 statement.clearBindings();
                              }
                           } catch (Exception e) {
                              e.printStackTrace();
                           } finally {
                              if (cursor != null) {
                                 cursor.close();
                              }
                           }
                        }

                        Toast.makeText(target, "Cliente anclado", Toast.LENGTH_SHORT).show();
                        break;
                     }
                  case "Desanclar Cliente":
                     {
                        // Only the first matching pin is removed.
                        for (int index = 0; index < ClienteLista.clientesAnclados.size(); index++) {
                           if (((ClienteModel) ClienteLista.clientesAnclados.get(index)).getIdentificador().equals(cliente2.getIdentificador())) {
                              ClienteLista.clientesAnclados.remove(index);
                              break;
                           }
                        }
                        target.listaClientes.setAdapter(new ClientAdapter(target.codigoEmpresa, ClienteLista.clientesAnclados));
                        // The list is hidden once no pins remain.
                        if (ClienteLista.clientesAnclados.size() == 0) {
                           target.listaClientes.setVisibility(View.GONE);
                        }

                        SQLiteOpenHelper db = AppDatabase.getInstance(target);
                        String id = cliente2.getIdentificador();
                        String codigoEmpresa = target.codigoEmpresa;
                        String idUsuario = target.usuario.getIdentificador();
                        // The row is deleted by client id, company and user id, the same values
                        // bound as columns 1, 5 and 4 on insert. The delete runs even when no pin
                        // was found in memory.
                        db.getWritableDatabase().delete("clientesanclados", "Id=? AND empresa=? AND usuarioid=?", new String[]{id, codigoEmpresa, idUsuario});
                        Toast.makeText(target, "Cliente desanclado", Toast.LENGTH_SHORT).show();
                        break;
                     }
                  case "Realizar Encuesta":
                     {
                        // Both fields are reset first, so that without a stored survey report for
                        // this client the dialog gets empty values instead of those left by an
                        // earlier client.
                        target.codigoDocumento = "";
                        target.textoBusquedaA = "";
                        Cursor cursor = AppDatabase.getInstance(target).queryReporte("encuesta", cliente2.getIdentificador(), cliente2.getIdweb(), target.usuario.getIdentificador(), target.usuario.getPermisos().codigoempresa);
                        if (cursor != null && cursor.moveToFirst()) {
                           target.codigoDocumento = cursor.getString(0);
                           target.textoBusquedaA = cursor.getString(1);
                        }
                        if (cursor != null) {
                           cursor.close();
                        }

                        // modoLista and idListaPrecio are set before the recovery dialog opens,
                        // and 102 is also passed to that dialog.
                        target.modoLista = "encuesta";
                        target.idListaPrecio = 102;

                        String codigoDocumento = target.codigoDocumento;
                        String textoBusquedaA = target.textoBusquedaA;
                        // The recovery dialog receives the list's clienteSeleccionado2, not the
                        // clicked client.
                        ClienteModel cliente2B = target.clienteSeleccionado2;

                        BaseActivity.mostrarDialogoRecuperar(102, target.codigoRequest, target, null, "encuesta",
                                codigoDocumento, textoBusquedaA, cliente2B, target.usuario, false);
                        break;
                     }
                  case "M\u00e1s informaci\u00f3n":
                     target.onClienteDetail(cliente2);
                     break;
                  case "Compartir":
                     {
                        String codEmpresa = target.codigoEmpresa;
                        // Sharing needs WhatsApp. The client's data, the company name and the
                        // client's contacts go into a vCard, whose URI is sent to the WhatsApp
                        // package. If no URI comes back, a toast reports the failure.
                        if (HelperApp.isWhatsappInstalled(target)) {
                           try {
                              String razonSocialEmpresa = AppDatabase.getInstance(target).getEmpresaNombre(codEmpresa);
                              ArrayList localList = AppDatabase.getInstance(target).getContactos(cliente2.getIdentificador(), codEmpresa, false);
                              String clientName = cliente2.getName();
                              String clientSpaced = cliente2.getIdentificador() + " | " + cliente2.getName();
                              String phone = cliente2.getTelephone();
                              String email = cliente2.getMail();
                              String domicilio = cliente2.getAddress();
                              String localidad = cliente2.getLocation();
                              String provincia = cliente2.getProvince();
                              String codigoPostal = cliente2.getCodigoPostal();
                              String pais = cliente2.getCountry();

                              Uri vcfUri = HelperApp.createVCard(target, clientName, clientSpaced, phone, email, domicilio, localidad, provincia, codigoPostal, pais, razonSocialEmpresa, localList);
                              if (vcfUri != null) {
                                 Intent shareIntent = new Intent("android.intent.action.SEND");
                                 shareIntent.putExtra("android.intent.extra.STREAM", vcfUri);
                                 // The receiving app gets read permission on the vCard URI.
                                 shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                 shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                 shareIntent.setType("text/x-vcard");
                                 shareIntent.setPackage(HelperApp.getWhatsappPackage(target));
                                 target.startActivity(shareIntent);
                              } else {
                                 Toast.makeText(target, "No se puede realizar esta operaci\u00f3n", Toast.LENGTH_SHORT).show();
                              }
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                        } else {
                           Toast.makeText(target, "No se puede realizar esta operaci\u00f3n", Toast.LENGTH_SHORT).show();
                        }
                        break;
                     }
                  case "Estad\u00edsticas":
                     {
                        // When the device is offline, this branch skips the statistics screen and
                        // shows the OFF LINE toast instead.
                        if (HelperApp.isOnline(target, true)) {
                           String servidor = "";
                           Context applicationContext = target.getApplicationContext();
                           try {
                              // Same server lookup as elsewhere: column 3 of the SERVER row, left
                              // "" when the row is missing, or "ocupado" when the lookup throws.
                              Cursor cursor = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
                              if (cursor != null && cursor.getCount() > 0) {
                                 cursor.moveToFirst();
                                 servidor = cursor.getString(3);
                              }
                              if (cursor != null) {
                                 cursor.close();
                              }
                           } catch (Exception e) {
                              e.printStackTrace();
                              servidor = "ocupado";
                           }
                           String url = servidor + "/apph/consultar/estadisticas?authorization="
                                   + HelperApp.getAuthorization(target.getApplicationContext()) + "&mac=" + HelperApp.getMacAddress();
                           // Statistics use the static ClienteLista.selectedCliente, not the
                           // clicked client, both for the intent extra and for the no-data
                           // message.
                           Intent intent = new Intent(target, Estadisticas.class);
                           intent.putExtra("usuario", target.usuario);
                           intent.putExtra("cliente", ClienteLista.selectedCliente);
                           intent.putExtra("filename", "Estadisticas.pdf");
                           StringBuilder builder = new StringBuilder("El cliente ");
                           UiHelpers.appendClient(ClienteLista.selectedCliente, builder, " | ");
                           intent.putExtra("msjerror",
                                   builder.append(ClienteLista.selectedCliente.getName())
                                   .append(" no cuenta con informaci\u00f3n estad\u00edstica").toString());
                           intent.putExtra("url", url);
                           target.startActivity(intent);
                           // This break leaves the switch, so the toast below runs only when
                           // offline.
                           break;
                        }
                        Toast.makeText(target,
                                target.getString(R.string.app_name)
                                + " se encuentra en modo OFF LINE o no cuenta con la conectividad suficiente para procesar los datos estad\u00edsticos",
                                Toast.LENGTH_SHORT).show();
                        break;
                     }
                  case "Consultar Encuesta":
                     {
                        // The clicked client is stored as clienteSeleccionado before the surveys
                        // are fetched.
                        target.clienteSeleccionado = cliente2;
                        UsuarioModel usuario = target.usuario;
                        new ServiceDispatcher(target).fetchEncuestas(cliente2.getIdentificador(), cliente2.getIdweb(), target, false, usuario.getPermisos().codigoempresa);
                        break;
                     }
                  case "Geolocalizaci\u00f3n":
                     {
                        boolean sinUbicacion;
                        // Coordinates count as missing when either lat or lng is "", "null" or
                        // "0". For example, lat "-34.6" with lng "0" gives sinUbicacion true.
                        if (!cliente2.getRws_lat().equals("") && !cliente2.getRws_lng().equals("") && !cliente2.getRws_lat().equals("null") && !cliente2.getRws_lng().equals("null") && !cliente2.getRws_lat().equals("0") && !cliente2.getRws_lng().equals("0")) {
                           sinUbicacion = false;
                        } else {
                           sinUbicacion = true;
                        }

                        target.checkClientLocation(cliente2.getIdentificador(), cliente2.getIdweb(), sinUbicacion);
                        break;
                     }
                  case "Cuenta Corriente":
                     target.onClienteEdit(cliente2);
                     break;
                  default:
                     break;
               }
               break;
            }
         case 2:
            {
               PickingPreparaciones preparaciones = (PickingPreparaciones) this.target;
               String pickingJson = (String) this.payload;
               // The payload is a picking JSON string parsed with Gson. The picking screen starts
               // for a result with request code 1 and carries the preparation's client and user.
               PickingModel picking = new Gson().fromJson(pickingJson, PickingModel.class);
               Intent intent = new Intent(preparaciones, PickingProductos.class);
               intent.putExtra("picking", picking);
               intent.putExtra("cliente", preparaciones.cliente);
               intent.putExtra("usuario", preparaciones.usuario);
               preparaciones.startActivityForResult(intent, 1);
               break;
            }
         default:
            {
               PresupuestoPreview preview = (PresupuestoPreview) this.target;
               String motivo = (String) this.payload;
               // The pending budget record of type PRE is deleted first, with the payload passed
               // as its motivo.
               AppDatabase.getInstance(preview.getBaseContext()).deletePending(preview.presupuesto.idinterno, "", "PRE", motivo, true);
               // When the budget's company differs from the user's current company code, that
               // company is selected by index. A return value of 999 from indexOfEmpresa skips the
               // switch.
               if (!String.valueOf(preview.presupuesto.getEmpresa()).equals(preview.usuario.getPermisos().codigoempresa)) {
                  int indexEmpresa = preview.indexOfEmpresa(preview.presupuesto.getEmpresa());
                  if (indexEmpresa != 999) {
                     preview.onEmpresaSeleccionada(indexEmpresa);
                  }
               }

               ArrayList productos = new ArrayList<>();
               ArrayList agrupados = new ArrayList<>();
               Intent intent = new Intent(preview, Promociones.class);
               intent.putExtra("tipo", 1);
               productos.addAll(Arrays.asList(preview.presupuesto.productMinModel));
               PresupuestoModel presupuesto = preview.presupuesto;
               GenericModel cliente = presupuesto.cliente;
               // A non-empty promotions JSON is parsed as a ProductModel list into the static
               // CommonUtils.sharedValue. An empty string leaves that value unchanged.
               String promociones = presupuesto.getPromociones();
               if (!promociones.equals("")) {
                  Type type = new com.google.gson.reflect.TypeToken<ArrayList<ProductModel>>() {
                  }.getType();
                  CommonUtils.sharedValue = new Gson().fromJson(promociones, type);
               }

               // The loop has no body: addProductAndSum returns the next index, so that call alone
               // advances through productos while filling agrupados.
               for (int index = 0; index < productos.size(); index = UiHelpers.addProductAndSum((ProductMinModel) productos.get(index), agrupados, index, 1)) {
               }

               String visualizacion = HelperApp.getVisualizacion(preview, preview.usuario.getPermisos().p_pedidos_visualizacion, preview.getResources().getConfiguration());
               String origen;
               // Visualization "2" swaps in the wizard intent, which drops the tipo extra set on
               // the Promociones intent. origen records which screen was chosen and is stored with
               // the budget JSON.
               if (!visualizacion.equals("2")) {
                  origen = ".promociones";
               } else {
                  intent = new Intent(preview, Wizard_presupuesto_2_pro_p1.class);
                  origen = ".wizard_presupuesto_2_pro_p1";
               }

               intent.putExtra("cliente", cliente);
               intent.putExtra("usuario", preview.usuario);
               PresupuestoModel presupuestoActual = preview.presupuesto;
               String clienteId = cliente.getIdentificador();
               String usuarioId = preview.usuario.getIdentificador();
               String codigoempresa = preview.usuario.getPermisos().codigoempresa;
               String presupuestoJson = new Gson().toJson(presupuestoActual);
               AppDatabase.getInstance(preview).insertReporte("presupuesto", presupuestoJson, origen, clienteId, usuarioId, codigoempresa);
               intent.putExtra("isacopio", false);
               String nroPresupuesto = preview.presupuesto.nroPresupuesto;
               // mode is "Editar" when the budget already has a non-empty number, otherwise
               // "Enviar". For example, nroPresupuesto "" or null gives "Enviar".
               intent.putExtra("mode", nroPresupuesto != null && !nroPresupuesto.equals("") ? "Editar" : "Enviar");
               preview.startActivity(intent);
               // The preview finishes after launching the next screen.
               preview.finish();
            }
      }
   }

   public ItemClickHandler(AppCompatActivity target, Object payload, int kind) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }
}
