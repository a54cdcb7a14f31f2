/*
 * Layout callback for the menu grid screen. After a layout pass while showHidden is set, it starts
 * a single-step showcase once, pointing at the action image of the grid's first cell. The showcase
 * runs only while "pantalla_menugrilla" in the "update" preferences is true, which is the default
 * when the key is unset. The listener it installs receives that preferences file.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewTreeObserver;
import android.content.Context;

import java.util.Collections;

import showcase.PreviewEvents;
import showcase.ShowcaseItem;
import showcase.ViewShowcaseItem;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MenuGrilla menu;

    public GlobalLayoutListener(MenuGrilla menu) {
        this.menu = menu;
    }

    @Override
    public void onGlobalLayout() {
        MenuGrilla menu = this.menu;
        if (menu.showHidden) {
            // The flag is cleared first, so later layout passes do nothing even if building the
            // showcase fails.
            menu.showHidden = false;
            try {
                SharedPreferences mPrefs = menu.getSharedPreferences("update", Context.MODE_PRIVATE);
                if (mPrefs.getBoolean("pantalla_menugrilla", true)) {
                    PreviewEvents direction = new PreviewEvents(menu);
                    ShowcaseItem[] items = new ShowcaseItem[1];
                    // This throws when the grid has no child yet. The empty catch then skips the
                    // showcase, with no retry, because showHidden is already false.
                    View view = menu.gridView.getChildAt(0).findViewById(R.id.imgAccion);
                    String text = menu.getString(R.string.update_menugrilla2);
                    ShowcaseItem item = new ViewShowcaseItem(view, text, null);
                    item.accentColorRes = R.color.colorAccent;
                    item.cancelable = true;
                    items[0] = item;
                    Collections.addAll(direction.targets, items);
                    direction.listener = new GrillMenuVisibilityListener(mPrefs);
                    direction.start();
                }
            } catch (Exception e) {
            }
        }
    }
}
