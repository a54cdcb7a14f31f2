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
        // The view stays invisible but keeps its layout space; the icon is removed from the
        // layout.
        this.hiddenView.setVisibility(View.INVISIBLE);
        this.iconView.setVisibility(View.GONE);
    }
}
