/*
 * Restores the Login screen after a login attempt. Action 0 re-enables the button and shows
 * success. Any other action closes the loading dialog, re-enables the button, shows failure and
 * brings back the login fields.
 */
package com.gartevik.glisergo;

public final class LoginCallbackRunnable implements Runnable {
    public final int action;
    public final Login login;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                login.loginButton.setEnabled(true);
                login.loginButton.setClickable(true);
                login.loginButton.loadingSuccessful();
                break;
            default:
                // loadingDialog may be null here, so it is checked before dismissing.
                if (login.loadingDialog != null) {
                    login.loadingDialog.dismiss();
                }
                login.loginButton.setEnabled(true);
                login.loginButton.setClickable(true);
                login.loginButton.loadingFailed();
                login.showLoginFields();
                break;
        }
    }

    public LoginCallbackRunnable(Login login, int action) {
        this.action = action;
        this.login = login;
    }
}
