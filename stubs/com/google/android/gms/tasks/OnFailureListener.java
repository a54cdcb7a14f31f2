// Stand-in for Google Play services Tasks' OnFailureListener (not served by any public registry).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
