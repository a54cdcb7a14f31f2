// Stand-in for Firebase Performance Monitoring's Timer (com.google.firebase.perf.util, served by no
// public registry): the time since it was made, in microseconds.
package com.google.firebase.perf.util;

public class Timer {
    private long startNanos = System.nanoTime();

    public void reset() {
        startNanos = System.nanoTime();
    }

    public long getDurationMicros() {
        return (System.nanoTime() - startNanos) / 1000;
    }
}
