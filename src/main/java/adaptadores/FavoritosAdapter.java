/*
 * Shows the user's favorites as a grid of inflated cards, one per entry of the favoritos list. A
 * tap opens the favorite's action if the user has permission for it. The options icon toggles the
 * favorite. Long-press and drop swap two favorites' positions: FavoritoLongClickListener packs the
 * dragged entry into clip data, and this adapter's drag listener unpacks it and sends a replace
 * request through the app-wide Volley queue. FavoritePairResponseListener and
 * FavoritesErrorListener then handle the reply against the local AppDatabase.
 */
package adaptadores;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartevik.glisergo.R;

import helper.AppController;
import helper.AppDatabase;
import helper.FavoritePairResponseListener;
import helper.FavoritesErrorListener;
import helper.HelperApp;

import java.util.List;

import modelos.FavoritoModel;
import modelos.UsuarioModel;

public
final
class FavoritosAdapter extends BaseAdapter {

    /**
     * The inflater is static, so every new adapter overwrites it with an inflater from its own
     * activity. getView uses whichever adapter set it last.
     */
    public static LayoutInflater inflater;

    public final UsuarioModel usuario;

    public final AppCompatActivity activity;

    public final List<FavoritoModel> favoritos;

    public FavoritosAdapter(AppCompatActivity activity_, List<FavoritoModel> favoritoModels, UsuarioModel usuario_) {
        this.favoritos= favoritoModels;
        this.activity= activity_;
        this.usuario= usuario_;
        inflater= (LayoutInflater) activity_.getSystemService("layout_inflater");
        return;
    }

