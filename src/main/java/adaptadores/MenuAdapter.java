/*
 * Binds the main menu buttons into a RecyclerView, using either a vertical layout with subtitle
 * and arrow or a horizontal one. Each bind sets the title, subtitle and arrow, and sizes the icon
 * box from the item's size value. It then tints icon and text by whether the item is enabled,
 * picks the click handler and loads the favourite star. showInfoDialog builds a notice dialog
 * whose text link opens the module's info page through MenuInfoClickListener.
 */
package adaptadores;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.clicks.ClickDebouncer;

import com.gartevik.glisergo.R;

import modelos.BotonMenuPrincipalModel;

public final class MenuAdapter extends RecyclerView.Adapter
{
    /**
     * Stored as given and read by position on every bind.
     */
    public final java.util.List<modelos.BotonMenuPrincipalModel> items;

    /**
     * Its permissions choose the click handler; it is also passed to the icon and favourite-star
     * loaders.
     */
    public final modelos.UsuarioModel user;

    public final androidx.appcompat.app.AppCompatActivity context;

    /**
     * Picks the row layout and decides whether the bold title, subtitle and arrow are used.
     */
    public final boolean vertical;

    @java.lang.Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType)
    {
        android.view.View viewItem;
        if (vertical)
        {
            viewItem = UiHelpers.inflateLayoutAttach(parent, R.layout.item_boton_menu_principal_vertical, parent, false);
        }
        else
        {
            viewItem = UiHelpers.inflateLayoutAttach(parent, R.layout.item_boton_menu_principal_horizontal, parent, false);
        }
        return new MenuViewHolder(viewItem);
    }

    @java.lang.Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position)
    {
        MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
        BotonMenuPrincipalModel item = items.get(position);

        TextView tvSub = menuViewHolder.subtitleText;

        // vertical ^ true is simply !vertical, passed as formatTitle's second argument.
        menuViewHolder.titleText.setText(helper.HelperApp.formatTitle(item.getTit(), vertical ^ true));
        if (vertical)
        {
            menuViewHolder.titleText.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);

            tvSub.setText(item.getSubt());

            // An empty subtitle hides the view so no blank line follows the title.
            if (!item.getSubt().equals("")) {
                tvSub.setVisibility(android.view.View.VISIBLE);
            } else {
                tvSub.setVisibility(android.view.View.GONE);
            }

            // Mosf "1" shows the arrow; any other value hides it.
            if (item.getMosf().equals("1")) {
                menuViewHolder.arrowImage.setVisibility(android.view.View.VISIBLE);
            } else {
                menuViewHolder.arrowImage.setVisibility(android.view.View.GONE);
            }
        }
        else
        {
            menuViewHolder.titleText.setTypeface(android.graphics.Typeface.DEFAULT);
        }


        // validaciones compartidas: with the favourites permission a double click toggles the
        // button's favourite
        if (!item.getAcc().equals("mis favoritos") && item.getMosf().equals("0") && this.user.getPermisos().isPermisoMisFavoritos())
        {
            menuViewHolder.itemView.setOnClickListener(new ClickDebouncer(
                    new MenuButtonListener(this, item, menuViewHolder)
            ));
        }
        else
        {
            // The favourites action itself, items with mosf other than "0", and users without the
            // favourites permission all get this plain listener.
            menuViewHolder.itemView.setOnClickListener(new MenuButtonClickListener(this, item));
        }

        // Null, "45", "0" and empty all fall back to the layout's default size. Any other value
        // must parse as an integer or parseInt throws. Example: tam "60" at density 2.0 gives a
        // 120 px square box.
        if (item.getTam() != null && !item.getTam().equals("45") && !item.getTam().equals("0") && !item.getTam().equals("")) {
            int width = (int) ((Integer.parseInt(item.getTam())) * context.getResources().getDisplayMetrics().density);
            int height = (int) ((Integer.parseInt(item.getTam())) * context.getResources().getDisplayMetrics().density);
            menuViewHolder.imageContainer.getLayoutParams().height = height;
            menuViewHolder.imageContainer.getLayoutParams().width = width;
            menuViewHolder.imageContainer.requestLayout();
        } else {
            // Restoring the default is needed because holders are recycled and may still carry a
            // size set for an earlier item.
            menuViewHolder.imageContainer.getLayoutParams().height = menuViewHolder.defaultImageHeight;
            menuViewHolder.imageContainer.getLayoutParams().width = menuViewHolder.defaultImageWidth;
            menuViewHolder.imageContainer.requestLayout();
        }

        // Enabled items (hab "1") get the primary text colour and an optional tint from col.
        // Disabled items take their title colour from col, so col must then be a parseable colour
        // or parseColor throws.
        if (item.getHab().equals("1"))
        {
            helper.HelperApp.loadActionIcon(item.getAcc(), null, menuViewHolder.actionImage, this.user, false, false);
            menuViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.primaryText));
            if (!item.getCol().equals("")) {
                menuViewHolder.actionImage.setColorFilter(android.graphics.Color.parseColor(item.getCol()), android.graphics.PorterDuff.Mode.SRC_IN);
                if (vertical) {
                    tvSub.setTextColor(context.getResources().getColor(R.color.secondaryText));
                    menuViewHolder.arrowImage.setColorFilter(android.graphics.Color.parseColor(item.getCol()), android.graphics.PorterDuff.Mode.SRC_IN);
                }
            } else {
                // An empty col clears any filter a recycled holder kept from an earlier item.
                menuViewHolder.actionImage.clearColorFilter();
                if (vertical) {
                    tvSub.setTextColor(context.getResources().getColor(R.color.secondaryText));
                    menuViewHolder.arrowImage.clearColorFilter();
                }
            }
        }
        else
        {
            helper.HelperApp.loadActionIcon(item.getAcc(), null, menuViewHolder.actionImage, this.user, false, true);
            menuViewHolder.titleText.setTextColor(android.graphics.Color.parseColor(item.getCol()));
            menuViewHolder.actionImage.clearColorFilter();
            if (vertical) {
                tvSub.setTextColor(android.graphics.Color.parseColor(item.getCol()));
                menuViewHolder.arrowImage.setColorFilter(android.graphics.Color.parseColor(item.getCol()), android.graphics.PorterDuff.Mode.SRC_IN);
            }

        }
        helper.HelperApp.loadFavoriteStar(menuViewHolder.starImage, item.getAcc(), this.user, this.context);
    }

    /**
     * The click listener is attached only after builder.show() returns the dialog, because
     * MenuInfoClickListener needs that dialog to dismiss it.
     */
    public static void showInfoDialog(MenuAdapter adapter, BotonMenuPrincipalModel model) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        final android.view.View customTitle =helper.HelperApp.createDialogTitle(adapter.context, adapter.context.getString(R.string.dialog_pago_tit), false, false);
        builder.setCustomTitle(customTitle);
        builder.setMessage("Esta opción no se encuentra habilitada");
        builder.setPositiveButton("Cerrar", new DismissClickListener());
        final TextView textView = new TextView(adapter.context);
        textView.setText("Conocé toda la información sobre el módulo");
        textView.setTextColor(adapter.context.getResources().getColor(R.color.blue));
        // The text view is wrapped in a FrameLayout so the dialog_margin2 side margins in its
        // FrameLayout params take effect.
        final FrameLayout container = new FrameLayout(adapter.context);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = adapter.context.getResources().getDimensionPixelSize(R.dimen.dialog_margin2);
        params.rightMargin = adapter.context.getResources().getDimensionPixelSize(R.dimen.dialog_margin2);
        textView.setLayoutParams((ViewGroup.LayoutParams)params);
        container.addView((android.view.View)textView);

        builder.setView(container);
        AlertDialog dialog = builder.show();

        textView.setOnClickListener(new MenuInfoClickListener(adapter, model, dialog));
    }

    @java.lang.Override
    public int getItemCount() {
        return items.size();
    }

    public MenuAdapter(
            java.util.List<modelos.BotonMenuPrincipalModel> items,
            androidx.appcompat.app.AppCompatActivity context,
            modelos.UsuarioModel user,
            boolean vertical) {
        this.items = items;
        this.user = user;
        this.context = context;
        this.vertical = vertical;
    }

    public static final class MenuViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
    {

        public final android.widget.RelativeLayout imageContainer;

        public final android.widget.ImageView actionImage;

        public final android.widget.ImageView arrowImage;

        public final android.widget.ImageView starImage;

        public final android.widget.TextView titleText;

        public final android.widget.TextView subtitleText;

        /**
         * Captured from the freshly inflated layout before any bind changes it, so
         * onBindViewHolder can restore the original icon box size.
         */
        private final int defaultImageWidth;

        private final int defaultImageHeight;

        public MenuViewHolder(android.view.View binding)
        {
            super(binding);
            this.imageContainer = binding.findViewById(R.id.relativeLayoutImagen);
            this.actionImage = binding.findViewById(R.id.imgAccion);
            this.arrowImage = binding.findViewById(R.id.imgFlecha);
            this.starImage = binding.findViewById(R.id.imgEstrella);
            this.titleText = binding.findViewById(R.id.tvTitulo);
            this.subtitleText = binding.findViewById(R.id.tvSubTitulo);
            this.defaultImageWidth = this.imageContainer.getLayoutParams().width;
            this.defaultImageHeight = this.imageContainer.getLayoutParams().height;
        }
    }

}
