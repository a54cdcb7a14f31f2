// Stands in for the app's backend (the /apph/... server, which can't be had): the data it holds.
// Everything lives in memory, seeded from seed.json (class path, else stubs/server/seed.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    /** A row of a table that the app copies into its database by sync, with its change time. */
    static final class Row {
        final JsonObject data;
        final long mod;

        Row(JsonObject data, long mod) {
            this.data = data;
            this.mod = mod;
        }
    }

    final JsonObject seed;
    final List<JsonObject> users = new ArrayList<>();
    /** Sync tables by name, rows by key. */
    final Map<String, LinkedHashMap<String, Row>> tables = new LinkedHashMap<>();
    /** Key field of each sync table (seed "keys"); "codigo" when not named. */
    final Map<String, String> keys = new LinkedHashMap<>();
    /** Deleted sync rows, served as table appregbor: {tabla, sentencia: the row's key, empresa}. */
    final List<Row> deleted = new ArrayList<>();
    /** Documents by kind (pedidos, presupuestos, recibos, ...), by id. */
    final Map<String, LinkedHashMap<String, JsonObject>> docs = new LinkedHashMap<>();
    /** Sync reports the app posts to /apph/post/sinc. */
    final List<JsonObject> syncReports = new ArrayList<>();
    /** Files made for the app (PDFs), by their /uploads/... path. */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final AtomicLong seq = new AtomicLong(1000);
    /** Tables that ServiceSyncEst fetches from /apph/get/sincest, left out of tablassincro. */
    static final List<String> SYNC_EST = java.util.Arrays.asList("campana", "estprodped", "promventas");

    public Store() {
        this(loadSeed());
    }

    public Store(JsonObject seed) {
        this.seed = seed;
        long now = System.currentTimeMillis();
        for (JsonElement u : arr(seed, "users")) users.add(u.getAsJsonObject());
        if (seed.has("keys"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("keys").entrySet())
                keys.put(e.getKey(), e.getValue().getAsString());
        if (seed.has("tables"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tables").entrySet())
                for (JsonElement r : e.getValue().getAsJsonArray())
                    putRow(e.getKey(), r.getAsJsonObject(), now);
        if (seed.has("docs"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("docs").entrySet())
                for (JsonElement d : e.getValue().getAsJsonArray())
                    putDoc(e.getKey(), d.getAsJsonObject());
    }

    static JsonObject loadSeed() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in != null)
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json: " + e, e);
        }
        Path p = Paths.get("stubs/server/seed.json");
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not on the class path nor at " + p.toAbsolutePath(), e);
        }
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String str(JsonObject o, String k, String def) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return def;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- users ----

    synchronized JsonObject userByMail(String mail) {
        for (JsonObject u : users)
            if (str(u, "e_mail", "").equalsIgnoreCase(mail)) return u;
        return null;
    }

    synchronized JsonObject userById(String id) {
        for (JsonObject u : users)
            if (str(u, "idUsuario", "").equals(id)) return u;
        return null;
    }

    // ---- sync tables ----

    String keyOf(String table) {
        return keys.getOrDefault(table, "codigo");
    }

    /** The row's key: its key fields joined by "|" (a key may name several fields, "a,b"). */
    String keyValue(String table, JsonObject row) {
        StringBuilder sb = new StringBuilder();
        for (String f : keyOf(table).split(",")) {
            if (sb.length() > 0) sb.append('|');
            sb.append(str(row, f.trim(), ""));
        }
        return sb.toString();
    }

    synchronized void putRow(String table, JsonObject row, long mod) {
        tables.computeIfAbsent(table, t -> new LinkedHashMap<>()).put(keyValue(table, row), new Row(row, mod));
    }

    synchronized void putRow(String table, JsonObject row) {
        putRow(table, row, System.currentTimeMillis());
    }

    synchronized JsonObject getRow(String table, String key) {
        LinkedHashMap<String, Row> t = tables.get(table);
        Row r = t == null ? null : t.get(key);
        return r == null ? null : r.data;
    }

    synchronized List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        LinkedHashMap<String, Row> t = tables.get(table);
        if (t != null) for (Row r : t.values()) out.add(r.data);
        return out;
    }

    synchronized void deleteRow(String table, String key, String empresa) {
        LinkedHashMap<String, Row> t = tables.get(table);
        if (t == null || t.remove(key) == null) return;
        JsonObject d = new JsonObject();
        d.addProperty("tabla", table);
        d.addProperty("sentencia", key);
        d.addProperty("empresa", empresa);
        deleted.add(new Row(d, System.currentTimeMillis()));
    }

    /**
     * Rows of a table changed after {@code since} (all when full), of one company when empresa is
     * given and the row names one. Table appregbor answers the deletions.
     */
    synchronized JsonArray changedRows(String table, long since, boolean full, String empresa) {
        JsonArray out = new JsonArray();
        if (table.equals("appregbor")) {
            for (Row r : deleted)
                if (full || r.mod > since) out.add(r.data);
            return out;
        }
        if (table.equals("tablassincro") && !tables.containsKey("tablassincro")) {
            List<String> names = new ArrayList<>(tables.keySet());
            names.removeAll(SYNC_EST);
            names.add("appregbor");
            for (String t : names) {
                JsonObject o = new JsonObject();
                o.addProperty("tabla", t);
                out.add(o);
            }
            return out;
        }
        LinkedHashMap<String, Row> t = tables.get(table);
        if (t == null) return out;
        for (Row r : t.values()) {
            if (!full && r.mod <= since) continue;
            if (empresa != null && !empresa.isEmpty() && r.data.has("empresa")
                    && !str(r.data, "empresa", "").equals(empresa)) continue;
            out.add(r.data);
        }
        return out;
    }

    /** "yyyy-MM-dd HH:mm:ss" (the app's dates) to millis; 0 for the app's "1900-00-00" or junk. */
    static long parseDate(String s) {
        if (s == null) return 0;
        SimpleDateFormat f = new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
        f.setLenient(false);
        try {
            Date d = f.parse(s.trim());
            return d.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- documents ----

    synchronized LinkedHashMap<String, JsonObject> kind(String kind) {
        return docs.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /** Stores a document under its "id" (given a new one when it has none); returns the id. */
    synchronized String putDoc(String kind, JsonObject doc) {
        String id = str(doc, "id", "");
        if (id.isEmpty() || id.equals("0")) {
            id = String.valueOf(seq.incrementAndGet());
            doc.addProperty("id", id);
        }
        kind(kind).put(id, doc);
        return id;
    }

    synchronized JsonObject getDoc(String kind, String id) {
        return kind(kind).get(id);
    }

    synchronized boolean removeDoc(String kind, String id) {
        return kind(kind).remove(id) != null;
    }

    /** Documents of a kind whose fields equal every non-empty value of the filter. */
    synchronized List<JsonObject> find(String kind, Map<String, String> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : kind(kind).values()) {
            boolean ok = true;
            for (Map.Entry<String, String> f : filter.entrySet()) {
                if (f.getValue() == null || f.getValue().isEmpty() || !d.has(f.getKey())) continue;
                if (!str(d, f.getKey(), "").equals(f.getValue())) {
                    ok = false;
                    break;
                }
            }
            if (ok) out.add(d);
        }
        return out;
    }
}
