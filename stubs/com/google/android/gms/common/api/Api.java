// Stand-in for Google Play services' Api (com.google.android.gms.common.api, served by no public
// registry): names an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The connected client of an API inside a GoogleApiClient. */
    public interface Client {
        void disconnect();
    }
}
