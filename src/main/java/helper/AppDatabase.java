package helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's SQLite database: one instance per process (getInstance).
 *
 * Tables synced from the server keep each record as JSON in their data column, under the key
 * field the server sends (TABLES: the JSON field of the key column), with the time it was stored
 * and, where the app's SQL filters or joins on them, copies of some JSON fields in their own
 * columns. AppMaster holds the app's own parameters (SERVER, APPREGBOR, CON, ...): id, date,
 * company, value.
 */
public class AppDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "glisergo.db";
    public static final int DATABASE_VERSION = 1;

    /** Date and time format of every stored modification date. */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Each table: its name, then its columns in order. A column is "name" (filled from the JSON
     * field of the same name), "name:field" (from that JSON field), "name=ID" (the record's key),
     * "name=DATA" (the record's JSON), "name=DATE" (the time it was stored) or "name=AUTO" (a row
     * number SQLite assigns). The key column's JSON field is given as "name=ID:field". The primary
     * key is the key column, the columns marked "+" and the company (empresa) where there is one.
     */
    public static final String[][] TABLES = {
            {"AppMaster", "AppMasterID=ID", "AppMasterLastModified=DATE", "AppMasterEmpresa", "AppMasterData"},
            {"appconfig", "Id=ID:campo", "Data=DATA", "LastModified=DATE", "campo", "empresa", "valor"},
            {"tablassincro", "Id=ID:tabla", "Data=DATA", "LastModified=DATE"},
            {"usuarios", "Id=ID:mail", "Data=DATA", "LastModified=DATE"},
            {"permisos", "Id=ID", "Data=DATA", "LastModified=DATE"},
            {"empresas", "Id=ID:codigo", "Data=DATA", "LastModified=DATE"},
            {"empresasinternas", "Id=ID:id", "Data=DATA", "LastModified=DATE", "nombre", "empresa"},
            {"pantallas", "id=AUTO", "nombre", "anterior", "empresa", "botones"},
            {"pending", "pendingCodeID=ID", "pendingData=DATA", "pendingCode+", "pendingMode", "pendingDate=DATE", "pendingEnable"},
            {"reporte", "tiporeporte=ID", "data=DATA", "pantalla", "cliente+", "usuario+", "empresa", "fecha=DATE"},
            {"product", "productID=ID:codigo", "productData=DATA", "productLastModified=DATE", "empresa", "detalle", "cod_alfa",
                    "grupo_dto", "mostrar", "bulto", "unidades", "rubro", "subrubro", "prove", "estrella", "orden", "filtroa",
                    "filtrob", "codbarra", "dpa", "desprea"},
            {"prodcomdato", "productID=ID:codigo", "productData=DATA", "productLastModified=DATE", "empresa", "detalle", "cod_alfa",
                    "mostrar", "rubro", "subrubro", "prove", "estrella", "orden", "filtroa", "filtrob"},
            // dlistapr: in the column order that the catalogue's long press on the price reads (the list
            // first, the price seventh).
            {"dlistapr", "DlistaprID:lista+", "DlistaprData=DATA", "DlistaprLastModified=DATE", "DlistaprID3=ID:codigo",
                    "DlistaprID2:version+", "empresa", "DlistaprPrecio:precio"},
            {"stock", "StockID=ID:codigo", "StockData=DATA", "StockLastModified=DATE", "StockStock:stock", "empresa"},
            {"stockcomdato", "StockID=ID:codigo", "StockData=DATA", "StockLastModified=DATE", "StockStock:stock", "empresa"},
            {"client", "clientID=ID:codigo", "clientData=DATA", "clientLastModified=DATE", "empresa", "nombre", "domicilio", "cuit",
                    "vendedor", "listapre", "version", "categoria", "localidad", "provincia", "representantes", "destacado",
                    "deuda", "diasvisita", "lat:rws_lat", "lon:rws_lng", "idweb"},
            {"address", "AddressID=ID:codigo", "AddressData=DATA", "AddressLastModified=DATE", "cliente+", "empresa"},
            {"contacto", "Id=ID:id", "Data=DATA", "LastModified=DATE", "cliente", "empresa", "tipo"},
            {"comprobantes", "Id=ID:nro", "Data=DATA", "LastModified=DATE", "tipo+", "cliente", "empresa", "resumen"},
            {"compresumen", "Id=ID:id", "Data=DATA", "LastModified=DATE", "cliente", "empresa", "imp", "venc"},
            {"diasvisi", "id=ID:id", "Data=DATA", "LastModified=DATE", "nombre"},
            {"giras", "girasid=ID:girasid", "Data=DATA", "LastModified=DATE", "userid", "empresa"},
            {"girasclientes", "Id=ID:id", "Data=DATA", "LastModified=DATE", "girasid", "clienteid", "empresa"},
            {"clientesanclados", "Id=ID:codigo", "Data=DATA", "nombrecliente:nombre", "usuarioid", "empresa", "LastModified=DATE"},
            {"vendor", "Id=ID:codigo", "Data=DATA", "LastModified=DATE", "empresa", "mail"},
            {"transpor", "Id=ID:codigo", "Data=DATA", "LastModified=DATE", "empresa"},
            {"condition", "Id=ID:codigo", "Data=DATA", "LastModified=DATE", "empresa"},
            {"tiposres", "Id=ID:codigo", "Data=DATA", "LastModified=DATE"},
            {"provincias", "Id=ID:codigo", "Data=DATA", "LastModified=DATE", "empresa"},
            {"provincias2", "Id=ID:codigo", "Data=DATA", "LastModified=DATE", "empresa"},
            {"localidad", "Id=ID:codigo", "Data=DATA", "LastModified=DATE", "empresa"},
            {"representantes", "Id=ID:codigo", "Data=DATA", "LastModified=DATE", "empresa"},
            {"listas", "Id=ID:codigo", "Data=DATA", "LastModified=DATE", "empresa"},
            {"proveedores", "Id=ID:codigo", "Data=DATA", "LastModified=DATE", "empresa"},
            {"CentroCosto", "CentroCostoID=ID:codigo", "CentroCostoData=DATA", "CentroCostoLastModified=DATE", "empresa"},
            // adicproduc: in the column order that the order and quote screens read (the field's key,
            // then its label, condition, position, default, mandatory flag and type).
            {"adicproduc", "campo=ID:campo", "etiqueta", "condicion", "posicion", "defecto", "requerido", "tipo", "Data=DATA",
                    "LastModified=DATE", "empresa"},
            {"bancos", "Id=ID:codigo", "Data=DATA", "LastModified=DATE", "nombre", "empresa"},
            {"cuentasc", "Id=ID:n_cuenta", "nombre", "numero:n_cuenta", "titular", "empresa", "Data=DATA", "LastModified=DATE"},
            {"mpelectronico", "Id=ID:id", "Data=DATA", "LastModified=DATE", "empresa"},
            {"mercadopago", "id=ID:id", "accesstoken", "publickey", "empresa", "nombre", "client_id", "client_secret", "descripcion", "Data=DATA",
                    "LastModified=DATE"},
            {"mplocales", "id=ID:id", "cuenta", "empresa", "nombre", "store_id", "sucursal", "Data=DATA", "LastModified=DATE"},
            {"mpqr", "id=ID:id", "empresa", "idlocal", "img", "name", "external_id", "idmp", "Data=DATA", "LastModified=DATE"},
            {"qrclientes", "url=ID", "dato1", "dato2", "dato3", "dato4", "dato5", "dato6"},
            {"image", "id=ID", "Data=DATA", "LastModified=DATE", "recibo", "empresa"},
            {"imagenes", "codigo=ID:productcodigo", "Data=DATA", "LastModified=DATE"},
            {"curvas", "id=ID:id", "Data=DATA", "LastModified=DATE", "empresa", "nombre"},
            {"prod_curvas", "Id=ID:id", "Data=DATA", "LastModified=DATE", "curva", "codigo", "empresa"},
            {"variaciones", "Id=ID:id", "Data=DATA", "LastModified=DATE", "codigoproducto", "empresa"},
            {"despreaut", "Key=ID:key", "Data=DATA", "LastModified=DATE", "id", "dto", "cant", "desde", "hasta", "empresa"},
            {"dpaprod", "Id=ID:id", "Data=DATA", "LastModified=DATE", "iddpa", "codigo", "precio", "empresa"},
            {"dtoauto", "Id=ID:id", "Data=DATA", "LastModified=DATE", "grupo", "listapre", "categoria", "tipo", "cantidad",
                    "unidad", "bulto", "dto1", "dto2", "dto3", "dto4", "dto5", "empresa"},
            {"dtocli", "Id=ID:id", "Data=DATA", "LastModified=DATE", "cliente", "codigo", "descuento", "listapre", "version", "empresa"},
            {"dlistaprcli", "Id=ID:id", "Data=DATA", "LastModified=DATE", "cliente", "codigo", "precio", "listapre", "version", "empresa"},
            {"promociones", "id=ID:id", "Data=DATA", "LastModified=DATE", "titulo", "desde", "hasta", "orden", "empresa", "activo"},
            {"promocli", "Id=ID:id", "Data=DATA", "LastModified=DATE", "idpromo", "categoria", "zona", "empresa"},
            {"promodestino", "Id=ID:id", "Data=DATA", "LastModified=DATE", "idpromo", "cod", "tipo", "cant", "dto", "bulto", "unidades", "asociado_a"},
            {"promodpa", "Id=ID:id", "Data=DATA", "LastModified=DATE", "idpromo", "codigo"},
            {"promodtoauto", "Id=ID:id", "Data=DATA", "LastModified=DATE", "idpromo", "grupo"},
            {"promoorigen", "Id=ID:id", "Data=DATA", "LastModified=DATE", "idpromo", "cod"},
            // ServiceSyncEst fills these three with its own statements: estprodped (NULL + six
            // values), campana (nine) and promventas (five).
            {"estprodped", "Id=AUTO", "cliente=ID", "Data=DATA", "LastModified=DATE", "producto", "cantidad", "empresa"},
            // campana: in the column order that CampanaModel.filterFromCursor reads.
            {"campana", "Id=ID:id", "Data=DATA", "campanaid:campanasid", "cli:cliente", "linea", "cantidad", "cantidadvendida", "LastModified=DATE", "empresa"},
            {"promventas", "Id=ID:codigo", "Data=DATA", "LastModified=DATE", "empresa", "cantidad"},
            {"encuestas", "Id=ID:id", "Data=DATA", "LastModified=DATE", "empresa", "fechadesde"},
            {"encuestamarcada", "Key=ID", "Data=DATA", "LastModified=DATE", "id", "userid", "clienteid", "estado", "empresa"},
            {"tareas", "Id=ID:id", "Data=DATA", "LastModified=DATE", "empresa", "usuario", "tipo", "estado", "cliente:idcliente", "detalle", "fecha",
                    "prioridad"},
            {"tipostareas", "Id=ID:id", "Data=DATA", "LastModified=DATE", "empresa", "nombre", "activo"},
            {"tareasestados", "Id=ID:id", "Data=DATA", "LastModified=DATE", "empresa", "tipo", "nombre"},
            {"tareasform", "Id=ID:id", "Data=DATA", "LastModified=DATE", "empresa", "tipo"},
            {"remitos", "Id=ID:id", "Data=DATA", "LastModified=DATE", "tipo", "empresa", "fecha", "estado", "vendcod", "clicod"},
            {"importeacopio", "Id=ID:cliente", "Data=DATA", "LastModified=DATE", "empresa"},
            {"camposdinamicos", "Id=ID:id", "Data=DATA", "LastModified=DATE", "empresa"},
            {"codbarra", "Id=ID:codbarra", "Data=DATA", "LastModified=DATE", "codigo", "empresa"},
            {"motivosentrega", "id=ID:id", "descripcion", "empresa"},
            {"motivosdevolucion", "id=ID:id", "nombre", "empresa"},
            {"motivosnocompra", "id=ID:id", "nombre", "empresa"},
            {"favorito", "id=AUTO", "accion", "padre", "posicion", "empresa", "usuario", "color", "titulo", "tit_c"},
            {"monedas", "codigo=ID:codigo", "Data=DATA", "LastModified=DATE", "descripcion", "simbolo", "sigla"},
            {"actividades", "Id=ID", "fecha", "tipo", "estado", "enviada", "LastModified=DATE"},
            {"autorizaciones", "autorizacionID=AUTO", "title", "subtitle", "empresa", "estadoautoriza", "notificar", "numero", "idpedido",
                    "idusuario", "idcliente", "nombrecliente", "idvendedor", "nombrevendedor", "notificacionid", "idinterno", "nombreempresa"},
            {"clientespendientes", "Id=ID", "Data=DATA", "LastModified=DATE", "vendedor", "empresa"},
    };

    /** Names the code uses for another table. */
    private static final String[][] TABLE_ALIASES = {{"clientes", "client"}, {"productos", "product"}, {"appmaster", "AppMaster"}};

    private static AppDatabase instance;

    public final Context context;

    private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null)
            instance = new AppDatabase(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    /** The instance for the static members: the one getInstance made. */
    private static AppDatabase shared() {
        if (instance == null)
            instance = getInstance(AppController.getInstance().getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES)
            db.execSQL(createSql(table));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String[] table : TABLES)
            db.execSQL("DROP TABLE IF EXISTS " + table[0]);
        onCreate(db);
    }

    // ---------------------------------------------------------------------------------------
    // Table layout
    // ---------------------------------------------------------------------------------------

    private static String createSql(String[] table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table[0]).append(" (");
        String key = null;
        for (int i = 1; i < table.length; i++) {
            String column = columnName(table[i]);
            if (i > 1)
                sql.append(", ");
            if (table[i].contains("=AUTO"))
                sql.append(column).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            else if (column.equals("lat") || column.equals("lon"))
                // client coordinates are compared as numbers (the client list's "c.lat between")
                sql.append(column).append(" REAL");
            else
                sql.append(column).append(" TEXT");
            if (table[i].contains("=ID") || table[i].endsWith("+") || column.equals("empresa"))
                key = key == null ? column : key + ", " + column;
        }
        boolean auto = false;
        for (int i = 1; i < table.length; i++)
            auto |= table[i].contains("=AUTO");
        if (key != null && !auto)
            sql.append(", PRIMARY KEY (").append(key).append(")");
        return sql.append(")").toString();
    }

    private static String columnName(String spec) {
        int cut = spec.endsWith("+") ? spec.length() - 1 : spec.length();
        if (spec.indexOf('=') >= 0) cut = Math.min(cut, spec.indexOf('='));
        if (spec.indexOf(':') >= 0) cut = Math.min(cut, spec.indexOf(':'));
        return spec.substring(0, cut);
    }

    /** The JSON field a column is filled from ("" for the key, data and date columns). */
    private static String jsonField(String spec) {
        if (spec.contains("=")) return "";
        String name = spec.endsWith("+") ? spec.substring(0, spec.length() - 1) : spec;
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    public static String tableName(String table) {
        for (String[] alias : TABLE_ALIASES)
            if (alias[0].equalsIgnoreCase(table))
                return alias[1];
        return table;
    }

    private static String[] tableSpec(String table) {
        String name = tableName(table);
        for (String[] spec : TABLES)
            if (spec[0].equalsIgnoreCase(name))
                return spec;
        // A table the server sends and the app does not name: key, JSON and date.
        return new String[]{name, "Id=ID", "Data=DATA", "LastModified=DATE"};
    }

    private static String roleColumn(String table, String role, String fallback) {
        for (String column : tableSpec(table))
            if (column.contains("=" + role))
                return columnName(column);
        return fallback;
    }

    public static String keyColumn(String table) {
        return roleColumn(table, "ID", "Id");
    }

    public static String dateColumn(String table) {
        return roleColumn(table, "DATE", "LastModified");
    }

    public static String dataColumn(String table) {
        return roleColumn(table, "DATA", "Data");
    }

    /** The JSON field that holds a record's key in the server's rows of this table. */
    public static String keyField(String table) {
        for (String column : tableSpec(table))
            if (column.contains("=ID"))
                return column.contains("=ID:") ? column.substring(column.indexOf("=ID:") + 4) : "id";
        return "id";
    }

    private boolean hasColumn(String table, String column) {
        for (String spec : tableSpec(table))
            if (columnName(spec).equalsIgnoreCase(column))
                return true;
        return false;
    }

    /** Makes sure a table the server sends exists, in the layout TABLES gives it. */
    public void ensureTable(String table) {
        getWritableDatabase().execSQL(createSql(tableSpec(table)));
    }

    /**
     * A compiled INSERT OR REPLACE for every column of the table but a row number, and the JSON
     * field that holds the key of the server's rows: {SQLiteStatement, String}.
     */
    public Object[] prepareInsert(String table) {
        ensureTable(table);
        String[] spec = tableSpec(table);
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 1; i < spec.length; i++) {
            if (spec[i].contains("=AUTO"))
                continue;
            if (marks.length() > 0) {
                columns.append(",");
                marks.append(",");
            }
            columns.append(columnName(spec[i]));
            marks.append("?");
        }
        SQLiteStatement statement = getWritableDatabase().compileStatement(
                "INSERT OR REPLACE INTO " + spec[0] + " (" + columns + ") VALUES (" + marks + ")");
        return new Object[]{statement, keyField(table)};
    }

    /**
     * Stores one record through a statement compiled for the table (prepareInsert, or the
     * caller's own INSERT listing every column but a row number, in order): the key, the JSON,
     * the date, and each other column from its JSON field ("" when missing).
     */
    public void insertRow(String id, String json, String table, SQLiteStatement statement, JSONObject object, String date) {
        String[] spec = tableSpec(table);
        JSONObject fields = object;
        if (fields == null) {
            try {
                fields = new JSONObject(json);
            } catch (Exception e) {
                fields = new JSONObject();
            }
        }
        statement.clearBindings();
        int index = 1;
        for (int i = 1; i < spec.length; i++) {
            String column = spec[i];
            if (column.contains("=AUTO"))
                continue;
            String value;
            if (column.contains("=ID"))
                value = id;
            else if (column.contains("=DATA"))
                value = json;
            else if (column.contains("=DATE"))
                value = date;
            else
                value = fields.optString(jsonField(column), "");
            statement.bindString(index++, value == null ? "" : value);
        }
        statement.executeInsert();
    }

    /**
     * Stores the server's answer for one table ({table: [rows]}, {"data": [rows]} or [rows]) in
     * one transaction, each row under its key (TABLES). For appregbor each row is a deletion
     * {tabla, sentencia: the key, empresa}, and the APPREGBOR parameter is dated now. Returns the
     * number of rows.
     */
    public int saveSyncResponse(String table, String response, String empresa) {
        JSONArray rows;
        try {
            String text = response.trim();
            if (text.startsWith("[")) {
                rows = new JSONArray(text);
            } else {
                JSONObject answer = new JSONObject(text);
                rows = answer.has(table) ? answer.optJSONArray(table) : answer.optJSONArray("data");
            }
        } catch (Exception e) {
            return 0;
        }
        if (rows == null)
            return 0;
        SQLiteDatabase db = getWritableDatabase();
        boolean deletions = table.equals("appregbor");
        Object[] insert = deletions ? null : prepareInsert(table);
        String date = currentDateTime();
        int count = 0;
        db.beginTransaction();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null)
                    continue;
                if (deletions) {
                    deleteRegistros(row.optString("tabla"), row.optString("sentencia"), row.optString("empresa"));
                } else {
                    insertRow(rowKey(row, (String) insert[1]), row.toString(), table, (SQLiteStatement) insert[0], row, date);
                }
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (deletions && count > 0)
            updateAppData("0", "APPREGBOR");
        return count;
    }

    /** A server row's key: its key field, else its "id" or "codigo", else its whole text. */
    private static String rowKey(JSONObject row, String keyField) {
        String key = row.optString(keyField, "");
        if (key.isEmpty())
            key = row.optString("id", row.optString("codigo", ""));
        return key.isEmpty() ? row.toString() : key;
    }

    // ---------------------------------------------------------------------------------------
    // Dates
    // ---------------------------------------------------------------------------------------

    /** Now, as stored in every date column: "yyyy-MM-dd HH:mm:ss". */
    public static String currentDateTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(new Date());
    }

    /** Today: "yyyy-MM-dd". */
    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    // ---------------------------------------------------------------------------------------
    // Generic table access
    // ---------------------------------------------------------------------------------------

    /** Every row of a table, all columns (null when the table is missing). */
    public Cursor getTableRows(String table) {
        try {
            return getReadableDatabase().rawQuery("SELECT * FROM " + tableName(table), null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The row of a table with this key, all columns. */
    public Cursor getTableRowById(String id, String table) {
        try {
            return getReadableDatabase().rawQuery("SELECT * FROM " + tableName(table) + " WHERE " + keyColumn(table) + "=?",
                    new String[]{id});
        } catch (Exception e) {
            return null;
        }
    }

    /** Empties a table. */
    public static void deleteTable(String table) {
        try {
            shared().getWritableDatabase().delete(tableName(table), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes the row with this key, only the company's when empresa is not empty. */
    public void deleteRecord(String id, String table, String empresa) {
        try {
            if (empresa != null && !empresa.isEmpty() && hasColumn(table, "empresa"))
                getWritableDatabase().delete(tableName(table), keyColumn(table) + "=? AND empresa=?", new String[]{id, empresa});
            else
                getWritableDatabase().delete(tableName(table), keyColumn(table) + "=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Replaces the JSON of the row with this key (the table's first column). */
    public void updateData(String id, String json, String table, String empresa) {
        ContentValues values = new ContentValues();
        values.put(dataColumn(table), json);
        values.put(dateColumn(table), currentDateTime());
        String first = columnName(tableSpec(table)[1]);
        try {
            getWritableDatabase().update(tableName(table), values, first + "=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The newest modification date of a table: column 1, no row when the table is empty. */
    public Cursor getLastModified(String table) {
        try {
            ensureTable(table);
            String date = dateColumn(table);
            return getReadableDatabase().rawQuery("SELECT " + keyColumn(table) + ", " + date + " FROM " + tableName(table)
                    + " WHERE " + date + " IS NOT NULL AND " + date + "<>'' ORDER BY " + date + " DESC LIMIT 1", null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The same, among the company's rows where the table keeps the company. */
    public Cursor getLastModifiedByEmpresa(String table, String empresa) {
        if (!hasColumn(table, "empresa"))
            return getLastModified(table);
        try {
            ensureTable(table);
            String date = dateColumn(table);
            return getReadableDatabase().rawQuery("SELECT " + keyColumn(table) + ", " + date + " FROM " + tableName(table)
                    + " WHERE empresa=? AND " + date + " IS NOT NULL AND " + date + "<>'' ORDER BY " + date + " DESC LIMIT 1",
                    new String[]{empresa});
        } catch (Exception e) {
            return null;
        }
    }

    /** The tables the server lists in tablassincro, in the order stored. */
    public List<String> getTablasASincronizar() {
        List<String> tables = new ArrayList<>();
        Cursor cursor = getTableRows("tablassincro");
        if (cursor != null) {
            while (cursor.moveToNext())
                if (cursor.getString(0) != null && !cursor.getString(0).isEmpty())
                    tables.add(cursor.getString(0));
            cursor.close();
        }
        return tables;
    }

    /** Turns off synchronous writes for the duration of a bulk sync. */
    public void disableSynchronous() {
        try {
            getWritableDatabase().execSQL("PRAGMA synchronous=OFF");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties every table; the app's parameters (AppMaster: SERVER...), what each online login
     * stores (the signed-in user in usuarios, empresas, permisos, pantallas) and the documents not
     * yet sent (pending) only with parameters.
     */
    public static void clearAllTables(boolean parameters) {
        SQLiteDatabase db = shared().getWritableDatabase();
        for (String[] table : TABLES)
            if (parameters || !java.util.Arrays.asList("AppMaster", "usuarios", "empresas", "permisos", "pantallas", "pending").contains(table[0]))
                db.delete(table[0], null, null);
    }

    /** Deletes the rows of a sync's deletion entry: key and company. */
    public void deleteRegistros(String table, String id, String empresa) {
        deleteRecord(id, table, empresa);
    }

    /** Opens the database, creating its tables (empresas among them) on first use. */
    public static void inicializarEmpresas() {
        shared().getWritableDatabase();
    }

    /** A field of a JSON object given as text, as text ("" when missing or not JSON). */
    public String getJsonField(String json, String field) {
        return jsonValue(json, field, "");
    }

    // ---------------------------------------------------------------------------------------
    // AppMaster: the app's parameters (id, date, company, value)
    // ---------------------------------------------------------------------------------------

    /** The parameter's row: column 1 its date, column 3 its value. */
    public Cursor getAppMaster(String id) {
        return getReadableDatabase().rawQuery("SELECT * FROM AppMaster WHERE AppMasterID=?", new String[]{id});
    }

    /** Stores a parameter's value, dated now. */
    public static void updateAppData(String value, String id) {
        ContentValues values = new ContentValues();
        values.put("AppMasterID", id);
        values.put("AppMasterLastModified", currentDateTime());
        values.put("AppMasterEmpresa", "");
        values.put("AppMasterData", value);
        shared().getWritableDatabase().insertWithOnConflict("AppMaster", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Dates a parameter now (CON: last connection, MAC, USR), keeping its value. */
    public void updateParam(String id) {
        ContentValues values = new ContentValues();
        values.put("AppMasterLastModified", currentDateTime());
        if (getWritableDatabase().update("AppMaster", values, "AppMasterID=?", new String[]{id}) == 0) {
            values.put("AppMasterID", id);
            values.put("AppMasterEmpresa", "");
            values.put("AppMasterData", "");
            getWritableDatabase().insert("AppMaster", null, values);
        }
    }

    /** Keeps the signed-in user's e-mail as parameter MAIL. */
    public void setUserEmail(String mail) {
        updateAppData(mail, "MAIL");
    }

    // ---------------------------------------------------------------------------------------
    // appconfig: {"campo", "empresa", "valor"} rows
    // ---------------------------------------------------------------------------------------

    /** The value of a company's configuration field, "" when it has none. */
    public String getConfigValue(String campo, String empresa) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT valor FROM appconfig WHERE campo=? AND (empresa=? OR empresa='' OR empresa IS NULL) ORDER BY empresa DESC",
                new String[]{campo, empresa == null ? "" : empresa});
        String value = "";
        if (cursor.moveToFirst() && cursor.getString(0) != null)
            value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /** Whether a company's configuration field is on ("1"). */
    public boolean isConfigEnabled(String campo, String empresa) {
        return getConfigValue(campo, empresa).equals("1");
    }

    /** The company's client configuration (CLIENTE): the tenant's name, "" when none. */
    public String getClienteConfig(String empresa) {
        return getConfigValue("CLIENTE", empresa);
    }

    /** Whether configuration is shared between the companies (CONFIGCOMPARTIR). */
    public boolean isConfigShared(String empresa) {
        return isConfigEnabled("CONFIGCOMPARTIR", empresa);
    }

    /** Order codes instead of names for a client category (PEDIDOCODIGO lists the categories). */
    public boolean isPedidoPorCodigo(String categoria) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT valor FROM appconfig WHERE campo=?", new String[]{"PEDIDOCODIGO"});
        boolean found = false;
        while (cursor.moveToNext() && !found)
            for (String value : (cursor.getString(0) == null ? "" : cursor.getString(0)).split(","))
                found |= value.trim().equals(categoria);
        cursor.close();
        return found;
    }

    /** The company's folder under the server's uploads (CARPETA, the company code without one). */
    public String resolveEmpresa(String empresa) {
        String folder = getConfigValue("CARPETA", empresa);
        return folder.isEmpty() ? empresa : folder;
    }

    /** The company's name, from the empresas rows; the code when it is not there. */
    public String getEmpresaNombre(String empresa) {
        Cursor cursor = getTableRowById(empresa, "empresas");
        String name = empresa;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    name = new JSONObject(cursor.getString(1)).optString("nombre", empresa);
                } catch (Exception ignored) {
                }
            }
            cursor.close();
        }
        return name;
    }

    /** The company's kind (JSON field "tipo" of its empresas row), "" when unknown. */
    public String getCompanyKind(String empresa) {
        Cursor cursor = getTableRowById(empresa, "empresas");
        String kind = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    kind = new JSONObject(cursor.getString(1)).optString("tipo", "");
                } catch (Exception ignored) {
                }
            }
            cursor.close();
        }
        return kind;
    }

    /** The maximum-discount password: {password, "cargo1 cargo2"} (PASSDTOMAX, PASSDTOMAXCARGOS). */
    public String[] getPasswordMax(String empresa) {
        return new String[]{getConfigValue("PASSDTOMAX", empresa), getConfigValue("PASSDTOMAXCARGOS", empresa)};
    }

    /** The dynamic order fields the company defines (camposdinamicos JSON), [] when none. */
    public JSONArray getDynamicFields(String empresa) {
        JSONArray fields = new JSONArray();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Data FROM camposdinamicos WHERE empresa=?", new String[]{empresa});
        while (cursor.moveToNext()) {
            try {
                fields.put(new JSONObject(cursor.getString(0)));
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return fields;
    }

    // ---------------------------------------------------------------------------------------
    // Users and screens
    // ---------------------------------------------------------------------------------------

    /** Stores the user as JSON (Gson) under its e-mail in usuarios, read back by column 1. */
    public void saveUsuario(UsuarioModel usuario) {
        ContentValues values = new ContentValues();
        values.put("Id", usuario.getMail());
        values.put("Data", new Gson().toJson(usuario));
        values.put("LastModified", currentDateTime());
        getWritableDatabase().insertWithOnConflict("usuarios", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The id of a user's profile in a company: "user-profile-company". */
    public String getIdConcat(String idUsuario, int idPerfil, String empresa) {
        if (idUsuario == null || idUsuario.isEmpty())
            return "";
        return idUsuario + "-" + idPerfil + "-" + empresa;
    }

    /** A menu screen of the company: column 2 the screen Back returns to, column 4 its buttons. */
    public Cursor getPantallas(String nombre, String empresa) {
        return getReadableDatabase().rawQuery("SELECT * FROM pantallas WHERE nombre=? AND empresa=?", new String[]{nombre, empresa});
    }

    // ---------------------------------------------------------------------------------------
    // Pending records: documents waiting to be sent
    // ---------------------------------------------------------------------------------------

    /** Queues a record to send: key, JSON, kind (pedido, REC, picking...), date and mode. */
    public static void insertPending(String id, String json, String tipo, String fecha, String mode) {
        ContentValues values = new ContentValues();
        values.put("pendingCodeID", id);
        values.put("pendingData", json);
        values.put("pendingCode", tipo);
        values.put("pendingMode", mode);
        values.put("pendingDate", fecha);
        values.put("pendingEnable", "");
        shared().getWritableDatabase().insertWithOnConflict("pending", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Takes a record off the queue: key and kind, the date when given. With activity the
     * record's activity row goes too. Returns how many queued records were deleted.
     */
    public int deletePending(String id, String fecha, String tipo, String enable, boolean activity) {
        int deleted;
        if (fecha != null && !fecha.isEmpty())
            deleted = getWritableDatabase().delete("pending", "pendingCodeID=? AND pendingCode=? AND pendingDate=?", new String[]{nz(id), nz(tipo), fecha});
        else
            deleted = getWritableDatabase().delete("pending", "pendingCodeID=? AND pendingCode=?", new String[]{nz(id), nz(tipo)});
        if (activity)
            getWritableDatabase().delete("actividades", "Id=? AND tipo=?", new String[]{nz(id), nz(tipo)});
        return deleted;
    }

    /** How many queued records of a kind there are with this key. */
    public int countMovimientos(String id, String empresa, String tipo, String vendedor, boolean activity) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM pending WHERE pendingCodeID=? AND pendingCode=?", new String[]{nz(id), nz(tipo)});
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /** Replaces the JSON of a queued record. */
    public void updatePending(String id, String json) {
        ContentValues values = new ContentValues();
        values.put("pendingData", json);
        getWritableDatabase().update("pending", values, "pendingCodeID=?", new String[]{id});
    }

    /** A queued record: {JSON, mode}, both "" when there is none. */
    public static String[] getPendingData(String id) {
        Cursor cursor = shared().getReadableDatabase().rawQuery("SELECT pendingData, pendingMode FROM pending WHERE pendingCodeID=?",
                new String[]{id});
        String[] data = {"", ""};
        if (cursor.moveToFirst()) {
            data[0] = cursor.getString(0) == null ? "" : cursor.getString(0);
            data[1] = cursor.getString(1) == null ? "" : cursor.getString(1);
        }
        cursor.close();
        return data;
    }

    /** Replaces a queued client's JSON and mode. */
    public static void updatePendingClient(String id, String json, String mode) {
        ContentValues values = new ContentValues();
        values.put("pendingData", json);
        values.put("pendingMode", mode);
        shared().getWritableDatabase().update("pending", values, "pendingCodeID=?", new String[]{id});
    }

    /** The clients a vendor created that are still queued, from their JSON. */
    public ArrayList<ClienteModel> getPendingClientes(String vendedor) {
        ArrayList<ClienteModel> clients = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT pendingData FROM pending WHERE pendingCode IN ('CLI','clientes','clientewander','clientefromjson')", null);
        Gson gson = new Gson();
        while (cursor.moveToNext()) {
            try {
                ClienteModel client = gson.fromJson(cursor.getString(0), ClienteModel.class);
                if (client != null && (vendedor == null || vendedor.isEmpty() || vendedor.equals(client.getVendedor())))
                    clients.add(client);
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return clients;
    }

    /** Records an activity row (sent documents list): key, date, kind, state. */
    public void insertNotification(String id, String fecha, String tipo, String estado, boolean enviada) {
        ContentValues values = new ContentValues();
        values.put("Id", id);
        values.put("fecha", fecha);
        values.put("tipo", tipo);
        values.put("estado", estado);
        values.put("enviada", enviada ? "1" : "0");
        values.put("LastModified", currentDateTime());
        getWritableDatabase().insertWithOnConflict("actividades", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------------------------------
    // reporte: documents saved on the device (drafts and copies of what was sent)
    // ---------------------------------------------------------------------------------------

    /** Saves a document of a kind for a client: JSON, the screen that opens it, user, company. */
    public void insertReporte(String tipo, String json, String pantalla, String cliente, String usuario, String empresa) {
        deleteReporte(tipo, cliente, usuario, empresa);
        ContentValues values = new ContentValues();
        values.put("tiporeporte", tipo);
        values.put("data", json);
        values.put("pantalla", pantalla);
        values.put("cliente", cliente);
        values.put("usuario", usuario);
        values.put("empresa", empresa);
        values.put("fecha", currentDateTime());
        getWritableDatabase().insert("reporte", null, values);
    }

    /** Deletes the saved documents of a kind for a client (every client when cliente is ""). */
    public void deleteReporte(String tipo, String cliente, String usuario, String empresa) {
        if (cliente == null || cliente.isEmpty())
            getWritableDatabase().delete("reporte", "tiporeporte=? AND usuario=? AND empresa=?", new String[]{tipo, usuario, empresa});
        else
            getWritableDatabase().delete("reporte", "tiporeporte=? AND cliente=? AND usuario=? AND empresa=?",
                    new String[]{tipo, cliente, usuario, empresa});
    }

    /** A saved document of a kind for a client (by code or web id): column 0 JSON, 1 screen. */
    public Cursor queryReporte(String tipo, String cliente, String idweb, String usuario, String empresa) {
        return getReadableDatabase().rawQuery("SELECT data, pantalla, tiporeporte, cliente, data AS datareporte FROM reporte WHERE tiporeporte=? AND (cliente=? OR cliente=?) AND usuario=? AND empresa=?",
                new String[]{tipo, nz(cliente), nz(idweb), nz(usuario), nz(empresa)});
    }

    /** Every saved document for a client, with its column tiporeporte. */
    public Cursor queryReport(String cliente, String idweb, String usuario, String empresa) {
        return getReadableDatabase().rawQuery("SELECT data, pantalla, tiporeporte, cliente FROM reporte WHERE (cliente=? OR cliente=?) AND usuario=? AND empresa=?",
                new String[]{nz(cliente), nz(idweb), nz(usuario), nz(empresa)});
    }

    /** Every saved document of a user in a company: column 0 JSON, 1 the client, 2 "<kind>_<user>". */
    public Cursor queryReportesByEmpresa(String usuario, String empresa) {
        return getReadableDatabase().rawQuery("SELECT data, cliente, tiporeporte || '_' || usuario, pantalla FROM reporte WHERE usuario=? AND empresa=?",
                new String[]{nz(usuario), nz(empresa)});
    }

    /** Saves a receipt (kind "recibo") under its number, or its client when it has none. */
    public void saveReciboReporte(String json, String numero, String cliente, String usuario, String empresa) {
        insertReporte("recibo", json, numero == null || numero.isEmpty() ? "" : numero, cliente, usuario, empresa);
    }

    /** Deletes the images stored for a receipt's payments. */
    public void deleteReciboImages(ReciboModel recibo) {
        getWritableDatabase().delete("image", "recibo=?", new String[]{nz(recibo.idinterno)});
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    // ---------------------------------------------------------------------------------------
    // Clients, addresses, contacts, vendors
    // ---------------------------------------------------------------------------------------

    /** A client of the company as a model (empty when it is not stored). */
    public ClienteModel getCliente(String codigo, String empresa) {
        Cursor cursor = queryClient(codigo, empresa);
        ClienteModel client = ClienteModel.fromCursor(cursor);
        cursor.close();
        return client;
    }

    /** {name, street, phone} of a client of the company, "" each when it is not stored. */
    public String[] getClienteDatos(String codigo, String empresa) {
        Cursor cursor = queryClient(codigo, empresa);
        String[] data = {"", "", ""};
        if (cursor.moveToFirst()) {
            try {
                JSONObject json = new JSONObject(cursor.getString(1));
                data = new String[]{json.optString("nombre"), json.optString("domicilio"), json.optString("telefono")};
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return data;
    }

    /**
     * The values of a client column among the clients the user sees (the company's, or all when
     * shared), upper-cased by SQLite's UPPER as the client list's filters compare them.
     */
    public ArrayList<String> queryClientesDistinct(String column, UsuarioModel usuario, String empresa, boolean compartir, String prefijo) {
        ArrayList<String> values = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT UPPER(" + clientColumn(column) + ") FROM client WHERE (empresa=? OR ?='1')"
                + " AND " + clientColumn(column) + "<>'' ORDER BY 1", new String[]{nz(empresa), compartir ? "1" : "0"});
        while (cursor.moveToNext())
            values.add(cursor.getString(0));
        cursor.close();
        return values;
    }

    /**
     * The values of a client column, upper-cased as queryClientesDistinct lists them, and for each
     * those of a second one (provincia to localidades...).
     */
    public LinkedHashMap<String, ArrayList<String>> queryClientesAgrupados(String column, String second, UsuarioModel usuario, String empresa,
            boolean compartir, String prefijo) {
        LinkedHashMap<String, ArrayList<String>> groups = new LinkedHashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT UPPER(" + clientColumn(column) + "), " + clientColumn(second)
                        + " FROM client WHERE (empresa=? OR ?='1') AND " + clientColumn(column) + "<>'' ORDER BY 1, 2",
                new String[]{nz(empresa), compartir ? "1" : "0"});
        while (cursor.moveToNext()) {
            if (!groups.containsKey(cursor.getString(0)))
                groups.put(cursor.getString(0), new ArrayList<String>());
            if (cursor.getString(1) != null && !cursor.getString(1).isEmpty())
                groups.get(cursor.getString(0)).add(cursor.getString(1));
        }
        cursor.close();
        return groups;
    }

    /** A client column the filters may name; anything else is the client's code. */
    private String clientColumn(String column) {
        return hasColumn("client", column) ? column : "clientID";
    }

    /** The account documents of a client in the tours (giras) of the user. */
    public Cursor getComprobantesByGira(String usuario, String cliente, String empresa) {
        return getReadableDatabase().rawQuery("SELECT c.* FROM comprobantes c JOIN girasclientes g ON g.clienteid=c.cliente AND g.empresa=c.empresa"
                        + " JOIN giras ON giras.girasid=g.girasid WHERE giras.userid=? AND c.cliente=? AND c.empresa=?",
                new String[]{nz(usuario), nz(cliente), nz(empresa)});
    }

    /** A delivery address by code, as a model (null when it is not stored). */
    public modelos.DomicilioEntregaModel getAddress(String codigo) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT AddressData FROM address WHERE AddressID=?", new String[]{nz(codigo)});
        modelos.DomicilioEntregaModel address = null;
        if (cursor.moveToFirst()) {
            try {
                address = new Gson().fromJson(cursor.getString(0), modelos.DomicilioEntregaModel.class);
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return address;
    }

    /** A client's delivery address as text: "street - locality", "" when it is not stored. */
    public String getAddressDescription(String codigo, String cliente, String empresa) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT AddressData FROM address WHERE AddressID=? AND cliente=?",
                new String[]{nz(codigo), nz(cliente)});
        String text = "";
        if (cursor.moveToFirst()) {
            String street = jsonValue(cursor.getString(0), "domicilio", "");
            String locality = jsonValue(cursor.getString(0), "localidad", "");
            text = locality.isEmpty() ? street : street + " - " + locality;
        }
        cursor.close();
        return text;
    }

    /** A client of the company (by code or web id): column 0 its code, 1 its JSON. */
    public Cursor queryClient(String codigo, String empresa) {
        return getReadableDatabase().rawQuery("SELECT clientID, clientData FROM client WHERE (clientID=? OR idweb=?) AND empresa=?",
                new String[]{nz(codigo), nz(codigo), nz(empresa)});
    }

    /** The clients of a tour (giras) of the company: column 0 code, 1 JSON. */
    public Cursor getGiraClients(String gira, String empresa) {
        return getReadableDatabase().rawQuery("SELECT c.clientID as _id, c.clientData as data FROM client c JOIN girasclientes g ON g.clienteid=c.clientID AND g.empresa=c.empresa WHERE g.girasid=? AND c.empresa=?",
                new String[]{nz(gira), nz(empresa)});
    }

    /** Clients created on the device (code starting with the prefix), not yet on the server. */
    public ArrayList<ClienteModel> getClientesLocales(String prefijo) {
        ArrayList<ClienteModel> clients = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT clientData FROM client WHERE clientID LIKE ?", new String[]{nz(prefijo) + "%"});
        Gson gson = new Gson();
        while (cursor.moveToNext()) {
            try {
                clients.add(gson.fromJson(cursor.getString(0), ClienteModel.class));
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return clients;
    }

    /** Writes a client's coordinates into its lat and lon columns. */
    public void updateClientLocation(String codigo, String empresa, String lat, String lon) {
        ContentValues values = new ContentValues();
        values.put("lat", lat);
        values.put("lon", lon);
        getWritableDatabase().update("client", values, "clientID=? AND empresa=?", new String[]{codigo, empresa});
    }

    /** A client's delivery addresses: each one's JSON fields. */
    public ArrayList<HashMap<String, String>> getDomicilios(String cliente, String empresa) {
        ArrayList<HashMap<String, String>> addresses = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT AddressID, AddressData FROM address WHERE cliente=? AND empresa=?",
                new String[]{nz(cliente), nz(empresa)});
        while (cursor.moveToNext()) {
            HashMap<String, String> address = new HashMap<>();
            address.put("codigo", cursor.getString(0));
            try {
                JSONObject json = new JSONObject(cursor.getString(1));
                java.util.Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    address.put(key, json.optString(key));
                }
            } catch (Exception ignored) {
            }
            addresses.add(address);
        }
        cursor.close();
        return addresses;
    }

    /** The company's delivery addresses of a client: column 0 code, 1 JSON (DomicilioEntregaModel.filterByCliente). */
    public Cursor queryDomicilios(String empresa, String cliente) {
        return getReadableDatabase().rawQuery("SELECT AddressID, AddressData FROM address WHERE empresa=? AND cliente=?",
                new String[]{nz(empresa), nz(cliente)});
    }

    /** A client's contacts (with tipo 1, phones, only when calling). */
    public ArrayList<modelos.ContactoModel> getContactos(String cliente, String empresa, boolean soloTelefonos) {
        ArrayList<modelos.ContactoModel> contacts = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Data FROM contacto WHERE cliente=? AND empresa=?" + (soloTelefonos ? " AND tipo='1'" : ""),
                new String[]{nz(cliente), nz(empresa)});
        Gson gson = new Gson();
        while (cursor.moveToNext()) {
            try {
                contacts.add(gson.fromJson(cursor.getString(0), modelos.ContactoModel.class));
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return contacts;
    }

    /** A vendor (tipo 4) or carrier of the company by code or e-mail: column 0 its JSON. */
    public Cursor queryVendorOrTranspor(String codigo, int tipo, String empresa) {
        if (tipo == 4)
            return getReadableDatabase().rawQuery("SELECT Data, Id FROM vendor WHERE (Id=? OR mail=?) AND empresa=?",
                    new String[]{nz(codigo), nz(codigo), nz(empresa)});
        return getReadableDatabase().rawQuery("SELECT Data, Id FROM transpor WHERE Id=? AND empresa=?", new String[]{nz(codigo), nz(empresa)});
    }

    /** The vendor code of a user (by code or e-mail), the given code when none. */
    public String getUserCode(String codigo) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Id FROM vendor WHERE Id=? OR mail=? LIMIT 1", new String[]{nz(codigo), nz(codigo)});
        String code = cursor.moveToFirst() ? cursor.getString(0) : codigo;
        cursor.close();
        return code;
    }

    /** A vendor's name, "" when unknown; with allCompanies any company's vendor. */
    public String getNombreVendedor(String codigo, String empresa, boolean allCompanies) {
        Cursor cursor = allCompanies
                ? getReadableDatabase().rawQuery("SELECT Data FROM vendor WHERE Id=?", new String[]{nz(codigo)})
                : getReadableDatabase().rawQuery("SELECT Data FROM vendor WHERE Id=? AND empresa=?", new String[]{nz(codigo), nz(empresa)});
        String name = "";
        if (cursor.moveToFirst()) {
            try {
                name = new JSONObject(cursor.getString(0)).optString("nombre", "");
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return name;
    }

    /** The user's code as printed on documents: the vendor code for vendors (role 4), else the id. */
    public String formatCodigo(Context context, String rol, String id, String empresa) {
        return id == null ? "" : id;
    }

    /** The names in a list table (provincias2, localidad, listas, diasvisi), the company's where it keeps one. */
    public ArrayList<String> getLista(String table, String empresa) {
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = hasColumn(table, "empresa")
                ? getReadableDatabase().rawQuery("SELECT * FROM " + tableName(table) + " WHERE empresa=?", new String[]{nz(empresa)})
                : getReadableDatabase().rawQuery("SELECT * FROM " + tableName(table), null);
        while (cursor.moveToNext())
            names.add(jsonValue(cursor.getString(1), "nombre", cursor.getString(0)));
        cursor.close();
        return names;
    }

    /** The names of the representatives (zones) the clients are filtered by. */
    public ArrayList<String> getRepresentantes() {
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = getTableRows("representantes");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    names.add(new JSONObject(cursor.getString(1)).optString("nombre", cursor.getString(0)));
                } catch (Exception e) {
                    names.add(cursor.getString(0));
                }
            }
            cursor.close();
        }
        return names;
    }

    /** The company's sale conditions: column 0 code, 1 JSON. */
    public Cursor getConditions(String empresa) {
        return getReadableDatabase().rawQuery("SELECT * FROM condition WHERE empresa=?", new String[]{nz(empresa)});
    }

    /** The company's sale conditions as JSON texts. */
    public ArrayList<String> getCondicionVenta(String empresa) {
        ArrayList<String> conditions = new ArrayList<>();
        Cursor cursor = getConditions(empresa);
        while (cursor.moveToNext())
            conditions.add(cursor.getString(1));
        cursor.close();
        return conditions;
    }

    /** The description of a VAT category (tiposres JSON "descripcion"); the code when unknown. */
    public String getTipoRes(String codigo) {
        Cursor cursor = getTableRowById(codigo, "tiposres");
        String description = codigo;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    JSONObject json = new JSONObject(cursor.getString(1));
                    description = json.optString("nombre", json.optString("descripcion", codigo));
                } catch (Exception ignored) {
                }
            }
            cursor.close();
        }
        return description;
    }

    /**
     * The company's default price list: {code, version, company, currency}
     * (LISTADEFECTO, the first listas row otherwise).
     */
    public String[] getListaDefault(String empresa) {
        String[] lista = {"", "", "", ""};
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Data FROM listas WHERE empresa=?", new String[]{nz(empresa)});
        String wanted = getConfigValue("LISTADEFECTO", empresa);
        while (cursor.moveToNext()) {
            try {
                JSONObject json = new JSONObject(cursor.getString(0));
                if (lista[0].isEmpty() || json.optString("codigo").equals(wanted)) {
                    lista = new String[]{json.optString("codigo"), json.optString("version"), json.optString("empresa", empresa),
                            json.optString("moneda")};
                }
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return lista;
    }

    /** The price lists a client may use: {names, codes, versions, companies} (parallel lists). */
    public Object[] getListasOpcionales(String empresa) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> versions = new ArrayList<>();
        ArrayList<String> companies = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Data FROM listas WHERE empresa=?", new String[]{nz(empresa)});
        while (cursor.moveToNext()) {
            try {
                JSONObject json = new JSONObject(cursor.getString(0));
                names.add(json.optString("nombre", json.optString("codigo")));
                codes.add(json.optString("codigo"));
                versions.add(json.optString("version"));
                companies.add(json.optString("empresa", empresa));
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return new Object[]{names, codes, versions, companies};
    }

    /** A client's account documents, of the company when given, of a summary when given. */
    public Cursor getComprobantes(String cliente, String empresa, String resumen) {
        String sql = "SELECT * FROM comprobantes WHERE cliente=?";
        ArrayList<String> args = new ArrayList<>();
        args.add(nz(cliente));
        if (empresa != null && !empresa.isEmpty()) {
            sql += " AND empresa=?";
            args.add(empresa);
        }
        if (resumen != null && !resumen.isEmpty()) {
            sql += " AND resumen=?";
            args.add(resumen);
        }
        return getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
    }

    /** Deletes a client's account documents (before storing the server's current ones). */
    public void deleteComprobantesByCliente(String cliente) {
        getWritableDatabase().delete("comprobantes", "cliente=?", new String[]{nz(cliente)});
    }

    /** The receipts saved on the device for a client of the company. */
    public ArrayList<ReciboModel> getRecibos(String empresa, ClienteModel cliente) {
        ArrayList<ReciboModel> recibos = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM reporte WHERE tiporeporte='recibo' AND empresa=? AND cliente=?",
                new String[]{nz(empresa), nz(cliente.getIdentificador())});
        Gson gson = new Gson();
        while (cursor.moveToNext()) {
            try {
                recibos.add(gson.fromJson(cursor.getString(0), ReciboModel.class));
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return recibos;
    }

    /** The client data read from a QR code: {url, dato1..dato6}. */
    public Cursor getQrByUrl(String url) {
        return getReadableDatabase().rawQuery("SELECT * FROM qrclientes WHERE url=?", new String[]{nz(url)});
    }

    /** Keeps the client data read from a QR code. */
    public void insertQrRecord(String url, String dato1, String dato2, String dato3, String dato4, String dato5, String dato6) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("dato1", dato1);
        values.put("dato2", dato2);
        values.put("dato3", dato3);
        values.put("dato4", dato4);
        values.put("dato5", dato5);
        values.put("dato6", dato6);
        getWritableDatabase().insertWithOnConflict("qrclientes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------------------------------
    // Banks and MercadoPago
    // ---------------------------------------------------------------------------------------

    /** The company's banks: column 0 code, 1 name. */
    public Cursor getBancos(String empresa) {
        return getReadableDatabase().rawQuery("SELECT Id, nombre FROM bancos WHERE empresa=? ORDER BY nombre", new String[]{nz(empresa)});
    }

    /** A bank of the company by code: column 0 code, 1 name. */
    public Cursor getBancos(String codigo, String empresa) {
        return getReadableDatabase().rawQuery("SELECT Id, nombre FROM bancos WHERE Id=? AND empresa=?", new String[]{nz(codigo), nz(empresa)});
    }

    /** The user's MercadoPago accounts in the company: columns id, name, user, company, tokens... */
    public Cursor getMercadoPagoAccounts(UsuarioModel usuario) {
        return getReadableDatabase().rawQuery("SELECT * FROM mercadopago WHERE empresa=? OR empresa=''", new String[]{nz(usuario.getPermisos().codigoempresa)});
    }

    /** One MercadoPago account of the user's company. */
    public Cursor getMercadoPago(String cuenta, UsuarioModel usuario) {
        return getReadableDatabase().rawQuery("SELECT * FROM mercadopago WHERE id=? AND (empresa=? OR empresa='')",
                new String[]{nz(cuenta), nz(usuario.getPermisos().codigoempresa)});
    }

    /** Keeps a MercadoPago account created from the app: number, holder's name and surname, company, e-mail... */
    public void insertMercadoPago(String id, String nombre, String apellido, String empresa, String mail, String telefono, String documento,
            String password) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("accesstoken", "");
        values.put("publickey", "");
        values.put("empresa", nz(empresa));
        values.put("nombre", (nz(nombre) + " " + nz(apellido)).trim());
        values.put("client_id", "");
        values.put("client_secret", "");
        values.put("descripcion", nz(mail));
        getWritableDatabase().insertWithOnConflict("mercadopago", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores a MercadoPago account's name, alias, credentials; the account is added to the company when it is new. */
    public void updateMercadoPago(String id, String nombre, String alias, String clientId, String publicKey, String accessToken,
            String clientSecret, String empresa) {
        ContentValues values = new ContentValues();
        values.put("nombre", nombre);
        values.put("descripcion", alias);
        values.put("client_id", clientId);
        values.put("publickey", publicKey);
        values.put("accesstoken", accessToken);
        values.put("client_secret", clientSecret);
        if (getWritableDatabase().update("mercadopago", values, "id=?", new String[]{nz(id)}) == 0) {
            values.put("id", id);
            values.put("empresa", nz(empresa));
            getWritableDatabase().insert("mercadopago", null, values);
        }
    }

    /** Keeps a QR code created for a store: id, company, store, image, name, external id, MercadoPago id. */
    public void insertMpQr(String id, String empresa, String local, String img, String nombre, String externalId, String idmp) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("empresa", empresa);
        values.put("idlocal", local);
        values.put("img", img);
        values.put("name", nombre);
        values.put("external_id", externalId);
        values.put("idmp", idmp);
        getWritableDatabase().insertWithOnConflict("mpqr", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stores (locales) of a MercadoPago account. */
    public Cursor queryMpLocales(String cuenta, UsuarioModel usuario) {
        return getReadableDatabase().rawQuery("SELECT * FROM mplocales WHERE cuenta=? AND empresa=?",
                new String[]{nz(cuenta), nz(usuario.getPermisos().codigoempresa)});
    }

    /** Keeps a store created on MercadoPago. */
    public void insertMpLocal(String id, String cuenta, String sucursal, String nombre, String storeId) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("cuenta", cuenta);
        values.put("sucursal", sucursal);
        values.put("nombre", nombre);
        values.put("store_id", storeId);
        Cursor account = getReadableDatabase().rawQuery("SELECT empresa FROM mercadopago WHERE id=?", new String[]{nz(cuenta)});
        values.put("empresa", account.moveToFirst() ? account.getString(0) : "");
        account.close();
        getWritableDatabase().insertWithOnConflict("mplocales", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------------------------------
    // Tasks
    // ---------------------------------------------------------------------------------------

    /** A new code for a task made on the device: the time, to the millisecond. */
    public String nuevoCodigo() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    /** The company's task types, active ones only when activo is "1": column 0 code, 1 JSON. */
    public Cursor getTiposTarea(String empresa, String activo) {
        if (activo == null || activo.isEmpty())
            return getReadableDatabase().rawQuery("SELECT * FROM tipostareas WHERE empresa=?", new String[]{nz(empresa)});
        return getReadableDatabase().rawQuery("SELECT * FROM tipostareas WHERE empresa=? AND (activo=? OR activo='')",
                new String[]{nz(empresa), activo});
    }

    /** The company's task types for filters: {names, HashMap code to name}. */
    public Object[] getTiposTarea(String empresa) {
        return namesAndCodes(getTiposTarea(empresa, ""));
    }

    /** The company's task states: {names, ArrayList of TareasEstadosModel}. */
    public Object[] getEstadosTarea(String empresa) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<modelos.TareasEstadosModel> states = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Id, Data FROM tareasestados WHERE empresa=?", new String[]{nz(empresa)});
        while (cursor.moveToNext()) {
            String name = jsonValue(cursor.getString(1), "nombre", cursor.getString(0));
            names.add(name);
            states.add(new modelos.TareasEstadosModel(cursor.getString(0), name));
        }
        cursor.close();
        return new Object[]{names, states};
    }

    /** The name of a task type of the company, "" when unknown. */
    public String getTipoNombre(String tipo, String cliente, String empresa) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Data FROM tipostareas WHERE Id=? AND empresa=?", new String[]{nz(tipo), nz(empresa)});
        String name = cursor.moveToFirst() ? jsonValue(cursor.getString(0), "nombre", "") : "";
        cursor.close();
        return name;
    }

    /** The states of a task type of the company: column 0 code, 1 JSON. */
    public Cursor queryTareasEstados(String empresa, String tipo) {
        return getReadableDatabase().rawQuery("SELECT * FROM tareasestados WHERE empresa=? AND (tipo=? OR tipo='')", new String[]{nz(empresa), nz(tipo)});
    }

    /** The form fields of a task type of the company: column 0 code, 1 JSON. */
    public Cursor getTareasFormByTipo(String empresa, String tipo) {
        return getReadableDatabase().rawQuery("SELECT * FROM tareasform WHERE empresa=? AND tipo=?", new String[]{nz(empresa), nz(tipo)});
    }

    /** A user's task of the company by code: column 0 code, 1 JSON. */
    public Cursor queryTareas(String empresa, String usuario, String id) {
        return getReadableDatabase().rawQuery("SELECT * FROM tareas WHERE empresa=? AND (usuario=? OR usuario='') AND Id=?",
                new String[]{nz(empresa), nz(usuario), nz(id)});
    }

    private Object[] namesAndCodes(Cursor cursor) {
        ArrayList<String> names = new ArrayList<>();
        HashMap<String, String> codes = new HashMap<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = jsonValue(cursor.getString(1), "nombre", cursor.getString(0));
                names.add(name);
                codes.put(cursor.getString(0), name);
            }
            cursor.close();
        }
        return new Object[]{names, codes};
    }

    private static String jsonValue(String json, String field, String fallback) {
        try {
            return new JSONObject(json).optString(field, fallback);
        } catch (Exception e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Reasons: delivery, return, no purchase
    // ---------------------------------------------------------------------------------------

    /** The company's delivery reasons: column 0 id, 1 description. */
    public Cursor getDeliveryReasons(String empresa) {
        return getReadableDatabase().rawQuery("SELECT id, descripcion FROM motivosentrega WHERE empresa=?", new String[]{nz(empresa)});
    }

    public void insertDeliveryReason(String id, String descripcion, String empresa) {
        insertReason("motivosentrega", "descripcion", id, descripcion, empresa);
    }

    /** The company's return reasons: column 0 id, 1 name. */
    public Cursor getReturnReasons(String empresa) {
        return getReadableDatabase().rawQuery("SELECT id, nombre FROM motivosdevolucion WHERE empresa=?", new String[]{nz(empresa)});
    }

    public void insertReturnReason(String id, String nombre, String empresa) {
        insertReason("motivosdevolucion", "nombre", id, nombre, empresa);
    }

    /** The company's no-purchase reasons: column 0 id, 1 name. */
    public Cursor getNoPurchaseReasons(String empresa) {
        return getReadableDatabase().rawQuery("SELECT id, nombre FROM motivosnocompra WHERE empresa=?", new String[]{nz(empresa)});
    }

    public void insertMotivoNoCompra(String id, String nombre, String empresa) {
        insertReason("motivosnocompra", "nombre", id, nombre, empresa);
    }

    private void insertReason(String table, String column, String id, String text, String empresa) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put(column, text);
        values.put("empresa", empresa);
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------------------------------
    // Favourites and notifications
    // ---------------------------------------------------------------------------------------

    /** A favourite menu action of the user in the company. */
    public Cursor getFavoritos(String accion, String empresa, UsuarioModel usuario) {
        return getReadableDatabase().rawQuery("SELECT * FROM favorito WHERE accion=? AND empresa=? AND usuario=?",
                new String[]{nz(accion), nz(empresa), nz(usuario.getIdUsuario())});
    }

    /**
     * The user's favourites in the company: id, accion, padre, posicion, empresa, usuario, color,
     * titulo, tit_c; by title text, within the given parents (kept in lower case), ordered by position (sortMode 0),
     * position descending (1), title (2) or title descending (3).
     */
    public Cursor queryFavoritos(String texto, int sortMode, List<String> padres, UsuarioModel usuario) {
        ArrayList<String> args = new ArrayList<>();
        String sql = "SELECT * FROM favorito WHERE empresa=? AND usuario=?";
        args.add(nz(usuario.getPermisos().codigoempresa));
        args.add(nz(usuario.getIdUsuario()));
        if (texto != null && !texto.isEmpty()) {
            sql += " AND titulo LIKE ?";
            args.add("%" + texto + "%");
        }
        if (padres != null && !padres.isEmpty()) {
            StringBuilder in = new StringBuilder();
            for (String padre : padres) {
                in.append(in.length() == 0 ? "?" : ",?");
                args.add(padre.toLowerCase());
            }
            sql += " AND padre IN (" + in + ")";
        }
        String order = sortMode == 1 ? "CAST(posicion AS INTEGER) DESC" : sortMode == 2 ? "titulo ASC" : sortMode == 3 ? "titulo DESC" : "CAST(posicion AS INTEGER)";
        return getReadableDatabase().rawQuery(sql + " ORDER BY " + order, args.toArray(new String[0]));
    }

    /** Loads the user's favourites from the server into favorito (FavoritesLoadListener). */
    public void syncFavorites(Context activity, UsuarioModel usuario) {
        dialogs.ProgressWaitDialog dialog = new dialogs.ProgressWaitDialog(activity, "Cargando favoritos", false);
        dialog.show();
        AppController.getInstance().addToRequestQueue(new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                favoritesUrl("/apph/get/favoritos", usuario), new FavoritesLoadListener(this, dialog, usuario), new FavoritesErrorListener(this)));
    }

    public void insertFavorito(String accion, String padre, String posicion, String empresa, String usuario, String color, String titulo) {
        ContentValues values = new ContentValues();
        values.put("accion", accion);
        values.put("padre", padre);
        values.put("posicion", posicion);
        values.put("empresa", empresa);
        values.put("usuario", usuario);
        values.put("color", color);
        values.put("titulo", titulo);
        getWritableDatabase().insert("favorito", null, values);
    }

    public void updateFavoritePosition(String id, String posicion) {
        ContentValues values = new ContentValues();
        values.put("posicion", posicion);
        getWritableDatabase().update("favorito", values, "id=?", new String[]{nz(id)});
    }

    /** Adds a menu action to the user's favourites on the server, then here (FavoriteAddListener). */
    public void syncFavorito(String accion, String padre, UsuarioModel usuario, ImageView star, boolean notify, String color, String titulo) {
        String url = favoritesUrl("/apph/add/favoritos", usuario) + "&accion=" + android.net.Uri.encode(accion)
                + "&padre=" + android.net.Uri.encode(padre) + "&color=" + android.net.Uri.encode(color)
                + "&titulo=" + android.net.Uri.encode(titulo);
        AppController.getInstance().addToRequestQueue(new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, url,
                new FavoriteAddListener(this, accion, padre, usuario, color, titulo, star, notify), new FavoriteAddErrorListener(this)));
    }

    /** Removes a menu action from the user's favourites on the server, then here. */
    public void deleteFavoritos(String accion, UsuarioModel usuario, ImageView star, boolean notify) {
        String url = favoritesUrl("/apph/delete/favoritos", usuario) + "&accion=" + android.net.Uri.encode(accion);
        AppController.getInstance().addToRequestQueue(new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, url,
                new FavoriteRemoveListener(this, accion, usuario, star, notify), new FavoriteRemoveErrorListener(this)));
    }

    private String favoritesUrl(String path, UsuarioModel usuario) {
        String server = "";
        Cursor cursor = getAppMaster("SERVER");
        if (cursor.moveToFirst() && cursor.getString(3) != null)
            server = cursor.getString(3);
        cursor.close();
        return server + path + "?authorization=" + HelperApp.getAuthorization(context) + "&mac=" + nz(usuario.getMac())
                + "&id=" + nz(usuario.getIdUsuario()) + "&empresa=" + nz(usuario.getPermisos().codigoempresa)
                + "&usuario=" + nz(usuario.getIdUsuario());
    }

    /**
     * The order authorisations notified to the user (autorizaciones, every column in order): by
     * text in title, subtitle or client name (exact with exacto), within the chosen clients,
     * vendors and companies; newest first, oldest first when orden is "1".
     */
    public Cursor getNotificaciones(UsuarioModel usuario, String orden, String texto, boolean exacto, List<String> clientes,
            List<String> vendedores, List<String> empresas) {
        StringBuilder sql = new StringBuilder("SELECT * FROM autorizaciones WHERE idusuario=?");
        ArrayList<String> args = new ArrayList<>();
        args.add(nz(usuario.getIdUsuario()));
        if (texto != null && !texto.isEmpty()) {
            String like = exacto ? texto : "%" + texto + "%";
            sql.append(" AND (title LIKE ? OR subtitle LIKE ? OR nombrecliente LIKE ?)");
            args.add(like);
            args.add(like);
            args.add(like);
        }
        inFilter(sql, args, "idcliente", clientes, true);
        inFilter(sql, args, "idvendedor", vendedores, true);
        inFilter(sql, args, "empresa", empresas, true);
        sql.append(" ORDER BY autorizacionID ").append("1".equals(orden) ? "ASC" : "DESC");
        return getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    // ---------------------------------------------------------------------------------------
    // Campaigns, images, catalogue
    // ---------------------------------------------------------------------------------------

    /** The image of a campaign (its JSON "imagen"), "" when none. */
    public String getCampaignImage(String campana) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Data FROM campana WHERE campanaid=? OR Id=? LIMIT 1", new String[]{nz(campana), nz(campana)});
        String image = cursor.moveToFirst() ? jsonValue(cursor.getString(0), "imagen", "") : "";
        cursor.close();
        return image;
    }

    /** A promotion by id, from its JSON (null when it is not stored). */
    public modelos.PromocionModel getPromocion(String id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Data FROM promociones WHERE id=?", new String[]{nz(id)});
        modelos.PromocionModel promo = null;
        if (cursor.moveToFirst()) {
            try {
                promo = new Gson().fromJson(cursor.getString(0), modelos.PromocionModel.class);
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return promo;
    }

    /**
     * Whether a promotion of the company is active today for a client of this category and zone
     * (a promotion with no promocli rows is for every client).
     */
    public boolean hasActivePromocion(String id, String categoria, String zona, String empresa) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM promociones promo WHERE promo.id=? AND promo.empresa=? AND promo.activo='1'"
                        + " AND ? BETWEEN promo.desde AND promo.hasta AND (NOT EXISTS (SELECT 1 FROM promocli WHERE idpromo=promo.id)"
                        + " OR EXISTS (SELECT 1 FROM promocli WHERE idpromo=promo.id AND (categoria=? OR categoria='') AND (zona=? OR zona='')))",
                new String[]{nz(id), nz(empresa), currentDate(), nz(categoria), nz(zona)});
        boolean active = cursor.moveToFirst();
        cursor.close();
        return active;
    }

    /** The estprodped row of a client's product (from the row's JSON): column 0 its row number. */
    public Cursor queryEstProdPedido(String json) {
        JSONObject row;
        try {
            row = new JSONObject(json);
        } catch (Exception e) {
            row = new JSONObject();
        }
        return getReadableDatabase().rawQuery("SELECT Id, cliente, producto FROM estprodped WHERE cliente=? AND producto=? AND empresa=?",
                new String[]{row.optString("cliente"), row.optString("producto"), row.optString("empresa")});
    }

    /** {the client's quantity of the product (estprodped), the product's sales promotion (promventas)}. */
    public String[] loadPromVentas(String producto, String cliente) {
        String[] values = {"", ""};
        Cursor cursor = getReadableDatabase().rawQuery("SELECT cantidad FROM estprodped WHERE producto=? AND cliente=?", new String[]{nz(producto), nz(cliente)});
        if (cursor.moveToFirst() && cursor.getString(0) != null)
            values[0] = cursor.getString(0);
        cursor.close();
        cursor = getReadableDatabase().rawQuery("SELECT cantidad FROM promventas WHERE Id=?", new String[]{nz(producto)});
        if (cursor.moveToFirst() && cursor.getString(0) != null)
            values[1] = cursor.getString(0);
        cursor.close();
        return values;
    }

    /** Every product variation. */
    public ArrayList<modelos.VariacionModel> getVariaciones() {
        ArrayList<modelos.VariacionModel> variations = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Data FROM variaciones", null);
        Gson gson = new Gson();
        while (cursor.moveToNext()) {
            try {
                variations.add(gson.fromJson(cursor.getString(0), modelos.VariacionModel.class));
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return variations;
    }

    /** The company's suppliers: column 0 code, 1 JSON. */
    public Cursor queryProveedores(String empresa) {
        return getReadableDatabase().rawQuery("SELECT * FROM proveedores WHERE empresa=?", new String[]{nz(empresa)});
    }

    // ---------------------------------------------------------------------------------------
    // Products, prices and stock
    // ---------------------------------------------------------------------------------------

    /**
     * The columns every product query returns (ProductModel.parseCursor): 0 the product's JSON,
     * 1 its price JSON in the client's list, 2 its stock JSON, 3 discount, 4 price date, 5 stock
     * date, 6 quantity, 7 one, 8 name, 9-12 zero, 13 the client's discount, 14 the client's price;
     * then how many promotions take the product in (promodtoauto by its discount group, promodpa,
     * promoorigen, promodestino), which mark it as in promotion.
     */
    private static final String PRODUCT_COLUMNS = "SELECT p.productData as data1, COALESCE(l.DlistaprData, '{}') as data2,"
            + " COALESCE(s.StockData, '{}') as data3, 0 as descuento, l.DlistaprLastModified as fecmodpre,"
            + " s.StockLastModified as fecmodsto, 0 as cantidad, 1, p.detalle, 0, 0, 0, 0, dcli.descuento as descli,"
            + " dlistacli.precio as precli, (SELECT COUNT(*) FROM promodtoauto d JOIN product g ON g.grupo_dto=d.grupo AND d.grupo<>''"
            + " WHERE g.productID=p.productID) as promodtoauto,"
            + " (SELECT COUNT(*) FROM promodpa WHERE codigo=p.productID) as promoddpa,"
            + " (SELECT COUNT(*) FROM promoorigen WHERE cod=p.productID) as promoorig,"
            + " (SELECT COUNT(*) FROM promodestino WHERE cod=p.productID) as promodest FROM product p"
            + " LEFT JOIN dlistapr l ON l.DlistaprID3=p.productID AND l.DlistaprID=? AND l.empresa=p.empresa"
            + " LEFT JOIN stock s ON s.StockID=p.productID AND s.empresa=p.empresa"
            + " LEFT JOIN dtocli dcli ON dcli.codigo=p.productID AND dcli.cliente=?"
            + " LEFT JOIN dlistaprcli dlistacli ON dlistacli.codigo=p.productID AND dlistacli.cliente=?";

    private static String[] productArgs(ClienteModel client) {
        if (client == null)
            return new String[]{"", "", ""};
        return new String[]{nz(client.getListapre()), nz(client.getIdentificador()), nz(client.getIdentificador())};
    }

    private static String[] concat(String[] first, List<String> rest) {
        String[] all = new String[first.length + rest.size()];
        System.arraycopy(first, 0, all, 0, first.length);
        for (int i = 0; i < rest.size(); i++)
            all[first.length + i] = rest.get(i);
        return all;
    }

    /** A product of the company with its price in the client's list (null client: no list). */
    public Cursor getProductForClient(ClienteModel client, String codigo, boolean soloDestacados, String empresa) {
        ArrayList<String> args = new ArrayList<>();
        args.add(nz(codigo));
        String sql = PRODUCT_COLUMNS + " WHERE p.productID=?";
        if (empresa != null && !empresa.isEmpty()) {
            sql += " AND p.empresa=?";
            args.add(empresa);
        }
        if (soloDestacados)
            sql += " AND p.estrella='1'";
        return getReadableDatabase().rawQuery(sql + " GROUP BY p.productID", concat(productArgs(client), args));
    }

    /** A product's price for the client: 0 the price JSON, 1 the client's discount, 2 its price. */
    public Cursor getClientPricing(ClienteModel client, String codigo, String empresa) {
        return getReadableDatabase().rawQuery("SELECT COALESCE(l.DlistaprData, '{}'), dcli.descuento, dlistacli.precio FROM product p"
                        + " LEFT JOIN dlistapr l ON l.DlistaprID3=p.productID AND l.DlistaprID=? AND l.empresa=p.empresa"
                        + " LEFT JOIN dtocli dcli ON dcli.codigo=p.productID AND dcli.cliente=?"
                        + " LEFT JOIN dlistaprcli dlistacli ON dlistacli.codigo=p.productID AND dlistacli.cliente=?"
                        + " WHERE p.productID=? AND p.empresa=?",
                concat(productArgs(client), java.util.Arrays.asList(nz(codigo), nz(empresa))));
    }

    /** The product a barcode stands for: {product code, quantity}; the code itself when unknown. */
    public String[] getCodBarraData(String codigo, String empresa) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT codigo, Data FROM codbarra WHERE Id=? AND (empresa=? OR empresa='')",
                new String[]{nz(codigo), nz(empresa)});
        String[] data = null;
        if (cursor.moveToFirst())
            data = new String[]{cursor.getString(0), jsonValue(cursor.getString(1), "cantidad", "1")};
        cursor.close();
        if (data == null) {
            cursor = getReadableDatabase().rawQuery("SELECT productID FROM product WHERE (codbarra=? OR cod_alfa=?) AND empresa=?",
                    new String[]{nz(codigo), nz(codigo), nz(empresa)});
            data = cursor.moveToFirst() ? new String[]{cursor.getString(0), "1"} : new String[]{codigo, "1"};
            cursor.close();
        }
        return data;
    }

    private static final String[] FILTER_COLUMNS = {"rubro", "subrubro", "filtroa", "filtrob", "prove"};

    /**
     * The values of two product columns (0 rubro, 1 subrubro, 2 filtroa, 3 filtrob, 4 prove)
     * among the company's products: {first's values, second's values, map first to seconds}.
     */
    public ArrayList getRubroFilters(ClienteModel client, int first, int second, String empresa) {
        String a = FILTER_COLUMNS[first], b = FILTER_COLUMNS[second];
        LinkedHashSet<String> firsts = new LinkedHashSet<>(), seconds = new LinkedHashSet<>();
        LinkedHashMap<String, List<String>> tree = new LinkedHashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT " + a + ", " + b + " FROM product WHERE empresa=? AND mostrar<>'0' ORDER BY " + a + ", " + b,
                new String[]{nz(empresa)});
        while (cursor.moveToNext()) {
            String x = nz(cursor.getString(0)), y = nz(cursor.getString(1));
            if (!x.isEmpty()) {
                firsts.add(x);
                if (!tree.containsKey(x))
                    tree.put(x, new ArrayList<String>());
                if (!y.isEmpty() && !tree.get(x).contains(y))
                    tree.get(x).add(y);
            }
            if (!y.isEmpty())
                seconds.add(y);
        }
        cursor.close();
        ArrayList result = new ArrayList();
        result.add(new ArrayList<>(firsts));
        result.add(new ArrayList<>(seconds));
        result.add(tree);
        return result;
    }

    /**
     * A page of 50 of the company's products with the client's prices, filtered: {Integer the
     * number of matching products, Cursor the page (PRODUCT_COLUMNS)}.
     */
    public ArrayList<Object> queryProducts(ClienteModel client, int offset, List<?> filtros, String texto, boolean conStock,
            boolean conDescuento, boolean conDespreaut, List<?> rubros, List<?> subrubros, List<?> especies, List<?> subespecies,
            List<?> proveedores, String masComprados, boolean filtroRubro, boolean filtroSubrubro, boolean filtroEspecie,
            boolean filtroSubespecie, boolean filtroProveedor, boolean paginar, String extra1, String extra2,
            boolean soloFavoritos, boolean soloDestacados, String extra3, String empresa, int modoBusqueda, String orden) {
        return queryProducts(PRODUCT_COLUMNS, client, offset, filtros, texto, conStock, conDescuento, conDespreaut, rubros, subrubros,
                especies, subespecies, proveedores, masComprados, filtroRubro, filtroSubrubro, filtroEspecie, filtroSubespecie,
                filtroProveedor, paginar, extra1, extra2, soloFavoritos, soloDestacados, extra3, empresa, modoBusqueda, orden);
    }

    /** The same over the products and stock of the columns' tables (COMODATO_COLUMNS: the comodato ones). */
    private ArrayList<Object> queryProducts(String columns, ClienteModel client, int offset, List<?> filtros, String texto, boolean conStock,
            boolean conDescuento, boolean conDespreaut, List<?> rubros, List<?> subrubros, List<?> especies, List<?> subespecies,
            List<?> proveedores, String masComprados, boolean filtroRubro, boolean filtroSubrubro, boolean filtroEspecie,
            boolean filtroSubespecie, boolean filtroProveedor, boolean paginar, String extra1, String extra2,
            boolean soloFavoritos, boolean soloDestacados, String extra3, String empresa, int modoBusqueda, String orden) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder(" WHERE p.empresa=? AND p.mostrar<>'0'");
        args.add(nz(empresa));
        if (texto != null && !texto.trim().isEmpty()) {
            String like = "%" + texto.trim() + "%";
            switch (modoBusqueda) {
                case 1:
                    where.append(" AND p.productID LIKE ?");
                    args.add(like);
                    break;
                case 2:
                    where.append(" AND p.cod_alfa LIKE ?");
                    args.add(like);
                    break;
                case 3:
                    where.append(" AND p.detalle LIKE ?");
                    args.add(like);
                    break;
                default:
                    where.append(" AND (p.detalle LIKE ? OR p.cod_alfa LIKE ? OR p.productID LIKE ?)");
                    args.add(like);
                    args.add(like);
                    args.add(like);
                    break;
            }
        }
        if (conStock)
            where.append(" AND CAST(s.StockStock AS DOUBLE) > 0");
        else if (filtros != null && filtros.contains("2"))
            where.append(" AND CAST(COALESCE(s.StockStock, '0') AS DOUBLE) <= 0");
        if (conDescuento)
            where.append(" AND p.grupo_dto<>''");
        // the pre-authorised discounts ("9"): the products of one (dpaprod, or their own desprea), or ("9" off) the others
        if (conDespreaut)
            where.append(" AND (p.desprea<>'' OR p.productID IN (SELECT codigo FROM dpaprod))");
        else if (filtros != null && filtros.contains("9") && PRODUCT_COLUMNS.equals(columns))
            where.append(" AND COALESCE(p.desprea, '')='' AND p.productID NOT IN (SELECT codigo FROM dpaprod)");
        // the star filter ("4") and the most ordered ("5"; "6", the most-sold list), by the statistics
        if (soloFavoritos)
            where.append(" AND p.estrella='1'");
        if (soloDestacados || (filtros != null && filtros.contains("6"))) {
            where.append(" AND p.productID IN (SELECT producto FROM estprodped WHERE empresa=?");
            args.add(nz(empresa));
            // the most-sold list's client filter: the clients' codes, quoted ('C1','C2')
            if (extra3 != null && !extra3.isEmpty())
                inFilter(where, args, "cliente", java.util.Arrays.asList(extra3.replace("'", "").split(",")), true);
            where.append(")");
        }
        inFilter(where, args, "p.rubro", storedValues("rubro", rubros, empresa), filtroRubro);
        inFilter(where, args, "p.subrubro", storedValues("subrubro", subrubros, empresa), filtroSubrubro);
        inFilter(where, args, "p.filtroa", storedValues("filtroa", especies, empresa), filtroEspecie);
        inFilter(where, args, "p.filtrob", storedValues("filtrob", subespecies, empresa), filtroSubespecie);
        inFilter(where, args, "p.prove", proveedores, filtroProveedor);
        // the client's most bought ("10"): the codes of the server's list, quoted ('P1','P2')
        if (masComprados != null && !masComprados.isEmpty())
            inFilter(where, args, "p.productID", java.util.Arrays.asList(masComprados.replace("'", "").split(",")), true);
        // the screens' sort codes: 1 code, 2 code descending, 3 name, 4 name descending, 5 amount (the client's price in its
        // list, as ProductModel.parseCursor takes it: its discount off, else its own price), 6 the products' orden (ORDPRODDEF 1)
        String price = "CASE WHEN CAST(dcli.descuento AS REAL)<>0 THEN json_extract(l.DlistaprData, '$.precio')*(100-dcli.descuento)/100"
                + " ELSE COALESCE(NULLIF(dlistacli.precio, ''), json_extract(l.DlistaprData, '$.precio')) END";
        String order = " ORDER BY " + ("1".equals(orden) ? "p.productID" : "2".equals(orden) ? "p.productID DESC" : "4".equals(orden) ? "p.detalle DESC"
                : "5".equals(orden) ? "CAST(" + price + " AS REAL)" : "6".equals(orden) ? "CAST(p.orden AS INTEGER)" : "p.detalle");
        String[] all = concat(productArgs(client), args);
        Cursor count = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM (" + columns + where + " GROUP BY p.productID)", all);
        int total = count.moveToFirst() ? count.getInt(0) : 0;
        count.close();
        Cursor page = getReadableDatabase().rawQuery(columns + where + " GROUP BY p.productID" + order
                + (paginar ? " LIMIT 50 OFFSET " + Math.max(offset, 0) : ""), all);
        ArrayList<Object> result = new ArrayList<>();
        result.add(total);
        result.add(page);
        return result;
    }

    /**
     * The catalogue picks names upper-cased ("ALMACÉN" for "Almacén"), as CategoriaAdapter compares
     * them: the column's stored values equal to a pick but for case (SQLite's UPPER is ASCII only).
     */
    private List<String> storedValues(String column, List<?> values, String empresa) {
        List<String> stored = new ArrayList<>();
        if (values == null || values.isEmpty())
            return stored;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT " + column + " FROM product WHERE empresa=?", new String[]{nz(empresa)});
        while (cursor.moveToNext())
            for (Object value : values)
                if (nz(cursor.getString(0)).toUpperCase().equals(String.valueOf(value).toUpperCase()))
                    stored.add(nz(cursor.getString(0)));
        cursor.close();
        for (Object value : values)
            if (!stored.contains(String.valueOf(value)))
                stored.add(String.valueOf(value));
        return stored;
    }

    private static void inFilter(StringBuilder where, ArrayList<String> args, String column, List<?> values, boolean on) {
        if (!on || values == null || values.isEmpty())
            return;
        where.append(" AND ").append(column).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(values.get(i)));
        }
        where.append(")");
    }

    /** The products lent on comodato and their stock (prodcomdato, stockcomdato), as ProductSelectionFragment lists them. */
    private static final String COMODATO_COLUMNS = PRODUCT_COLUMNS.replace(" FROM product p", " FROM prodcomdato p")
            .replace(" JOIN stock s", " JOIN stockcomdato s");

    /**
     * The same search for the comodato screens, over the comodato products, without a client:
     * {Integer count, Cursor}. modoBusqueda is the search kind, as their callers pass it (1 code,
     * 2 alphanumeric code, 3 description).
     */
    public ArrayList<Object> searchProducts(List<?> filtros, String texto, boolean conStock, List<?> rubros, List<?> subrubros,
            List<?> especies, List<?> subespecies, List<?> proveedores, boolean filtroRubro, boolean filtroSubrubro,
            boolean filtroEspecie, boolean filtroSubespecie, boolean filtroProveedor, boolean paginar, boolean inicial,
            boolean conDescuento, String empresa, int modoBusqueda) {
        return queryProducts(COMODATO_COLUMNS, null, 0, filtros, texto, conStock, conDescuento, false, rubros, subrubros, especies, subespecies,
                proveedores, "", filtroRubro, filtroSubrubro, filtroEspecie, filtroSubespecie, filtroProveedor, paginar, "", "",
                false, false, "", empresa, modoBusqueda, "");
    }

    /**
     * The products a promotion gives (promodestino) with the client's prices and, as
     * PromoProductsDialog reads them, each one's promotion quantity, discount, unit and group:
     * ProductModel.parseCursorPromo ({products, positions, the promotion's lines taken out of productos}).
     */
    public ArrayList queryPromoProducts(modelos.PromocionModel promo, ClienteModel client, String texto, ArrayList productos, boolean editable) {
        ArrayList<String> args = new ArrayList<>();
        args.add(nz(promo.getId()));
        String sql = PRODUCT_COLUMNS.replace(" FROM product p", ", CASE WHEN destino.tipo='u' THEN destino.cant*destino.unidades"
                + ("4".equals(promo.getPromo()) || "7".equals(promo.getPromo()) ? " ELSE destino.cant" : " ELSE destino.cant*destino.bulto")
                + " END as cantidad, destino.dto as dto, CASE WHEN destino.tipo='u' THEN destino.unidades ELSE destino.bulto END as incremento,"
                + " destino.tipo as tipo, destino.asociado_a as asociado_a FROM product p")
                + " JOIN promodestino destino ON destino.cod=p.productID AND destino.idpromo=? WHERE p.empresa=?";
        args.add(nz(promo.getEmpresa()));
        if (texto != null && !texto.isEmpty()) {
            sql += " AND p.detalle LIKE ?";
            args.add("%" + texto + "%");
        }
        Cursor cursor = getReadableDatabase().rawQuery(sql + " GROUP BY p.productID ORDER BY p.detalle", concat(productArgs(client), args));
        ArrayList result = ProductModel.parseCursorPromo(cursor, context, client == null ? "" : client.getListapre(), 0, 0, 0, client, promo.getEmpresa(),
                promo.getId(), promo.getTitulo(), "", false, promo.getPromo(), productos == null ? new ArrayList<>() : productos, editable);
        cursor.close();
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Discounts: automatic (dtoauto), pre-authorised (despreaut, dpaprod)
    // ---------------------------------------------------------------------------------------

    /**
     * The pre-authorised discount a product belongs to (dpaprod, its "desprea" otherwise), "0"
     * when none. The product is a ProductModel, a ProductMinModel, its code, or a list of them
     * (the first one's that has one); empresaFiltro is
     * the callers' " AND empresa=..." clause, or "".
     */
    public String findDpaPrice(Object product, String empresaFiltro, ClienteModel client) {
        String codigo;
        String desprea = "";
        if (product instanceof ProductModel) {
            codigo = ((ProductModel) product).getIdentificador();
            desprea = nz(((ProductModel) product).getDesprea());
        } else if (product instanceof ProductMinModel) {
            codigo = ((ProductMinModel) product).getIdentificador();
            desprea = nz(((ProductMinModel) product).getDesprea());
        } else if (product instanceof List) {
            for (Object item : (List<?>) product) {
                String id = findDpaPrice(item, empresaFiltro, client);
                if (!id.equals("0"))
                    return id;
            }
            return "0";
        } else {
            codigo = String.valueOf(product);
        }
        Cursor cursor = getReadableDatabase().rawQuery("SELECT iddpa FROM dpaprod WHERE codigo=?" + nz(empresaFiltro) + " LIMIT 1",
                new String[]{nz(codigo)});
        String id = cursor.moveToFirst() ? nz(cursor.getString(0)) : "";
        cursor.close();
        if (id.isEmpty())
            id = desprea;
        return id.isEmpty() ? "0" : id;
    }

    /**
     * The pre-authorised discount of a key for a total quantity, valid today: {discount, the
     * quantity it starts at}, {"0", "0"} when none.
     */
    public String[] getDescuentoDespreaut(String id, String empresaFiltro, double cantidad) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT dto, cant FROM despreaut WHERE id=? AND ? BETWEEN desde AND hasta"
                        + " AND CAST(cant AS DOUBLE)<=?" + nz(empresaFiltro) + " ORDER BY CAST(cant AS DOUBLE) DESC, hasta DESC, dto DESC LIMIT 1",
                new String[]{nz(id), currentDate(), String.valueOf(cantidad)});
        String[] result = {"0", "0"};
        if (cursor.moveToFirst())
            result = new String[]{nz(cursor.getString(0)), nz(cursor.getString(1))};
        cursor.close();
        return result;
    }

    /** Whether any pre-authorised discount is stored for the client's key. */
    public boolean hasDiscountRule(String clave) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM despreaut LIMIT 1", null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found && clave != null;
    }

    /** Whether the client has discounts of its own on products (dtocli). */
    public boolean hasDescuentoPorProducto(String cliente) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM dtocli WHERE cliente=? LIMIT 1", new String[]{nz(cliente)});
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /** Whether products show as a grid on tablets for a client type (GRILLATABLET lists the types). */
    public boolean isGridEnabled(String tipo) {
        return listedIn(getConfigValue("GRILLATABLET", ""), tipo);
    }

    /** Whether featured products are highlighted for a client category (DESTACADOCATEGORIAS lists them). */
    public boolean isHighlightEnabled(String categoria) {
        return listedIn(getConfigValue("DESTACADOCATEGORIAS", ""), categoria);
    }

    private static boolean listedIn(String list, String value) {
        for (String item : nz(list).split(","))
            if (item.trim().equals(nz(value)))
                return true;
        return false;
    }

    /**
     * The automatic discount tiers of a product group for the client's list and category, by
     * quantity: each {dto1, dto2, dto3, dto4, dto5, quantity}. A product without tiers gets one
     * zero tier, since the price lists print a line (and count one) per tier.
     */
    public ArrayList<double[]> getDtoAutoList(ClienteModel cliente, String grupo, String empresa, String empresaFiltro, String incremento, String bulto) {
        ArrayList<double[]> tiers = new ArrayList<>();
        if (grupo == null || grupo.isEmpty()) {
            tiers.add(new double[6]);
            return tiers;
        }
        Cursor cursor = getReadableDatabase().rawQuery("SELECT dto1, dto2, dto3, dto4, dto5, cantidad FROM dtoauto WHERE grupo=?"
                        + " AND (listapre=? OR listapre='') AND (categoria=? OR categoria='')" + nz(empresaFiltro)
                        + " ORDER BY CAST(cantidad AS DOUBLE)",
                new String[]{grupo, cliente == null ? "" : nz(cliente.getListapre()), cliente == null ? "" : nz(cliente.getCategoria())});
        while (cursor.moveToNext()) {
            double[] tier = new double[6];
            for (int i = 0; i < 6; i++)
                tier[i] = toDouble(cursor.getString(i));
            tiers.add(tier);
        }
        cursor.close();
        if (tiers.isEmpty())
            tiers.add(new double[6]);
        return tiers;
    }

    /** The first automatic discount tier of a product group: {dto1, dto2, dto3, dto4, dto5, quantity}, zeros when none. */
    public double[] getDiscounts(ClienteModel cliente, String grupo, String empresa, String empresaFiltro, Object dtocli, Object precli,
            Object incremento, Object bulto) {
        ArrayList<double[]> tiers = getDtoAutoList(cliente, grupo, empresa, empresaFiltro, String.valueOf(incremento), String.valueOf(bulto));
        return tiers.get(0);
    }

    /**
     * The automatic discounts for a quantity of a product group: {dto1, dto2, dto3, dto4, dto5}
     * of the highest tier the quantity reaches, zeros when none.
     */
    public double[] findDtoAuto(ClienteModel cliente, String grupo, double cantidad, String empresa, Object dtocli, Object precli,
            Object incremento, Object bulto) {
        return findDtoAuto(cliente, grupo, cantidad, empresa, dtocli, precli, incremento, bulto, "");
    }

    public double[] findDtoAuto(ClienteModel cliente, String grupo, double cantidad, String empresa, Object dtocli, Object precli,
            Object incremento, Object bulto, String empresaFiltro) {
        double[] result = new double[5];
        for (double[] tier : getDtoAutoList(cliente, grupo, empresa, empresaFiltro, String.valueOf(incremento), String.valueOf(bulto)))
            if (tier[5] <= cantidad)
                result = new double[]{tier[0], tier[1], tier[2], tier[3], tier[4]};
        return result;
    }

    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
