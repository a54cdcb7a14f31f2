// Stand-in for Firebase Instance ID's component Registrar (com.google.firebase:firebase-iid, served by
// no public registry): makes the instance-id component from the component container.
package com.google.firebase.iid;

import components.DependencyContainer;

public final class Registrar {
    private Registrar() {
    }

    /** The one FirebaseInstanceId of the process, whatever the container holds. */
    public static Object createInstanceIdInternal(DependencyContainer container) {
        return FirebaseInstanceId.getInstance();
    }
}
