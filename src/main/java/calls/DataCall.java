package calls;

import androidx.annotation.NonNull;

import callbacks.DataCallback;

/**
 * A load that answers a DataCallback: execute on the calling thread, enqueue in the background.
 */
public interface DataCall<T> {
    void execute(@NonNull DataCallback<T> callback);

    void enqueue(@NonNull DataCallback<T> callback);
}
