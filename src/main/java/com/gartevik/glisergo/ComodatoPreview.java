/*
 * Shows a comodato as preview pages that can be swiped, shared as JPEG images or printed over
 * Bluetooth, with menu actions to start another comodato or leave. onCreate reads the comodato,
 * user and client from the intent extras, splits the products into pages of 16 and hands them to
 * PedidoPreviewAdapter in a ViewPager. SendImagesTask draws every page to a bitmap on the UI
 * thread, writes JPEG files in the background and opens a share chooser, whose result comes back
 * through onActivityResult. When a printer is picked, PrintReceiptTask draws the preview layout,
 * converts it with toPrinterBytes and writes it to the static Bluetooth socket, which onDestroy
 * closes.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.brideno.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import adaptadores.PedidoPreviewAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import androidx.core.app.ActivityCompat;
import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;
import androidx.core.content.ContextCompat;
import helper.AppDatabase;
import helper.BTDeviceList;
import helper.DownloadStorage;
import helper.HelperApp;
import helper.ZoomLayout;
import intents.IntentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

/**
 * The activity's state is set once in onCreate from intent extras, and the menu, back handling and
 * both tasks read it from there.
 */
public class ComodatoPreview extends AppCompatActivity {

    public Toolbar toolbar;

    public ComodatoModel comodato;
    public UsuarioModel usuario;
    public ClienteModel cliente;
    /**
     * True when the "from" extra is set; the menu then hides share and home and shows a close item
     * instead.
     */
    public boolean from;
    /**
     * Chooses what back does in handleBack: 0 opens the home screen, 1 opens FichaActivity for the
     * same client, any other value only finishes.
     */
    public int home;
    /**
     * share defaults to true when the extra is absent; when false, sharing is refused with a toast
     * and onCreate may show the no-share dialog. fromAutorizaciones switches the menu to the
     * authorization item and stops the share result from opening home.
     */
    public boolean share,fromAutorizaciones;
    /**
     * Lets the inner task classes and anonymous listeners refer to this activity.
     */
    public final ComodatoPreview self=this;

    /**
     * Requested together in onCreate when write access has not been granted.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public RelativeLayout previewLayout;
    public ViewPager pager;
    public PedidoPreviewAdapter adapter;

    /**
     * Static, so the socket taken from BTDeviceList outlives a single print task; onDestroy closes
     * it and sets it back to null.
     */
    public static BluetoothSocket btSocket;
    public static OutputStream btOutputStream;
    /**
     * Drawn from previewLayout on the first print only; later prints reuse it, so they send the
     * same image.
     */
    public Bitmap previewBitmap;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The print item is always hidden here, so printing only starts through the device-list
        // result handled in onActivityResult.
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        menu.findItem(R.id.action_print).setVisible(false);
        if(from){
            StringViewUtils.setMenuItemsVisible(menu,
                    R.id.action_share,false,
                    R.id.action_home,false);
            menu.findItem(R.id.action_close).setVisible(true);
        }
        // The authorization item needs both the fromautorizaciones extra and the user's permission
        // to authorize; otherwise the two "new" items are shown.
        if(fromAutorizaciones && usuario.getPermisos().isAutorizar()){
            menu.findItem(R.id.action_pendiente_aut).setVisible(true);
        }else{
            StringViewUtils.setMenuItemsVisible(menu,
                    R.id.action_new,true,
                    R.id.action_new_same,true);
        }
        // With the alternate home, the home item is turned into a return-to-task item.
        if(HelperApp.usesAlternateHome(this))
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        Intent i;

