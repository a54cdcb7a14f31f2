/*
 * Lays out a grid of media thumbnails and reports which one the user touched. onBindViewHolder
 * loads the item's URL through HelperApp for image items, and gives every other media type a
 * placeholder. GalleryTouchListener sits on the RecyclerView and sends every intercepted event to
 * a GestureDetector. When the detector reports a gesture over a child view, it passes that child's
 * adapter position to the GalleryClickListener.
 */
package adaptadores;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.GalleryActivity;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.Media;

public final class GalleryAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final List<Media> mediaList;

    /**
     * The raw ArrayList is stored as List<Media>; onBindViewHolder calls getUrl and isImage on
     * each element, so it must contain only Media objects.
     */
    public GalleryAdapter(Context context, ArrayList mediaList) {
        this.context = context;
        this.mediaList = mediaList;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
        String url = mediaList.get(position).getUrl();
        boolean isImage = mediaList.get(position).isImage();

        if (isImage)
            HelperApp.loadImage(context, url, holder.thumbnail);
        else
            HelperApp.loadPlaceholder(context, holder.thumbnail);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = UiHelpers.inflateLayoutAttach(parent, R.layout.gallery_thumbnail, parent, false);

        return new ThumbnailViewHolder(itemView);
    }

    @Override
    public final int getItemCount() {
        return mediaList.size();
    }

    public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }

    }

    public static final class GalleryTouchListener implements RecyclerView.OnItemTouchListener {

        public final GalleryClickListener listener;
        public final GestureDetector gestureDetector;

        public GalleryTouchListener(Context context, final RecyclerView recyclerView, final GalleryClickListener listener) {
            this.listener = listener;
            // Whether a touch counts as a click is decided by ItemGestureListener through the
            // detector's return value.
            gestureDetector = new GestureDetector(context, new ItemGestureListener(recyclerView, listener));
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Touches over empty space find no child and are never reported.
            View childView = rv.findChildViewUnder(e.getX(), e.getY());

            // Always returning false leaves scrolling and child views working, which is why
            // onTouchEvent never receives events and is empty.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e))
                listener.onGalleryItemClicked(((RecyclerView) childView.getParent()).getChildAdapterPosition(childView));

            return false;
        }

        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent event) {
        }

        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

    }

    /** Told which thumbnail was tapped. */
    public interface GalleryClickListener {
        void onGalleryItemClicked(int position);
    }

}
