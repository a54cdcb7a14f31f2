/*
 * Opens the JSON form editor for a row of the task list, in read-only or editable mode.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.view.View;

import com.vijay.jsonwizard.activities.JsonFormActivity;

public final class OpenJsonFormClickListener implements View.OnClickListener {
    public final TareasActivity.ItemViewHolder holder;
    public final TareasActivity.FormItemsAdapter owner;

    public OpenJsonFormClickListener(TareasActivity.FormItemsAdapter owner, TareasActivity.ItemViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The row id in idView must be an integer string, or parseInt throws. It is stored on the
        // activity before launch, so it is set when the result for request code 1 comes back.
        owner.activity.position = Integer.parseInt(holder.idView.getText().toString());
        Intent jsonFormIntent = new Intent(owner.activity, JsonFormActivity.class);
        jsonFormIntent.putExtra("json", holder.valueView.getText().toString());
        // Visualization is 2 when the activity is read-only and 1 otherwise.
        jsonFormIntent.putExtra("visualization", owner.activity.isReadOnly ? 2 : 1);
        owner.activity.startActivityForResult(jsonFormIntent, 1);
    }
}
