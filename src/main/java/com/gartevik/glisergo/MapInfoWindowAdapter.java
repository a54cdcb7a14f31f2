/*
 * Builds the info window contents for MapActivity markers: a header with the marker title and,
 * when the client has an address, a check or cross icon for whether addresses match, then the
 * snippet and the vendor name. Views are created in code on every call, and each call also sets a
 * new info-window click listener on the map.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    public final MapActivity.MarketLocationTask mapActivity;

    public MapInfoWindowAdapter(MapActivity.MarketLocationTask mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public final View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes it call getInfoContents
        // for the inside.
        return null;
    }

    @Override
    public final LinearLayout getInfoContents(Marker marker) {
        MapActivity activity = mapActivity.activity;
        Context context = activity.getApplicationContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout header = new RelativeLayout(context);

        TextView titleText = new TextView(context);
        // An id is needed so the icon can be placed to the right of this view with a
        // RelativeLayout rule.
        titleText.setId(R.id.li);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.START);
        titleText.setTypeface(null, Typeface.BOLD);
        String title = marker.getTitle();
        titleText.setText(title);
        header.addView(titleText);

        // The icon appears only for a non-null, non-empty client address; addressesMatch chooses
        // the green check or the red cross.
        if (activity.clientAddress != null && !activity.clientAddress.equals("")) {
            ImageView statusIcon = new ImageView(context);
            if (activity.addressesMatch)
                statusIcon.setImageResource(R.mipmap.check_green);
            else
                statusIcon.setImageResource(R.mipmap.cross_red);

            statusIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Size and margins are raw pixels, not dp; the negative top margin lifts the icon
            // slightly against the title.
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(80, 80);
            iconParams.addRule(RelativeLayout.RIGHT_OF, titleText.getId());
            iconParams.leftMargin = 30;
            iconParams.topMargin = -5;
            statusIcon.setLayoutParams(iconParams);
            header.addView(statusIcon);
        }

        TextView mapText = new TextView(context);
        mapText.setTextColor(Color.GRAY);
        LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The negative bottom margin pulls the vendor line up toward the snippet.
        mapParams.bottomMargin = -50;
        mapText.setLayoutParams(mapParams);
        String snippet = marker.getSnippet();
        mapText.setText(snippet);

        TextView footerText = new TextView(context);
        footerText.setTextColor(Color.BLACK);
        footerText.setTypeface(null, Typeface.BOLD);
        footerText.setText(activity.vendor);

        linearLayout.addView(header);
        linearLayout.addView(mapText);
        linearLayout.addView(footerText);

        // The map's info window click listener is set again each time a window is built, with a
        // new DomicilioToastListener.
        activity.map.setOnInfoWindowClickListener(new DomicilioToastListener(this, context));
        return linearLayout;
    }
}
