/*
 * Each listener is bound to one history entry, so every attachment view needs its own instance.
 * The viewer is started from the adapter's activity, with the extras 'usuario' and 'urlImagen'.
 */
package adaptadores;

import android.content.Intent;
import android.view.View;

import com.gartevik.glisergo.VerImagenUrl;

import modelos.HistorialReclamoModel;

/**
 * Opens VerImagenUrl for one history entry's attachment, passing the adapter's user and the entry's
 * multimedia URL.
 */
public final class ImagenClickListener implements View.OnClickListener {
    public final MensajesReclamoAdapter holder;
    public final HistorialReclamoModel model;

    public ImagenClickListener(MensajesReclamoAdapter holder, HistorialReclamoModel model) {
        this.holder = holder;
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(holder.activity, VerImagenUrl.class);
        intent.putExtra("usuario", holder.user);
        intent.putExtra("urlImagen", model.getUrlMultimedia());
        holder.activity.startActivity(intent);
    }
}
