/*
 * Builds the main-menu grid. Each cell shows one BotonMenuPrincipalModel's icon and title, opens
 * its action on a single click and toggles it as a favourite on a double click. Outside
 * FichaActivity, a cell can also be long-pressed and dragged onto another to swap the two. A drop
 * writes the whole button list as JSON into the "pantallas" table for the user's company, then
 * broadcasts "recargar". The model's hab value "1" marks a button enabled, which changes both
 * click handling and styling. "mis favoritos" and "mis actividades" are fixed cells: shaded, never
 * dragged and refused as drop targets.
 */
package adaptadores;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.clicks.ClickCallback;
import app.clicks.ClickDebouncer;

import com.google.gson.Gson;
import com.gartevik.glisergo.FichaActivity;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.List;

import modelos.BotonMenuPrincipalModel;
import modelos.UsuarioModel;

/**
 * Esta clase se utiliza para crear el menu principal de la aplicacion.
 * Las acciones se muestran en una vista de grilla.
 * Permite mover los botones para cambiar el orden en el cual se muestran en el menú principal.
 */

public final class MenuGridAdapter extends BaseAdapter {

    /**
     * Each adapter keeps its own inflater, obtained from its activity.
     */
    public LayoutInflater inflater;
    /**
     * Source of the permissions and company code used for icons, clicks, favourites and the saved
     * order.
     */
    public final UsuarioModel usuario;
    public final AppCompatActivity activity;
    /**
     * Forwarded to HelperApp.openAction with each opened action.
     */
    public final int columns;
    /**
     * Swapped in place on a drop, so anyone holding the same list sees the new order.
     */
    public final List<BotonMenuPrincipalModel> items;
    /**
     * Group name forwarded to HelperApp.openAction.
     */
    public final String groupName;

    public MenuGridAdapter(
            AppCompatActivity activity,
            List<BotonMenuPrincipalModel> items,
            UsuarioModel usuario,
            String nombregrupo,
            int columnas
    ) {
        this.items = items;
        this.activity = activity;
        this.usuario = usuario;
        this.groupName = nombregrupo;
        this.columns = columnas;

        // Obtener el servicio de LayoutInflater del sistema
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Devuelve el tamaño del conjunto de opciones en el menu
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Devuelve el elemento en la posición actual
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Devuelve el ID del elemento basado en su posición
        return position;
    }

