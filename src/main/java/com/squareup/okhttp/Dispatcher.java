/*
 * Tracks calls in the deque held in field c: executed appends a call and finished removes it, both
 * synchronized on the instance so concurrent updates stay consistent. Only the no-argument
 * constructor fills the fields with ArrayDeques. The other constructors put a ChunkBuffer in c,
 * which the iterator method c reads when the threshold setting is positive. The three fields are
 * typed Object, so each method casts them to whatever the chosen constructor stored.
 */
package com.squareup.okhttp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;

import buffers.ChunkBuffer;
import buffers.ChunkSource;
import settings.Settings;
import sizing.BufferSizes;

public final class Dispatcher {
   public final Object a;
   public final Object b;
   public final Object c;

   public Dispatcher(Settings settings, ChunkSource source) {
      this.a = settings;
      this.b = source;
      // A threshold of at least 4096 takes the branch that passes the source to the buffer and
      // starts it: 4096 takes this branch and 4095 does not.
      if(settings.threshold.value >= 4096) {
         int capacity = settings.capacity.value;
         this.c = new ChunkBuffer(source, capacity);
         source.start();
      } else {
         int capacity = settings.capacity.value;
         this.c = new ChunkBuffer(null, capacity);
         // this path always throws NullPointerException
         throw null;
      }
   }

   public synchronized void executed(Call call) {
      ((Deque) this.c).add(call);
   }

   public synchronized void finished(Call call) {
      // remove returns false for a call that was never added or was already finished, so finishing
      // the same call twice fails loudly.
      if(!((Deque) this.c).remove(call)) {
         throw new AssertionError("Call wasn\'t in-flight!");
      }
   }

   public Iterator c() {
      Iterator iterator;
      // This needs an instance built by the Settings constructor, with a holding Settings and c
      // holding a ChunkBuffer; otherwise these casts throw ClassCastException. A threshold of zero
      // or below yields an empty iterator.
      if(((Settings) this.a).threshold.value > 0) {
         iterator = ((ChunkBuffer) this.c).iterator();
      } else {
         iterator = Collections.emptyList().iterator();
      }
      return iterator;
   }

   public Dispatcher() {
      this.a = new ArrayDeque<>();
      this.b = new ArrayDeque<>();
      this.c = new ArrayDeque<>();
   }

   public Dispatcher(String s, ChunkSource source, InputStream stream) {
      try {
         this.b = source;
         byte[] bytes;
         // A ByteArrayInputStream is drained with one read of its available() bytes; any other
         // stream is copied in 4096-byte chunks until read returns -1.
         if(!(stream instanceof ByteArrayInputStream)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int defaultSize = BufferSizes.DEFAULT;
            byte[] buffer = new byte[4096];
            while(true) {
               int read = stream.read(buffer);
               if(read == -1) {
                  break;
               }
               if(read > 0) {
                  output.write(buffer, 0, read);
               }
            }
            bytes = output.toByteArray();
         } else {
            ByteArrayInputStream input = (ByteArrayInputStream) stream;
            bytes = new byte[input.available()];
            input.read(bytes);
         }
         // Content of 4096 bytes or fewer takes the null-source branch, while 4097 bytes reaches
         // the branch that hands over the source and starts it.
         if(bytes.length <= 4096) {
            this.c = new ChunkBuffer(null);
            // this path always throws NullPointerException
            throw null;
         }
         this.c = new ChunkBuffer(source);
         ((ChunkSource) this.b).start();
         // this path always throws NullPointerException
         throw null;
      } catch (Throwable thrown) {
         // rethrow never returns; the throw in front of it lets the constructor end on this path
         // without assigning the final fields.
         throw rethrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
