/*
 * Grid adapter with one cell per variant. Position n shows the name that variantesNombre maps to
 * variantesId[n], optionally the image medias[n], and a border marking selectedPosition. uso
 * decides whether media urls are read as local files or handed to HelperApp.loadImage. The count
 * comes from the map while positions index both lists, so variantesId needs at least as many
 * entries as the map. With a 3-entry map and 2 ids, position 2 throws IndexOutOfBoundsException.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import modelos.Media;

public final class VariantGridAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first cell is bordered as selected. getView reads it each time a cell is
     * drawn, so a new value shows only in cells drawn afterwards.
     */
    public int selectedPosition = 0;
    public final Context context;
    public final HashMap<String, String> variantesNombre;
    public final ArrayList<String> variantesId;
    public final ArrayList<Media> medias;
    public final boolean uso;

    public VariantGridAdapter(Context context, HashMap<String, String> variantesNombre, ArrayList<String> variantesId, ArrayList<Media> medias, boolean uso) {
        this.context = context;
        this.variantesNombre = variantesNombre;
        this.variantesId = variantesId;
        this.medias = medias;
        this.uso = uso;
    }

    @Override
    public final View getView(final int position, final View convertView, ViewGroup parent) {
        View gridView = convertView;
        final Context context = this.context;

        // A recycled convertView is reused as is, so any part not set below keeps its earlier
        // content.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.grid_item_variante, parent, false);
        }

        TextView tvName = (TextView) gridView.findViewById(R.id.tv_nombre_variantes);
        tvName.setText(this.variantesNombre.get(this.variantesId.get(position)));

        // Obtener el ImageView de la celda
        ImageView imageView = (ImageView)gridView.findViewById(R.id.img_foto_variantes);

        // Establecer la imagen a la ImageView
        if (this.medias.size() > 0 && this.medias.size() == this.variantesNombre.size()){

            // Images are set only when medias is non-empty and the same size as the map; otherwise
            // the ImageView is left untouched. When uso is true, each url is treated as a file
            // path.
            if (this.uso){
                File imageFile = new File(this.medias.get(position).getUrl());
                // If the file is missing, the ImageView shows the placeholder.
                if (imageFile.exists()) {
                    // Decodificar el fichero a bitmap y mostrar la imagen
                    Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    // decodeFile returns null for a file it cannot decode, which leaves the view
                    // with no image rather than the placeholder.
                    imageView.setImageBitmap(imageBitmap);
                } else {
                    HelperApp.loadPlaceholder(context, imageView);
                }
            }else{
                HelperApp.loadImage(context, this.medias.get(position).getUrl(), imageView);
            }

        }

        if(this.selectedPosition == position) {
            // Celda seleccionada
            gridView.setBackground(ContextCompat.getDrawable(context, R.drawable.grid_item_selected_border));
        }else {
            // Celda no seleccionada
            gridView.setBackground(ContextCompat.getDrawable(context, R.drawable.grid_item_not_selected_border));
        }

        return gridView;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the variant name, not its id or media, and null when the id has no entry in the
        // map.
        return this.variantesNombre.get(this.variantesId.get(position));
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getCount() {
        // The map size sets the cell count, so every position from 0 up to that size minus one
        // must exist in variantesId.
        return this.variantesNombre.size();
    }
}
