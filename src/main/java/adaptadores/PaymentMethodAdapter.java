/*
 * Shows one editable card per payment-collection method (MedioCobroEModel) and wires up each
 * card's inputs. The constructor copies the item list but keeps the caller's states array; a "1"
 * at a position makes that card read-only. onBindViewHolder fills the card from its model and
 * picks the logo by identificador. It then uses setFieldsVisibility to show business or personal
 * fields according to tipo, disables inputs on read-only cards, and attaches the spinner,
 * password, save, CUIT and email listeners, each built from this adapter or the holder.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.MedioCobroE;
import com.gartevik.glisergo.R;

import java.util.ArrayList;

import modelos.MedioCobroEModel;

import viewholders.EditFormHolder;

public final class PaymentMethodAdapter extends RecyclerView.Adapter {
    public final ArrayList items;
    public final Context context;
    // "1" en la posición del item: modo solo lectura
    public final String[] states;

    /**
     * states must have an entry for every item position, or a missing or null entry fails in
     * onBindViewHolder; it is kept as given, while items is copied, so later changes to the
     * caller's list do not reach this adapter.
     */
    public PaymentMethodAdapter(final MedioCobroE context, final ArrayList items, final String[] states) {
        super();
        this.context = context;
        this.items = new ArrayList(items);
        this.states = states;
    }

    public static void setFieldsVisibility(final int selectedTipo, final EditFormHolder holder) {
        // Tipo 0 shows the company name, business name and CUIT layouts; any other value shows
        // name, surname and national ID instead. The indices match the spinner's "Empresarial" and
        // "Personal" entries.
        if (selectedTipo == 0) {
            holder.nameLayout.setVisibility(View.GONE);
            holder.surnameLayout.setVisibility(View.GONE);
            holder.nationalIdLayout.setVisibility(View.GONE);
            holder.companyNameLayout.setVisibility(View.VISIBLE);
            holder.businessNameLayout.setVisibility(View.VISIBLE);
            holder.cuitLayout.setVisibility(View.VISIBLE);
        } else {
            holder.companyNameLayout.setVisibility(View.GONE);
            holder.businessNameLayout.setVisibility(View.GONE);
            holder.cuitLayout.setVisibility(View.GONE);
            holder.nameLayout.setVisibility(View.VISIBLE);
            holder.surnameLayout.setVisibility(View.VISIBLE);
            holder.nationalIdLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflar el layout del item del RecyclerView
        final View view = UiHelpers.inflateLayoutAttach(parent, R.layout.cardview_mediocobroe, parent, false);
        return new EditFormHolder(view);
    }

    @Override
    public int getItemCount() {
        // Devolver el tamaño de la lista de items
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // One view type per position means RecyclerView reuses a holder only for the same
        // position, so the read-only disabling and the image resizing never carry over to another
        // item.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final EditFormHolder editFormHolder = (EditFormHolder) holder;

        // Mostrar información según el tipo de item
        editFormHolder.identifierText.setText(String.valueOf(((MedioCobroEModel) items.get(position)).getIdentificador()));

        // The spinner index equals tipo: 0 is business and 1 is personal.
        final String[] listaTipos = {"Empresarial", "Personal"};

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, listaTipos);

        editFormHolder.typeSpinner.setAdapter(adapter);
        editFormHolder.typeSpinner.setSelection(((MedioCobroEModel) items.get(position)).getTipo());
        editFormHolder.activeSwitch.setChecked(((MedioCobroEModel) items.get(position)).isActivo());

        // Default logo; identificador 1 swaps in another one, and values other than 0 or 1 keep
        // the default without resizing.
        Bitmap resultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.mercado_pago);
        switch (((MedioCobroEModel) items.get(position)).getIdentificador()) {
            case 0:
                // Shrinks from the layout params first seen on this holder, not from a fixed size.
                // Rebinding the same holder does not shrink again; match/wrap flags are kept.
                if (!(editFormHolder.imageView.getTag() instanceof int[])) {
                    editFormHolder.imageView.setTag(new int[]{editFormHolder.imageView.getLayoutParams().width, editFormHolder.imageView.getLayoutParams().height});
                }
                final int[] baseSize = (int[]) editFormHolder.imageView.getTag();
                // For example, a base of 200x120 becomes 150x70, a base of 30 clamps to 0, and -1
                // or -2 (match or wrap) pass through unchanged.
                int width = baseSize[0] < 0 ? baseSize[0] : Math.max(0, baseSize[0] - 50);
                int height = baseSize[1] < 0 ? baseSize[1] : Math.max(0, baseSize[1] - 50);

                // Aplicar las nuevas mediciones a la imageView
                editFormHolder.imageView.getLayoutParams().width = width;
                editFormHolder.imageView.getLayoutParams().height = height;
                break;
            case 1:
                resultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.todo_pago);
                break;
        }

        // The bitmap is set after resizing, so identificador 0 shows the default logo in the
        // smaller view.
        editFormHolder.imageView.setImageBitmap(resultBitmap);

        // Empresarial
        if (((MedioCobroEModel) items.get(position)).getTipo() == 0) {
            // Only the fields of the visible group are filled; the hidden group keeps whatever the
            // holder last held.
            setFieldsVisibility(0, editFormHolder);
            editFormHolder.companyNameEdit.setText(((MedioCobroEModel) items.get(position)).getNombreempresa());
            editFormHolder.businessNameEdit.setText(((MedioCobroEModel) items.get(position)).getRazon());
            editFormHolder.codeEdit.setText(((MedioCobroEModel) items.get(position)).getCuit());
        }
        // Personal
        else {
            setFieldsVisibility(1, editFormHolder);
            editFormHolder.nameEdit.setText(((MedioCobroEModel) items.get(position)).getNombre());
            editFormHolder.surnameEdit.setText(((MedioCobroEModel) items.get(position)).getApellido());
            editFormHolder.nationalIdEdit.setText(((MedioCobroEModel) items.get(position)).getDni());
        }

        // Phone and email are filled for both types.
        editFormHolder.phoneEdit.setText(((MedioCobroEModel) items.get(position)).getTelefono());
        editFormHolder.emailEdit.setText(((MedioCobroEModel) items.get(position)).getMail());

        // Modo lectura
        if (states[position].equals("1")) {
            // Read-only cards are disabled but never re-enabled here; this holds because each
            // holder stays with its own position and that position's state.
            editFormHolder.itemView.setClickable(false);
            editFormHolder.saveButton.setVisibility(View.GONE);
            editFormHolder.activeSwitch.setEnabled(false);
            editFormHolder.typeSpinner.setEnabled(false);
            editFormHolder.companyNameEdit.setEnabled(false);
            editFormHolder.businessNameEdit.setEnabled(false);
            editFormHolder.nameEdit.setEnabled(false);
            editFormHolder.surnameEdit.setEnabled(false);
            editFormHolder.phoneEdit.setEnabled(false);
            editFormHolder.emailEdit.setEnabled(false);
            editFormHolder.codeEdit.setEnabled(false);
            editFormHolder.nationalIdEdit.setEnabled(false);
            // The password field is disabled too, though this bind never fills it.
            editFormHolder.passwordEdit.setEnabled(false);
        }

        // Cambio del tipo
        editFormHolder.typeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, editFormHolder));

        // Mostrar contraseña
        final PasswordToggleTouchListener motionListener = new PasswordToggleTouchListener(editFormHolder);
        editFormHolder.showPasswordIcon.setOnTouchListener(motionListener);

        // Guardar Medio Cobro
        editFormHolder.saveButton.setOnClickListener(new SaveMedioCobroClickListener(this, position));

        // Cuit cuando pierde el foco
        editFormHolder.codeEdit.setOnFocusChangeListener(new CuitFocusChangeListener(editFormHolder));

        // Email
        editFormHolder.emailEdit.setFocusable(true);
        // Suggestions appear after one typed character.
        editFormHolder.emailEdit.setThreshold(1);
        editFormHolder.emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        UiHelpers.replaceTextWatcher(editFormHolder.emailEdit, new EmailDomainWatcher(this, editFormHolder));
        // The watcher and this focus listener both act on the email field and are attached again
        // on each bind.
        editFormHolder.emailEdit.setOnFocusChangeListener(new EmailFocusListener(editFormHolder));
    }
}
