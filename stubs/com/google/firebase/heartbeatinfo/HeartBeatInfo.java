// Stand-in for Firebase's HeartBeatInfo (com.google.firebase:firebase-common, served by no public
// registry): whether a heart beat is due for a library.
package com.google.firebase.heartbeatinfo;

public interface HeartBeatInfo {
}
