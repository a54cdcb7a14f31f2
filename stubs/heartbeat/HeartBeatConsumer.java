// Stand-in for Firebase's HeartBeatConsumer (com.google.firebase:firebase-common, served by no
// public registry): marks a library that wants heart beats recorded.
package heartbeat;

public interface HeartBeatConsumer {
}
