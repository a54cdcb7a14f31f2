// Stand-in for Google Play services' Result (com.google.android.gms.common.api, served by no public
// registry).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
