/*
 * Volley listener that turns the gallery service's JSON reply into GalleryActivity's mediaList. On
 * "res" = "1" it clears the list, shows the "mje" HTML in the web view, adds one image entry per
 * "fotos" URL plus a video entry, and refreshes the adapter. Any other reply only shows a toast.
 * Every entry carries the activity's product code and name and the same "mje" text.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;

import modelos.Media;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GalleryResponseListener implements Response.Listener {
    public final GalleryActivity galleryActivity;

    public GalleryResponseListener(GalleryActivity galleryActivity) {
        this.galleryActivity = galleryActivity;
    }

    @Override
    public final void onResponse(Object response) {
        String response1 = (String) response;
        try {
            JSONObject jsonObj = new JSONObject(response1);
            // The progress dialog is dismissed only after the reply parses; if the JSONObject
            // constructor throws, the catch below dismisses it instead.
            galleryActivity.progressDialog.dismiss();
            if (jsonObj.has("res") && jsonObj.getString("res").equals("1")) {
                galleryActivity.mediaList.clear();
                String url = jsonObj.getString("video");
                String obs = jsonObj.getString("mje");
                galleryActivity.webView.loadDataWithBaseURL(null, obs, "text/html", "utf-8", null);
                Media media1 = new Media();
                media1.setUrl(url);
                media1.setImage(false);
                media1.setObs(obs);
                media1.setProductcodigo(galleryActivity.productCode);
                media1.setProductname(galleryActivity.productName);
                // A missing "idvideo" or "fotos" key throws here even when "video" is empty,
                // sending control to the outer catch.
                media1.setUrlId(jsonObj.getString("idvideo"));
                JSONArray array = jsonObj.getJSONArray("fotos");
                for (int i = 0; i < array.length(); i++) {
                    // An element that cannot be read is logged and skipped so the other photos
                    // still load; e.g. ["a","b"] yields two image entries.
                    try {
                        Media media = new Media();
                        media.setUrl(array.getString(i));
                        media.setImage(true);
                        media.setObs(obs);
                        media.setProductcodigo(galleryActivity.productCode);
                        media.setProductname(galleryActivity.productName);
                        galleryActivity.mediaList.add(media);
                    } catch (JSONException ex) {
                        Log.e(galleryActivity.tag, "Json parsing error: " + ex.getMessage());
                    }
                }
                // The video goes after the photos, only when there is one
                if (!url.equals("")) {
                    galleryActivity.mediaList.add(media1);
                }
                galleryActivity.adapter.notifyDataSetChanged();
                // A reply with "res" = "1", no photos and an empty "video" leaves the list empty,
                // so the same message as a failed reply appears.
                if (galleryActivity.mediaList.size() == 0) {
                    Toast.makeText(galleryActivity, "No existe información para mostrar", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(galleryActivity, "No existe información para mostrar", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            galleryActivity.progressDialog.dismiss();
        }

    }
}
