/*
 * Puts many unrelated callback roles in one class: the final kind, fixed by the constructor, picks
 * which branch of get, then or startPaymentActivity runs, and target and data hold that branch's
 * two operands. get either builds a backend registry from two providers or runs a size-triggered
 * LRU garbage collection over a SQLite cache, deleting least recently used targets and then
 * orphaned documents. then chains task continuations, including per-key request deduplication
 * where kind 10 registers a pending task and a kind 11 handler removes it on completion. The
 * remaining methods load a cached function-metadata table, resolve trust anchors by reflection,
 * manage a marker file, launch payment screens and complete a task source.
 */
package app.tasks;

import adaptadores.StringViewUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import cache.ActionClickListener2;
import cache.CatalogAdapter;
import cache.ChequeAdapter;
import cache.ConfigDialogFragment;
import cache.DocumentRowConsumer;
import cache.LocalStore;
import cache.RowConsumer;
import cache.SequenceNumberConsumer;
import cache.TargetData;
import cache.TargetRemovalConsumer;
import cache.TargetRowConsumer;
import cache.ValueSupplier;

import callbacks.ResultCallback;

import channel.Channel;
import channel.MethodDescriptor;

import com.google.android.gms.internal.measurement.m2_2;
import com.google.firebase.crashlytics.internal.common.b0_2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mercadopago.android.px.internal.features.BankDealsActivity;
import com.mercadopago.android.px.internal.features.PaymentMethodsActivity;
import com.mercadopago.android.px.preferences.PaymentPreference;
import com.gartevik.glisergo.SqlAppender;

import config.ThrottledFetchException;

import continuations.Continuations;

import di.Factory;

import edu.washington.cs.ubicomplab.rdt_reader.activity.RDTCaptureActivity;

import formula.FunctionMetadata;
import formula.MetadataReader;

import iid.ExecutorHolder;

import inject.InstanceProvider;

import injection.Container;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.X509TrustManager;

import listeners.ActionCallback;

import messaging.MetadataUtil;
import messaging.RequestDeduplicator;
import messaging.RpcClient;

import metadata.MetadataBuilder;

import remote.CallProvider;

import repository.PaymentSettingRepository;

import rpc.Rpc;

import send.ReportSender;

import serialization.ReportTransform;

import services.ApiService;

import tasks.Continuation;
import tasks.Task;
import tasks.TaskCompletionSource;
import tasks.Tasks;

import tls.TrustRootIndex;

import util.Logger;
import util.Producer;

/**
 * Every instance carries only a kind and two untyped slots, so each method casts target and data
 * to the types its kind requires; a method called with slots of other types fails with
 * ClassCastException.
 */
public final class TaskHandler implements Factory, Continuation, ResultCallback, Producer, ValueSupplier, TrustRootIndex
{
    /**
     * Holds the metadata table built by loadMetadata; null until its first successful call.
     */
    public static TaskHandler instance = null;

    /**
     * Dispatch code read by the switch statements; being final, an instance keeps one role for its
     * whole life.
     */
    public final int kind;
    public Object target;
    public Object data;

    /**
     * General form for callers that pick the kind themselves; data stays null until assigned.
     */
    public TaskHandler(int kind_, Object target_) {
        kind = kind_;
        target = target_;
    }

    public TaskHandler(int kind_, Object target_, Object data_) {
        kind = kind_;
        target = target_;
        data = data_;
    }

    /**
     * Kind 18: data becomes an action callback that keeps a reference back to this handler.
     */
    public TaskHandler(RDTCaptureActivity activity) {
        kind = 18;
        target = activity;
        data = new ActionCallback(29, this);
    }

    /**
     * Kind 14: the API service is resolved from the container when the handler is built, not when
     * it is used.
     */
    public TaskHandler(Container container, PaymentSettingRepository repository) {
        kind = 14;
        target = (ApiService) container.resolve(ApiService.class);
        data = repository;
    }

    public TaskHandler(String name, String suffix) {
        kind = 20;
        // Only the suffix is null-checked; a null name is accepted and stored.
        if (suffix == null) {
            throw new NullPointerException("Suffix must be provided.");
        }
        target = name;
        data = suffix;
    }

    /**
     * Kind 6: target and data start as two separate empty hash maps.
     */
    public TaskHandler() {
        kind = 6;
        target = new HashMap<>();
        data = new HashMap<>();
    }

