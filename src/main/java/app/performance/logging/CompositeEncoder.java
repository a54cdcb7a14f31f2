/*
 * Gathers several unrelated behaviours in one class, chosen by the mode field. Mode 3 writes a
 * ByteBuffer to a file, and every other mode writes a GIF drawable's bytes. The class also logs a
 * breadcrumb registration message, tests for the main thread and enqueues a Google API client
 * call. PerformanceLogger shares one mode-0 instance through cachedInstance.
 */
package app.performance.logging;

import android.os.Looper;
import android.util.Log;

import apicalls.ClientCall;

import breadcrumbs.BreadcrumbHandler;

import callbacks.Callback;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.internal.clearcut.z;

import crashreporting.BreadcrumbSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import providers.ComponentProvider;

public final class CompositeEncoder implements Encoder, ResourceEncoder, ComponentProvider, BreadcrumbSource, z {
  /**
   * Shared instances; cachedInstance is filled lazily by PerformanceLogger while it holds the
   * class lock.
   */
  public static CompositeEncoder cachedGifInstance;
  public static CompositeEncoder cachedInstance;
  // Selects which of the merged behaviours this instance performs.
  public int mode;

  public CompositeEncoder(int mode) {
    this.mode = mode;
  }

  /**
   * Keeps mode 1 and turns every other value into 0, e.g. (5, x) gives mode 0; the second argument
   * is ignored.
   */
  public CompositeEncoder(int mode, int ignored) {
    this(mode == 1 ? 1 : 0);
  }

  /**
   * Reports SOURCE for every mode and every option set.
   */
  @Override
  public final EncodeStrategy getEncodeStrategy(Options options) {
    return EncodeStrategy.SOURCE;
  }

  @Override
  public final boolean encode(Object data, File file, Options options) {
    switch (this.mode) {
      case 3:
        ByteBuffer byteBuffer = (ByteBuffer) data;
        try {
          // A write failure returns false instead of propagating. It is logged only if the tag
          // allows DEBUG.
          ByteBufferUtil.toFile(byteBuffer, file);
          return true;
        } catch (IOException e) {
          if (!Log.isLoggable("ByteBufferEncoder", Log.DEBUG)) {
            return false;
          }
          Log.d("ByteBufferEncoder", "Failed to write data", e);
          return false;
        }
      // Covers every mode but 3, including 0, 1 and 10; data must be a Resource holding a
      // GifDrawable, or the casts throw.
      default:
        GifDrawable gifDrawable = (GifDrawable) ((Resource) data).get();
        try {
          // A read-only view is written, so the drawable's own buffer is not modified by the
          // write.
          ByteBufferUtil.toFile(gifDrawable.getBuffer().asReadOnlyBuffer(), file);
          return true;
        } catch (IOException e) {
          if (!Log.isLoggable("GifEncoder", Log.WARN)) {
            return false;
          }
          Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
          return false;
        }
    }
  }

  /**
   * Registers nothing; it only logs a debug message when the FirebaseCrashlytics tag allows DEBUG.
   */
  @Override
  public final void registerHandler(BreadcrumbHandler breadcrumbHandler) {
    if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
       Log.d("FirebaseCrashlytics", "Could not register handler for breadcrumbs events.", null);
    }
  }

    /**
     * True only when the calling thread's looper is the main looper; a thread with no looper gets
     * false.
     */
    public static final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The argument is not stored; the instance simply takes mode 10, which encode handles in its
     * GIF branch.
     */
    public CompositeEncoder(Object visualLineHeightProvider) {
        this.mode = 10;
    }

    /**
     * Wraps the callback in a ClientCall and enqueues it on the given client, returning the
     * pending call.
     */
    public static BaseImplementation.ApiMethodImpl addCallback(GoogleApiClient client, Callback callback) {
        return client.enqueue(new ClientCall(client, callback));
    }
}
