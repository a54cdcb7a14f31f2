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

/**
 * Handles the favorites popup: add, remove and edit position. Every value is captured when the
 * popup is built.
 */
public final class FavoriteMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final String val$accion;
    public final AppCompatActivity val$activity;
    public final String val$codigoProducto;
    public final ImageView val$favoriteIcon;
    public final String val$nombreFavorito;
    public final String val$posicionActual;
    public final String val$tipoFavorito;
    public final AppDatabase val$database;
    public final UsuarioModel val$usuario;

    public FavoriteMenuListener(AppDatabase appDatabase, String str, String str2, UsuarioModel usuarioModel, ImageView imageView, AppCompatActivity activity, String str3, String str4, String str5) {
        super();
        val$database = appDatabase;
        val$accion = str;
        val$codigoProducto = str2;
        val$usuario = usuarioModel;
        val$favoriteIcon = imageView;
        val$activity = activity;
        val$tipoFavorito = str3;
        val$nombreFavorito = str4;
        val$posicionActual = str5;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_agregar_favoritos) {
            AppDatabase database = val$database;
            String str = val$accion;
            String produco = val$codigoProducto;
            UsuarioModel usuario = val$usuario;
            ImageView favoriteIcon = val$favoriteIcon;
            String key = val$tipoFavorito;
            String nameKey = val$nombreFavorito;
            // The true flag is passed the same way on removal.
            database.syncFavorito(str, produco, usuario, favoriteIcon, true, key, nameKey);
            
        } else if (itemId != R.id.action_quitar_favoritos) {
            if (itemId == R.id.action_editar_posicion) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(val$activity);
                View customLayout = LayoutInflater.from(val$activity).inflate(R.layout.dialog_input, null);
                final EditText positionEditText = (EditText) customLayout.findViewById(R.id.et_cantidad_seleccionar_cantidad);
                positionEditText.setHint("Posición");
                String posicionActual = val$posicionActual;
                positionEditText.setText(posicionActual);

                // "999" is treated as having no position, so the box starts empty instead of
                // showing it.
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
                // The keyboard opens straight away for the number entry.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // Not cancelable, so only EDITAR or CANCELAR close it.
                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            AppDatabase database2 = val$database;
            String str2 = val$accion;
            UsuarioModel usuario2 = val$usuario;
            ImageView favoriteIcon2 = val$favoriteIcon;
            database2.deleteFavoritos(str2, usuario2, favoriteIcon2, true);
        }
        // Every item counts as handled, including unknown ids.
        return true;
    }
}
