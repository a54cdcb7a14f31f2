package servicios;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import base.BaseActivity;

import com.gartevik.glisergo.R;

import helper.AppConstants;
import helper.AppDatabase;
import helper.HelperApp;
import helper.HttpRequestTask;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import modelos.PendingModel;
import modelos.UsuarioModel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// Servicio que se encarga de realizar al sincronización con el servidor. Se encarga de
// determinar la fecha de última modificación de cada tabla y pedirle al servidor las
// novedades. Luego procesa esas novedades en la base de datos para mantener una copia actualizada.
public class ServiceSyncData extends Service
{
    // Flag que indica si la sincronizacion fallo por algun error
    public boolean hasError = false;

    // Variable que indicará si se debe sólo importar las novedades del día o sincronizar la tabla entera
    public boolean importOnlyNoveltiesForThisDay;

    // Usuario con el que se inició sesión en la app. Traído de la base de datos local.
    public UsuarioModel user;

    // Variables que indican si en esta sincronizacion se actualizaron las imagenes
    // automaticamente desde la web y el id y modo de las notificaciones
    // de la sincronizacion
    public boolean updateImages;
    public int notificationId;
    public String notificationMode;

    // Notification Builder para la notificacion de Android
    public NotificationCompat.Builder notificationBuilder;

    // Callback que será usado para actualizar el activity luego de terminado el servicio
    public SyncCallback callback;

    // Variable que guarda la mac del celular que se envía al servidor
    public String macAddress;

    // Result code final del servicio
    public int syncResult = 0;

    // Empresa
    public String empresa = "";

    // Binder que se devuelve al enlazar el servicio
    public final SyncBinder binder = new SyncBinder();

    /**
     * Holds no methods. Implementations are cast to BaseActivity before use.
     */
    public interface SyncCallback
    {
    }

    public final class SyncBinder extends Binder
    {
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        // Every client gets the same binder instance.
        return binder;
    }

    // Muestra la notificacion con el resultado de la sincronizacion
    @SuppressWarnings("ConstantConditions")
    public final void notifySyncResult( int notiId, String title, String text, int color )
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat lg_format = new SimpleDateFormat( "dd/MM/yyyy", Locale.getDefault() );
        SimpleDateFormat lg_format2 = new SimpleDateFormat( "yyyy-dd-MM+HH:mm:ss", Locale.getDefault() );
        Date convertedDate = cal.getTime();
        String date = lg_format.format( convertedDate );
        String date2 = lg_format2.format( convertedDate );

        String url;
        String uri = "";
        // Only the success (green) result is reported to the server.
        if( color == R.color.noti_verde )
        {
            String authorization = HelperApp.getAuthorization( this );
            // Status
            try
            {
                // Column 3 of the SERVER app-master row is the base URL. uri stays "" when there
                // is no row.
                Cursor linea = AppDatabase.getInstance( this ).getAppMaster( "SERVER" );

                if ( linea != null && linea.getCount() > 0 )
                {
                    linea.moveToFirst();
                    uri = linea.getString( 3 );
                }
                if ( linea != null ) linea.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                uri = "ocupado";
            }

            String appMasterBaseUrl = uri;
            url = String.format("%s%s?authorization=%s&mac=%s&fecha=%s&tipo=%s&build=%s",
                    appMasterBaseUrl,
                    "/apph/post/sinc",
                    authorization,
                    macAddress,
                    date2,
                    notificationId,
                    getApplicationContext().getString(R.string.build2)
            );

            try
            {
                // Fire-and-forget. Failures from starting the request are ignored and do not
                // change the notification.
                new HttpRequestTask().execute( new String[]{ url, "POST" } );
            }
            catch( Exception ignored ){ }
        }

        boolean showNotification = HelperApp.areNotificationsEnabled();
        SharedPreferences loginSettings = getSharedPreferences( "PrimerLogin", Context.MODE_PRIVATE );