    @Override
    public int getCount() {
        return this.favoritos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FavoritoModel, so callers that want the model must
        // read favoritos directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FavoritosAdapter.FavoritoViewHolder holder  = this.new FavoritoViewHolder();
        // A new row is inflated on every call and the passed convertView is replaced, so rows are
        // never recycled and each row gets fresh listeners bound to its own favorito.
        convertView= inflater.inflate(R.layout.fragment_cardview_boton3, null);
        holder.imagen= convertView.findViewById(R.id.btn_imagen);
        holder.titulo= convertView.findViewById(R.id.btn_titulo);
        holder.opciones= convertView.findViewById(R.id.imgOpciones);
        holder.estrella= convertView.findViewById(R.id.imgEstrella);
        holder.opciones.setVisibility(View.VISIBLE);
        final FavoritoModel favorito= this.favoritos.get(position);
        HelperApp.loadActionIcon(favorito.getAccion(), null, holder.imagen, this.usuario, true, false);
        holder.titulo.setText(HelperApp.formatTitle(favorito.getTitulo(), true));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accion = favorito.getAccion();
                // Only actions the user has permission for are opened; otherwise the tap does
                // nothing.
                if(HelperApp.hasPermission(accion, FavoritosAdapter.this.usuario)) {
                    HelperApp.openAction(favorito.getAccion(), "", FavoritosAdapter.this.activity, FavoritosAdapter.this.usuario, R.layout.favoritos_act, (View)null, favorito.getTitC());
                }

            }
        });
        holder.opciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "mis favoritos" entry cannot be toggled from its options icon; every other
                // entry passes its full data to toggleFavorite.
                if(!favorito.getAccion().equals("mis favoritos")) {
                    FavoritosAdapter.FavoritoViewHolder holderx = holder;
                    ImageView opciones = holderx.opciones;
                    ImageView estrella = holderx.estrella;
                    HelperApp.toggleFavorite(opciones, estrella, favorito.getAccion(), favorito.getPadre(), favorito.getIdEmpresa(), favorito.getPosicion(), FavoritosAdapter.this.activity, FavoritosAdapter.this.usuario, favorito.getColor(), favorito.getTitulo());
                }

            }
        });
        // The tag holds the accion and becomes the clip label in FavoritoLongClickListener.
        convertView.setTag(favorito.getAccion());
        convertView.setOnLongClickListener(new FavoritoLongClickListener(favorito));
        convertView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch(event.getAction()) {
                    case 1:
                        String mimeTypes[] = new String[] {"text/plain"};
                        // The drag is accepted only when the clip declares plain text, which is
                        // the type FavoritoLongClickListener sets.
                        return event.getClipDescription().hasMimeType(mimeTypes[0]);
                    case 2:
                        return true;
                    case 3:
                        // El favorito soltado llega como "accion-posicion-id"; se intercambia su posición con la de este
                        String action = event.getClipData().getItemAt(0).getText().toString();
                        // The split expects exactly the three fields packed by
                        // FavoritoLongClickListener. If the accion or posicion contains a "-", the
                        // parts no longer line up.
                        String parts[] = action.split("-");
                        String accion1 = parts[0];
                        String posicion1 = parts[1];
                        String id1 = parts[2];
                        AppDatabase database = AppDatabase.getInstance(FavoritosAdapter.this.activity);
                        // The drop target's own posicion, accion and id form the second half of
                        // the pair being swapped.
                        String posicion2 = favorito.getPosicion();
                        String accion2 = favorito.getAccion();
                        String id2 = favorito.getId();
                        String authorization = HelperApp.getAuthorization(database.context);
                        String url;
                        try {
                            // The server base URL is read from column 3 of the first "SERVER" row.
                            // If that row is missing, the URL becomes empty, and the cursor is
                            // closed either way.
                            Cursor favoritosCursor = AppDatabase.getInstance(database.context).getAppMaster("SERVER");
                            if(favoritosCursor != null && favoritosCursor.getCount() > 0) {
                                favoritosCursor.moveToFirst();
                                url = favoritosCursor.getString(3);
                            } else {
                                url = "";
                            }
                            if(favoritosCursor != null) {
                                favoritosCursor.close();
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                            // If the lookup throws, the URL becomes "ocupado", and the request
                            // below is still built and queued with it.
                            url = "ocupado";
                        }
                        String m= HelperApp.getMacAddress();
                        // The positions are crossed: accion1 is sent with posicion2 and accion2
                        // with posicion1. The response listener likewise gets id2 paired with
                        // posicion1 and id1 paired with posicion2. The usuario's id is sent both
                        // as id and as usuario.
                        com.android.volley.toolbox.StringRequest replace = new com.android.volley.toolbox.StringRequest(String.format("%s%s?authorization=%s&mac=%s&id=%s&empresa=%s&accion1=%s&usuario=%s&posicion1=%s&accion2=%s&posicion2=%s", new Object[]{url, "/apph/replace/favoritos", authorization, m, FavoritosAdapter.this.usuario.getIdUsuario(), FavoritosAdapter.this.usuario.getPermisos().codigoempresa, accion1, FavoritosAdapter.this.usuario.getIdUsuario(), posicion2, accion2, posicion1}), new FavoritePairResponseListener(database, id2, posicion1, id1, posicion2), new FavoritesErrorListener(database));
                        // After queueing, the dragged row, which is the local state from the long
                        // click, is made visible again.
                        AppController.getInstance().addToRequestQueue(replace);
                        ((View)event.getLocalState()).setVisibility(View.VISIBLE);
                        return true;
                    case 4:
                        // Restores and redraws this view's visibility when the drag finishes,
                        // whether or not a drop occurred.
                        v.setVisibility(View.VISIBLE);
                        v.invalidate();
                        return true;
                    case 5:
                        return true;
                    case 6:
                        return true;
                    default:
                        // Any action code not handled above is logged and refused by returning
                        // false.
                        Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
                        return false;
                }
            }
        });
        // A non-empty color is taken as hex digits without the leading "#". For example, "FF0000"
        // becomes "#FF0000" and tints the icon with SRC_IN; an empty color leaves the icon
        // untinted.
        if(!favorito.getColor().equals("")) {
            holder.imagen.setColorFilter(Color.parseColor("#" + favorito.getColor()), PorterDuff.Mode.SRC_IN);
        }

        return convertView;
    }

    /**
     * Holds the row's views only while getView wires them up; it is never stored as the view's
     * tag.
     */
    public final class FavoritoViewHolder {

        public ImageView estrella;

        public ImageView imagen;

        public ImageView opciones;

        public TextView titulo;

        public FavoritoViewHolder() {
            return;
        }

    }

}
