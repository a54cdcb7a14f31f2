// Stand-in for MaterialViewPager (com.github.florent37.materialviewpager, served by no public
// registry the build reaches): a column of a toolbar, a tab strip and a ViewPager, without the
// animated header.
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

public class MaterialViewPager extends LinearLayout {
    private final Toolbar toolbar;
    private final PagerSlidingTabStrip tabStrip;
    private final ViewPager viewPager;

    public MaterialViewPager(Context context) {
        this(context, null);
    }

    /**
     * Only LinearLayout reads attrs here, so the library's own view attributes, such as its header
     * settings, have no effect in this stub.
     */
    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        toolbar = new Toolbar(context);
        tabStrip = new PagerSlidingTabStrip(context);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public PagerSlidingTabStrip getPagerTitleStrip() {
        return tabStrip;
    }
}
