/*
 * Feeds a list of attached files to an AdapterView, one row per FileModel with a preview and a
 * delete icon. The preview is chosen by name and path: spreadsheets and PDFs get a fixed icon,
 * "http" paths load remotely, the name "camera" marks base64 data, and anything else is a local
 * file. Deleting removes the entry from the shared list, publishes it through
 * CommonUtils.sharedValue and sets RESULT_OK on the activity. Tapping a document opens it in
 * another app, and tapping an image opens VerImagenUrl.
 */
package adaptadores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.VerImagenUrl;

import java.io.File;
import java.util.List;

import modelos.FileModel;
import modelos.UsuarioModel;
import config.CommonUtils;

public final class ImageFileAdapter extends BaseAdapter {

    /**
     * Kept as passed in, not copied, so removals made here change the caller's list.
     */
    public final List<FileModel> files;

    /**
     * Passed on unchanged to VerImagenUrl under "usuario".
     */
    public final UsuarioModel user;

    /**
     * Each adapter holds its own inflater, obtained from its own activity.
     */
    public LayoutInflater inflater = null;

    public final AppCompatActivity activity;

    public ImageFileAdapter(AppCompatActivity a, List<FileModel> f, UsuarioModel usuario) {
        activity = a;
        user = usuario;
        files = f;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() { return files.size(); }

    /**
     * Returns the position itself, boxed, not the FileModel.
     */
    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        View rowView;
        // The convertView argument is not used, so a new row is inflated on every call.
        rowView = inflater.inflate(R.layout.item_imagen_seleccionada, null);

        final ImageView img = rowView.findViewById(R.id.imgSeleccionada);
        ImageView eliminar = rowView.findViewById(R.id.imgEliminar);

        final String filePath = files.get(position).getFile();
        final String fileName = files.get(position).getNombre();
        // The spreadsheet icon is the default, and it is replaced only when the name contains
        // ".pdf".
        Drawable image = activity.getDrawable(R.drawable.excel);
        if (fileName.contains(".pdf"))
            image = activity.getDrawable(R.drawable.pdf);

        // The name is checked before the path, so a remote PDF still shows the local icon. The
        // ".xls" test also matches ".xlsx".
        if (fileName.contains(".xls") || fileName.contains(".xlsx") || fileName.contains(".pdf")) {
            Glide.with(activity).load(image).into(img);
        } else if (filePath != null && filePath.contains("http")) {
            Glide.with(activity)
                    .load(filePath)
                    .into(img);
        } else {
            // For "camera" entries, filePath holds base64 text, which is decoded to bytes for
            // Glide.
            if (fileName.equals("camera")) {
                byte[] decodedString = Base64.decode(filePath, Base64.DEFAULT);
                Glide.with(activity)
                        .load(decodedString)
                        .into(img);
            } else {
                Glide.with(activity)
                        .asDrawable()
                        .load(new File(filePath))
                        .into(img);
            }
        }
        // Both listeners capture this call's position and values. Each rebuild after
        // notifyDataSetChanged attaches new listeners.
        eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                // The list is the caller's own, so this removal is visible to it. CommonUtils.sharedValue and
                // RESULT_OK tell the caller to read the shortened list. notifyDataSetChanged
                // rebuilds the rows, so later clicks use fresh positions.
                files.remove(position);
                CommonUtils.sharedValue = files;
                Intent data = new Intent();
                activity.setResult(Activity.RESULT_OK, data);
                notifyDataSetChanged();
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                // Unlike the preview test, ".xlsx" is covered here only through its ".xls"
                // substring.
                if (fileName.contains(".xls") || fileName.contains(".pdf")) {
                    if (!filePath.contains("http") && !filePath.contains("http")) {
                        File file = new File(filePath);
                        // The local file is exposed through the "<package>.fileprovider"
                        // authority, and read permission is granted so the viewing app can open
                        // it.
                        Uri path =
                                FileProvider.getUriForFile(
                                        activity,
                                        activity.getPackageName() + ".fileprovider",
                                        file);
                        // The MIME type comes from the content resolver for the provider URI.
                        String mimeType = activity.getContentResolver().getType(path);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_VIEW);
                        shareIntent.setDataAndType(path, mimeType);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(shareIntent);
                    } else {
                        // Paths containing "http" are opened as URLs by whatever app handles
                        // ACTION_VIEW.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(filePath));
                        activity.startActivity(browserIntent);
                    }
                } else {
                    // VerImagenUrl gets exactly one of "urlImagen", "base64" or "path", depending
                    // on the same checks used for the preview.
                    Intent i = new Intent(activity, VerImagenUrl.class);
                    if (filePath != null && filePath.contains("http")) {
                        i.putExtra("urlImagen", filePath);
                    } else {
                        // Only the "base64" flag goes into the intent, and the image data itself
                        // travels through CommonUtils.sharedValue.
                        if (fileName.equals("camera")) {
                            i.putExtra("base64", "1");
                            CommonUtils.sharedValue = filePath;
                        } else i.putExtra("path", filePath);
                    }
                    i.putExtra("usuario", user);
                    activity.startActivity(i);
                }
            }
        });

       return rowView;
    }
}
