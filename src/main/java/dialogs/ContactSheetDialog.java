/*
 * Shows a bottom sheet with a host's contacts, either to pick one to call or to manage them, and
 * reports choices through ContactSheetListener. The hosting Context must implement that listener,
 * and the arguments must hold the boolean "isllamado", which selects call mode. onCreate derives a
 * list height and a bottom padding for that mode, and onCreateView applies them as the starting
 * layout. ContactSheetShowListener and ContactSheetStateCallback then switch between these values
 * and full height as the sheet expands and collapses. ContactAdapter binds each ContactoModel and
 * sends taps back through owner.listener.
 */
package dialogs;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adaptadores.UiHelpers;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drawables.AvatarDrawable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.ContactoModel;

import palette.ColorPalette;

public class ContactSheetDialog extends BottomSheetDialogFragment {
    public RecyclerView contactList;
    /**
     * Taken from getContext() in onCreate, not set by callers; a host that does not implement the
     * interface fails there with ClassCastException.
     */
    public ContactSheetListener listener;
    public ContactAdapter contactAdapter;
    /**
     * True when the sheet is opened to place a call: row icons are hidden, rows are tappable and
     * the options row is hidden.
     */
    public boolean callMode;
    /**
     * Bottom padding in pixels under the options row while collapsed; it is set to zero when the
     * sheet expands.
     */
    public int collapsedPadding;
    /**
     * List height in pixels while collapsed; the state callback restores it on each collapse.
     */
    public int expandedHeight;
    public LinearLayout optionsLayout;

    public interface ContactSheetListener {
        String getSubHeading();
        ArrayList<ContactoModel> getContacts();
        /**
         * From this file, actionType 0 with a null contact and position -1 comes from the options
         * row, and the delete icon sends 2 with the row's contact and position.
         */
        void onContactSelected(ContactoModel contact, int actionType, int position);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // The show listener attaches the expand/collapse callback once the sheet view exists.
        dialog.setOnShowListener(new ContactSheetShowListener(this));
        return dialog;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        listener = (ContactSheetListener) getContext();
        // getArguments() must be non-null; a missing key reads as false, which means manage mode.
        callMode = getArguments().getBoolean("isllamado");

        // Call mode gives a 250 dp list and no padding; manage mode gives a 150 dp list and 200 dp
        // of padding. Both values are converted to pixels for this display.
        expandedHeight = HelperApp.dpToPx(getContext(), callMode ? 250.0F : 150.0F);
        collapsedPadding = HelperApp.dpToPx(getContext(), callMode ? 0.0F : 200.0F);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet_dialog_tareas, container, false);

        // Configurar el subtítulo
        TextView subHeadingTextView = view.findViewById(R.id.tv_bootom_sheet_sub_heading);
        // The host is asked for its heading and contacts while the view is built, so both must be
        // ready before the sheet is shown.
        subHeadingTextView.setText(listener.getSubHeading());

        // Configurar RecyclerView
        contactList = view.findViewById(R.id.simplelist);
        getContext();
        contactList.setLayoutManager(new LinearLayoutManager(contactList.getContext()));
        ArrayList<ContactoModel> contacts = listener.getContacts();
        // The adapter keeps this list and reads it again on every bind.
        contactAdapter = new ContactAdapter(contacts, callMode);
        contactList.setAdapter(contactAdapter);

        // Configurar opciones
        optionsLayout = view.findViewById(R.id.li_opciones);
        // Starts in the collapsed layout; the state callback sets this padding to zero on expand.
        optionsLayout.setPadding(0, 0, 0, collapsedPadding);

        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        TextView actionTextView = view.findViewById(R.id.opcion1);

        if (callMode) {
            // INVISIBLE keeps the row's space while collapsed; the state callback changes it to
            // GONE on expand.
            optionsLayout.setVisibility(View.INVISIBLE);
            TextView headingTextView = view.findViewById(R.id.tv_bottom_sheet_heading);
            headingTextView.setText("Llamar");
        } else {
            TextView headingTextView = view.findViewById(R.id.tv_bottom_sheet_heading);
            headingTextView.setText("Administrar contactos");
            actionTextView.setText("Agregar un nuevo contacto");
            // Adding a contact is reported as action 0 with no contact and position -1.
            optionsLayout.setOnClickListener(v -> listener.onContactSelected(null, 0, -1));
        }

