/*
 * A non-cancellable confirmation dialog that offers cancel, save and send. Its detail text is
 * picked from the runtime type of the model, unless a non-empty detailMessage is given, which
 * replaces it. Send is shown only when HelperApp.isOnline(context, true) passes at creation. Save
 * is shown only when reportEnabled is true and the user's p_main_guardar_reporte permission is
 * "1". Save and send remove the dismiss listener, dismiss, then call callback.onSecondAction or
 * callback.onFirstAction. Any other dismissal re-enables the optional loadingButton and marks its
 * loading as failed.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import modelos.ClienteJsonFormModel;
import modelos.ClienteWanderModel;
import modelos.ComodatoModel;
import modelos.DevolucionesModel;
import modelos.ExpenseModel;
import modelos.MotivoNoCompraModel;
import modelos.PedidoModel;
import modelos.PickingModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;
import modelos.RemisionesModel;
import modelos.RemitoEntregaModel;
import modelos.UsuarioModel;

/**
 * A Dialog that contains 3 buttons for cancelling, saving a report on the device
 * or sending it to the server. It can't be cancelled with the back button.
 */
public final class SendConfirmDialog extends Dialog {

    /**
     * Must be assigned before save or send is pressed, since both click handlers call it directly.
     * onFirstAction is for send and onSecondAction is for save.
     */
    public ActionCallbacks callback;
    public Button cancelButton, saveButton, sendButton;
    public final Context context;
    public final Object model;
    /**
     * May be null. When present, it is put back to enabled, clickable and failed on cancel or on
     * any dismissal not caused by save or send.
     */
    public final LoadingButton loadingButton;
    public final UsuarioModel user;
    /**
     * Compared with equals in onCreate, so it must be non-null. Pass "" to keep the type-based
     * text.
     */
    public final String detailMessage;
    /**
     * When false, save stays hidden whatever the user's permission says.
     */
    public boolean reportEnabled = true;

    /**
     * Only stores values. The button fields are looked up in onCreate, so they stay null until the
     * dialog is first created.
     */
    public SendConfirmDialog(Context context,
                             Parcelable model,
                             UsuarioModel user,
                             LoadingButton loadingButton,
                             String detailMessage,
                             boolean reportEnabled) {
        super(context);
        this.context = context;
        this.model = model;
        this.user = user;
        this.loadingButton = loadingButton;
        this.detailMessage = detailMessage;
        this.reportEnabled = reportEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirmar_envio_dialog);

        TextView tvexemptionh4 = (TextView) findViewById(R.id.exemptionSubHeading4);
        String titulo = "Atención";
        tvexemptionh4.setText(titulo);

        // Define the detail message of the dialog.
        String detalle = "";
        // A null model leaves the text empty, unless detailMessage supplies it. For example, a
        // PedidoModel with detailMessage "" shows the order confirmation question.
        if (model != null) {
            if (model instanceof PedidoModel) {
                detalle = "¿Confirmar la generación del pedido?";
            } else if (model instanceof DevolucionesModel) {
                detalle = "¿Confirmar la generación de la devolución?";
            } else if (model instanceof RemitoEntregaModel || model instanceof RemisionesModel) {
                detalle = "¿Confirmar la generación del remito?";
            } else if (model instanceof ExpenseModel) {
                detalle = "¿Confirmar la generación del gasto?";
            } else if (model instanceof PresupuestoModel) {
                detalle = "¿Confirmar la generación del presupuesto?";
            } else if (model instanceof ReciboModel) {
                // ReciboModel gets empty text, the same as any unmatched type.
                detalle = "";
            } else if (model instanceof MotivoNoCompraModel) {
                detalle = "¿Confirmar el registro de No Compra?";
            } else if (model instanceof ComodatoModel) {
                detalle = "¿Confirmar la generación del comodato?";
            } else if (model instanceof PickingModel) {
                detalle = "¿Confirmar la finalización del Picking?";
            } else if (model instanceof ClienteJsonFormModel || model instanceof ClienteWanderModel) {
                detalle = "¿Desea confirmar la generación del cliente?";
            } else {
                detalle = "";
            }
        }

        // A non-empty message wins over the type-based text. For example, "Guardar recibo?"
        // replaces whatever the model chose.
        if (!detailMessage.equals("")) {
            detalle = detailMessage;
        }

