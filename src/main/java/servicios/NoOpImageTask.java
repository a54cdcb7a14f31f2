package servicios;

/**
 * Runnable whose run has no effect. ServiceSendImage starts it.
 */
public final class NoOpImageTask implements Runnable {
    @Override
    public final void run() {
        // Intentionally does nothing.
    }
}
