package helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.gartevik.glisergo.R;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import modelos.ClienteModel;
import modelos.Currency;
import modelos.UsuarioModel;

/**
 * The app's shared helpers: number, amount, quantity and date formatting and parsing (Argentine
 * style: "." groups thousands, "," marks decimals; the number of decimals comes from the company's
 * settings), rounding, discount cascades, currency lookup, the authorization sent to the server,
 * connectivity, HTTP, dialogs, keyboard, notifications, images, permissions, module colours and
 * navigation, including the menu dispatcher {@link #openAction}.
 * An instance wraps a context for the members that need one (server address, saved user, drafts).
 */
public class HelperApp<T> {

    public static final String TAG = "HelperApp";
    /** The permissions the phone-call screens ask for. */
    public static final String[] PERMISOS_LLAMADA = {android.Manifest.permission.READ_CALL_LOG};

    public final Context context;

    public HelperApp(Context context) {
        this.context = context;
    }

    // ===================================================================================
    // Settings: company, decimals, rounding
    // ===================================================================================

    /** Company code the user works in, saved at login ("PrimerLogin" preferences). */
    public static String getEmpresa(Context ctx) {
        if (ctx == null) return "-1";
        return ctx.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE).getString("empresa", "-1");
    }

    /**
     * Decimals of amounts, prices and quantities. The code names no setting for them: its number
     * inputs take at most two decimals (DecimalInputWatcher, the quantity and discount watchers),
     * so two it is.
     */
    public static final int DECIMALS = 2;

    /** After a sync: the company of the synced user becomes the one the app works in. */
    public static void updateConfiguration(Context ctx, UsuarioModel user) {
        if (ctx == null || user == null || user.getPermisos() == null || user.getPermisos().codigoempresa == null) return;
        ctx.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE).edit().putString("empresa", user.getPermisos().codigoempresa).apply();
    }

    // ===================================================================================
    // Numbers: formatting, parsing, rounding
    // ===================================================================================

    private static DecimalFormat decimalFormat(int minDecimals, int maxDecimals) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("es", "AR"));
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        format.setMinimumFractionDigits(minDecimals);
        format.setMaximumFractionDigits(maxDecimals);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    /**
     * A number with thousands dots, a decimal comma and only the decimals it needs, up to the
     * settings' decimals: 1234.5 gives "1.234,5", 10.0 gives "10". Callers add "%" or symbols.
     */
    public static String formatNumber(Context ctx, double value) {
        return decimalFormat(0, DECIMALS).format(value);
    }

    /**
     * A number kept as text (a percentage, a discount, a typed price) rounded to the decimals it
     * needs, with a decimal point and no grouping, since its callers read it back with
     * Double.parseDouble: "12.50" gives "12.5", "10.0" gives "10". Text that is no number is
     * returned as it is.
     */
    public static String formatNumber(Context ctx, String value) {
        if (value == null || value.trim().isEmpty()) return "0";
        try {
            return BigDecimal.valueOf(roundTo(Double.parseDouble(value.trim()), DECIMALS)).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** An amount or price with exactly the settings' decimals: 1234.5 gives "1.234,50". */
    public static String formatAmount(Context ctx, double value) {
        return decimalFormat(DECIMALS, DECIMALS).format(value);
    }

    /** An amount or quantity kept as text stays readable by Double.parseDouble, as formatNumber gives it: "2.0" gives "2". */
    public static String formatAmount(Context ctx, String value) {
        return formatNumber(ctx, value);
    }

    /** A quantity with the quantity decimals it needs: "3.0" gives "3", "2.5" gives "2,5". */
    public static String formatQuantity(Context ctx, String value) {
        if (value == null || value.trim().isEmpty()) return "0";
        try {
            return formatQuantity(ctx, Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static String formatQuantity(Context ctx, double value) {
        return decimalFormat(0, DECIMALS).format(value);
    }

    /** A plain number for an input field, without a trailing ".0": "10.0" gives "10", "2.50" gives "2.5". */
    public static String trimDecimals(Context ctx, String value) {
        if (value == null || value.trim().isEmpty()) return "0";
        try {
            return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** Same for a number. */
    public static String trimDecimals(Context ctx, double value) {
        return trimDecimals(ctx, String.valueOf(value));
    }

    /**
     * Reads a number typed or shown by the app. With localized set, "1.234,56" and "12,5" read as
     * 1234.56 and 12.5; otherwise only a comma is taken as the decimal mark. Empty or invalid
     * text reads as 0.
     */
    public static double parseDouble(String text, boolean localized) {
        if (text == null) return 0;
        String s = text.trim().replace("$", "").replace("%", "").replace(" ", "");
        if (s.isEmpty() || s.equals("-") || s.equals(".") || s.equals(",")) return 0;
        if (localized && s.contains(",")) s = s.replace(".", "");
        s = s.replace(",", ".");
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** {@link #parseDouble(String, boolean)} of text kept with a decimal point. */
    public static double parseDouble(String text) {
        return parseDouble(text, false);
    }

    public static double parseDouble(EditText field, boolean localized) {
        return field == null ? 0 : parseDouble(field.getText().toString(), localized);
    }

    public static double parseDouble(EditText field, Boolean localized) {
        return parseDouble(field, localized != null && localized);
    }

    /** A field holds a number above zero. */
    public static boolean hasValue(EditText field) {
        return field != null && parseDouble(field.getText().toString(), true) > 0;
    }

    /** Text kept with a decimal point for parsing: "12,5" gives "12.5". */
    public static String normalizeDecimal(Context ctx, String value) {
        if (value == null) return "0";
        String s = value.trim();
        if (s.contains(",")) s = s.replace(".", "").replace(",", ".");
        return s.isEmpty() ? "0" : s;
    }

    /** Rounds half up to the settings' amount decimals. */
    public static double round(Context ctx, double value) {
        return roundTo(value, DECIMALS);
    }

    /** Rounds half up to the settings' quantity decimals. */
    public static double roundQuantity(Context ctx, double value) {
        return roundTo(value, DECIMALS);
    }

    public static double roundTo(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return 0;
        return new BigDecimal(String.valueOf(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    // ===================================================================================
    // Discounts of a line
    // ===================================================================================

    /**
     * The discount cascade of a line: dto to dto4, then the pre-authorized discount (text) and the
     * promotion discount, each a percentage of what the previous ones left. Returns
     * {total discount amount, final price, the amount of each of the seven steps}, rounded by
     * preference: callers take price - [0] as the net and price - [1] as the discount. Price 100
     * with 10 and 5 gives {14.5, 85.5, 10, 4.5, 0, ...}.
     */
    public static double[] applyDiscounts(Context ctx, double price, double dto, double dto1, double dto2,
                                          double dto3, double dto4, String desprea, double dtopromo) {
        double[] steps = {dto, dto1, dto2, dto3, dto4, parseDouble(desprea, true), dtopromo};
        double[] result = new double[2 + steps.length];
        double current = price;
        for (int i = 0; i < steps.length; i++) {
            double amount = round(ctx, current * steps[i] / 100.0);
            result[2 + i] = amount;
            current -= amount;
        }
        result[0] = round(ctx, price - current);
        result[1] = round(ctx, current);
        return result;
    }

    /** {@link #applyDiscounts} with the pre-authorized discount as a number. */
    public static double[] applyDiscounts(Context ctx, double price, double dto, double dto1, double dto2,
                                          double dto3, double dto4, double desprea, double dtopromo) {
        return applyDiscounts(ctx, price, dto, dto1, dto2, dto3, dto4, String.valueOf(desprea), dtopromo);
    }

    /**
     * The text shown under a line's price: symbol and discounted amount, then the non-zero
     * percentages, the first after " | " and the rest after "+": "$90,00 | 10%+5%".
     */
    public static String buildDiscountText(Context ctx, String symbol, String amount, String[] percents) {
        StringBuilder sb = new StringBuilder(symbol == null ? "" : symbol).append(amount == null ? "" : amount);
        boolean first = true;
        if (percents != null) {
            for (String p : percents) {
                if (p == null || p.trim().isEmpty() || parseDouble(p, true) == 0) continue;
                sb.append(first ? " | " : "+").append(p.trim()).append("%");
                first = false;
            }
        }
        return sb.toString();
    }

    // ===================================================================================
    // Dates
    // ===================================================================================

    /** Rewrites a date from one pattern to another; text that does not match is returned as it is. */
    public static String convertDate(String date, String fromPattern, String toPattern) {
        if (date == null || date.trim().isEmpty()) return "";
        try {
            Date d = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date.trim());
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(d);
        } catch (ParseException | IllegalArgumentException e) {
            return date;
        }
    }

    /** A stored date ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd") as shown to the user: "dd/MM/yyyy HH:mm" or "dd/MM/yyyy". */
    public static String formatDate(String date) {
        if (date == null) return "";
        String d = date.trim();
        if (d.length() > 10) return convertDate(d.length() == 16 ? d + ":00" : d, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm");
        return convertDate(d, "yyyy-MM-dd", "dd/MM/yyyy");
    }

    /** Now in the given pattern. */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /** A date ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or "dd/MM/yyyy", as given) moved by days, in the same form, its time kept. */
    public static String addDays(int days, String date) {
        if (date != null && date.length() > 10) return addDays(date.substring(0, 10), days) + date.substring(10);
        return addDays(date, days);
    }

    /** A date ("dd/MM/yyyy" or "yyyy-MM-dd", as given) moved by days, in the same form. */
    public static String addDays(String date, int days) {
        String pattern = date != null && date.contains("/") ? "dd/MM/yyyy" : "yyyy-MM-dd";
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(date));
            c.add(Calendar.DAY_OF_YEAR, days);
            return f.format(c.getTime());
        } catch (Exception e) {
            return date;
        }
    }

    /** First day (Monday) of the current week, "yyyy-MM-dd". */
    public static String getWeekStart() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /** Last day (Sunday) of the current week, "yyyy-MM-dd". */
    public static String getWeekEnd() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.add(Calendar.DAY_OF_YEAR, 6);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /** First day of the current month, "yyyy-MM-dd". */
    public static String getMonthStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /** Last day of the current month, "yyyy-MM-dd". */
    public static String getMonthEnd() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /** Whether a date ("yyyy-MM-dd" or "dd/MM/yyyy") lies within [from, to], ends included; a text that is no date throws. */
    public static boolean isDateInRange(String from, String to, String date) throws java.text.ParseException {
        Date d = parseDay(date);
        return !d.before(parseDay(from)) && !d.after(parseDay(to));
    }

    /** The day of a "yyyy-MM-dd..." or "dd/MM/yyyy..." text. */
    private static Date parseDay(String text) throws java.text.ParseException {
        if (text == null || text.length() < 10) throw new java.text.ParseException(String.valueOf(text), 0);
        String pattern = text.charAt(2) == '/' ? "dd/MM/yyyy" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text.substring(0, 10));
    }

    // ===================================================================================
    // JSON and text
    // ===================================================================================

    /** A string member of an object, "" when missing or null. */
    public static String getJsonString(String key, JSONObject json) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) return "";
        return json.optString(key, "");
    }

    /** A string member of a JSON text, "" when the text is no object or lacks the member. */
    public static String getJsonValue(String key, String json) {
        try {
            return getJsonString(key, new JSONObject(json));
        } catch (Exception e) {
            return "";
        }
    }

    /** A number member of an object, 0 when missing or not a number. */
    public static double getJsonDouble(String key, JSONObject json) {
        return parseDouble(getJsonString(key, json), false);
    }

    /** Whether a text is a JSON object or array. */
    public static boolean isValidJson(String text) {
        if (text == null) return false;
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }

    /** Whether an Argentine CUIT/CUIL (11 digits, no dashes) has a right check digit. */
    public static boolean isValidCuit(String cuit) {
        if (cuit == null) return false;
        String s = cuit.replace("-", "").trim();
        if (!s.matches("\\d{11}")) return false;
        int[] weights = {5, 4, 3, 2, 7, 6, 5, 4, 3, 2};
        int sum = 0;
        for (int i = 0; i < 10; i++) sum += (s.charAt(i) - '0') * weights[i];
        int check = 11 - (sum % 11);
        if (check == 11) check = 0;
        if (check == 10) check = 9;
        return check == s.charAt(10) - '0';
    }

    /** A CUIT shown as "20-12345678-3". */
    public static String formatCuit(String cuit) {
        if (cuit == null) return "";
        String s = cuit.replace("-", "").trim();
        return s.length() == 11 ? s.substring(0, 2) + "-" + s.substring(2, 10) + "-" + s.substring(10) : cuit;
    }

    /** Whether a phone number has at least 6 digits and nothing but digits, spaces, "+", "-" and brackets. */
    public static boolean isValidPhone(String phone) {
        if (phone == null) return false;
        String s = phone.trim();
        return s.matches("[0-9+\\-() ]+") && s.replaceAll("\\D", "").length() >= 6;
    }

    /** The children of the selected keys in a parent-to-children map, each once, in map order. */
    public static ArrayList<String> collectChildren(LinkedHashMap<String, ArrayList<String>> map, List<String> selected) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (map != null) {
            for (Map.Entry<String, ArrayList<String>> e : map.entrySet()) {
                if (selected == null || selected.isEmpty() || selected.contains(e.getKey())) {
                    if (e.getValue() != null) out.addAll(e.getValue());
                }
            }
        }
        return new ArrayList<>(out);
    }

    /** The key whose value is the given one in a code-to-name map, "" when none. */
    public static String getKeyForValue(String value, HashMap<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (e.getValue() != null && e.getValue().equals(value)) return e.getKey();
            }
        }
        return "";
    }

    /** The keys of the given values in a code-to-name map. */
    public static ArrayList<String> getKeysForValues(List<String> values, HashMap<String, String> map) {
        ArrayList<String> out = new ArrayList<>();
        if (values != null) for (String v : values) out.add(getKeyForValue(v, map));
        return out;
    }

    /** A list without repeated items, first occurrences kept. */
    public static <E> ArrayList<E> removeDuplicates(List<E> list) {
        return list == null ? new ArrayList<E>() : new ArrayList<>(new LinkedHashSet<>(list));
    }

    // ===================================================================================
    // Currency
    // ===================================================================================

    /**
     * The currency with the given code from the synced "monedas" table; pesos ("1", "$") when the
     * code is empty or unknown.
     */
    public static Currency getCurrency(Context ctx, String code) {
        Currency currency = new Currency();
        if (code == null || code.trim().isEmpty()) return currency;
        try {
            Cursor c = AppDatabase.getInstance(ctx).getReadableDatabase().rawQuery(
                    "SELECT codigo, descripcion, simbolo, sigla FROM monedas WHERE codigo = ?", new String[]{code.trim()});
            if (c.moveToFirst()) {
                currency.setCode(c.getString(0));
                currency.setDescription(c.getString(1));
                currency.setSymbol(c.getString(2));
                currency.setAcronym(c.getString(3));
            }
            c.close();
        } catch (Exception e) {
            Log.w(TAG, "getCurrency: " + e.getMessage());
        }
        return currency;
    }

    /** The company's default currency (code "1"). */
    public static Currency getCurrency(Context ctx) {
        return getCurrency(ctx, "1");
    }

    // ===================================================================================
    // Server, authorization, device
    // ===================================================================================

    /** The server address kept as parameter SERVER ("" when none is set). */
    public static String getServerUrl(Context ctx) {
        try {
            Cursor c = AppDatabase.getInstance(ctx).getAppMaster("SERVER");
            if (c != null && c.moveToFirst()) {
                String server = c.getString(3);
                c.close();
                return server == null ? "" : server.trim();
            }
            if (c != null) c.close();
        } catch (Exception e) {
            Log.w(TAG, "getServerUrl: " + e.getMessage());
        }
        return "";
    }

    public String getServerUrl() {
        return getServerUrl(context);
    }

    /**
     * The authorization sent with every request, an MD5 (hex) as its callers name it
     * (ServerConfigDialog's "md5"): of the app's package name, the one key the code holds.
     */
    public static String getAuthorization(Context ctx) {
        return md5(ctx == null ? "com.gartevik.glisergo" : ctx.getPackageName());
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The device's Wi-Fi MAC address ("02:00:00:00:00:00" when the system hides it). */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) break;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) sb.append(String.format("%02X:", b));
                if (sb.length() > 0) sb.setLength(sb.length() - 1);
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    public static String getMacAddress(Context ctx) {
        return getMacAddress();
    }

    /** The device identifier (Settings.Secure.ANDROID_ID). */
    public static String getDeviceId(Context ctx) {
        try {
            String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** An identifier of the device model when no context is at hand. */
    public static String getDeviceId() {
        return AppController.instance != null ? getDeviceId(AppController.instance) : Build.MANUFACTURER + "-" + Build.MODEL;
    }

    // ===================================================================================
    // Connectivity and HTTP
    // ===================================================================================

    /** Whether a network is connected; with showMessage a toast says there is none. */
    public static boolean isOnline(Context ctx, boolean showMessage) {
        boolean online = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            online = info != null && info.isConnected();
        } catch (Exception ignored) {
        }
        if (!online && showMessage) {
            // A caller on a worker thread (a screen's load task) has no looper to show a toast on,
            // so the main looper shows it.
            Runnable message = () -> Toast.makeText(ctx, "No hay conexión a internet.", Toast.LENGTH_SHORT).show();
            if (Looper.myLooper() == null) new Handler(Looper.getMainLooper()).post(message); else message.run();
        }
        return online;
    }

    public static boolean isOnline(Context ctx) {
        return isOnline(ctx, false);
    }

    /** A request address: one without a scheme is taken relative to the server; spaces are encoded. */
    public static String prepareUrl(Context ctx, String url) {
        String u = url == null ? "" : url.trim();
        if (!u.startsWith("http://") && !u.startsWith("https://")) u = getServerUrl(ctx) + u;
        return u.replace(" ", "%20");
    }

    public static URL createUrl(String url) {
        try {
            return new URL(url);
        } catch (Exception e) {
            Log.w(TAG, "createUrl: " + e.getMessage());
            return null;
        }
    }

    public static URL createUrl(Context ctx, String url) {
        return createUrl(prepareUrl(ctx, url));
    }

    /** Opens a connection with the app's timeouts and the given method (null on failure). */
    public static HttpURLConnection openConnection(URL url, String method) {
        return setMethod(openConnection(url), method);
    }

    public static HttpURLConnection openConnection(URL url) {
        if (url == null) return null;
        try {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(AppConstants.CONNECTION_TIMEOUT);
            c.setReadTimeout(AppConstants.CONNECTION_TIMEOUT);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return c;
        } catch (Exception e) {
            Log.w(TAG, "openConnection: " + e.getMessage());
            return null;
        }
    }

    /** A connection to a request address (relative to the server when it has no scheme). */
    public static HttpURLConnection openConnection(Context ctx, String url) {
        return openConnection(createUrl(ctx, url));
    }

    public static HttpURLConnection openConnection(String url) {
        return openConnection(createUrl(url));
    }

    /** The address of a company's uploaded images: server + folder + company + "/". */
    public static String buildUrl(String server, String folder, String empresa) {
        return server + folder + empresa + "/";
    }

    public static HttpURLConnection setMethod(HttpURLConnection connection, String method) {
        if (connection == null) return null;
        try {
            connection.setRequestMethod(method);
            if ("POST".equals(method)) connection.setDoOutput(true);
        } catch (Exception e) {
            Log.w(TAG, "setMethod: " + e.getMessage());
        }
        return connection;
    }

    /** The body of a 200/201 answer, "" for any other answer or failure. */
    public static String readResponse(HttpURLConnection connection) {
        if (connection == null) return "";
        StringBuilder sb = new StringBuilder();
        try {
            int code = connection.getResponseCode();
            if (code != 200 && code != 201) return "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) sb.append(line).append('\n');
            reader.close();
        } catch (Exception e) {
            Log.w(TAG, "readResponse: " + e.getMessage());
            return "";
        } finally {
            connection.disconnect();
        }
        return sb.toString().trim();
    }

    /** POSTs form parameters and reads the answer. */
    public static String post(Context ctx, String url, String params) {
        HttpURLConnection c = openConnection(createUrl(ctx, url), "POST");
        if (c == null) return "";
        try {
            OutputStreamWriter w = new OutputStreamWriter(c.getOutputStream(), "UTF-8");
            w.write(params == null ? "" : params);
            w.flush();
            w.close();
        } catch (Exception e) {
            Log.w(TAG, "post: " + e.getMessage());
            c.disconnect();
            return "";
        }
        return readResponse(c);
    }

    /** Form parameters "a=b&c=d" with every value URL-encoded. */
    public static String encodeParams(Context ctx, String params) {
        if (params == null || params.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (String pair : params.split("&")) {
            if (sb.length() > 0) sb.append('&');
            int eq = pair.indexOf('=');
            try {
                if (eq < 0) sb.append(pair);
                else sb.append(pair, 0, eq + 1).append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                sb.append(pair);
            }
        }
        return sb.toString();
    }

    // ===================================================================================
    // Dialogs, toasts, keyboard
    // ===================================================================================

    /**
     * The custom title of the app's dialogs: bold white text on the primary colour. A null title
     * shows the app's name; centered centers the text. withIcon puts the text in a bar with the
     * app icon at the start (R.id.ic_info, the title's info button) and a sync button at the end
     * (R.id.ic_sinc, which the password dialogs use to fetch the password again). Callers take it
     * as a TextView without the icon, as a View with it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T createDialogTitle(Context ctx, String title, boolean withIcon, boolean centered) {
        TextView view = new TextView(ctx);
        String text = title;
        if (text == null) text = String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
        view.setText(text);
        int pad = dpToPx(ctx, 16);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
        if (centered) view.setGravity(Gravity.CENTER);
        if (!withIcon) return (T) view;
        android.widget.LinearLayout bar = new android.widget.LinearLayout(ctx);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
        int size = dpToPx(ctx, 24);
        ImageView info = new ImageView(ctx);
        info.setId(R.id.ic_info);
        info.setImageDrawable(ctx.getApplicationInfo().loadIcon(ctx.getPackageManager()));
        bar.addView(info, new android.widget.LinearLayout.LayoutParams(size, size));
        bar.addView(view, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView sync = new ImageView(ctx);
        sync.setId(R.id.ic_sinc);
        sync.setImageResource(android.R.drawable.ic_popup_sync);
        bar.addView(sync, new android.widget.LinearLayout.LayoutParams(size, size));
        bar.setPadding(pad, 0, pad, 0);
        return (T) bar;
    }

    /**
     * A message dialog with the app's title view. positive and negative are the buttons' texts;
     * an empty text leaves that button out ("", "De acuerdo" shows only "De acuerdo"). The
     * buttons close the dialog unless the caller sets its own listeners before showing it.
     */
    public static AlertDialog createMessageDialog(Context ctx, String message, String positive, String negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCustomTitle(createDialogTitle(ctx, null, false, false));
        builder.setMessage(message);
        if (positive != null && !positive.isEmpty()) builder.setPositiveButton(positive, null);
        if (negative != null && !negative.isEmpty()) builder.setNegativeButton(negative, null);
        return builder.create();
    }

    public static void showToast(int colorRes, Context ctx, String message) {
        Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
        View view = toast.getView();
        if (view != null) view.getBackground().setTint(ContextCompat.getColor(ctx, colorRes));
        toast.show();
    }

    public static void showKeyboard(Context ctx, EditText field) {
        if (field == null) return;
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Shows the keyboard for the field that has the focus. */
    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus instanceof EditText) showKeyboard(activity, (EditText) focus);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        if (focus == null) focus = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void hideKeyboard(EditText field) {
        if (field == null) return;
        InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    public static int dpToPx(Context ctx, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics()));
    }

    public int dpToPx(int dp) {
        return dpToPx(context, dp);
    }

    /** A bitmap of what a view shows now. */
    public static Bitmap captureView(View view) {
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ===================================================================================
    // Notifications
    // ===================================================================================

    /** A stable notification id for a document number or key. */
    public static int getNotificationId(String key) {
        if (key == null) return 0;
        try {
            return Integer.parseInt(key.trim());
        } catch (NumberFormatException e) {
            return key.hashCode() & 0x7fffffff;
        }
    }

    public static boolean areNotificationsEnabled(Context ctx) {
        return androidx.core.app.NotificationManagerCompat.from(ctx).areNotificationsEnabled();
    }

    /** Same, for the running application. */
    public static boolean areNotificationsEnabled() {
        return AppController.instance == null || areNotificationsEnabled(AppController.instance);
    }

    /**
     * Posts the notification of a sent or pending document. The colour marks the outcome (green
     * sent, red error, yellow pending); touching it opens the send queue (MisActividades) with
     * what that screen reads: the kind ("tipo"), "idinterno", "enabled", the document ("reporte"),
     * the text ("msj"), the key ("comentario") and, only when the server asked for one, the
     * password ("pass"), which it then asks for. A pending document of a kind that
     * ServicePendingDataReenvio resends gets its "Reenviar" action (key: the document's date in
     * the queue); when the server asked for a password (result "6") the action takes it as a reply.
     */
    public static void showNotification(Context ctx, String title, String text, int id, int colorRes, boolean ongoing,
                                        String key, String type, String mode, String enable, int position,
                                        String idinterno, String pass, String result, Object data, Object model) {
        try {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel(AppConstants.CHANNEL_ID, AppConstants.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent intent = screen(ctx, APP + "MisActividades");
            intent.putExtra("tipo", type);
            intent.putExtra("comentario", key);
            intent.putExtra("msj", text);
            intent.putExtra("mode", mode);
            intent.putExtra("enabled", enable);
            intent.putExtra("pos", position);
            intent.putExtra("idinterno", idinterno);
            if (pass != null && !pass.isEmpty()) intent.putExtra("pass", pass);
            intent.putExtra("res", result);
            if (model instanceof Parcelable) intent.putExtra("reporte", (Parcelable) model);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pending = PendingIntent.getActivity(ctx, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, AppConstants.CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setColor(ContextCompat.getColor(ctx, colorRes))
                    .setOngoing(ongoing)
                    .setAutoCancel(!ongoing)
                    .setContentIntent(pending);
            if (colorRes == R.color.noti_amarillo && Arrays.asList("PED", "PED_SERVER", "PRE", "REC", "tarea").contains(type)) {
                Intent resend = screen(ctx, "servicios.ServicePendingDataReenvio").putExtra("accion", true).putExtra("reenviar", true)
                        .putExtra("date", key).putExtra("tipo", type).putExtra("modo", mode).putExtra("enabled", enable)
                        .putExtra("idinterno", idinterno).putExtra("serverResponse", result).putExtra("pass", pass).putExtra("notificacion", id);
                NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Reenviar",
                        PendingIntent.getService(ctx, id, resend, PendingIntent.FLAG_UPDATE_CURRENT | ("6".equals(result) ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE)));
                if ("6".equals(result)) action.addRemoteInput(new androidx.core.app.RemoteInput.Builder("KEY_TEXT_REPLY").setLabel("Clave").build());
                builder.addAction(action.build());
            }
            nm.notify(id, builder.build());
        } catch (Exception e) {
            Log.w(TAG, "showNotification: " + e.getMessage());
        }
    }

    // ===================================================================================
    // Images
    // ===================================================================================

    /** Loads an image address or file path into a view, with the placeholder while it loads or when it fails. */
    public static void loadImage(Context ctx, String path, ImageView view) {
        if (view == null) return;
        if (path == null || path.isEmpty()) {
            view.setImageResource(R.mipmap.ic_launcher);
            return;
        }
        Object source = path.startsWith("http") ? path : new File(path);
        Glide.with(ctx).load(source).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(view);
    }

    /**
     * A company logo saved by the image sync ("add_logo_" + name in the app's files), or null when
     * it was never downloaded.
     */
    public static Drawable getLogoDrawable(Context ctx, String prefix, String name, String empresa) {
        File file = new File(ctx.getFilesDir(), prefix + name);
        if (!file.exists()) return null;
        return Drawable.createFromPath(file.getAbsolutePath());
    }

    /** Saves a Base64 image under the app's files and returns its path ("" on failure). */
    public static String saveEncodedImage(Context ctx, String encoded, String name, String token) {
        try {
            File file = new File(ctx.getFilesDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            out.write(Base64.decode(encoded, Base64.DEFAULT));
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "saveEncodedImage: " + e.getMessage());
            return "";
        }
    }

    // ===================================================================================
    // Permissions and module colours
    // ===================================================================================

    /**
     * Whether the user's profile grants a menu action or module ("mercado pago", "emitir
     * pedido"...): the login answer kept in allpermisos holds the company's menu screens and
     * permissions; the action is granted when a button ("acc") or permission entry names it,
     * compared without case, and is not disabled ("hab" "0").
     */
    public static boolean hasPermission(String permission, UsuarioModel user) {
        if (permission == null || user == null || user.getPermisos() == null) return false;
        String all = user.getPermisos().allpermisos;
        if (all == null || all.trim().isEmpty()) return false;
        String wanted = permission.trim().toLowerCase(Locale.ROOT);
        try {
            String text = all.trim();
            return grants(text.startsWith("[") ? new JSONArray(text) : new JSONObject(text), wanted);
        } catch (JSONException e) {
            for (String p : all.split(",")) if (p.trim().toLowerCase(Locale.ROOT).equals(wanted)) return true;
            return false;
        }
    }

    private static boolean grants(Object node, String wanted) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (String key : new String[]{"acc", "accion", "permiso"}) {
                if (o.optString(key).trim().toLowerCase(Locale.ROOT).equals(wanted)) return !"0".equals(o.optString("hab", "1"));
            }
            JSONArray names = o.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                Object child = o.opt(names.optString(i));
                if (child instanceof String && ((String) child).trim().startsWith("[")) {
                    try {
                        child = new JSONArray((String) child);
                    } catch (JSONException ignored) {
                    }
                }
                if ((child instanceof JSONObject || child instanceof JSONArray) && grants(child, wanted)) return true;
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                Object child = a.opt(i);
                if (child instanceof String && ((String) child).trim().toLowerCase(Locale.ROOT).equals(wanted)) return true;
                if (grants(child, wanted)) return true;
            }
        }
        return false;
    }

    /**
     * The colour (hex, "#rrggbb") of a module's menu button, as kept when it was opened
     * (PREF_COLOR_ICONO, written by the menu) or the primary colour when never opened.
     */
    public static String getModuleColor(Context ctx, String action) {
        String color = ctx.getSharedPreferences("PREF_COLOR_ICONO", Context.MODE_PRIVATE).getString(action, "");
        if (color == null || color.isEmpty()) {
            return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(ctx, R.color.colorPrimary));
        }
        return color.startsWith("#") ? color : "#" + color;
    }

    // ===================================================================================
    // Navigation: home screens and the menu dispatcher
    // ===================================================================================

    /** The home the user chose: "normal" (list menu, Main) or "grilla" (grid menu, MenuGrilla). */
    public static String getScreenType(Context ctx, UsuarioModel user) {
        if (user == null || user.getPermisos() == null) return "normal";
        SharedPreferences prefs = ctx.getSharedPreferences("pantalla" + user.getPermisos().codigoempresa, Context.MODE_PRIVATE);
        return prefs.getString("pantalla" + user.getIdUsuario(), "normal");
    }

    /** The intent of the user's home screen, clearing the screens above it. */
    public static Intent buildHomeIntent(Context ctx, UsuarioModel user) {
        Intent intent = screen(ctx, APP + ("grilla".equals(getScreenType(ctx, user)) ? "MenuGrilla" : "Main"));
        intent.putExtra("usuario", (Parcelable) user);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Opens a screen for the user: an Intent as it is, a Class, a home kind ("normal" or
     * "grilla") or any menu action (through {@link #openAction}). The user always goes along as
     * extra "usuario"; extra, when not empty, goes as "msj". The home ends the document in hand:
     * its promotion lines (CommonUtils.sharedValue) are dropped, as PreviewActivity's close does.
     */
    public static void openHome(Context ctx, Object target, String extra, UsuarioModel user) {
        Intent intent;
        if (target instanceof Intent) {
            intent = (Intent) target;
        } else if (target instanceof Class) {
            intent = new Intent(ctx, (Class<?>) target);
        } else if (target == null || "normal".equals(target) || "grilla".equals(target)) {
            intent = screen(ctx, APP + ("grilla".equals(target) ? "MenuGrilla" : "Main"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            openAction(String.valueOf(target), extra, ctx, user, 0, null, "");
            return;
        }
        if (intent.getComponent() != null && java.util.Arrays.asList(APP + "Main", APP + "MenuGrilla").contains(intent.getComponent().getClassName()))
            config.CommonUtils.sharedValue = null;
        if (!intent.hasExtra("usuario")) intent.putExtra("usuario", (Parcelable) user);
        if (extra != null && !extra.isEmpty()) intent.putExtra("msj", extra);
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** Opens the user's home. */
    public static void openHome(Context ctx, UsuarioModel user) {
        openHome(ctx, getScreenType(ctx, user), "", user);
    }

    /** Switches the home between list and grid ("normal"/"grilla"), remembering the choice. */
    public static void switchHome(Activity activity, String screen, String direction, UsuarioModel user) {
        if (user != null && user.getPermisos() != null) {
            activity.getSharedPreferences("pantalla" + user.getPermisos().codigoempresa, Context.MODE_PRIVATE)
                    .edit().putString("pantalla" + user.getIdUsuario(), screen).apply();
        }
        openHome(activity, screen, "", user);
        if ("izquierda".equals(direction)) activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        else activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.finish();
    }

    /** Whether a task is being worked on (TareasActivity kept it in the "tarea" preferences): home then returns to it. */
    public static boolean usesAlternateHome(Context ctx) {
        return ctx.getSharedPreferences("tarea", Context.MODE_PRIVATE).contains("currenttarea");
    }

    /** Returns to the task being worked on, with its client and task types. */
    public static void openAlternateHome(Activity activity, UsuarioModel user) {
        SharedPreferences prefs = activity.getSharedPreferences("tarea", Context.MODE_PRIVATE);
        Intent intent = screen(activity, APP + "TareasActivity");
        intent.putExtra("usuario", (Parcelable) user);
        intent.putExtra("jsontarea", prefs.getString("currenttarea", ""));
        intent.putExtra("editar", true);
        try {
            Gson gson = new Gson();
            ClienteModel cliente = gson.fromJson(prefs.getString("clienteModel", ""), ClienteModel.class);
            if (cliente != null) intent.putExtra("cliente", (Parcelable) cliente);
            HashMap<?, ?> tipos = gson.fromJson(prefs.getString("mapatipotareas", ""), HashMap.class);
            if (tipos != null) intent.putExtra("tipos", tipos);
        } catch (Exception ignored) {
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /** The home item of a screen's menu, shown as the way back to the task. */
    public static void setReturnToTaskItem(MenuItem item) {
        if (item == null) return;
        item.setTitle("Volver a la tarea");
        item.setVisible(true);
    }

    /** The package of the app's screens. */
    private static final String APP = "com.gartevik.glisergo.";

    /**
     * An intent for one of the app's screens or services by class name, so that this class
     * depends on none of them (the dispatcher names them all).
     */
    private static Intent screen(Context ctx, String className) {
        return new Intent().setClassName(ctx, className);
    }

    /**
     * A menu action's icon: the table that FavoritesTreeFragment.iconForMenu keeps (read by name
     * for the same reason), the app's icon when it cannot be read.
     */
    private static int actionIcon(String action) {
        try {
            return (Integer) Class.forName("ui.FavoritesTreeFragment").getMethod("iconForMenu", String.class).invoke(null, action);
        } catch (Exception e) {
            return R.mipmap.ic_launcher;
        }
    }

    /** Menu actions that first ask for a client: ClienteLista's "redirect" code for each. */
    private static int clientRedirect(String action) {
        switch (action) {
            case "clientes":
                return R.layout.layout_ficha;
            case "consulta cliente":
                // the list in consult mode (its adapter's "consulta"): the clients' report, no file
                return 61;
            case "modificar cliente":
                return 60;
            case "cuenta corriente":
                return R.layout.ecliente_cuentacorriente;
            case "lista de precios":
            case "lista de stock":
            case "productos":
            case "producto estrella":
            case "producto mas vendido":
                return 70;
            case "catalago de productos":
                return 71;
            case "trazabilidad":
                return 80;
            case "motivo no compra":
                return 90;
            case "emitir pedido":
            case "emitir pedido acopio":
                return R.layout.activity_wizard_order_2_pro;
            case "emitir pedido catalogo":
                // the order on the catalogue's pages (WizardOrder2CatalogActivity)
                return 108;
            case "consultar pedido":
            case "consultar pedido acopio":
                return R.layout.activity_wizard_pending_order_1;
            case "emitir presupuesto":
                return 50;
            case "consultar presupuesto":
                return 51;
            case "cargar devoluciones":
                return 100;
            case "consultar devoluciones":
                return 101;
            case "realizar encuesta":
            case "encuesta metricas":
                return 102;
            case "consultar encuesta":
                return 103;
            case "emitir comodato":
                return 104;
            case "consultar comodato":
                return 105;
            case "generar remitos":
                // The client's activities (MisActividades, operation 9): "Remitir" there opens the
                // delivery-note wizard with the remision the server answers.
                return 106;
            case "consultar remitos":
                return 107;
            case "emitir recibo":
                return R.layout.cliente_erecibo_act;
            case "consultar recibo":
                return R.layout.cliente_crecibo_act;
            case "tareas":
            case "emitir tareas":
                return R.layout.activity_calendar;
            case "ver html":
                return R.layout.ver_html_act;
            default:
                return 0;
        }
    }

    /** Menu actions that open their screen directly: the screen's class name. */
    private static String directTarget(String action) {
        switch (action) {
            case "alta de clientes": return "AMClientesActivity";
            case "altacliwan": return "AMClienteWanderActivity";
            case "mis favoritos": return "Favoritos";
            case "autorizacion": return "PedidosAutorizacion";
            case "generar remitos": return "Wizard_order_2_pro_remision";
            case "listar remitos": return "RemitosConsulta";
            case "act consultar remitos": return "RemitosConsulta";
            case "picking": return "PickingPreparaciones";
            case "consultar tareas": return "TareasListActivity";
            case "domicilios entrega": return "DomiciliosdeEntregaPreview";
            case "mis actividades": return "MisActividades";
            case "reclamos": return "Reclamos";
            case "cargar gasto": return "UsuarioGastosGenerar";
            case "consultar gasto": return "UsuarioGastosConsultar";
            case "consultar motivo no compra": return "MotivoNoCompraConsulta";
            case "business intelligence":
            case "ventas": return "Estadisticas";
            case "proveedores": return "Proveedores";
            case "pendientes": return "PendientesActivity";
            case "calendario": return "CalendarActivity";
            case "medios de cobro electronicos": return "MediosDeCobroElectronicos";
            case "mercado pago": return "CuentasMercadoPago";
            case "datos": return "DatosActivity";
            case "perfil": return "UserProfileActivity";
            case "empresas": return "EmpresasActivity";
            case "ajustes": return "ActivitySettings";
            case "preferencias": return "SettingsCheque";
            case "crear notificacion": return "CrearNotificacionPush";
            default: return null;
        }
    }

    /**
     * The menu dispatcher: opens the screen of a menu action ("emitir pedido", "consultar
     * recibo"...). Actions on a client open the client list (ClienteLista) with the action's
     * "redirect" code, so the chosen client goes on to the action's screen; with a client at
     * hand (extra, from the client file) its code goes as "code" and the client as "cliente".
     * Other actions open their screen; anything else is a menu screen of the server's menu, shown
     * by the home's menu fragment.
     *
     * @param action the button's "acc", any case
     * @param code   a client code ("" from the menu)
     * @param from   the caller's layout, passed on as "from"
     * @param extra  the client (ClienteModel) when the caller has one, else null
     * @param title  the button's title, passed on as "tit_c"
     */
    public static void openAction(String action, String code, Context ctx, UsuarioModel user, int from, Object extra, String title) {
        if (action == null || ctx == null) return;
        String acc = action.trim().toLowerCase(Locale.ROOT);
        if (acc.equals("sincronizar") && ctx instanceof Activity) {
            new dialogs.AppDialogs((Activity) ctx).showSyncOptions(user);
            return;
        }
        Intent intent;
        int redirect = clientRedirect(acc);
        String target = directTarget(acc);
        // From the client file, with its client, the client's returns and comodatos open their
        // consult screens (which read the file as their origin) instead of the client list
        String fileTarget = acc.equals("consultar devoluciones") ? "DevolucionesConsulta" : acc.equals("consultar comodato") ? "ComodatoConsultar" : null;
        if (fileTarget != null && from == R.layout.layout_ficha && extra instanceof ClienteModel) {
            redirect = 0;
            target = fileTarget;
        }
        if (redirect != 0) {
            intent = screen(ctx, APP + "ClienteLista");
            intent.putExtra("redirect", redirect);
            intent.putExtra("isacopio", acc.endsWith("acopio"));
            intent.putExtra("accion", acc);
            if (redirect == R.layout.activity_calendar) {
                // the task types and states, which the client list hands on to TareasActivity
                AppDatabase db = AppDatabase.getInstance(ctx);
                intent.putExtra("tipos", (HashMap<?, ?>) db.getTiposTarea(user.getPermisos().codigoempresa)[1]);
                intent.putParcelableArrayListExtra("estados", (ArrayList) db.getEstadosTarea(user.getPermisos().codigoempresa)[1]);
            }
        } else if (target != null) {
            intent = screen(ctx, APP + target);
            if (acc.equals("alta de clientes") || acc.equals("altacliwan")) intent.putExtra("nuevo", true);
            if (acc.equals("cargar gasto")) intent.putExtra("mode", "Enviar");
            if (target.equals("Estadisticas")) {
                intent.putExtra("url", getServerUrl(ctx) + "/apph/consultar/estadisticas?authorization=" + getAuthorization(ctx)
                        + "&mac=" + getMacAddress());
                intent.putExtra("filename", "Estadisticas.pdf");
                intent.putExtra("msjerror", "No se encontró información estadística.");
            }
        } else {
            showMenuScreen(ctx, acc, user);
            return;
        }
        intent.putExtra("usuario", (Parcelable) user);
        intent.putExtra("from", from);
        intent.putExtra("tit_c", title == null ? "" : title);
        if (code != null && !code.isEmpty()) intent.putExtra("code", code);
        if (extra instanceof ClienteModel) intent.putExtra("cliente", (Parcelable) extra);
        // From the client file, its location goes to the delivery addresses, which locate an address there (as ClienteLista.abrirDomicilios)
        if ("DomiciliosdeEntregaPreview".equals(target) && ctx instanceof com.gartevik.glisergo.FichaActivity)
            intent.putExtra("lat", ((com.gartevik.glisergo.FichaActivity) ctx).latitud).putExtra("lon", ((com.gartevik.glisergo.FichaActivity) ctx).longitud);
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.getSharedPreferences("ultimaPantalla", Context.MODE_PRIVATE).edit().putString("accion", acc).apply();
        // The settings answer request 998 when the server was changed there (ConfirmServerChangeListener).
        if (target != null && target.equals("ActivitySettings") && ctx instanceof Activity) ((Activity) ctx).startActivityForResult(intent, 998);
        else ctx.startActivity(intent);
    }

    /**
     * Shows a screen of the server's menu ("menu principal", "pedidos", ...) in the home's
     * fragment container, and remembers it as the last screen.
     */
    public static void showMenuScreen(Context ctx, String screen, UsuarioModel user) {
        if (!(ctx instanceof androidx.fragment.app.FragmentActivity)) {
            Intent intent = buildHomeIntent(ctx, user);
            if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return;
        }
        androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) ctx;
        activity.getSharedPreferences("ultimaPantalla", Context.MODE_PRIVATE).edit().putString("pantalla", screen).apply();
        if (activity.findViewById(R.id.fragment_container) == null) {
            activity.startActivity(buildHomeIntent(ctx, user).putExtra("pantalla", screen));
            return;
        }
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), "ui.DynamicMenuFragment");
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("usuario", user);
        args.putString("pantalla", screen);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    // ===================================================================================
    // Session: saved user, offline login, permissions from the login answer
    // ===================================================================================

    /** The user saved at the last online login (table "usuarios", JSON in column 1), or null. */
    public UsuarioModel getSavedUser() {
        try {
            Cursor c = AppDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM usuarios ORDER BY LastModified DESC", null);
            UsuarioModel user = null;
            if (c != null && c.moveToFirst()) user = new Gson().fromJson(c.getString(1), UsuarioModel.class);
            if (c != null) c.close();
            return user;
        } catch (Exception e) {
            Log.w(TAG, "getSavedUser: " + e.getMessage());
            return null;
        }
    }

    /** Offline login: the mail and password match the saved user's (mail without case). */
    public boolean validateOfflineLogin(String mail, String password) {
        UsuarioModel user = getSavedUser();
        return user != null && mail != null && password != null
                && mail.trim().equalsIgnoreCase(user.getMail()) && password.equals(user.getPassword());
    }

    /** Keeps the user's push record (Firestore "usuarios") as the device's current push user. */
    public static void saveUsuarioFirebase(Context ctx, modelos.UsuarioFirebaseModel usuario) {
        ctx.getSharedPreferences("usuarioFirebase", Context.MODE_PRIVATE).edit()
                .putString("usuario", new Gson().toJson(usuario)).apply();
    }

    /** The device's current push user, or an empty one before the first online login. */
    public static modelos.UsuarioFirebaseModel getUsuarioFirebaseModel(Context ctx) {
        String json = ctx.getSharedPreferences("usuarioFirebase", Context.MODE_PRIVATE).getString("usuario", "");
        modelos.UsuarioFirebaseModel usuario = json.isEmpty() ? null : new Gson().fromJson(json, modelos.UsuarioFirebaseModel.class);
        return usuario == null ? new modelos.UsuarioFirebaseModel() : usuario;
    }

    /** Stops the push messages of a topic (the server, or "server_id_user"). */
    public static void unsubscribeFromTopic(String topic) {
        com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /** The app's text face for dialogs' messages. */
    public Typeface getTypeface() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    /** Remembers when and who logged in last ("sesion" preferences). */
    public static void registerLogin(Context ctx, UsuarioModel user) {
        ctx.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit()
                .putString("ultimologin", getCurrentDate("yyyy-MM-dd HH:mm:ss"))
                .putString("idusuario", user == null ? "" : user.getIdUsuario())
                .putBoolean("open", true)
                .apply();
    }

    /**
     * A value of the login answer kept per company: json[arrayKey] is an array of objects (or
     * JSON texts) with "empresa"; returns the field of the company's entry, or def.
     */
    public static String getEmpresaValue(JSONObject json, String arrayKey, String field, String empresa, String def) {
        try {
            JSONArray array = json.getJSONArray(arrayKey);
            for (int i = 0; i < array.length(); i++) {
                Object o = array.get(i);
                JSONObject item = o instanceof JSONObject ? (JSONObject) o : new JSONObject(String.valueOf(o));
                if (empresa == null || empresa.equals(item.optString("empresa", empresa))) {
                    if (item.has(field)) return item.getString(field);
                }
            }
        } catch (Exception ignored) {
        }
        return def;
    }

    /**
     * The user's permissions in a company from the login answer: the answer's "permisos" entry
     * for the company (an object, or an array of objects with "empresa") read into PermisoModel,
     * with the company's code, alias and name, and the whole answer kept as allpermisos (its
     * "empresas" and menu are read from there).
     */
    public static modelos.PermisoModel buildPermiso(String response, String empresa, String alias, String name) {
        modelos.PermisoModel permiso = null;
        try {
            JSONObject json = new JSONObject(response);
            Object permisos = json.opt("permisos");
            JSONObject selected = null;
            if (permisos instanceof JSONObject) {
                selected = (JSONObject) permisos;
            } else if (permisos instanceof JSONArray) {
                JSONArray array = (JSONArray) permisos;
                for (int i = 0; i < array.length() && selected == null; i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null && empresa.equals(item.optString("empresa"))) selected = item;
                }
                if (selected == null) selected = array.optJSONObject(0);
            }
            if (selected != null) permiso = new Gson().fromJson(selected.toString(), modelos.PermisoModel.class);
        } catch (Exception e) {
            Log.w(TAG, "buildPermiso: " + e.getMessage());
        }
        if (permiso == null) permiso = new modelos.PermisoModel();
        permiso.codigoempresa = empresa;
        permiso.aliasempresadefault = alias;
        permiso.empresanamedefault = name;
        permiso.allpermisos = response;
        return permiso;
    }

    // ===================================================================================
    // Sync from the server
    // ===================================================================================

    /** The tables synced when the server names none; only the daily novelties when asked. */
    public static ArrayList<String> getDefaultSyncTables(boolean onlyNovelties) {
        if (onlyNovelties) return new ArrayList<>(Arrays.asList("appconfig", "client", "productos", "stock", "promociones"));
        return new ArrayList<>(Arrays.asList("appconfig", "empresas", "empresasinternas", "monedas", "condition", "listas",
                "provincias", "localidad", "client", "address", "vendor", "transpor", "productos", "dlistapr", "stock",
                "promociones", "adicproduc", "proveedores", "bancos", "tiposres", "cuentasc", "mpelectronico"));
    }

    /**
     * Stores a sync answer in its table (AppDatabase.saveSyncResponse: {table: [rows]},
     * {"data": [rows]} or [rows]) and, after appconfig, forgets the cached settings. Returns how
     * many rows were stored.
     */
    public static int processSyncResponse(Context ctx, AppDatabase db, String response, String table, String empresa) {
        int count = db.saveSyncResponse(table, response, empresa);
        if (count > 0 && "appconfig".equals(table)) updateConfiguration(ctx, null);
        return count;
    }

    // ===================================================================================
    // Sending documents to the server
    // ===================================================================================

    /**
     * Sends one document: POSTs authorization, mac, the document as JSON and the user id to
     * "/apph/{kind}/insert" ("editar" or "eliminar" for those modes), then posts the outcome as a
     * notification and broadcasts it locally under the screen's action ("Generar Pedido"...)
     * with "res", "comentario", "msj" and the server's report ("modoreporte", "urlreporte"). Returns the server's "res" ("" when unanswered):
     * "1" is accepted.
     */
    public static String sendDocument(Context ctx, String kind, String broadcast, Object model, String mode, String idUsuario) {
        return sendDocument(ctx, kind, broadcast, model, mode, idUsuario, null, null, null);
    }

    /**
     * As above; a document queued under queueId (its queue kind, its date) has its send state recorded
     * (recordSendState) before the screens are told, so that they read the queue as it now stands.
     */
    private static String sendDocument(Context ctx, String kind, String broadcast, Object model, String mode, String idUsuario,
                                       String queueId, String queueKind, String docDate) {
        String data = model instanceof String ? (String) model : new Gson().toJson(model);
        String params = documentParams(ctx, data, idUsuario);
        String res = "", comentario = "", mensaje = "", numero = "", modoReporte = "", urlReporte = "", idd = "";
        if (isOnline(ctx, false)) {
            try {
                String answer = post(ctx, documentPath(kind, mode), params);
                if (!answer.isEmpty()) {
                    JSONObject json = new JSONObject(answer);
                    res = json.optString("res");
                    comentario = json.optString("comentario");
                    mensaje = json.optString("mje");
                    numero = json.optString("numero");
                    modoReporte = json.optString("modoreporte");
                    urlReporte = json.optString("urlreporte");
                    idd = json.optString("id");
                }
            } catch (Exception e) {
                Log.w(TAG, "sendDocument " + kind + ": " + e.getMessage());
            }
        }
        String title = kind.substring(0, 1).toUpperCase(Locale.ROOT) + kind.substring(1);
        int id = getNotificationId(kind + data.hashCode());
        String date = getCurrentDate("dd/MM/yyyy HH:mm");
        if ("1".equals(res)) {
            showNotification(ctx, title, date + " | Enviado", id, R.color.noti_verde, false, comentario, kind, mode, "", -1, "", "", res, null, model);
        } else if (res.isEmpty()) {
            // unanswered: a queued document goes under its queue's date and kind, as its "Reenviar" finds it
            showNotification(ctx, title, date + " | Pendiente", id, R.color.noti_amarillo, false, docDate != null ? docDate : comentario,
                    queueKind != null ? queueKind : kind, mode, "", -1, queueId == null ? "" : queueId, "", res, null, model);
        } else {
            showNotification(ctx, "Se ha producido un error crítico", mensaje.isEmpty() ? date + " | No enviado" : mensaje, id, R.color.noti_rojo, false, comentario, kind, mode, "", -1, "", "", res, null, model);
        }
        Intent result = new Intent(broadcast).putExtra("res", res).putExtra("comentario", comentario)
                .putExtra("msj", "1".equals(res) ? "Enviado" : mensaje.isEmpty() ? "Pendiente de envío" : mensaje)
                .putExtra("preview", "1".equals(res)).putExtra("share", true).putExtra("numero", numero)
                .putExtra("modoreporte", modoReporte).putExtra("urlreporte", urlReporte);
        // a task's screen (TareasActivity.tareaReceiver) keeps its forms as sent and its id on the server
        if (model instanceof modelos.TareasModel) result.putExtra("jsontarea", ((modelos.TareasModel) model).getFormularios()).putExtra("idd", idd);
        if (queueId != null) recordSendState(ctx, res, queueId, queueKind, docDate);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(result);
        return res;
    }

    private static String userId(UsuarioModel user) {
        return user == null ? "" : user.getIdUsuario();
    }

    public static void sendOrder(modelos.PedidoModel pedido, String mode, Context ctx, int from, boolean updateActivities, int onlyOne) {
        sendDocument(ctx, "pedidos", "Generar Pedido", pedido, mode, userId(pedido.getUsuario()),
                pedido.idinterno, pedido.isIsacopio() ? "isacopio" : "PED", pedido.date);
        if (updateActivities) updateActivities(ctx);
    }

    public static void sendDevolucion(Context ctx, Object devolucion, String mode, int from, boolean updateActivities, int onlyOne) {
        modelos.DevolucionesModel d = devolucion instanceof modelos.DevolucionesModel ? (modelos.DevolucionesModel) devolucion : null;
        sendDocument(ctx, "devoluciones", "Generar Devolucion", devolucion, mode, "", d == null ? null : d.getIdInterno(), "devoluciones", d == null ? null : d.getDate());
        if (updateActivities) updateActivities(ctx);
    }

    public static void sendRemision(Context ctx, Object remision, String mode, int from, boolean updateActivities, int onlyOne) {
        modelos.RemisionesModel r = remision instanceof modelos.RemisionesModel ? (modelos.RemisionesModel) remision : null;
        sendDocument(ctx, "remisiones", "Generar Remision", remision, mode, "", r == null ? null : r.getIdInterno(), "remisiones", r == null ? null : r.getDate());
        if (updateActivities) updateActivities(ctx);
    }

    public static void sendRemitoEntrega(Context ctx, Object remito, String mode, int from, boolean updateActivities, int onlyOne) {
        modelos.RemitoEntregaModel r = remito instanceof modelos.RemitoEntregaModel ? (modelos.RemitoEntregaModel) remito : null;
        sendDocument(ctx, "remitosentrega", "Generar Remito Entrega", remito, mode, "", r == null ? null : r.idinterno, "entrega remitos", r == null ? null : r.fecha);
        if (updateActivities) updateActivities(ctx);
    }

    public static void sendExpense(modelos.ExpenseModel gasto, Context ctx, String mode, boolean updateActivities) {
        sendDocument(ctx, "gastos", "Generar Gasto", gasto, mode, userId(gasto.getUsuario()), gasto.idinterno, "EXP", gasto.date);
        if (updateActivities) updateActivities(ctx);
    }

    /** "mis actividades" reloads its list, and ends its wait, when the send it asked for has ended (ResponseReceiver). */
    private static void updateActivities(Context ctx) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("Actualizar Mis Actividades"));
    }

    /**
     * Sends a client created or changed on the device (ServiceSendCliente, ServicePendingData):
     * data is the JSON that AMClientesActivity builds ({"cliente": ..., "usuario": ...}), POSTed
     * to "/apph/clientes/insert" ("editar" in mode "Editar"). The answer goes out under "Clientes
     * pendientes" with what AMClientesActivity reads: res, msj, nro, codigo (the client's code,
     * "0" when there is none and id is the web id), id, preview and share.
     */
    public static void sendClienteData(Context ctx, ClienteModel cliente, String data, String mode) {
        String res = "", msj = "", nro = "", codigo = "0", id = "", idUsuario = "";
        try {
            JSONObject usuario = new JSONObject(data).optJSONObject("usuario");
            if (usuario != null) idUsuario = usuario.optString("idUsuario");
        } catch (JSONException e) {
            Log.w(TAG, "sendClienteData: " + e.getMessage());
        }
        if (isOnline(ctx, false)) {
            try {
                String answer = post(ctx, "/apph/clientes/" + ("Editar".equals(mode) ? "editar" : "insert"), documentParams(ctx, data, idUsuario));
                JSONObject json = new JSONObject(answer);
                res = json.optString("res");
                msj = json.optString("mje");
                nro = json.optString("nro");
                codigo = json.optString("codigo", "0");
                id = json.optString("id");
            } catch (Exception e) {
                Log.w(TAG, "sendClienteData: " + e.getMessage());
            }
        }
        int notification = getNotificationId("clientes" + cliente.getCuit());
        String date = getCurrentDate("dd/MM/yyyy HH:mm");
        if ("1".equals(res)) {
            AppDatabase.getInstance(ctx).deletePending(cliente.getCuit(), "", "CLI", cliente.getEnable(), true);
            showNotification(ctx, "Cliente | " + cliente.getName(), date + " | Enviado", notification, R.color.noti_verde, false, cliente.getCuit(), "CLI", mode, "", -1, "", "", res, null, cliente);
        } else {
            showNotification(ctx, "Cliente | " + cliente.getName(), msj.isEmpty() ? date + " | Pendiente" : msj, notification, R.color.noti_amarillo, false, cliente.getCuit(), "CLI", mode, "", -1, "", "", res, null, cliente);
        }
        Intent result = new Intent("Clientes pendientes").putExtra("res", res).putExtra("msj", msj).putExtra("nro", nro)
                .putExtra("codigo", codigo.isEmpty() ? "0" : codigo).putExtra("id", id)
                .putExtra("preview", "1".equals(res)).putExtra("share", "1".equals(res));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(result);
    }

    public static void sendEncuesta(Context ctx, Object encuesta, int resend, String idUsuario, String empresa, String mode, int from) {
        modelos.EncuestaModel e = encuesta instanceof modelos.EncuestaModel ? (modelos.EncuestaModel) encuesta : null;
        sendDocument(ctx, "encuestas", "Actualizar Encuesta", encuesta, mode, idUsuario, e == null ? null : e.idinterno, "encuesta", e == null ? null : e.fecha);
    }

    /** Hands the send to MotivoSendTask, which records its state and tells the screens ("Registros pendientes" with res and numero). */
    public static void sendMotivoNoCompra(int resend, Context ctx, String idUsuario, String empresa, String mode, Object motivo) {
        modelos.MotivoNoCompraModel m = (modelos.MotivoNoCompraModel) motivo;
        new MotivoSendTask(resend, getNotificationId(m.getId()), ctx, mode, idUsuario, empresa, m).execute(prepareUrl(ctx, documentPath("motivonocompra", mode)), "POST",
                documentParams(ctx, new Gson().toJson(m), idUsuario));
    }

    /** A document's address on the server by the send's mode: insert, "Editar" editar, "Borrar" eliminar. */
    private static String documentPath(String kind, String mode) {
        return "/apph/" + kind + "/" + ("Editar".equals(mode) ? "editar" : "Borrar".equals(mode) ? "eliminar" : "insert");
    }

    /** What a document's send posts, form-encoded: the device's authorization, the document's JSON and its user. */
    public static String documentParams(Context ctx, String data, String idUsuario) {
        return encodeParams(ctx, "authorization=" + getAuthorization(ctx) + "&mac=" + getMacAddress())
                + "&data=" + encodeValue(data) + "&idusuario=" + encodeValue(idUsuario);
    }

    /** One form value URL-encoded. */
    public static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

    /** A task queued on the device is under its id, or its codigo while it has none (TareasActivity). */
    public static void sendTarea(Context ctx, Object tarea, int resend, String idUsuario, String empresa, String mode) {
        modelos.TareasModel t = tarea instanceof modelos.TareasModel ? (modelos.TareasModel) tarea : null;
        sendDocument(ctx, "tareas", "Actualizar Tareas", tarea, mode, idUsuario, t == null ? null : t.getId().isEmpty() ? t.getCodigo() : t.getId(), "tarea", t == null ? null : t.getCodigo());
        updateActivities(ctx);
    }

    /**
     * Sends the one receipt whose JSON is in CommonUtils.sharedTitle (ServiceDispatcher, the pending
     * passes): accepted, it leaves the queue; refused, a queued one stays queued and the screen's
     * (from 0) keeps its draft; unanswered, the screen's waits in the queue under its idinterno.
     */
    public static void sendRecibo(int from, int onlyOne, Context ctx, String mode, boolean updateActivities) {
        String data = config.CommonUtils.sharedTitle;
        modelos.ReciboModel recibo = new Gson().fromJson(data, modelos.ReciboModel.class);
        String res = sendDocument(ctx, "recibos", "Generar Recibo", data, mode, "", recibo.idinterno, "REC", recibo.fechaRecibo);
        if (from == 0 && res.isEmpty()) AppDatabase.insertPending(recibo.idinterno, data, "REC", recibo.fechaRecibo, mode);
        if (updateActivities) updateActivities(ctx);
    }

    /** Sends the queued quotes (kind "PRE"), or only the one queued under id (its idinterno) when onlyOne is 1. */
    public static void sendPresupuesto(Context ctx, String mode, int from, int onlyOne, boolean updateActivities, String id, boolean fromPreview) {
        sendQueued(ctx, "PRE", "presupuestos", "Generar Presupuesto", mode, onlyOne == 1 ? id : null);
        if (updateActivities) updateActivities(ctx);
    }

    /** Sends the queued documents of a kind (all, or the one with the given key); accepted ones leave the queue. */
    private static void sendQueued(Context ctx, String kind, String path, String broadcast, String mode, String id) {
        AppDatabase db = AppDatabase.getInstance(ctx);
        List<String[]> rows = new ArrayList<>();
        Cursor c = id == null
                ? db.getReadableDatabase().rawQuery("SELECT pendingCodeID, pendingData, pendingDate FROM pending WHERE pendingCode = ?", new String[]{kind})
                : db.getReadableDatabase().rawQuery("SELECT pendingCodeID, pendingData, pendingDate FROM pending WHERE pendingCode = ? AND pendingCodeID = ?", new String[]{kind, id});
        while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
        c.close();
        for (String[] row : rows) {
            if ("1".equals(sendDocument(ctx, path, broadcast, row[1], mode, "", row[0], kind, row[2]))) db.deletePending(row[0], "", kind, "", false);
        }
    }

    // ===================================================================================
    // Drafts of documents being written
    // ===================================================================================

    /**
     * Keeps a document being written so the screen can recover it (the "reporte" table): its
     * kind, the document as JSON, the screen, the client, the user and the company; it replaces
     * the client's earlier draft of that kind.
     */
    public void saveDraft(String type, Object document, String screen, String client, String user, String empresa) {
        AppDatabase db = AppDatabase.getInstance(context);
        db.deleteReporte(type, client, user, empresa);
        db.insertReporte(type, new Gson().toJson(document), screen, client, user, empresa);
    }

    // ===================================================================================
    // Types the callers implement or start
    // ===================================================================================

    /** Screens that load product pages through the helpers' tasks. */
    public interface HelperCallback {
        /** The client's most bought products: their codes joined for the query, and the ranking by code. */
        default void onMostBoughtLoaded(String codes, HashMap map) {
        }
    }

    /** Screens that receive a client's addresses loaded by an instance of HelperApp. */
    public interface DomicilioListener {
        /** The client's delivery addresses. */
        default void onDomiciliosLoaded(ArrayList<modelos.GenericModel> domicilios) {
        }

        /** The client's final (destination) addresses. */
        default void onDomiciliosFinalesLoaded(ArrayList<modelos.GenericModel> domicilios) {
        }
    }

    /** Who gets the addresses an instance loads: set by the screen, else its context when it listens. */
    public DomicilioListener listener;

    private DomicilioListener addressListener() {
        if (listener != null) return listener;
        return context instanceof DomicilioListener ? (DomicilioListener) context : null;
    }

    /** A client's addresses in a company, from the synced "address" table: code and the text shown. */
    public ArrayList<modelos.GenericModel> getDomicilios(String cliente, String empresa) {
        ArrayList<modelos.GenericModel> list = new ArrayList<>();
        for (HashMap<String, String> address : AppDatabase.getInstance(context).getDomicilios(cliente, empresa)) {
            modelos.GenericModel model = new modelos.GenericModel();
            model.setIdentificador(address.get("codigo"));
            String text = address.get("domicilio");
            if (text == null || text.isEmpty()) text = address.get("direccion");
            if (text == null || text.isEmpty()) text = address.get("nombre");
            model.setName(text == null ? address.get("codigo") : text);
            model.setDescription(address.get("localidad") == null ? "" : address.get("localidad"));
            list.add(model);
        }
        return list;
    }

    /** Loads a client's delivery addresses and hands them to the listener. */
    public void cargarDomicilios(String usuario, String cliente, String empresa) {
        DomicilioListener l = addressListener();
        if (l != null) l.onDomiciliosLoaded(getDomicilios(cliente, empresa));
    }

    /** Loads a client's final addresses and hands them to the listener. */
    public void loadDomiciliosFinales(String usuario, String cliente, String empresa) {
        DomicilioListener l = addressListener();
        if (l != null) l.onDomiciliosFinalesLoaded(getDomicilios(cliente, empresa));
    }

    /** The rows of a synced list table ("empresas", "transpor"...), the company's when it keeps one: code and name. */
    public ArrayList<modelos.GenericModel> getModels(String table, String empresa) {
        ArrayList<modelos.GenericModel> list = new ArrayList<>();
        try {
            Cursor c = AppDatabase.getInstance(context).getTableRows(table);
            int empresaColumn = c.getColumnIndex("empresa");
            while (c.moveToNext()) {
                if (empresaColumn >= 0 && empresa != null && !empresa.equals(c.getString(empresaColumn))) continue;
                JSONObject json = new JSONObject(c.getString(1) == null ? "{}" : c.getString(1));
                modelos.GenericModel model = new modelos.GenericModel();
                model.setIdentificador(c.getString(0));
                model.setName(json.optString("nombre", json.optString("descripcion", c.getString(0))));
                list.add(model);
            }
            c.close();
        } catch (Exception e) {
            Log.w(TAG, "getModels " + table + ": " + e.getMessage());
        }
        return list;
    }

    public ArrayList<modelos.GenericModel> getEmpresas(String empresa) {
        return getModels("empresas", null);
    }

    public ArrayList<modelos.GenericModel> getEmpresasInternas(String empresa) {
        return getModels("empresasinternas", empresa);
    }

    public ArrayList<modelos.GenericModel> getTransportistas(String empresa) {
        return getModels("transpor", empresa);
    }

    public ArrayList<modelos.GenericModel> getProvincias() {
        return getModels("provincias", getEmpresa(context));
    }

    // ===================================================================================
    // Lists for dialogs and spinners
    // ===================================================================================

    /** The options as spinner entries, each valued by its position. */
    public static SpinnerItem[] toSpinnerItems(Context ctx, String[] options) {
        SpinnerItem[] items = new SpinnerItem[options == null ? 0 : options.length];
        for (int i = 0; i < items.length; i++) items[i] = new SpinnerItem(options[i], i);
        return items;
    }

    /** An adapter showing the entries' texts at the given size (sp), for dialogs' lists. */
    public static android.widget.ListAdapter createAdapter(Context ctx, SpinnerItem[] items, int textSize) {
        return new android.widget.ArrayAdapter<SpinnerItem>(ctx, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view instanceof TextView) ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / 2f);
                return view;
            }
        };
    }

    /** The entries' texts, for AlertDialog.Builder.setItems. */
    public static CharSequence[] buildDialogItems(Context ctx, SpinnerItem[] items, int textSize) {
        CharSequence[] texts = new CharSequence[items == null ? 0 : items.length];
        for (int i = 0; i < texts.length; i++) texts[i] = items[i].text;
        return texts;
    }

    /** The codes (identificador) of a list of models, first "" when withEmpty. */
    public static String[] getKeys(List<? extends modelos.GenericModel> list, boolean withEmpty) {
        ArrayList<String> out = new ArrayList<>();
        if (withEmpty) out.add("");
        if (list != null) for (modelos.GenericModel m : list) out.add(m.getIdentificador());
        return out.toArray(new String[0]);
    }

    public static String[] getKeys(List<? extends modelos.GenericModel> list) {
        return getKeys(list, false);
    }

    public static String[] getKeys(Map<String, String> map) {
        return map == null ? new String[0] : map.keySet().toArray(new String[0]);
    }

    /** The names of a list of models, first "Seleccione..." when withEmpty. */
    public static String[] getValues(List<? extends modelos.GenericModel> list, boolean withEmpty) {
        ArrayList<String> out = new ArrayList<>();
        if (withEmpty) out.add("Seleccione...");
        if (list != null) for (modelos.GenericModel m : list) out.add(m.getName());
        return out.toArray(new String[0]);
    }

    public static String[] getValues(List<? extends modelos.GenericModel> list) {
        return getValues(list, false);
    }

    public static String[] getValues(Map<String, String> map) {
        return map == null ? new String[0] : map.values().toArray(new String[0]);
    }

    /** The models as searchable-spinner entries, each numbered by its position. */
    public static List<tech.hibk.searchablespinnerlibrary.SearchableItem> toSearchableItems(List<? extends modelos.GenericModel> list) {
        List<tech.hibk.searchablespinnerlibrary.SearchableItem> items = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) items.add(new tech.hibk.searchablespinnerlibrary.SearchableItem(i, list.get(i).getName()));
        return items;
    }

    /** The value kept under a key, "" when none. */
    public static String getValueForKey(String key, Map<String, String> map) {
        String value = map == null ? null : map.get(key);
        return value == null ? "" : value;
    }

    /** The position of the model with the given code, -1 when absent. */
    public static int indexOfCode(String code, List<? extends modelos.GenericModel> list) {
        if (list != null) for (int i = 0; i < list.size(); i++) if (list.get(i).getIdentificador().equals(code)) return i;
        return -1;
    }

    /** The strings of a JSON array. */
    public static ArrayList<String> jsonArrayToStrings(JSONArray array) {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) out.add(array.optString(i));
        return out;
    }

    /**
     * The label of a form field: the "label" of the entry of fields whose "key" is the given
     * one, the key itself when none.
     */
    public static String getLabelByKey(String key, JSONArray fields) {
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field != null && key.equals(field.optString("key"))) return field.optString("label", key);
        }
        return key;
    }

    /** A text cut to max characters with "..." when longer. */
    public static String truncateText(int max, String text) {
        if (text == null) return "";
        return text.length() <= max ? text : text.substring(0, max) + "...";
    }

    /** A menu title; when split, its words go on two lines (the middle space becomes a line break). */
    public static String formatTitle(String title, boolean split) {
        if (title == null) return "";
        String t = title.trim();
        if (!split || !t.contains(" ")) return t;
        int middle = t.length() / 2, best = -1;
        for (int i = 0; i < t.length(); i++) if (t.charAt(i) == ' ' && (best < 0 || Math.abs(i - middle) < Math.abs(best - middle))) best = i;
        return t.substring(0, best) + "\n" + t.substring(best + 1);
    }

    // ===================================================================================
    // Messages
    // ===================================================================================

    /** Shows a message with a title and an "Aceptar" button. */
    public static void showMessage(Context ctx, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCustomTitle(createDialogTitle(ctx, title, false, false));
        builder.setMessage(message);
        builder.setPositiveButton("Aceptar", null);
        builder.show();
    }

    /** Shows a message under the app's name. */
    public static void showMessage(Context ctx, String message) {
        showMessage(ctx, null, message);
    }

    /** Tells the largest quantity that may be given for an action ("remitir", "devolver"...). */
    public static void showMaxQuantityMessage(Context ctx, String max, String action) {
        showMessage(ctx, "Producto", "La cantidad máxima a " + action + " es " + max + ".");
    }

    /**
     * The active filters of a list in a dialog: one line per group, its name and its values.
     * Groups are FilterGroup or Pair entries of a name and its values.
     */
    public static AlertDialog buildFilterPopup(Context ctx, TextView anchor, List<?> groups) {
        StringBuilder sb = new StringBuilder();
        if (groups != null) {
            for (Object g : groups) {
                Object key = null, values = null;
                if (g instanceof filters.FilterGroup) {
                    key = ((filters.FilterGroup<?, ?>) g).key;
                    values = ((filters.FilterGroup<?, ?>) g).values;
                } else if (g instanceof androidx.core.util.Pair) {
                    key = ((androidx.core.util.Pair<?, ?>) g).first;
                    values = ((androidx.core.util.Pair<?, ?>) g).second;
                } else if (g instanceof android.util.Pair) {
                    key = ((android.util.Pair<?, ?>) g).first;
                    values = ((android.util.Pair<?, ?>) g).second;
                } else if (g != null) {
                    values = g;
                }
                if (sb.length() > 0) sb.append("\n");
                if (key != null) sb.append(key).append(": ");
                sb.append(values instanceof List ? TextUtils.join(", ", (List<?>) values) : String.valueOf(values));
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCustomTitle(createDialogTitle(ctx, "Filtros", false, false));
        builder.setMessage(sb.length() == 0 ? "Sin filtros aplicados." : sb.toString());
        builder.setPositiveButton("Aceptar", null);
        return builder.create();
    }

    // ===================================================================================
    // Menu icons and favourites
    // ===================================================================================

    /**
     * Puts a menu action's icon in a view (at the start of a text view); tinted is the module's
     * colour, disabled greys it out.
     */
    public static void loadActionIcon(String action, Object unused, View view, UsuarioModel user, boolean tinted, boolean disabled) {
        if (action == null) return;
        if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(actionIcon(action), 0, 0, 0);
            return;
        }
        if (!(view instanceof ImageView)) return;
        ImageView image = (ImageView) view;
        image.setImageResource(actionIcon(action));
        image.setAlpha(disabled ? 0.4f : 1f);
        if (disabled) {
            image.setColorFilter(Color.GRAY);
        } else if (tinted) {
            try {
                image.setColorFilter(Color.parseColor(getModuleColor(view.getContext(), action)));
            } catch (IllegalArgumentException e) {
                image.clearColorFilter();
            }
        }
    }

    /** Whether a menu action is among the user's favourites in the company. */
    public static boolean isFavorite(Context ctx, String action, UsuarioModel user) {
        try {
            Cursor c = AppDatabase.getInstance(ctx).getFavoritos(action, user.getPermisos().codigoempresa, user);
            boolean found = c != null && c.getCount() > 0;
            if (c != null) c.close();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    /** Shows the star of a menu action when it is a favourite. */
    public static void loadFavoriteStar(View star, String action, UsuarioModel user, Activity activity) {
        if (star != null) star.setVisibility(isFavorite(activity, action, user) ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a menu action to the favourites, or removes it when it already is one; the server is
     * told and the star follows (AppDatabase.syncFavorito/deleteFavoritos).
     */
    public static void toggleFavorite(View icon, View star, String action, String parent, String empresa, String position,
                                      Activity activity, UsuarioModel user, String color, String title) {
        AppDatabase db = AppDatabase.getInstance(activity);
        ImageView starView = star instanceof ImageView ? (ImageView) star : null;
        if (isFavorite(activity, action, user)) {
            db.deleteFavoritos(action, user, starView, true);
        } else {
            db.syncFavorito(action, parent, user, starView, true, color.replace("#", ""), title);
        }
    }

    // ===================================================================================
    // Home setup
    // ===================================================================================

    /**
     * Prepares a home screen for the user: the session is open, and the home kind (list for
     * Main, grid for MenuGrilla) is remembered as the user's choice.
     */
    public static void setupUserSession(Activity activity, UsuarioModel user) {
        activity.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit().putBoolean("open", true).apply();
        if (user == null || user.getPermisos() == null) return;
        String kind = activity.getClass().getSimpleName().equals("MenuGrilla") ? "grilla" : "normal";
        activity.getSharedPreferences("pantalla" + user.getPermisos().codigoempresa, Context.MODE_PRIVATE)
                .edit().putString("pantalla" + user.getIdUsuario(), kind).apply();
    }

    /** Puts a toolbar in place as the screen's action bar, with the given title. */
    public static void setupToolbar(Activity activity, androidx.appcompat.widget.Toolbar toolbar, String title) {
        if (toolbar == null) return;
        if (activity instanceof androidx.appcompat.app.AppCompatActivity) {
            ((androidx.appcompat.app.AppCompatActivity) activity).setSupportActionBar(toolbar);
        }
        toolbar.setTitle(title);
    }

    // ===================================================================================
    // Sharing
    // ===================================================================================

    /**
     * The WhatsApp package installed ("com.whatsapp", else the business one), "" when none. ctx
     * may be null (adapters ask while being built, before they have one): the app's then.
     */
    public static String getWhatsappPackage(Context ctx) {
        if (ctx == null) ctx = AppController.instance;
        for (String pkg : new String[]{"com.whatsapp", "com.whatsapp.w4b"}) {
            try {
                ctx.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return "";
    }

    public static boolean isWhatsappInstalled(Context ctx) {
        return !getWhatsappPackage(ctx).isEmpty();
    }

    // ===================================================================================
    // Totals of a document
    // ===================================================================================

    /**
     * A line's figures: {quantity, unit price, dto, dto1, dto2, dto3, dto4, VAT rate, fixed VAT
     * rate (-1 when none), internal taxes per unit (0 when the model holds -1, none), units per box,
     * pre-authorized discount, promotion discount}. Lines are ProductMinModel or
     * ProductModel; anything else counts as nothing.
     */
    private static double[] lineFigures(Object item) {
        if (item instanceof modelos.ProductMinModel) {
            modelos.ProductMinModel p = (modelos.ProductMinModel) item;
            return new double[]{parseDouble(p.getNumber(), false), parseDouble(p.getPreciolista(), false), p.getDto(), p.getDto1(),
                    p.getDto2(), p.getDto3(), p.getDto4(), p.getIva(), p.getIva2(), Math.max(0, p.getImpinternos()), parseDouble(p.getBulto(), false),
                    parseDouble(p.getDesprea(), true), p.getDtopromo()};
        }
        if (item instanceof modelos.ProductModel) {
            modelos.ProductModel p = (modelos.ProductModel) item;
            return new double[]{parseDouble(p.getNumber(), false), parseDouble(p.getPrice(), false), p.getDto(), p.getDto1(),
                    p.getDto2(), p.getDto3(), p.getDto4(), p.getIva(), -1, Math.max(0, p.getImpinternos()), parseDouble(p.getBulto(), false),
                    parseDouble(p.getDesprea(), true), p.getDtopromo()};
        }
        return new double[]{0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0};
    }

    /** A line's net unit price: its price after the cascade of its seven discounts (as {@link #applyDiscounts}). */
    private static double netUnitPrice(double[] f) {
        double net = f[1];
        for (int i : new int[]{2, 3, 4, 5, 6, 11, 12}) net -= net * f[i] / 100.0;
        return net;
    }

    /**
     * The totals of a document's lines with its bonuses and surcharges (BonificacionRecargo:
     * type "B" bonus or "R" surcharge, concept "002" the sales condition, any other a general
     * one, each a percentage of the net). Keys: KEY_Q quantity, KEY_SUBTOTAL at list prices,
     * KEY_NETO after the lines' discounts, KEY_BONI_GEN / KEY_BONI_GEN_PER and KEY_BONI_COND /
     * KEY_BONI_COND_PER (the amount taken off, negative for surcharges), KEY_IVA VAT, KEY_IVA_ALL the VAT by rate (IvaModel list),
     * KEY_TOTAL, KEY_IVA_TYPE ("IVA_2" when the prices carry a fixed VAT rate, else "IVA_1"),
     * KEY_ENCANTA_TOTAL_P the total with VAT and KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P the net after
     * bonuses without VAT. With perUnit set every line counts one unit (the figures per unit
     * that the product rows show and multiply by the quantity); with round every amount is
     * rounded by preference.
     */
    public static java.util.Hashtable<String, Object> calculateTotals(Context ctx, List<?> items, List<modelos.BonificacionRecargo> bonuses,
                                                                   boolean perUnit, boolean round, String symbol) {
        double quantity = 0, subtotal = 0, neto = 0, ivaBase = 0, internal = 0;
        boolean fixedVat = false;
        List<double[]> lines = new ArrayList<>();
        if (items != null) {
            List<Object> documentLines = new ArrayList<Object>(items);
            // A document's promotion lines (Promociones' cart) are kept in CommonUtils.sharedValue,
            // where its callers leave them while its totals are calculated: they count in its
            // totals, not in the figures of a line (per unit or rounded, as rows and dialogs ask).
            if (!perUnit && !round && config.CommonUtils.sharedValue instanceof List) {
                for (Object o : (List<?>) config.CommonUtils.sharedValue)
                    if (o instanceof modelos.ProductModel || o instanceof modelos.ProductMinModel) documentLines.add(o);
            }
            for (Object item : documentLines) {
                double[] f = lineFigures(item);
                if (perUnit) f[0] = 1;
                lines.add(f);
                double lineNet = f[0] * netUnitPrice(f);
                quantity += f[0];
                subtotal += f[0] * f[1];
                neto += lineNet;
                internal += f[0] * f[9];
                if (f[8] != -1) fixedVat = true;
            }
        }
        double general = 0, generalPer = 0, condition = 0, conditionPer = 0;
        if (bonuses != null) {
            for (modelos.BonificacionRecargo b : bonuses) {
                double per = b.getBrPercentage() == null ? 0 : b.getBrPercentage();
                double sign = "B".equalsIgnoreCase(b.getBrType()) ? 1 : -1;
                if ("002".equals(b.getBrConcept())) {
                    conditionPer += per;
                    condition += sign * neto * per / 100.0;
                } else {
                    generalPer += per;
                    general += sign * neto * per / 100.0;
                }
            }
        }
        double factor = neto == 0 ? 1 : (neto - general - condition) / neto;
        double iva = 0;
        java.util.LinkedHashMap<Double, Double> byRate = new java.util.LinkedHashMap<>();
        for (double[] f : lines) {
            double rate = f[8] != -1 ? f[8] : f[7];
            double lineIva = f[0] * netUnitPrice(f) * factor * rate / 100.0;
            iva += lineIva;
            byRate.put(rate, byRate.containsKey(rate) ? byRate.get(rate) + lineIva : lineIva);
        }
        ArrayList<modelos.IvaModel> ivaAll = new ArrayList<>();
        for (Double rate : byRate.keySet()) modelos.IvaModel.addOrAccumulate(ivaAll, rate, r(ctx, byRate.get(rate), round));
        double afterBonuses = neto - general - condition;
        double total = afterBonuses + iva + internal;
        java.util.Hashtable<String, Object> result = new java.util.Hashtable<>();
        result.put("KEY_Q", quantity);
        result.put("KEY_SUBTOTAL", r(ctx, subtotal, round));
        result.put("KEY_NETO", r(ctx, neto, round));
        result.put("KEY_BONI_GEN", r(ctx, general, round));
        result.put("KEY_BONI_GEN_PER", generalPer);
        result.put("KEY_BONI_COND", r(ctx, condition, round));
        result.put("KEY_BONI_COND_PER", conditionPer);
        result.put("KEY_IVA", r(ctx, iva, round));
        result.put("KEY_IVA_ALL", ivaAll);
        result.put("KEY_TOTAL", r(ctx, total, round));
        result.put("KEY_IVA_TYPE", fixedVat ? "IVA_2" : "IVA_1");
        result.put("KEY_ENCANTA_TOTAL_P", r(ctx, total, round));
        result.put("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P", r(ctx, afterBonuses, round));
        result.put("KEY_SYMBOL", symbol == null ? "" : symbol);
        return result;
    }

    private static double r(Context ctx, double v, boolean round) {
        return round ? round(ctx, v) : v;
    }

    /** The amount of one concept's bonuses and surcharges ("002" the sales condition) on one line, negative for surcharges. */
    public static double calculateConceptAmount(Context ctx, Object item, List<modelos.BonificacionRecargo> bonuses, String concept) {
        double[] f = lineFigures(item);
        double net = f[0] * netUnitPrice(f), amount = 0;
        if (bonuses != null) {
            for (modelos.BonificacionRecargo b : bonuses) {
                if (!concept.equals(b.getBrConcept())) continue;
                double per = b.getBrPercentage() == null ? 0 : b.getBrPercentage();
                amount += ("B".equalsIgnoreCase(b.getBrType()) ? 1 : -1) * net * per / 100.0;
            }
        }
        return round(ctx, amount);
    }

    private static List<?> asList(Object items) {
        if (items instanceof Object[]) return Arrays.asList((Object[]) items);
        if (items instanceof List) return (List<?>) items;
        return Collections.emptyList();
    }

    /** The boxes of the lines: each line's quantity over its units per box, summed. */
    public static double sumBoxes(Context ctx, Object items) {
        double boxes = 0;
        for (Object item : asList(items)) {
            double[] f = lineFigures(item);
            if (f[10] > 0) boxes += f[0] / f[10];
        }
        return roundQuantity(ctx, boxes);
    }

    /** {@link #sumBoxes} as plain text ("12.5"), which callers show and also parse back. */
    public static String getBoxesText(Context ctx, Object items) {
        return trimDecimals(ctx, sumBoxes(ctx, items));
    }

    /** The lines' total quantity as plain text ("12.5"). */
    public static String getTotalQuantity(Context ctx, Object items) {
        double q = 0;
        for (Object item : asList(items)) q += lineFigures(item)[0];
        return trimDecimals(ctx, roundQuantity(ctx, q));
    }

    /** The lines' amount: quantity times net unit price, summed and rounded. */
    public static double getImporteTotal(Context ctx, Object items) {
        double total = 0;
        for (Object item : asList(items)) {
            double[] f = lineFigures(item);
            total += f[0] * netUnitPrice(f);
        }
        return round(ctx, total);
    }

    /** "Cantidad: q | Ítems: n" for a document's lines. */
    public static String buildItemsSummary(String quantity, List<?> items) {
        return "Cantidad: " + quantity + " | Ítems: " + (items == null ? 0 : items.size());
    }

    // ===================================================================================
    // Receipts
    // ===================================================================================

    /** Withholdings of one type, summed. */
    public static Double totalRetencionesPorTipo(String type, List<modelos.RetencionModel> list) {
        double total = 0;
        if (list != null) for (modelos.RetencionModel r : list) if (type.equals(r.getTipoRetencion())) total += r.getImporteRetencion();
        return total;
    }

    /** MercadoPago QR payments, summed. */
    public static Double calculateTotal(List<modelos.MercadoPagoModelQr> qrs) {
        double total = 0;
        if (qrs != null) for (modelos.MercadoPagoModelQr q : qrs) if (q.getImporte() != null) total += q.getImporte();
        return total;
    }

    /** MercadoPago card payments, summed. */
    public static Double totalMercadoPagoTarjetas(List<modelos.MercadoPagoModelTarjeta> cards) {
        double total = 0;
        if (cards != null) for (modelos.MercadoPagoModelTarjeta c : cards) if (c.getImporte() != null) total += c.getImporte();
        return total;
    }

    /**
     * What the selected vouchers (all when onlySelected is false) leave to collect: each one's
     * partial amount when set, else its amount, less the discount applied to it unless gross.
     */
    public static Double calculateTotal(List<modelos.ComprobanteModel> vouchers, boolean gross, boolean onlySelected) {
        double total = 0;
        if (vouchers != null) {
            for (modelos.ComprobanteModel c : vouchers) {
                if (onlySelected && !c.seleccionado) continue;
                double amount = c.importeParcial != null && c.importeParcial != 0 ? c.importeParcial : (c.importe == null ? 0 : c.importe);
                if (!gross && c.descuentoAplicado != null) amount -= c.descuentoAplicado;
                total += amount;
            }
        }
        return roundTo(total, 2);
    }

    /** Whether any voucher is selected. */
    public static boolean haySeleccionados(List<modelos.ComprobanteModel> vouchers) {
        if (vouchers != null) for (modelos.ComprobanteModel c : vouchers) if (c.seleccionado) return true;
        return false;
    }

    // ===================================================================================
    // Server lists, local tables
    // ===================================================================================

    /**
     * Reads a list the server sends for a filter (objects, or JSON texts of objects, with the
     * code in codeField and the name in "nombre" or "descripcion"): each code goes into map with
     * its name, and each new name at the end of names. Returns {map, names}.
     */
    public static Object[] parseCodeMap(JSONArray array, String codeField, HashMap<String, String> map, List<String> names) {
        HashMap<String, String> codes = map == null ? new HashMap<String, String>() : map;
        List<String> list = names == null ? new ArrayList<String>() : names;
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                Object o = array.get(i);
                JSONObject item = o instanceof JSONObject ? (JSONObject) o : new JSONObject(String.valueOf(o));
                String code = item.optString(codeField);
                String name = item.optString("nombre", item.optString("descripcion", code));
                codes.put(code, name);
                if (!list.contains(name)) list.add(name);
            } catch (JSONException e) {
                Log.w(TAG, "parseCodeMap: " + e.getMessage());
            }
        }
        return new Object[]{codes, list};
    }

    /** The names in a list the server sends (objects with "nombre" or "descripcion", or plain texts). */
    public static ArrayList<String> parseEstados(JSONArray array) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            names.add(item == null ? array.optString(i) : item.optString("nombre", item.optString("descripcion")));
        }
        return names;
    }

    /** The insert into one of the local tables: {compiled statement, key field} (AppDatabase.prepareInsert). */
    public static Object[] prepareInsertStatement(AppDatabase db, String table) {
        return db.prepareInsert(table);
    }

    // ===================================================================================
    // Products: grouping, images, conditions
    // ===================================================================================

    /** The value of a product's grouping field: "1" rubro, "2" subrubro, "3" especie, "4" subespecie; "" for any other. */
    public static String getHeaderValue(String field, Object product) {
        String value = null;
        if (product instanceof modelos.ProductModel) {
            modelos.ProductModel p = (modelos.ProductModel) product;
            value = "1".equals(field) ? p.getRubro() : "2".equals(field) ? p.getSubrubro()
                    : "3".equals(field) ? p.getEspecie() : "4".equals(field) ? p.getSubespecie() : "";
        } else if (product instanceof modelos.ProductMinModel) {
            modelos.ProductMinModel p = (modelos.ProductMinModel) product;
            value = "1".equals(field) ? p.getRubro() : "2".equals(field) ? p.getSubrubro()
                    : "3".equals(field) ? p.getEspecie() : "4".equals(field) ? p.getSubespecie() : "";
        }
        return value == null ? "" : value;
    }

    /**
     * The address of a product's image: its own source when it is an address, else the image
     * the server keeps for the product's code under the company's uploads.
     */
    public static String getProductImageUrl(Object product, Context ctx, Object user, int size) {
        if (!(product instanceof modelos.GenericModel)) return "";
        modelos.GenericModel p = (modelos.GenericModel) product;
        String source = p.getSourceImage();
        if (source != null && source.startsWith("http")) return source;
        return buildUrl(getServerUrl(ctx), "/uploads/", getEmpresa(ctx)) + p.getIdentificador() + ".jpg";
    }

    /** The app's placeholder image in a view. */
    public static void loadPlaceholder(Context ctx, ImageView view) {
        loadImage(ctx, "", view);
    }

    /**
     * Evaluates a condition the company configures for extra fields (an MVEL expression over
     * "usuario", "cliente" and "producto"); an empty or failing condition holds.
     */
    public static boolean checkCondition(String condition, UsuarioModel user, ClienteModel client, Object product) {
        if (condition == null || condition.trim().isEmpty()) return true;
        Map<String, Object> vars = new HashMap<>();
        vars.put("usuario", user);
        vars.put("cliente", client);
        vars.put("producto", product);
        try {
            Object result = org.mvel2.MVEL.eval(condition, vars);
            return !(result instanceof Boolean) || (Boolean) result;
        } catch (Exception e) {
            Log.w(TAG, "checkCondition: " + e.getMessage());
            return true;
        }
    }

    /** Adds a product to a list unless one with its code is already there. */
    public static void agregarSinRepetir(List<modelos.ProductModel> list, modelos.ProductModel product) {
        for (modelos.ProductModel p : list) if (p.getIdentificador().equals(product.getIdentificador())) return;
        list.add(product);
    }

    /** Bonuses as text: the non-zero percentages joined by "+", each with "%". */
    public static String buildBonusLabel(Context ctx, UsuarioModel user, String[] percents) {
        StringBuilder sb = new StringBuilder();
        if (percents != null) {
            for (String p : percents) {
                if (p == null || parseDouble(p, true) == 0) continue;
                if (sb.length() > 0) sb.append("+");
                sb.append(formatNumber(ctx, parseDouble(p, true))).append("%");
            }
        }
        return sb.toString();
    }

    // ===================================================================================
    // Screen modes
    // ===================================================================================

    /**
     * The view mode a permission sets for the current orientation: the permission holds one
     * character per orientation (portrait first), e.g. "12" is mode 1 upright and 2 sideways.
     */
    public static String getVisualizacion(Context ctx, String permission, android.content.res.Configuration config) {
        if (permission == null || permission.isEmpty()) return "1";
        boolean landscape = config != null && config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        return landscape && permission.length() > 1 ? permission.substring(1, 2) : permission.substring(0, 1);
    }

    /** Whether the screen is a tablet's (large or bigger). */
    public static boolean isTablet(Context ctx) {
        int size = ctx.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Rows of rowDp height that fit in the screen's height (at least 1). */
    public int getPageSize(int rowDp) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return Math.max(1, height / Math.max(1, dpToPx(context, rowDp)));
    }

    /** The height for a filter dialog's lists: 40% of the screen. */
    public int getListHeight() {
        return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.4);
    }

    public static void hideMenuItem(MenuItem item) {
        if (item != null) item.setVisible(false);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message == null ? "null" : message);
    }

    // ===================================================================================
    // Filters' status line, dates of documents
    // ===================================================================================

    /** The status line of a filtered list: accent and bold while it tells of active filters. */
    public static void styleStatusText(Context ctx, TextView view) {
        if (view == null) return;
        boolean filtered = view.getText().toString().contains("Filtro");
        view.setTypeface(null, filtered ? Typeface.BOLD : Typeface.NORMAL);
        view.setTextColor(ContextCompat.getColor(ctx, filtered ? R.color.colorAccent : R.color.colorPrimary));
    }

    /** A date ("dd/MM/yyyy" or "yyyy-MM-dd...") rewritten in the given pattern. */
    public static String parseDate(String date, String pattern) {
        if (date == null || date.trim().isEmpty()) return "";
        String d = date.trim();
        return d.contains("/") ? convertDate(d.length() > 10 ? d.substring(0, 10) : d, "dd/MM/yyyy", pattern)
                : convertDate(d.length() > 10 ? d.substring(0, 10) : d, "yyyy-MM-dd", pattern);
    }

    /** Whether a date ("dd/MM/yyyy" or "yyyy-MM-dd") is before today. */
    public static boolean isVencido(String date) {
        String d = parseDate(date, "yyyy-MM-dd");
        return !d.isEmpty() && d.compareTo(getCurrentDate("yyyy-MM-dd")) < 0;
    }

    /**
     * The date of the last sync to send back to the server: the APPREGBOR parameter's value
     * (column 3) when asked to use it, else the start of the records.
     */
    public static String getLastSyncDate(Cursor cursor, boolean useRegistered) {
        String date = "2000-01-01 00:00:00";
        try {
            if (useRegistered && cursor != null && cursor.moveToFirst() && cursor.getString(3) != null) date = cursor.getString(3);
        } catch (Exception ignored) {
        }
        return date;
    }

    /** When the user last logged in ("sesion" preferences), "" if never. */
    public static String getLoginDate(Context ctx, UsuarioModel user) {
        return ctx.getSharedPreferences("sesion", Context.MODE_PRIVATE).getString("ultimologin", "");
    }

    /** A stable number for a document code: the sum of its characters. */
    public static int parseCodeSum(String code) {
        int sum = 0;
        if (code != null) for (char c : code.toCharArray()) sum += c;
        return sum;
    }

    // ===================================================================================
    // Receipt discounts
    // ===================================================================================

    /** Discounts applied to the selected vouchers, summed. */
    public static Double totalDescuentoComprobantes(List<modelos.ComprobanteModel> vouchers) {
        double total = 0;
        if (vouchers != null) for (modelos.ComprobanteModel c : vouchers) if (c.seleccionado && c.descuentoAplicado != null) total += c.descuentoAplicado;
        return total;
    }

    /** Whether there is a general discount (one not tied to a voucher). */
    public static boolean hasDescuentoGeneral(List<modelos.DescuentoModel> discounts) {
        if (discounts != null) for (modelos.DescuentoModel d : discounts) if (d.isSinComprobante()) return true;
        return false;
    }

    /** Whether there is a discount tied to a voucher. */
    public static boolean hayDescuentosIndividuales(List<modelos.DescuentoModel> discounts) {
        if (discounts != null) for (modelos.DescuentoModel d : discounts) if (!d.isSinComprobante()) return true;
        return false;
    }

    /** Whether a general discount may apply: some selected voucher accepts one. */
    public static boolean aplicaDescuentoGeneral(List<modelos.ComprobanteModel> vouchers, List<modelos.DescuentoModel> discounts) {
        if (vouchers != null) for (modelos.ComprobanteModel c : vouchers) if (c.seleccionado && c.aplicaDtoGeneral) return true;
        return false;
    }

    // ===================================================================================
    // Device state
    // ===================================================================================

    /** Whether the connection is a slow mobile one (2G). */
    public static boolean isConnectionReduced(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) return false;
            switch (info.getSubtype()) {
                case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
                case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
                case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
                case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
                case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                    return true;
                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the app's process is in the foreground. */
    public static boolean isAppInForeground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.processName.equals(ctx.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Removes the app's notifications. */
    public static void disableNotifications(Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }

    // ===================================================================================
    // Products in lists, contacting a client
    // ===================================================================================

    /** The item of a list with the given code, null when absent; typed as the caller's model (lists may be raw). */
    @SuppressWarnings("unchecked")
    public static <E extends modelos.GenericModel> E findProduct(String code, List<?> list) {
        if (list != null && code != null) for (Object e : list) if (code.equals(((modelos.GenericModel) e).getIdentificador())) return (E) e;
        return null;
    }

    /** Rebuilds a list of codes from the products it stands for. */
    public static void syncAddedCodes(List<String> codes, List<? extends modelos.GenericModel> products) {
        codes.clear();
        if (products != null) for (modelos.GenericModel p : products) codes.add(p.getIdentificador());
    }

    /** Writes an e-mail to the client. */
    public static void sendEmail(Activity activity, ClienteModel client) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (client.getMail() == null ? "" : client.getMail())));
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, "No hay una aplicación de correo.", Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens a WhatsApp chat with the client's phone (digits only). */
    public static void openWhatsApp(Activity activity, ClienteModel client, int unused) {
        String phone = client.getTelephone() == null ? "" : client.getTelephone().replaceAll("\\D", "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + phone));
        String pkg = getWhatsappPackage(activity);
        if (!pkg.isEmpty()) intent.setPackage(pkg);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, "WhatsApp no está instalado.", Toast.LENGTH_SHORT).show();
        }
    }

    /** The saved user as JSON. */
    public String getUsuarioJson() {
        return new Gson().toJson(getSavedUser());
    }

    // ===================================================================================
    // Background sync started from a push message
    // ===================================================================================

    /** Starts a sync from the server now (all tables when full, else the day's novelties). */
    public void updateData(boolean full) {
        Intent intent = screen(context, "servicios.ServiceSyncData");
        intent.putExtra("mode", "auto");
        intent.putExtra("appregbor", !full);
        context.startService(intent);
    }

    /** Whether the automatic sync job is scheduled. */
    public boolean isServiceRunning() {
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler != null && scheduler.getPendingJob(AppConstants.SYNC_JOB_ID) != null;
    }

    /** Schedules the automatic sync job again (every SYNC_INTERVAL_MINUTES, with a network). */
    public void restartService() {
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return;
        android.content.ComponentName service = new android.content.ComponentName(context, "servicios.ServiceSyncDataJob");
        scheduler.schedule(new android.app.job.JobInfo.Builder(AppConstants.SYNC_JOB_ID, service)
                .setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(AppConstants.SYNC_INTERVAL_MINUTES * 60_000L)
                .build());
    }

    /** Whether the user asked to keep the app's preferences when the session is closed remotely. */
    public static boolean shouldKeepPreferences() {
        return AppController.instance != null
                && AppController.instance.getSharedPreferences("sesion", Context.MODE_PRIVATE).getBoolean("mantener", false);
    }

    /** What a pending-document notification carries besides its ids: the saved user. */
    public android.os.Bundle getNotificationData() {
        android.os.Bundle data = new android.os.Bundle();
        data.putParcelable("usuario", getSavedUser());
        return data;
    }

    /** Forgets what was read under the previous server or settings. */
    public static void refreshConfiguration(Context ctx) {
        updateConfiguration(ctx, null);
    }

    /** The step a quantity moves by: the product's increment, 1 when it has none. */
    public static double normalizeIncrement(Context ctx, float increment) {
        return increment <= 0 ? 1 : increment;
    }

    /** The name of a task state from its id, the id when unknown. */
    public static String getEstadoNombre(String id, List<modelos.TareasEstadosModel> states) {
        if (states != null) for (modelos.TareasEstadosModel st : states) if (st.getId().equals(id)) return st.getNombre();
        return id == null ? "" : id;
    }

    /** Whether a voucher has a discount of its own. */
    public static boolean hasComprobanteDiscount(String number, List<modelos.DescuentoModel> discounts) {
        if (discounts != null) for (modelos.DescuentoModel d : discounts) if (number != null && number.equals(d.getNroComprobante())) return true;
        return false;
    }

    // ===================================================================================
    // The discount fields of a line being edited (quantity and five discounts)
    // ===================================================================================

    /** Whether a permission value lets the user type a discount ("0" or empty forbids it). */
    private static boolean allowed(String permission) {
        return permission != null && !permission.isEmpty() && !permission.equals("0");
    }

    /** Enables each discount field whose permission allows typing it, disables the others. */
    public static void configureDiscountFields(String p1, String p2, String p3, String p4, String p5,
                                               EditText d1, EditText d2, EditText d3, EditText d4, EditText d5) {
        String[] permissions = {p1, p2, p3, p4, p5};
        EditText[] fields = {d1, d2, d3, d4, d5};
        for (int i = 0; i < fields.length; i++) if (fields[i] != null) fields[i].setEnabled(allowed(permissions[i]));
    }

    /**
     * Which fields of a line may be typed now, one character each ("1" yes, "0" no): the quantity,
     * then the five discounts as the user's permissions allow, all discounts but the full one
     * locked while one of them is 100%.
     */
    public static String buildDiscountKey(UsuarioModel user, EditText quantity, EditText d1, EditText d2, EditText d3, EditText d4, EditText d5) {
        modelos.PermisoModel p = user == null ? null : user.getPermisos();
        String[] permissions = p == null ? new String[5] : new String[]{p.p_pedidos_descuento, p.descuento2, p.descuento3, p.descuento4, p.descuento5};
        EditText[] fields = {d1, d2, d3, d4, d5};
        int full = -1;
        for (int i = 0; i < fields.length; i++) if (fields[i] != null && parseDouble(fields[i], true) >= 100) full = i;
        StringBuilder key = new StringBuilder("1");
        for (int i = 0; i < fields.length; i++) key.append(allowed(permissions[i]) && (full < 0 || full == i) ? '1' : '0');
        return key.toString();
    }

    /** The same key for a document's three bonus fields: all open, or only the full one while one is 100%. */
    public static String buildBonusKey(EditText b1, EditText b2, EditText b3) {
        EditText[] fields = {b1, b2, b3};
        int full = -1;
        for (int i = 0; i < fields.length; i++) if (fields[i] != null && parseDouble(fields[i], true) >= 100) full = i;
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < fields.length; i++) key.append(full < 0 || full == i ? '1' : '0');
        return key.toString();
    }

    /** Applies a field's place in {@link #buildDiscountKey}'s key (position "0" quantity, "1"-"5" the discounts). */
    public static void markDiscountField(EditText field, String key, String position) {
        if (field == null || key == null) return;
        int i = (int) parseDouble(position, false);
        if (i >= 0 && i < key.length()) field.setEnabled(key.charAt(i) == '1');
    }

    /** Limits a field to the given number of decimals. */
    public static void setDecimalFilter(EditText field, String unused, String decimals) {
        if (field == null) return;
        final int max = (int) parseDouble(decimals, false);
        field.setFilters(new android.text.InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
            int dot = Math.max(result.indexOf('.'), result.indexOf(','));
            return dot >= 0 && result.length() - dot - 1 > max ? "" : null;
        }});
    }

    /**
     * Fills a line's discount fields with the automatic discounts (dtoauto) its product group
     * gets for the quantity typed. When the dialog opens (first) and there are none, the fields
     * keep what the line had; fields the user may not type are disabled.
     */
    public static void applyAutoDiscounts(Context ctx, boolean first, String quantity, String group, double clientDiscount, String clientPrice,
                                          EditText d1, EditText d2, EditText d3, EditText d4, EditText d5, ClienteModel client,
                                          String empresa, String p1, String p2, String p3, String p4, String p5, String increment, String bulto) {
        double[] auto = AppDatabase.getInstance(ctx).findDtoAuto(client, group, parseDouble(quantity, true), empresa, clientDiscount, clientPrice, increment, bulto);
        boolean none = true;
        for (double v : auto) if (v != 0) none = false;
        EditText[] fields = {d1, d2, d3, d4, d5};
        if (!(first && none)) {
            for (int i = 0; i < fields.length && i < auto.length; i++) {
                if (fields[i] != null) fields[i].setText(trimDecimals(ctx, auto[i]));
            }
        }
        configureDiscountFields(p1, p2, p3, p4, p5, d1, d2, d3, d4, d5);
    }

    /**
     * Shows a line's final price in view: the product's price after the five discounts typed and
     * the bonus, then the line total for the quantity: "$85,50 | Total: $171,00".
     */
    public static void updateFinalPrice(Context ctx, Object product, ClienteModel client, String empresa, TextView view, double quantity,
                                        double bonus, EditText d1, EditText d2, EditText d3, EditText d4, EditText d5) {
        if (view == null) return;
        double[] f = lineFigures(product);
        double net = f[1];
        for (EditText d : new EditText[]{d1, d2, d3, d4, d5}) if (d != null) net -= net * parseDouble(d, true) / 100.0;
        net -= net * bonus / 100.0;
        String symbol = getCurrency(ctx, client == null ? "" : client.getMoneda()).getSymbol();
        view.setText(symbol + formatAmount(ctx, net) + (quantity > 0 ? " | Total: " + symbol + formatAmount(ctx, net * quantity) : ""));
    }

    // ===================================================================================
    // Forms, messages, vouchers
    // ===================================================================================

    /**
     * Opens the company's dynamic form kept in its settings under formKey ("FORMNUEVOCLI",
     * "DOMIFORM"...) in the JSON form screen (extras "json" and "visualization" 1, editable);
     * the filled form comes back as extra "json" under requestCode.
     */
    public static void openJsonFormActivity(Activity activity, String empresa, String formKey, int requestCode) {
        Intent intent = screen(activity, APP + "JsonFormActivity");
        String form = AppDatabase.getInstance(activity).getConfigValue(formKey, empresa);
        intent.putExtra("json", form == null ? "" : form);
        intent.putExtra("visualization", 1);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, "El formulario no está disponible.", Toast.LENGTH_SHORT).show();
        }
    }

    /** The menu action of the clients' list, for screens whose home is the client list. */
    public static String getClientesActivity(Context ctx, UsuarioModel user) {
        return "clientes";
    }

    /** A padded text view for a dialog's message. */
    public static TextView buildMessageView(Context ctx, String message) {
        TextView view = new TextView(ctx);
        int pad = dpToPx(ctx, 16);
        view.setPadding(pad, pad, pad, pad);
        view.setText(message);
        return view;
    }

    /** The discounts tied to one voucher, summed. */
    public static double descuentoDelComprobante(modelos.ComprobanteModel voucher, List<modelos.DescuentoModel> discounts) {
        double total = 0;
        if (discounts != null) for (modelos.DescuentoModel d : discounts) if (voucher.nro != null && voucher.nro.equals(d.getNroComprobante())) total += d.getImporte();
        return total;
    }

    /** Whether some selected voucher accepts a discount of its own. */
    public static boolean aplicaDescuentoIndividual(List<modelos.ComprobanteModel> vouchers) {
        if (vouchers != null) for (modelos.ComprobanteModel c : vouchers) if (c.seleccionado && c.aplicaDtoIndividual) return true;
        return false;
    }

    // ===================================================================================
    // Product lists
    // ===================================================================================

    /** The title of a group of products: the group's value of the field that groups them. */
    public static String getGroupTitle(Object product, String field, String fields) {
        return getHeaderValue(field, product);
    }

    /**
     * Puts an edited product back in a list over the one with its code (a duplicated line has a
     * code of its own), else adds it; the list may be another than the one shown, so neither the
     * position nor the flag that the callers pass is taken.
     */
    public static <L extends List<modelos.ProductModel>> L replaceProduct(L list, modelos.ProductModel product, int position, boolean atPosition) {
        if (list == null) return null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIdentificador().equals(product.getIdentificador())) {
                list.set(i, product);
                return list;
            }
        }
        list.add(product);
        return list;
    }

    /**
     * A product's quantity after a change. With absolute the quantity is its new number (shown
     * without needless decimals); otherwise it is the step the caller has already put in the
     * number (the list's + and -, 1 or -1, or the amount typed before its cap), so the number stays.
     */
    public static void applyQuantity(modelos.ProductModel product, double quantity, boolean absolute) {
        if (absolute) product.setNumber(new BigDecimal(String.valueOf(quantity)).stripTrailingZeros().toPlainString());
    }

    /** The texts joined, for addresses built of parts. */
    public static String joinStrings(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) if (p != null) sb.append(p);
        return sb.toString();
    }

    /** A whole number from text, 0 when it is none. */
    public static int parseIntSafe(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stores the filter values the server sends for the client list in their table (each item
     * an object, or a JSON text, with "codigo" and the value under field) and returns the values
     * in order.
     */
    public ArrayList<String> parseItems(JSONArray array, String field, String empresa, String table, android.database.sqlite.SQLiteStatement statement) {
        ArrayList<String> values = new ArrayList<>();
        AppDatabase db = AppDatabase.getInstance(context);
        String date = getCurrentDate("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                Object o = array.get(i);
                JSONObject item = o instanceof JSONObject ? (JSONObject) o : new JSONObject(String.valueOf(o));
                if (!item.has("empresa")) item.put("empresa", empresa);
                String value = item.optString(field, item.optString("nombre"));
                db.insertRow(item.optString("codigo", value), item.toString(), table, statement, item, date);
                if (!values.contains(value)) values.add(value);
            } catch (Exception e) {
                Log.w(TAG, "parseItems " + table + ": " + e.getMessage());
            }
        }
        return values;
    }

    /**
     * Shares a web page (the client file's or a client's info) as a PDF: hands the WebView to
     * the system's print service, whose dialog saves or sends it as fileName.
     */
    public static void shareWebViewAsPdf(Activity activity, android.webkit.WebView webView, String fileName) {
        if (activity == null || webView == null) return;
        android.print.PrintManager printManager = (android.print.PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null) return;
        String jobName = fileName == null || fileName.isEmpty() ? activity.getString(R.string.app_name) : fileName;
        printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), new android.print.PrintAttributes.Builder().build());
    }

    /** A document's send has finished: the document kept for the send in flight is forgotten. */
    public static void onProcessFinished() {
        config.CommonUtils.sharedTitle = "";
    }

    /**
     * The pages of a client form's preview (ClienteSoloPreview): for each section of the form
     * JSON (a key whose value is a JSON text with "title" and "fields"), one page per 14 fields
     * that are not labels, as ("section,page", index of the page's first field). A form with no
     * sections gives one empty page, "nada".
     */
    public static ArrayList<androidx.core.util.Pair<String, Integer>> indicatorsFromJson(String json) {
        ArrayList<androidx.core.util.Pair<String, Integer>> pages = new ArrayList<>();
        try {
            JSONObject form = new JSONObject(json);
            java.util.Iterator<String> keys = form.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray fields;
                try {
                    fields = new JSONArray(new JSONObject(form.getString(key)).getString("fields"));
                } catch (JSONException notSection) {
                    continue;
                }
                int page = 0;
                int counted = 0;
                pages.add(new androidx.core.util.Pair<>(key + "," + page, 0));
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.optJSONObject(i);
                    if (field == null || !field.has("type") || field.optString("type").equals("label")) continue;
                    if (counted == 14) {
                        page++;
                        counted = 0;
                        pages.add(new androidx.core.util.Pair<>(key + "," + page, i));
                    }
                    counted++;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "indicatorsFromJson: " + e.getMessage());
        }
        if (pages.isEmpty()) pages.add(new androidx.core.util.Pair<>("nada", 0));
        return pages;
    }

    /** The name of a sale condition of the company (synced "condition" JSON "nombre"), "" when unknown. */
    public static String getCondicionVentaDescripcion(Context ctx, String codigo, String empresa) {
        Cursor cursor = AppDatabase.getInstance(ctx).getConditions(empresa);
        String name = "";
        while (name.isEmpty() && cursor.moveToNext()) {
            try {
                JSONObject json = new JSONObject(cursor.getString(1));
                if (json.optString("codigo", cursor.getString(0)).equals(codigo)) name = json.optString("nombre", "");
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return name;
    }

    /** The name of a carrier (synced "transpor" JSON "nombre") of the user's company, the code when unknown. */
    public static String getTransportistaNombre(Context ctx, String codigo) {
        Cursor cursor = AppDatabase.getInstance(ctx).queryVendorOrTranspor(codigo, 0, getEmpresa(ctx));
        String name = codigo;
        if (cursor.moveToFirst()) {
            try {
                name = new JSONObject(cursor.getString(0)).optString("nombre", codigo);
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return name;
    }

    /** The delivery notes (remisiones) of a document: RemitosConsulta for its web id and operation (3 an order). */
    public static void detalleComprobanteRemi(String idweb, int operacion, String idRemito, Context ctx, UsuarioModel user) {
        Intent intent = screen(ctx, APP + "RemitosConsulta");
        intent.putExtra("usuario", (Parcelable) user);
        intent.putExtra("idweb", idweb);
        intent.putExtra("operacion", operacion);
        intent.putExtra("idremitoentrega", idRemito);
        ctx.startActivity(intent);
    }

    /**
     * Shows the detail of a document (a comprobante or an activity) that the server sent: the
     * answer's "detalle" text, else its "data", under the action's title. verBtnRemitir "1" marks
     * the detail of a document that can be remitted.
     */
    public static void showComprobanteDetalle(Activity activity, int operacion, String idweb, String action, JSONObject json,
                                              UsuarioModel user, boolean filtered, String verBtnRemitir, String tipo, String extra) {
        if (activity == null || activity.isFinishing()) return;
        // A receipt (operation 1, as the client list opens "consultar recibo") opens its preview,
        // as MisActividades does for the receipts kept on the device.
        JSONObject actividad = json == null ? null : json.optJSONObject("actividad");
        if (operacion == 1 && actividad != null) {
            modelos.ReciboModel recibo = new Gson().fromJson(actividad.optString("json"), modelos.ReciboModel.class);
            config.CommonUtils.sharedTitle = new Gson().toJson(recibo);
            activity.startActivity(screen(activity, APP + "ReciboPreview").putExtra("usuario", (Parcelable) user)
                    .putExtra("from", R.layout.cliente_crecibo_act).putExtra("share", !"3".equals(recibo.getEnable()))
                    .putExtra("home", 2).putExtra("showdialog", ""));
            return;
        }
        String text = json == null ? "" : json.optString("detalle");
        if (text.isEmpty() && json != null) text = json.optString("data");
        new AlertDialog.Builder(activity)
                .setCustomTitle(createDialogTitle(activity, action + " | " + idweb, false, false))
                .setMessage(text.isEmpty() ? "Sin detalle para el comprobante." : text)
                .setPositiveButton("Entendido", null)
                .show();
    }

    /** After a document is sent: forgets the settings cached while it was written, so the next one reads them afresh. */
    public static void clearTemporaryData() {
        updateConfiguration(null, null);
    }

    /** Once per device: points the user at the home button of a preview's toolbar (nothing when it is not shown). */
    public static void showHomeHint(Activity activity, android.view.View homeButton) {
        android.content.SharedPreferences prefs = activity.getSharedPreferences("hints", Context.MODE_PRIVATE);
        if (homeButton == null || prefs.getBoolean("home", false)) return;
        prefs.edit().putBoolean("home", true).apply();
        android.widget.Toast.makeText(activity, "Con el botón de inicio vuelve al menú principal", android.widget.Toast.LENGTH_LONG).show();
    }

    /** The total quantity of the promotion lines kept for the order being written (CommonUtils.sharedValue). */
    public static double getPromoQuantity() {
        double quantity = 0;
        if (config.CommonUtils.sharedValue instanceof List) {
            for (Object line : (List) config.CommonUtils.sharedValue) {
                if (line instanceof modelos.GenericModel) quantity += parseDouble(((modelos.GenericModel) line).getNumber(), true);
            }
        }
        return quantity;
    }

    // ===================================================================================
    // Screens' shared state kept on the helper (selection tables, downloads, requests)
    // ===================================================================================

    /** The wait dialog shown while the helper's own request runs. */
    public dialogs.ProgressWaitDialog progressDialog;
    /** The app's database, for the listeners of the helper's requests. */
    public AppDatabase database;
    /** The menu request in flight, so that the wait dialog can cancel it. */
    public com.android.volley.Request<?> menuRequest;
    /** The table of a single-choice list (row 0 the header, column 3 each row's box) and the chosen row's values. */
    public android.widget.TableLayout table;
    public String selectedCode = "";
    public String selectedName = "";
    public String selectedDetail = "";
    public String selectedValue = "";
    /** The file that downloadPdfs fetches next. */
    public int downloadIndex;

    /** Makes sure the folder where the app keeps downloaded images exists. */
    public void initialize() {
        java.io.File folder = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (folder != null && !folder.exists() && !folder.mkdirs()) Log.w(TAG, "initialize: no folder " + folder);
    }

    /** Downloads the products' images in the background (servicios.DownloadImage). */
    public static class ImageDownloadTask extends android.os.AsyncTask<Activity, Void, Void> {
        @Override
        protected Void doInBackground(Activity... activities) {
            if (activities.length > 0 && activities[0] != null)
                activities[0].startService(new Intent(activities[0], servicios.DownloadImage.class));
            return null;
        }
    }

    // ===================================================================================
    // Send results of queued documents
    // ===================================================================================

    /**
     * The server's answer to a queued document: "1" (sent) takes it off the queue and records the
     * activity as sent; "3" (to retry) keeps it queued and records it as pending.
     */
    private static void recordSendState(Context ctx, String res, String id, String kind, String date) {
        AppDatabase db = AppDatabase.getInstance(ctx);
        if ("1".equals(res)) {
            db.deletePending(id, "", kind, "", false);
            db.insertNotification(id, date, kind, "1", true);
        } else if ("3".equals(res)) {
            db.insertNotification(id, date, kind, "3", false);
        }
    }

    /** A survey's send result ("1" sent, "3" pending). */
    public static void saveSurveyStatus(String res, modelos.EncuestaModel survey, Context ctx, String empresa, String usuario, String accion) {
        recordSendState(ctx, res, survey.idinterno, "encuesta", survey.fecha);
    }

    /** A no-purchase reason's send result ("1" sent, "3" pending). */
    public static void updateMotivoNoCompraState(String res, modelos.MotivoNoCompraModel motivo, Context ctx, String mode, String idUsuario, String empresa) {
        recordSendState(ctx, res, motivo.getIdinterno(), "motivo no compra", motivo.getDate());
    }

    /**
     * A task's send result: its state is recorded as for the other documents, the screens are told
     * ("Actualizar Mis Actividades", "Actualizar Tareas" with res and msj) and a notification shows
     * the outcome; a server message replaces the local text.
     */
    public static void handleTareaResult(String res, String msj, modelos.TareasModel task, Context ctx, String mode, int from,
                                         int onlyOne, String idUsuario, String empresa, String extra) {
        if (!"1".equals(res) && !"2".equals(res)) res = "3";
        recordSendState(ctx, res, task.getId(), "tarea", task.getFecha());
        String title = "Tarea | " + task.getTitulo();
        String text;
        int color;
        if ("1".equals(res)) {
            text = task.getFecha() + " | Enviada";
            color = R.color.noti_verde;
        } else if ("2".equals(res)) {
            title = "Se ha producido un error crítico";
            text = String.format("La tarea %s no será enviada. Deberá Sincronizar y gestionarla nuevamente.", task.getId());
            color = R.color.noti_rojo;
        } else {
            text = task.getFecha() + " | Pendiente";
            color = R.color.noti_amarillo;
            if (from == 1 && !"Borrar".equals(mode))
                Toast.makeText(ctx, isOnline(ctx, false) ? "No se pudo enviar la tarea." : ctx.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }
        for (String action : new String[]{"Actualizar Mis Actividades", "Actualizar Tareas"}) {
            Intent intent = new Intent(action);
            intent.putExtra("res", res);
            intent.putExtra("msj", msj);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }
        if (onlyOne == 1 || from == 1)
            showNotification(ctx, title, msj == null || msj.isEmpty() ? text : msj, getNotificationId(task.getId()), color, false, "", "tarea", "", res, -1, "", "", res, null, "");
    }

    // ===================================================================================
    // Details shown in dialogs
    // ===================================================================================

    /**
     * An order's detail (its authorization state, observation and items' detail) under the card's
     * title, with the card's date and amount.
     */
    public static void showPedido(Context ctx, Object order, String title, String date, String amount) {
        if (!(order instanceof modelos.PedidoModel)) return;
        modelos.PedidoModel pedido = (modelos.PedidoModel) order;
        StringBuilder text = new StringBuilder();
        if (date != null && !date.isEmpty()) text.append(date).append("\n");
        if (amount != null && !amount.isEmpty()) text.append(amount).append("\n");
        if (pedido.getEstadoautoriza() != null && !pedido.getEstadoautoriza().isEmpty()) text.append("Autorización: ").append(pedido.getEstadoautoriza()).append("\n");
        if (pedido.getObsautoriza() != null && !pedido.getObsautoriza().isEmpty()) text.append(pedido.getObsautoriza()).append("\n");
        if (pedido.getDetalle() != null) text.append(pedido.getDetalle());
        new AlertDialog.Builder(ctx)
                .setCustomTitle(createDialogTitle(ctx, title, false, false))
                .setMessage(text.toString().trim())
                .setPositiveButton("Aceptar", null)
                .show();
    }

    /** An activity's detail from the server (operation 1): its name, state, date and description. */
    public static void openActividad(Context ctx, modelos.ActividadApiModel actividad, String tag, String date, String title) {
        StringBuilder text = new StringBuilder();
        if (date != null && !date.isEmpty()) text.append(date).append("\n");
        if (actividad.getEstadonom() != null && !actividad.getEstadonom().isEmpty()) text.append(actividad.getEstadonom()).append("\n");
        if (actividad.getDescrip() != null) text.append(actividad.getDescrip());
        new AlertDialog.Builder(ctx)
                .setCustomTitle(createDialogTitle(ctx, title == null || title.isEmpty() ? actividad.getTitulo() : title, false, false))
                .setMessage(text.toString().trim())
                .setPositiveButton("Aceptar", null)
                .show();
    }

    /** A promotion: its title, validity and description. */
    public static void showPromocion(Context ctx, modelos.PromocionModel promo) {
        if (promo == null) return;
        String validity = promo.getDesde() == null || promo.getDesde().isEmpty() ? "" : "Desde " + promo.getDesde() + "\n";
        new AlertDialog.Builder(ctx)
                .setCustomTitle(createDialogTitle(ctx, promo.getTitulo(), false, false))
                .setMessage(validity + (promo.getDescripcion() == null ? "" : promo.getDescripcion()))
                .setPositiveButton("Aceptar", null)
                .show();
    }

    /** Vouchers of one receipt must belong to one company: says so when the user picks another's. */
    public void showEmpresaMismatchWarning() {
        new AlertDialog.Builder(context)
                .setCustomTitle(createDialogTitle(context, "Atención", false, false))
                .setMessage("Solo puede seleccionar comprobantes de una misma empresa.")
                .setPositiveButton("Entendido", null)
                .show();
    }

    /** The corner stamp of a product card: "REGALO" for a gift (or a 100% discount), "OFERTA" for any other discount. */
    public static void styleCornerLabel(Context ctx, boolean gift, com.haozhang.lib.SlantedTextView label) {
        label.setText(gift ? "REGALO" : "OFERTA");
        label.setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.white));
        label.setSlantedBackgroundColor(androidx.core.content.ContextCompat.getColor(ctx, gift ? R.color.noti_verde : R.color.noti_rojo));
        label.setMode(com.haozhang.lib.SlantedTextView.MODE_LEFT);
    }

    // ===================================================================================
    // PDFs the server makes: download, then share
    // ===================================================================================

    /**
     * Shares the files the server made (their URLs): each is downloaded in turn (downloadPdfs),
     * then the found ones are sent to email with subject, or through any app when share is set.
     * The wait dialog closes when all are done; with finish the screen closes too.
     */
    public void sendFilesByEmail(List<String> files, String subject, String email, dialogs.ProgressWaitDialog dialog, boolean finish,
                                 androidx.appcompat.app.AppCompatActivity activity, boolean share) {
        if (files == null || files.isEmpty()) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            return;
        }
        downloadIndex = 0;
        downloadPdfs(files, subject, email, dialog, finish, activity, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), share);
    }

    /** Downloads files.get(downloadIndex) with the system's download manager; PdfDownloadReceiver takes the result. */
    public void downloadPdfs(List files, String subject, String email, dialogs.ProgressWaitDialog dialog, boolean finish,
                             androidx.appcompat.app.AppCompatActivity activity, ArrayList found, List uris, List missing, boolean share) {
        String url = String.valueOf(files.get(downloadIndex));
        String name = url.substring(url.lastIndexOf('/') + 1);
        java.io.File file = new java.io.File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), name);
        if (file.exists()) file.delete();
        android.net.Uri uri = android.net.Uri.fromFile(file);
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(android.net.Uri.parse(url))
                .setTitle(name)
                .setDestinationUri(android.net.Uri.fromFile(file));
        PdfDownloadReceiver receiver = new PdfDownloadReceiver(this, uris, uri, file, found, missing, name, files, email, subject, share, dialog, finish, activity);
        context.registerReceiver(receiver, new android.content.IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ((android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** Sends the downloaded files: to email with subject, or through any app when share is set. */
    public static void shareFiles(HelperApp app, ArrayList uris, String email, String subject, boolean share) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/pdf");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!share) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        app.context.startActivity(Intent.createChooser(intent, "Compartir").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Sends a push message (type, title, body, the sender's e-mail; the claim of data and the
     * notification of extra, as JSON) to the devices of token, or else of topic, through Firebase
     * Cloud Messaging (PushDelivery); a wait dialog given in extra2 is closed once it is handed on.
     */
    public static void enviarNotificacion(Context ctx, String token, String topic, String tipo, String title, String body,
                                          String sender, Object data, Object extra, Object extra2) {
        // the dates as MiFirebaseMessagingService's notification hands them to Login, which reads them so
        Gson gson = new com.google.gson.GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm:ss").create();
        android.os.Bundle message = new android.os.Bundle();
        message.putString("tipo", tipo);
        message.putString("title", title);
        message.putString("body", body);
        message.putString("notificar", extra instanceof modelos.NotificacionModel ? String.valueOf(((modelos.NotificacionModel) extra).notificar) : "true");
        message.putString("usuarioFirebaseModel", gson.toJson(Collections.singletonMap("email", sender)));
        if (data != null) message.putString("reclamoModel", gson.toJson(data));
        if (extra != null) message.putString("notificacionModel", gson.toJson(extra));
        int devices = com.google.firebase.messaging.PushDelivery.send(ctx, token, topic, message);
        Log.i("HelperApp", "push " + tipo + " to " + (token == null || token.isEmpty() ? topic : token) + ": " + title + " (" + devices + " device(s) here)");
        if (extra2 instanceof android.app.Dialog) ((android.app.Dialog) extra2).dismiss();
    }
    /**
     * Ponderación of a receipt: the days that the cheques (and electronic cheques) defer payment
     * beyond the oldest selected voucher's date plus the client's grace days, weighted by each
     * cheque's amount over everything entered. 0 days when a cheque falls within that date; NaN
     * when nothing is entered (the screens show it as 0).
     */
    public static double calcularPonderacion(Double totalIngresado, List<modelos.ChequeModel> cheques,
                                             List<modelos.ChequeElectronicoModel> chequesElectronicos,
                                             List<modelos.ComprobanteModel> comprobantes, int diasGracia) {
        java.util.Date base = null;
        if (comprobantes != null) {
            for (modelos.ComprobanteModel c : comprobantes) {
                java.util.Date d = parseFecha(c.fecha);
                if (d != null && (base == null || d.before(base))) base = d;
            }
        }
        List<Object[]> pagos = new ArrayList<>();
        if (cheques != null) for (modelos.ChequeModel c : cheques) pagos.add(new Object[]{c.getImporte(), c.getFechaVencimiento()});
        if (chequesElectronicos != null) for (modelos.ChequeElectronicoModel c : chequesElectronicos) pagos.add(new Object[]{c.getImporte(), c.getFechaVencimiento()});
        double suma = 0;
        for (Object[] pago : pagos) {
            java.util.Date vto = parseFecha((String) pago[1]);
            if (vto == null) continue;
            long dias = (vto.getTime() - (base == null ? System.currentTimeMillis() : base.getTime())) / 86400000L - diasGracia;
            suma += (pago[0] == null ? 0 : (Double) pago[0]) * Math.max(0, dias);
        }
        return suma / (totalIngresado == null ? 0 : totalIngresado);
    }

    /** A date as the app keeps it (yyyy-MM-dd, dd-MM-yyyy or dd/MM/yyyy, time ignored), null when none. */
    private static java.util.Date parseFecha(String fecha) {
        if (fecha == null) return null;
        String d = fecha.trim().split(" ")[0];
        for (String pattern : new String[]{"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy"}) {
            try {
                java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(pattern);
                df.setLenient(false);
                return df.parse(d);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** Tells that "select all" works only with the vouchers of one company. */
    public void mostrarAvisoMultiplesEmpresas() {
        createMessageDialog(context, "Para seleccionar todos los comprobantes filtre por una sola empresa", "Entendido", "").show();
    }

    /** Expense payment methods, comprobante types and VAT rates: UsuarioGastosGenerar's spinners, by code from 1. */
    private static final String[] FORMAS_PAGO_GASTO = {"EFECTIVO", "TARJETA DE DEBITO CORPORATIVA", "TARJETA DE CREDITO CORPORATIVA"};
    private static final String[] COMPROBANTES_GASTO = {"FACTURA A", "FACTURA B", "FACTURA C", "TICKET A", "TICKET B", "OTROS"};
    private static final String[] ALICUOTAS_GASTO = {"21", "27", "10,5", "0", "OTRO"};

    private static String byCode(String[] names, String code) {
        try {
            return names[Integer.parseInt(code.trim()) - 1];
        } catch (Exception e) {
            return "";
        }
    }

    public String getFormaPagoDescription(String code) {
        return byCode(FORMAS_PAGO_GASTO, code);
    }

    public String getComprobanteDescription(String code) {
        return byCode(COMPROBANTES_GASTO, code);
    }

    public String getAlicuotaDescription(String code) {
        return byCode(ALICUOTAS_GASTO, code);
    }

    /** The company's cost centres (all companies' when config CENCOSCOMPARTIR is on), as code and name. */
    public ArrayList<modelos.GenericModel> getCentrosCosto(String empresa) {
        AppDatabase db = AppDatabase.getInstance(context);
        boolean shared = db.isConfigEnabled("CENCOSCOMPARTIR", empresa);
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT CentroCostoID as _id, CentroCostoData as data FROM CentroCosto"
                + (shared ? "" : " WHERE empresa=?"), shared ? new String[0] : new String[]{empresa == null ? "" : empresa});
        ArrayList<modelos.GenericModel> list = modelos.GenericModel.fromCursor(cursor, "CentroCosto");
        cursor.close();
        return list;
    }

    public String getCentroGastoDescription(String code, String empresa) {
        for (modelos.GenericModel centro : getCentrosCosto(empresa)) {
            if (centro.getIdentificador().equals(code)) return centro.getName();
        }
        return "";
    }

    /** A supplier's name by its code, "" when it is not stored. */
    public String getProveedorName(String code) {
        Cursor cursor = AppDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT * FROM proveedores WHERE Id=?", new String[]{code == null ? "" : code});
        modelos.ProveedorModel proveedor = cursor.moveToFirst() ? modelos.ProveedorModel.fromCursor(cursor) : null;
        cursor.close();
        return proveedor == null ? "" : proveedor.getName();
    }

    public String getProveedorDescription(String code) {
        return getProveedorName(code);
    }

    /**
     * The products of a page that AppDatabase.queryProducts returned ([total, cursor]), priced for
     * the client (ProductModel.parseCursor with the client's price list and the three bonuses); a
     * product already chosen stands as the chosen one, with its quantity.
     */
    public static List<modelos.ProductModel> buildProductList(Context ctx, List<?> page, ClienteModel client, double bonus1,
                                                              double bonus2, double bonus3, String empresa, List<modelos.ProductModel> chosen) {
        List<modelos.ProductModel> products = new ArrayList<>();
        if (page == null || page.size() < 2 || !(page.get(1) instanceof Cursor)) return products;
        Cursor cursor = (Cursor) page.get(1);
        List<?> parsed = modelos.ProductModel.parseCursor(cursor, ctx, client.getListapre(), bonus1, bonus2, bonus3, client, empresa);
        cursor.close();
        if (parsed == null || parsed.isEmpty()) return products;
        for (Object o : (List<?>) parsed.get(0)) {
            modelos.ProductModel product = (modelos.ProductModel) o;
            modelos.ProductModel selected = findProduct(product.getIdentificador(), chosen);
            products.add(selected != null ? selected : product);
        }
        return products;
    }

    /**
     * Records a phone call made to a client from the client list: who called, the client, when
     * it started, how long it lasted, its state and the contact and number called, kept as a
     * pending "llamada" record for the pending-data sender.
     */
    public static void registrarLlamada(Context ctx, UsuarioModel user, ClienteModel client, long start, int state, String contact, String number) {
        try {
            JSONObject call = new JSONObject();
            call.put("usuario", user == null ? "" : user.getIdUsuario());
            call.put("empresa", user == null || user.getPermisos() == null ? "" : user.getPermisos().codigoempresa);
            call.put("cliente", client == null ? "" : client.getIdentificador());
            call.put("inicio", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date(start)));
            call.put("duracion", Math.max(0, (System.currentTimeMillis() - start) / 1000));
            call.put("estado", state);
            call.put("contacto", contact == null ? "" : contact);
            call.put("numero", number == null ? "" : number);
            String key = "llamada" + start;
            AppDatabase.insertPending(key, call.toString(), "llamada", call.getString("inicio"), "Enviar");
        } catch (JSONException e) {
            Log.w(TAG, "registrarLlamada: " + e.getMessage());
        }
    }

    // ===================================================================================
    // Product screens: first-use guides, option lists, charts, PDF logo
    // ===================================================================================

    private static void showGuide(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setCustomTitle(createDialogTitle(activity, "¿Cómo se usa?", false, false))
                .setMessage(message)
                .setPositiveButton("Entendido", null)
                .show();
    }

    /** The products screen's guide, shown once (the callers keep the flag). */
    public static void showFirstUseGuide(Activity activity) {
        showGuide(activity, "Toque un producto para cargar su cantidad y manténgalo presionado para ver su detalle. "
                + "Con la lupa busca por código o nombre y con el filtro elige rubros y subrubros.");
    }

    /** The products screen's second guide (its "_v1" flag): the view and the cart. */
    public static void showFirstUseGuideV1(Activity activity) {
        showGuide(activity, "Desde el menú cambia entre lista y grilla. El contador de la barra muestra los productos "
                + "cargados; tóquelo para revisarlos antes de continuar.");
    }

    /** A delivery note loaded from a document keeps the document's prices: says so once the screen opens. */
    public static void showRemisionNotice(Activity activity) {
        showGuide(activity, "Los precios, la lista y la bonificación son los del comprobante que se remite.");
    }

    /**
     * The option lists of two levels of the products' categories (0 rubro, 1 subrubro, 2 especie,
     * 3 subespecie): {the parent values, the child values, each parent's children
     * (LinkedHashMap<String, ArrayList<String>>)}, in the products' order, without repeats or
     * empty values.
     */
    public static ArrayList<Object> buildCategoryLists(List<? extends modelos.GenericModel> products, int parentLevel, int childLevel) {
        ArrayList<String> parents = new ArrayList<>();
        ArrayList<String> children = new ArrayList<>();
        LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<>();
        if (products != null) {
            for (modelos.GenericModel product : products) {
                String parent = getHeaderValue(String.valueOf(parentLevel + 1), product);
                String child = getHeaderValue(String.valueOf(childLevel + 1), product);
                if (parent.isEmpty()) continue;
                if (!parents.contains(parent)) parents.add(parent);
                ArrayList<String> own = map.get(parent);
                if (own == null) map.put(parent, own = new ArrayList<>());
                if (child.isEmpty()) continue;
                if (!own.contains(child)) own.add(child);
                if (!children.contains(child)) children.add(child);
            }
        }
        ArrayList<Object> lists = new ArrayList<>();
        lists.add(parents);
        lists.add(children);
        lists.add(map);
        return lists;
    }

    /** A bar a product (up to the ten given): its stock. */
    public static com.github.mikephil.charting.data.BarData buildBarData(List<modelos.ProductModel> products) {
        ArrayList<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < products.size(); i++)
            entries.add(new com.github.mikephil.charting.data.BarEntry(i, (float) parseDouble(products.get(i).getStock(), false)));
        return new com.github.mikephil.charting.data.BarData(new com.github.mikephil.charting.data.BarDataSet(entries, "Stock"));
    }

    /** A slice a rubro: how many of the products are in it. */
    public static com.github.mikephil.charting.data.PieData buildPieData(List<modelos.ProductModel> products) {
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        for (modelos.ProductModel p : products) {
            String rubro = p.getRubro() == null || p.getRubro().isEmpty() ? "Sin rubro" : p.getRubro();
            Integer n = counts.get(rubro);
            counts.put(rubro, n == null ? 1 : n + 1);
        }
        ArrayList<com.github.mikephil.charting.data.PieEntry> entries = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet())
            entries.add(new com.github.mikephil.charting.data.PieEntry(e.getValue(), e.getKey()));
        return new com.github.mikephil.charting.data.PieData(new com.github.mikephil.charting.data.PieDataSet(entries, "Rubros"));
    }

    /** The company's logo (a file the app saved, such as "<prefix>_logo.jpg") for a PDF; null when there is none. */
    public com.itextpdf.text.Image getLogoImage(String fileName, String empresa) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) return null;
        try {
            com.itextpdf.text.Image image = com.itextpdf.text.Image.getInstance(file.getAbsolutePath());
            image.scaleToFit(80, 80);
            return image;
        } catch (Exception e) {
            Log.w(TAG, "getLogoImage: " + e.getMessage());
            return null;
        }
    }

    /**
     * The phone call made from a task, as an event: the newest call in the call log since desde
     * (number, cached name, duration in seconds, type, date); with none logged, an empty call at
     * desde. esnueva and detalle go into the event as given.
     */
    public static modelos.EventoModel crearEvento(Context ctx, long desde, int esnueva, String detalle) {
        modelos.EventoModel evento = new modelos.EventoModel();
        long fecha = desde;
        evento.setDuracion("0");
        try (Cursor call = ctx.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null,
                android.provider.CallLog.Calls.DATE + ">=?", new String[]{String.valueOf(desde)}, android.provider.CallLog.Calls.DATE + " DESC")) {
            if (call != null && call.moveToFirst()) {
                evento.setNumero(String.valueOf(call.getString(call.getColumnIndexOrThrow(android.provider.CallLog.Calls.NUMBER))));
                evento.setNombre(String.valueOf(call.getString(call.getColumnIndexOrThrow(android.provider.CallLog.Calls.CACHED_NAME))));
                evento.setDuracion(call.getString(call.getColumnIndexOrThrow(android.provider.CallLog.Calls.DURATION)));
                evento.setTipo(call.getString(call.getColumnIndexOrThrow(android.provider.CallLog.Calls.TYPE)));
                fecha = call.getLong(call.getColumnIndexOrThrow(android.provider.CallLog.Calls.DATE));
            }
        } catch (Exception e) {
            Log.w(TAG, "crearEvento: " + e.getMessage());
        }
        evento.setFecha(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date(fecha)));
        evento.setEsnueva(String.valueOf(esnueva));
        evento.setDetalle(detalle);
        return evento;
    }

    /**
     * A product's detail for the user: code, name, description, the price for the client (the
     * product's price), units per box, stock and categories.
     */
    public static void showProductDetail(Activity activity, modelos.ProductModel product, UsuarioModel user, String clientCode) {
        if (activity == null || activity.isFinishing() || product == null) return;
        StringBuilder text = new StringBuilder();
        text.append("Código: ").append(product.getIdentificador()).append("\n");
        if (product.getDescription() != null && !product.getDescription().isEmpty()) text.append(product.getDescription()).append("\n");
        text.append("Precio: ").append(getCurrency(activity).getSymbol()).append(formatAmount(activity, parseDouble(product.getPrice(), false))).append("\n");
        if (product.getBulto() != null && !product.getBulto().isEmpty()) text.append("Unidades por bulto: ").append(formatQuantity(activity, product.getBulto())).append("\n");
        if (product.getStock() != null && !product.getStock().isEmpty()) text.append("Stock: ").append(formatQuantity(activity, product.getStock())).append("\n");
        for (String level : new String[]{"1", "2", "3", "4"}) {
            String value = getHeaderValue(level, product);
            if (!value.isEmpty()) text.append(value).append(level.equals("4") ? "" : " / ");
        }
        new AlertDialog.Builder(activity)
                .setCustomTitle(createDialogTitle(activity, product.getName(), false, false))
                .setMessage(text.toString().trim().replaceAll(" / $", ""))
                .setPositiveButton("Aceptar", null)
                .show();
    }

    // ===================================================================================
    // Receipts: discounts on the vouchers collected, banks
    // ===================================================================================

    private static double nz(Double value) {
        return value == null ? 0 : value;
    }

    /**
     * The vouchers a discount of its own can go on: selected, accepting an individual discount
     * and without one yet (the voucher of the discount being edited, current, stays).
     */
    public static ArrayList<modelos.ComprobanteModel> obtenerComprobantesDescuento(List<modelos.ComprobanteModel> vouchers,
                                                                                 List<modelos.DescuentoModel> discounts, String current) {
        ArrayList<modelos.ComprobanteModel> list = new ArrayList<>();
        if (vouchers == null) return list;
        for (modelos.ComprobanteModel c : vouchers) {
            if (!c.seleccionado || !c.aplicaDtoIndividual) continue;
            if (hasComprobanteDiscount(c.nro, discounts) && (current == null || !current.equals(c.nro))) continue;
            list.add(c);
        }
        return list;
    }

    /**
     * Whether the balance a general discount would go on is negative: over the selected vouchers
     * that accept one, type "1" adds its amount less what was paid and, for a general discount,
     * less what is already discounted (while editing, only the listed discounts of that voucher);
     * type "2" (a credit) takes its amount off when the discount goes over the balance.
     */
    public static boolean esSaldoNegativo(modelos.DescuentoModel current, List<modelos.ComprobanteModel> vouchers,
                                          List<modelos.DescuentoModel> discounts, Boolean editing) {
        double balance = 0;
        if (vouchers != null) {
            for (modelos.ComprobanteModel c : vouchers) {
                if (!c.seleccionado || !c.aplicaDtoGeneral) continue;
                if ("1".equals(c.tipo)) {
                    balance += nz(c.importe) - nz(c.importeParcial);
                    if (current.isSinComprobante())
                        balance -= editing != null && editing ? descuentoDelComprobante(c, discounts) : nz(c.descuentoAplicado);
                } else if ("2".equals(c.tipo) && current.isAplicarSobreSaldo()) {
                    balance -= nz(c.importe) + nz(c.importeParcial);
                }
            }
        }
        return balance < 0;
    }

    /** Each voucher's discount applied, from the discounts of its own in the list (after a general discount is set). */
    public static void ajustarDescuentosGenerales(List<modelos.ComprobanteModel> vouchers, List<modelos.DescuentoModel> discounts) {
        if (vouchers != null) for (modelos.ComprobanteModel c : vouchers) c.descuentoAplicado = descuentoDelComprobante(c, discounts);
    }

    /** A voucher's discount of its own is taken off before it is set again: its discount applied goes down by the amount. */
    public static void ajustarDescuentoComprobante(double amount, String number, List<modelos.ComprobanteModel> vouchers) {
        if (vouchers != null) for (modelos.ComprobanteModel c : vouchers) if (c.nro != null && c.nro.equals(number)) c.descuentoAplicado = Math.max(0, nz(c.descuentoAplicado) - amount);
    }

    /** A receipt's general discount is deleted: its vouchers keep only the discounts of their own that stay listed. */
    public static void removeDescuentoGeneral(modelos.ReciboModel receipt, List<modelos.DescuentoModel> discounts) {
        ArrayList<modelos.DescuentoModel> remaining = new ArrayList<>();
        if (discounts != null) for (modelos.DescuentoModel d : discounts) if (!d.isSinComprobante()) remaining.add(d);
        if (receipt.comprobantes != null) ajustarDescuentosGenerales(Arrays.asList(receipt.comprobantes), remaining);
    }

    /** A voucher's discount of its own is deleted: its discount applied goes down by the amount. */
    public static void removeDescuentoIndividual(double amount, String number, modelos.ReciboModel receipt) {
        if (receipt.comprobantes == null) return;
        for (modelos.ComprobanteModel c : receipt.comprobantes)
            if (c.nro != null && c.nro.equals(number)) c.descuentoAplicado = Math.max(0, nz(c.descuentoAplicado) - amount);
    }

    /** The bank entry ("code - name") of a bank code, "" when it is not in the list. */
    public static String getBankName(String code, List<String> banks) {
        if (code == null || banks == null) return "";
        for (String bank : banks) if (bank.split(" - ", 2)[0].trim().equals(code.trim())) return bank;
        return "";
    }

    /**
     * The bonus fields once their permissions are applied: each enabled one selects its text when
     * it takes the focus, so typing replaces it, and the first enabled one takes the focus.
     */
    public static void prepareBonificationInputs(android.widget.AutoCompleteTextView b1, android.widget.AutoCompleteTextView b2, android.widget.AutoCompleteTextView b3) {
        boolean focused = false;
        for (android.widget.AutoCompleteTextView field : new android.widget.AutoCompleteTextView[]{b1, b2, b3}) {
            if (field == null || !field.isEnabled()) continue;
            field.setSelectAllOnFocus(true);
            if (!focused) focused = field.requestFocus();
        }
    }

    // ===================================================================================
    // The discounts dialog of a product line
    // ===================================================================================

    /** The quantity field and the five discount fields of the last discounts dialog built. */
    private EditText[] discountInputs = new EditText[0];

    /**
     * The content of a product line's discounts dialog: the product (name, code, alternative
     * code, list price, discount group), a quantity field and five discount fields named by the
     * company's labels, filled with the line's previous discounts. Returns {the view, whether the
     * values may be applied (editable)}; getDiscountValues reads the fields.
     */
    public Object[] buildDiscountView(ClienteModel client, String group, String code, String name, String altCode, double price,
                                      String box, String[] labels, String empresa, boolean editable, String increment,
                                      String bulto, ArrayList<String> previous) {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(context);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        int pad = dpToPx(context, 16);
        layout.setPadding(pad, pad / 2, pad, 0);
        TextView header = new TextView(context);
        StringBuilder text = new StringBuilder(name == null ? "" : name).append("\n").append(code == null ? "" : code);
        if (altCode != null && !altCode.isEmpty() && !altCode.equals(code)) text.append(" | ").append(altCode);
        text.append("\nPrecio de lista: ").append(getCurrency(context, client == null ? null : client.getMoneda()).getSymbol()).append(formatAmount(context, price));
        if (group != null && !group.isEmpty()) text.append("\nGrupo de descuento: ").append(group);
        header.setText(text);
        layout.addView(header);
        discountInputs = new EditText[6];
        for (int i = 0; i < discountInputs.length; i++) {
            EditText field = new EditText(context);
            field.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
            if (i == 0) {
                field.setHint("Cantidad");
            } else {
                String label = labels != null && labels.length >= i && labels[i - 1] != null && !labels[i - 1].trim().isEmpty() ? labels[i - 1] : "Descuento " + i;
                field.setHint(label + " %");
                if (previous != null && previous.size() >= i && previous.get(i - 1) != null) field.setText(formatNumber(context, previous.get(i - 1)));
            }
            field.setEnabled(editable);
            discountInputs[i] = field;
            layout.addView(field);
        }
        return new Object[]{layout, editable};
    }

    /** The values typed in the discounts dialog: {quantity ("" when empty), the five discounts ("0" when empty)}. */
    public String[] getDiscountValues() {
        String[] values = {"", "0", "0", "0", "0", "0"};
        for (int i = 0; i < discountInputs.length && i < values.length; i++) {
            String typed = discountInputs[i].getText().toString().trim();
            if (!typed.isEmpty()) values[i] = i == 0 ? typed : normalizeDecimal(context, typed);
        }
        return values;
    }

    /**
     * The sync button of a password dialog: brings the company's settings (table appconfig, where
     * the discount password PASSDTOMAX lives) afresh from the server, then clears the dialog's
     * password field (R.id.password) and says so.
     */
    public static void syncPassword(final Activity activity, final View dialogView, final String idUsuario, final String empresa) {
        if (!isOnline(activity, true)) return;
        new Thread(() -> {
            int rows = 0;
            try {
                String url = String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s", getServerUrl(activity),
                        "/apph/get/sinc", getAuthorization(activity), getMacAddress(), 1, "1900-00-00+00:00:00", "appconfig", idUsuario);
                String response = readResponse(openConnection(createUrl(prepareUrl(activity, url)), "POST"));
                if (response != null && !response.isEmpty())
                    rows = processSyncResponse(activity, AppDatabase.getInstance(activity), response, "appconfig", empresa);
            } catch (Exception e) {
                Log.w(TAG, "syncPassword: " + e.getMessage());
            }
            final boolean updated = rows > 0;
            activity.runOnUiThread(() -> {
                View field = dialogView == null ? null : dialogView.findViewById(R.id.password);
                if (field instanceof TextView) ((TextView) field).setText("");
                Toast.makeText(activity, updated ? "Contraseña actualizada." : "No se pudo actualizar la contraseña.", Toast.LENGTH_SHORT).show();
            });
        }).start();
    }

    /**
     * A company's setting for a field of the client forms (AMClienteWanderActivity): the
     * appconfig value stored under the field's name, "0" hidden, "1" shown, "2" required; ""
     * when the company has none.
     */
    public static String getCampoObligatorio(Context ctx, String empresa, String campo) {
        String value = AppDatabase.getInstance(ctx).getConfigValue(campo, empresa);
        return value == null ? "" : value.trim();
    }

    /** The options a company sets for a field of the client forms: its appconfig value, comma-separated. */
    public static ArrayList<String> getListaConfiguracion(Context ctx, String empresa, String campo) {
        ArrayList<String> options = new ArrayList<>();
        for (String option : getCampoObligatorio(ctx, empresa, campo).split(",")) {
            if (!option.trim().isEmpty()) options.add(option.trim());
        }
        return options;
    }

    /**
     * The first time filters are applied on a consult screen, a one-step tour points at the view
     * that sums them up (tapping it lists them); remembered in preference "tutorialFiltros".
     */
    public static void showFiltersTutorial(Activity activity, android.view.View filtersView) {
        android.content.SharedPreferences prefs = activity.getSharedPreferences("tutorialFiltros", Context.MODE_PRIVATE);
        if (filtersView == null || filtersView.getVisibility() != android.view.View.VISIBLE || prefs.getBoolean("visto", false)) return;
        prefs.edit().putBoolean("visto", true).apply();
        showcase.PreviewEvents tour = new showcase.PreviewEvents(activity);
        tour.targets.add(new showcase.ViewShowcaseItem(filtersView, "Filtros aplicados", "Tocá aquí para ver los filtros que se aplicaron a la consulta."));
        tour.start();
    }

    /**
     * "Remitir" on an activity: the server answers with the delivery note to make (the
     * activity's "json", a RemisionesModel); the delivery-note wizard opens with it, for its
     * client, as a new document ("Enviar").
     */
    public static void handleRemitirResponse(Activity activity, JSONObject data, UsuarioModel user) {
        JSONObject actividad = data.optJSONObject("actividad");
        String json = actividad == null ? "" : actividad.optString("json");
        modelos.RemisionesModel remision;
        try {
            remision = new Gson().fromJson(json, modelos.RemisionesModel.class);
        } catch (RuntimeException e) {
            remision = null;
        }
        if (remision == null) {
            showMessage(activity, "No se pudo leer el remito a generar.");
            return;
        }
        Intent intent = screen(activity, APP + "Wizard_order_2_pro_remision");
        intent.putExtra("usuario", (Parcelable) user);
        intent.putExtra("remisiones", (Parcelable) remision);
        intent.putExtra("cliente", (Parcelable) remision.getClienteModel());
        intent.putExtra("mode", "Enviar");
        activity.startActivity(intent);
    }

    /**
     * Groups a list's products (ProductModel or ProductMinModel) by the grouping field ("1" rubro,
     * "2" subrubro, "3" especie, "4" subespecie; "Sin agrupar" when it is empty or unset), in
     * the list's order, into map. Returns {map, the count text ("3 Productos")}.
     */
    @SuppressWarnings("unchecked")
    public Object[] groupProducts(LinkedHashMap map, List<?> products, String field, String fields) {
        if (map == null) map = new LinkedHashMap<>();
        int count = 0;
        if (products != null) {
            for (Object product : products) {
                String key = getGroupTitle(product, field, fields);
                if (key == null || key.isEmpty()) key = "Sin agrupar";
                List<Object> group = (List<Object>) map.get(key);
                if (group == null) map.put(key, group = new ArrayList<>());
                group.add(product);
                count++;
            }
        }
        return new Object[]{map, count + (count == 1 ? " Producto" : " Productos")};
    }

    /**
     * A client's contact card (vCard 3.0) to share: its name, the company that shares it, phone,
     * e-mail, address and the client's contacts (phones, tipo 1, as further TEL lines; the rest
     * as notes). Written to the app's cache as "<name>.vcf"; null when it cannot be written.
     */
    public static android.net.Uri createVCard(Context ctx, String name, String fullName, String phone, String email, String address,
                                              String locality, String province, String postalCode, String country, String company,
                                              List<?> contacts) {
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        card.append("FN:").append(nzs(fullName)).append("\r\n");
        card.append("N:").append(nzs(name)).append(";;;;\r\n");
        if (!nzs(company).isEmpty()) card.append("ORG:").append(company).append("\r\n");
        if (!nzs(phone).isEmpty()) card.append("TEL;TYPE=WORK:").append(phone).append("\r\n");
        if (!nzs(email).isEmpty()) card.append("EMAIL:").append(email).append("\r\n");
        card.append("ADR;TYPE=WORK:;;").append(nzs(address)).append(";").append(nzs(locality)).append(";").append(nzs(province))
                .append(";").append(nzs(postalCode)).append(";").append(nzs(country)).append("\r\n");
        if (contacts != null) {
            for (Object o : contacts) {
                if (!(o instanceof modelos.ContactoModel)) continue;
                modelos.ContactoModel c = (modelos.ContactoModel) o;
                if (c.tipo == 1) card.append("TEL;TYPE=CELL:").append(nzs(c.valor)).append("\r\n");
                else card.append("NOTE:").append(nzs(c.nombre)).append(" ").append(nzs(c.valor)).append("\r\n");
            }
        }
        card.append("END:VCARD\r\n");
        try {
            File file = new File(ctx.getCacheDir(), nzs(name).replaceAll("[^A-Za-z0-9_-]", "_") + ".vcf");
            FileOutputStream out = new FileOutputStream(file);
            out.write(card.toString().getBytes("UTF-8"));
            out.close();
            return android.net.Uri.fromFile(file);
        } catch (Exception e) {
            Log.w(TAG, "createVCard: " + e.getMessage());
            return null;
        }
    }

    private static String nzs(String text) {
        return text == null ? "" : text;
    }

    /**
     * Stores the tasks the server sent (each an object, or its JSON text) in table "tareas" with
     * the statement prepared for it, and returns {the tasks in order (TareasModel), byId with each
     * task under its id}.
     */
    public Object[] insertTareas(JSONArray array, android.database.sqlite.SQLiteStatement statement, HashMap<Object, Object> byId) {
        ArrayList<modelos.TareasModel> tasks = new ArrayList<>();
        AppDatabase db = AppDatabase.getInstance(context);
        String date = getCurrentDate("yyyy-MM-dd HH:mm:ss");
        Gson gson = new Gson();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                Object o = array.get(i);
                JSONObject item = o instanceof JSONObject ? (JSONObject) o : new JSONObject(String.valueOf(o));
                modelos.TareasModel task = gson.fromJson(item.toString(), modelos.TareasModel.class);
                String id = item.optString("id", task.getId());
                db.insertRow(id, item.toString(), "tareas", statement, item, date);
                tasks.add(task);
                byId.put(id, task);
            } catch (Exception e) {
                Log.w(TAG, "insertTareas: " + e.getMessage());
            }
        }
        return new Object[]{tasks, byId};
    }

    /**
     * Fills an order screen's promotions panel with the promotion products of the order (kept in
     * CommonUtils.sharedValue, saved with the order as its promociones): one line each with code,
     * name, quantity and the promotion's discount. The panel is hidden when the order has no
     * promotion.
     */
    public void fillPromocionesLayout(android.widget.LinearLayout panel, UsuarioModel user, String columns, String[] labels,
                                      ClienteModel client, String priceType, boolean acopio, String empresa, boolean despreaut,
                                      String validate, List<modelos.BonificacionRecargo> bonuses, boolean hasPromocion) {
        fillPromocionesLayoutSorted(panel, user, columns, labels, client, priceType, acopio, empresa, despreaut, validate, bonuses, null, hasPromocion);
    }

    /** fillPromocionesLayout with the promotion products in the comparator's order. */
    public void fillPromocionesLayoutSorted(android.widget.LinearLayout panel, UsuarioModel user, String columns, String[] labels,
                                            ClienteModel client, String priceType, boolean acopio, String empresa, boolean despreaut,
                                            String validate, List<modelos.BonificacionRecargo> bonuses, java.util.Comparator comparator,
                                            boolean hasPromocion) {
        ArrayList<modelos.ProductMinModel> products = promotionProducts();
        if (comparator != null) Collections.sort(products, comparator);
        showPromotionProducts(panel, products, hasPromocion);
    }

    /**
     * fillPromocionesLayout with only the promotion products that match the search: mode 1 by
     * code, 2 by alternative code, 3 by name; exact or containing; query already lowercased.
     */
    public void populateFilteredProducts(android.widget.LinearLayout panel, UsuarioModel user, String columns, String[] labels,
                                         ClienteModel client, String priceType, boolean acopio, String empresa, boolean despreaut,
                                         String validate, List<modelos.BonificacionRecargo> bonuses, int mode, String query,
                                         boolean exact, boolean hasPromocion) {
        ArrayList<modelos.ProductMinModel> matching = new ArrayList<>();
        for (modelos.ProductMinModel product : promotionProducts()) {
            String value = (mode == 1 ? nzs(product.getIdentificador())
                    : mode == 2 ? nzs(product.getCodAlfa()) : nzs(product.getName())).toLowerCase();
            if (exact ? value.equals(query) : value.contains(query)) matching.add(product);
        }
        showPromotionProducts(panel, matching, hasPromocion);
    }

    /**
     * Takes a promotion out of the order: every promotion product with that promotion id leaves
     * CommonUtils.sharedValue. The other arguments name the product the user removed.
     */
    public static void applyDiscountsToCart(Activity activity, String idPromo, String code, String associatedTo, String symbol,
                                            List<modelos.BonificacionRecargo> bonuses, boolean wholePromotion) {
        ArrayList<modelos.ProductMinModel> products = promotionProducts();
        for (int i = products.size() - 1; i >= 0; i--) {
            if (nzs(idPromo).equals(products.get(i).getIdpromo())) products.remove(i);
        }
        config.CommonUtils.sharedValue = products;
    }

    private static ArrayList<modelos.ProductMinModel> promotionProducts() {
        ArrayList<modelos.ProductMinModel> products = new ArrayList<>();
        if (config.CommonUtils.sharedValue instanceof List) {
            for (Object o : (List<?>) config.CommonUtils.sharedValue) {
                if (o instanceof modelos.ProductMinModel) products.add((modelos.ProductMinModel) o);
                if (o instanceof modelos.ProductModel) products.add(modelos.ProductModel.toProductMin((modelos.ProductModel) o));
            }
        }
        return products;
    }

    private void showPromotionProducts(android.widget.LinearLayout panel, List<modelos.ProductMinModel> products, boolean hasPromocion) {
        if (panel == null) return;
        panel.removeAllViews();
        panel.setVisibility(hasPromocion && !products.isEmpty() ? View.VISIBLE : View.GONE);
        for (modelos.ProductMinModel product : products) {
            TextView line = new TextView(panel.getContext());
            line.setText(nzs(product.getIdentificador()) + " - " + nzs(product.getName()) + " x " + formatQuantity(panel.getContext(), product.getNumber())
                    + " (Dto. promo " + trimDecimals(panel.getContext(), product.getDtopromo()) + "%)");
            panel.addView(line);
        }
    }

    /** The order's first general discount (percent) last shown by the comodato detail's totals. */
    public static double orderDiscount;

    public static void setOrderDiscount(double percent) {
        orderDiscount = percent;
    }

    /**
     * A round badge with the first two letters of name in upper case (the thumbnails of
     * EmpresaAdapter), its text size the given size, on a colour of the palette.
     */
    public static drawables.AvatarDrawable createInitialsDrawable(int size, String name) {
        drawables.AvatarDrawable.AvatarDrawableBuilder builder = new drawables.AvatarDrawable.AvatarDrawableBuilder();
        builder.fontSize = size;
        builder.upperCase = true;
        return builder.build(palette.ColorPalette.DEFAULT.pickColor(), name.length() > 2 ? name.substring(0, 2) : name);
    }

    /**
     * Delivery date proposed for an order line (ProductListAdapter, FormAdapter): today when the
     * stock covers the quantity, else today plus the product's replenishment days, as dd/MM/yyyy.
     * mode is the client's configured CLIENTE value; every client uses the same rule.
     */
    public static String calculateDeliveryDate(String mode, int replenishDays, boolean inStock) {
        return addDays(inStock ? 0 : replenishDays, getCurrentDate("dd/MM/yyyy"));
    }

    /**
     * Sets up the bonification dialog's three rows from the user's permissions: "0" hides the
     * row, "1" shows it editable unless the bonification is set by the server
     * (bonificacionbackend), any other value shows it read-only.
     */
    public static void configureBonificationViews(EditText field, EditText field1, EditText field2, View row, View row1, View row2,
                                                  String permission, String permission1, String permission2, boolean bonificacionBackend) {
        EditText[] fields = {field, field1, field2};
        View[] rows = {row, row1, row2};
        String[] permissions = {permission, permission1, permission2};
        for (int i = 0; i < 3; i++) {
            if ("0".equals(permissions[i])) {
                rows[i].setVisibility(View.GONE);
                continue;
            }
            rows[i].setVisibility(View.VISIBLE);
            boolean editable = "1".equals(permissions[i]) && !bonificacionBackend;
            fields[i].setEnabled(editable);
            fields[i].setFocusable(editable);
            if (!"1".equals(permissions[i])) fields[i].setClickable(false);
        }
    }

    /**
     * Asks the server for the client's most bought products; ProductsResponseListener hands
     * them to the screen (HelperCallback.onMostBoughtLoaded).
     */
    public void loadTopPurchases(String cliente, UsuarioModel user) {
        database = AppDatabase.getInstance(context);
        progressDialog = new dialogs.ProgressWaitDialog(context, "Obteniendo productos más comprados...", false);
        progressDialog.show();
        String url = getServerUrl(context) + "/apph/get/info/mascomprados?authorization=" + getAuthorization(context)
                + "&mac=" + getMacAddress() + "&cliente=" + cliente + "&idusuario=" + user.getIdentificador()
                + "&empresa=" + user.getPermisos().codigoempresa;
        AppController.getInstance().addToRequestQueue(new com.android.volley.toolbox.JsonObjectRequest(
                com.android.volley.Request.Method.GET, url, null, new ProductsResponseListener(this), error -> {
            progressDialog.dismiss();
            Toast.makeText(context, "No se pudieron obtener los productos más comprados.", Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * Editing an order: its lines take the client's current price and discounts again, with the
     * order's bonuses b1 to b3, as the lines of a new order do.
     */
    public static void applyClientDiscounts(Context ctx, List<modelos.ProductModel> products, ClienteModel client,
                                            double b1, double b2, double b3, String empresa) {
        AppDatabase db = AppDatabase.getInstance(ctx);
        for (modelos.ProductModel product : products) {
            Cursor cursor = db.getProductForClient(client, product.getIdentificador(), false, empresa);
            List<?> found = (List<?>) modelos.ProductModel.parseCursor(cursor,
                    ctx, client.getListapre(), b1, b2, b3, client, empresa).get(0);
            cursor.close();
            if (found.size() > 0)
                product.calculatePrices(ctx, (modelos.ProductModel) found.get(0), client.getMoneda(), b1, b2, b3);
        }
    }

    /**
     * The products of a list that pass the screen's active filters: "1" the search text (mode 1
     * by code, otherwise every word in the name or description), "3" the category lists of the
     * levels switched on (rubro, subrubro, especie, subespecie, proveedor), "4" starred only.
     */
    public static ArrayList<modelos.ProductModel> filterProducts(Context ctx, List<modelos.ProductModel> all, List<String> filters,
            String query, List<?> rubros, List<?> subrubros, List<?> especies, List<?> subespecies, List<?> proveedores,
            boolean rubroOn, boolean subrubroOn, boolean especieOn, boolean subespecieOn, boolean proveedorOn,
            boolean starOn, int mode) {
        ArrayList<modelos.ProductModel> result = new ArrayList<>();
        String text = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (modelos.ProductModel p : all) {
            if (filters.contains("1") && !text.isEmpty()) {
                String id = p.getIdentificador() == null ? "" : p.getIdentificador().toLowerCase(Locale.ROOT);
                String alfa = p.getCodAlfa() == null ? "" : p.getCodAlfa().toLowerCase(Locale.ROOT);
                String name = ((p.getName() == null ? "" : p.getName()) + " " + (p.getDescription() == null ? "" : p.getDescription())).toLowerCase(Locale.ROOT);
                boolean match = true;
                if (mode == 1) match = id.startsWith(text) || alfa.startsWith(text);
                else for (String word : text.split("\\s+")) match &= name.contains(word);
                if (!match) continue;
            }
            if (filters.contains("3") && (rubroOn && !rubros.contains(p.getRubro()) || subrubroOn && !subrubros.contains(p.getSubrubro())
                    || especieOn && !especies.contains(p.getEspecie()) || subespecieOn && !subespecies.contains(p.getSubespecie())
                    || proveedorOn && !proveedores.contains(p.getProve())))
                continue;
            if ((filters.contains("4") || starOn) && !"1".equals(p.getEstrella())) continue;
            result.add(p);
        }
        return result;
    }

    /** An expense's detail (MisActividades "Detalle"): the detalle_gastos view in a dialog, with each code's description. */
    public static void showExpenseDetail(Activity activity, modelos.ExpenseModel gasto, modelos.UsuarioModel usuario) {
        View view = android.view.LayoutInflater.from(activity).inflate(R.layout.detalle_gastos, null);
        if (gasto.imageGasto != null) {
            ((ImageView) view.findViewById(R.id.image)).setImageBitmap(android.graphics.BitmapFactory.decodeByteArray(gasto.imageGasto, 0, gasto.imageGasto.length));
        }
        HelperApp helper = new HelperApp(activity);
        ((TextView) view.findViewById(R.id.vproveedor)).setText(helper.getProveedorDescription(gasto.proveedor));
        ((TextView) view.findViewById(R.id.vformapago)).setText(helper.getFormaPagoDescription(gasto.formaPago));
        ((TextView) view.findViewById(R.id.vcomprobante)).setText(helper.getComprobanteDescription(gasto.tipoComprobante));
        ((TextView) view.findViewById(R.id.vnrocomprobante)).setText(gasto.nroComprobante);
        ((TextView) view.findViewById(R.id.vcomentario)).setText(gasto.comment == null ? "" : gasto.comment);
        ((TextView) view.findViewById(R.id.vcentrogasto)).setText(helper.getCentroGastoDescription(gasto.centroGastos, usuario.getPermisos().codigoempresa));
        ((TextView) view.findViewById(R.id.vimportenetosiniva)).setText(gasto.importeNetoSinIva == null ? "" : gasto.importeNetoSinIva);
        ((TextView) view.findViewById(R.id.valicuotaiva)).setText(helper.getAlicuotaDescription(gasto.alicuotaDelIva == null ? "" : gasto.alicuotaDelIva));
        ((TextView) view.findViewById(R.id.vimporteiva)).setText(gasto.importeDelIva == null ? "" : gasto.importeDelIva);
        ((TextView) view.findViewById(R.id.vimportenogravado)).setText(gasto.importeNoGravado == null ? "" : gasto.importeNoGravado);
        ((TextView) view.findViewById(R.id.vtotal)).setText(gasto.monto);
        ((TextView) view.findViewById(R.id.vfechagasto)).setText(gasto.fechaGasto);
        new AlertDialog.Builder(activity).setView(view).setTitle("DETALLES DEL GASTO").setPositiveButton("Ok", null).show();
    }

    /** showMessage with a message in HTML (bold parts as <b>...</b>). */
    public static void showHtmlDialog(Context ctx, String title, String html) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCustomTitle(createDialogTitle(ctx, title, false, false));
        builder.setMessage(android.text.Html.fromHtml(html));
        builder.setPositiveButton("Aceptar", null);
        builder.show();
    }
}