        // Ajustar altura del RecyclerView
        ViewGroup.LayoutParams params = contactList.getLayoutParams();
        // Same value the state callback restores on collapse, so the first layout matches the
        // collapsed one.
        params.height = expandedHeight;
        contactList.setLayoutParams(params);

        return view;
    }
    /**
     * An inner class, so each adapter holds its sheet in owner; click listeners reach the sheet's
     * listener through it.
     */
    public final class ContactAdapter extends RecyclerView.Adapter {
        public final ContactSheetDialog owner;
        public final ArrayList<ContactoModel> contacts;
        public final boolean callMode;
        public final class ContactViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameView;
            public final TextView typeView;
            public final TextView observationView;
            public final TextView idView;
            public final ImageView avatarView;
            public final ImageView deleteView;
            public final ImageView editView;
            public ContactViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.card_nombre);
                typeView = itemView.findViewById(R.id.card_tipo);
                observationView = itemView.findViewById(R.id.card_obs);
                idView = itemView.findViewById(R.id.card_id);
                avatarView = itemView.findViewById(R.id.card_image);
                deleteView = itemView.findViewById(R.id.card_delete);
                editView = itemView.findViewById(R.id.card_edit);
            }
        }
        public ContactAdapter(ArrayList<ContactoModel> contacts, boolean callMode) {
            this.owner = ContactSheetDialog.this;
            this.contacts = contacts;
            this.callMode = callMode;
        }
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = UiHelpers.inflateLayoutAttach(parent, R.layout.item_contacto, parent, false);
            return new ContactAdapter.ContactViewHolder(view);
        }
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContactAdapter.ContactViewHolder viewHolder = (ContactAdapter.ContactViewHolder) holder;

            String fullName = contacts.get(position).nombre;
            viewHolder.idView.setText(contacts.get(position).id);
            String type = contacts.get(position).valor;
            viewHolder.typeView.setText(type);
            String name = contacts.get(position).nombre;
            viewHolder.nameView.setText(name);
            String observation = contacts.get(position).observacion;
            viewHolder.observationView.setText(observation);
            try {
                int backgroundColor = ColorPalette.DEFAULT.pickColor();

                // Construcción del AvatarDrawable
                int length = fullName.length();
                // The avatar shows the first two characters of the name, for example "Mesa" gives
                // "Me"; names of two characters or fewer are used whole.
                String initials = length > 2 ? fullName.substring(0, 2) : fullName;
                AvatarDrawable.AvatarDrawableBuilder builder = new AvatarDrawable.AvatarDrawableBuilder();
                builder.fontSize = 40;
                // -1 as an ARGB int is opaque white.
                builder.textColor = -1;
                builder.typeface = Typeface.DEFAULT;
                builder.upperCase = true;
                AvatarDrawable avatarDrawable = builder.build(backgroundColor, initials);

                viewHolder.avatarView.setImageDrawable(avatarDrawable);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The position is stored in the view's tag because the click listener reads it from
            // the clicked view.
            viewHolder.deleteView.setTag(position);
            viewHolder.deleteView.setOnClickListener(new ContactItemClickListener(this));

            viewHolder.editView.setTag(position);
            viewHolder.editView.setOnClickListener(new ActionOneClickListener(this));

            // callMode is final for each adapter, so either every row uses the call layout or none
            // does, and recycled holders never need their icons shown again.
            if (callMode) {
                viewHolder.deleteView.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.GONE);
                viewHolder.itemView.setTag(position);
                viewHolder.itemView.setOnClickListener(new ActionThreeClickListener(this));
            }
        }

        @Override
        public final int getItemCount() {
            return contacts.size();
        }
    }

}