    /**
     * Parses the functionMetadata.txt resource on the first call and returns the same kind 19
     * instance afterwards; a missing resource, encoding or read failure becomes a RuntimeException
     * and leaves instance null, so a later call tries again.
     */
    public static TaskHandler loadMetadata()
    {
        if (instance == null) {
            FunctionMetadata[] nodes;
            {
                Pattern pattern = MetadataReader.PATTERN;
                // A relative name, so it is resolved within MetadataReader's package through that
                // class's loader.
                InputStream stream = MetadataReader.class.getResourceAsStream("functionMetadata.txt");
                if (stream == null) {
                    throw new RuntimeException("resource 'functionMetadata.txt' not found");
                }

                BufferedReader reader;
                try {
                    reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }

                // Collects the entries and the highest index seen as each kept line is processed.
                MetadataBuilder builders = new MetadataBuilder(0);

                while (true) {
                    try {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        // skip empty lines, blank lines and lines starting with '#'
                        if (line.length() >= 1
                                && line.charAt(0) != 35
                                && line.trim().length() >= 1) {
                            MetadataReader.processLine(builders, line);
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                // The builder's map is copied to an array so entries can be placed by index; the
                // map itself is kept as data.
                Map map = (Map) builders.entries;
                int count = map.size();
                nodes = new FunctionMetadata[count];
                map.values().toArray(nodes);

                // index the entries by their own index
                FunctionMetadata[] table = new FunctionMetadata[builders.maxIndex + 1];
                // The table length is maxIndex + 1, so every entry's index is a valid slot and
                // gaps stay null; e.g. indexes 0, 1 and 3 give a length-4 table with slot 2 empty.
                for (int i = 0; i < count; i++) {
                    FunctionMetadata node = nodes[i];
                    table[node.index] = node;
                }

                // Target holds the index-addressed table and data the original map.
                instance = new TaskHandler(19, table, map);
            }
        }
        return instance;
    }

    @Override
    public final Object get() {
        // Kind 0 builds a registry from two providers; every other kind runs cache garbage
        // collection, with target as the local store and data carrying the params and the database
        // adapter.
        switch (kind) {
            case 0: {
                Context context = (Context) ((InstanceProvider) target).get();
                Object param = ((InstanceProvider) data).get();
                return new BackendRegistry(context, (ContextFactory) param);
            }
            default: {
                LocalStore owner = (LocalStore) target;
                ConfigDialogFragment dialog = (ConfigDialogFragment) data;
                SparseArray<TargetData> targets = owner.targetsById;
                ConfigDialogFragment.Params params = dialog.params;
                long size = params.threshold;
                long sequence = -1L;
                // A threshold of -1 turns collection off before any database query runs.
                if (size == -1L) {
                    Logger.debug("LruGarbageCollector", "Garbage collection skipped; disabled");
                    return new ConfigDialogFragment.Results();
                }

                CatalogAdapter adapter = (CatalogAdapter) dialog.delegate;

                // PRAGMA page_count
                ChequeAdapter db = adapter.database;
                // Page count times page size gives the database size in bytes.
                ChequeAdapter.Query query = db.query("PRAGMA page_count");
                Long pageCount;
                Cursor cursor = null;
                try {
                    cursor = query.openCursor();
                    pageCount = cursor.moveToFirst() ? Long.valueOf(cursor.getLong(0)) : null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                long pageCountValue = pageCount;

                // PRAGMA page_size
                query = db.query("PRAGMA page_size");
                Long pageSize;
                cursor = null;
                try {
                    cursor = query.openCursor();
                    pageSize = cursor.moveToFirst() ? Long.valueOf(cursor.getLong(0)) : null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // e.g. 2560 pages of 4096 bytes give 10,485,760 bytes, which is then compared with
                // the threshold.
                long currentSize = pageSize * pageCountValue;
                long threshold = params.threshold;

                if (currentSize < threshold) {
                    Logger.debug(
                            "LruGarbageCollector",
                            "Garbage collection skipped; Cache size " + currentSize + " is lower than threshold " + threshold
                    );
                    return new ConfigDialogFragment.Results();
                }

                long start = System.currentTimeMillis();
                ChequeAdapter localDb = adapter.database;
                long targetCount = localDb.targetStore.targetCount;

                // Counts documents held by exactly one row whose target is 0, i.e. documents no
                // real target references; this count plus the target count sets how many sequence
                // numbers to sample.
                ChequeAdapter.Query targetsQuery = localDb.query(
                        "SELECT COUNT(*) FROM (SELECT sequence_number FROM target_documents GROUP BY path HAVING COUNT(*) = 1 AND target_id = 0)"
                );
                Long count;
                cursor = null;
                try {
                    cursor = targetsQuery.openCursor();
                    count = cursor.moveToFirst() ? Long.valueOf(cursor.getLong(0)) : null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // collect ten percent of all sequence numbers
                int limit = (int) (10 / 100.0F * (count + targetCount));
                // The limit is ten percent of targets plus orphaned documents, truncated: 3000
                // targets and 5000 documents give 800, while 15000 and 5000 give 2000, which is
                // capped to 1000.
                if (limit > 1000) {
                    Logger.debug("LruGarbageCollector",
                            SqlAppender.append("Capping sequence numbers to collect down to the maximum of 1000 from ", limit));
                    limit = 1000;
                }

                long countedAt = System.currentTimeMillis();
                ActionClickListener2 targetsList = localDb.targetStore;

                // With a limit of 0 nothing is sampled and sequence stays -1, so the removal
                // queries below match only rows whose sequence number is at most -1.
                if (limit != 0) {
                    ConfigDialogFragment.SequenceBuffer collector = new ConfigDialogFragment.SequenceBuffer(limit);

                    // Target protos are scanned first and orphaned document sequence numbers
                    // second, both feeding one buffer bounded by the limit.
                    RowConsumer targetProtoConsumer = new RowConsumer(2, collector);
                    ChequeAdapter.Query targetProtoQuery = targetsList.database.query("SELECT target_proto FROM targets");
                    targetProtoQuery.forEach(new TargetRowConsumer(3, targetsList, targetProtoConsumer));

                    SequenceNumberConsumer seqConsumer = new SequenceNumberConsumer(0, collector);
                    ChequeAdapter.Query docsQuery = localDb.query(
                            "select sequence_number from target_documents group by path having COUNT(*) = 1 AND target_id = 0"
                    );
                    docsQuery.forEach(new RowConsumer(0, seqConsumer));

                    // The head of the filled queue becomes the cutoff used by both deletion steps
                    // below.
                    sequence = collector.queue.peek().longValue();
                }

                long sequencesAt = System.currentTimeMillis();

                int[] removedTargetsHolder = new int[1];

                ChequeAdapter.Query deleteQuery = targetsList.database.query(
                        "SELECT target_id FROM targets WHERE last_listen_sequence_number <= ?"
                );
                // Targets last listened to at or before the cutoff are removed; the consumer
                // counts them in a one-element array because it cannot assign to a local int.
                deleteQuery.bind(sequence);
                deleteQuery.forEach(new TargetRemovalConsumer(1, targetsList, targets, removedTargetsHolder));

                // Called once after all target removals rather than once per target.
                targetsList.saveMetadata();

                int removedTargets = removedTargetsHolder[0];
                long targetsAt = System.currentTimeMillis();

                int[] removedDocsHolder = new int[1];

                // remove orphaned documents in batches of 100 until a batch comes back short
                while (true) {
                    // The query is rebuilt on each pass with the same cutoff and a batch size of
                    // 100.
                    ChequeAdapter.Query docDeleteQuery = localDb.query(
                            "select path from target_documents group by path having COUNT(*) = 1 AND target_id = 0 AND sequence_number <= ? LIMIT ?"
                    );
                    docDeleteQuery.bind(sequence, 100);
                    DocumentRowConsumer removeDocsConsumer = new DocumentRowConsumer(0, adapter, removedDocsHolder);
                    int rowsRemoved = docDeleteQuery.forEach(removeDocsConsumer);
                    // A short batch means nothing is left: 250 orphans take batches of 100, 100
                    // and 50, while exactly 200 needs a third, empty batch before the loop stops.
                    if (rowsRemoved != 100) {
                        break;
                    }
                }

                int removedDocs = removedDocsHolder[0];
                long documentsAt = System.currentTimeMillis();

                // The timing report is built only when debug logging is on; each figure is the gap
                // between two consecutive timestamps taken above.
                if (Logger.isDebugEnabled()) {
                    StringBuilder out = StringViewUtils.newBuilder("LRU Garbage Collection:\n\tCounted targets in " + (countedAt - start) + "ms\n");
                    Locale root = Locale.ROOT;
                    String fmt1 = "\tDetermined least recently used %d sequence numbers in %dms\n";
                    out = StringViewUtils.newBuilder(out.append(String.format(root, fmt1, limit, sequencesAt - countedAt)).toString());
                    String fmt2 = "\tRemoved %d targets in %dms\n";
                    out = StringViewUtils.newBuilder(out.append(String.format(root, fmt2, removedTargets, targetsAt - sequencesAt)).toString());
                    String fmt3 = "\tRemoved %d documents in %dms\n";
                    out = StringViewUtils.newBuilder(out.append(String.format(root, fmt3, removedDocs, documentsAt - targetsAt)).toString());
                    String fmt4 = "Total Duration: %dms";
                    String finalMsg = out.append(String.format(root, fmt4, documentsAt - start)).toString();
                    Logger.debug("LruGarbageCollector", finalMsg);
                }

                return new ConfigDialogFragment.Results();
            }
        }
    }

    @Override
    public final Object then(Task task) {
        // Each case returns the incoming task, a replacement task or a new completed task.
        switch (kind) {
            case 1: {
                Rpc owner = (Rpc) target;
                Bundle param = (Bundle) data;

                // Only a successful result bundle containing a google.messenger key makes the Rpc
                // send data again; otherwise the original task passes through unchanged.
                if (task.isSuccessful()) {
                    Bundle bundle = (Bundle) task.getResult();
                    boolean containsGoogleMessenger = bundle != null && bundle.containsKey("google.messenger");
                    if (containsGoogleMessenger) {
                        // Runnable::run executes the success continuation directly on the thread
                        // that completes the task.
                        task = owner.send(param).onSuccessTask(Runnable::run, Continuations.PASS_THROUGH);
                    }
                }
                return task;
            }
            // The task result must be a Channel; the new call uses the provider's call options and
            // is wrapped in an already completed task.
            case 8: {
                CallProvider owner = (CallProvider) target;
                MethodDescriptor request = (MethodDescriptor) data;
                Object result = task.getResult();
                Channel service = (Channel) result;
                return Tasks.forResult(service.newCall(request, owner.callOptions));
            }
            case 9: {
                ExecutorHolder holder = (ExecutorHolder) target;
                Pair pair = (Pair) data;
                // Removal happens under the holder's monitor, so it is serialized with other code
                // that locks the holder; the task is returned untouched.
                synchronized (holder) {
                    holder.requests.remove(pair);
                }
                return task;
            }
            case 10: {
                Task ongoing = joinOrStartRequest(task);
                return ongoing;
            }
            case 11: {
                removeRequest(task);
                return task;
            }
            // Kinds other than 1 and 8 to 11 land here and record the remote-config fetch outcome.
            default: {
                handleFetchResult(task);
                return task;
            }
        }
    }

    /**
     * Takes the token from the completed task and keeps at most one request per key in flight:
     * callers that arrive while one is pending get the same task back.
     */
    private Task joinOrStartRequest(Task task) {
        FirebaseMessaging owner = (FirebaseMessaging) target;
        String key = (String) data;

        RequestDeduplicator dedupe = owner.f;
        // Lookup, start and registration all happen under one lock, so two callers for the same
        // key cannot both start a request.
        synchronized (dedupe) {
            Task existing = (Task) dedupe.pendingRequests.getOrDefault(key, null);
            if (existing != null) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    String exist = String.valueOf(key);
                    Log.d("FirebaseMessaging", (exist.length() != 0)
                            ? "Joining ongoing request for: ".concat(exist)
                            : new String("Joining ongoing request for: "));
                }
                return existing;
            }

            if (Log.isLoggable("FirebaseMessaging", 3)) {
                String exist = String.valueOf(key);
                Log.d("FirebaseMessaging", (exist.length() != 0)
                        ? "Making new request for: ".concat(exist)
                        : new String("Making new request for: "));
            }

            // The token is read only when no request is pending for the key.
            Object o = task.getResult();
            String token = (String) o;
            RpcClient client = owner.e;
            Bundle bundle = new Bundle();
            Task req = client.extractResponse(client.startRpc(token, MetadataUtil.getSenderId(client.app), "*", bundle));

            // The kind 11 continuation drops the key once the request settles, on the
            // deduplicator's executor, so the next caller can start a new request.
            TaskHandler handler = new TaskHandler(11, dedupe, key);
            Task chained = req.continueWithTask(dedupe.executor, handler);

            // The chained task, not the raw request, is stored, so joiners see it complete only
            // after the key has been removed.
            dedupe.pendingRequests.put(key, chained);
            return chained;
        }
    }

    /**
     * Kind 11 cleanup; it locks the same deduplicator object that joinOrStartRequest locks.
     */
    private void removeRequest(Task task) {
        RequestDeduplicator store = (RequestDeduplicator) target;
        String key = (String) data;
        synchronized (store) {
            store.pendingRequests.remove(key);
        }
    }

    /**
     * On success, stores status -1 and the time of data's Date as the last fetch time; on failure,
     * picks one of two storage updates depending on whether the exception is a
     * ThrottledFetchException.
     */
    private void handleFetchResult(Task task) {
        com.google.firebase.remoteconfig.internal.a_2 fetch = (com.google.firebase.remoteconfig.internal.a_2) target;
        Date now = (Date) data;

        int[] retryable = com.google.firebase.remoteconfig.internal.a_2.j;

        boolean success = task.isSuccessful();
        if (success) {
            com.google.firebase.remoteconfig.internal.b_2 storage = fetch.g;
            synchronized (storage.b) {
                storage.a.edit()
                        .putInt("last_fetch_status", -1)
                        .putLong("last_fetch_time_in_millis", now.getTime())
                        .apply();
            }
        } else {
            // A failed task that carries no exception changes nothing.
            Exception ex = task.getException();
            if (ex != null) {
                if (ex instanceof ThrottledFetchException) {
                    fetch.g.d();
                } else {
                    fetch.g.c();
                }
            }
        }
    }

    /**
     * Invokes the Method held in data on the trust manager in target, expecting a TrustAnchor, and
     * returns its certificate, or null when there is no anchor.
     */
    @Override
    public final X509Certificate findTrustAnchor(X509Certificate certificate) {
        try {
            Method method = (Method) data;
            X509TrustManager tm = (X509TrustManager) target;
            TrustAnchor anchor = (TrustAnchor) method.invoke(tm, certificate);
            if (anchor != null) {
                return anchor.getTrustedCert();
            }
            return null;
        } catch (IllegalAccessException e) {
            // Here an access failure on the stored method is treated as impossible.
            throw new AssertionError();
        } catch (InvocationTargetException e2) {
            // Anything thrown by the invoked method is read as "no anchor found".
            return null;
        }
    }

    /**
     * Failures are logged with the marker name from target and are not rethrown; createNewFile
     * leaves an existing file in place.
     */
    public final void createMarkerFile() {
        try {
            getMarkerFile().createNewFile();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", "Error creating marker: " + (String) target, e);
        }
    }

    public final String getPayerEmail() {
        return ((com.mercadopago.android.px.internal.datasource.r_2) data).d().getPayer().getEmail();
    }

    /**
     * Joins target, as the file name, with a directory obtained from data; building the File does
     * not touch the file system.
     */
    public final File getMarkerFile() {
        m2_2 ctx = (m2_2) data;
        File dir = ctx.a();

        String markerName = (String) target;
        File f = new File(dir, markerName);
        return f;
    }

    /**
     * Kind 15 opens the bank deals screen with request code 11, and any other kind opens payment
     * method selection with request code 1; both throw when the target activity is null.
     */
    public final void startPaymentActivity() {
        switch (kind) {
            case 15: {
                Activity activity = (Activity) target;
                if (activity != null) {
                    Intent intent = new Intent(activity, BankDealsActivity.class);
                    List<?> bankDeals = (List<?>) data;
                    // The bankDeals extra is added only when a list is present; the screen opens
                    // either way.
                    if (bankDeals != null) {
                        String json = com.mercadopago.android.px.internal.util.f_2.b().d(bankDeals);
                        intent.putExtra("bankDeals", json);
                    }
                    activity.startActivityForResult(intent, 11);
                    return;
                }
                throw new IllegalStateException("activity is null");
            }
            default: {
                Activity activity = (Activity) target;
                if (activity != null) {
                    Intent intent = new Intent(activity, PaymentMethodsActivity.class);
                    PaymentPreference pref = (PaymentPreference) data;
                    // Unlike the deals list, the preference is serialized without a null check.
                    String json = com.mercadopago.android.px.internal.util.f_2.b().d(pref);
                    intent.putExtra("paymentPreference", json);
                    activity.startActivityForResult(intent, 1);
                    return;
                }
                throw new IllegalStateException("activity is null");
            }
        }
    }

    /**
     * Completes the task source in target: a non-null exception fails it, and otherwise data
     * becomes its result.
     */
    @Override
    public final void deliverResult(Exception e) {
        TaskCompletionSource callback = (TaskCompletionSource) target;
        b0_2 config = (b0_2) data;
        ReportTransform transform = ReportSender.TRANSFORM;
        if (e != null) {
            callback.setException(e);
        } else {
            callback.setResult(config);
        }
    }
}
