// Stand-in for Google Play services' OnCanceledListener (com.google.android.gms:play-services-tasks,
// served by no public registry): told when a Task is cancelled.
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
