/*
 * Popup-menu handler for one favorite entry that turns each menu choice into a database or server
 * action. Adding calls database.syncFavorito and removing calls database.deleteFavoritos, both
 * with the stored accion, user and icon. Editing the position opens a dialog whose EDITAR button,
 * SavePositionClickListener, reads database, usuario and accion from this object to send the new
 * value.
 */
package helper;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.gartevik.glisergo.R;

import modelos.UsuarioModel;

public final class FavoriteMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final String accion;
    public final AppCompatActivity activity;
    public final String codigoProducto;
    public final ImageView favoriteIcon;
    public final String nombreFavorito;
    public final String posicionActual;
    public final String tipoFavorito;
    public final AppDatabase database;
    public final UsuarioModel usuario;

    public FavoriteMenuListener(AppDatabase appDatabase, String accion, String codigoProducto, UsuarioModel usuarioModel, ImageView imageView, AppCompatActivity activity, String tipoFavorito, String nombreFavorito, String posicionActual) {
        super();
        database = appDatabase;
        this.accion = accion;
        this.codigoProducto = codigoProducto;
        usuario = usuarioModel;
        favoriteIcon = imageView;
        this.activity = activity;
        this.tipoFavorito = tipoFavorito;
        this.nombreFavorito = nombreFavorito;
        this.posicionActual = posicionActual;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_agregar_favoritos) {
            database.syncFavorito(accion, codigoProducto, usuario, favoriteIcon, true, tipoFavorito, nombreFavorito);
            
        } else if (itemId != R.id.action_quitar_favoritos) {
            if (itemId == R.id.action_editar_posicion) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                View customLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_input, null);
                final EditText positionEditText = (EditText) customLayout.findViewById(R.id.et_cantidad_seleccionar_cantidad);
                positionEditText.setHint("Posición");
                // The dialog starts with the current position, so the user edits it rather than
                // retyping it.
                positionEditText.setText(posicionActual);

                // The value "999" is shown as an empty field, so the hint appears instead.
                if (posicionActual.equals("999")) {
                    positionEditText.setText("");
                }

                positionEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

                builder.setView(customLayout)
                       .setTitle("Editar la posición en favoritos")
                       .setPositiveButton("EDITAR", new SavePositionClickListener(this, positionEditText))
                       .setNegativeButton("CANCELAR", new DismissClickListener());

                android.app.Dialog dialog = builder.create();
                Window window = dialog.getWindow();
                // The soft keyboard opens together with the dialog, ready for the numeric entry.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // Not cancelable, so it closes only through EDITAR or CANCELAR.
                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            database.deleteFavoritos(accion, usuario, favoriteIcon, true);
        }
        // Every item is reported as handled, including ids that no branch matched.
        return true;
    }
}
