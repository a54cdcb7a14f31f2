package iid;

import da.b_2;
import o5.c_2;
import config.d_2;
import ua.h_2;

public final class FirebaseBootstrap {
    public final d_2 app;
    public final AppVersionInfo appInfo;
    public final c_2 storage;
    public final b_2<h_2> heartBeatProvider;
    public final b_2<aa.d_2> analyticsProvider;
    public final ea.d_2 transportFactory;

    /**
     * Builds storage from firebaseApp.a here. All other fields keep the references passed in.
     */
    public FirebaseBootstrap (d_2 firebaseApp, AppVersionInfo appVersionInfo, b_2<h_2> heartBeat, b_2<aa.d_2> analyticsProvider, ea.d_2 transportFactory) {

            // Called before firebaseApp.a is read, the same order getDefaultSenderId uses before
            // each field read.
            firebaseApp.a();
            c_2 v = new c_2(firebaseApp.a);


            this.app = firebaseApp;
            this.appInfo = appVersionInfo;
            this.storage = v;
            this.heartBeatProvider = heartBeat;
            this.analyticsProvider = analyticsProvider;
            this.transportFactory = transportFactory;
    }
}
