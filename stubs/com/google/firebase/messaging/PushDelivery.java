// Stand-in for Firebase Cloud Messaging's sending side (the FCM send API that a server calls with a
// message for a device token or a topic; Google's servers, served by no public registry and
// reachable from no device): a plain delivery on this machine. This machine has one device, the
// app, whose token is FirebaseInstanceId's; a topic's devices are those of the users registered in
// Firestore's "usuarios" (endPoint, idGliser, token) that the topic names: "glisergo" all of them,
// an endPoint its users, endPoint + "_id_" + idGliser that user. A message for this device starts
// the app's FirebaseMessagingService with the message's data, as FCM does on a device.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashSet;
import java.util.Set;

public final class PushDelivery {
    private PushDelivery() {
    }

    /**
     * Delivers the message's data to the devices of token, or (with no token) of topic; returns
     * how many devices of this machine it reached (0 or 1).
     */
    public static int send(Context context, String token, String topic, Bundle data) {
        Set<String> devices = new HashSet<>();
        if (token != null && !token.isEmpty()) {
            devices.add(token);
        } else if (topic != null && !topic.isEmpty()) {
            for (DocumentSnapshot user : FirebaseFirestore.getInstance().collection("usuarios").get().getResult().getDocuments()) {
                String endPoint = user.getString("endPoint");
                if (topic.equals("glisergo") || topic.equals(endPoint) || topic.equals(endPoint + "_id_" + user.getString("idGliser")))
                    devices.add(user.getString("token"));
            }
        }
        if (!devices.contains(FirebaseInstanceId.getInstance().getToken())) return 0;
        Context app = context.getApplicationContext();
        try {
            for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                if (FirebaseMessagingService.class.isAssignableFrom(Class.forName(service.name))) {
                    Intent message = new Intent().setClassName(app, service.name).putExtras(data);
                    if (token == null || token.isEmpty()) message.putExtra("from", "/topics/" + topic);
                    app.startService(message);
                    return 1;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return 0;
        }
        return 0;
    }
}
