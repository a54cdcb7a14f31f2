/*
 * Horizontal LinearLayout that places a left and a right arrow image around its first child and
 * uses them to drive a ViewPager. The constructor only creates the arrows. setViewPager then wires
 * their click listeners, registers a page-change listener and moves the first child between the
 * arrows, so that child and the pager's adapter must already exist. After each page selection,
 * updateArrows hides the arrow that has no page beyond it.
 */
package com.brideno.viewpagerarrowindicator.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.gartevik.glisergo.R;

public class ViewPagerArrowIndicator extends LinearLayout {

    /**
     * The arrows are created here but not added; they join the layout only in setViewPager.
     */
    public ViewPagerArrowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        leftArrow = new ImageView(context);
        rightArrow = new ImageView(context);

        leftArrow.setImageResource(R.drawable.ic_arrow_left);
        rightArrow.setImageResource(R.drawable.ic_arrow_right);
    }

    public final void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The check is against DEFAULT_PAGE, so a tap on page 0 does nothing; on any other
                // page it smooth-scrolls one page back.
                boolean onFirstPage = viewPager.getCurrentItem() == DEFAULT_PAGE;

                if (!onFirstPage)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The last index is count - 1, so with 5 pages a tap on page 4 is ignored.
                boolean onLastPage = viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1;

                if (!onLastPage)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Each page selection refreshes arrow visibility.
            @Override
            public final void onPageSelected(int position) {
                updateArrows();
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        setGravity(Gravity.CENTER_VERTICAL);

        // Put the existing first child between the two arrows and let it take the remaining width
        View view = getChildAt(0);
        // The child is detached before being added again so that it sits at index 1, after
        // leftArrow.
        removeViewAt(0);
        LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.weight = 1;
        view.setLayoutParams(lp);

        addView(leftArrow);
        addView(view);
        addView(rightArrow);

        updateArrows();
    }

    public final void updateArrows() {
        boolean atFirst = viewPager.getCurrentItem() == DEFAULT_PAGE;
        boolean atLast = viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1;

        // INVISIBLE rather than GONE keeps the arrow's space, so the weighted middle view keeps
        // its width. With a single page, both arrows hide.
        if (atFirst)
            leftArrow.setVisibility(View.INVISIBLE);
        else
            leftArrow.setVisibility(View.VISIBLE);

        if (atLast)
            rightArrow.setVisibility(View.INVISIBLE);
        else
            rightArrow.setVisibility(View.VISIBLE);
    }

    public ViewPager viewPager;

    public ImageView leftArrow;
    public ImageView rightArrow;

    public static final int DEFAULT_PAGE = 0;
}
