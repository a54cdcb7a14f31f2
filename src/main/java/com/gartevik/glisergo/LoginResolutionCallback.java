/*
 * Location settings callback for Login. When the status requires user resolution, it starts the
 * system resolution flow with Login as the activity that receives the result.
 */
package com.gartevik.glisergo;

import android.content.IntentSender;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

// Si la configuración de ubicación requiere resolución, se la solicita al usuario.
public final class LoginResolutionCallback implements ResultCallback {
    public final Login login;

    public LoginResolutionCallback(Login login) {
        this.login = login;
    }

    @Override
    public void onResult(Result result) {
        LocationSettingsResult settingsResult = (LocationSettingsResult) result;
        Status status = settingsResult.getStatus();
        // Any other status code, success included, is ignored.
        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            try {
                // Login's result handler sees request code 199. A SendIntentException is caught
                // and dropped, so the resolution simply does not start.
                status.startResolutionForResult(login, 199);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }
}
