package com.gartevik.glisergo;

/**
 * The completion result is ignored.
 */
public final class LoginCompleteListener4 implements z6.f_2 {
    @Override
    public final void onComplete(z6.l_2 res) {
    }
}
