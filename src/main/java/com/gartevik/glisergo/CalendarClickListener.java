/*
 * Routes clicks from several calendar screen views to one of four actions on the activity, chosen
 * by the mode given at construction. Mode 0 opens the task stored in the clicked view's tag. Mode
 * 1 starts the client list for a result. Mode 2 clears every filter while the activity's
 * resetFilters flag is raised. Any other mode plays a shrinking circular reveal on the extra-items
 * panel and then hides it.
 */
package com.gartevik.glisergo;

import android.animation.Animator;
import android.content.Intent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;


import modelos.TareasModel;

public final class CalendarClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0, 1 and 2 are explicit cases, and every other value runs the
     * closing animation.
     */
    public final int mode;
    public final CalendarActivity activity;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                CalendarActivity self0 = activity;
                // getClass() on a null activity throws a NullPointerException, so this fails fast
                // before any other work.
                self0.getClass();
                try {
                    // The view's tag must hold a TareasModel; a wrong type throws
                    // ClassCastException, which is caught and only printed.
                    TareasModel task = (TareasModel) v.getTag();
                    self0.onTaskClicked(task);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            case 1:
                CalendarActivity self1 = activity;
                self1.getClass();
                Intent intent = new Intent(self1, ClienteLista.class);
                String parcelKey = "redirect";
                // The same layout id is sent under both "redirect" and "from", so the started
                // screen can tell it was opened from the calendar.
                intent.putExtra(parcelKey, R.layout.activity_calendar);
                parcelKey = "from";
                intent.putExtra(parcelKey, R.layout.activity_calendar);
                intent.putExtra("usuario", self1.user);
                intent.putExtra("tipos", self1.typeMap);
                intent.putParcelableArrayListExtra("estados", self1.taskStates);
                // Request code 1 is what the activity's result handling will see when the client
                // list returns.
                self1.startActivityForResult(intent, 1);
                break;
            case 2:
                CalendarActivity self2 = activity;
                // resetFilters is true only for the length of clearAllFilters and is lowered right
                // after it returns.
                self2.resetFilters = true;
                self2.clearAllFilters();
                self2.resetFilters = false;
                break;
            default:
                CalendarActivity self = activity;
                ImageView icon_close = (ImageView) self.findViewById(R.id.ic_close);
                int width;
                View anim_view = self.findViewById(R.id.more_items_view);
                width = anim_view.getWidth() / 2;
                int height = anim_view.getHeight() / 2;
                // The starting radius is half the diagonal, so the circle covers the whole panel:
                // a 400x300 view gives hypot(200, 150) = 250.
                float radius = (float) Math.hypot(width, height);
                Animator reverseAnimator = ViewAnimationUtils.createCircularReveal(
                        anim_view, self.revealCenter[0], self.revealCenter[1], radius, 0.0f);
                reverseAnimator.addListener(new HideOnAnimationEndListener(anim_view, icon_close));
                reverseAnimator.start();
                break;
        }
    }

    public CalendarClickListener(CalendarActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
