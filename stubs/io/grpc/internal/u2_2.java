// Stand-in for a class of the app's shrunken build renamed into io.grpc.internal (see n1_2): the
// client used while no shared instance e is set.
package io.grpc.internal;

public class u2_2 implements n1_2 {
    public static u2_2 e;

    public u2_2() {
    }
}
