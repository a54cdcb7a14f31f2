/*
 * Serves as one callback object for four interfaces, and each callback casts target to the single
 * type it expects. Menu toggles adjust a catalog activity's floating buttons, and dialog cancels
 * stop a background task. Volley errors pass a status code to a login screen. Volley responses are
 * parsed as JSON into a catalog fragment's codes, photos and videos, after which the fragment is
 * refreshed. Only onCancel reads kind. The caller must pair each registration with a target of the
 * type that callback casts to.
 */
package com.gartevik.glisergo;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;

import dialogs.DialogCancelListener;

import java.util.ArrayList;
import java.util.Collections;

import modelos.Media;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.CatalogPageFragment;
import ui.MediaComparator;

public final class DispatchingCallback implements DialogCancelListener, com.android.volley.Response.ErrorListener, FloatingActionMenu.OnMenuToggleListener, com.android.volley.Response.Listener {
    /**
     * Read only by onCancel: 1 selects the product-search branch, and any other value cancels
     * target as a plain AsyncTask.
     */
    public final int kind;
    /**
     * Cast inside each callback; a target of the wrong type fails with ClassCastException at that
     * cast.
     */
    public final Object target;

    public DispatchingCallback(int kind, Object target) { this.kind = kind; this.target = target; }

    @Override
    public void onMenuToggle(boolean expanded) {
        WizardOrder2CatalogActivity outer = ((WizardOrder2CatalogActivity) target);
        if (expanded) {
            outer.actionMenu.setVisibility(View.VISIBLE);
            outer.removeLastFab.setVisibility(View.GONE);
            // gone when no filter is active
            int selectedItems = outer.activeFilters.size();
            // The clear-filters button shows only while at least one filter is active, e.g. 2
            // filters make it visible and 0 hide it.
            if (selectedItems > 0)
                outer.clearFiltersFab.setVisibility(View.VISIBLE);
            else
                outer.clearFiltersFab.setVisibility(View.GONE);
        } else {
            // On collapse the menu items return only when the sort menu is not open (selectionActive).
            if (!outer.selectionActive)
                outer.setMenuItemsVisible(true);
            // Runs on every collapse, whether or not the other menu items were restored.
            outer.actionMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel() {
        // The default label is written first, but switch matching does not depend on label order,
        // so kind 1 still reaches case 1.
        switch(kind) {
            default:
                AsyncTask oQuickLoader = (AsyncTask) target;
                // Passing true lets the task's thread be interrupted if it is already running.
                oQuickLoader.cancel(true);
                break;
            case 1:
                CargaRapidaActivity.ProductSearchTask searchTask = (CargaRapidaActivity.ProductSearchTask) target;
                CargaRapidaActivity outer = (CargaRapidaActivity) searchTask.context;
                // Cancels the activity's searchTask field, reached through the task's context,
                // rather than calling cancel on the target object.
                outer.searchTask.cancel(true);
                break;
        }
    }


    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Login outer = (Login) target;
        com.android.volley.NetworkResponse statusCode = error.networkResponse;
        // Volley leaves networkResponse null when no HTTP response arrived; status 0 then stands
        // for that case.
        if (statusCode == null)
            outer.handleLoginResponse(0,"");
        else
            outer.handleLoginResponse(statusCode.statusCode,"");
    }

    @Override
    public void onResponse(Object data) {
        CatalogPageFragment fragment = (CatalogPageFragment) target;
        String response = (String) data;
        JSONObject jobj;
        try {
            jobj = new JSONObject(response);
            // Only res equal to "1" counts as success; a missing res or any other value goes to
            // the else branch.
            if (jobj.has("res") && jobj.getString("res").equals("1")) {
                // extraCodes is not cleared here, so codes from repeated responses accumulate.
                JSONArray avisos = jobj.getJSONArray("mjes");
                for ( int i=0; i<avisos.length(); i++ ) {
                    try {
                        String aviso = avisos.getString(i);
                        fragment.extraCodes.add(aviso);
                    } catch (JSONException e) {
                        Log.e("e", "Json parsing error: " + e.getMessage());
                    }
                }
                // photos are only loaded when local files are not used
                if (!fragment.useLocalFiles) {
                    // allMedia is cleared only on this path; with local files, videos are appended
                    // to whatever allMedia already holds.
                    fragment.allMedia.clear();
                    // A missing fotos array throws to the outer catch, which skips all later steps
                    // and only dismisses the dialog.
                    JSONArray mediaArr = jobj.getJSONArray("fotos");
                    fragment.variantMedia = new ArrayList<>();
                    ArrayList<String> variants = new ArrayList<>();

                    // Every photo goes to allMedia, but variantMedia keeps only the first photo
                    // per non-empty code, e.g. codes A, A, B give three entries in allMedia and
                    // two in variantMedia.
                    for ( int i=0; i<mediaArr.length(); i++ ) {
                        try {
                            Media streaming = new Media();
                            JSONObject date = mediaArr.getJSONObject(i);
                            streaming.setUrl(date.getString("url"));
                            streaming.setImage(true);
                            streaming.setProductcodigo(fragment.product.codigo);
                            streaming.setProductname(fragment.product.getName());
                            streaming.setObs(date.getString("codigo"));
                            fragment.allMedia.add(streaming);
                            // keep one photo per variant code
                            if (!streaming.getObs().equals("")) {
                                if (!variants.contains(streaming.getObs())) {
                                    fragment.variantMedia.add(streaming);
                                    variants.add(streaming.getObs());
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("e", "Json parsing error: " + e.getMessage());
                        }
                    }

                    // sort the variation list
                    Collections.sort(fragment.variantMedia, new MediaComparator());

                    // refresh the variant grid
                    fragment.updateVariantGrid();
                }
                // The videos array is required too; without it the outer catch runs.
                JSONArray videos = jobj.getJSONArray("videos");
                for ( int i=0; i<videos.length(); i++ ){
                    try {
                        Media mediaExt = new Media();
                        JSONObject otherValue = videos.getJSONObject(i);
                        String youtubeLink = otherValue.getString("url");
                        // the video id follows the '=' in the link
                        String[] result = youtubeLink.split("=");
                        mediaExt.setUrl(youtubeLink);
                        mediaExt.setUrlId(result[1]);
                        mediaExt.setImage(false);
                        mediaExt.setProductcodigo(fragment.product.codigo);
                        mediaExt.setProductname(fragment.product.getName());
                        mediaExt.setObs(otherValue.getString("codigo"));
                        fragment.allMedia.add(mediaExt);
                    } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                        Log.e("e", "Json parsing error: " + e.getMessage());
                    }
                }

                // Filtering by variant, showing the first item, labelling the add button and
                // closing the dialog run in this order once both media lists are filled.
                fragment.filterMediaByVariant();

                fragment.showMedia(0);

                fragment.setAddButtonLabel(!fragment.hasAvailableVariation());

                fragment.dismissDialog();

                int size = fragment.allMedia.size();
                // The toast appears only when neither photos nor videos were loaded.
                if ( size == 0) {
                    Toast.makeText(fragment.context, "No existe información para mostrar", Toast.LENGTH_SHORT).show();
                }
            } else {
                fragment.dismissDialog();
                Toast.makeText(fragment.context, "No existe información para mostrar", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fragment.dismissDialog();
        }
    }
}
