/*
 * Receives completion of a Play services task and ignores the result, whether success or failure.
 */
package com.gartevik.glisergo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class LoginCompleteListener4 implements OnCompleteListener {
    @Override
    public final void onComplete(Task res) {
    }
}
