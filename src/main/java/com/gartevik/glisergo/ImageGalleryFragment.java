/*
 * Full-screen dialog fragment that pages through a list of Media taken from its arguments. Images
 * appear in a zoomable view, and other items in a WebView embedding a YouTube player. onCreateView
 * reads the "images", "position" and "share" arguments and installs the pager adapter and page
 * listener. It then calls showPage so the counter and title match the starting item. Each later
 * page selection calls showPage again. The hosting context must implement GalleryHost, because it
 * is cast when the view is created.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import adaptadores.UiHelpers;

import helper.HelperApp;
import helper.ZoomLayout;

import java.util.ArrayList;

import modelos.Media;

public class ImageGalleryFragment extends DialogFragment {

    /**
     * Index of the starting item, overwritten from the "position" argument in onCreateView.
     */
    public int position = ZERO;
    public ArrayList<Media> mediaList;
    public ViewPager pager;
    public TextView counter, title;
    public ImageView shareButton, backButton;
    public RelativeLayout header;
    /**
     * Read from the "share" argument, true when absent; false hides the share button.
     */
    public boolean shareVisible;
    /** True while a tap on the pager has hidden the header (PanelToggleClickListener). */
    public boolean headerVisible;
    /**
     * Set by casting the context in onCreateView; a context that does not implement GalleryHost
     * throws ClassCastException there.
     */
    public GalleryHost listener;
    public boolean loaded = false;

    public interface GalleryHost {
        void onGalleryClosed();
    }

    /**
     * onPageSelected forwards the new position to showPage; the other two callbacks do nothing.
     */
    public final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            showPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Do nothing
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Do nothing
        }
    };

    /**
     * Fills the counter and title for the item at currentPosition, which must be a valid index of
     * mediaList or get throws.
     */
    public void showPage(int currentPosition) {

        // The counter is one-based: index 0 in a list of 5 reads "1 de 5".
        String text = "" + (currentPosition + 1) + " de " + mediaList.size();
        counter.setText(text);
        Media media = mediaList.get(currentPosition);
        String codigo = media.getProductcodigo();
        // Null becomes an empty string so the length checks and the label building below never see
        // null.
        if (codigo == null || codigo.length() == 0) {
            codigo = "";
        }
        String nombre = media.getProductname();
        if (nombre == null || nombre.length() == 0) {
            nombre = "";
        }
        // The " | " divider is used only when both code and name are non-empty; if either is
        // missing the divider is empty.
        String divider = (codigo.length() > 0 && nombre.length() > 0) ? " | " : "";
        String productLabel = UiHelpers.concatThree(codigo, divider, nombre);
        title.setText(productLabel);

        // getClass throws NullPointerException when the list holds null at this index.
        mediaList.get(currentPosition).getClass();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The black full-screen no-title theme makes the dialog cover the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        listener = (GalleryHost) getContext();
        View rootView = inflater.inflate(R.layout.gallery_fragment_image_slider, container, false);

        pager = rootView.findViewById(R.id.viewpager);
        counter = rootView.findViewById(R.id.lbl_count);
        title = rootView.findViewById(R.id.name);
        shareButton = rootView.findViewById(R.id.share);
        backButton = rootView.findViewById(R.id.back);
        header = rootView.findViewById(R.id.header);
        // The arguments bundle must be set and hold a serializable "images" list of Media; without
        // a bundle getArguments returns null and this line throws.
        mediaList = (ArrayList<Media>) getArguments().getSerializable("images");
        position = getArguments().getInt("position");
        shareVisible = getArguments().getBoolean("share", true);
        mediaList.get(position).getClass();
        ImageGalleryFragment.ImagePagerAdapter adapter = new ImageGalleryFragment.ImagePagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageListener);
        // The pager jumps to the start item without animation; showPage is called directly so the
        // header is filled even if no page-selected callback fires for that item.
        pager.setCurrentItem(position, false);
        showPage(position);

        if (!shareVisible) {
            shareButton.setVisibility(View.GONE);
        }

        // The share button and taps on the pager both go to PanelToggleClickListener, told apart
        // by 0 and 1.
        shareButton.setOnClickListener(new PanelToggleClickListener(this, 0));
        backButton.setOnClickListener(v -> dismiss());
        pager.setOnClickListener(new PanelToggleClickListener(this, 1));
        return rootView;
    }

    /** View pager adapter */
    public final class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page inflates its own preview layout; isImage decides whether the zoom layout
            // or the WebView is shown, the other being set to GONE.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.gallery_image_fullscreen_preview, container, false);
            ImageView image = view.findViewById(R.id.image_preview);
            ZoomLayout zoomLayout = view.findViewById(R.id.zoomlayout);
            WebView video = view.findViewById(R.id.video);

            if (mediaList.get(position).isImage()) {
                zoomLayout.setVisibility(View.VISIBLE);
                video.setVisibility(View.GONE);
                HelperApp.loadImage(getActivity(),mediaList.get(position).getUrl(),image);

            } else {
                zoomLayout.setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
                // The markup embeds an iframe aimed at the YouTube embed address for the item's
                // getUrlId, with autoplay and a 720p quality hint in the query string.
                String frameVideo = "<html><head>" +
                        "<style type=\"text/css\">" +
                        "body{margin:0 auto;text-align:center;} " +
                        "</style>" +
                        "</head>" +
                        "<html>" +
                        "<body>" +
                        "<iframe class=\"youtube-player\" " +
                        "type=\"text/html\" " +
                        "src=\"https://www.youtube.com/embed/" +
                        mediaList.get(position).getUrlId() +
                        "?autoplay=1&vq=hd720" +
                        "\" style=\"position: relative; height: 100%; width: 100%;\"" +
                        " frameborder=\"0\">" +
                        "</body>" +
                        "</html>";
                // The embedded YouTube player needs JavaScript, so it is enabled before the page
                // loads.
                video.getSettings().setJavaScriptEnabled(true);
                // VideoWebClient returns false from shouldOverrideUrlLoading, so navigation stays
                // inside this WebView.
                video.setWebViewClient(new VideoWebClient());
                // With a null base URL the inline markup is loaded directly, and the iframe then
                // fetches the player.
                video.loadDataWithBaseURL(null,frameVideo,"text/html","utf-8",null);
            }

            // A PagerAdapter must add the page view itself and return a key; the view is its own
            // key, matched in isViewFromObject and removed in destroyItem.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }
    }

    /**
     * Default start position, used until the arguments are read.
     */
    public static final int ZERO = 0;
}