        if( showNotification )
        {
            // Opciones para la notificacion
            NotificationCompat.BigTextStyle bigtext = new NotificationCompat.BigTextStyle();
            bigtext.setBigContentTitle( getString(R.string.app_name2) );
            // An empty text shows "Sincronización <mode> | dd/MM/yyyy" instead.
            if ( text.equals("") )
                bigtext.bigText( "Sincronización " + notificationMode + " | " + date );
            else
                bigtext.bigText( text );
            bigtext.setSummaryText( title );
            long[] pattern = new long[]{ 100, 100, 100, 100 };
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Creating a channel with an existing id does not raise its importance. The LOW,
                // silent channel from onStartCommand keeps its settings if it was created first.
                NotificationChannel mChannel = new NotificationChannel(AppConstants.CHANNEL_ID, AppConstants.CHANNEL_NAME, importance);
                notificationManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(getBaseContext(), null);
            notiBuilder.setSmallIcon(R.mipmap.small_icon_notificacion_foreground);
            notiBuilder.setLargeIcon( BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher ) );
            notiBuilder.setContentTitle( getString(R.string.app_name2) );
            notiBuilder.setContentText( title );
            notiBuilder.setColor(getResources().getColor(color));
            notiBuilder.setStyle( bigtext );
            notiBuilder.setVibrate(pattern);
            notiBuilder.setSound( sound );
            notiBuilder.setChannelId(AppConstants.CHANNEL_ID);
            notiBuilder.setWhen(System.currentTimeMillis());
            // notiId is the same id as the in-progress notification, so this replaces it instead
            // of adding a second one.
            notificationManager.cancel( notiId );
            notificationManager.notify( notiId, notiBuilder.build());
        }

        // Images are downloaded whether or not notifications are enabled.
        if (updateImages)
        {
            Intent intent = new Intent( this, DownloadImage.class );
            startService(intent);
        }

        SharedPreferences.Editor editor = loginSettings.edit();
        // Set on every call: success, error and no network.
        editor.putBoolean("processoff", true);

        // -------------------------------------------------------------------------------------------------------
        // Actualiza la fecha de la última sincronización.
        // -------------------------------------------------------------------------------------------------------
        // Solo actualiza si se hubiese ejecutado una sincronización automática
        // o una sincronización manual con al menos una fila actualizada.
        if ( !hasError && (notiId == 1 || (syncResult != 0 && notiId == 0 ) ))
        {
            SimpleDateFormat fullFormat = new SimpleDateFormat( "dd/MM/yyyy HH:mm", Locale.getDefault() );
            String vDate = fullFormat.format( cal.getTime() ) + " hs";

            // The saved key depends on the mode: date_novedades for the daily import, date_total
            // for a full table sync.
            if ( color == R.color.noti_verde && importOnlyNoveltiesForThisDay )
                editor.putString( "date_novedades", vDate );
            else if ( color == R.color.noti_verde )
                editor.putString( "date_total", vDate );

            // Ver si anterior primer login fue vacio.
            // Si es vacio agregar la fecha actual
            String date3 = loginSettings.getString( "primer_login_datetime", "" );
            // Written only once, on the first sync that passes the check above.
            if ( date3.equals("") )
            {
                SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss", Locale.getDefault() );
                String date4 = sdf.format( cal.getTime() );

                editor.putString( "primer_login_datetime", date4 );
            }
        }

        // A single apply commits processoff and the date keys together.
        editor.apply();

        // Avisa a las pantallas abiertas que actualicen sus datos
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getApplicationContext());
        // Action names must match the receivers' filters character for character.
        bm.sendBroadcast( new Intent( "Recibos pendientes" ) );
        bm.sendBroadcast( new Intent( "Pedidos pendientes" ) );
        bm.sendBroadcast( new Intent( "Prsupuesto pendientes" ) );
        bm.sendBroadcast( new Intent( "Base Activity" ) );

        if( callback != null )
        {
            // The callback must be a BaseActivity; any other implementation fails this cast.
            BaseActivity ma = (BaseActivity) callback;
            ma.cerrarSesionYVolverALogin();
        }
    }

    // Saca todos los registros de la tabla desde un date en particular
    public final int downloadTable( AppDatabase db, String mTable, String mDate, String appMasterBaseUrl, String appMasterUsername )
    {
        String url = "";
        int rows = 0;

        try
        {
            int sincrocompleta = 0;

            // The "1900-00-00 00:00:00" sentinel is the only value that sends tipo=1 (full sync).
            // Any other date sends tipo=0. Every fallback in this class passes this exact string,
            // so changing it in one place breaks the match here.
            if ( mDate.equals( "1900-00-00 00:00:00" ) )
                sincrocompleta = 1; // tipo de sincronizacion := completa
            // Spaces become '+' so the date and time stay one query value, e.g. "fecha hora" is
            // sent as "fecha+hora".
            mDate = mDate.replace(" ", "+");

            url = String.format( "%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s",
                    appMasterBaseUrl,
                    "/apph/get/sinc",
                    appMasterUsername,
                    macAddress,
                    sincrocompleta,
                    mDate,
                    mTable,
                    user.getIdUsuario()
            );
            url = HelperApp.prepareUrl(getApplicationContext(), url);

            HttpURLConnection conn = HelperApp.openConnection(HelperApp.createUrl(url), "POST");
            String response = HelperApp.readResponse(conn);

            if (mTable.equals("client") || mTable.equals("clientes"))
                Log.e("asd", "asd");

            // 999 stays as the code when getResponseCode throws. The success branch is then
            // skipped without setting hasError.
            int responseCode = 999;
            try
            {
                responseCode = conn.getResponseCode();
            }
            catch (Exception ignored)
            {
                Log.e("SERVICE - SYNCDATA", "no se pudo obtener el codigo de conexion");
            }

            // Only a 200 with a non-empty body is processed. Any other response is logged and
            // returns 0 rows but leaves hasError untouched, so the run can still end as a success.
            if ( responseCode == 200 && !response.isEmpty() )
            {
                rows = HelperApp.processSyncResponse( getApplicationContext(), db, response, mTable, empresa );

                if ( mTable.equals( "appconfig" ) )
                {
                    // A nonzero row count for appconfig sets updateImages. notifySyncResult later
                    // starts DownloadImage.
                    if ( rows != 0 )
                        updateImages = true;
                }
            }
            else
            {
                Log.e("SERVICE - SYNCDATA", "Respuesta: " + response);
            }
        }
        catch( Exception e )
        {
            Log.d("sandam", "SINCRO ServiceSyncData" + e.toString()+ " tabla " + mTable);
            hasError = true;
            e.printStackTrace();
        }

        return rows;
    }

    // Descarga la tabla "tablassincro" desde la fecha de su última modificación
    public final int downloadTablasSincro( boolean changeId, AppDatabase db, String appMasterBaseUrl, String appMasterUsername )
    {
        String date;

        // changeId comes from the PrimerLogin "changeuser" flag. When it is set, tablassincro is
        // always fully downloaded, whatever its last-modified date.
        if ( !changeId )
        {
            Cursor res = db.getLastModified( "tablassincro" );
            if ( res != null && res.getCount() > 0 )
            {
                res.moveToFirst();

                date = res.getString( 1 );

                try
                {
                    // Rebuilds the value as "date hour:min:sec". A value with no space or fewer
                    // than three time fields throws and falls back to the full-sync sentinel.
                    // Anything after a second space is dropped.
                    String[] splitedDate = date.split( " " );
                    String[] splitedTime = splitedDate[ 1 ].split( ":" );
                    date = splitedDate[0] + " " + splitedTime[0] + ":" + splitedTime[1] + ":" + splitedTime[2];
                }
                catch( Exception e )
                {
                    Log.e( "SERVICE - SYNCDATA", "No se puede separar fecha de hora" );
                    date = "1900-00-00 00:00:00";
                }
            }
            else
            {
                date = "1900-00-00 00:00:00";
            }
            if ( res != null ) res.close();
        }
        else
        {
            date = "1900-00-00 00:00:00";
        }

        return downloadTable( db, "tablassincro", date, appMasterBaseUrl, appMasterUsername );
    }

    // Tarea en segundo plano que realiza la sincronizacion de las tablas
    public final class SyncTask extends AsyncTask
    {
        public long startSeconds;

        @Override
        public final void onPreExecute()
        {
            // Indica el inicio del servicio con un Log.
            Log.d("SERVICE - SYNCDATA", "FirstService started");

            Calendar cal = Calendar.getInstance();

            // Holds milliseconds despite its name; onPostExecute divides the difference by 1000.
            startSeconds = cal.getTime().getTime();
        }

        @Override
        public final Object doInBackground( Object[] objects )
        {
            // mode[0] is "auto" for automatic sync. Any other value runs the manual branch.
            String[] mode = (String[]) objects;
            // -1 until a branch finishes. Both branches overwrite it before returning.
            syncResult = -1;

            String uri = "";

            if ( mode[0].equals("auto") ) // sincronizacion automática
            {
                String authorization = HelperApp.getAuthorization( getApplicationContext() );

                // Status
                try
                {
                    Cursor linea = AppDatabase.getInstance( getApplicationContext() ).getAppMaster( "SERVER" );

                    if ( linea != null && linea.getCount() > 0 )
                    {
                        linea.moveToFirst();
                        uri = linea.getString( 3 );
                    }
                    if ( linea != null ) linea.close();
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                    uri = "ocupado";
                }

                String appMasterBaseUrl = uri;
                String appMasterUsername = authorization;

                SharedPreferences changeid = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
                boolean changeId = changeid.getBoolean("changeuser", false);

                // Instancia la base de datos
                AppDatabase db = AppDatabase.getInstance( ServiceSyncData.this );
                db.disableSynchronous();

                // tablassincro is downloaded before getTablasASincronizar reads the table list, in
                // both modes.
                downloadTablasSincro( changeId, db, appMasterBaseUrl, appMasterUsername );

                List<String> mTableList = db.getTablasASincronizar( );
                // An empty list falls back to the HelperApp defaults chosen by
                // importOnlyNoveltiesForThisDay.
                if ( mTableList.size() == 0 ) mTableList = HelperApp.getDefaultSyncTables( importOnlyNoveltiesForThisDay );
                int numberOfTables = mTableList.size();

                for ( int i = 0; i < numberOfTables; i++ )
                {
                    // Este switch determina la fecha de la última modificación de la tabla
                    String date = "";

                    if ( !changeId )
                    {
                        switch ( mTableList.get( i ) )
                        {
                            // appregbor takes its date from column 1 of the APPREGBOR app-master
                            // row, not from getLastModified like every other table.
                            case "appregbor":
                                Cursor res_appregbor = db.getAppMaster( "APPREGBOR" );
                                if ( res_appregbor == null )
                                {
                                    date = "1900-00-00 00:00:00";
                                }
                                else
                                {
                                    res_appregbor.moveToFirst();

                                    if ( res_appregbor.getCount() <= 0 )
                                        // Si no se encuentran datos en la tabla appregbor
                                        // date es 1900. El servidor identifica esto como una
                                        // sincronizacion de tipo completa
                                        date = "1900-00-00 00:00:00";
                                    else
                                        // date contiene la fecha del registro en appregbor
                                        // que dice cuando se bajo el regbor de la base de datos
                                        date = res_appregbor.getString( 1 );
                                    res_appregbor.close();
                                }

                                break;

                            default:
                                // Trea la última fecha y hora de modificación de forma segura
                                Cursor res = db.getLastModified(mTableList.get(i));
                                if (res != null && res.getCount() > 0) {
                                    res.moveToFirst();

                                    date = res.getString(1);

                                    try {
                                        String[] splitedDate = date.split( " " );
                                        String[] splitedTime = splitedDate[ 1 ].split( ":" );
                                        date = splitedDate[0] + " " + splitedTime[0] + ":" + splitedTime[1] + ":" + splitedTime[2];
                                    }
                                    catch( Exception e )
                                    {
                                        date = "1900-00-00 00:00:00";
                                        Log.e( "SERVICE - SYNCDATA", "No se puede separar fecha de hora" );
                                    }
                                } else {
                                    // Si no se encuentran datos en la tabla
                                    // date es 1900. El servidor identifica esto como una
                                    // sincronizacion de tipo completa
                                    date = "1900-00-00 00:00:00";
                                }
                                if (res != null) res.close();

                                break;
                        }
                    }
                    else
                    {
                        //datetime es 1900 porque voy a traer todo
                        date = "1900-00-00 00:00:00";
                    }

                    downloadTable(db, mTableList.get( i ), date, appMasterBaseUrl, appMasterUsername );
                }

                SharedPreferences prefs = getSharedPreferences("fromsincro", Context.MODE_PRIVATE);
                // Set in both modes, even when some tables failed.
                prefs.edit().putBoolean("sincronizar", true).apply();

                // Removes the in-progress notification. The result notification is posted
                // afterwards in onPostExecute.
                notificationManager.cancel( notificationId );
                // Automatic sync always ends with 0, whatever was downloaded. Its notificationId
                // of 1 still sends onPostExecute to the success notification.
                syncResult = 0;
            }
            else // sincronizacion manual
            {
                int cantidadSincronizada = 0;

                // Instancia la base de datos
                AppDatabase db = AppDatabase.getInstance( ServiceSyncData.this );
                db.disableSynchronous();

                Cursor unsyncedPendings = db.getTableRows("pending");

                ArrayList<PendingModel> listaPendientes = PendingModel.fromCursor(unsyncedPendings);

                int numberOfPendingsToSynchronize = listaPendientes.size();
                // Pending rows only add to the count here. Because of that, a manual run with
                // pending rows never reports zero, even when nothing was downloaded.
                cantidadSincronizada += numberOfPendingsToSynchronize;

                String authorization = HelperApp.getAuthorization( getApplicationContext() );

                // Status
                try
                {
                    Cursor linea = AppDatabase.getInstance( getApplicationContext() ).getAppMaster( "SERVER" );

                    if ( linea != null && linea.getCount() > 0 )
                    {
                        linea.moveToFirst();
                        uri = linea.getString( 3 );
                    }
                    if ( linea != null ) linea.close();
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                    uri = "ocupado";
                }

                String appMasterBaseUrl = uri;
                String appMasterUsername = authorization;

                SharedPreferences changeid = getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
                boolean changeId = changeid.getBoolean("changeuser", false);

                cantidadSincronizada += downloadTablasSincro( changeId, db, appMasterBaseUrl, appMasterUsername );

                // Lista con nombres de tablas
                List<String> mTableList = db.getTablasASincronizar( );
                if ( mTableList.size() == 0 ) mTableList = HelperApp.getDefaultSyncTables( importOnlyNoveltiesForThisDay );
                int numberOfTables = mTableList.size();

                // Este ciclo sincroniza todas las tablas una por una
                for ( int i = 0; i < numberOfTables; i++ )
                {
                    String date = "";

                    if ( !changeId )
                    {
                        switch ( mTableList.get( i ) )
                        {
                            case "appregbor":
                                Cursor res_appregbor = db.getAppMaster( "APPREGBOR" );
                                if ( res_appregbor == null )
                                    date = "1900-00-00 00:00:00";
                                else
                                {
                                    res_appregbor.moveToFirst();

                                    if ( res_appregbor.getCount() <= 0 )
                                        // Si no se encuentran datos en la tabla appregbor
                                        // date es 1900. El servidor identifica esto como una
                                        // sincronizacion de tipo completa
                                        date = "1900-00-00 00:00:00";
                                    else
                                        // date contiene la fecha del registro en appregbor
                                        // que dice cuando se bajo el regbor de la base de datos
                                        date = res_appregbor.getString( 1 );
                                    res_appregbor.close();
                                }

                                break;

                            default:
                                // Si la tabla tiene datos, se toma la fecha de su última modificación
                                Cursor res1 = db.getTableRows(mTableList.get(i));
                                if (res1 == null)
                                    date = "1900-00-00 00:00:00";
                                else {
                                    res1.moveToFirst();

                                    if (res1.getCount() <= 0)
                                        date = "1900-00-00 00:00:00";
                                    else {
                                        // Trea la última fecha y hora de modificación de forma segura
                                        Cursor res = db.getLastModified(mTableList.get(i));
                                        // Here only a null cursor falls back to the sentinel. An
                                        // empty non-null cursor makes getString throw, which is
                                        // not inside the try.
                                        if (res != null) {
                                            res.moveToFirst();

                                            date = res.getString(1);

                                            try {
                                                String[] splitedDate = date.split(" ");
                                                String[] splitedTime = splitedDate[1].split(":");
                                                date = splitedDate[0] + " " + splitedTime[0] + ":" + splitedTime[1] + ":" + splitedTime[2];
                                            } catch (Exception e) {
                                                date = "1900-00-00 00:00:00";
                                                Log.e("SERVICE - SYNCDATA", "No se puede separar fecha de hora");
                                            }
                                            res.close();
                                        } else {
                                            // Si no se encuentran datos en la tabla
                                            // date es 1900. El servidor identifica esto como una
                                            // sincronizacion de tipo completa
                                            date = "1900-00-00 00:00:00";
                                        }
                                    }
                                }
                                if (res1 != null) res1.close();

                                break;
                        }
                    }
                    else
                    {
                        //datetime es 1900 porque voy a traer todo
                        date = "1900-00-00 00:00:00";
                    }

                    cantidadSincronizada += downloadTable(db, mTableList.get( i ), date, appMasterBaseUrl, appMasterUsername );
                }

                // indica fin de sincronizacion mediante notificacion
                syncResult = cantidadSincronizada;

                SharedPreferences prefs = getSharedPreferences("fromsincro", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("sincronizar", true).apply();

                notificationManager.cancel( notificationId );
            }

            return syncResult;
        }

        @Override
        public final void onPostExecute( Object o )
        {
            // o is the boxed syncResult returned by doInBackground.
            Integer tempResult = (Integer)o;

            try
            {
                if(!hasError)
                {
                    // Se utiliza esto para detectar si la sincronizacion termino o no
                    boolean isDone = tempResult == 0;

                    // Si la sincronizacion manual no actualizo nada, se avisa al activity
                    if( isDone && notificationId == 0 )
                    {
                        if( callback != null )
                        {
                            BaseActivity activity = (BaseActivity)callback;
                            activity.mostrarDialogoActualizado();
                        }
                    }
                    else
                    {
                        SharedPreferences loginPreferences = getSharedPreferences( "PrimerLogin", Context.MODE_PRIVATE );

                        // Realiza el calculo de la cantidad de segundos que llevó hacer la sincronizacion
                        // cuando importOnlyNoveltiesForThisDay == true o o time el tiempo que demoro
                        // en actualizar el dispositivo desde cero
                        Calendar cal = Calendar.getInstance();
                        long timeInSeconds;
                        String prefsName = importOnlyNoveltiesForThisDay ? "seconds_novedades" : "seconds_total";
                        // Integer division truncates, e.g. 45900 ms gives 45 seconds.
                        timeInSeconds = ( cal.getTime().getTime() - startSeconds ) / 1000;
                        // Notifica el resultado, Segun haya sido exitosa o ocurrio algun error
                        String notificationMessage = "Sincronización correcta | Tiempo " + timeInSeconds + " segundos";

                        notifySyncResult( notificationId, notificationMessage, "", R.color.noti_verde );

                        // Guarda la cantidad de segundos llevó realizar la sincronizacion
                        // cuando importOnlyNoveltiesForThisDay == true o o time el tiempo que demoro
                        // en actualizar el dispositivo desde cero
                        prefsName = importOnlyNoveltiesForThisDay ? "seconds_novedades" : "seconds_total";
                        loginPreferences.edit().putLong( prefsName, timeInSeconds ).apply();

                        // Actualiza la configuración en el sistema.
                        HelperApp.updateConfiguration( getApplicationContext( ), user );
                    }
                }
                else
                {
                    // Mandar mensaje de error
                    notifySyncResult( notificationId, "Error en sincronización vuelva a intentar", "", R.color.noti_rojo );
                    // hasError is a field that downloadTable sets and nothing else clears. Without
                    // this reset, the next run on the same instance would report an error again.
                    hasError = false;// reset hasError
                }
            }
            catch( Exception e )
            {
                Log.e("SERVICE - SYNCDATA", "error1: " + e.toString() );
                notifySyncResult(notificationId, "Error en sincronización vuelva a intentar", "", R.color.noti_rojo);
                hasError = false;// reset hasError
            }

            // Reached on every path of onPostExecute, after the result notification.
            stopSelf();
            Log.d("SERVICE - SYNCDATA", "sleep finished");
        }
    }

    public NotificationManager notificationManager = null;

    @Override
    public final int onStartCommand( Intent intent, int flags, int startId )
    {
        // Defaults for a null intent. The call below throws inside the try and leaves "auto" and
        // true.
        importOnlyNoveltiesForThisDay = true;
        String mode = "auto";
        try
        {
            mode = intent.getStringExtra( "mode" );
            importOnlyNoveltiesForThisDay = intent.getBooleanExtra("appregbor", true);
        }
        catch( Exception ignored ) {}

        updateImages = false;
        HelperApp s = new HelperApp( getApplicationContext() );
        this.user = s.getSavedUser();
        this.user.getPermisos().allpermisos = "";

        try {
            // empresa stays "" when the user has no company data. It is passed to
            // processSyncResponse for every table.
            this.empresa = this.user.getPermisos().codigoempresa;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // notificationId also marks the mode: 1 is automatic, 0 is manual. notifySyncResult and
        // onPostExecute branch on these values.
        if( mode.equals( "auto" ) )
        {
            notificationMode = "Automática";
            notificationId = 1;
        }
        else
        {
            notificationMode = "Manual";
            notificationId = 0;
        }

        notificationManager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // LOW importance with no sound keeps the long-running notification quiet.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(AppConstants.CHANNEL_ID, AppConstants.CHANNEL_NAME, importance);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(getBaseContext(), null);

        // Si no hay conexion, no se realizara la sincronizacion.
        if ( HelperApp.isOnline( this, true ) )
        {
            // Crea una notificacion mientras se realiza la sincronizacion
            String message = "Sincronización "+ notificationMode +". Hasta que ternine éste proceso no podrá emitir ningún tipo de comprobantes para evitar problemas de inconsistencia.";
            NotificationCompat.BigTextStyle bigtext2 = new NotificationCompat.BigTextStyle();
            bigtext2.setBigContentTitle( getString(R.string.app_name2) );
            // Setea el texto del bigtext
            bigtext2.bigText( message );
            // Setea el resumen del big text
            bigtext2.setSummaryText( message );

            notificationBuilder.setSmallIcon(R.mipmap.small_icon_notificacion_foreground);
            notificationBuilder.setLargeIcon( BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher ) );
            notificationBuilder.setContentTitle( getString(R.string.app_name2) );
            notificationBuilder.setContentText( message );
            // Setea los items dentro de la notificacion
            notificationBuilder.setStyle( bigtext2 );
            // setea el id del canal para versiones mayores a oreo
            notificationBuilder.setChannelId(AppConstants.CHANNEL_ID);
            // se pone una prioridad baja para evitar que se muestre como heads-up
            notificationBuilder.setPriority( Notification.PRIORITY_LOW);
            notificationBuilder.setWhen(System.currentTimeMillis());
            // Mostrar la notificacion
            notificationManager.cancel( notificationId );
            notificationManager.notify( notificationId, notificationBuilder.build() );

            // Must be set before the task starts, because every download URL includes it.
            macAddress = HelperApp.getMacAddress();

            // The mode travels as the task parameter, read as mode[0] in doInBackground.
            new SyncTask( ).execute( new String[]{ mode } );
        }
        else
        {
            Log.e("SERVICE - SYNCDATA", "No hubo conexion a internet" );
            String message = "No se pudo realizar la sincronización debido a que el dispositivo no contaba con la conectividad requerida.";
            // Title is "" and the message goes in the big text. No download task is started on
            // this path.
            notifySyncResult( notificationId, "", message, R.color.noti_rojo );
        }

        // Returns the default start mode of Service.
        return super.onStartCommand( intent, flags, startId );
    }
}
