/*
 * Asks for the picked quantity of one product. It shows the product's description, code, ordered
 * amount and image, a hint for the next product when there is one, and an edit field prefilled
 * with the stored quantity. A clone of the product tracks the typed value, so the status icon
 * refreshes on each edit without changing the original. Inputs live in both fields and arguments
 * so onCreateDialog can restore them after the system recreates the fragment.
 */
package dialogs;

import adaptadores.DialogActionListener;
import adaptadores.UiHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import modelos.ProductPickingModel;

public final class PickingQuantityDialog extends DialogFragment {
    /**
     * hasNext and nextProduct control the next-product hint. autoAdvance and position are only
     * stored on the dialog. They are kept as arguments too, so the dialog that the system rebuilds
     * after a rotation or a process restore, with the no-argument constructor, shows them again.
     */
    public PickingQuantityDialog(final ProductPickingModel product, final boolean hasNext, final ProductPickingModel nextProduct, final boolean autoAdvance, final int position) {
        this.product = product;
        this.hasNext = hasNext;
        this.nextProduct = nextProduct;
        this.autoAdvance = autoAdvance;
        this.position = position;
        final Bundle args = new Bundle();
        args.putParcelable("product", product);
        args.putBoolean("hasNext", hasNext);
        args.putParcelable("nextProduct", nextProduct);
        args.putBoolean("autoAdvance", autoAdvance);
        args.putInt("position", position);
        this.setArguments(args);
    }

    /**
     * Used when the system recreates the fragment; the fields stay empty until onCreateDialog
     * reads them from the arguments.
     */
    public PickingQuantityDialog() {
    }
    
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A null product means this instance came from the no-argument constructor, so every input
        // is reloaded from the arguments.
        if (this.product == null) {
            final Bundle args = this.requireArguments();
            this.product = args.getParcelable("product");
            this.hasNext = args.getBoolean("hasNext");
            this.nextProduct = args.getParcelable("nextProduct");
            this.autoAdvance = args.getBoolean("autoAdvance");
            this.position = args.getInt("position");
        }
        final Context context = this.getContext();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View createTitleView = HelperApp.createDialogTitle(context, "SELECCIONAR CANTIDAD", false, false);
        builder.setCustomTitle(createTitleView);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_cant_picking, null);
        this.imageView = (ImageView)view.findViewById(R.id.card_image);
        this.tvDescripcion = (TextView)view.findViewById(R.id.descripcion);
        this.tvCodigo = (TextView)view.findViewById(R.id.tvCodigo);
        this.tvSiguiente = (TextView)view.findViewById(R.id.tvSiguiente);
        this.tvCantidadPedida = (TextView)view.findViewById(R.id.tvCantidadPedida);
        this.etCantidad = (EditText)view.findViewById(R.id.etCantidadPicking);
        this.imgCheck = (ImageView)view.findViewById(R.id.imgCheck);
        this.tvDescripcion.setText(this.product.detalle);
        final TextView tvCodigo = this.tvCodigo;
        final ProductPickingModel product = this.product;
        UiHelpers.appendToView(new StringBuilder("C\u00f3digo: "), product.cod_alfa, tvCodigo);
        // The hint needs both the flag and a product. If either is missing, the hint view is
        // hidden entirely.
        if (this.hasNext && this.nextProduct != null) {
            final TextView tvSiguiente = this.tvSiguiente;
            final ProductPickingModel product2 = this.nextProduct;
            final StringBuilder text2 = new StringBuilder("El siguiente producto es: ").append(product2.detalle).append("\nC\u00f3digo: ");
            UiHelpers.appendToView(text2, product2.cod_alfa, tvSiguiente);
        }
        else {
            this.tvSiguiente.setVisibility(View.GONE);
        }
        // Shown beside the quantity field, so an order of 12 reads as "/12".
        this.tvCantidadPedida.setText((CharSequence)("/" + this.product.number));
        // A stored quantity of "-1" is shown as 0; any other stored text is shown as is.
        if (this.product.getCantPick().equals("-1")) {
            this.etCantidad.setText((CharSequence)"0");
        }
        else {
            this.etCantidad.setText((CharSequence)this.product.getCantPick());
        }
        try {
            (this.pickedProduct = (ProductPickingModel)this.product.clone()).cant_pick = this.etCantidad.getText().toString();
            Glide.with(context).load(this.pickedProduct.getStatusIcon(context)).into(this.imgCheck);
        }
        catch (CloneNotSupportedException cause) {
            // Rethrown unchecked because onCreateDialog can't throw a checked exception; no dialog
            // is created in that case.
            throw new RuntimeException(cause);
        }
        this.etCantidad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // pickedProduct is set before this watcher is added, so each edit copies the text
                // and reloads the status icon.
                if (PickingQuantityDialog.this.pickedProduct != null) {
                    PickingQuantityDialog.this.pickedProduct.cant_pick = PickingQuantityDialog.this.etCantidad.getText().toString();
                    Glide.with(context).load(PickingQuantityDialog.this.pickedProduct.getStatusIcon(context)).into(PickingQuantityDialog.this.imgCheck);
                }
            }
        });
        HelperApp.loadImage(this.getContext(), HelperApp.getProductImageUrl(this.product.toProductModel(), this.getContext(), new HelperApp(this.getContext()).getSavedUser(), 3), this.imageView);
        builder.setView(view);
        builder.setPositiveButton("ACEPTAR", new DialogActionListener(20));
        this.setCancelable(false);
        this.etCantidad.requestFocus();
        final AlertDialog create = builder.create();
        // Button handling is set up by ConfirmDialogShowListener when the dialog is shown, using
        // this fragment, the dialog and the context.
        create.setOnShowListener(new ConfirmDialogShowListener(this, create, context));
        return create;
    }
    
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() returns the dialog only after onCreateDialog has run, which is why its
        // window is configured here.
        this.getDialog().getWindow().setSoftInputMode(4);
    }
    
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Unchecked cast: a host activity that doesn't implement PickingListener makes attaching
        // throw ClassCastException.
        this.listener = (PickingListener)activity;
    }
    
    public static final int DEFAULT_STATE = 0;
    public EditText etCantidad;
    public ImageView imageView;
    public ImageView imgCheck;
    public TextView tvCantidadPedida;
    public TextView tvCodigo;
    public TextView tvDescripcion;
    public TextView tvSiguiente;
    public PickingListener listener;
    public ProductPickingModel nextProduct;
    /**
     * The product being edited, taken from the constructor or the arguments; typing never changes
     * it.
     */
    public ProductPickingModel product;
    /**
     * Copy of product whose cant_pick mirrors the quantity field.
     */
    public ProductPickingModel pickedProduct;
    public boolean hasNext;
    public boolean autoAdvance;
    public int position;
    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface PickingListener {
        void onQuantityPicked(final ProductPickingModel pp, final String cant, final boolean hasNextProduct, final boolean autoAdvance, final int position);
    }
}