        TextView tvdetalle = (TextView) findViewById(R.id.tvDetalle);
        tvdetalle.setVisibility(View.VISIBLE);
        tvdetalle.setText(detalle);
        TextView textView = (TextView) findViewById(R.id.tvDetalle);
        Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);

        ImageView infoIcon = (ImageView) findViewById(R.id.ic_info);
        infoIcon.setVisibility(View.VISIBLE);
        // Each tap builds a fresh help dialog that explains the three buttons, prefixed according
        // to connectivity.
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                TextView message = new TextView(context);
                // The two-argument check runs first. If it passes, no prefix is added. If it
                // fails, the one-argument check picks the string resource to prefix: malaConexion
                // when it passes, sinConexion when it fails.
                boolean connectionEnabled = HelperApp.isOnline(context,false);
                String title = "Información";
                if(!connectionEnabled){
                    boolean serverEnabled = HelperApp.isOnline(context);
                    if(serverEnabled){
                        message.setText(Html.fromHtml(context.getString(R.string.malaConexion)
                                + "<br><br><strong>CANCELAR:</strong> No se generará el comprobante."
                                + "<br><br><strong>GUARDAR:</strong> " +
                                "Se generará el comprobante pero el mismo " +
                                "permanecerá almacenado en el dispositivo hasta que " +
                                "sea enviado de forma manual o automática."
                                + "<br><br><strong>ENVIAR:</strong> " +
                                "El comprobante se guardará en el dispositivo y " +
                                "será enviado a la empresa."));
                    }else {
                        message.setText(Html.fromHtml(context.getString(R.string.sinConexion)
                                + "<br><br><strong>CANCELAR:</strong> No se generará el comprobante."
                                + "<br><br><strong>GUARDAR:</strong> " +
                                "Se generará el comprobante pero el mismo " +
                                "permanecerá almacenado en el dispositivo hasta que " +
                                "sea enviado de forma manual o automática."
                                + "<br><br><strong>ENVIAR:</strong> " +
                                "El comprobante se guardará en el dispositivo y " +
                                "será enviado a la empresa."));
                    }
                } else {
                    message.setText(Html.fromHtml(
                            "<strong>CANCELAR:</strong> No se generará el comprobante."
                                    + "<br><br><strong>GUARDAR:</strong> " +
                                    "Se generará el comprobante pero el mismo " +
                                    "permanecerá almacenado en el dispositivo hasta que " +
                                    "sea enviado de forma manual o automática."
                                    + "<br><br><strong>ENVIAR:</strong> " +
                                    "El comprobante se guardará en el dispositivo y " +
                                    "será enviado a la empresa."));
                }
                message.setTextColor(context.getResources().getColor(R.color.black));
                FrameLayout container = new FrameLayout(context);
                // The margins in FrameLayout.LayoutParams only take effect inside a FrameLayout
                // parent, so the message is wrapped in one before it is given to the builder.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
                params.topMargin = margin;
                params.bottomMargin = margin;
                params.rightMargin = margin;
                params.leftMargin = margin;
                message.setLayoutParams(params);
                container.addView(message);
                builder.setCustomTitle(HelperApp.createDialogTitle(context, title, false, false));
                builder.setView(container);
                // The help dialog can only be closed through its Entendido button.
                builder.setCancelable(false);
                // AlertDialog dismisses itself after a button click, so an empty listener is
                // enough to close it.
                builder.setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing just dismissing the dialog.
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        cancelButton = (Button) findViewById(R.id.btnCancelar);
        saveButton = (Button) findViewById(R.id.btnGuardar);
        sendButton= (Button) findViewById(R.id.btnEnviar);

        // Connectivity is checked once, at creation. Send does not reappear or disappear later if
        // the state changes.
        if(HelperApp.isOnline(context,true)){
            sendButton.setVisibility(View.VISIBLE);
        }
        else {
            sendButton.setVisibility(View.GONE);
        }
        // Both conditions must hold. For example, reportEnabled true with permission "0" hides
        // save, and reportEnabled false hides it even with "1".
        if(reportEnabled){
            if(user.getPermisos().p_main_guardar_reporte.equals("1")){
                saveButton.setVisibility(View.VISIBLE);
            }
            else {
                saveButton.setVisibility(View.GONE);
            }
        }
        else {
            saveButton.setVisibility(View.GONE);
        }
        // Restores the loading button directly. dismiss() also fires the dismiss listener
        // installed at the end of onCreate, which applies the same reset.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(loadingButton != null){
                    loadingButton.setEnabled(true);
                    loadingButton.setClickable(true);
                    loadingButton.loadingFailed();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener first keeps loadingButton in its loading state while the
                // callback saves. Otherwise dismiss would call loadingFailed on it.
                setOnDismissListener(null);
                dismiss();
                // Called after dismissal, so the callback runs with this dialog already closed.
                callback.onSecondAction();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ordering as save: the listener is dropped so the pending loading state
                // survives into onFirstAction.
                setOnDismissListener(null);
                dismiss();
                callback.onFirstAction();
            }
        });

        // The back button and outside touches cannot close the dialog, so the user must pick one
        // of the visible buttons.
        setCancelable(false);

        // Covers every dismissal that save and send did not prepare for, such as cancel or a
        // programmatic dismiss, by resetting loadingButton to enabled, clickable and failed.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(loadingButton != null){
                    loadingButton.setEnabled(true);
                    loadingButton.setClickable(true);
                    loadingButton.loadingFailed();
                }
            }
        });
    }
}
