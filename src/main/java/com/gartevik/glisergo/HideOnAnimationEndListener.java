package com.gartevik.glisergo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

public final class HideOnAnimationEndListener extends AnimatorListenerAdapter {
    public final View hiddenView;
    public final ImageView iconView;

    public HideOnAnimationEndListener(View view, ImageView imageView) {
        this.hiddenView = view;
        this.iconView = imageView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // 4 is INVISIBLE, so the view keeps its layout space. 8 is GONE, so the icon is removed
        // from the layout.
        this.hiddenView.setVisibility(4);
        this.iconView.setVisibility(8);
    }
}
