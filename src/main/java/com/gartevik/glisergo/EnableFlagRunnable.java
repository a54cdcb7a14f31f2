/*
 * When run, sets puedeCargarMas to true on the outer activity of the given loading task.
 */
package com.gartevik.glisergo;

public final class EnableFlagRunnable implements Runnable {
    public final TareasListActivity.LoadTareasTask task;

    public EnableFlagRunnable(TareasListActivity.LoadTareasTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.outer.puedeCargarMas = true;
    }
}
