/*
 * Downloads product images into a folder named after the app on external storage and shows how
 * many are done. onCreate gets the shared ImageSaver and asks for storage write permission,
 * returning early if it is missing. It then requests the image list from the server with a Volley
 * string request; the success and error handling live in ProductInfoListener and
 * PickingDetailListener. showDownloadConfirmation asks the user whether to start. DownloadTask
 * hands each image to Glide with a MediaImageTarget, while countUpdater polls the local "imagenes"
 * table every two seconds to update the progress dialog. These parts share images,
 * downloadedMedia, mediaStore and progressCounter through fields.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.async.ProductInfoListener;

import dialogs.DownloadProgressDialog;
import dialogs.InfoDialog;
import dialogs.ProgressWaitDialog;

import androidx.core.content.ContextCompat;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ImageSaver;
import helper.MediaImageTarget;

import java.io.File;
import java.util.ArrayList;

import modelos.Media;
import modelos.UsuarioModel;

import androidx.core.app.ActivityCompat;

public class ImageDownloadActivity extends AppCompatActivity{

    public AppDatabase database;
    /**
     * images holds the list to download and is created empty in onCreate; downloadedMedia is
     * rebuilt from the database on every poll, and the poll compares the two sizes.
     */
    public ArrayList<Media>downloadedMedia,images;
    public ListView errorList;
    public Menu menu;
    public UsuarioModel user;
    /**
     * Points at the process-wide ImageSaver.instance, which onCreate creates only if it does not
     * exist yet.
     */
    public ImageSaver mediaStore;
    public DownloadProgressDialog progressCounter;

    public static final int INITIAL_COUNT=0;

    //Actualiza el progreso de descarga de imagenes
    public final Handler handler=new Handler();
    /**
     * Runs on the main thread through the handler; each run re-reads the table and then either
     * stops or schedules itself again 2000 ms later.
     */
    public final Runnable countUpdater=new Runnable(){
        @Override
        public void run(){
            // A fresh list is built on each run, so counts from earlier polls never accumulate.
            downloadedMedia=new ArrayList<>();
            SQLiteDatabase db=database.getReadableDatabase();
            String sql="SELECT * FROM imagenes";
            Log.d("SQL - countImagenes",sql);
            // On an empty table moveToFirst fails, the list stays empty and the progress shows 0.
            Cursor cursor=db.rawQuery(sql,new String[]{});
            if(cursor.moveToFirst()){
                downloadedMedia.clear();
                do{
                    Media m=new Media();
                    m.setProductcodigo(cursor.getString(0));
                    m.setObs(cursor.getString(1));
                    m.setUrl(cursor.getString(2));
                    cursor.getInt(3);
                    // Column 3 counts as downloaded when its integer value is above zero or its
                    // text is exactly "1"; a row holding "0" gives false.
                    boolean yes=cursor.getInt(3)>0;
                    if(cursor.getString(3).equals("1")) yes=true;
                    m.setImage(yes);
                    downloadedMedia.add(m);
                }while(cursor.moveToNext());
            }
            cursor.close();
            // Polling ends only when the row count equals images.size() exactly: with 10 images
            // and 7 rows it shows 7 and retries, and at 10 rows it shows 10 and stops.
            if(downloadedMedia.size()==images.size()){
                progressCounter.updateProgress(images.size());
                handler.removeCallbacks(countUpdater);
            }else{
                progressCounter.updateProgress(downloadedMedia.size());
                handler.postDelayed(countUpdater,2000L);
            }

        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dowload_image);
        errorList=(ListView)findViewById(R.id.lv_errores_download_image);
        database=AppDatabase.getInstance(this);
        String server="";
        new ProgressWaitDialog(this,"",true);
        // Siempre termina en el catch: el menú todavía no existe en onCreate
        try {
            menu.findItem(R.id.action_filtro).setVisible(true);
            menu.findItem(R.id.item_count).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.action_search_code).setVisible(true);
            menu.findItem(R.id.action_visual).setVisible(false);
            menu.findItem(R.id.action_barcode).setVisible(true);
            menu.findItem(R.id.action_volcado).setVisible(true);
            menu.findItem(R.id.action_home).setVisible(true);
            menu.findItem(R.id.action_carga_rapida).setVisible(true);
            throw null;
        } catch (Exception e) {
            Log.e("wizard2", "no se pudo ocultar los iconos");
            // The catch block does the real setup; the user comes from the "USUARIO" parcelable
            // extra and supplies the id and company code for the request.
            user=(UsuarioModel)getIntent().getParcelableExtra("USUARIO");
            if(ImageSaver.instance==null)
                ImageSaver.instance=new ImageSaver();
            mediaStore=ImageSaver.instance;

            Boolean permision= (ContextCompat.checkSelfPermission(
                    ImageDownloadActivity.this.getApplicationContext(),
                    "android.permission.WRITE_EXTERNAL_STORAGE")==
                    PackageManager.PERMISSION_GRANTED)? Boolean.TRUE:Boolean.FALSE;

            // Without write permission, the permission is requested with request code 1 and
            // onCreate stops here, so no image list is fetched in this pass.
            if (!permision) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                return;
            }
            // This wait dialog is handed to both Volley listeners along with the activity.
            final ProgressWaitDialog loadingDialog=new ProgressWaitDialog(this,getString(R.string.obteniendo_informacion),true);
            loadingDialog.show();
            images=new ArrayList<>();
            String authorization=HelperApp.getAuthorization(this);
            try{
                // Column 3 of the "SERVER" master row is the base address; if the lookup throws,
                // the base becomes "ocupado", giving an endpoint that starts
                // "ocupado/apph/get/products/imgs".
                Cursor c=AppDatabase.getInstance(this).getAppMaster("SERVER");
                if(c!=null&&c.getCount()>0){
                    c.moveToFirst();
                    server=c.getString(3);
                }
                if(c!=null) c.close();
            }catch(Exception ex){
                ex.printStackTrace();
                server="ocupado";
            }
            // With base S the result is
            // S/apph/get/products/imgs?authorization=A&mac=M&id=U&empresa=E, with the values
            // inserted as given.
            String endpoint=String.format(
                    "%s%s?authorization=%s&mac=%s&id=%s&empresa=%s",server,"/apph/get/products/imgs",
                    authorization,HelperApp.getMacAddress(),
                    user.getIdUsuario(),user.getPermisos().codigoempresa);
            com.android.volley.toolbox.StringRequest jsonrequest=new com.android.volley.toolbox.StringRequest(
                    endpoint,new ProductInfoListener(this,loadingDialog),
                    new PickingDetailListener(this,loadingDialog));
            // The shared request queue runs the request asynchronously, so onCreate returns before
            // any response arrives.
            AppController.getInstance().addToRequestQueue(jsonrequest);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu=menu;
        getMenuInflater().inflate(R.menu.menu_producto,menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes pending polls so the runnable stops querying the database and holding this
        // activity once it is destroyed.
        handler.removeCallbacks(countUpdater);
        super.onDestroy();
    }
    public void showDownloadConfirmation(){
        // With no images, an information dialog is shown instead of the prompt, and
        // DismissFinishListener handles its dismissal.
        if(images.size()==0){
            InfoDialog dialog=new InfoDialog(this,"Atenci\u00f3n","<p>\u00a1No hay imagenes para descargar!</p>");
            dialog.show();
            dialog.setOnDismissListener(new DismissFinishListener(this));
        }else{
            // One image gets singular wording; for 5 images the text reads "Hemos encontrado 5
            // imagenes. " followed by the question.
            String download=images.size()==1?"Una im\u00e1gen encontrada. ":
                    "Hemos encontrado "+images.size()+" imagenes. ";
            // The dialog is not cancelable, so back or outside taps cannot close it; only Si
            // (DialogClickDispatcher with code 1) or No (DialogActionListener2 with code 2) does.
            Dialog dialog=new AlertDialog.Builder(this).setIcon(R.mipmap.ic_warning_black_24dp)
                    .setCustomTitle(HelperApp.createDialogTitle(this,"Atenci\u00f3n",false,false))
                    .setMessage(download+"\u00bfDesea iniciar la descarga?")
                    .setCancelable(false)
                    .setPositiveButton("Si",new DialogClickDispatcher(1,this))
                    .setNegativeButton("No",new DialogActionListener2(this,2))
                    .create();
            dialog.show();
            // The message view exists only after show(), so this lookup must stay after that call.
            TextView messageView=(TextView)dialog.findViewById(android.R.id.message);
            Typeface.createFromAsset(getAssets(),"fonts/coolvetica_rg.ttf");
            messageView.setTypeface(Typeface.DEFAULT);

        }
    }
    public final class DownloadTask extends AsyncTask<Integer,Integer,Integer>{

        @Override
        public Integer doInBackground(Integer... integers){
            // Starts polling on the main thread before any load is queued, so progress updates
            // while the images arrive.
            ImageDownloadActivity.this.runOnUiThread(countUpdater);
            for(Media imagen : ImageDownloadActivity.this.images){
                ImageSaver mediaStore=ImageDownloadActivity.this.mediaStore;
                Context ctx=ImageDownloadActivity.this.getApplicationContext();
                String url=imagen.getUrl();
                // Every image goes to the same folder: the external storage root plus the app
                // name.
                String filePath=Environment.getExternalStorageDirectory().getAbsolutePath()+
                        "/"+ctx.getString(R.string.app_name)+"/";
                File filePathFile=new File(filePath);
                // The name is the text after the last slash, so ".../img/a.jpg" gives "a.jpg"; a
                // URL with no slash is used whole because lastIndexOf returns -1.
                String fileName=url.substring(url.lastIndexOf('/')+1);
                MediaImageTarget target=new MediaImageTarget(
                        mediaStore,imagen,ctx,filePathFile,fileName);
                // Glide loads asynchronously and delivers the image to the target, which holds the
                // saver, the Media entry, the folder and the file name.
                com.bumptech.glide.Glide.with(ctx).load(url).into(target);
            }
            return null;
        }

    }


}
