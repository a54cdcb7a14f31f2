// Stand-in for a class of the app's shrunken build renamed into io.grpc.internal (see n1_2): a
// client built from two int settings.
package io.grpc.internal;

public class h_2 implements n1_2 {
    public final int first;
    public final int second;

    public h_2(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