    /**
     * Inflates a new view on every call and ignores convertView, so all styling and listeners are
     * rebuilt each time a cell is shown.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Created per call and never stored on the view; it only groups the widget references the
        // click and drag callbacks use.
        final MenuItemViewHolder holder = new MenuItemViewHolder();

        // Infla una vista nueva para cada elemento
        final View item = inflater.inflate(R.layout.fragment_cardview_menugrilla, null);

        // Asigna los widgets dentro del layout a cada uno de los elementos en nuestro holder
        holder.iconView = item.findViewById(R.id.imgAccion);
        holder.starView = item.findViewById(R.id.imgEstrella);
        holder.titleView = item.findViewById(R.id.tvTitulo);
        holder.parentLayout = item.findViewById(R.id.ll_parent);
        // Guarda el elemento en la posición dada y poner imagen y textos

        final BotonMenuPrincipalModel menuItem = items.get(position);

        // Aqui se muestra el icono y el nombre de la acción
        holder.titleView.setText(
                HelperApp.formatTitle(menuItem.getTit(), true)
        );

        // First icon load, with the third flag true; the enabled/disabled branch at the end loads
        // the icon again with that flag false, and that call runs last.
        HelperApp.loadActionIcon(
                menuItem.getAcc(),
                null,
                holder.iconView,
                usuario,
                true,
                false
        );

        // Nos queremos lograr un color de fondo para esas acciones
        boolean item_validador = menuItem.getAcc().equals("mis favoritos")
                || menuItem.getAcc().equals("mis actividades");

        // Only the two fixed actions get the light grey background; every other cell is set
        // transparent explicitly, so each cell has a defined background.
        if (item_validador) {
            holder.parentLayout.setBackgroundColor(
                    activity.getResources().getColor(R.color.gris_claro2)
            );
        } else {
            holder.parentLayout.setBackgroundColor(
                    activity.getResources().getColor(R.color.colorTransparente)
            );
        }

        // Asignamos un ClickDebouncer al item
        item.setOnClickListener(new ClickDebouncer(new ClickCallback() {
            @Override
            public void onSingleClick() {
                // Disabled buttons (hab not "1") ignore single clicks entirely.
                if (menuItem.getHab().equals("1")) {
                    // Uses an exact class match, so a subclass of FichaActivity skips this branch.
                    // With controllissta "1" and an order or quote action, it broadcasts a request
                    // for the price-list dialog instead of opening the action.
                    if (activity.getClass() == FichaActivity.class
                            && usuario.getPermisos().controllissta.equals("1")
                            && (menuItem.getAcc().equals("emitir pedido")
                            || menuItem.getAcc().equals("emitir presupuesto"))) {
                        activity.sendBroadcast(
                                new Intent("showDialogListaPrecios").putExtra("accion", menuItem.getAcc())
                        );
                    } else {
                        // Here the test is instanceof, so the client of a FichaActivity (or
                        // subclass) is passed; any other activity passes null.
                        HelperApp.openAction(
                                menuItem.getAcc(),
                                groupName,
                                activity,
                                usuario,
                                columns,
                                activity instanceof FichaActivity ? ((FichaActivity) activity).cliente : null,
                                menuItem.getTitC()
                        );
                        // Recuerda el color del icono de la acción abierta
                        SharedPreferences.Editor editor =
                                activity.getSharedPreferences("PREF_COLOR_ICONO", Context.MODE_PRIVATE).edit();
                        // Stores the action's colour under its action name in "PREF_COLOR_ICONO";
                        // apply() writes asynchronously.
                        editor.putString(menuItem.getAcc(), menuItem.getCol());
                        editor.apply();
                    }
                }
            }

            @Override
            public void onDoubleClick() {
                // Favourites cannot be toggled on disabled buttons or on the "mis favoritos" cell
                // itself.
                if (menuItem.getHab().equals("1") && !menuItem.getAcc().equals("mis favoritos")) {
                    HelperApp.toggleFavorite(
                            holder.iconView,
                            holder.starView,
                            menuItem.getAcc(),
                            menuItem.getAcc(),
                            usuario.getPermisos().codigoempresa,
                            "999",
                            activity,
                            usuario,
                            menuItem.getCol(),
                            menuItem.getTit()
                    );
                }
            }
        }));

        // Con el listener asignado a cada item
        // de la grid ahora les asignamos la funcionalidad de poder moverlos
        // (solo fuera de FichaActivity)
        if (!activity.getClass().equals(FichaActivity.class)) {
            // ClipData and track which item is being dragged
            item.setTag(menuItem.getAcc());
            // A drag starts only for ordinary actions; the two fixed cells show a toast instead.
            // It returns true either way, so the long press is always consumed.
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!menuItem.getAcc().equals("mis favoritos") && !menuItem.getAcc().equals("mis actividades")) {
                        // El texto arrastrado es "accion-posicion"
                        ClipData.Item clipItem = new ClipData.Item(menuItem.getAcc() + "-" + position);
                        String[] mimeTypes = {"text/plain"};
                        // The dragged view itself is passed as local state, so the drop handler
                        // can make it visible again.
                        view.startDrag(
                                new ClipData(view.getTag().toString(), mimeTypes, clipItem),
                                new View.DragShadowBuilder(view),
                                view,
                                0
                        );
                    } else if (menuItem.getAcc().contains("mis actividades")) {
                        Toast.makeText(activity, "No se puede editar la posici\u00f3n de Mis Actividades",
                                Toast.LENGTH_SHORT).show();
                    } else if (menuItem.getAcc().contains("mis favoritos")) {
                        Toast.makeText(activity, "No se puede editar la posici\u00f3n de Mis Favoritos",
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
            item.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent event) {
                    switch (event.getAction()) {
                        // Accepts only plain-text clips; returning false opts this cell out of the
                        // rest of that drag's events.
                        case DragEvent.ACTION_DRAG_STARTED:
                            if (event.getClipDescription().hasMimeType("text/plain")) {
                                return true;
                            }
                            return false;
                        // Breaks to the closing return true.
                        case DragEvent.ACTION_DRAG_LOCATION:
                            break;
                        // The swap is applied only when the target is an ordinary cell; the fixed
                        // cells answer with a toast.
                        case DragEvent.ACTION_DROP:
                            if (!menuItem.getAcc().equals("mis favoritos")
                                    && !menuItem.getAcc().equals("mis actividades")) {
                                String[] dragData =
                                        event.getClipData().getItemAt(0).getText().toString().split("-");
                                // Takes the second piece after splitting on '-', which is the
                                // source position when the action name contains no '-'; "emitir
                                // pedido-3" gives "3".
                                String draggedPosition = dragData[1];
                                AppDatabase db = AppDatabase.getInstance(activity);
                                String codigoempresa = usuario.getPermisos().codigoempresa;

                                // Intercambia los botones y guarda el nuevo orden
                                BotonMenuPrincipalModel dragged = items.get(Integer.parseInt(draggedPosition));
                                BotonMenuPrincipalModel target = items.get(position);
                                items.set(Integer.parseInt(draggedPosition), target);
                                items.set(position, dragged);
                                items.remove(0);
                                // Serializes the list as it stands and stores it in the "botones"
                                // column of the "pantallas" row named "menu grilla" for the user's
                                // company code.
                                String botones = new Gson().toJson(items);
                                SQLiteDatabase writableDatabase = db.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("botones", botones);
                                writableDatabase.update("pantallas", values, "nombre=? AND empresa=?",
                                        new String[]{"menu grilla", codigoempresa});
                                // Sent through the database's context so a receiver can reload the
                                // grid with the saved order.
                                Intent intent = new Intent("recargar");
                                db.context.sendBroadcast(intent);
                            } else if (menuItem.getAcc().contains("mis actividades")) {
                                Toast.makeText(activity, "No se puede editar la posici\u00f3n de Mis Actividades",
                                        Toast.LENGTH_SHORT).show();
                            } else if (menuItem.getAcc().contains("mis favoritos")) {
                                Toast.makeText(activity, "No se puede editar la posici\u00f3n de Mis Favoritos",
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Removes the red tint added on ACTION_DRAG_ENTERED, whatever the drop
                            // outcome.
                            view.getBackground().clearColorFilter();
                            view.invalidate();
                            ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                            break;
                        // Makes the cell visible again and returns true.
                        case DragEvent.ACTION_DRAG_ENDED:
                            view.setVisibility(View.VISIBLE);
                            view.invalidate();
                            return true;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            // Tints the cell's background red (SRC_IN) while a drag hovers over
                            // it; the tint is cleared on exit or drop.
                            view.getBackground().setColorFilter(
                                    activity.getResources().getColor(R.color.rojo_error_grid),
                                    PorterDuff.Mode.SRC_IN
                            );
                            view.invalidate();
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            view.getBackground().clearColorFilter();
                            view.invalidate();
                            return true;
                        // Any other action is logged and refused.
                        default:
                            Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
                            return false;
                    }
                    return true;
                }
            });

            // The favourite star is loaded only outside FichaActivity, together with drag support.
            HelperApp.loadFavoriteStar(
                    holder.starView,
                    menuItem.getAcc(),
                    usuario,
                    activity
            );
        }

        // Enabled styling: normal icon load, primary text colour and, when col is non-empty, a
        // colour filter. A non-empty col must be a string Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        if (menuItem.getHab().equals("1")) {

            HelperApp.loadActionIcon(
                    menuItem.getAcc(),
                    null,
                    holder.iconView,
                    usuario,
                    false,
                    false
            );
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.primaryText));
            if (!menuItem.getCol().equals("")) {
                holder.iconView.setColorFilter(
                        Color.parseColor(menuItem.getCol()),
                        PorterDuff.Mode.SRC_IN
                );
            }
        } else {

            // Disabled styling: loads the icon with the last flag true, greys the title and clears
            // any tint on the icon.
            HelperApp.loadActionIcon(
                    menuItem.getAcc(),
                    null,
                    holder.iconView,
                    usuario,
                    false,
                    true
            );
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.gris3));
            holder.iconView.clearColorFilter();

        }
        return item;
    }

    /**
     * A non-static inner class, so each holder belongs to an adapter instance.
     */
    public final class MenuItemViewHolder {
        public ImageView iconView;
        public ImageView starView;
        public TextView titleView;
        public LinearLayout parentLayout;
    }

}
