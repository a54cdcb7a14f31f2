// Stand-in for Firebase Instance ID's InstanceIdResult (served by no public registry).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
