/*
 * BaseAdapter for a grid of media thumbnails in which the item at selectedIndex is drawn checked.
 * Images come either from local file paths, decoded directly, or from URLs loaded through
 * HelperApp. Non-image items, and local files that no longer exist, show a placeholder. A change
 * to selectedIndex shows up only when getView runs again for the affected cells.
 */
package adaptadores;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartevik.glisergo.CheckedImageView;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.io.File;
import java.util.ArrayList;

import modelos.Media;

public final class MediaGridAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Starts at 0, so the first thumbnail is checked until a caller changes it.
     */
    public int selectedIndex = 0;
    public final ArrayList<Media> media;
    /**
     * True when media URLs are local file paths rather than remote addresses.
     */
    public final boolean localFiles;

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.media.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return this.media.get(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // Ids are positions, so they are not stable if the list changes.
        return i;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused; the checked state and the image are set again on every call,
        // so no state carries over from a previous item.
        if (convertView == null) {
            // "layout_inflater" is the same string as Context.LAYOUT_INFLATER_SERVICE.
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.grid_item_catalogo_miniatura, parent, false);
        }
        CheckedImageView imageView = (CheckedImageView) convertView.findViewById(R.id.img_catalogo_page_miniatura);
        imageView.setChecked(this.selectedIndex == position);
        String item = this.media.get(position).getUrl();
        if (this.media.get(position).isImage()) {
            if (this.localFiles) {
                File file = new File(item);
                // If the local file is missing, the image view shows the placeholder.
                if (file.exists()) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                } else {
                    HelperApp.loadPlaceholder(this.context, imageView);
                }
            } else {
                HelperApp.loadImage(this.context, item, imageView);
            }
        } else {
            HelperApp.loadPlaceholder(this.context, imageView);
        }
        return convertView;
    }

    public MediaGridAdapter(Context context, ArrayList<Media> media, boolean localFiles) {
        this.context = context;
        this.media = media;
        this.localFiles = localFiles;
    }
}
