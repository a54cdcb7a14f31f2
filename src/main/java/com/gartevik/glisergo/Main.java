/*
 * Main menu activity. On creation it marks the session as open, runs a one-time first-use guide,
 * prepares the user session, maps a left swipe to the grid home screen and may schedule the
 * ServiceSyncEst job. Each resume and each "recargar" broadcast go through openLastScreen, which
 * opens "menu principal" on its first call and the saved last screen afterwards.
 * esPantallaPrincipal decides whether a resume also shows the company selector, and onPause sets
 * it to true.
 */
package com.gartevik.glisergo;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import base.BaseActivity;
import base.PreviewSequenceListener;

import helper.AppConstants;
import helper.AppDatabase;
import helper.HelperApp;
import helper.SwipeGestureListener;

import java.util.Collections;

import adaptadores.UiHelpers;

import servicios.ServiceSyncEst;

import showcase.PreviewEvents;
import showcase.ShowcaseItem;
import showcase.ViewShowcaseItem;

public class Main extends BaseActivity{

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SharedPreferences pr=getSharedPreferences("sesion",MODE_PRIVATE);

    //Indica que el estado de la aplicacion está abierta
        pr.edit().putBoolean("open",true).apply();
        esPantallaPrincipal=this.getIntent().getBooleanExtra("showempresas",false);
        final SharedPreferences patronWizard=getSharedPreferences("patron",MODE_PRIVATE);
        // primeruso defaults to true and is set to false below, so this block runs once until the
        // preferences are cleared.
        if(patronWizard.getBoolean("primeruso",true)){
            // With more than one company, the selector and a showcase pointing at the company
            // label come before the pattern dialog; otherwise only the pattern dialog is shown.
            if(this.nombresEmpresas.size()>1){
                this.mostrarSelectorEmpresa(false);
                try{
                    PreviewEvents preview=new PreviewEvents(this);
                    ShowcaseItem item=new ViewShowcaseItem(this.empresaTextView,
                            "Para cambiar de empresa, debe presionar sobre el identificador ubicado " +
                                                          "en la parte inferior derecha.",null);
                    item.accentColorRes = R.color.colorAccent;
                    item.transparentTarget =true;
                    Collections.addAll(preview.targets,item);
                    preview.listener=new PreviewSequenceListener();
                    preview.start();
                }catch(Exception ignored){
                }
                this.mostrarDialogoPatron();
            }else this.mostrarDialogoPatron();
            UiHelpers.putBooleanPref(patronWizard,"primeruso",false);
        }
        helper.HelperApp.setupUserSession(this,this.usuario);

        findViewById(R.id.scrollView).setOnTouchListener(new SwipeGestureListener(this){
            @Override
            public void onSwipeLeft(){
                HelperApp.switchHome(Main.this,"grilla","izquierda",Main.this.usuario);
            }
        });

        AppDatabase dbhelper = AppDatabase.getInstance(this);
        // Sync needs both the company's ACTIVE_SINCRO_EST setting and a pending "sincronizar"
        // flag.
        boolean activeSync = dbhelper.isConfigEnabled(
                "ACTIVE_SINCRO_EST",this.usuario.getPermisos().codigoempresa);
        final SharedPreferences sharedPref = getSharedPreferences("fromsincro",MODE_PRIVATE);
        boolean sincronizar = sharedPref.getBoolean("sincronizar",false);
        if(sincronizar && activeSync){
            ComponentName serviceComponent=new ComponentName(this,ServiceSyncEst.class);
            // Scheduling again with the same JOB_ID_SYNC_EST replaces the pending job. Backoff starts
            // at 5000 ms, policy 1 (exponential). Persisting across reboots needs
            // RECEIVE_BOOT_COMPLETED.
            JobInfo.Builder builder=new JobInfo.Builder(
                    AppConstants.JOB_ID_SYNC_EST,serviceComponent)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setBackoffCriteria(5_000L,1)
                    .setPersisted(true);
            JobScheduler jobScheduler=(JobScheduler)this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobScheduler!=null)jobScheduler.schedule(builder.build());
        }
        // The flag is cleared even when nothing was scheduled, so each request to sync is acted on
        // at most once.
        UiHelpers.putBooleanPref(sharedPref,"sincronizar",false);
    }

    @Override
    public void onPause(){
        // Matches the registration in onResume.
        this.unregisterReceiver(this.screenReceiver);
        // Makes the next resume show the company selector.
        esPantallaPrincipal=true;
        super.onPause();
    }

    public static final int INITIAL_FLAG=0x0;
    public String currentScreen="menu principal";
    public boolean firstLaunch=true;
    @Override
    public void onResume(){
        super.onResume();
        this.registerReceiver(this.screenReceiver,new IntentFilter("recargar"));
        this.openLastScreen();
        final SharedPreferences.Editor prefs=getSharedPreferences("tarea",MODE_PRIVATE).edit();
        // Clears every entry in the "tarea" preferences each time this screen resumes.
        prefs.clear();
        prefs.apply();
        bottomNavigation.setSelectedItemId(R.id.action_home);
        if(esPantallaPrincipal) this.mostrarSelectorEmpresa(false);
    }
    //Al recibir "recargar", vuelve a abrir la última pantalla en que estuvo el usuario
    public final BroadcastReceiver screenReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context,Intent intent){
            Main.this.openLastScreen();
        }
    };
    public void openLastScreen(){
        SharedPreferences prefuspan=getSharedPreferences("ultimaPantalla",MODE_PRIVATE);
        // The first call after creation ignores the stored screen: with "pantalla" saved as X, the
        // first onResume opens "menu principal", and a later resume or "recargar" opens X.
        if(firstLaunch){
            currentScreen="menu principal";
            firstLaunch=false;
        }else{
            currentScreen=prefuspan.getString("pantalla","menu principal");
        }
        HelperApp.openAction(currentScreen,"",this,this.usuario,INITIAL_FLAG,null,null);
    }
}
