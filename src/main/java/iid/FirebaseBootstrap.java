/*
 * Gathers the objects used together for Firebase instance-id work: the FirebaseApp, an
 * AppVersionInfo, an Rpc bound to the app's context, two providers and a FirebaseInstallationsApi.
 * Every field is final, so the set is fixed once it is built.
 */
package iid;

import com.google.android.gms.cloudmessaging.Rpc;
import com.google.firebase.FirebaseApp;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.platforminfo.UserAgentPublisher;

public final class FirebaseBootstrap {
    public final FirebaseApp app;
    public final AppVersionInfo appInfo;
    public final Rpc storage;
    /**
     * Despite its name, this holds a Provider of UserAgentPublisher.
     */
    public final Provider<UserAgentPublisher> heartBeatProvider;
    /**
     * Despite its name, this holds a Provider of HeartBeatInfo.
     */
    public final Provider<HeartBeatInfo> analyticsProvider;
    /**
     * Despite its name, this holds the FirebaseInstallationsApi passed in.
     */
    public final FirebaseInstallationsApi transportFactory;

    /**
     * Builds storage from the app's context here. All other fields keep the references passed in.
     */
    public FirebaseBootstrap (FirebaseApp firebaseApp, AppVersionInfo appVersionInfo, Provider<UserAgentPublisher> heartBeat, Provider<HeartBeatInfo> analyticsProvider, FirebaseInstallationsApi transportFactory) {

            // The Rpc is built before any field is set, so firebaseApp must already be able to
            // return its application context.
            Rpc v = new Rpc(firebaseApp.getApplicationContext());


            this.app = firebaseApp;
            this.appInfo = appVersionInfo;
            this.storage = v;
            this.heartBeatProvider = heartBeat;
            this.analyticsProvider = analyticsProvider;
            this.transportFactory = transportFactory;
    }
}