        // Any zoom on the preview is reset before the chosen action runs.
        ZoomLayout zoomLayout = adapter.zoomLayout;
        if(zoomLayout!=null)
            zoomLayout.resetZoom();
        switch (id){
            case R.id.action_share:
                if(share)
                    new SendImagesTask().execute();
                else
                    Toast.makeText(this,"No es posible compartir si el pedido no se ha enviado",Toast.LENGTH_LONG).show();
                break;
            case R.id.action_new_same:
                // The comodato wizards are opened by name, as BaseActivity opens the wizards.
                i = new Intent().setClassName(this, "com.gartevik.glisergo.Wizard_order_2_pro_comodato");
                // The visualization setting for comodatos picks the wizard: "2" opens
                // Wizard_order_2_pro_p1_comodato, any other value keeps the wizard opened by name.
                switch ((HelperApp.getVisualizacion(this, usuario.getPermisos().p_comodato_visualizacion, getResources().getConfiguration())))
                {
                    case "2":
                        i = new Intent(this, Wizard_order_2_pro_p1_comodato.class);
                        break;
                }
                // The new wizard gets the same client and user plus the current home value, so its
                // own back navigation behaves like this screen's.
                i.putExtra("cliente", cliente);
                i.putExtra("usuario", usuario);
                i.putExtra("mode", "Enviar");
                i.putExtra("home",home);
                startActivity(i);
                finish();
                break;
            case R.id.action_new:
                // Starts a new comodato for another client by first going to the client list.
                i = new Intent(this, ClienteLista.class);
                i.putExtra("usuario", usuario);
                i.putExtra("redirect",104);
                startActivity(i);
                finish();
                break;
            case R.id.action_print:
                AppDialogs dialogs=new AppDialogs(this);
                dialogs.showConnectivityDialog();
                break;
            case R.id.action_home:
                if(HelperApp.usesAlternateHome(self))
                    HelperApp.openAlternateHome(self,usuario);
                else
                    HelperApp.openHome(this,HelperApp.getScreenType(this,usuario), "", usuario);
                break;
            case R.id.action_close:
                finish();
                break;
            default:
                break;
        }
        // Every case still falls through to the superclass so the framework can handle items it
        // owns.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handleBack runs first and the key is still passed to the superclass, so the default back
        // behaviour follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by both the back key and the toolbar arrow, so both take the same route out.
     */
    public void handleBack(){
        Intent i;
        switch (home){
            case 0:
                HelperApp.openHome(this,HelperApp.getScreenType(this,usuario), "", usuario);
                break;
            case 1:
                i=new Intent(this,FichaActivity.class);
                i.putExtra("usuario",usuario);
                i.putExtra("cliente",cliente);
                startActivity(i);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8960: printer picked from the device list; 1987: share chooser closed
        if(requestCode==8960 && resultCode==RESULT_OK)
        {
            try{
                // The device list leaves the connected socket in its static field; a null socket
                // means no connection was made.
                btSocket=BTDeviceList.socket;
                if(btSocket!=null){
                    new PrintReceiptTask().execute();
                }else{
                    Toast.makeText(getApplicationContext(),"No se puedo enviar el reporte",Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),"No se puedo enviar el reporte",Toast.LENGTH_LONG).show();
            }

        }else if(requestCode == 1987 && !fromAutorizaciones){
            HelperApp.openHome(this,HelperApp.getScreenType(this,usuario), "", usuario);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_standard);
        // Phones are locked to portrait; tablets may rotate.
        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        comodato=intent.getParcelableExtra("comprobante padre");
        usuario=intent.getParcelableExtra("usuario");
        cliente=intent.getParcelableExtra("cliente");
        // Absent extras fall back to: share allowed, home 0, not opened from another screen, not
        // from authorizations.
        share=intent.getBooleanExtra("share",true);
        home=intent.getIntExtra("home",0);
        from=intent.getBooleanExtra("from",false);
        intent.getBooleanExtra("isacopio",false);
        fromAutorizaciones=intent.getBooleanExtra("fromautorizaciones",false);

        previewLayout=(RelativeLayout)findViewById(R.id.idPreviewRecibo);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                handleBack();
            }
        });
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The permission result is not waited for; the preview is built straight away.
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }

        //SETUP DE IMRESION
        ArrayList<ArrayList<ProductMinModel>> pages=new ArrayList<ArrayList<ProductMinModel>>();
        ArrayList<ProductMinModel> page=new ArrayList<ProductMinModel>();
        String codigoempresa =usuario.getPermisos().codigoempresa;
        AppDatabase db=AppDatabase.getInstance(this);
        db.getClienteConfig(codigoempresa);
        // Split the products into pages of 16
        ProductMinModel[] items=comodato.getProductMinModel();
        int i=0;
        for(ProductMinModel item:items){
            if(i<16){
                page.add(item);
            }else{
                pages.add(page);
                i=0;
                page=new ArrayList<ProductMinModel>();
                page.add(item);
            }i++;
        }pages.add(page);
        pager=(ViewPager)findViewById(R.id.pager);
        ViewPagerArrowIndicator arrowIndicatorView = (ViewPagerArrowIndicator)findViewById(R.id.viewPagerArrowIndicator);
        // The adapter tags each page's view "view"+i, which SendImagesTask uses to find the pages.
        this.adapter=new PedidoPreviewAdapter(this,cliente,comodato,usuario,pages);
        pager.setAdapter(adapter);
        // Every page stays loaded, so that the share captures them all.
        pager.setOffscreenPageLimit(adapter.getCount());
        arrowIndicatorView.setViewPager(pager);
        // The "showdialog" extra, whatever its value, suppresses the dialog that explains why
        // sharing is unavailable.
        if(!share && !intent.hasExtra("showdialog")){
            AppDialogs dialogs=new AppDialogs(this);
            dialogs.showNoShareDialog(comodato.getPendiente());
        }
        // Two nested posts delay the preview tour until the arrow indicator and then the toolbar
        // have been laid out.
        arrowIndicatorView.post(new Runnable() {
            @Override
            public void run() {
                toolbar.post(new PreviewTourTask(self,2));
            }
        });
        // getComentarioInterno must not be null. Its text is rendered as HTML.
        if(!comodato.getComentarioInterno().equals("")){
            TextView obsinterna=(TextView)findViewById(R.id.obsinterna);
            obsinterna.setVisibility(View.VISIBLE);
            obsinterna.setText(Html.fromHtml("Comentario interno: "+comodato.getComentarioInterno()));
        }
    }

    // Converts the bitmap into monochrome raster lines, each prefixed with a 4-byte header
    public static byte[] toPrinterBytes(Bitmap bitmap){
        byte[] finalRasterArray=null;
        if(bitmap!=null){
            int width= bitmap.getWidth();
            int height= bitmap.getHeight();
            int size = width * height;
            int rgb[] = new int[size];
            byte[] bits=new byte[size];
            byte[] b2dArray;
            byte[] b1dArray;
            byte[] rasterArray;
            int k=0;
            bitmap.getPixels(rgb,0,width,0,0,width,height);
            int[] r;
            int[] g;
            int[] b;
            int[] y;
            r=new int[size];
            g=new int[size];
            b=new int[size];
            y=new int[size];

            int yy=0;
            for(int i2=0;i2<height;i2++) {
                for(int j=0;j<width;j++){
                    // The channels are taken from fixed bit positions of each ARGB pixel; r, g and
                    // b hold exactly what these masks and shifts give.
                    r[yy]=((rgb[yy]&0xff00)>>8);
                    g[yy]=((rgb[yy]&0x00ff0000)>>16);
                    b[yy]=((rgb[yy]&0xff000000)>>24);

                    // The three values are combined through UiHelpers.computeLinear with weights
                    // 25, 129 and 66 plus 128, shifted right by 8, raised by 16, then clamped to
                    // 0..255.
                    y[yy]=(UiHelpers.computeLinear(r[yy],25,
                            (129*g[yy]+66*b[yy]),128)>>8)+16;
                    if(y[yy]<0)
                        y[yy]=0;
                    else if(y[yy]>255)
                        y[yy]=255;
                    // A pixel becomes bit 1 when its clamped value is above zero, else 0.
                    bits[yy]=(byte)y[yy]>0?(byte)1:(byte)0;
                    yy++;
                }
            }
            b1dArray=new byte[(width+7)/8*height];
            byte value= 0;
            int bitDiff=7;
            int byteIdx=0;
            // Packs eight pixels per byte with the first pixel in the high bit. A byte is also
            // closed at the end of each line, so every line starts on a byte boundary and takes
            // (width+7)/8 bytes.
            for(int i=0;i<size;i++) {
                byte bit=(byte) (bits[i] << bitDiff);
                value+=bit;
                bitDiff--;
                if(bitDiff<0 || i%width==width-1)
                    bitDiff=7;
                if(bitDiff==7){
                    b1dArray[byteIdx]=value;
                    value=0;
                    byteIdx++;
                }
            }

            // Stores a byte still open after the loop, so no pixels are dropped.
            if(bitDiff!=7)
                b1dArray[byteIdx]=value;

            // Pad with blank lines up to the next multiple of 24 rows
            int printedPixels=height%24;
            // The blank rows are all-zero bytes, so they print as white.
            byte[] tb=new byte[(24-printedPixels)*((width+7)/8)];
            b2dArray=new byte[b1dArray.length+tb.length];

            int i=0;
            for(byte part:b1dArray)
                b2dArray[i++]=part;
            for(byte part:tb){
                b2dArray[i++]=part;
            }

            int v=0;
            int bytesPerLine=(width+7)/8;
            int rasterHeight=height+(24-printedPixels);

            rasterArray=new byte[(bytesPerLine+4)*rasterHeight];
            // The same four header bytes are written before every line; the third is the byte
            // count of a line.
            byte[] tempArray={31,16,(byte)bytesPerLine,0};

            // Each line is a 4-byte header followed by bytesPerLine bytes of pixels.
            for(i=0;i<rasterHeight;i++){
                k=i*(bytesPerLine+4);
                System.arraycopy(tempArray,0,rasterArray,k,4);
                // v walks through the packed and padded pixels one line at a time, so after
                // rasterHeight lines it has consumed all of b2dArray.
                System.arraycopy(b2dArray,v,rasterArray,k+4,bytesPerLine);
                v=v+bytesPerLine;
            }

            finalRasterArray=rasterArray;
        }
        return finalRasterArray;
    }

    public class SendImagesTask extends AsyncTask<Void,Integer,Boolean>{

        private ProgressWaitDialog progressDialog;
        private final ArrayList<Bitmap> bitmaps=new ArrayList<Bitmap>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressWaitDialog(self,getString(R.string.procesando),false);
            progressDialog.show();
            // The pages are drawn here, on the UI thread; the files are written in the background.
            for(int i=0;i<pager.getAdapter().getCount();i++){
                View current=pager.findViewWithTag("view"+i);
                Bitmap bitmap=null;
                try {
                    // A page that is not found makes getWidth throw; the error is logged and a
                    // null bitmap is stored in its place.
                    bitmap= Bitmap.createBitmap(current.getWidth(),current.getHeight(),Bitmap.Config.ARGB_8888);
                    current.draw(new Canvas(bitmap));
                }catch (Exception e){
                    Log.e("ComodatoPreview", "sendImageEX " + e.toString());
                }
                bitmaps.add(bitmap);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Set to true only once the chooser has been started; false leads to the retry toast.
            boolean bandera=false;
            ArrayList<Uri> archivos=new ArrayList<Uri>();
            String filedir= String.valueOf(DownloadStorage.storageDir);
            // Files are named comodato_<numero>_<page>.jpeg, so a later share of the same comodato
            // prepares the same names.
            String filename="comodato_"+comodato.getNumero();
            for(int i=0;i<bitmaps.size();i++){
                // Pages are found by the tag "view"+i. A page whose view was not found is
                // skipped. The share still goes ahead with the pages that were written.
                Bitmap bitmap=bitmaps.get(i);
                if(bitmap==null) continue;
                String actualfilename=filename+"_"+i+".jpeg";
                try {
                    File file= DownloadStorage.getInstance(getApplicationContext()).prepareFile(actualfilename);
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    Uri uri;
                    // Up to Android M a plain file URI is used; newer versions get a content URI
                    // from the app's FileProvider, whose authority is the package name plus
                    // ".fileprovider".
                    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M){
                        uri=Uri.fromFile(file);
                    }else{
                        uri = FileProvider.getUriForFile(self, getApplicationContext().getPackageName() + ".fileprovider", file);
                    }archivos.add(uri);
                } catch (IOException e) {
                    Log.e("ComodatoPreview", "sendImageIO " + e.toString());
                }catch (Exception e){
                    StringViewUtils.logError(e,new StringBuilder("sendImageEX "),"ComodatoPreview");
                }
            }
            // With no file written, no chooser opens and the task reports failure.
            if(archivos.size()>0){
                Intent intent=IntentFactory.create(Intent.ACTION_SEND_MULTIPLE,"image/*", Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_SUBJECT,String.format("Comodato Nro. %s | %s",comodato.getNumero(),cliente.getName()));
                intent.putExtra(Intent.EXTRA_TEXT,String.format("Comodato Nro. %s del cliente %s",comodato.getNumero(),cliente.getName()));
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,archivos);
                // getMail must not be null; an empty address only leaves out the recipient.
                if(!cliente.getMail().equals(""))
                    intent.putExtra(Intent.EXTRA_EMAIL,new String[]{cliente.getMail()});
                Intent shareIntent = Intent.createChooser(intent, "Compartir vía");
                // Read and write access to every file is granted to each app that can handle the
                // chooser, so the app the user picks can open the images.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (Uri uri:archivos)
                    for (ResolveInfo resolveInfo : resInfoList)
                        grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser's request code 1987 is handled in onActivityResult, which opens home
                // unless the screen came from authorizations.
                startActivityForResult(shareIntent,1987);
                bandera=true;
            }
            return bandera;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.dismiss();
            if(!aBoolean){
                Toast.makeText(self,"No se pudo compartir. Intente nuevamente",Toast.LENGTH_LONG).show();
            }
        }
    }

    public class PrintReceiptTask extends AsyncTask<Void,Integer,Boolean>{

        private ProgressWaitDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is built with the application context, not the activity.
            progressDialog=new ProgressWaitDialog(getApplicationContext(),getString(R.string.enviando_reporte),false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is true on failure: it stays true unless every write and the flush
            // complete, so an IOException leaves it true and onPostExecute shows the error toast.
            boolean bandera=true;
            try{
                btOutputStream=btSocket.getOutputStream();
                // These three bytes are sent before the raster image.
                byte[] printformat={0x1B,0x21,0x00};
                btOutputStream.write(printformat);
                View layout=previewLayout;
                if(previewBitmap==null){
                    // The layout is drawn at its current on-screen size, and the bitmap is cached
                    // in previewBitmap for later prints.
                    previewBitmap= Bitmap.createBitmap(layout.getWidth(),layout.getHeight(), Bitmap.Config.ARGB_8888);
                    layout.draw(new Canvas(previewBitmap));
                }byte[] mensajeSAT=toPrinterBytes(previewBitmap);
                btOutputStream.write(mensajeSAT);
                btOutputStream.flush();
                bandera=false;
            }catch (IOException ioe){
                ioe.printStackTrace();
            }
            return bandera;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.dismiss();
            if(aBoolean)
                Toast.makeText(getApplicationContext(),"No se puedo enviar el reporte",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // The output stream is closed only when a socket was open; both are static, so this
            // also ends a connection left by an earlier print.
            if (btSocket!= null) {
                btSocket.close();
                btSocket = null;
                if (btOutputStream!= null) {
                    btOutputStream.close();
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }
}
